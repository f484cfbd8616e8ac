/*
 * Shows the sky for one place and one instant as a round star map, and lets the user change that
 * instant and place and share the results. computeStarAltitudeAzimuth works out every named object
 * for the chosen time and position and fills the shared visibleStarInfo and invisibleStarInfo
 * lists. The spinner, the drawing classes, the data table and the share text all read from those
 * two lists. The time and location dialogs store their choices in preferences and then call
 * updateStarmapView, which runs the whole computation again and repaints. The inner Grid, Stars
 * and StatusMessage objects are built by StarMapView and draw onto one canvas in that order.
 */
package com.cyletro.starstruck;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import astro.data.stars.StarData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;

import user.util.GeomUtil;
import user.util.TimeUtil;

/**
 * Activity for the star map. Its inner classes read and write the activity's fields directly, such
 * as the star lists, the assumed position and the highlighted star, so any field change affects
 * all of them.
 */
public class StarMapActivity extends Activity implements View.OnClickListener {

	/**
	 * Log tag used for every message this activity writes.
	 */
	private static final String TAG = "StarStruck";

	/**
	 * Drop-down of visible object names. Its item positions match the order of visibleStarInfo,
	 * because both adapters are built from that list by index.
	 */
	Spinner starSpinner = null;
	TextView timeView = null;

	/**
	 * The custom drawing view, kept so that other code can call invalidate on it to force a
	 * repaint.
	 */
	View starMapView = null;
	/**
	 * Root of the star data dialog's layout. It stays null until that dialog is first created and
	 * is then reused for every later showing.
	 */
	View printStarMapView = null;
	
	/**
	 * Set to the activity in onCreate. It is used for inflating dialog layouts and for the manual
	 * position preferences.
	 */
	public static Context mContext;

	/**
	 * Built inside the StarMapView constructor, not here, so these three fields are null until
	 * onCreate has created that view.
	 */
	private Stars stars;
	private Grid grid;
	private StatusMessage statusMsg;

	/**
	 * Objects whose computed altitude is above zero. The list is cleared and refilled by each call
	 * to computeStarAltitudeAzimuth; objects at or below zero go into invisibleStarInfo.
	 */
	List<StarInfo> visibleStarInfo = new ArrayList<StarInfo>();
	List<StarInfo> invisibleStarInfo = new ArrayList<StarInfo>();
	
	/**
	 * Builds the screen in code: a spinner and a GMT label on one row, with the map view below
	 * them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "StarMapActivity, onCreate ENTER");

		// Set first because later setup and the dialogs depend on this static context.
		mContext = this;
		
		// Runs before any view exists, so the spinner list built below already holds the visible
		// objects.
		computeStarAltitudeAzimuth();
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		starSpinner = new Spinner(this);
		
		timeView = new TextView(this);
		String timeStr = getStarmapGmtTime();
		String gmt = "GMT " + timeStr;
		timeView.setText(gmt);
		
		LinearLayout spinnerLayout = new LinearLayout(this);
		spinnerLayout.setOrientation(LinearLayout.HORIZONTAL);
		spinnerLayout.addView(starSpinner);
		spinnerLayout.addView(timeView);
		
		// Creating the map view also creates grid, stars and statusMsg. That has to happen before
		// the spinner listener is attached, because the listener uses statusMsg and stars when the
		// first selection arrives.
		starMapView = new StarMapView(this);

		layout.addView(spinnerLayout);
		layout.addView(starMapView);
		
		// The names are copied in list order, so spinner position i refers to
		// visibleStarInfo.get(i).
		String[] starList = new String[visibleStarInfo.size()];
		for (int i=0; i<visibleStarInfo.size(); i++) {
			StarInfo star = visibleStarInfo.get(i);
			starList[i] = star.name;
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, starList);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		starSpinner.setAdapter(adapter);
		// Attached after the adapter has been set. The listener can still fire once for the
		// initial selection at position 0 when the list is not empty.
		starSpinner.setOnItemSelectedListener(selectStarSpinnerListener);

		setContentView(layout);
		
		// Shown once on each creation to point the user to touch selection.
		LocationResultActivity.MyToast(getBaseContext(), "Touch to display star info", Toast.LENGTH_SHORT);
	
		Log.d(TAG, "StarMapActivity, onCreate RETURN");
	}

	public String getMonth(int month) {
		// Month name from the locale, shortened to three letters
		String monthString = new DateFormatSymbols().getMonths()[month - 1];
		// Names of three letters or fewer are returned whole. For example, month 3 gives "March",
		// which is cut to "Mar" in an English locale. The argument must be 1 to 12, because index
		// month − 1 is used.
		return monthString.length() > 3 ? monthString.substring(0, 3) : monthString;
	}
	
	/**
	 * Builds the GMT label text as day/month-name/year hh:mm:ss. Depending on the saved mode, the
	 * values come from the current clock or from the stored manual time.
	 */
	String getStarmapGmtTime() {
		String yearStr, monthStr, dateStr, hourStr, minuteStr, secondStr;

		// Preferences are read through MainActivity's static context, not this activity's own
		// context.
		SharedPreferences p = PrefsActivity.getAccountPreferences(MainActivity.mContext);
		boolean isSelectCurrentTimeMode = p.getBoolean("enableStarmapCurrentTime", true);

		// Get Current Date and Time (GMT)
		Date gmtDate = TimeUtil.getGMT();
		// Current GMT is split into parts through separate single-field formats. Those parts are
		// the defaults when no manual time has been stored.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
		yearStr = sdf1.format(gmtDate);
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM");
		monthStr = sdf2.format(gmtDate);
		SimpleDateFormat sdf3 = new SimpleDateFormat("d");
		dateStr = sdf3.format(gmtDate);
		SimpleDateFormat sdf4 = new SimpleDateFormat("HH");
		hourStr = sdf4.format(gmtDate);
		SimpleDateFormat sdf5 = new SimpleDateFormat("mm");
		minuteStr = sdf5.format(gmtDate);
		SimpleDateFormat sdf6 = new SimpleDateFormat("ss");
		secondStr = sdf6.format(gmtDate);

		int gmtYear = Integer.parseInt(yearStr);
		int gmtMonth = Integer.parseInt(monthStr);
		int gmtDay = Integer.parseInt(dateStr);
		int gmtHour = Integer.parseInt(hourStr);
		int gmtMinute = Integer.parseInt(minuteStr);
		int gmtSecond = Integer.parseInt(secondStr);
		
		// Both branches format the same way. Hour, minute and second are zero padded to two
		// digits, so hour 7, minute 4 and second 9 appear as 07:04:09, while day and month are not
		// padded.
		if (isSelectCurrentTimeMode == true) {
			yearStr = Integer.toString(gmtYear);
			monthStr = Integer.toString(gmtMonth);
			dateStr = Integer.toString(gmtDay);
			hourStr = String.format("%02d", gmtHour);
			minuteStr = String.format("%02d", gmtMinute);
			secondStr = String.format("%02d", gmtSecond);
		} else {
			// A key that has never been stored falls back to the matching part of the current GMT.
			gmtYear = p.getInt("StarmapGmtYear", gmtYear);
			gmtMonth = p.getInt("StarmapGmtMonth", gmtMonth);
			gmtDay = p.getInt("StarmapGmtDay", gmtDay);
			gmtHour = p.getInt("StarmapGmtHour", gmtHour);
			gmtMinute = p.getInt("StarmapGmtMinute", gmtMinute);
			gmtSecond = p.getInt("StarmapGmtSecond", gmtSecond);

			yearStr = Integer.toString(gmtYear);
			monthStr = Integer.toString(gmtMonth);
			dateStr = Integer.toString(gmtDay);
			hourStr = String.format("%02d", gmtHour);
			minuteStr = String.format("%02d", gmtMinute);
			secondStr = String.format("%02d", gmtSecond);
		}

		// The month number goes through getMonth, so the label shows a short month name, for
		// example "Mar" for 3.
		return dateStr + "/" + getMonth(Integer.parseInt(monthStr)) + "/" + yearStr + " " + hourStr + ":" + minuteStr + ":" + secondStr;
	}
	
	/**
	 * Adds the three option entries. Their item ids are the constants below, which
	 * onMenuItemSelected checks.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	
		// The time entry opens DIALOG_SET_TIME_ID, the location entry opens
		// DIALOG_SET_LOCATION_ID, and the data entry takes a screenshot and then opens
		// DIALOG_PRINT_STARMAP_DATA_ID.
		menu.add(0, SET_TIME_ID, 0, "Set Time").setIcon(android.R.drawable.ic_menu_my_calendar);
		menu.add(0, SET_LOCATION_ID, 0, "Set Location").setIcon(android.R.drawable.ic_menu_compass);
		menu.add(0, PRINT_STARMAP_DATA_ID, 0, "Display Star Data").setIcon(android.R.drawable.ic_menu_compass);
		return true;
	}
	
	/**
	 * Menu item ids, counted up from Menu.FIRST so they cannot clash with the platform's ids.
	 */
	private static final int SET_TIME_ID = Menu.FIRST;
	private static final int SET_LOCATION_ID = Menu.FIRST+1;
	private static final int PRINT_STARMAP_DATA_ID = Menu.FIRST+2;
	
	/**
	 * Sends each of the three option items to its dialog. Any other item goes to the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case SET_TIME_ID:
				showDialog(DIALOG_SET_TIME_ID);
				return true;
			case SET_LOCATION_ID:
				showDialog(DIALOG_SET_LOCATION_ID);
				return true;
			case PRINT_STARMAP_DATA_ID:
				// showDialog calls onCreateDialog only the first time for each id and reuses that
				// dialog afterwards. Refreshing the saved view here keeps the table in step with
				// any recomputation since then.
				if (printStarMapView != null) {
					updateStarDataDisplayView(printStarMapView);
				}
				// The screenshot is taken before the dialog opens, so the saved image shows the
				// map and not the dialog. The file path it leaves in mImagePath is later attached
				// by processEmailOption.
				Bitmap bmp = takeScreenshot();
				saveBitmap(bmp);
				showDialog(DIALOG_PRINT_STARMAP_DATA_ID);
				return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Dialog ids for showDialog and onCreateDialog, separate from the menu ids above.
	 */
	private static final int DIALOG_SET_TIME_ID = 1;
	private static final int DIALOG_SET_LOCATION_ID = 2;
	private static final int DIALOG_PRINT_STARMAP_DATA_ID = 3;

	/**
	 * Builds a plain text report of the position, the time, Aries GHA and both object lists as
	 * fixed 20-character columns. It then offers that text and the saved screenshot to a share
	 * chooser.
	 */
	private void processEmailOption() {
		StringBuilder sb = new StringBuilder();

		// Same position line as the one the data dialog shows, formatted through
		// GeomUtil.decToSex.
		String loc =  "Lat:" + GeomUtil.decToSex(APLat) + ", Long:" + GeomUtil.decToSex(APLong);
		sb.append(loc + "\n");
		
		String timeStr = getStarmapGmtTime();
		sb.append("GMT: " + timeStr + "\n");
		sb.append(" ARIES GHA: " + GeomUtil.decToSex(AriesGHA) + "\n\n");
		
		sb.append("Visible Stars\n\n");
		
		if (true) {
			// Every column is left-aligned and padded to 20 characters with %-20s, so the rows
			// line up under these headings in a monospaced font.
			sb.append(String.format("%-20s%-20s%-20s%-20s%-20s%-20s\n", "Object . . . . . .", ". . . . . Alt. . . . . . .", ". . . . Az. . . . . . .", ". . . . . GHA . . . .", ". . . . RA . . . .", ". . . . .Dec . . . ."));
			sb.append(String.format("=========================================================================\n"));
		
			for (StarInfo info : visibleStarInfo) {
				sb.append(String.format("%-20s", info.name));
				sb.append(String.format("%-20s", GeomUtil.decToSex(info.Hc)));
				sb.append(String.format("%-20s", GeomUtil.decToSex(info.Z)));			 
				sb.append(String.format("%-20s", GeomUtil.decToSex(info.GHA)));
				sb.append(String.format("%-20s", GeomUtil.decToSex(info.RA)));
				sb.append(String.format("%-20s", GeomUtil.decToSex(info.Dec)));
				sb.append("\n");			
			}
		}
		
		if (true) {
			sb.append("\n\nNot Visible Stars\n\n");
			sb.append(String.format("%-20s%-20s%-20s%-20s%-20s%-20s\n", "Object . . . . . .", ". . . . . Alt. . . . . . .", ". . . . Az. . . . . . .", ". . . . . GHA . . . .", ". . . . RA . . . .", ". . . . .Dec . . . ."));
			sb.append(String.format("=========================================================================\n"));

			for (StarInfo info : invisibleStarInfo) {
				sb.append(String.format("%-20s", info.name));
				sb.append(String.format("%-20s", GeomUtil.decToSex(info.Hc)));
				sb.append(String.format("%-20s", GeomUtil.decToSex(info.Z)));			 
				sb.append(String.format("%-20s", GeomUtil.decToSex(info.GHA)));
				sb.append(String.format("%-20s", GeomUtil.decToSex(info.RA)));
				sb.append(String.format("%-20s", GeomUtil.decToSex(info.Dec)));
				sb.append("\n");
			
			}
		}

		sb.append("\nSent by StarStruck Navigation ...\n");
		
		String emailbody = sb.toString();
	
		// ACTION_SEND carries the body, the subject and the screenshot file as extras.
		Intent it = new Intent(Intent.ACTION_SEND);
		it.putExtra(Intent.EXTRA_TEXT, emailbody);
		it.putExtra(Intent.EXTRA_SUBJECT, "StarStruck Navigation Visible Star Data");
		it.setType("image/jpeg");
		// Points at the file written by saveBitmap. That file is only set after the data menu
		// entry has run, because that path is what calls saveBitmap.
		it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mImagePath));

		try {
			// When the chooser launches, this activity closes, and the user returns to whatever
			// screen started the map. If no app can take the intent, a toast is shown instead and
			// the activity stays open.
			startActivity(Intent.createChooser(it, "Account:"));
			finish();
			Log.d(TAG, "Done email, RETURN");
		} catch (ActivityNotFoundException e) {
			LocationResultActivity.MyToast(getBaseContext(), "There are no email clients installed.", Toast.LENGTH_SHORT);
			Log.e(TAG, "Exception: " + e.getMessage());
		}
	
	}
	
	/**
	 * Fills the data dialog's table from the current lists and labels. It returns early if the
	 * view or its table is missing.
	 */
	void updateStarDataDisplayView(View view) {
		
		if (view == null) {
			Log.e(TAG, "updateStarDataDisplayView(), printStarMapView is null, RETURN");
			return;
		}
		TableLayout starmapTAble = (TableLayout) view.findViewById(R.id.StarmapTable);
		if (starmapTAble == null) {
			Log.e(TAG, "updateStarDataDisplayView(), starmapTAble is null, RETURN");
			return;
		}
		// The table is emptied first, so calling this again rebuilds it instead of adding
		// duplicate rows.
		starmapTAble.removeAllViews();
		
		String loc =  "Lat:" + GeomUtil.decToSex(APLat) + ", Long:" + GeomUtil.decToSex(APLong);
		TextView tview = (TextView) view.findViewById(R.id.AssumedLocationTextView);
		tview.setText(loc);
		
		String timeStr = getStarmapGmtTime();
		tview = (TextView) view.findViewById(R.id.gmtTimeTextView);
		tview.setText("" + "GMT: " + timeStr);
		
		String ariesGhaStr = " ARIES GHA: " + GeomUtil.decToSex(AriesGHA);
		tview = (TextView) view.findViewById(R.id.ariesGhaTextView);
		tview.setText(ariesGhaStr);
	
		// Each row is a TableRow of white TextViews. The title row has one cell, and the header
		// and object rows have six cells in the order name, Alt, Az, GHA, RA, Dec.
		TableRow row;
		row = new TableRow(this);
		LinearLayout.LayoutParams params_main = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(params_main);

		TextView tv = new TextView(this);
		tv.setText(" Visible Stars ");
		tv.setTextColor(Color.WHITE);
		row.addView(tv);
		starmapTAble.addView(row);
		
		row = new TableRow(this);
		params_main = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(params_main);

		tv = new TextView(this);
		tv.setText(" Object ");
		tv.setTextColor(Color.WHITE);
		row.addView(tv);

		tv = new TextView(this);
		tv.setText(" Alt ");
		tv.setTextColor(Color.WHITE);
		row.addView(tv);

		tv = new TextView(this);
		tv.setText(" Az ");
		tv.setTextColor(Color.WHITE);
		row.addView(tv);

		tv = new TextView(this);
		tv.setText(" GHA ");
		tv.setTextColor(Color.WHITE);
		row.addView(tv);

		tv = new TextView(this);
		tv.setText(" RA ");
		tv.setTextColor(Color.WHITE);
		row.addView(tv);

		tv = new TextView(this);
		tv.setText(" Dec ");
		tv.setTextColor(Color.WHITE);
		row.addView(tv);
		starmapTAble.addView(row);
	
		// One row for each visible object, in the same order as the spinner.
		for (StarInfo info : visibleStarInfo) {
			row = new TableRow(this);
			params_main = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(params_main);
			
			tv = new TextView(this);
			tv.setText(info.name);
			tv.setTextColor(Color.WHITE);
			row.addView(tv);

			tv = new TextView(this);
			tv.setText(GeomUtil.decToSex(info.Hc));
			tv.setTextColor(Color.WHITE);
			row.addView(tv);

			tv = new TextView(this);
			tv.setText(GeomUtil.decToSex(info.Z));
			tv.setTextColor(Color.WHITE);
			row.addView(tv);

			tv = new TextView(this);
			tv.setText(GeomUtil.decToSex(info.GHA));
			tv.setTextColor(Color.WHITE);
			row .addView(tv);

			tv = new TextView(this);
			tv.setText(GeomUtil.decToSex(info.RA));
			tv.setTextColor(Color.WHITE);
			row.addView(tv);

			tv = new TextView(this);
			tv.setText(GeomUtil.decToSex(info.Dec));
			tv.setTextColor(Color.WHITE);
			row.addView(tv);
			starmapTAble.addView(row);
		}
		
		// A row holding only blank text, used as a spacer between the two sections.
		row = new TableRow(this);
		tv = new TextView(this);
		tv.setText("                 ");
		tv.setTextColor(Color.WHITE);
		row.addView(tv);
		starmapTAble.addView(row);
		
		row = new TableRow(this);
		tv = new TextView(this);
		tv.setText(" Not Visible Stars ");
		tv.setTextColor(Color.WHITE);
		row.addView(tv);
		starmapTAble.addView(row);
		
		row = new TableRow(this);
		params_main = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(params_main);

		tv = new TextView(this);
		tv.setText(" Object ");
		tv.setTextColor(Color.WHITE);
		row.addView(tv);

		tv = new TextView(this);
		tv.setText(" Alt ");
		tv.setTextColor(Color.WHITE);
		row.addView(tv);

		tv = new TextView(this);
		tv.setText(" Az ");
		tv.setTextColor(Color.WHITE);
		row.addView(tv);

		tv = new TextView(this);
		tv.setText(" GHA ");
		tv.setTextColor(Color.WHITE);
		row.addView(tv);

		tv = new TextView(this);
		tv.setText(" RA ");
		tv.setTextColor(Color.WHITE);
		row.addView(tv);

		tv = new TextView(this);
		tv.setText(" Dec ");
		tv.setTextColor(Color.WHITE);
		row.addView(tv);
		starmapTAble.addView(row);

		// Objects at or below the horizon, listed in the order computeStarAltitudeAzimuth found
		// them.
		for (StarInfo info : invisibleStarInfo) {
			row = new TableRow(this);
			params_main = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(params_main);
				
			tv = new TextView(this);
			tv.setText(info.name);
			tv.setTextColor(Color.WHITE);
			row.addView(tv);

			tv = new TextView(this);
			tv.setText(GeomUtil.decToSex(info.Hc));
			tv.setTextColor(Color.WHITE);
			row.addView(tv);

			tv = new TextView(this);
			tv.setText(GeomUtil.decToSex(info.Z));
			tv.setTextColor(Color.WHITE);
			row.addView(tv);

			tv = new TextView(this);
			tv.setText(GeomUtil.decToSex(info.GHA));
			tv.setTextColor(Color.WHITE);
			row.addView(tv);

			tv = new TextView(this);
			tv.setText(GeomUtil.decToSex(info.RA));
			tv.setTextColor(Color.WHITE);
			row.addView(tv);

			tv = new TextView(this);
			tv.setText(GeomUtil.decToSex(info.Dec));
			tv.setTextColor(Color.WHITE);
			row.addView(tv);
			starmapTAble.addView(row);
		}
	
	}
	
	/**
	 * Builds the three dialogs once each. The platform keeps them, so the fields filled here are
	 * not filled again when a dialog is shown later.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		final View timeView, locationView;
		
		// Each case inflates its own layout. A final local holds the inflated view, because the
		// button listeners read their fields from it when they are clicked.
		switch (id) {
		case DIALOG_SET_TIME_ID:
			builder.setTitle("Star Map Time:");
			timeView = inflater.inflate(R.layout.set_starmap_time, null);
			builder.setView(timeView);
			
			// Fills the radio buttons and time fields from preferences. Current GMT is used for
			// any part that is missing.
			setStarmapTimeDialogDisplay(timeView);
			builder.setCancelable(false)
				   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   RadioGroup radioGroup = (RadioGroup) timeView.findViewById(R.id.RadioTimeGroup);
						   EditText yearEditText = (EditText) timeView.findViewById(R.id.editTextGmtYear);
						   Spinner monthSpinner = (Spinner) timeView.findViewById(R.id.SpinnerMonth);
						   EditText dayEditText = (EditText) timeView.findViewById(R.id.editTextGmtDay);
						   EditText hourEditText = (EditText) timeView.findViewById(R.id.editTextGmtHour);
						   EditText minuteEditText = (EditText) timeView.findViewById(R.id.editTextGmtMinute);
						   EditText secondEditText = (EditText) timeView.findViewById(R.id.editTextGmtSecond);
						   
						   String yearStr, dayStr, hourStr, minuteStr, secondStr;

						   int radioId = radioGroup.getCheckedRadioButtonId();
						   // Current-time mode is chosen only when the current-time radio button
						   // is checked. Any other choice counts as manual.
						   boolean isCurrentTimeMode = (radioId == R.id.radioCurrentTime);
						   SharedPreferences p = PrefsActivity.getAccountPreferences(MainActivity.mContext);
						 
						   yearStr = yearEditText.getText().toString();
						   // The spinner's position is zero based, so adding 1 turns it into a
						   // calendar month number of 1 to 12.
						   int month = monthSpinner.getSelectedItemPosition() + 1;
						   dayStr = dayEditText.getText().toString();
						   hourStr = hourEditText.getText().toString();
						   minuteStr = minuteEditText.getText().toString();
						   secondStr = secondEditText.getText().toString();
						   
						   int year, day, hour, minute, second;
						   // If any field is empty or not a whole number, a toast appears and the
						   // handler returns before anything is stored, the mode flag included.
						   try {
						   	year = Integer.parseInt(yearStr);
						   	day = Integer.parseInt(dayStr);
						   	hour = Integer.parseInt(hourStr);
						   	minute = Integer.parseInt(minuteStr);
						   	second = Integer.parseInt(secondStr);
						   } catch (NumberFormatException e) {
						   	LocationResultActivity.MyToast(getBaseContext(), "Please check input time for error", Toast.LENGTH_SHORT);
						   	return;
						   }
						   
						   // The mode flag is committed once the fields are read. Manual values
						   // are stored even in current-time mode, so they come back when manual
						   // mode is chosen again.
						   p.edit().putBoolean("enableStarmapCurrentTime", isCurrentTimeMode).commit();
						   p.edit().putInt("StarmapGmtYear", year).commit();
						   p.edit().putInt("StarmapGmtMonth", month).commit();
						   p.edit().putInt("StarmapGmtDay", day).commit();
						   p.edit().putInt("StarmapGmtHour", hour).commit();
						   p.edit().putInt("StarmapGmtMinute", minute).commit();
						   p.edit().putInt("StarmapGmtSecond", second).commit();
					
						   // Update Startmap View
						   updateStarmapView();
					   }
				   })
				   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
						}
				   });
			    // The time dialog is not cancelable, so it closes only through OK or Cancel.
			    return builder.create();
		case DIALOG_SET_LOCATION_ID:
			builder.setTitle("Star Map Location:");
			locationView = inflater.inflate(R.layout.set_starmap_location, null);
			builder.setView(locationView);
			
			setStarmapLocationDialogDisplay(locationView);
			builder.setCancelable(false)
				    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   boolean isCurrentLocationMode;
						   
						   RadioGroup radioGroup = (RadioGroup) locationView.findViewById(R.id.RadioLocationGroup);
						   int radioId = radioGroup.getCheckedRadioButtonId();
						   // In current-location mode only the flag is saved, and the manual
						   // fields are ignored.
						   if (radioId == R.id.radioCurrentLocation) {
							   isCurrentLocationMode = true;
						   } else {
							   isCurrentLocationMode = false;
							   // Both helpers check their input and store it only when it is
							   // valid. Their return values are not used here. On bad input the
							   // stored values stay as they were, but the mode is still saved as
							   // manual and the map is recomputed.
							   GetManualStarmapPositionLatitude(locationView);
							   GetManualStarmapPositionLongitude(locationView);
						   }
						   SharedPreferences p = PrefsActivity.getAccountPreferences(MainActivity.mContext);
						   // The flag is saved after the manual values, so GetLikelyLatitude and
						   // GetLikelyLongitude read the new mode during the updateStarmapView
						   // call that follows.
						   p.edit().putBoolean("enableStarmapCurrentLocation", isCurrentLocationMode).commit();

						   // Update Startmap View
						   updateStarmapView();
					   }
				   })
				   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
					   }
				   });
				return builder.create();
		case DIALOG_PRINT_STARMAP_DATA_ID:
			builder.setTitle("Star Map Data");
			// The inflated view is stored in the field so that onMenuItemSelected can refresh it
			// on later showings.
			printStarMapView = inflater.inflate(R.layout.print_starmap_data, null);
			builder.setView(printStarMapView);
			// Filled right away on first creation. Later showings depend on the refresh in
			// onMenuItemSelected.
			updateStarDataDisplayView(printStarMapView);
			builder.setCancelable(false)
				   .setPositiveButton("Email", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   processEmailOption();
				   }
				   })
				   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   dialog.cancel();
				   }
			   });
			return builder.create();
		}
		
		// An unknown id returns null, so no dialog is created for it.
		return null;
	}

	/**
	 * When a name is picked in the spinner, that object's data goes to the status lines and the
	 * object is highlighted.
	 */
	private AdapterView.OnItemSelectedListener selectStarSpinnerListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View vw, int pos, long id) {
			// The spinner position indexes visibleStarInfo directly. That only works while the
			// adapter and the list were built from the same list in the same order.
			int p = starSpinner.getSelectedItemPosition();
			
			StarInfo info = visibleStarInfo.get(p);
			statusMsg.update(info);
			stars.updateHighLightStar(info);

			// Calls invalidate to force a repaint, so the highlight ring and the new status text
			// appear at once.
			starMapView.invalidate();
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	};

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "StarMapActivity, onResume ENTER");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "StarMapActivity, onStop ENTER");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "StarMapActivity, onDestroy ENTER");
	}
	
	@Override
	public void onClick(View v) {
	}
	
	// Contains visible and not visible
	public class StarInfo
	{
		/**
		 * Data for one object as computed by the LopObject call. Hc is shown under the Alt heading
		 * and Z under the Az heading, and both are in degrees, since the map converts them with
		 * Math.toRadians.
		 */
		String name;
		double Hc;
		double Z;
		double GHA;
		double RA;
		double Dec;
		
		/**
		 * Pixel position of the object's center on the map. It is only set for visible objects, by
		 * computeVisibleStarScreenLocation, and is 0 before that.
		 */
		float screenX;
		float screenY;
		
		StarInfo() {
			name = "";
			Hc = 0.0;
			Z = 0.0;
			GHA = 0.0; 
			RA = 0.0;
			Dec = 0.0;
			screenX = 0;
			screenY = 0;
		}
		
		StarInfo(String name, double h, double z, double gha, double ra, double dec, float x, float y) {
			this.name = name;
			Hc = h;
			Z = z;
			GHA = gha;
			RA = ra;
			Dec = dec;
			this.screenX = x;
			this.screenY = y;
		}
	}
	
	/**
	 * Takes the value from the LopObject of the last object in the loop in
	 * computeStarAltitudeAzimuth. It is shown in the data dialog and in the share text.
	 */
	double AriesGHA = 0;
	
	/**
	 * Clears and refills both object lists for the current assumed position and the chosen GMT
	 * instant. Each object's result is sorted by its altitude sign.
	 */
	public void computeStarAltitudeAzimuth() {
		visibleStarInfo.clear();
		invisibleStarInfo.clear();

		// The position may come from GPS, from a stored likely position or from the manual
		// setting, as GetLikelyLatitude and GetLikelyLongitude decide.
		APLat = GetLikelyLatitude(); // Use GPS
		APLong = GetLikelyLongitude(); // Use GPS
		// A latitude outside ±90 or a longitude outside ±360 is treated as "not set". The user is
		// warned and the position becomes 0, 0, so the computation still runs.
		if (APLat < -90.0 || APLat > 90.0 || 
			APLong < -360.0 || APLong > 360.0) {
			
			LocationResultActivity.MyToast(getBaseContext(), "Your current location is not set, please set your current location for starmap display", Toast.LENGTH_LONG);
			APLat = 0;
			APLong = 0;
		}
		
		Log.d(TAG, "StarMapActivity, computeStarAltitudeAzimuth, latitude:" + APLat + ", longitude:" + APLong);
		
		// Current GMT is the default instant. It is replaced below only when the manual time mode
		// is on.
		java.util.Date gmtDate = TimeUtil.getGMT();

		SharedPreferences p = PrefsActivity.getAccountPreferences(MainActivity.mContext);
		boolean isStarmapTimeCurrent = p.getBoolean("enableStarmapCurrentTime", true);

		// In manual mode, each stored part replaces the matching part of the current GMT. A part
		// that was never stored keeps its current value.
		if (isStarmapTimeCurrent == false) {
			String yearStr, monthStr, dateStr, hourStr, minuteStr, secondStr;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			yearStr = sdf.format(gmtDate);
			sdf = new SimpleDateFormat("MM");
			monthStr = sdf.format(gmtDate);
			sdf = new SimpleDateFormat("d");
			dateStr = sdf.format(gmtDate);
			sdf = new SimpleDateFormat("HH");
			hourStr = sdf.format(gmtDate);
			sdf = new SimpleDateFormat("mm");
			minuteStr = sdf.format(gmtDate);
			sdf = new SimpleDateFormat("ss");
			secondStr = sdf.format(gmtDate);
		   
			int _year = Integer.parseInt(yearStr);
			int _month = Integer.parseInt(monthStr);
			int _day = Integer.parseInt(dateStr);
			int _hour = Integer.parseInt(hourStr);
			int _minute = Integer.parseInt(minuteStr);
			int _second = Integer.parseInt(secondStr);
		   
			int year = p.getInt("StarmapGmtYear", _year);
			int month = p.getInt("StarmapGmtMonth", _month);
			int day = p.getInt("StarmapGmtDay", _day);
			int hour = p.getInt("StarmapGmtHour", _hour);
			int minute = p.getInt("StarmapGmtMinute", _minute);
			int second = p.getInt("StarmapGmtSecond", _second);

			// The month is stored as 1 to 12, but Calendar months start at 0, so one is
			// subtracted. For example, stored month 3 becomes Calendar index 2.
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month-1, day, hour, minute, second);
			gmtDate = new Date(calendar.getTimeInMillis());
		}
		
		Resources res = getResources();
		// The object names come from a string array resource. Its length sets how many objects are
		// computed, and its order is the order of both lists.
		String[] starList = res.getStringArray(R.array.celestial_body_entries);
		
		// Number of celestial object
		int numCelestialObject = starList.length;
		
		// A new LopObject is made for each name, so no result carries over from one object to the
		// next.
		for (int i=0; i<numCelestialObject; i++) {
			LopObject oLop;
			
			oLop = new LopObject();

			int observedLimb = -1;
			String starName = starList[i];

			oLop.ComputeLop(gmtDate, starName, APLat, APLong, 0, 0, 0, observedLimb);
			AriesGHA = oLop.GetAriesGHA();
			
			StarInfo info = new StarInfo(starName, oLop.Hc, oLop.Z, oLop.Gha, oLop.Ra, oLop.Dec, 0.0f, 0.0f);

			// An altitude of exactly 0 counts as not visible, because the test is strictly greater
			// than zero.
			if (oLop.Hc > 0)
				visibleStarInfo.add(info);
			else
				invisibleStarInfo.add(info);
		}

	}

	/**
	 * Returns the stored starmap latitude unless current-location mode is on. In that mode a GPS
	 * fix is used only when both GPS latitude and longitude are nonzero. Otherwise the most-likely
	 * latitude is used, unless it is RIDICULOUS_LOCATION. A fix exactly on the equator or the prime
	 * meridian therefore falls back.
	 */
	public static double GetLikelyLatitude() {
		double aplat = PrefsActivity.GetPrefStarmapLatitude();
		
		SharedPreferences p = PrefsActivity.getAccountPreferences(MainActivity.mContext);
		boolean isCurrentLocation = p.getBoolean("enableStarmapCurrentLocation", true);
		if (isCurrentLocation) {
			if (MainActivity.mGpsLatitude != 0 && MainActivity.mGpsLongitude != 0) {
				aplat = MainActivity.mGpsLatitude;
			} else {
				double lat = MainActivity.GetPrefMostLikelyLatitude();
				if (lat != MainActivity.RIDICULOUS_LOCATION)
					aplat = lat;
			}
		}
		return aplat;
	}
	
	
	/**
	 * Works the same way as GetLikelyLatitude. A GPS fix is used only when both GPS coordinates
	 * are nonzero, so a fix at longitude 0 falls back to the most-likely longitude, or to the
	 * stored starmap longitude if that one equals RIDICULOUS_LOCATION.
	 */
	public static double GetLikelyLongitude() {
		double aplong = PrefsActivity.GetPrefStarmapLongitude();
		
		SharedPreferences p = PrefsActivity.getAccountPreferences(MainActivity.mContext);
		boolean isCurrentLocation = p.getBoolean("enableStarmapCurrentLocation", true);
		if (isCurrentLocation) {
			if (MainActivity.mGpsLatitude != 0 && MainActivity.mGpsLongitude != 0) {
				aplong = MainActivity.mGpsLongitude;
			} else {
				double longitude = MainActivity.GetPrefMostLikelyLongitude();
				if (longitude != MainActivity.RIDICULOUS_LOCATION)
					aplong = longitude;
			}
		}
		return aplong;
	}
	
	// Assumed Position
	double APLat;
	/**
	 * APLat and APLong are the assumed position in decimal degrees. They are set by
	 * computeStarAltitudeAzimuth and read by the drawing code, the data table and the share text.
	 */
	double APLong;
	
	private class StarMapCalculationTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
		}
	}
	
	/**
	 * Back closes the activity. Every other key returns false without calling the superclass, so
	 * the activity does no default handling for it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Recomputes all objects and then rebuilds everything that depends on the lists: the spinner,
	 * the GMT label, the highlight and the map.
	 */
	void updateStarmapView() {
		computeStarAltitudeAzimuth();

		String[] starList = new String[visibleStarInfo.size()];
		for (int i=0; i<visibleStarInfo.size(); i++) {
			starList[i] = visibleStarInfo.get(i).name;
		}

		// A new adapter is needed because the number of visible objects, and so the indexes, can
		// change after recomputation.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, starList);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		starSpinner.setAdapter(adapter);

		String timeStr = getStarmapGmtTime();
		timeView.setText("GMT " + timeStr);

		// The highlight is cleared because the old StarInfo is no longer in the rebuilt list.
		highLightStar = null;
		starMapView.invalidate();
	}

	/**
	 * Fills the time dialog from preferences. The radio button follows the saved mode, and each
	 * field shows the stored value or, if there is none, the matching part of the current GMT.
	 */
	void setStarmapTimeDialogDisplay(View view) {
		SharedPreferences p = PrefsActivity.getAccountPreferences(MainActivity.mContext);
		boolean isCurrentTimeMode = p.getBoolean("enableStarmapCurrentTime", true);

		// The radio ids checked here are the same ones the OK handler reads back when it decides
		// the mode.
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.RadioTimeGroup);
		if (isCurrentTimeMode) {
			radioGroup.check(R.id.radioCurrentTime);
		} else {
			radioGroup.check(R.id.radioManualTime);
		}

		EditText yearEditText = (EditText) view.findViewById(R.id.editTextGmtYear);
		Spinner monthSpinner = (Spinner) view.findViewById(R.id.SpinnerMonth);
		EditText dayEditText = (EditText) view.findViewById(R.id.editTextGmtDay);
		EditText hourEditText = (EditText) view.findViewById(R.id.editTextGmtHour);
		EditText minuteEditText = (EditText) view.findViewById(R.id.editTextGmtMinute);
		EditText secondEditText = (EditText) view.findViewById(R.id.editTextGmtSecond);

		// Current GMT is the default for times not yet stored
		Date gmtDate = TimeUtil.getGMT();
		String yearStr = new SimpleDateFormat("yyyy").format(gmtDate);
		String monthStr = new SimpleDateFormat("MM").format(gmtDate);
		String dateStr = new SimpleDateFormat("d").format(gmtDate);
		String hourStr = new SimpleDateFormat("HH").format(gmtDate);
		String minuteStr = new SimpleDateFormat("mm").format(gmtDate);
		String secondStr = new SimpleDateFormat("ss").format(gmtDate);

		int _year = Integer.parseInt(yearStr);
		int _month = Integer.parseInt(monthStr);
		int _day = Integer.parseInt(dateStr);
		int _hour = Integer.parseInt(hourStr);
		int _minute = Integer.parseInt(minuteStr);
		int _second = Integer.parseInt(secondStr);

		// The same defaulting rule as in computeStarAltitudeAzimuth, so the dialog shows the
		// instant the map would use in manual mode.
		int year = p.getInt("StarmapGmtYear", _year);
		int month = p.getInt("StarmapGmtMonth", _month);
		int day = p.getInt("StarmapGmtDay", _day);
		int hour = p.getInt("StarmapGmtHour", _hour);
		int minute = p.getInt("StarmapGmtMinute", _minute);
		int second = p.getInt("StarmapGmtSecond", _second);

		yearEditText.setText(Integer.toString(year));

		String[] monthList = getResources().getStringArray(R.array.month_entries);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, monthList);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		monthSpinner.setAdapter(adapter);
		// Stored months are 1 to 12 and the spinner is zero based, so month 3 selects position 2.
		monthSpinner.setSelection(month - 1);

		dayEditText.setText(Integer.toString(day));
		hourEditText.setText(Integer.toString(hour));
		minuteEditText.setText(Integer.toString(minute));
		secondEditText.setText(Integer.toString(second));
	}

	/**
	 * Fills the location dialog from the stored manual position. The degrees and minutes are
	 * joined into a signed decimal value and then split again into the field values.
	 */
	void setStarmapLocationDialogDisplay(View view) {
		SharedPreferences p = PrefsActivity.getAccountPreferences(MainActivity.mContext);
		boolean isCurrentLocationMode = p.getBoolean("enableStarmapCurrentLocation", true);

		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.RadioLocationGroup);
		if (isCurrentLocationMode) {
			radioGroup.check(R.id.radioCurrentLocation);
		} else {
			radioGroup.check(R.id.radioManualLocation);
		}

		// Unset keys fall back to North, 50 degrees and 00.00 minutes for latitude, and to West,
		// 50 degrees and 00.00 minutes for longitude.
		boolean isNorth = p.getBoolean("StarmapLatNorthEnable", true);
		int latDegree = Integer.parseInt(p.getString("StarmapLatDegree", "50"));
		double latMinute = Double.parseDouble(p.getString("StarmapLatMinute", "00.00"));
		// A hemisphere flag that is not North, or East for longitude, flips the sign after the
		// conversion.
		double lat = GeomUtil.sexToDec("" + latDegree, "" + latMinute);
		if (!isNorth) {
			lat *= -1.0;
		}

		boolean isEast = p.getBoolean("StarmapLongEastEnable", false);
		int longDegree = Integer.parseInt(p.getString("StarmapLongDegree", "50"));
		double longMinute = Double.parseDouble(p.getString("StarmapLongMinute", "00.00"));
		double lon = GeomUtil.sexToDec("" + longDegree, "" + longMinute);
		if (!isEast) {
			lon *= -1.0;
		}

		// Split latitude into whole degrees and minutes
		int latDeg = (int) lat;
		// The cast to int drops the fraction toward zero, so the sign has to be removed from both
		// parts. For example, −12.5 gives a whole part of −12, shown as 12, and minutes of |(−12.5
		// − (−12)) × 60| = 30.
		int absLatDeg = Math.abs(latDeg);
		double absLatMin = Math.abs((lat - latDeg) * 60.0);
		((EditText) view.findViewById(R.id.editTextLatDegree)).setText("" + absLatDeg);
		((EditText) view.findViewById(R.id.editTextLatMinute)).setText("" + absLatMin);

		Spinner northSouthSpinner = (Spinner) view.findViewById(R.id.SpinnerNorthSouth);
		String[] northSouthList = getResources().getStringArray(R.array.north_south_entries);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, northSouthList);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		northSouthSpinner.setAdapter(adapter);
		// A positive value selects index 0 and anything else selects index 1, so a latitude of
		// exactly 0 selects the second entry.
		northSouthSpinner.setSelection(lat > 0.0 ? 0 : 1);

		// Split longitude into whole degrees and minutes
		int longDeg = (int) lon;
		// Longitude is split the same way as latitude. For example, −75.25 gives 75 degrees and 15
		// minutes.
		int absLongDeg = Math.abs(longDeg);
		double absLongMin = Math.abs((lon - longDeg) * 60.0);
		((EditText) view.findViewById(R.id.editTextLongDegree)).setText("" + absLongDeg);
		((EditText) view.findViewById(R.id.editTextLongMinute)).setText("" + absLongMin);

		Spinner eastWestSpinner = (Spinner) view.findViewById(R.id.SpinnerEastWest);
		String[] eastWestList = getResources().getStringArray(R.array.east_west_entries);
		ArrayAdapter<String> eastWestAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, eastWestList);
		eastWestAdapter.setDropDownViewResource(R.layout.spinner_item);
		eastWestSpinner.setAdapter(eastWestAdapter);
		// A positive longitude selects index 0 and anything else index 1, matching how the East
		// flag is set from the text "E".
		eastWestSpinner.setSelection(lon > 0.0 ? 0 : 1);
	}

	/**
	 * Returns decimal degrees, negative when south. Preferences are written only when the degree
	 * is 0..90 and the minute 0..60, both bounds inclusive. Out-of-range or unparsable input shows
	 * a toast, returns MainActivity.INPUT_ERROR and leaves the stored values unchanged.
	 */
	double GetManualStarmapPositionLatitude(View view) {
		try {
			String degreeStr = ((EditText) view.findViewById(R.id.editTextLatDegree)).getText().toString();
			String minuteStr = ((EditText) view.findViewById(R.id.editTextLatMinute)).getText().toString();
			boolean isNorth;
			// The hemisphere comes from the spinner item's text. Only the exact text "N" counts as
			// North, and any other entry is treated as South.
			if (((Spinner) view.findViewById(R.id.SpinnerNorthSouth)).getSelectedItem().toString().equals("N")) {
				isNorth = true;
			} else {
				isNorth = false;
			}
			double lat = GeomUtil.sexToDec(degreeStr, minuteStr);
			if (!isNorth) {
				lat *= -1.0;
			}
			// The ranges are checked on the parsed text, not on the converted value. A degree or
			// minute field that does not parse throws and is handled by the catch below.
			int degree = Integer.parseInt(degreeStr);
			double minute = Double.parseDouble(minuteStr);
			if (degree >= 0 && degree <= 90 && !(minute < 0.0) && !(minute > 60.0)) {
				SharedPreferences p = PrefsActivity.getAccountPreferences(mContext);
				p.edit().putBoolean("StarmapLatNorthEnable", isNorth).commit();
				p.edit().putString("StarmapLatDegree", degreeStr).commit();
				p.edit().putString("StarmapLatMinute", minuteStr).commit();
				return lat;
			}
			LocationResultActivity.MyToast(getBaseContext(), "Please check for  latitude error, degree(0..90) minute(0..60)", Toast.LENGTH_SHORT);
			return MainActivity.INPUT_ERROR;
		} catch (Exception e) {
			LocationResultActivity.MyToast(getBaseContext(), "Please check for  latitude error, degree(0..90) minute(0..60)", Toast.LENGTH_SHORT);
			return MainActivity.INPUT_ERROR;
		}
	}

	/**
	 * Works the same way as GetManualStarmapPositionLatitude, but allows degrees 0 to 180 and
	 * takes the sign from the East/West spinner. Valid input is stored and returned as signed
	 * decimal degrees, and otherwise MainActivity.INPUT_ERROR is returned after a toast.
	 */
	double GetManualStarmapPositionLongitude(View view) {
		try {
			String degreeStr = ((EditText) view.findViewById(R.id.editTextLongDegree)).getText().toString();
			String minuteStr = ((EditText) view.findViewById(R.id.editTextLongMinute)).getText().toString();
			boolean isEast;
			// Only the exact spinner text "E" counts as East, and any other entry is stored as
			// West.
			if (((Spinner) view.findViewById(R.id.SpinnerEastWest)).getSelectedItem().toString().equals("E")) {
				isEast = true;
			} else {
				isEast = false;
			}
			double lon = GeomUtil.sexToDec(degreeStr, minuteStr);
			if (!isEast) {
				lon *= -1.0;
			}
			int degree = Integer.parseInt(degreeStr);
			double minute = Double.parseDouble(minuteStr);
			// Both bounds are inclusive, so 180 degrees and 60 minutes are accepted.
			if (degree >= 0 && degree <= 180 && !(minute < 0.0) && !(minute > 60.0)) {
				SharedPreferences p = PrefsActivity.getAccountPreferences(mContext);
				p.edit().putBoolean("StarmapLongEastEnable", isEast).commit();
				p.edit().putString("StarmapLongDegree", degreeStr).commit();
				p.edit().putString("StarmapLongMinute", minuteStr).commit();
				return lon;
			}
			LocationResultActivity.MyToast(getBaseContext(), "Please check for  longitude error, degree(0..180) minute(0..60)", Toast.LENGTH_SHORT);
			return MainActivity.INPUT_ERROR;
		} catch (Exception e) {
			LocationResultActivity.MyToast(getBaseContext(), "Please check for  longitude error, degree(0..180) minute(0..60)", Toast.LENGTH_SHORT);
			return MainActivity.INPUT_ERROR;
		}
	}
	
	/*
	 * Shows the selected star's data on the Star Map
	 */
	public class StatusMessage {
		
		/**
		 * Three text lines are drawn at the top left of the map. Each StringBuilder is written
		 * through its own Formatter, so clearing the builder and formatting again replaces that
		 * line.
		 */
		private Paint paint;
		private StringBuilder text;
		private StringBuilder text2;
		private StringBuilder text3;
		private Formatter txtFormatter, txtFormatter2, txtFormatter3;
		
		/**
		 * The font size is 16 scaled by screen density, in a monospace typeface. At first only the
		 * hint line is filled.
		 */
		public StatusMessage(int color) {
			
			text = new StringBuilder();
			txtFormatter = new Formatter(text);
			text2 = new StringBuilder();
			txtFormatter2 = new Formatter(text2);
			text3 = new StringBuilder();
			txtFormatter3= new Formatter(text3);
			
			paint = new Paint();
			paint.setTypeface(Typeface.MONOSPACE);
			paint.setTextSize(16 * getResources().getDisplayMetrics().density);
			paint.setColor(color);
			
			// The builders start empty. The clears make sure the hint is the only text shown
			// before the first update.
			text.delete(0, text.length());
			text2.delete(0, text2.length());
			text3.delete(0, text3.length());
			txtFormatter.format("Hint: tap on star for info");
		}
		
		/**
		 * Rewrites all three lines from the given object: the name on the first, altitude and
		 * azimuth on the second, and GHA and declination on the third. The RA value is converted
		 * here but is not shown.
		 */
		public void update(StarInfo info) {
			text.delete(0, text.length());
			txtFormatter.format("%s", info.name);
			text2.delete(0, text2.length());

			double Hc, Z, RA, Dec, GHA;
			String HcSexStr, ZSexStr, DecSexStr, RASexStr, GHASexStr;
			
			Hc = info.Hc;
			HcSexStr = GeomUtil.decToSex(Hc);
			Z = info.Z;
			ZSexStr = GeomUtil.decToSex(Z);
			// The second line is built by joining strings and passing the result to format.
			txtFormatter2.format("Alt:" + HcSexStr + " Az=" + ZSexStr);
			text3.delete(0, text3.length());

			RA = info.RA;
			RASexStr = GeomUtil.decToSex(RA);
			GHA = info.GHA;
			GHASexStr = GeomUtil.decToSex(GHA);
			Dec = info.Dec;
			
			DecSexStr = GeomUtil.decToSex(Dec);
			txtFormatter3.format("GHA:" + GHASexStr + " Dec=" + DecSexStr);
		}
		
		/**
		 * The lines are drawn one text height apart at x = 10. For example, with density 2 the
		 * size is 32, so the baselines fall at y = 32, 64 and 96.
		 */
		public void draw(Canvas canvas) {
			paint.setStrokeWidth(2);
			float textSize = 16 * getResources().getDisplayMetrics().density;
			// The first baseline is cast to int. The other two use the float multiples.
			canvas.drawText(text.toString(), 10, (int) textSize, paint);
			textSize = 16 * getResources().getDisplayMetrics().density;
			canvas.drawText(text2.toString(), 10, 2 * textSize, paint);
			textSize = 16 * getResources().getDisplayMetrics().density;
			canvas.drawText(text3.toString(), 10, 3 * textSize, paint);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Set by saveBitmap and read by processEmailOption as the attachment.
	 */
	private File mImagePath;

	/**
	 * Returns the root view's drawing cache as a bitmap. Drawing cache is turned on first so that
	 * getDrawingCache has something to return.
	 */
	public Bitmap takeScreenshot() {
	    // create bitmap screen capture
		View content = findViewById(android.R.id.content);
		// The root view is used instead of the content view, so the capture covers the whole
		// window.
		View v = content.getRootView();
	    v.setDrawingCacheEnabled(true);
	    return v.getDrawingCache();
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 100 to a fixed name in a tmp folder on external
	 * storage, replacing any earlier file. Errors are only logged.
	 */
	private void saveBitmap(Bitmap bm) {
		
		// The folder is created if it is missing. Failure is caught and printed so that the write
		// below is still tried.
		String s = Environment.getExternalStorageDirectory().getPath();
		s += "/tmp";
		try {
			File dir = new File(s);
			if (!dir.exists()) {
				dir.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The path is set before the write, so mImagePath points at this file even if the write
		// fails.
		mImagePath = new File(s + "/starmapshot.jpg");
		try (FileOutputStream fos = new FileOutputStream(mImagePath)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Exception: " + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "Exception: " + e.getMessage());
		}
		
	}

	void setDisplay() {
	}

	/**
	 * Holds the map's geometry for the current view size and draws the background: the frame, the
	 * horizon disc, the rings, the cross and diagonal lines, the E/W labels and a pointer at the
	 * center. Stars reads its centerX, centerY, maxRadius and Height to place objects.
	 */
	public class Grid {
		
		/**
		 * Edges of the drawing area in pixels, inclusive, so xMax is x + width − 1.
		 */
		float yMin, yMax, xMin, xMax;
		float Width, Height;
		float centerX, centerY, maxDiameter, maxRadius;
		
		/**
		 * A pointer shape drawn around the origin, and moved to the center only while it is drawn.
		 */
		private Path mPath = new Path();
		private Paint paint = new Paint();
		private Rect bounds;

		int gridColor;
		
		/**
		 * The path is built once here. Its points span −100 to 120 on y and −40 to 40 on x around
		 * its own origin.
		 */
		public Grid(int color) {
			this.gridColor = color; 
			
			paint.setColor(color);
			bounds = new Rect();
			
			mPath.moveTo(0, -100);
			mPath.lineTo(-40, 120);
			mPath.lineTo(0, 80);
			mPath.lineTo(40, 120);
			mPath.close();
		}
		
		// May be called whenever the window size changes, especially for flipping
		// between landscape and portrait
		public void set(int x, int y, int width, int height) {
			// Called from onSizeChanged. For example, a 1080×1920 view gives maxDiameter 1080,
			// maxRadius 540, center (540, 960), xMax 1079 and yMax 1919.
			this.Width = width;
			this.Height = height;
			this.maxDiameter = Math.min(this.Width, this.Height);
			this.xMin = x;
			this.xMax = x + width - 1;
			this.yMin = y;
			this.yMax = y + height - 1;
			
			// width/2 is integer division before the float is stored, so an odd width puts the
			// center half a pixel left of the exact middle.
			this.centerX = x + width/2;
			this.centerY = y + height/2;
			this.maxRadius = this.maxDiameter/2.0f;
			
			// The frame rectangle is cached for draw. It only changes when set is called again.
			bounds.set((int) xMin, (int) yMin, (int) this.xMax, (int) this.yMax);
		}
		
		/*
		 * Draw a grid
		 */
		public void draw(Canvas canvas) { 
			// The paint is shared by every shape, so style, color and stroke width are set again
			// before each group of shapes.
			boolean ccw;
			paint.setStyle(Paint.Style.STROKE);

			paint.setColor(gridColor);
			paint.setStrokeWidth(2);
			
			canvas.drawRect(bounds, paint);
			
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(Color.BLUE);
			// The filled blue disc is drawn before the outlines so that the rings and lines stay
			// visible on top of it.
			canvas.drawCircle(centerX, centerY, maxRadius, paint);
			
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(gridColor);
			paint.setStrokeWidth(2);
			canvas.drawCircle(centerX, centerY, maxRadius, paint);
			// Rings at two thirds and one third of the radius. Under the linear altitude scale in
			// Stars, they lie near altitudes of 30 and 60 degrees, a little off because Stars uses
			// a radius 10 pixels smaller.
			canvas.drawCircle(centerX, centerY, 0.6666667f * maxRadius, paint);
			canvas.drawCircle(centerX, centerY, 0.33333334f * maxRadius, paint);

			// Horizontal line
			canvas.drawLine(0, centerY, xMax, centerY, paint);
			
			// The same preference reverses the x direction in computeVisibleStarScreenLocation.
			// The labels are swapped here to match, so E is on the left when it is set.
			ccw = PrefsActivity.GetStarmapCcwAzimuthPreference();
			paint.setTextSize(16 * getResources().getDisplayMetrics().density);
			if (ccw == true) {
				canvas.drawText("E", 0, centerY, paint);
				float fontSize = 16 * getResources().getDisplayMetrics().density;
				canvas.drawText("W", xMax - fontSize, centerY, paint);
			} else {
				canvas.drawText("W", 0, centerY, paint);
				float fontSize = 16 * getResources().getDisplayMetrics().density;
				canvas.drawText("E", xMax - fontSize, centerY, paint);
			}

			// Vertical line
			canvas.drawLine(centerX, centerY - maxRadius, centerX, centerY + maxRadius, paint);
			// 45 degree slash line
			float lx = (float) (maxRadius * Math.cos(Math.PI/4.0));
			// Each end point is maxRadius·cos 45° away from the center on both axes, so the
			// diagonals end on the outer ring. With maxRadius 540, that offset is about 382.
			canvas.drawLine(centerX - lx, centerY - lx, centerX + lx, centerY + lx, paint);
			canvas.drawLine(centerX - lx, centerY + lx, centerX + lx, centerY - lx, paint);
			
			// The canvas is moved to the center only while the pointer is drawn. The reverse
			// translate afterwards keeps the stars and text that follow in view coordinates.
			canvas.translate(centerX, centerY);
			canvas.drawPath(mPath, paint);
			canvas.translate(-centerX, -centerY);
		}
	}
	
	/**
	 *   Class holding parameters for the onscreen stars
	 */
	public class Stars {
		
		/**
		 * Draws the visible objects at their projected positions, the highlight ring and the
		 * zenith line. It uses the Grid it is given for the geometry.
		 */
		private RectF bounds;
		Grid grid = null;
		private Paint paint;

		/**
		 * The color is only the starting paint color. draw sets green itself before each shape.
		 */
		public Stars(Grid grid, int color) {
			this.grid = grid;
			bounds = new RectF();
			paint = new Paint();
			paint.setColor(color);
		}

		/**
		 * Called on every repaint. It places every visible object again, draws its icon and then
		 * the overlays.
		 */
		public void draw(Canvas canvas) {
			float screenSize;
			
			// Positions are recomputed from the current grid on each draw, so they follow size
			// changes without any other update.
			stars.computeVisibleStarScreenLocation();
			for (StarInfo star : visibleStarInfo) {
				DrawStar(canvas, star);
			}
			// An 8-pixel green ring around the highlighted object's saved position, drawn after
			// the icons so that it sits on top.
			if (highLightStar != null) {
				float x = highLightStar.screenX;
				float y = highLightStar.screenY;
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.GREEN);
				paint.setStrokeWidth(4);
				canvas.drawCircle(x, y, 8.0f, paint);
			}
			
			String zenithMsg = "Zenith GP, Lat:" + GeomUtil.decToSex(APLat) + ", Long:" + GeomUtil.decToSex(APLong);
			// The message above is built before this range check, so it still shows the
			// out-of-range value. The reset to 0, 0 only affects later uses.
			if (APLat < -90.0 || APLat > 90.0 || 
				APLong < -360.0 || APLong > 360.0) {
				
				LocationResultActivity.MyToast(getBaseContext(), "Your current location is not set, please set your current location for starmap display", Toast.LENGTH_LONG);
				APLat = 0;
				APLong = 0;
			}
			
			// The text is drawn 30 pixels above the bottom edge, using the Height recorded by
			// Grid.set.
			screenSize = 16 * getResources().getDisplayMetrics().density;
			paint.setTextSize(screenSize);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GREEN);
			paint.setStrokeWidth(2);
			// Draw Zenith GP at lower left-corner of the screen
			canvas.drawText(zenithMsg, 10, grid.Height - 30, paint);
			Log.d(TAG, zenithMsg);
		}
		
		/**
		 * Picks an icon by exact name for the Sun, Moon and planets. For any other name it uses
		 * StarData's brightness level 0 to 5, and a plain star icon for any other level.
		 */
		Bitmap GetStarImage(String starName) {
			int id;
			
			if (starName.equals("SUN"))
				id = R.drawable.sun3d12x12;
			else if (starName.equals("MOON"))
				id = R.drawable.moon12x12;
			else if (starName.equals("Mercury"))
				id = R.drawable.mercury12x12;
			else if (starName.equals("Venus"))
				id = R.drawable.venus12x12;
			else if (starName.equals("Mars"))
				id = R.drawable.mars12x12;
			else if (starName.equals("Jupiter"))
				id = R.drawable.jupiter12x12;
			else if (starName.equals("Saturn"))
				id = R.drawable.saturn12x12;
			else if (starName.equals("Uranus"))
				id = R.drawable.uranus12x12;
			else if (starName.equals("Neptune"))
				id = R.drawable.neptune12x12;
			else if (starName.equals("Pluto"))
				id = R.drawable.pluto12x12;
			else {
				int brightnessLevel = StarData.getStarBrightnessLevel(starName);
				switch (brightnessLevel) {
				case 0:
					id = R.drawable.starbrightness0_12x12;
					break;
				case 1:
					id = R.drawable.starbrightness1_12x12;
					break;
				case 2:
					id = R.drawable.starbrightness2_12x12;
					break;
				case 3:
					id = R.drawable.starbrightness3_12x12;
					break;
				case 4:
					id = R.drawable.starbrightness4_12x12;
					break;
				case 5:
					id = R.drawable.starbrightness5_12x12;
					break;
				default:
					id = R.drawable.star12x12;
					break;
				}
			}

			// The resource is decoded again on every call, so each repaint decodes one bitmap for
			// each visible object.
			return BitmapFactory.decodeResource(getResources(), id);
		}
		
		void DrawStar(Canvas canvas, StarInfo info) {
			Bitmap bmp = GetStarImage(info.name);
			float height = bmp.getHeight();
			float width = bmp.getWidth();
			// The bitmap is offset by half its decoded width and height so that its center sits on
			// the object's screen position.
			canvas.drawBitmap(bmp, info.screenX - width/2.0f, info.screenY - height/2.0f, null);
		}
		
		/*
		 * Compute Screen X and Y coordinates (pixel number as center of icon) for star.
		 */
		public void computeVisibleStarScreenLocation() {
			// Max. value of altitude, radians
			double altMaxRadians = Math.PI/2.0; 
			boolean ccw; 
			
			// When this preference is on, the east-west direction on screen is mirrored.
			ccw = PrefsActivity.GetStarmapCcwAzimuthPreference();
 
			// Altitude is mapped linearly to distance from the center, with 90° at the center and
			// 0° at the edge, and azimuth sets the direction, with 0 pointing straight up.
			for (StarInfo info : visibleStarInfo) {
				double Hc1 = Math.toRadians(info.Hc);
				double Z1 = Math.toRadians(info.Z);
				
				// Ten pixels are left inside the outer ring so that icons near the horizon are not
				// clipped by it.
				double radius = grid.maxRadius - 10.0f;
	
				// For example, with maxRadius 540, radius is 530, and Hc = 45° gives r = (1 − 0.5)
				// × 530 = 265.
				double r = (1.0 - (Hc1/altMaxRadians)) * radius;
				
				// Continuing the example, Z = 90° gives sin = 1, so x is centerX + 265 normally,
				// or centerX − 265 in ccw mode.
				if (ccw == false)
					info.screenX = (float) (grid.centerX + (r * Math.sin(Z1)));
				else
					info.screenX = (float) (grid.centerX - (r * Math.sin(Z1)));
				
				// Screen y grows downward, so it is subtracted. Z = 0 puts the object straight
				// above the center, and Z = 90° leaves y at centerY.
				info.screenY = (float) (grid.centerY -  (r * Math.cos(Z1)));
			}
		}
		
		/**
		 * The highlight lives in the outer activity's field, so updateStarmapView can clear it and
		 * Stars.draw can read it.
		 */
		void updateHighLightStar(StarInfo info) {
			highLightStar = info;
		}
	}
	/**
	 * The object circled on the map. It is set by a touch or a spinner pick and set back to null
	 * after each recomputation.
	 */
	StarInfo highLightStar = null;
	/**
	 * The drawing surface. It paints the grid, then the objects, then the status text, and turns a
	 * finished touch into selecting an object.
	 */
	public class StarMapView extends View {
		
		private float previousX;
		private float previousY;
		private float currentX;
		private float currentY;
		
		/**
		 * Builds the three drawing helpers and stores them in the activity's fields. Those fields
		 * stay null until this constructor has run.
		 */
		public StarMapView(Context c) {
			super(c);
			grid = new Grid(Color.WHITE);
			stars = new Stars(grid, Color.GREEN);

			statusMsg = new StatusMessage(Color.WHITE);
			
			// The view takes focus so that key events reach onKeyUp.
			setFocusable(true);
			requestFocus();
			setFocusableInTouchMode(true);
		}

		
		/**
		 * The order of the calls sets the layers: the background first, then the icons, then the
		 * text on top.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			grid.draw(canvas);
			stars.draw(canvas);
			statusMsg.draw(canvas);
		}
		
		/**
		 * The grid always covers the whole view from (0, 0), so the geometry follows every resize
		 * or rotation.
		 */
		@Override
		public void onSizeChanged(int width, int height, int oldw, int oldh) {
			grid.set(0, 0, width, height);
		}
		
		/**
		 * Releases of the listed keys are taken and dropped, so they do nothing. Other keys go to
		 * the superclass.
		 */
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent msg) {
			
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_A:
				case KeyEvent.KEYCODE_Z:
					return true;
			}
			return super.onKeyUp(keyCode, msg);
		}
		
		/**
		 * Searches with a square window around the touch that grows until an object's center falls
		 * inside it, so the closest hit by that measure wins. For example, a touch 10 pixels to
		 * the right of one center is found once the half-width reaches 11.
		 */
		StarInfo DetectTouchedStar(float x, float y) {
			
			// The half-width starts at 1 pixel. Within one pass, the first object in list order
			// that fits is taken.
			boolean starFound = false;
			StarInfo touchedStar = null;
			float touchRadius = 1.0f;
			// The loop always runs at least once. After each miss the window grows by 2 pixels, so
			// the widths tried are 1, 3, 5 and so on up to 249.
			do {
			for (StarInfo star : visibleStarInfo) {
				if ((x >= star.screenX - touchRadius) && (x <= (star.screenX + touchRadius)) &&
					(y >= (star.screenY - touchRadius)) && (y <= (star.screenY + touchRadius))){
					touchedStar = star;
					starFound = true;
					break;
				}

			}
			// The loop stops when the half-width reaches 250, and the method then returns null if
			// nothing was found.
			touchRadius = touchRadius + 2.0f;
			} while ((starFound == false) && (touchRadius < 250.0f));

			return touchedStar;
		}
		
		/**
		 * Every touch event records the current position, but only the release selects an object.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			previousX = currentX;
			previousY = currentY;

			currentX = event.getX();
			currentY = event.getY();
			
			// Selection happens on ACTION_UP, so a drag selects whatever is nearest to where the
			// finger lifts.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// User can touch a star to display its data
				StarInfo touchedStar = DetectTouchedStar(currentX, currentY);
				if (touchedStar != null) {
					// Show star data in Status area
					statusMsg.update(touchedStar);

					// Star has been touched, highlight it
					stars.updateHighLightStar(touchedStar);
					invalidate();
				}
			}
			// Returns true so that the view keeps receiving the rest of each gesture, including
			// the release it acts on.
			return true;
		}
	}
 
}
