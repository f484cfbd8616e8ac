/*
 * Shows the position fix computed from the star sightings of the working group and trip. It reads
 * the sighting records through the shared database helper, derives a most likely latitude and
 * longitude, and shows them as text and on an osmdroid map together with the assumed position, the
 * lines of position, their intercept lines and a compass protractor. onCreate runs the computation
 * before it builds the map, because SetDisplay and the Marker overlay read mLikelyLatitude,
 * mLikelyLongitude, mAPLatitude and mAPLongitude, which ComputeLeastMeanSquarePosition fills in.
 * On every draw the Marker overlay queries the database again and turns each record's intercept
 * distance and azimuth into screen segments, kept in the parallel arrays mLOPLines and
 * mInterceptLines. The email button builds a text report, saves a screenshot to external storage
 * and passes both to a send chooser, and the file also holds pairwise fix methods and helpers for
 * geographic segments.
 */
package com.cyletro.starstruck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;

import user.util.GeomUtil;
import user.util.TimeUtil;

/**
 * The activity is its own click listener, so the email button wired in SetDisplay reaches onClick,
 * which dispatches on the view id.
 */
public class LocationResultActivity extends Activity implements  OnClickListener{

    private static final String TAG = "StarStruck";

    /**
     * Smallest allowed |sin(Z1 - Z2)| in ComputeLopInterception; below it the two lines of
     * position count as parallel and no intersection is returned.
     */
    private static final double INTERCEPT_DET_THRESHOLD = 0.01;
    /**
     * The iterative fixes stop once the summed absolute change of latitude and longitude, in
     * degrees, between two passes falls below this value.
     */
    private static final double CONVERGENT_THRESHOLD = 0.0001;
    /**
     * Upper bound on the outer passes of the least-squares, LOP-intersection and Newton fix loops;
     * when it is reached, the last estimate is kept.
     */
    private static final int MAX_ITERATION = 10;
    /**
     * Starting value for the previous divergence in ComputeNewtonIntercept, so that the first pass
     * can never be judged as diverging.
     */
    private static final double RIDICULOUSLY_HUGE = 99999999;

    private ItemizedOverlayWithFocus<OverlayItem> mMyLocationOverlay;
    private ScaleBarOverlay mScaleBarOverlay;

    private MapView mapView;
    private MapController mapController;
    /**
     * Static handle to the running activity, set at the start of onCreate; the Marker constructor,
     * the network lookup in SetDisplay and the warning dialog all rely on it being set first.
     */
    public static Context mContext;
    /**
     * Formats intercepts and azimuths in the email report with exactly three decimals and at least
     * one integer digit, e.g. 2.5 gives "2.500" and 0.1234 gives "0.123".
     */
    private DecimalFormat df = new DecimalFormat("##0.000");

    TextView likelyLatitudeView = null;
    TextView likelyLongitudeView = null;

    /**
     * The computed fix in decimal degrees, written by the compute methods and read by SetDisplay,
     * the Marker overlay and the report; ComputeMostLikelyLocation wraps the longitude into
     * -180..180.
     */
    double mLikelyLatitude;
    double mLikelyLongitude;
    double mDistanceBetweenAPAndLikelyLocation = 0.0;
    /**
     * The assumed position of the first sighting, stored by ComputeLeastMeanSquarePosition on its
     * first pass; the overlay draws it as "AP" and uses it to scale distances to pixels.
     */
    double mAPLatitude;
    double mAPLongitude;
    /**
     * Spread estimates from the last least-squares pass; they are only written in this activity.
     */
    double mEstimateSigma;
    double mEstimateSigmaLatitude;
    double mEstimateSigmaLongitude;

    private final int REQUEST_PERMISSIONS_REQUEST_CODE = 1;

    /**
     * Shared with MainActivity and copied over in onCreate; both onCreate and onResume finish the
     * activity when it is missing or closed.
     */
    static private DBHelper mDbHelper;
    /**
     * Target of the screenshot JPEG, assigned by saveBitmap and then attached by
     * processEmailOption and shareIt.
     */
    private File mImagePath;

    /**
     * The working group and trip names taken from the preferences; every database query in this
     * activity is keyed by this pair.
     */
    String mGroupName = null;
    String mTripName = null;

    /**
     * Parallel arrays indexed by record position: entry i holds the screen intercept and the
     * screen LOP segment of the i-th sighting. They are rebuilt on each overlay draw, and a slot
     * stays null when its record or its LOP could not be computed.
     */
    LineSegment mInterceptLines[] = null;
    LineSegment mLOPLines[] = null;

    private class LocationCalculationTask extends AsyncTask<Void, Void, Integer>
    {
        @Override
        protected Integer doInBackground(Void... voids) {
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Log.d(TAG, "LocationResultActivity, onCreate ENTER");

        // mContext and mDbHelper have to be set before any later step, since the computation, the
        // overlay and the dialogs all go through them.
        mContext = this;
        mDbHelper = MainActivity.mDbHelper;


        // check if database is open yet
        if(mDbHelper==null || !mDbHelper.isOpen()){
            Log.d(TAG, "warning database is not open, return");
            finish();
            return;
        }

        // The group and trip names have to be known before ComputeMostLikelyLocation, which uses
        // them to select the sighting records.
        mGroupName = PrefsActivity.getPrefWorkingGroupName();
        mTripName = PrefsActivity.getPrefWorkingTripName();

        // The fix is computed before any layout exists; if it fails, for example with fewer than
        // two sightings, the activity shows a toast and closes without ever inflating the map.
        boolean ret = ComputeMostLikelyLocation();
        if(!ret){
            MyToast(getBaseContext(), "Location not available. You may need at least 2 star sighting to compute your location" , Toast.LENGTH_SHORT);
            finish();
            return;
        }

        // store the most likely location
        MainActivity.StoreMostLikelyLocation(mLikelyLatitude, mLikelyLongitude);

        // osmdroid reads its configuration from the default shared preferences, and this has to
        // happen before setContentView inflates the MapView.
        Context ctx = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Configuration.getInstance().load(ctx, prefs);

        this.setContentView(R.layout.location_result);

        // Only the storage permission is asked for; saveBitmap later writes the screenshot under
        // the external storage directory.
        requestPermissionsIfNecessary(new String[] {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        });

        // SetDisplay depends on both the inflated layout and the computed fix, so it has to run
        // after setContentView and ComputeMostLikelyLocation.
        SetDisplay();

        MyToast(getBaseContext(), "Double tap to center and zoom" , Toast.LENGTH_SHORT);

        Log.d(TAG, "LocationResultActivity, onCreate RETURN");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked, so every permission result is handled the same way.
        ArrayList<String> permissionsToRequest = new ArrayList<>();
        // Only a refused permission that the system still lets the app ask for is asked again,
        // so a grant or a final refusal ends the requests.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
                permissionsToRequest.add(permissions[i]);
        }
        if (permissionsToRequest.size() > 0) {
            ActivityCompat.requestPermissions(
                    this,
                    permissionsToRequest.toArray(new String[0]),
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Collects only the permissions not yet granted; when all are already granted, the list is
     * empty and no request is made.
     */
    private void requestPermissionsIfNecessary(String[] permissions) {
        ArrayList<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                permissionsToRequest.add(permission);
            }
        }
        if (permissionsToRequest.size() > 0) {
            ActivityCompat.requestPermissions(
                    this,
                    permissionsToRequest.toArray(new String[0]),
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /******************************************************************************************************************************
    * Class: Marker
    * Function: overlay on the MapView that draws the likely location, the AP, the LOP and intercept lines
    * and a protractor.
    *****************************************************************************************************************************/
    class Marker extends Overlay {

        /**
         * Screen positions are projected from these two geographic points on each draw, so the
         * overlay follows panning and zooming without keeping pixel state of its own.
         */
        GeoPoint likelyLocation = null;
        GeoPoint APLocation = null;

        public Marker(GeoPoint point1, GeoPoint point2){
            super(mContext);
            likelyLocation = point1;
            APLocation = point2;
        }

        // center the map on the likely location on double tap
        @Override
        public boolean onDoubleTapEvent(final MotionEvent event, final MapView mapView) {
            // Returning false leaves the event unconsumed, so the map's own double-tap handling
            // still runs after the view starts animating to the fix.
            mapController.animateTo(likelyLocation);
            return false;
        }

        /**
         * Rebuilds both segment arrays from the database for the current projection. The scale
         * factor is the pixel distance between the fix and the AP divided by their geographic
         * distance, and every intercept distance is multiplied by it. When the fix equals the AP,
         * totalDistance is zero and the factor is not a finite number.
         */
        void SetupLOPAndInterceptLines(Canvas canvas, MapView mapView){

            int i;
            Paint paint = new Paint();

            GeoLocation gloc1 = new GeoLocation(mAPLatitude, mAPLongitude);
            double totalDistance = gloc1.distanceFrom(new GeoLocation(mLikelyLatitude, mLikelyLongitude));

            // get max intercept distance
            double maxDistance = GetMaxInterceptDistance();

            // The cursor is queried again on every draw, so records added or removed elsewhere
            // show up on the next redraw.
            Cursor cursor = mDbHelper.GetObservedRecordCursor(mGroupName, mTripName);
            if(cursor==null){
                Log.d(TAG, "NULL cursor, RETURN");
                return;
            }

            int lop_count = cursor.getCount();
            // Fresh arrays are sized to the record count, so the indices line up with cursor
            // positions and with the labels LOP1, I1 and so on drawn later.
            mLOPLines = new LineSegment[lop_count];
            mInterceptLines = new LineSegment[lop_count];

            Point APPoint = new Point();
            Point computedPoint = new Point();

            mapView.getProjection().toPixels(likelyLocation, computedPoint);
            mapView.getProjection().toPixels(APLocation, APPoint);

            double originalScreenDistance = distance2D(computedPoint, APPoint);
            // Pixels per unit of the geographic distance, e.g. 200 px between fix and AP over a
            // distance of 4 gives 50 px per unit; an intercept of 3 is then drawn 150 px long.
            double distance_screen_per_geo_distance = originalScreenDistance / totalDistance;
            // width of the LOP line on screen
            double distance_screen_width = distance_screen_per_geo_distance * 1000;

            // compute the line of position and the intercept line for each LOP
            for(i=0;i<lop_count;i++) {
                // The cursor has to be placed at row i before the record is read, because the
                // helper reads whatever row the cursor is on.
                cursor.moveToPosition(i);
                ObservedRecordObject obj = mDbHelper.GetObservedRecordObjectAtCursor(cursor);
                if(obj==null){
                    Log.d(TAG, "NULL cursor, continue");
                    continue;
                }

                double intercept_distance = obj.InterceptDistance;
                double assumed_azimuth = obj.CalculatedAzithmus;

                double intercept_screen_distance = intercept_distance * distance_screen_per_geo_distance;

                double assumed_azimuth_rad = Math.toRadians(assumed_azimuth);

                // compute intercept points on screen
                mInterceptLines[i] = ComputeScreenInterceptLine(APPoint, intercept_screen_distance, assumed_azimuth_rad);
                // The LOP is clipped to a square centred on the fix, not on the AP, so the
                // segments stay around the plotted position.
                mLOPLines[i] = ComputeScreenLOPLine(APPoint, computedPoint, intercept_screen_distance, assumed_azimuth_rad, distance_screen_width);

            }
            cursor.close();
        }

        /**
         * Draws a compass rose centred near the middle of the map view: a circle of radius one
         * third of the smaller view side, a cross of 40 px arms, one tick per degree and a bearing
         * label every 30 degrees.
         */
        void DrawProtractor(Canvas canvas, MapView mapView){

            Paint paint = new Paint();
            int degree;
            int [] location = new int[2];

            mapView.getLocationOnScreen(location);
            int map_view_x = location[0];
            int map_view_y = location[1];
            int map_view_width = mapView.getWidth();
            int map_view_height = mapView.getHeight();

            // center and radius of the protractor
            int zero_point_x = map_view_x + map_view_width/2;
            // The vertical centre is half the view height minus one third of the view's top offset
            // on screen, while the horizontal centre adds the view's left offset.
            int zero_point_y = map_view_height/2 - map_view_y/3;
            int radius = Math.min(map_view_width/3, map_view_height/3);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(2.0f);
            paint.setAntiAlias(true);

            // draw the outer circle in blue
            paint.setColor(Color.BLUE);
            canvas.drawCircle(zero_point_x, zero_point_y, radius, paint);

            //Let's change color for drawing the protractor
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(2.0f);
            paint.setTextSize(LocationResultActivity.this.getResources().getDisplayMetrics().density * 10);

            // The same circle is stroked again in black over the blue one drawn just before.
            canvas.drawCircle(zero_point_x, zero_point_y, radius, paint);

            // draw the center cross
            canvas.drawLine(zero_point_x-40, zero_point_y, zero_point_x+40, zero_point_y, paint);
            canvas.drawLine(zero_point_x, zero_point_y+40, zero_point_x, zero_point_y-40, paint);

            // draw tick mark
            int tick_length;

            // Tick length depends on the degree: 60 px at multiples of 30, 40 px at other
            // multiples of 10 and 20 px elsewhere, e.g. 30 gets 60 px, 40 gets 40 px and 41 gets
            // 20 px.
            for(degree=0;degree<360;degree++){
                if((degree % 30) == 0){
                    tick_length = 60;
                }
                else if((degree % 10) == 0){
                    tick_length = 40;
                }
                else{
                    tick_length = 20;
                }

                //draw lines per degree
                double x_start = zero_point_x + radius * Math.sin(Math.toRadians(degree));
                double y_start = zero_point_y + radius * Math.cos(Math.toRadians(degree));
                double x_end = zero_point_x + (radius - tick_length) * Math.sin(Math.toRadians(degree));
                double y_end = zero_point_y + (radius - tick_length) * Math.cos(Math.toRadians(degree));
                canvas.drawLine((float)x_start, (float)y_start, (float)x_end, (float)y_end, paint);

                if((degree % 30) == 0){
                    // Turns the drawing angle into a compass bearing: degree 0 (bottom) gives 180,
                    // 90 (right) gives 90, 180 (top) gives 0 and 270 (left) gives 270, so north
                    // reads at the top and east to the right.
                    int number_val = (540 - degree) % 360;
                    double x_fixed = x_start;
                    double y_fixed = y_start;
                    // Labels on the lower half (bearings 91 to 269) move 40 px down, those on the
                    // left (181 to 358) move 60 px left, and 180 moves 40 px left; this keeps the
                    // text away from the tick ends.
                    if(number_val>90 && number_val<270){
                        y_fixed += 40;
                    }
                    if(number_val>180 && number_val<359){
                        x_fixed -= 60;
                    }
                    if(number_val==180){
                        x_fixed -= 40;
                    }
                    canvas.drawText(""+number_val, (float)x_fixed, (float)y_fixed, paint);
                }
            }
        }

        /**
         * Redraws every non-null intercept segment with the label "I" plus its 1-based number at
         * its midpoint, e.g. "I1" for index 0.
         */
        void DrawInterceptLines(Canvas canvas, Paint paint){

            int i;

            for(i=0;i<mInterceptLines.length;i++){
                if(mInterceptLines[i] == null){
                    Log.d(TAG, "LOP is null, i=" + i);
                    continue;
                }

                // The colour cycles every five sightings (red, green, blue, cyan, magenta), so
                // index 5 is red again; i is never negative, so the default branch is not reached.
                // DrawLOPLines uses the same mapping, so a LOP and its intercept share a colour.
                switch (i % 5) {
                    case 0:
                        paint.setColor(Color.RED);
                        break;
                    case 1:
                        paint.setColor(Color.GREEN);
                        break;
                    case 2:
                        paint.setColor(Color.BLUE);
                        break;
                    case 3:
                        paint.setColor(Color.CYAN);
                        break;
                    case 4:
                        paint.setColor(Color.MAGENTA);
                        break;
                    default:
                        paint.setColor(Color.BLACK);
                        break;
                }

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4f);

                LineSegment intercept_line = mInterceptLines[i];
                canvas.drawLine((float)intercept_line.x1, (float)intercept_line.y1, (float)intercept_line.x2, (float)intercept_line.y2, paint);
                paint.setTextSize(LocationResultActivity.this.getResources().getDisplayMetrics().density * 16);
                canvas.drawText("I" + (i+1), (float)(intercept_line.x1 + intercept_line.x2) / 2.0f, (float) (intercept_line.y1 + intercept_line.y2) / 2.0f, paint);
            }
        }

        /**
         * Draws each non-null LOP labelled "LOP" plus its 1-based number, and then the intercept
         * at the same index in the same colour.
         */
        void DrawLOPLines(Canvas canvas, Paint paint){
            int i;

            for(i=0;i<mLOPLines.length;i++){
                LineSegment linesegment = mLOPLines[i];
                if(linesegment == null){
                    Log.d(TAG, "LOP is null, i=" + i);
                    continue;
                }

                switch (i % 5) {
                    case 0:
                        paint.setColor(Color.RED);
                        break;
                    case 1:
                        paint.setColor(Color.GREEN);
                        break;
                    case 2:
                        paint.setColor(Color.BLUE);
                        break;
                    case 3:
                        paint.setColor(Color.CYAN);
                        break;
                    case 4:
                        paint.setColor(Color.MAGENTA);
                        break;
                    default:
                        paint.setColor(Color.BLACK);
                        break;
                }

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4f);

                canvas.drawLine((float)linesegment.x1, (float)linesegment.y1, (float)linesegment.x2, (float)linesegment.y2, paint);
                paint.setTextSize(LocationResultActivity.this.getResources().getDisplayMetrics().density * 16);
                canvas.drawText("LOP" + (i+1), (float)(linesegment.x1 + linesegment.x2) / 2.0f, (float) (linesegment.y1 + linesegment.y2) / 2.0f, paint);

                LineSegment intercept_line = mInterceptLines[i];
                canvas.drawLine((float)intercept_line.x1, (float)intercept_line.y1, (float)intercept_line.x2, (float)intercept_line.y2, paint);
                paint.setTextSize(LocationResultActivity.this.getResources().getDisplayMetrics().density * 16);
                canvas.drawText("I" + (i+1), (float)(intercept_line.x1 + intercept_line.x2) / 2.0f, (float) (intercept_line.y1 + intercept_line.y2) / 2.0f, paint);
            }
        }


        /******************************************************************************************************************************
         * Function: draw
         * Purpose: draw the LOP of Intercept lines and protractor
         *****************************************************************************************************************************/
        @Override
        public void draw(android.graphics.Canvas canvas, org.osmdroid.views.MapView mapView, boolean shadow) {
            // Drawing order sets the layering: target bitmap at the fix, the "AP" text, then the
            // LOP and intercept segments, and the protractor last on top.
            Point screenPoint = new Point();
            Paint paint = new Paint();

            // Compute the screen point for the location
            mapView.getProjection().toPixels(likelyLocation, screenPoint);

            // The target bitmap is decoded on every draw and centred on the fix by moving it half
            // its width left and half its height up.
            Bitmap bmp = BitmapFactory.decodeResource(LocationResultActivity.this.getResources(), R.drawable.target16x16);
            float bmpHeight=bmp.getHeight();
            float bmpWidth=bmp.getWidth();
            canvas.drawBitmap(bmp,
                    screenPoint.x-bmpWidth/2.0F,
                    screenPoint.y-bmpHeight/2.0F,
                    null);

            // Compute the screen point for the AP
            mapView.getProjection().toPixels(APLocation, screenPoint);
            paint.setTextSize(LocationResultActivity.this.getResources().getDisplayMetrics().density * 16);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(4f);
            canvas.drawText("AP", screenPoint.x, screenPoint.y, paint);

            // The segments are recomputed here, inside draw, because they depend on the current
            // projection; the drawing calls that follow only read the arrays it fills.
            SetupLOPAndInterceptLines(canvas, mapView);

            paint.setStrokeWidth(4f);
            paint.setColor(Color.BLUE);

            DrawLOPLines(canvas, paint);
            DrawInterceptLines(canvas, paint);
            DrawProtractor(canvas, mapView);
        }

    }

    /**
     * Fills the latitude and longitude text views, wires the email button and sets up the map:
     * tile source, zoom buttons, multitouch, the starting zoom chosen from network state, centring
     * on the fix, and three overlays (the Marker drawing, a scale bar and a tappable item layer
     * for the fix and the AP).
     */
    void SetDisplay(){

        likelyLatitudeView  = (TextView)findViewById(R.id.TextViewLikelyLatitude);
        likelyLongitudeView = (TextView)findViewById(R.id.TextViewLikelyLongitude);

        String latitude_str = LatitudeToString(mLikelyLatitude);
        likelyLatitudeView.setText(latitude_str);

        String longitude_str = LongitudeToString(mLikelyLongitude);
        likelyLongitudeView.setText(longitude_str);

        Log.d(TAG, "Most likely latitude: " + latitude_str);
        Log.d(TAG, "Most likely longitude: " + longitude_str);

        // setup email function
        Button emailButton = (Button)findViewById(R.id.emailLocationResult);
        emailButton.setOnClickListener(this);

        // --- determine networking status ---
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is null; getState then throws inside the try,
        // networkState stays null and the map starts at zoom 1.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        State networkState = null;

        try{
            networkState = networkInfo.getState();
        }
        catch(Exception e){
            Log.e(TAG, "error in reading network state");
        }

        mapView = (MapView)findViewById(R.id.mapview);
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.ALWAYS);
        mapView.setMultiTouchControls(true);
        mapController = (MapController) mapView.getController();

        // Zoom 8 is used only when the active network reports CONNECTED; in every other case,
        // including no network, the map starts zoomed out at level 1.
        if(networkState != State.CONNECTED){
            mapController.setZoom(1);
        }
        else{
            mapController.setZoom(8);
        }

        // --- setup map view ---
        int likelyLatMicro = (int)(mLikelyLatitude * 1E6);
        int likelyLongMicro = (int)(mLikelyLongitude * 1E6);
        GeoPoint likelyLocation = new GeoPoint( likelyLatMicro, likelyLongMicro);
        mapController.setCenter(likelyLocation);
        mapController.animateTo(likelyLocation);

        ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
        OverlayItem likelyLocationItem = null;

        Drawable mMyLocationDrawable = ContextCompat.getDrawable(mContext, R.drawable.marker_default);

        likelyLocationItem = new OverlayItem("Most Likely Location", "This is the most likely location",  likelyLocation);
        likelyLocationItem.setMarker(mMyLocationDrawable);
        items.add(likelyLocationItem);

        // setup AP position
        GeoPoint APPsoition = null;
        OverlayItem APItem = null;

        int APLatMicro = (int)(mAPLatitude * 1E6);
        int APLongMicro = (int)(mAPLongitude * 1E6);
        APPsoition = new GeoPoint( APLatMicro, APLongMicro);
        APItem = new OverlayItem("Assumed Position", "This is the assumed position",  APPsoition);
        APItem.setMarker(ContextCompat.getDrawable(mContext, R.drawable.marker_default_focused_base));
        items.add(APItem);


        // The item overlay shows the fix with the default marker and the AP with the focused-base
        // marker. A single tap is consumed (true) and a long press is not (false), and
        // setFocusItemsOnTap lets a tap focus an item.
        mMyLocationOverlay = new ItemizedOverlayWithFocus<OverlayItem>(this, items,
                new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                    @Override
                    public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                        return true;
                    }
                    @Override
                    public boolean onItemLongPress(final int index, final OverlayItem item) {
                        return false;
                    }
                });
        mMyLocationOverlay.setFocusItemsOnTap(true);

        // draw location markers
        Marker mapMarker = new Marker(likelyLocation, APPsoition);
        // The Marker overlay is added first and the item overlay last, so the tappable markers are
        // drawn above the line drawing and the scale bar.
        mapView.getOverlays().add(mapMarker);


        // draw scale bar
        mScaleBarOverlay = new ScaleBarOverlay(mapView);
        mapView.getOverlays().add(mScaleBarOverlay);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The scale bar sits 10 px from the top, shifted right by half the screen width minus half
        // the horizontal dpi in pixels.
        mScaleBarOverlay.setScaleBarOffset(
                (int)(dm.widthPixels/2-dm.xdpi/2),
                10);

        mapView.getOverlays().add(this.mMyLocationOverlay);

        mapView.invalidate();
    }

    /**
     * Holds two endpoints as doubles; screen methods store pixels, and geographic methods store
     * longitude as x and latitude as y in degrees.
     */
    class LineSegment{
        double x1;
        double y1;
        double x2;
        double y2;
        LineSegment(double px1, double py1, double px2, double py2){
            x1 = px1;
            y1 = py1;
            x2 = px2;
            y2 = py2;
        }
    }

    //---------------------------------------------------------------------------------------------------------------------
    // Function: ComputeGeoLOPLine
    // Purpose: compute the line of position (LOP) line segment
    // endpoint is termined by computing the intersection of line with canvas border.
    // canvas_edge_length: the edge length of the canvas around the likely location
    //---------------------------------------------------------------------------------------------------------------------
    LineSegment ComputeGeoLOPLine(double L, double G, double P, double Z, double canvas_edge_length) {

        double Ay1, Ax1, Gy1, Gx1, Gy2, Gx2;

        // ---------------------------------------------------------------------------------------------------------------------
        // transform from spherical coordinate (degree) to (arc minute) plus normalize longitude
        // ---------------------------------------------------------------------------------------------------------------------
        Ay1 = mLikelyLatitude * 60.0;
        Ax1 = mLikelyLongitude * 60.0 * Math.cos(Math.toRadians(mLikelyLatitude));

        double Xa = Ax1;
        double Ya = Ay1;

        // width is in arc-minute
        double edge_length = canvas_edge_length / 2.0;
        Gx1 = Xa - edge_length;
        Gy1 = Ya - edge_length;
        Gx2 = Xa + edge_length;
        Gy2 = Ya + edge_length;

        // transform lop position into arc minute plus normalize longitude, note: (L,G) is
        // in spherical coordinate (degrees)
        double Ya2 = L * 60.0;
        double Xa2 = G * 60.0 * Math.cos(Math.toRadians(L));

        int endpoint_number = 0;
        double endpoint1_x = -1, endpoint1_y = -1, endpoint2_x = -1, endpoint2_y = -1;

        // -------------------------------------------------------------------------------------------
        // where is the south bound point
        // -------------------------------------------------------------------------------------------
        if (Math.cos(Z) == 0.0) {
            endpoint1_x = Xa2 + P * Math.sin(Z);
            endpoint1_y = Gy1;
            endpoint2_x = endpoint1_x;
            endpoint2_y = Gy2;
            endpoint_number = 2;
        }

        // -------------------------------------------------------------------------------------------
        // where is the west bound point
        // -------------------------------------------------------------------------------------------
        if (Math.sin(Z) == 0.0) {
            endpoint1_y = Ya2 + P * Math.cos(Z);
            endpoint1_x = Gx1;
            endpoint2_x = Gx2;
            endpoint2_y = endpoint1_y;
            endpoint_number = 2;
        }

        double K;
        // K is just a temporary variable, it is reused

        // -------------------------------------------------------------------------------------------
        // where does the line of position intersect with the west canvas boundary.
        // Xa2 is the observed object (x,y) coordinate
        // K is the temporary value
        // Note: a LOP line is defined by (Xa2,Ya2) and intercept distance P, and Z
        // -------------------------------------------------------------------------------------------
        K = Ya2 + P * Math.cos(Z) + (Gx1 - (Xa2 + P * Math.sin(Z))) * Math.tan(Z);
        if (K >= Gy1 && K <= Gy2) {
            if (endpoint_number < 1) {
                endpoint1_x = Gx1;
                endpoint1_y = K;
                endpoint_number = 1;
            } else if (endpoint_number < 2) {
                endpoint2_x = Gx1;
                endpoint2_y = K;
                endpoint_number = 2;
            }
        }
        // -------------------------------------------------------------------------------------------
        // where does the line of position intersect with the east canvas boundary.
        // Xa2 is the observed object (x,y) coordinate
        // K is the temporary value
        // -------------------------------------------------------------------------------------------
        K = Ya2 + P * Math.cos(Z) + (Gx2 - (Xa2 + P * Math.sin(Z))) * Math.tan(Z);
        if (K >= Gy1 && K <= Gy2 && endpoint_number < 2) {
            if (endpoint_number < 1) {
                endpoint1_x = Gx2;
                endpoint1_y = K;
                endpoint_number = 1;
            } else if (endpoint_number < 2) {
                endpoint2_x = Gx2;
                endpoint2_y = K;
                endpoint_number = 2;
            }
        }
        // -------------------------------------------------------------------------------------------
        // where does the LOP intersect with the south canvas boundary
        // -------------------------------------------------------------------------------------------
        K = Xa2 + P * Math.sin(Z) + (Gy1 - (Ya2 + P * Math.cos(Z))) / Math.tan(Z);
        if (K >= Gx1 && K <= Gx2) {
            if (endpoint_number < 1) {
                endpoint1_x = K;
                endpoint1_y = Gy1;
                endpoint_number = 1;
            } else if (endpoint_number < 2) {
                endpoint2_x = K;
                endpoint2_y = Gy1;
                endpoint_number = 2;
            }
        }
        // -------------------------------------------------------------------------------------------
        // where does the LOP intersect with the north canvas boundary
        // -------------------------------------------------------------------------------------------
        K = Xa2 + P * Math.sin(Z) + (Gy2 - (Ya2 + P * Math.cos(Z))) / Math.tan(Z);
        if (K >= Gx1 && K <= Gx2) {
            if (endpoint_number < 1) {
                endpoint1_x = K;
                endpoint1_y = Gy2;
                endpoint_number = 1;
            } else if (endpoint_number < 2) {
                endpoint2_x = K;
                endpoint2_y = Gy2;
                endpoint_number = 2;
            }
        }

        // -------------------------------------------------------------------------------------------
        // Sanity check, there should be 2 end points exactly
        // -------------------------------------------------------------------------------------------
        if (endpoint_number != 2) {
            Log.e(TAG, "Something is wrong, end point for LOP line should be 2, endpoint_number=" + endpoint_number);
            return null;
        }

        // -------------------------------------------------------------------------------------------
        // transform back into the spherical coordinate
        // Note: latitude should NOT be normalized
        // -------------------------------------------------------------------------------------------
        double endpoint1_Y = endpoint1_y / 60.0;
        // Each endpoint divides its x by the cosine of its own latitude, which undoes the scaling
        // done at the start for that endpoint's row of the plane.
        double endpoint1_X   = endpoint1_x / Math.cos(Math.toRadians(endpoint1_Y)) / 60.0;
        double endpoint2_Y = endpoint2_y / 60.0;
        double endpoint2_X   = endpoint2_x / Math.cos(Math.toRadians(endpoint2_Y)) / 60.0;

        LineSegment ret = new LineSegment(endpoint1_X, endpoint1_Y, endpoint2_X, endpoint2_Y);
        Log.d(TAG, "ComputeGeoLOPLine(), (x1,y1)=(" + endpoint1_x + "," + endpoint1_y +"), (x2,y2)=(" +  endpoint2_x+  "," + endpoint2_y + ")");
        Log.d(TAG, "ComputeGeoLOPLine(), (X1,Y1)=(" + endpoint1_X + "," + endpoint1_Y +"), (X2,Y2)=(" +  endpoint2_X+  "," + endpoint2_Y + ")");

        return ret;
    }

    /**
     * Builds a geographic segment from the AP to the point intercept_distance arc-minutes away
     * along azimuth (radians), in the same arc-minute plane. Example: an AP at 0,0 with distance
     * 60 and azimuth 0 gives Ys = 60, so the far end is at latitude 1 and longitude 0.
     */
    LineSegment ComputeGeoInterceptLine(double mAssumedLatitude, double mAssumedLongitude, double intercept_distance, double azimuth) {

        // Xa is longitude, Ya is latitude
        double Xa, Ya, Xs, Ys;

        // transform from spherical coordinate (degree) to (arc minute) plus normalize longitude
        double Xacos = Math.cos(Math.toRadians(mAssumedLatitude));
        Xa = mAssumedLongitude * 60.0 * Xacos;
        Ya = mAssumedLatitude * 60.0;

        Xs = Xa + intercept_distance * Math.sin(azimuth);
        Ys = Ya + intercept_distance * Math.cos(azimuth);

        // The AP is converted back through the same formulas, so the first endpoint comes back to
        // the input position apart from rounding.
        double P1_latitude = Ya /60.0;
        double P1_longitude = Xa / Math.cos(Math.toRadians(P1_latitude)) / 60.0;

        double P2_latitude = Ys / 60.0;
        double P2_longitude = Xs / Math.cos(Math.toRadians(P2_latitude)) / 60.0;

        LineSegment ret = new LineSegment(P1_longitude, P1_latitude, P2_longitude, P2_latitude);

        Log.d(TAG, "ComputeGeoInterceptLine(), P=" + intercept_distance);
        Log.d(TAG, "ComputeGeoInterceptLine(), Z=" + Math.toDegrees(azimuth));
        Log.d(TAG, "ComputeGeoInterceptLine(), (x1,y1)=(" + Xa + "," + Ya +"), (x2,y2)=(" +  Xs+  "," + Ys + ")");
        Log.d(TAG, "ComputeGeoInterceptLine(), (X1,Y1)=(" + P1_longitude + "," + P1_latitude +"), (X2,Y2)=(" +  P2_longitude+  "," + P2_latitude + ")");

        return ret;
    }

    //---------------------------------------------------------------------------------------------------------------------
    // Function: ComputeScreenLOPLine
    // Purpose: compute the line of position (LOP) line segment on screen
    // endpoint is termined by computing the intersection of line with canvas border.
    // The canvas is a square of canvas_edge_length around currentPoint.
    //---------------------------------------------------------------------------------------------------------------------
    LineSegment ComputeScreenLOPLine(Point APPoint, Point currentPoint, double intercept_distance, double azimuth, double canvas_edge_length) {

        double edge_length = canvas_edge_length / 2.0;
        double Gx1 = currentPoint.x - edge_length;
        double Gy1 = currentPoint.y - edge_length;
        double Gx2 = currentPoint.x + edge_length;
        double Gy2 = currentPoint.y + edge_length;

        double endpoint1_x = -1, endpoint1_y = -1, endpoint2_x = -1, endpoint2_y = -1;
        double K;
        int endpoint_number = 0;

        // The x and y axis orientation is as follows:
        // x-axis -> west (negative) to east (positive)
        // y-axis -> north (negative) to south (positive)

        // where is the south bound point?
        if (Math.cos(azimuth) == 0.0) {
            endpoint1_x = APPoint.x + intercept_distance * Math.sin(azimuth);
            endpoint1_y = Gy1;
            endpoint_number = 1;
            endpoint2_x = endpoint1_x;
            endpoint2_y = Gy2;
            endpoint_number = 2;
        }

        // where is the west bound point?
        if (Math.sin(azimuth) == 0.0) {
            endpoint1_x = Gx1;
            endpoint1_y = APPoint.y - intercept_distance * Math.cos(azimuth);
            endpoint_number = 1;
            endpoint2_x = Gx2;
            endpoint2_y = endpoint1_y;
            endpoint_number = 2;
        }

        // does the observed object's LOP line intersect with the west canvas boundary
        K = APPoint.y - intercept_distance * Math.cos(azimuth) + Math.tan(azimuth) * (Gx1 - (APPoint.x + intercept_distance * Math.sin(azimuth)));
        if (K >= Gy1 && K <= Gy2) {
            if (endpoint_number < 1) {
                endpoint1_x = Gx1;
                endpoint1_y = K;
                endpoint_number = 1;
            } else if (endpoint_number < 2) {
                endpoint2_x = Gx1;
                endpoint2_y = K;
                endpoint_number = 2;
            }
        }

        // does the observed object's LOP line intersect with the east canvas boundary
        K = APPoint.y - intercept_distance * Math.cos(azimuth) + Math.tan(azimuth) * (Gx2 - (APPoint.x + intercept_distance * Math.sin(azimuth)));
        if (K >= Gy1 && K <= Gy2 && endpoint_number < 2) {
            if (endpoint_number < 1) {
                endpoint1_x = Gx2;
                endpoint1_y = K;
                endpoint_number = 1;
            } else if (endpoint_number < 2) {
                endpoint2_x = Gx2;
                endpoint2_y = K;
                endpoint_number = 2;
            }
        }

        // does the LOP intersect with the south canvas boundary
        K = APPoint.x + intercept_distance * Math.sin(azimuth) + (Gy1 - (APPoint.y - intercept_distance * Math.cos(azimuth))) / Math.tan(azimuth);
        if (K >= Gx1 && K <= Gx2 && endpoint_number < 2) {
            if (endpoint_number < 1) {
                endpoint1_x = K;
                endpoint1_y = Gy1;
                endpoint_number = 1;
            } else if (endpoint_number < 2) {
                endpoint2_x = K;
                endpoint2_y = Gy1;
                endpoint_number = 2;
            }
        }

        // does the LOP intersect with the north canvas (screen) boundary?

        K = APPoint.x + intercept_distance * Math.sin(azimuth) + (Gy2 - (APPoint.y - intercept_distance * Math.cos(azimuth))) / Math.tan(azimuth);
        if (K >= Gx1 && K <= Gx2 && endpoint_number < 2) {
            if (endpoint_number < 1) {
                endpoint1_x = K;
                endpoint1_y = Gy2;
                endpoint_number = 1;
            } else if (endpoint_number < 2) {
                endpoint2_x = K;
                endpoint2_y = Gy2;
                endpoint_number = 2;
            }
        }

        // Sanity check, there should be 2 end points exactly
        if (endpoint_number != 2) {
            Log.e(TAG, "Something is wrong, end point for LOP line should be 2, endpoint_number=" + endpoint_number);

            return null;
        }

        return new LineSegment(endpoint1_x, endpoint1_y, endpoint2_x, endpoint2_y);
    }

    //---------------------------------------------------------------------------------------------------------------------
    // Function: ComputeScreenInterceptLine
    // Purpose: compute the intercept line segment on screen, starting from the AP point
    // with the length intercept_distance in the direction of the azimuth (radians).
    //---------------------------------------------------------------------------------------------------------------------
    LineSegment ComputeScreenInterceptLine(Point initPointOnDevice, double intercept_distance, double azimuth) {

        // The end point subtracts d cos Z from y because screen y grows downward, so azimuth 0
        // points up and 90 degrees points right; e.g. from (50,50) with d = 10 and Z = 90 degrees
        // the end is (60,50).
        return new LineSegment(initPointOnDevice.x, initPointOnDevice.y, initPointOnDevice.x + intercept_distance * Math.sin(azimuth), initPointOnDevice.y - intercept_distance * Math.cos(azimuth));
    }


    // Return the max intercept distance from all star sightings
    double GetMaxInterceptDistance(){

        Cursor cursor = mDbHelper.GetObservedRecordCursor(mGroupName, mTripName);
        if(cursor==null){
            Log.d(TAG, "NULL cursor, RETURN");
            return 0;
        }

        int lop_count = cursor.getCount();
        double ret = 0;
        for(int i=0;i<lop_count;i++){
            cursor.moveToPosition(i);
            ObservedRecordObject obj = mDbHelper.GetObservedRecordObjectAtCursor(cursor);
            if(obj==null){
                Log.d(TAG, "NULL cursor, continue");
                continue;
            }

            double intercept_distance = obj.InterceptDistance;
            if( Math.abs(intercept_distance) > ret){
                ret = Math.abs(intercept_distance);
            }
        }

        cursor.close();

        return ret;
    }

    /**
     * Static so that other classes can call it. It recolours the toast to white text on a black
     * background, with no shadow, before showing it.
     */
    public static void MyToast(Context context, String msg, int duration){
        Toast toast = Toast.makeText(context, msg, duration);

        //Change color of the toast fore/background.
        View view = toast.getView();
        TextView txtv = (TextView) view.findViewById(android.R.id.message);
        txtv.setTextColor(Color.WHITE);
        txtv.setShadowLayer(0,0,0,0);
        view.setBackgroundResource (R.color.Black);
        toast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "LocationResultActivity, onResume ENTER");

        // check if database is open yet
        if(mDbHelper==null || !mDbHelper.isOpen()){
            Log.d(TAG, "warning database is not open, return");
            finish();
        }

        // osmdroid's MapView is given the activity's resume and pause so it can start and stop its
        // own work along with the activity.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "LocationResultActivity, onPause ENTER");

        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d(TAG, "LocationResultActivity, onStop ENTER");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "LocationResultActivity, onDestroy ENTER");
    }


    /******************************************************************************************************************************
    * Function: LatitudeToString
    * Purpose: convert likely latitude to string
    *****************************************************************************************************************************/
    String LatitudeToString(double latitude){
        String string_latitude;

        if((latitude < -90) || (latitude > 90)){
            string_latitude = "Not Available";
        }
        else{
            string_latitude = GeomUtil.decToSex(mLikelyLatitude);
        }

        return string_latitude;
    }

    /******************************************************************************************************************************
     * Function: LongitudeToString
     * Purpose: convert likely longitude to string
     *****************************************************************************************************************************/
    String LongitudeToString(double longitude){
        String string_longitude;

        if((longitude < -180) || (longitude > 180)){
            string_longitude = "Not Available";
        }
        else{
            string_longitude = GeomUtil.decToSex(mLikelyLongitude);
        }

        return string_longitude;
    }

    /**
     * Code 1 maps to lower limb, 0 to upper limb and every other value to "NO LIMB".
     */
    String LimbIntToString(int limb){

        if(limb==1){
            return "LOWER LIMB";
        }
        else if(limb==0){
            return "UPPER LIMB";
        }
        else{
            return "NO LIMB";
        }
    }

    /******************************************************************************************************************************
     * Function: processEmailOption
     * Purpose: share the stars observation data (LOP data) together with a screenshot of the map.
     *****************************************************************************************************************************/
    private void processEmailOption(){
        String subject = "StarStruck Navigation Location Data";
        StringBuilder sb = new StringBuilder();
        LopObject lop = new LopObject();

        Cursor cursor = mDbHelper.GetObservedRecordCursor(mGroupName, mTripName);
        if(cursor==null){
            Log.d(TAG, "NULL cursor, RETURN");
            return;
        }

        int lop_count = cursor.getCount();

        sb.append("=== Computed Most Likely Location: ===\n");
        sb.append("Latitude: " + LatitudeToString(mLikelyLatitude) + "\n");
        sb.append("Longitude: " + LongitudeToString(mLikelyLongitude) + "\n\n");

        sb.append("=== Line of Position (LOP) Data BEGIN ===\n");
        sb.append("There are a total of " + lop_count + " star sightings\n");

        double APLatitude = 0, APLongitude = 0;

        // append the LOP data of each star sighting
        for (int i = 0; i < lop_count; i++) {

            sb.append("[LOP " + (i + 1) + "]:\n");

            cursor.moveToPosition(i);
            ObservedRecordObject obj = mDbHelper.GetObservedRecordObjectAtCursor(cursor);
            if(obj==null){
                Log.d(TAG, "NULL cursor, continue");
                continue;
            }

            Date dateGmtTime = TimeUtil.getDateFromString(obj.ObservedGmtTime);
            // One unreadable GMT string stops the whole report: the cursor is closed, a toast
            // names the value, and nothing is sent.
            if(dateGmtTime==null){
                MyToast(getBaseContext(), "WARNING: Invalid GMT " + obj.ObservedGmtTime, Toast.LENGTH_SHORT);
                cursor.close();
                return;
            }

            // The AP is captured only from row 0, so every later LOP in the report is reduced
            // against that same position, and the AP printed at the end matches it.
            if(i==0){
                APLatitude = obj.AssumedLatitude;
                APLongitude = obj.AssumedLongitude;
            }

            // note, we use the AP of the first sighting
            lop.ComputeLop(dateGmtTime, obj.Object, APLatitude, APLongitude, obj.ObservedAltitude, obj.EyeLevel, obj.IndexCorrection, obj.ObservedLimb);

            // The sign of P picks the wording and its absolute value is printed, e.g. P = -2.5 and
            // Z = 123.4567 give "intercept is 2.500' away observed body, azimuth is 123.457°
            // true"; P = 0 reads "away".
            String intercept_string = "intercept is " + df.format(Math.abs(lop.P)) +"\' " + (lop.P > 0 ? "toward": "away") +" observed body, azimuth is " + df.format(lop.Z) + "\u00B0 true";

            sb.append("Observed GMT: " + obj.ObservedGmtTime + "\n");
            sb.append("Observed Body: " + obj.Object + "\n");
            sb.append("Sextant Altitude Hs: " + GeomUtil.decToSex(obj.ObservedAltitude) + "\n");
            sb.append("Eye Height (meter): " + obj.EyeLevel + "\n");
            sb.append("Index Correction: " + GeomUtil.decToSex(obj.IndexCorrection) + "\n");
            sb.append("Observed Limb: " + LimbIntToString(obj.ObservedLimb) + "\n");
            sb.append("Body Declination: "  + GeomUtil.decToSex(lop.Dec) + "\n");
            sb.append("Body GHA: " + GeomUtil.decToSex(lop.Gha) + "\n");
            sb.append("Body RA: " + TimeUtil.AngleToTimeStr(lop.Ra) + "\n");
            sb.append("Corrected Altitude Ho: " + GeomUtil.decToSex(lop.Ho) + "\n");
            sb.append("Computed Altitude Hc: " + GeomUtil.decToSex(lop.Hc) + "\n");
            sb.append("Computed Azimuth Z: " + GeomUtil.decToSex(lop.Z) + "\n");
            sb.append("Computed Intercept: " + intercept_string + "\n");
        }

        cursor.close();

        // AP Latitude
        sb.append("[Assumed Position (AP)]:" + "\n");
        sb.append("AP Latitude: " + GeomUtil.decToSex(APLatitude) + "\n");

        // AP Longitude
        sb.append("AP Longitude: " + GeomUtil.decToSex(APLongitude) + "\n");

        sb.append("=== Line of Position (LOP) Data END ===\n");

        sb.append("\n" + "Sent by StarStruck Navigation ...\n");

        // chart information
        Bitmap shot = takeScreenshot();
        saveBitmap(shot);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The type is image/jpeg to match the attached file, while the report text travels in
        // EXTRA_TEXT.
        emailIntent.setType("image/jpeg");
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mImagePath));

        try {
            startActivity(Intent.createChooser(emailIntent, "Account:"));
            finish();

            Log.d(TAG, "Done email, RETURN");
        }
        catch (ActivityNotFoundException ex) {
            String toastText = "There are no email clients installed.";

            MyToast(getBaseContext(), toastText, Toast.LENGTH_SHORT);

            Log.e(TAG, "Exception: " + ex.getMessage());
        }
    }


    /******************************************************************************************************************************
    * Function: onClick
    * Purpose: process button click event. The button here is the email button
    *****************************************************************************************************************************/
    public void onClick(View v){

        // Only the email button id is acted on; clicks from any other view fall through to the
        // empty default.
        int id = v.getId();

        switch(id){
        case R.id.emailLocationResult:
            processEmailOption();
        break;

        default:
        break;
        }
    }

    // ----------------------------------------------------------------------------
    // Function: ComputeLeastMeanSquarePosition
    // Purpose: implement least mean square position calculation algorithm:
    //
    // 1. start from AP
    // 2. use existing LOP data to compute the new position
    // 3. update the estimate if needed and go back to 1
    // 4. stop iteration if the update in position is below threshold
    // ----------------------------------------------------------------------------
    boolean ComputeLeastMeanSquarePosition(){

        double APLatitude = 0, APLongitude = 0;
        double cos_square_sum = 0.0;
        double cos_sin_sum = 0.0;
        double sin_square_sum = 0.0;
        double cos_p_sum = 0.0;
        double sin_p_sum = 0.0;
        double P_zz_sum = 0.0;

        double Z_radians;
        double P;
        double Plat, Plon, Tlat = 0, Tlon = 0;
        int iteration_index;

        Cursor cursor = mDbHelper.GetObservedRecordCursor(mGroupName, mTripName);
        if(cursor==null){
            Log.d(TAG, "NULL cursor, RETURN");
            return false;
        }

        int lop_count = cursor.getCount();
        Log.d(TAG, "Number of LOP: " + lop_count);

        // Two records is the minimum, since one LOP leaves the two unknowns of the fix
        // undetermined.
        if(lop_count < 2){
            Log.e(TAG, "Need at least 2 reading for calculating the estimate position");
            cursor.close();
            return false;
        }

        LopObject lop = new LopObject();

        for(iteration_index=0;iteration_index<MAX_ITERATION;iteration_index++){

            // initialize the running sums
            cos_square_sum = 0.0;
            sin_square_sum = 0.0;
            cos_sin_sum = 0.0;
            cos_p_sum = 0.0;
            sin_p_sum = 0.0;
            P_zz_sum = 0.0;

            for (int i = 0; i < lop_count; i++) {

                cursor.moveToPosition(i);
                ObservedRecordObject obj = mDbHelper.GetObservedRecordObjectAtCursor(cursor);
                if(obj==null){
                    Log.d(TAG, "NULL cursor, continue");
                    continue;
                }

                Date dateGmtTime = TimeUtil.getDateFromString(obj.ObservedGmtTime);
                if(dateGmtTime==null){

                    MyToast(getBaseContext(), "WARNING: Invalid GMT " + obj.ObservedGmtTime, Toast.LENGTH_SHORT);

                    cursor.close();
                    return false;
                }

                // get the assumed position at the first index
                if( (iteration_index == 0) && (i == 0)  ){
                    APLatitude = obj.AssumedLatitude;
                    APLongitude = obj.AssumedLongitude;

                    Log.d(TAG, "APLatitude: " + APLatitude);
                    Log.d(TAG, "APLongitude: " + APLongitude);

                    mAPLatitude = obj.AssumedLatitude;
                    mAPLongitude = obj.AssumedLongitude;
                }

                // note, we use the previous AP
                lop.ComputeLop(dateGmtTime, obj.Object, APLatitude, APLongitude, obj.ObservedAltitude, obj.EyeLevel, obj.IndexCorrection, obj.ObservedLimb);

                P = lop.P;
                Z_radians = Math.toRadians(lop.Z);

                Log.d(TAG, "LOP: body:" + obj.Object);
                Log.d(TAG, "LOP: ObservedAltitude:" + obj.ObservedAltitude);
                Log.d(TAG, "LOP: P:" + P);
                Log.d(TAG, "LOP: Z:" + lop.Z);

                cos_square_sum += Math.cos(Z_radians) * Math.cos(Z_radians);
                cos_sin_sum += Math.cos(Z_radians) * Math.sin(Z_radians);
                sin_square_sum += Math.sin(Z_radians) * Math.sin(Z_radians);
                cos_p_sum += Math.cos(Z_radians) * P;
                sin_p_sum += Math.sin(Z_radians) * P;
                P_zz_sum += P*P;
            }

            // The determinant of the normal equations; it is zero when all azimuths are the same
            // or opposite, e.g. every Z equal to 0 gives sin² sum 0 and cos-sin sum 0, and then no
            // fix is returned.
            double denominator = cos_square_sum * sin_square_sum - cos_sin_sum * cos_sin_sum;
            if(denominator==0){
                cursor.close();
                return false;
            }

            // Example: LOP A with Z = 0 and P = 6 plus LOP B with Z = 90 and P = 3 give cos² sum
            // 1, sin² sum 1, cos-sin sum 0, P·cos sum 6 and P·sin sum 3, so the determinant is 1,
            // the latitude shift is 6' and the departure is 3'.
            double Plat_arcminute = (sin_square_sum * cos_p_sum  - cos_sin_sum * sin_p_sum) / denominator;
            double Pdeparture_arcminute = (sin_p_sum * cos_square_sum  - cos_p_sum * cos_sin_sum) / denominator;
            Plat = Plat_arcminute / 60.0;
            // The departure is turned into longitude with the cosine of the current AP latitude,
            // e.g. 3' at latitude 0 gives 3/60 = 0.05 degrees, and 6' of latitude gives 0.1
            // degrees.
            Plon = (Pdeparture_arcminute /  Math.cos(Math.toRadians(APLatitude))) / 60.0;
            Tlat = APLatitude + Plat;
            Tlon = APLongitude + Plon;

            double sigma;

            double temp_sum = P_zz_sum - cos_p_sum * Plat - sin_p_sum * Plon * Math.cos(Math.toRadians(APLatitude));

            // degree of freedom
            int dof = lop_count -2;

            sigma = Math.sqrt(temp_sum / dof) * 60;

            double sigma_latitude = Math.sqrt( sin_square_sum / denominator ) * sigma;
            double sigma_longitude = Math.sqrt( cos_square_sum / denominator ) * sigma;

            mEstimateSigma = sigma;
            mEstimateSigmaLatitude = sigma_latitude;
            mEstimateSigmaLongitude = sigma_longitude;

            // The step size is the sum of the absolute latitude and longitude shifts in degrees;
            // e.g. 0.00004 + 0.00005 = 0.00009 is below the threshold and ends the loop.
            double divergence = Math.abs(APLatitude - Tlat) + Math.abs(APLongitude - Tlon);

            Log.d(TAG, "interation: " + iteration_index);
            Log.d(TAG, "Divergence: " + divergence);
            Log.d(TAG, "mLikelyLatitude: " + Tlat);
            Log.d(TAG, "mLikelyLongitude: " + Tlon);

            if(divergence < CONVERGENT_THRESHOLD){
                Log.d(TAG, "calculation converged, break. Iteration count: " + iteration_index);
                break;
            }

            // Without convergence, the estimate becomes the AP for the next pass; after
            // MAX_ITERATION passes the last Tlat/Tlon is kept.
            APLatitude = Tlat;
            APLongitude = Tlon;
        }

        mLikelyLatitude = Tlat;
        mLikelyLongitude = Tlon;

        cursor.close();

        return true;
    }

    // ----------------------------------------------------------------------------
    // Function: ComputeSeemIntercept
    // Purpose: compute the most likely location as the average of the SEEM
    // intercepts of each pair of star sightings.
    // ----------------------------------------------------------------------------
    boolean ComputeSeemIntercept(){

        TwoSeemIntercept twoSeemIntercept = new TwoSeemIntercept();

        Cursor cursor = mDbHelper.GetObservedRecordCursor(mGroupName, mTripName);
        if(cursor==null){
            Log.d(TAG, "NULL cursor, RETURN");
            return false;
        }

        int lop_count = cursor.getCount();
        if(lop_count < 2){
            Log.e(TAG, "Need at least 2 reading for calculating the estimate position");
            cursor.close();
            return false;
        }

        double seem_intercept_sum_lati = 0;
        double seem_intercept_sum_lon = 0;
        int intercepts_count = 0;

        for (int i = 0; i < lop_count; i++) {

            // The outer row has to be repositioned on each pass, because the inner loop leaves the
            // cursor at the last j.
            cursor.moveToPosition(i);
            ObservedRecordObject obj = mDbHelper.GetObservedRecordObjectAtCursor(cursor);
            if(obj==null){
                Log.d(TAG, "NULL cursor, continue");
                continue;
            }

            for (int j = (i + 1); j < lop_count; j++) {

                if (i == j) {
                    continue;
                }

                cursor.moveToPosition(j);
                ObservedRecordObject obj2 = mDbHelper.GetObservedRecordObjectAtCursor(cursor);
                if(obj2==null){
                    Log.d(TAG, "NULL cursor, continue");
                    continue;
                }

                if(twoSeemIntercept.ComputeSeemInterception(obj, obj2)){
                    seem_intercept_sum_lati += twoSeemIntercept.mSEEMInterceptLatitude;
                    seem_intercept_sum_lon += twoSeemIntercept.mSEEMInterceptLongitude;
                    intercepts_count++;
                }
            }
        }

        cursor.close();

        // When every pair is rejected, no fix is produced, rather than dividing by zero.
        if(intercepts_count==0){
            return false;
        }

        mLikelyLatitude = seem_intercept_sum_lati / intercepts_count;
        mLikelyLongitude = seem_intercept_sum_lon / intercepts_count;

        return true;
    }


    // --------------------------------------------------------------------------------------
    // Class : TwoSeemIntercept
    // Purpose : Compute the SEEM intercept of two star sightings
    // --------------------------------------------------------------------------------------
    // Where:
    // x0, x1 = declination of celestial body 0 and 1
    // y0, y1 = observed altitude of celestial body 0 and 1
    // dG = difference of the Greenwich hour angles of celestial body 1 and 0
    // (L,  G) = greographic position (output)
    // ---------------------------------------------------------------------------------------
    class TwoSeemIntercept{

        double mSEEMInterceptLatitude;
        double mSEEMInterceptLongitude;

        TwoSeemIntercept(){

            mSEEMInterceptLatitude = 0;
            mSEEMInterceptLongitude = 0;
        }

        boolean ComputeSeemInterception(ObservedRecordObject obj0, ObservedRecordObject obj1){

            mSEEMInterceptLatitude  = 0;
            mSEEMInterceptLongitude = 0;

            double x0, x1, y0, y1, dG;
            double n0, n1, n2, n3, n4;
            double C0, S0, T0, C1, S1, T1;
            double A0, A1, W, B0, B1, L, L2, G;

            x0 = Math.toRadians(obj0.ObjectDec);
            x1 = Math.toRadians(obj1.ObjectDec);
            y0 = Math.toRadians(obj0.ObservedAltitude);
            y1 = Math.toRadians(obj1.ObservedAltitude);
            dG = Math.toRadians(obj1.ObjectGha - obj0.ObjectGha);

            // -------------------------------------------------------------------------------------------------------------
            // these n values are for intermediate computation
            // -------------------------------------------------------------------------------------------------------------
            n0 = Math.cos(x0)*(Math.sin(x1)-Math.sin(y1));
            n1 = Math.cos(x1)*(Math.sin(x0)-Math.sin(y0));
            n2 = Math.cos(x0)*(Math.sin(x1)+Math.sin(y1));
            n3 = Math.cos(x1)*(Math.sin(x0)+Math.sin(y0));
            n4 = Math.sin(x1)*Math.sin(y0) - Math.sin(x0)*Math.sin(y1);

            C0 = n0 * Math.cos(dG) - n1;
            S0 = n0 * Math.sin(dG);
            T0 = Math.sqrt(Math.pow(C0, 2) + Math.pow(S0, 2));

            // T0 and T1 take a negative sign when n·C·sin dG is negative, which sets the quadrant
            // used by the later atan-based angles.
            if (n0 * C0 * Math.sin(dG) < 0) {
                T0 = T0 * -1;
            }

            C1 = Math.cos(dG) * n2 - n3;
            S1 = n2 * Math.sin(dG);
            T1 = Math.sqrt(Math.pow(C1, 2) + Math.pow(S1, 2));

            if (n2 * C1 * Math.sin(dG) < 0) {
                T1 = T1 * -1;
            }

            // avoid division by zero
            if (S0 == 0 || S1 == 0 || T0 * T1 == 0) {
                Log.d(TAG, "Error, division by zero");
                return false;
            }

            A0 = Math.atan(C0 / S0);
            A1 = Math.atan(C1 / S1);
            W = (Math.acos(Math.cos(A0 - A1) - Math.pow(n4, 2) * 2 / (T0 * T1)) - A0 - A1) / 2;
            // The longitude comes from the second record's GHA minus W, converted to degrees; it
            // is not wrapped into -180..180.
            G = Math.toRadians(obj1.ObjectGha) - W;

            // latitude computed from each of the two sightings
            B0 = Math.atan(Math.cos(W - dG) / Math.tan(x0));
            L = Math.asin(Math.sin(y0) * Math.cos(B0) / Math.sin(x0)) - B0;
            B1 = Math.atan(Math.cos(W) / Math.tan(x1));
            L2 = Math.asin(Math.sin(y1) * Math.cos(B1) / Math.sin(x1)) - B1;

            // Latitude is solved separately from each sighting, and the pair is rejected when the
            // two results differ by more than 0.001 radians.
            if (Math.abs(L2 - L) > 0.001) {
                Log.d(TAG, "Error, latitude calculation error, L=" + L + ", L2=" + L2);
                return false;
            }

            mSEEMInterceptLatitude = Math.toDegrees(L);
            mSEEMInterceptLongitude = Math.toDegrees(G);

            return true;
        }
    }

    // --------------------------------------------------------------------------------------
    // Class : TwoLopIntercept
    // Purpose : Compute the intersection of two LOPs
    // ---------------------------------------------------------------------------------------
    class TwoLopIntercept{

        double mLOPInterceptLatitude;
        double mLOPInterceptLongitude;

        TwoLopIntercept(){

            mLOPInterceptLatitude = 0;
            mLOPInterceptLongitude = 0;
        }

        // Ai, Ao is the Assumed Position (latitude, longitude). Pi is the intercept Distance and Zi is the intercept
        // azimuth to the observed object !!! assuming intercept towards the observed body
        boolean ComputeLopInterception(double Ai, double Ao, double P1, double Z1, double P2, double Z2){
            mLOPInterceptLatitude  = 0;
            mLOPInterceptLongitude = 0;

            // change azimuth in degree into radian
            double Z1_rad = Math.toRadians(Z1);
            double Z2_rad = Math.toRadians(Z2);

            // Can not divide by zero: zero division can occur:
            if( Math.abs( Math.sin(Z1_rad) * Math.cos(Z2_rad) - Math.cos(Z1_rad) *  Math.sin(Z2_rad) ) < INTERCEPT_DET_THRESHOLD){
                Log.e(TAG, "LOP are parallel, no interception");
                return false;
            }
            else{
                double twolatmin;
                double twolongmin;

                double A = P1 / 60.0 ;// the intercept distance of LOP 1 in degrees
                double B = P2 / 60.0;// the intercept distance of LOP 2 in degrees
                double C = Math.sin(Z1_rad);
                double D = Math.sin(Z2_rad);
                double E = Math.cos(Z1_rad);
                double F = Math.cos(Z2_rad);

                twolatmin = Ai + (B * C - A * D) / (C * F - D * E);
                // The departure is scaled by the cosine of the new latitude, not the AP latitude,
                // to turn it into degrees of longitude.
                twolongmin = Ao  + ((A * F - B * E) / (C * F - D * E)) / Math.cos(Math.toRadians(twolatmin));

                mLOPInterceptLatitude = twolatmin;
                mLOPInterceptLongitude = twolongmin;

                // normalize intercept's longitude as -180 to 180 degree. The latitude is from
                // -90 to 90 degree hence its always normalized.
                if(mLOPInterceptLongitude>180){
                    mLOPInterceptLongitude = mLOPInterceptLongitude - 360.0;
                }

                if(mLOPInterceptLongitude<-180){
                    mLOPInterceptLongitude = mLOPInterceptLongitude + 360.0;
                }
            }

            return true;
        }

        // -----------------------------------------------------------------------------------------------------
        // Newton-Sumner Method for Sight Reduction
        // input: date1, altitude1, declination1, angle1, date2, altitude2, declination2, angle2 and assumed position
        // output: (greographic) position
        // -----------------------------------------------------------------------------------------------------
        boolean ComputeNewtonInterception(Date gmt1, double ho1, double d1, double g1, Date gmt2, double ho2, double d2, double g2,
                                          double Ai, double Ao){


            // comverted into radian
            double ho1_rad = Math.toRadians(ho1);
            double d1_rad = Math.toRadians(d1);
            double g1_rad = Math.toRadians(g1);
            double ho2_rad = Math.toRadians(ho2);
            double d2_rad = Math.toRadians(d2);
            double g2_rad = Math.toRadians(g2);
            double Ai_rad = Math.toRadians(Ai);
            double Ao_rad = Math.toRadians(Ao);

            int iteration_count = 0;

            // double term to store math.sin
            double sin_d1, sin_d2;

            // double term to store math.cos
            double cos_d1, cos_d2;

            // double term to store greenwich sidereal time
            double gmt1_Gamma, gmt2_Gamma;

            // double term to store math.sin
            double sin_ho1, sin_ho2;

            sin_d1 = Math.sin(d1_rad);
            cos_d1 = Math.cos(d1_rad);
            // The Greenwich values depend only on the sight times, so they are computed once
            // outside the loop.
            gmt1_Gamma = TimeUtil.Greenwich(gmt1);
            sin_ho1 = Math.sin(ho1_rad);

            sin_d2 = Math.sin(d2_rad);
            cos_d2 = Math.cos(d2_rad);
            gmt2_Gamma = TimeUtil.Greenwich(gmt2);
            sin_ho2 = Math.sin(ho2_rad);

            // corrections of latitude and longitude in each iteration
            double delta_lati, delta_longi;

            do {
                // hour angles of both sights
                double t1 = Ao_rad + gmt1_Gamma - g1_rad;
                double t2 = Ao_rad + gmt2_Gamma - g2_rad;

                // difference between computed and observed altitude sine
                double f1 = Math.sin(Ai_rad) * sin_d1 + Math.cos(Ai_rad) * cos_d1 * Math.cos(t1) - sin_ho1;
                double f2 = Math.sin(Ai_rad) * sin_d2 + Math.cos(Ai_rad) * cos_d2 * Math.cos(t2) - sin_ho2;

                // partial derivatives with respect to latitude
                double f1_lati = Math.cos(Ai_rad) * sin_d1 - Math.sin(Ai_rad) * cos_d1 * Math.cos(t1);
                double f2_lati = Math.cos(Ai_rad) * sin_d2 - Math.sin(Ai_rad) * cos_d2 * Math.cos(t2);

                // partial derivatives with respect to longitude
                double f1_longi = -cos_d1 * Math.cos(Ai_rad) * Math.sin(t1);
                double f2_longi = -cos_d2 * Math.cos(Ai_rad) * Math.sin(t2);

                double det = f1_longi * f2_lati - f1_lati * f2_longi;
                delta_lati = (f2_longi * f1 - f1_longi * f2) / det;
                delta_longi = (f2 * f1_lati - f1 * f2_lati) / det;

                Ai_rad = Ai_rad + delta_lati;
                Ao_rad = Ao_rad + delta_longi;
                iteration_count = iteration_count + 1;

            } while (((Math.abs(delta_lati) + Math.abs(delta_longi)) > 0.0000000000001) && iteration_count <= 100);

            // Reaching 100 steps counts as failure even if the last step converged, and the output
            // fields then keep their previous values.
            if (iteration_count >= 100) {
                Log.d(TAG, "Iteration limit exceeded, position inexact - perhaps input values wrong");

                return false;
            } else {

                Log.d(TAG, "" + iteration_count + " iterations, position accuracy good - if input values right");
                // The result is the raw radian position converted to degrees, without wrapping the
                // longitude.
                mLOPInterceptLatitude = Math.toDegrees(Ai_rad);
                mLOPInterceptLongitude = Math.toDegrees(Ao_rad);
            }

            return true;
        }

        // --------------------------------------------------------------------------------------------------
        // Function: RunningFixLopIntercept
        // Purpose: compute the running fix intercept. The previous intercept P_i is moved along the
        // sailing direction before the interception with the new LOP is computed.
        //
        // P_i, Z_i: the original LOP
        // P1_i, Z_i1: the new LOP
        // Ai, Ao: Assumed position
        // D: sailing direction
        // V: sailing speed
        // --------------------------------------------------------------------------------------------------
        void RunningFixLopIntercept(double Ai, double Ao, double P_i, double Z_i, double P1_i, double Z_i1, double D, double V){

            double P_i2;
            P_i2 = P_i + Math.cos(D-Z_i) * V;
            ComputeLopInterception(Ai, Ao, P_i2, Z_i, P1_i, Z_i1);
        }

    }
    // ----------------------------------------------------------------------------
    // Function: ComputeLopIntercept
    // Purpose: compute the most likely location by averaging the intersections of
    // each pair of LOPs, starting from the AP and iterating until converged.
    // ----------------------------------------------------------------------------
    boolean ComputeLopIntercept(){

        double APLat = 0;
        double APLon = 0;
        double deltaLocation = 0;

        TwoLopIntercept twoLOPIntercept = new TwoLopIntercept();
        LopObject lop1 = new LopObject();

        int iteration_index;
        int i;

        double lop_intercept_avg_lati = 0;
        double lop_intercept_avg_lon = 0;

        // prevLati, prevLon: holing the previously estimated position, initially, these values are 0
        double prevLati = 0, prevLon = 0;

        Cursor cursor = mDbHelper.GetObservedRecordCursor(mGroupName, mTripName);
        if(cursor==null){
            Log.d(TAG, "NULL cursor, RETURN");
            return false;
        }

        int lop_count = cursor.getCount();
        if(lop_count < 2){
            Log.e(TAG, "Need at least 2 reading for calculating the estimate position");
            Log.e(TAG, "group name:" + mGroupName);
            Log.e(TAG, "trip name:" + mTripName);
            Log.e(TAG, "lop count:" + lop_count);
            cursor.close();
            return false;
        }

        double P1, P2, Z1, Z2;

        // -------------------------------------------------------------------------------------------------------------------------------------------------
        // loop through each LOP use P, Z to calculate intercept, use the average calculated intercept latitude/longitude as
        // the new AP. Once converage, break.
        // -------------------------------------------------------------------------------------------------------------------------------------------------

        for(iteration_index=0;iteration_index<MAX_ITERATION;iteration_index++){

            // initialize Average latitude and longitude
            lop_intercept_avg_lati = 0;
            lop_intercept_avg_lon = 0;
            double intercepts_count = 0;

            for (i = 0; i < lop_count; i++) {

                cursor.moveToPosition(i);
                ObservedRecordObject obj = mDbHelper.GetObservedRecordObjectAtCursor(cursor);
                if(obj==null){
                    Log.d(TAG, "NULL cursor, continue");
                    continue;
                }

                Date dateGmtTime = TimeUtil.getDateFromString(obj.ObservedGmtTime);
                if(dateGmtTime==null){
                    MyToast(getBaseContext(), "WARNING: Invalid GMT " + obj.ObservedGmtTime, Toast.LENGTH_SHORT);

                    return false;
                }

                // check if we need to update the AP
                if(iteration_index==0){
                    APLat = obj.AssumedLatitude;
                    APLon = obj.AssumedLongitude;
                }

                // note, we use the previous AP
                lop1.ComputeLop(dateGmtTime, obj.Object, APLat, APLon, obj.ObservedAltitude, obj.EyeLevel, obj.IndexCorrection, obj.ObservedLimb);

                P1 = lop1.P;
                Z1 = lop1.Z;

                for (int j = (i + 1); j < lop_count; j++) {

                    if (i == j) {
                        continue;
                    }

                    cursor.moveToPosition(j);
                    ObservedRecordObject obj2 = mDbHelper.GetObservedRecordObjectAtCursor(cursor);
                    if(obj2==null){
                        Log.d(TAG, "NULL cursor, continue");
                        continue;
                    }

                    Date dateGmtTime2 = TimeUtil.getDateFromString(obj2.ObservedGmtTime);
                    if(dateGmtTime2==null){
                        MyToast(getBaseContext(), "WARNING: Invalid GMT " + obj2.ObservedGmtTime, Toast.LENGTH_SHORT);

                        return false;
                    }

                    // lop1 is reused for the second record only after P1 and Z1 have been copied
                    // out of it.
                    lop1.ComputeLop(dateGmtTime2, obj2.Object, APLat, APLon, obj2.ObservedAltitude, obj2.EyeLevel, obj2.IndexCorrection, obj2.ObservedLimb);

                    P2 = lop1.P;
                    Z2 = lop1.Z;

                    Log.d(TAG, "Compute intercept with these LOP data:");
                    Log.d(TAG, "LOP1: (" + P1 + "," + Z1 + ")");
                    Log.d(TAG, "LOP2: (" + P2 + "," + Z2 + ")");
                    Log.d(TAG, "AP: (" + APLat + "," + APLon + ")");

                    if(twoLOPIntercept.ComputeLopInterception(APLat, APLon, P1, Z1, P2, Z2)){

                        lop_intercept_avg_lati += twoLOPIntercept.mLOPInterceptLatitude;
                        lop_intercept_avg_lon += twoLOPIntercept.mLOPInterceptLongitude;
                        intercepts_count++;
                        Log.d(TAG, "Intercept: (" + twoLOPIntercept.mLOPInterceptLatitude + "," + twoLOPIntercept.mLOPInterceptLongitude + ")");
                    }
                    else{
                        Log.d(TAG, "Intercept is not available");
                    }
                }
            }

            // Each iteration, calculate the average intercept and used this to shift the AP if necessary
            if(intercepts_count==0){
                cursor.close();

                return false;
            }

            lop_intercept_avg_lati = lop_intercept_avg_lati / intercepts_count;
            lop_intercept_avg_lon = lop_intercept_avg_lon / intercepts_count;

            // The first comparison is against 0,0, so the first pass converges only for a fix
            // within the threshold of 0,0.
            deltaLocation = Math.abs(lop_intercept_avg_lati - prevLati) + Math.abs(lop_intercept_avg_lon - prevLon);
            prevLati  = lop_intercept_avg_lati;
            prevLon = lop_intercept_avg_lon;
            APLat = prevLati;
            APLon = prevLon;

            Log.d(TAG, "interation: " + iteration_index);
            Log.d(TAG, "Divergence: " + deltaLocation);
            Log.d(TAG, "mLikelyLatitude: " + lop_intercept_avg_lati);
            Log.d(TAG, "mLikelyLongitude: " + lop_intercept_avg_lon);

            if(deltaLocation < CONVERGENT_THRESHOLD){
                Log.d(TAG, "calculation converged, iteration: " + iteration_index);
                break;
            }
        }

        cursor.close();

        mLikelyLatitude = lop_intercept_avg_lati;
        mLikelyLongitude = lop_intercept_avg_lon;

        return true;
    }

    // ----------------------------------------------------------------------------
    // Function: ComputeNewtonIntercept
    // Purpose: compute the most likely location by averaging the Newton-Sumner
    // intersections of each pair of sightings, using the corrected altitude,
    // declination and GMT of both sightings and the AP. The iteration stops when
    // the position converges or starts to diverge.
    // ----------------------------------------------------------------------------
    boolean ComputeNewtonIntercept(){

        double APLat = 0;
        double APLon = 0;
        double deltaLocation = 0;

        TwoLopIntercept twoLOPIntercept = new TwoLopIntercept();
        LopObject lop1 = new LopObject();
        LopObject lop2 = new LopObject();

        int iteration_index;
        int i;

        double lop_intercept_avg_lati = 0;
        double lop_intercept_avg_lon = 0;

        // prevLati, prevLon: holing the previously estimated position, initially, these values are 0
        double prevLati = 0, prevLon = 0;
        double prevDivergence = RIDICULOUSLY_HUGE;

        Cursor cursor = mDbHelper.GetObservedRecordCursor(mGroupName, mTripName);
        if(cursor==null){
            Log.d(TAG, "NULL cursor, RETURN");
            return false;
        }

        int lop_count = cursor.getCount();
        if(lop_count < 2){
            Log.e(TAG, "Need at least 2 reading for calculating the estimate position");
            cursor.close();
            return false;
        }

        // -------------------------------------------------------------------------------------------------------------------------------------------------
        // loop through each pair of LOP, use the average calculated intercept latitude/longitude as the new AP.
        // Once converage, break.
        // -------------------------------------------------------------------------------------------------------------------------------------------------

        for(iteration_index=0;iteration_index<MAX_ITERATION;iteration_index++){

            // initialize Average latitude and longitude
            lop_intercept_avg_lati = 0;
            lop_intercept_avg_lon = 0;
            double intercepts_count = 0;

            for (i = 0; i < lop_count; i++) {

                cursor.moveToPosition(i);
                ObservedRecordObject obj = mDbHelper.GetObservedRecordObjectAtCursor(cursor);
                if(obj==null){
                    Log.d(TAG, "NULL cursor, continue");
                    continue;
                }

                Date dateGmtTime = TimeUtil.getDateFromString(obj.ObservedGmtTime);
                if(dateGmtTime==null){
                    MyToast(getBaseContext(), "WARNING: Invalid GMT " + obj.ObservedGmtTime, Toast.LENGTH_SHORT);
                    return false;
                }

                // check if we need to update the AP
                if(iteration_index==0){
                    APLat = obj.AssumedLatitude;
                    APLon = obj.AssumedLongitude;
                }

                // Init is called before each ComputeLop so that nothing from the previous record
                // carries over in the reused LopObject.
                lop1.Init();
                lop1.ComputeLop(dateGmtTime, obj.Object, APLat, APLon, obj.ObservedAltitude, obj.EyeLevel, obj.IndexCorrection, obj.ObservedLimb);

                for (int j = (i+1); j < lop_count; j++) {

                    if (i == j) {
                        continue;
                    }

                    cursor.moveToPosition(j);
                    ObservedRecordObject obj2 = mDbHelper.GetObservedRecordObjectAtCursor(cursor);
                    if(obj2==null){
                        Log.d(TAG, "NULL cursor, continue");
                        continue;
                    }

                    Date dateGmtTime2 = TimeUtil.getDateFromString(obj2.ObservedGmtTime);
                    if(dateGmtTime2==null){
                        MyToast(getBaseContext(), "WARNING: Invalid GMT " + obj2.ObservedGmtTime, Toast.LENGTH_SHORT);
                        cursor.close();
                        return false;
                    }

                    lop2.Init();
                    lop2.ComputeLop(dateGmtTime2, obj2.Object, APLat, APLon, obj2.ObservedAltitude, obj2.EyeLevel, obj2.IndexCorrection, obj2.ObservedLimb);

                    // compute intercept using newton's algorithm
                    if(twoLOPIntercept.ComputeNewtonInterception(dateGmtTime, lop1.Ho, lop1.Dec, lop1.Ra, dateGmtTime2, lop2.Ho, lop2.Dec, lop2.Ra, APLat, APLon)){
                        lop_intercept_avg_lati += twoLOPIntercept.mLOPInterceptLatitude;
                        lop_intercept_avg_lon += twoLOPIntercept.mLOPInterceptLongitude;
                        intercepts_count++;
                    }
                }
            }

            // Each iteration, calculate the average intercept and used this to shift the AP if necessary
            if(intercepts_count==0){
                cursor.close();
                return false;
            }

            lop_intercept_avg_lati = lop_intercept_avg_lati / intercepts_count;
            lop_intercept_avg_lon = lop_intercept_avg_lon / intercepts_count;

            deltaLocation = Math.abs(lop_intercept_avg_lati - prevLati) + Math.abs(lop_intercept_avg_lon - prevLon);

            // Example: changes of 0.5 and then 0.8 degrees mean divergence, so the average from
            // the 0.5 pass is restored and returned.
            if(deltaLocation > prevDivergence){
                // diverging, keep the previous position
                lop_intercept_avg_lati = prevLati;
                lop_intercept_avg_lon = prevLon;

                break;
            }
            else if(deltaLocation < CONVERGENT_THRESHOLD){
                Log.d(TAG, "calculation converged, iteration: " + iteration_index);
                break;
            }

            prevDivergence = deltaLocation;
            prevLati  = lop_intercept_avg_lati;
            prevLon = lop_intercept_avg_lon;
            APLat = prevLati;
            APLon = prevLon;
        }

        cursor.close();

        mLikelyLatitude = lop_intercept_avg_lati;
        mLikelyLongitude = lop_intercept_avg_lon;

        return true;
    }

    /**
     * Joins separately formatted fields as year-month-day hour:minute:second in the default time
     * zone; the day uses "d" and is not zero-padded, while month, hour, minute and second are.
     */
    static String GetDateTimeString(Date date)
    {
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy"); // the format of your date
        String year = simpleDateformat.format(date);
        simpleDateformat = new SimpleDateFormat("MM"); // the format of your date
        String month = simpleDateformat.format(date);
        simpleDateformat = new SimpleDateFormat("d"); // the format of your date
        String day = simpleDateformat.format(date);
        simpleDateformat = new SimpleDateFormat("HH"); // the format of your date
        String hour = simpleDateformat.format(date);
        simpleDateformat = new SimpleDateFormat("mm"); // the format of your date
        String minute = simpleDateformat.format(date);
        simpleDateformat = new SimpleDateFormat("ss"); // the format of your date
        String second = simpleDateformat.format(date);

        return year + "-" + month + "-" + day + " " + hour + ":" +minute + ":" + second;
    }

    /**
     * Euclidean pixel distance, e.g. (0,0) to (3,4) gives 5.
     */
    double distance2D(Point p1, Point p2)
    {
        return Math.sqrt( (p1.x-p2.x)*(p1.x-p2.x) + (p1.y-p2.y)*(p1.y-p2.y));
    }

    // ----------------------------------------------------------------------------
    // Function: isLopsAlmostParallel
    // Purpose: check if the LOPs are (almost) parallel to each other so that display a
    // msg indicating that the result might be inaccurate.
    // ----------------------------------------------------------------------------
    boolean isLopsAlmostParallel(){

        int i;
        double previous_lop_azimuth = 0;
        double max_azimuth_difference = 0;

        Cursor cursor = mDbHelper.GetObservedRecordCursor(mGroupName, mTripName);
        if(cursor==null){
            Log.d(TAG, "NULL cursor, RETURN");
            return false;
        }

        int lop_count = cursor.getCount();
        Log.d(TAG, "Number of LOP: " + lop_count);

        if(lop_count < 2){
            Log.e(TAG, "Need at least 2 reading for calculating the estimate position");
            cursor.close();
            return false;
        }

        for (i = 0; i < lop_count; i++) {

            cursor.moveToPosition(i);
            ObservedRecordObject obj = mDbHelper.GetObservedRecordObjectAtCursor(cursor);
            if(obj==null){
                Log.d(TAG, "NULL cursor, continue");
                continue;
            }

            Log.d(TAG, "LOP: body:" + obj.Object);
            Log.d(TAG, "LOP azimuth:" + obj.CalculatedAzithmus);
            Log.d(TAG, "LOP intercept distance:" + obj.InterceptDistance);
            Log.d(TAG, "LOP intercept toward:" + obj.InterceptTowardObject);

            if(i>0){
                double difference = Math.abs(obj.CalculatedAzithmus - previous_lop_azimuth);
                if(difference > max_azimuth_difference ){
                    max_azimuth_difference = difference;
                }
            }
            previous_lop_azimuth = obj.CalculatedAzithmus;
        }

        cursor.close();

        Log.d(TAG, "Max LOP azimuth difference:" + max_azimuth_difference);

        if(max_azimuth_difference < 5.0){
            return true;
        }
        return false;
    }

    // ----------------------------------------------------------------------------
    // Function: isLopsHavingOneObservedObject
    // Purpose: Test if all observed objects are the same (there is only one observed object). If so
    // and all the LOPs are (almost) parallel, display a msg indicating to sight
    // another object.
    // ----------------------------------------------------------------------------
    boolean isLopsHavingOneObservedObject(){

        int i;
        String previous_observed_object = "";

        Cursor cursor = mDbHelper.GetObservedRecordCursor(mGroupName, mTripName);
        if(cursor==null){
            Log.d(TAG, "NULL cursor, RETURN");
            return false;
        }

        int lop_count = cursor.getCount();
        Log.d(TAG, "Number of LOP: " + lop_count);

        if(lop_count < 2){
            Log.e(TAG, "Need at least 2 reading for calculating the estimate position");
            cursor.close();
            return false;
        }

        for (i = 0; i < lop_count; i++) {

            cursor.moveToPosition(i);
            ObservedRecordObject obj = mDbHelper.GetObservedRecordObjectAtCursor(cursor);
            if(obj==null){
                Log.d(TAG, "NULL cursor, continue");
                continue;
            }

            Log.d(TAG, "LOP: body:" + obj.Object);
            Log.d(TAG, "LOP azimuth:" + obj.CalculatedAzithmus);
            Log.d(TAG, "LOP intercept distance:" + obj.InterceptDistance);
            Log.d(TAG, "LOP intercept toward:" + obj.InterceptTowardObject);

            if(i>0){
                if( !(obj.Object.equals(previous_observed_object)) ){
                    cursor.close();
                    return false;
                }
            }
            previous_observed_object = obj.Object;
        }

        cursor.close();

        Log.d(TAG, "Only observed object:" + previous_observed_object);

        return true;
    }

    // ----------------------------------------------------------------------------
    // Function: ComputeMostLikelyLocation
    // Purpose: Function for calculating most likely location based on the LOP data.
    // ----------------------------------------------------------------------------
    boolean ComputeMostLikelyLocation(){

        boolean ret = false;
        String info_msg = "";

        int lop_count = mDbHelper.GetObservedRecordCount(mGroupName, mTripName);
        Log.d(TAG, "lop_count:" + lop_count);

        if(lop_count<2){
            Log.e(TAG, "lop_count < 2, lop_count:" + lop_count);
            return false;
        }

        boolean isAlmost_LOP_parallel = isLopsAlmostParallel();
        if(isAlmost_LOP_parallel){

            // show() does not block, so the calculation below goes on while the warning is on
            // screen; the wording depends on whether a single body was observed.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
            builder1.setTitle("--- Warning ---");

            if(isLopsHavingOneObservedObject()){
                info_msg = "Your LOPs are almost parallel to each other, as a result you may not get a good fix. You may want to consider using more than one star in your sighting.";
            }
            else{
                info_msg = "Your LOPs are almost parallel to each other, as a result you may not get a good fix. You may want to consider using stars in different parts of the sky.";
            }

            builder1.setMessage(info_msg);
            builder1.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();
        }

        ret = ComputeLeastMeanSquarePosition();

        Log.d(TAG, "mLikelyLatitude: " + mLikelyLatitude);
        Log.d(TAG, "mLikelyLongitude: " + mLikelyLongitude);

        // note longitude can not be bigger than 180
        mLikelyLongitude = (mLikelyLongitude + 360.0) % 360;

        if(mLikelyLongitude > 180.0){
            mLikelyLongitude = mLikelyLongitude - 360.0;
        }

        Log.d(TAG, "mLikelyLatitude: " + mLikelyLatitude);
        Log.d(TAG, "mLikelyLongitude: " + mLikelyLongitude);

        return ret;
    }

    /**
     * Enables the drawing cache on the root view and returns its cached bitmap, which covers the
     * whole window including the map and its overlays.
     */
    public Bitmap takeScreenshot() {
        View v = findViewById(android.R.id.content).getRootView();

        v.setDrawingCacheEnabled(true);
        return v.getDrawingCache();
    }

    /**
     * Creates a "tmp" folder under external storage when absent, then writes the bitmap as a JPEG
     * at quality 100 to mapshot.jpg there. mImagePath is assigned before the write, so it points
     * at that path even when writing fails and only a log entry is made.
     */
    private void saveBitmap(Bitmap bitmap) {

         String folder_main = "tmp";
         File f = new File(Environment.getExternalStorageDirectory().getPath() + "/"+folder_main);
         try {
             if (!f.exists()) {
                 f.mkdir();
             }
         } catch (Exception e) {
             e.printStackTrace();
         }

         mImagePath = new File(Environment.getExternalStorageDirectory().getPath() + "/"+folder_main+"/mapshot.jpg");

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(mImagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    private void shareIt() {
        Uri uri = Uri.fromFile(mImagePath);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        String shareBody = "My Catch score";
        String shareSub = "My highest score with screen shot";
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareSub);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share via"));

    }

}
