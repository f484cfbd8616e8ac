/*
 * Displays an almanac table for a date and body the user picks. onCreate fills the month and body
 * spinners and wires the Go button; each press runs ProcessAlmanacGoButton, which parses the year,
 * month and day and hands them to DisplayAlmanacData to clear and rebuild the table. For "Stars"
 * it lists one row per star at the start of the day; for any other body, 24 hourly rows of Aries
 * GHA, EOT, GHA and Dec, plus SD and HP for known bodies. Positions come from CelestialComputer
 * and, for bodies SolarSystem can index, AstroContext. The activity finishes whenever the database
 * helper shared through MainActivity is null or closed.
 */
package com.cyletro.starstruck;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import astro.data.Data;
import astro.data.ephemerides.CelestialComputer;

import java.sql.Date;
import java.text.DecimalFormat;
import java.util.Calendar;

import calnenor.astro.AstroContext;
import calnenor.astro.Body;
import calnenor.astro.solarsystem.SolarSystem;
import calnenor.astro.spacetime.TimeConstants;

import tig.Dates;

public class AlmanacActivity extends Activity  implements View.OnClickListener
{
    /**
     * Same tag as CustomExceptionHandler uses, so both classes log under one logcat filter.
     */
    private static final String TAG = "StarStruck";

    /**
     * Static, but every display method fetches it again from the current layout before use, so it
     * always points at this activity's table when drawing.
     */
    static TableLayout mTableLayout;
    /**
     * Set to this activity in onCreate; being static, it keeps referring to the most recently
     * created instance.
     */
    public static Context mContext;
    /**
     * Copied from MainActivity in onCreate and again in onResume, each time only to check that it
     * exists and is open.
     */
    private static DBHelper mDbHelper = null;

	
    /**
     * Three decimals with at least one integer digit: 5.12345 prints as "5.123" and 0.5 as
     * "0.500".
     */
    private DecimalFormat df = new DecimalFormat("##0.000");
    
 	/** Called when the activity is first created. */
   
   
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "AlmanacActivity, onCreate ENTER");

		mContext = this;

		// Checked before setContentView, so when the helper is missing or closed the activity
		// finishes without ever inflating its layout or wiring the button.
		mDbHelper = MainActivity.mDbHelper;

		if(mDbHelper == null || mDbHelper.isOpen() == false)
		{
			Log.d(TAG, "warning database is not open, return");
			finish();
			return;
		}

		setContentView(R.layout.almanac);
        
        // Create an ArrayAdapter using the string array and a default spinner layout
        Spinner spinner = (Spinner) findViewById(R.id.spinnerAlmanacMonth);
        // The order of this array matters: ProcessAlmanacGoButton turns the selected position into
        // the month number, so entry 0 must be January.
        String[] MonthItems = getResources().getStringArray(R.array.month_entries);
        ArrayAdapter<CharSequence> adapter= new ArrayAdapter(this,R.layout.spinner_layout,MonthItems);
        spinner.setAdapter(adapter);
        
        // Create an ArrayAdapter using the string array and a default spinner layout
        spinner = (Spinner) findViewById(R.id.spinnerAlmanacBody);
        // The entry texts reach DisplayAlmanacData unchanged and are matched exactly, case
        // included, against "Stars", "SUN" and "MOON"; any other text is treated as a possible
        // solar-system body name.
        String[] BodyItems = getResources().getStringArray(R.array.almanac_body_entries);
        adapter= new ArrayAdapter(this,R.layout.spinner_layout,BodyItems);
        spinner.setAdapter(adapter);
        
        Button button = (Button) findViewById(R.id.almanacGoButton);
        // All clicks come to onClick, which dispatches on the view id.
        button.setOnClickListener(this);
        

		Log.d(TAG, "AlmanacActivity, onCreate RETURN");

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Log.d(TAG, "AlmanacActivity, onResume ENTER");

		// Checked again on every resume, so the activity also closes if the shared helper is no
		// longer open when the user returns to it.
		mDbHelper = MainActivity.mDbHelper;

		if(mDbHelper == null || mDbHelper.isOpen() == false)
		{
			Log.d(TAG, "warning database is not open, return");
			finish();
			return;
		}

    }
    
    @Override
    protected void onStop()
    {
        super.onStop();

        Log.d(TAG, "AlmanacActivity, onStop ENTER");
  
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Log.d(TAG, "AlmanacActivity, onDestroy ENTER");
  
    }
    
    @Override
    public void onClick(View view) 
    {
		
         // Only the Go button is handled; clicks from any other view fall through and do nothing.
         switch (view.getId()) 
         {

	         case R.id.almanacGoButton:
	        	 
	        	 // Only the parse failure is caught here; any other exception from the display
	        	 // code propagates out of the click handler.
	        	 try
	        	 {
	        		 ProcessAlmanacGoButton();
	        	 }
	        	 catch (NumberFormatException e)
	        	 {
	        		 LocationResultActivity.MyToast(getBaseContext(), "Please check input date for error", Toast.LENGTH_SHORT);
	        	 }
	        	 break;
         }
    }
    
    void ProcessAlmanacGoButton()
    {
		//get input parameters
        EditText day = (EditText) findViewById(R.id.editTextAlmanacYear);
        String year = day.getText().toString();
        // parseInt throws NumberFormatException on an empty or non-numeric field; onClick tells
        // the user.
        int int_year= Integer.parseInt(year);

        Spinner spinner = (Spinner) findViewById(R.id.spinnerAlmanacMonth);
        // Positions are 0-based and months here 1-based: selecting the first entry gives 1, and
        // DisplayAlmanacData subtracts 1 again for Calendar.
        int int_month = spinner.getSelectedItemPosition() + 1;

        day = (EditText) findViewById(R.id.editTextAlmanacDay);
        String dayStr = day.getText().toString();
        int int_day= Integer.parseInt(dayStr);
        
        spinner = (Spinner) findViewById(R.id.spinnerAlmanacBody);
        // The visible text of the body spinner is what selects the branch in DisplayAlmanacData.
        String selectedBody = spinner.getSelectedItem().toString();
        
        // Year and day are not range-checked; Calendar is lenient by default, so day 32 of month 1
        // rolls over to 1 February instead of failing.
        DisplayAlmanacData(int_year, int_month, int_day, selectedBody);
        
    	System.out.println("done");
    }
    
    
    /**
     * Appends to the almanac table without clearing it: one header row of eleven labels, then one
     * row per entry in publisher.mMonthlyAlmanac up to mAlmanacSize. Each cell prints the
     * preformatted String fields of AlmanacObject, so no formatting happens here.
     */
    void DisplaySunMoonAlmanacData(int year, int month, DataPublisher publisher)
    {
    	mTableLayout = (TableLayout)findViewById(R.id.tableLayoutAlmanac2);
    	
    	String sText = "Almanac data for month " + month + " year " + year;
		TableRow row = new TableRow(this);
		TextView tv = new TextView(this);
		tv.setText(sText);
		row.addView(tv);
		
		row = new TableRow(this);
		tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("UT");
		row.addView(tv);
		tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("EoT");
		row.addView(tv);
		tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("AriesGHA");
		row.addView(tv);
		tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("SunGHA");
		row.addView(tv);
		tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("SunDec");
		row.addView(tv);
		tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("SunSD");
		row.addView(tv);
		tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("SunHP");
		row.addView(tv);
		tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("MoonGHA");
		row.addView(tv);
		tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("MoonDec");
		row.addView(tv);
		tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("MoonSD");
		row.addView(tv);
		tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("MoonHP");
		row.addView(tv);
		
		mTableLayout.addView(row);

		// mAlmanacSize, not the array length, bounds the loop, so slots past it are never read.
		for (int i = 0; i < publisher.mAlmanacSize; i++)
		{
			AlmanacObject almanacObj = publisher.mMonthlyAlmanac[i];
			
			row = new TableRow(this);
			tv = new TextView(this);
			tv.setText("| " + almanacObj.UT + " | ");
			row.addView(tv);
			tv = new TextView(this);
			tv.setText(almanacObj.EOT + " | ");
			row.addView(tv);
			tv = new TextView(this);
			tv.setText(almanacObj.AriesGHA + " | ");
			row.addView(tv);
			tv = new TextView(this);
			tv.setText(almanacObj.SunGHA + " | ");
			row.addView(tv);
			tv = new TextView(this);
			tv.setText(almanacObj.SunDec + " | ");
			row.addView(tv);
			tv = new TextView(this);
			tv.setText(almanacObj.SunSD + " | ");
			row.addView(tv);
			tv = new TextView(this);
			tv.setText(almanacObj.SunHP + " | ");
			row.addView(tv);
			tv = new TextView(this);
			tv.setText(almanacObj.MoonGHA + " | ");
			row.addView(tv);
			tv = new TextView(this);
			tv.setText(almanacObj.MoonDec + " | ");
			row.addView(tv);
			tv = new TextView(this);
			tv.setText(almanacObj.MoonSD + " | ");
			row.addView(tv);
			tv = new TextView(this);
			tv.setText(almanacObj.MoonHP + " | ");
			row.addView(tv);

			//add layout to screen
			mTableLayout.addView(row);

			Log.d(TAG, "i: " + i);
		}
		
    }

    void DisplayPlanetsAlmanacData(int year, int month, DataPublisher publisher)
    {
    }

    void DisplayStarsAlmanacData(int year, int month, DataPublisher publisher)
    {
    }

    void setDisplay()
    {
    }
    
    //month is 1 to 12 (not 0 to 11)
    void DisplayAlmanacData(int year, int month, int day, String body)
    {
    	// Rebuilds the table from scratch for one day. For "Stars" it computes once at 00:00 and
    	// adds a row per star; otherwise it computes each hour 0 to 23 separately and adds one row
    	// per hour. Both branches return early on a failed computation, leaving the rows already
    	// added on screen.
    	int bodyIndex = 0;
      	
    	mTableLayout = (TableLayout)findViewById(R.id.tableLayoutAlmanac2);
    	mTableLayout.removeAllViews();
    	
    	
		// Title row, added first so it stays above all data rows.
		TableRow row = new TableRow(this);
		TextView tv = new TextView(this);

		String sText = "Almanac data for month " + month + " year " + year;
		tv.setText(sText);
		// Spanning the body rows' eight columns, the title does not widen the first one.
		TableRow.LayoutParams titleSpan = new TableRow.LayoutParams();
		titleSpan.span = 8;
		tv.setLayoutParams(titleSpan);
		
		row.addView(tv);
		mTableLayout.addView(row);
		
		// The stars branch walks this list and keeps only the names SolarSystem cannot index.
		String celestialBodies[] =  this.getResources().getStringArray(R.array.celestial_body_entries);
		
		if(body.equals("Stars") == true)
		{
		    //display stars                                            
            Calendar c = Calendar.getInstance();
            // Calendar months are 0-based, hence month-1. The time is midnight in the device's
            // default time zone; set() leaves the millisecond field at its current value.
            c.set(year, month-1, day, 0, 0, 0);
            java.sql.Date date = new java.sql.Date(c.getTimeInMillis());
            
            CelestialComputer computer = new CelestialComputer(date);
            Data data = computer.getData();
            
            // Aries GHA and EOT are read once here and shown on every star row, since all stars
            // share the same instant.
            double AriesGHA = data.getAR();
            double  EOT = data.getEOT();
            
    	   	//loop through all entries and compute only the stars (skip solar system bodies)
            for (int bodyIt = 0; bodyIt < celestialBodies.length; bodyIt++) 
            {
                double Dec = 0;
                double GHA = 0;
            	
            	String planetName = celestialBodies[bodyIt];
            	
            	// The code treats -1 as "not a solar-system body"; those entries are kept as stars
            	// and all others skipped.
            	bodyIndex = SolarSystem.getBodyIndex(planetName);
            	
            	//only process stars
	    		if(bodyIndex != -1)
	    			continue;
	    		
	    		CelestialComputer.StarPosition starPosition = computer.processStar(planetName);
        		// An unsupported star ends the whole method, so stars later in the list are not
        		// shown.
        		if (starPosition == null) 
        		{
    		        Log.e(TAG, "star is not supported");
    		        return;
    		    }
                    
                Dec = starPosition.getDecl();
                // Adding 360 before the modulo at display keeps the result non-negative when RA
                // exceeds Aries GHA: 10 - 350 = -340, +360 = 20; and 300 - 20 = 280, +360 = 640, %
                // 360 = 280.
                GHA  = AriesGHA - starPosition.getRa();
                GHA += 360;

            	row = new TableRow(this);
            	
        		tv = new TextView(this);
        		tv.setText("|  " + planetName);
        		row.addView(tv);
        		tv = new TextView(this);
        		tv.setText("| AriesGHA: " + df.format(AriesGHA));
        		row.addView(tv);
        		tv = new TextView(this);
        		tv.setText("| GHA: " + df.format(GHA%360));
        		row.addView(tv);
        		tv = new TextView(this);
        		tv.setText("| Dec: " + df.format(Dec) +" | ");
        		row.addView(tv);
	 
        		//add layout to screen
        		mTableLayout.addView(row);

        		Log.d(TAG, "i: " + bodyIt);
            }
			
		}
		
		else
		{
			// One computation per whole hour, each with its own CelestialComputer built for that
			// instant.
			for (int UT1 = 0; UT1 < 24; UT1++) 
	        {
				
	            double Dec = 0;
	            double hp = 0;
	            double semiDiameter = 0;
	            double GHA = 0;
	           
	            Calendar c = Calendar.getInstance();
	            // Same 0-based month conversion as the stars branch, with the hour set to the loop
	            // counter.
	            c.set(year, month-1, day, UT1, 0, 0);
	            java.sql.Date date = new java.sql.Date(c.getTimeInMillis());
	            
	            CelestialComputer computer = new CelestialComputer(date);
	            Data data = computer.getData();
	            
	            //get Aries GHA and EOT
	            double AriesGHA = data.getAR();
	            double  EOT = data.getEOT();
	            
	            //get Planet data
	            bodyIndex = SolarSystem.getBodyIndex(body);
	            
	            if(body.equals("SUN") == true)
	    		{
	    			Dec = data.getDECsun();
	    			// The source value is divided by 60 before display: 57 becomes 0.950.
	    			hp = data.getHPsun()/60;
	    			semiDiameter = data.getSDsun()/60;
	    			GHA = AriesGHA - data.getGHAsun();
	    			GHA += 360;
	    			GHA = GHA % 360;
	    		}
	    		else if(body.equals("MOON") == true)
	    		{
	    			Dec = data.getDECmoon();
	    			hp = data.getHPmoon()/60;
	    			semiDiameter = data.getSDmoon()/60;
	    			GHA = AriesGHA - data.getGHAmoon();
	    			GHA += 360;
	    			GHA = GHA % 360;
	    		}
	            else if(bodyIndex != -1)
	    		{
	    			//compute planet position (Dec, RA, SD, HP)
	    		    double jd = Dates.dateToJd(date);
	    		    
	    		    // Only this body's index is passed, so the context is asked for the selected
	    		    // body alone.
	    		    int[] baddrs = {bodyIndex};
	    		    AstroContext acontext = new AstroContext(jd, TimeConstants.UTC, baddrs);
	    		    try 
	    		    {
	    		        // A failure here ends the whole table, keeping rows for the hours already
	    		        // done.
	    		        acontext.calcBodyCoords(3, 1, 0.1, false, new int[] {0, 201, 201});
	    			} 
	    		    catch (Exception e) 
	    			{
	    		        Log.e(TAG, "ComputeObjectPositionByCalneNor, exception: " + e.toString());
	    		        return;
	    		    }
	    			
	    			// A missing body also ends the method, keeping earlier hours' rows.
	    			final Body b = acontext.getBody(bodyIndex);
	                
	                if (b == null) return;
	                
	                // The code reads coordinate 0 as the distance feeding both parallax and
	                // semi-diameter, coordinate 1 as the hour-angle input and coordinate 2 as
	                // declination.
	                double distance = b.getCoord(0);
	                hp = SolarSystem.computeHorizontalParallax(distance);
	                semiDiameter = SolarSystem.computeSemiDiameter(SolarSystem.getBodyRadius(bodyIndex), distance);
	               
	                GHA = b.getCoord(1);
	                Dec = b.getCoord(2);
	    		}
	    		else
	    		{
		    		// Unknown bodies get zeros, and their SD and HP columns are left out of the
		    		// row.
		    		Dec = 0;
	    			hp = 0;
	    			semiDiameter = 0;
	    			GHA = 0;
	    		}
	            
	            //hour angle shown in the table, relative to Aries
	            GHA = (AriesGHA - GHA + 360) % 360;
	            
	            row = new TableRow(this);
	            
        		tv = new TextView(this);
        		tv.setText("| " + body);
        		row.addView(tv);
        		tv = new TextView(this);
        		tv.setText("| UT: " + UT1);
        		row.addView(tv);
        		tv = new TextView(this);
        		tv.setText("| EOT: " + df.format(EOT));
        		row.addView(tv);
        		tv = new TextView(this);
        		tv.setText("| AriesGHA: " + df.format(AriesGHA));
        		row.addView(tv);
        		tv = new TextView(this);
        		tv.setText("| GHA: " + df.format(GHA));
        		row.addView(tv);
        		tv = new TextView(this);
        		tv.setText("| Dec: " + df.format(Dec) +" | ");
        		row.addView(tv);
        		
        		// Same conditions as the branches that set SD and HP, so rows for unknown bodies
        		// have six cells instead of eight.
        		if(body.equals("SUN") || body.equals("MOON") || (bodyIndex != -1))
        		{
	        		tv = new TextView(this);
	        		tv.setText("| SD: " + df.format(semiDiameter));
	        		row.addView(tv);
	        		tv = new TextView(this);
	        		tv.setText("| HP: " + df.format(hp) +" | ");
	        		row.addView(tv);
        		}

        		//add layout to screen
        		mTableLayout.addView(row);

            }
		}
    	
    }

   

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
