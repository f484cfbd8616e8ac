/*
 * Stores celestial navigation sights in an SQLite database of three linked tables: trips, groups
 * of observations within a trip, and observed records within a group. A caller constructs the
 * helper with a Context and must call open() before any other method, because every query goes
 * through the database handle that open() sets; close() releases it. Names are resolved to row ids
 * on each call: a trip name maps to a Trip _id through getTripID, and a group name plus trip name
 * maps to a GroupObservedRecord _id through getGroupID. Observed records store only that group id.
 * The schema is created with a seeded default trip and default group, and the group and trip
 * delete methods keep both.
 */
package com.cyletro.starstruck;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class DBHelper{
    private static final String TAG = "StarStruck";
    private static final String DATABASE_NAME = "Navigation";
    
    /**
     * Raising this number makes onUpgrade run on the next open. That drops and recreates all three
     * tables, so every stored trip, group and record is lost.
     */
    private static final int DATABASE_VERSION = 11;

    private Context mCtx = null;
    /**
     * Set to true whenever onCreate runs, including through onUpgrade, so other code can tell that
     * a fresh, seeded database was built. This class never resets it, and because it is static it
     * is shared by every DBHelper instance.
     */
    public static Boolean mCreateDatabase = false;
    
    /**
     * Creates or opens the database file named by DATABASE_NAME. The first time a database is
     * requested from it, it runs onCreate or onUpgrade as the stored version requires.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	mCreateDatabase = true;
        	this.createDatabase(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which may destroy old data");
        	// Tables are dropped rather than migrated. The order does not matter because the
        	// schema declares no foreign key constraints.
        	db.execSQL("DROP TABLE IF EXISTS " + OR_TABLE + ";");
        	db.execSQL("DROP TABLE IF EXISTS " + GOR_TABLE + ";");
        	db.execSQL("DROP TABLE IF EXISTS " + TRIP_TABLE + ";");
            // Rebuilding goes through onCreate, so the default trip and group are seeded again and
            // mCreateDatabase is set.
            onCreate(db);
        }
        
        private void createDatabase(SQLiteDatabase db)
        {
        	// Each ObservedRecord row is one sight, linked to its group only by the GroupID value.
        	// SQLite gives DOUBLE columns REAL affinity and BOOLEAN columns NUMERIC affinity, so
        	// the toward flag is held as a number.
        	String sql = String.format("CREATE table %s ("
        			+ "%s integer NOT NULL primary key, %s integer, %s TEXT, %s DOUBLE, %s DOUBLE, %s TEXT, %s DOUBLE, %s INTEGER, "
        			+ "%s DOUBLE, %s DOUBLE, %s DOUBLE, %s DOUBLE, %s DOUBLE, %s DOUBLE, %s DOUBLE, %s BOOLEAN, %s DOUBLE, %s DOUBLE)", 
        			OR_TABLE, 
        			OR_C_ID,
        			OR_C_GID,OR_C_OBJECT,OR_C_GHA,OR_C_DEC,OR_C_GMT,
        			OR_C_Ho, OR_C_LIMB,
        			OR_C_EYE_LEVEL, OR_C_INDEX_CORRECTION, OR_C_AP_LONG, OR_C_AP_LAT,
        			OR_C_Hc, OR_C_Z, OR_C_INTERCEPT_DISTANCE, OR_C_INTERCEPT_TOWARD, 
        			OR_C_RFIX_BEARING, OR_C_RFIX_DISTANCE);
        	
        	Log.d(TAG, "Created " + "SQLite database: " + sql);
        	db.execSQL(sql);       
        	
        	// CreatedTime is filled by the CURRENT_TIMESTAMP default, because no insert in this
        	// class supplies it.
        	sql = String.format("CREATE table %s ("
        			+ "%s integer NOT NULL primary key, %s integer, %s TEXT, %s TEXT, %s date default CURRENT_TIMESTAMP, %s DOUBLE, %s DOUBLE)", 
        			GOR_TABLE, 
        			GOR_C_ID,
        			GOR_C_TRIP_ID, 
        			GOR_C_NAME,
        			GOR_C_NOTE,
        			GOR_C_CREATE_TIME,
        			GOR_C_LIKELY_LAT,
        			GOR_C_LIKELY_LONG
        			);
        	
        	Log.d(TAG, "Created " + "SQLite database: " + sql);
        	db.execSQL(sql);
        	
        	// Trip names are treated as unique, but only InsertTrip's check through
        	// isTripObjectExisted keeps that rule; the schema does not.
        	sql = String.format("CREATE table %s ("
        			+ "%s integer NOT NULL primary key,%s TEXT, %s TEXT, %s date default CURRENT_TIMESTAMP)", 
        			TRIP_TABLE, 
        			TRIP_C_ID,
        			TRIP_C_NAME,
        			TRIP_C_NOTE,
        			TRIP_C_CREATE_TIME
        			);
        	
        	Log.d(TAG, "Created " + "SQLite database: " + sql);
        	db.execSQL(sql);
        	//------------------------------------------
        	//Initialize default trip.
        	//------------------------------------------       	
        	sql = String.format("INSERT INTO %s ( %s , %s ) VALUES('%s','my first trip')", 
        			TRIP_TABLE, 
        			TRIP_C_NAME, TRIP_C_NOTE,
        			"defaultTrip");
        	Log.d(TAG, "Created " + "SQLite database: " + sql);
        	db.execSQL(sql);    
        	//------------------------------------------
        	//Initialize default Group.
        	//------------------------------------------
        	sql = String.format("INSERT INTO %s ( %s , %s , %s , %s , %s ) VALUES('%s',1,'my first group', 0, 0)", 
        			GOR_TABLE, 
        			GOR_C_NAME,
        			GOR_C_TRIP_ID, 
        			GOR_C_NOTE,
        			GOR_C_LIKELY_LAT,
        			GOR_C_LIKELY_LONG, 
        			"defaultGroup");
        	Log.d(TAG, "Created " + "SQLite database: " + sql);
        	db.execSQL(sql);  
        }
    }

    /**
     * Both are set by open(). Every query method dereferences mDb, so none of them may be called
     * before open().
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

 // ObservedRecord_table
    static final String OR_TABLE = "ObservedRecord";
	/**
	 * OR_C_ID, GOR_C_ID and TRIP_C_ID are all BaseColumns._ID ("_id"), so one name can be used for
	 * another's table, as getGroupID does.
	 */
	static final String OR_C_ID = BaseColumns._ID;
	/**
	 * Holds a GroupObservedRecord _id. No foreign key is declared, so only this class keeps the
	 * link consistent.
	 */
	static final String OR_C_GID = "GroupID";
	static final String OR_C_OBJECT = "Object";
	static final String OR_C_GHA = "ObjectGha";
	static final String OR_C_DEC = "ObjectDec";

	static final String OR_C_GMT = "ObservedGmtTime";
	static final String OR_C_Ho = "ObservedAltitude";
	static final String OR_C_LIMB = "ObservedLimb";
	static final String OR_C_EYE_LEVEL = "EyeLevel";
	static final String OR_C_INDEX_CORRECTION = "IndexCorrection";


	static final String OR_C_AP_LONG = "AssumedLongitude";
	static final String OR_C_AP_LAT = "AssumedLatitude";

	static final String OR_C_Hc = "CalculatedAltitude";
	static final String OR_C_Z = "CalculatedAzithmus";

	static final String OR_C_INTERCEPT_DISTANCE = "InterceptDistance";
	static final String OR_C_INTERCEPT_TOWARD = "InterceptTowardObject";

	static final String OR_C_RFIX_BEARING = "RunningFixBearing";
	static final String OR_C_RFIX_DISTANCE = "RunningFixDistance";
	
	 // GroupObservedRecord_table
    static final String GOR_TABLE = "GroupObservedRecord";
	static final String GOR_C_ID = BaseColumns._ID;
	static final String GOR_C_TRIP_ID = "TripID";
	static final String GOR_C_NAME = "Name";
	static final String GOR_C_NOTE = "Note";
	static final String GOR_C_CREATE_TIME = "CreatedTime";
	static final String GOR_C_LIKELY_LAT = "LikelyLatitude";
	static final String GOR_C_LIKELY_LONG = "LikelyLongitude";	
	
	// Trip_table
    static final String TRIP_TABLE = "Trip";
	static final String TRIP_C_ID = BaseColumns._ID;
	static final String TRIP_C_NAME = "Name";
	static final String TRIP_C_NOTE = "Note";
	static final String TRIP_C_CREATE_TIME = "CreatedTime";

    public DBHelper(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Each call builds a new helper, and getWritableDatabase creates or upgrades the schema on
     * first use. A failure to open surfaces as SQLiteException, a subclass of the declared
     * SQLException. Returns this so that calls can be chained.
     */
    public DBHelper open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the database it opened. mDb is not cleared, so open() must be
     * called again before any further query.
     */
    public void close() {
        mDbHelper.close();
    }
    
    public boolean isOpen() {
    	// Reports the state of the handle set by open(), so it too requires open() to have run
    	// first.
    	if (mDb.isOpen())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
    
    //-------------------------------------------------------------------------------------------------------------------------
    // Observed_Record table
    //-------------------------------------------------------------------------------------------------------------------------
    ContentValues objectToContentValues(ObservedRecordObject object){
    	// Every column except _id is mapped, so SQLite assigns the id on insert and an update
    	// leaves it unchanged. GroupID must already be resolved by the caller.
    	ContentValues values = new ContentValues();
    	values.put(OR_C_GID, object.GroupID);
    	values.put(OR_C_OBJECT, object.Object);    	
    	values.put(OR_C_GHA, object.ObjectGha);
    	values.put(OR_C_DEC, object.ObjectDec);
    	values.put(OR_C_GMT, object.ObservedGmtTime.toString());
    	values.put(OR_C_Ho, object.ObservedAltitude);
    	values.put(OR_C_LIMB, object.ObservedLimb);
    	values.put(OR_C_EYE_LEVEL, object.EyeLevel);
    	values.put(OR_C_INDEX_CORRECTION, object.IndexCorrection);
    	values.put(OR_C_AP_LONG, object.AssumedLongitude);
    	values.put(OR_C_AP_LAT, object.AssumedLatitude);
    	values.put(OR_C_Hc, object.CalculatedAltitude);
    	values.put(OR_C_Z, object.CalculatedAzithmus);
    	values.put(OR_C_INTERCEPT_DISTANCE, object.InterceptDistance);
    	values.put(OR_C_INTERCEPT_TOWARD, object.InterceptTowardObject);
    	values.put(OR_C_RFIX_BEARING, object.RunningFixBearing);
    	values.put(OR_C_RFIX_DISTANCE, object.RunningFixDistance);
        
        return values;
    }
    
    /**
     * A sight counts as a duplicate when group, body, GMT time string and observed altitude all
     * match.
     */
    boolean isORObjectExisted(ObservedRecordObject object)
    {
    	long groupID = object.GroupID;
    	String observedObject = object.Object;
    	String gmtTime = object.ObservedGmtTime;
    	double observedAltitude = object.ObservedAltitude;
    	
    	// The altitude is bound as the text from Double.toString; for example, 35.5 becomes
    	// "35.5".
    	String[] args = {Integer.toString((int)groupID), observedObject, gmtTime, Double.toString(observedAltitude)};
		// The trailing " 1" is the orderBy argument, giving ORDER BY 1 on the first selected
		// column; it does not limit the rows. Only the row count is used here.
		Cursor c = mDb.query(OR_TABLE, new String[] {OR_C_ID}, "GroupID=? AND Object=? AND ObservedGmtTime=? AND ObservedAltitude=?",args, null, null, " 1");

		if (c == null || c.getCount()==0)
		{
			if (c != null) c.close();
			return false;
		}
		else
		{
			c.close();
			return true;
		}
    }
    
    //------------------------------------------------------------------------------------------
    //Observed Record 
    //------------------------------------------------------------------------------------------
    public int InsertObservedRecord(ObservedRecordObject object) {
    	// check if the group exists.  tripName = curTripName, group = object.GroupName
    	int groupID = 0;
    	// The group is looked up in the trip currently chosen in preferences, not in any trip
    	// carried by the object. GroupName must therefore exist in that working trip.
    	String tripName = PrefsActivity.getPrefWorkingTripName();

		// For example, on a freshly created database, "defaultGroup" in "defaultTrip" resolves to
		// 1.
		groupID = getGroupID(object.GroupName, tripName);   	        
		if (groupID < 0) {
			Log.e(TAG, "Error, group id = -1, tripName:"
					+ tripName + ", group name:" + object.GroupName);
			return -1;
		}
		// Writes the resolved id back into the caller's object, so both the duplicate check and
		// the stored row use it.
		object.GroupID = groupID;
    	
		if (isORObjectExisted(object))
		{
			Log.e(TAG, "Database insert error, object already existed");
			return -1;
		}
		
        ContentValues values = objectToContentValues(object);
        
        try {
        	// insertOrThrow makes a failed insert raise SQLException, which is then mapped to -1.
        	mDb.insertOrThrow(OR_TABLE, null, values);
        }
        catch(SQLException e)
	    {
        	Log.e("StarStruck", "SQL exception: " + e.toString());
	    	return -1;
	    } 
        // Success returns 0, not the new row id, so callers that need the id must query for it.
        return 0;
    }
    
    public int UpdateObservedRecord(ObservedRecordObject object) {
    	// check if the group exists.  tripName, group = object.GroupName
    	String tripName = PrefsActivity.getPrefWorkingTripName();
    	// As on insert, the group is resolved again in the working trip. An update can therefore
    	// move a record to another group when GroupName has changed.
    	int groupID = getGroupID(object.GroupName, tripName);   	        
		if (groupID < 0) {
			Log.e(TAG, "Error, group id = -1, tripName:"
					+ tripName + ", group name:" + object.GroupName);
			return -1;
		}
		object.GroupID = groupID;
    	
        ContentValues values = objectToContentValues(object);
        try {
	        // Rows are matched on object.ID, which has to come from a row read back, since
	        // GetObservedRecordObjectAtCursor sets it. The number of updated rows is ignored, so
	        // an ID with no row still returns 0.
	        String[] args = {Integer.toString(object.ID)};
	        mDb.update(OR_TABLE, values, OR_C_ID + "=?", args);
        }
        catch(SQLException e)
	    {
        	Log.e("StarStruck", "SQL exception: " + e.toString());
	    	return -1;
	    } 
        return 0;
    }
    
    public int DeleteAllObservedRecord() {
    	// A null where clause removes every sight, while groups and trips stay.
    	mDb.delete(OR_TABLE, null, null) ;
    	return 0;
    }

	public int DeleteObservedRecordByID(int id)
	{
		String[] args = {Integer.toString(id)};
		mDb.delete(OR_TABLE, OR_C_ID + "=? ", args);
		return 0;
	}
    public int DeleteObservedRecordByGroupID(int groupID)
    {
    	String[] args = {Integer.toString(groupID)};
    	// Removes all sights of one group without touching the group row. The group delete methods
    	// call this before removing the group itself.
    	mDb.delete(OR_TABLE, OR_C_GID + "=? ", args);
    	return 0;
    }
    public int DeleteObservedRecordByGroupName(String groupName, String tripName)
    {
    	// An unknown group or trip resolves to -1. No insert or update in this class ever stores
    	// -1 as a GroupID, so the delete then removes nothing.
    	int groupID = getGroupID(groupName, tripName);
    	DeleteObservedRecordByGroupID(groupID);
    	return 0;
    }
    public int GetObservedRecordCountByObservedBody(String observedBody)
	 {
		 int count = 0;
		 String[] args = {observedBody};
		 // Counts sights of one body across every group and trip.
		 Cursor c = mDb.rawQuery("select * from ObservedRecord where Object=?", (args));
		 count = c.getCount();
		 c.close();
		 return count;
	 }
    
    //Get total observed record count
    public int GetObservedRecordCount() {
    	int count = 0;
    	// Whole rows are selected only to read getCount, and the count covers all groups and
    	// trips.
    	Cursor c = mDb.rawQuery("select * from ObservedRecord", null);
    	if (c == null ) return 0;
    	count = c.getCount();
    	c.close();
    	return count;
    }
    
    //Get observed record count that within a group
    public int GetObservedRecordCount(String curGroupName, String curTripName) {
    	int count = 0;
    	int groupID = 0;
    	// A missing group or trip resolves to -1, so the count comes out 0.
    	groupID = getGroupID(curGroupName, curTripName);
    	String[] args = {Integer.toString(groupID)};

    	Cursor c = mDb.rawQuery("select * from ObservedRecord where GroupID=?", args);
    	if (c == null ) return 0;
    	count = c.getCount();
    	c.close();
    	return count;
    }

    
    // Get cursor containing all the values  
    public Cursor GetObservedRecordCursor() {
    	// SQLite assigns rowids starting at 1, so _id > 0 selects every row. ORDER BY 1 sorts the
    	// rows by _id.
    	String[] args = {"0"};
    	Cursor c = mDb.query(OR_TABLE, new String[] {OR_C_ID, OR_C_GID, OR_C_OBJECT, OR_C_GHA, OR_C_DEC, OR_C_GMT, 
    			OR_C_Ho, OR_C_LIMB, OR_C_EYE_LEVEL, OR_C_INDEX_CORRECTION, OR_C_AP_LONG, OR_C_AP_LAT, 
    			OR_C_Hc, OR_C_Z, OR_C_INTERCEPT_DISTANCE, OR_C_INTERCEPT_TOWARD, OR_C_RFIX_BEARING, OR_C_RFIX_DISTANCE},
    			OR_C_ID+ ">?", args, null, null, " 1");
    	// An empty result returns null instead of an empty cursor, so callers must check for null.
    	// A non-null cursor is left before its first row and belongs to the caller, who must move
    	// it and close it.
    	if (c == null || c.getCount()==0)
		{
			if (c != null) c.close();
			return null;
		}
		else
		{			
			return c;
		}
    } 
    
    // Get cursor containing all the values of a group
    public Cursor GetObservedRecordCursor(String curGroupName, String curTripName) {
    	
   	    int groupID = 0;
   	    // Follows the same ordering and null-on-empty rules as the unfiltered overload. An unknown
   	    // group resolves to -1 and so yields null.
   	    groupID = getGroupID(curGroupName, curTripName);    	
    	String[] args = {Integer.toString(groupID)};
    	
    	Cursor c = mDb.query(OR_TABLE, new String[] {OR_C_ID, OR_C_GID, OR_C_OBJECT, OR_C_GHA, OR_C_DEC, OR_C_GMT, 
    			OR_C_Ho, OR_C_LIMB, OR_C_EYE_LEVEL, OR_C_INDEX_CORRECTION, OR_C_AP_LONG, OR_C_AP_LAT, 
    			OR_C_Hc, OR_C_Z, OR_C_INTERCEPT_DISTANCE, OR_C_INTERCEPT_TOWARD, OR_C_RFIX_BEARING, OR_C_RFIX_DISTANCE},
    			OR_C_GID + "=?", args, null, null, " 1");

    	if (c == null || c.getCount()==0)
		{
			if (c != null) c.close();
			return null;
		}
		else
		{			
			return c;
		}
    }
   
    /**
     * Reads the row at the cursor's current position, which the caller must already have moved to.
     * Each call runs getGroupName as a separate query, so mDb must still be open, and the group
     * name is null if the group row no longer exists. Any exception is logged and null is
     * returned.
     */
    public ObservedRecordObject GetObservedRecordObjectAtCursor(Cursor c)
    {
    	if (c == null) return null;
    	ObservedRecordObject object = null;
    	try
    	{  		
    		String groupName = getGroupName(c.getInt(c.getColumnIndex(OR_C_GID)));
			String observedObject = c.getString(c.getColumnIndex(OR_C_OBJECT));
			double gha = c.getDouble(c.getColumnIndex(OR_C_GHA));
			double dec = c.getDouble(c.getColumnIndex(OR_C_DEC));
			
			String gmtTime = c.getString(c.getColumnIndex(OR_C_GMT));
			double observedAltitude = c.getDouble(c.getColumnIndex(OR_C_Ho));
			int observedLimb = c.getInt(c.getColumnIndex(OR_C_LIMB));
			double eyeLevel = c.getDouble(c.getColumnIndex(OR_C_EYE_LEVEL));
			double indexCorrection = c.getDouble(c.getColumnIndex(OR_C_INDEX_CORRECTION));
			double assumedLatitude = c.getDouble(c.getColumnIndex(OR_C_AP_LAT));
			double assumedLongitude = c.getDouble(c.getColumnIndex(OR_C_AP_LONG));
			double calculatedAltitude = c.getDouble(c.getColumnIndex(OR_C_Hc));		
			double calculatedAzithmus = c.getDouble(c.getColumnIndex(OR_C_Z));
			double interceptDistance = c.getDouble(c.getColumnIndex(OR_C_INTERCEPT_DISTANCE));
			// The toward flag is stored as a number, and any value above zero reads as true.
			boolean isTowardsObject = (c.getInt(c.getColumnIndex(OR_C_INTERCEPT_TOWARD))>0);
			double runningFixBearing = c.getDouble(c.getColumnIndex(OR_C_RFIX_BEARING));
			double runningFixDistance = c.getDouble(c.getColumnIndex(OR_C_RFIX_DISTANCE));
			
			object = new ObservedRecordObject(groupName, observedObject, gha, dec, gmtTime, 
					observedAltitude, observedLimb, eyeLevel, indexCorrection, assumedLatitude, assumedLongitude, 
					calculatedAltitude, calculatedAzithmus,interceptDistance,isTowardsObject,
					runningFixBearing,runningFixDistance);
			
			// The _id is set after construction because the constructor takes none.
			// UpdateObservedRecord depends on this value.
			object.ID = c.getInt(c.getColumnIndex(OR_C_ID));
			
			
    	}
    	catch (Exception ex)
    	{
    		Log.e("StarStruck", "Exception,  ex: " + ex.toString());
    	}
    	
    	return object;
    }
    //-------------------------------------------------------------------------------------------------------------------------
    // Group Observed Record table
    //-------------------------------------------------------------------------------------------------------------------------
    
    int getGroupID(String curGroupName, String curTripName)
    {
    	Cursor c;
    	
    	// A name matches only within its trip, so the same group name may exist in several trips.
    	// An unknown trip gives tripID -1, which matches no group.
    	int tripID = getTripID(curTripName);

		String[] args = {curGroupName, ""+tripID};
		c = mDb.query(GOR_TABLE, new String[] {GOR_C_ID}, GOR_C_NAME +"=? AND "
				+ GOR_C_TRIP_ID +" =?", args, null, null, " 1");
    	
    	if (c == null || c.getCount()==0)
		{
    		if (c != null) c.close();
    		return -1;
		}
    	else
    	{
    		c.moveToFirst();
			// OR_C_ID is the same "_id" column name as GOR_C_ID, so this reads the group id.
			int ret = c.getInt(c.getColumnIndex(OR_C_ID));
			c.close();
			return ret;
    	}
    }
    String getGroupName(int groupID)
    {
    	Cursor c;
    	String[] args = {Integer.toString(groupID)};
		// Returns the group's name, or null when no group has that id.
		c = mDb.query(GOR_TABLE, new String[] {GOR_C_NAME}, GOR_C_ID + "=? ", 
				args , null, null, " 1");
		
    	if (c == null || c.getCount()==0)
		{
    		if (c != null) c.close();
    		return null;
		}
    	else
    	{
    		c.moveToFirst();
			String ret = c.getString(c.getColumnIndex(GOR_C_NAME));
			c.close();
			return ret;
    	}
    }
    
    String getFirstGroupName(String tripName)
    {
    	Cursor c;    	
    	String[] args = {""+getTripID(tripName)};
		// Returns the name that sorts first, because ORDER BY 1 sorts the single selected column.
		// An unknown trip or a trip with no groups returns null.
		c = mDb.query(GOR_TABLE, new String[] {GOR_C_NAME}, GOR_C_TRIP_ID + "=? ",
				args, null, null, " 1");
		
		if (c == null || c.getCount()==0)
		{
			if (c != null) c.close();
			return null;
		}
		else
		{
			c.moveToFirst();
			String ret = c.getString(c.getColumnIndex(GOR_C_NAME));
			c.close();
			return ret;
		}
    }
    //Get total group observed record count
    public int GetGroupObservedRecordCount() {
    	int count = 0;
    	Cursor c = mDb.rawQuery("select * from GroupObservedRecord", null);
    	if (c == null ) return 0;
    	count = c.getCount();
    	c.close();
    	return count;
    }
    //Get total group observed record count for a Trip
    public int GetGroupObservedRecordCount(String tripName) {
    	int count = 0;
    	
    	int tripID = getTripID(tripName);
    	
    	// tripID is concatenated into the SQL as a number rather than bound. An unknown trip gives
    	// -1 and therefore a count of 0.
    	final String MY_QUERY = "select * from " + GOR_TABLE + " WHERE " + GOR_C_TRIP_ID+ "=" + tripID; 
    	Cursor c = mDb.rawQuery(MY_QUERY, null);
    	if (c == null ) return 0;
    	count = c.getCount();
    	c.close();
    	return count;
    }
    
    // Get cursor containing all the values
    public Cursor GetGroupObservedRecordCursor() {
    	String[] args = {"0"};
    	// Only the id, trip id, name and position columns are selected, and
    	// GetGroupObservedRecordObjectAtCursor reads only these. Results are ordered by _id, and
    	// the cursor rules match GetObservedRecordCursor.
    	Cursor c = mDb.query(GOR_TABLE, new String[] {GOR_C_ID, GOR_C_TRIP_ID, GOR_C_NAME, GOR_C_LIKELY_LAT, GOR_C_LIKELY_LONG},
    			GOR_C_ID+ ">?", args, null, null, " 1");
    	if (c == null || c.getCount()==0)
		{
			if (c != null) c.close();
			return null;
		}
		else
		{			
			return c;
		}
    }    
    // Get cursor containing all the values of a trip
    public Cursor GetGroupObservedRecordCursor(String tripName) {
    	
    	// An unknown trip name binds "-1", so the query finds nothing and null is returned.
    	String[] args = {""+getTripID(tripName)};
    	Cursor c = mDb.query(GOR_TABLE, new String[] {GOR_C_ID, GOR_C_TRIP_ID, GOR_C_NAME, GOR_C_LIKELY_LAT, GOR_C_LIKELY_LONG},
    			GOR_C_TRIP_ID+ "=?", args, null, null, " 1");
    	
    	if (c == null || c.getCount()==0)
		{
			if (c != null) c.close();
			return null;
		}
		else
		{			
			return c;
		}
    }
    /**
     * Builds the group from the current row and runs getTripName as an extra query to turn TripID
     * into a name. Any exception is logged and null is returned.
     */
    public GroupObservedRecordObject GetGroupObservedRecordObjectAtCursor(Cursor c)
    {
    	if (c == null) return null;
    	GroupObservedRecordObject object = null;
    	try
    	{   
    		int groupID = c.getInt(c.getColumnIndex(GOR_C_ID));
			int tripID = c.getInt(c.getColumnIndex(GOR_C_TRIP_ID));
			String tripName = getTripName(tripID);
			String groupName = c.getString(c.getColumnIndex(GOR_C_NAME));
			double lat = c.getDouble(c.getColumnIndex(GOR_C_LIKELY_LAT));
			double lon = c.getDouble(c.getColumnIndex(GOR_C_LIKELY_LONG));
	
			object = new GroupObservedRecordObject(groupID, groupName,tripName,lat,lon);
    	}
    	catch (Exception ex)
    	{
    		Log.e("StarStruck", "Exception,  ex: " + ex.toString());
    	}
    	return object;
    }
   
    public int DeleteGroupObservedRecord(int groupID)
    {
    	// Sights are deleted before the default check, so the default group loses its records even
    	// though its row is kept.
    	DeleteObservedRecordByGroupID(groupID);
    	
    	String groupName = getGroupName(groupID);    	
    	// The default group is recognised by name here, but by _id 1 in
    	// DeleteObservedRecordGroupByTripName.
    	if (groupName.equals("defaultGroup"))
    	{
    		Log.d("StarStruck", "Do not delete default group");
    		return 0;
    	}
    	
		String[] args = {""+groupID};
		mDb.delete(GOR_TABLE, GOR_C_ID + "=? ", args);
    	return 0;
    }
    
    public int DeleteGroupObservedRecord(String groupName, String tripName)
    {
    	// Follows the same order as the id overload: records are removed first, then the given
    	// name is checked.
    	DeleteObservedRecordByGroupName(groupName, tripName);
    	
    	if (groupName.equals("defaultGroup"))
    	{
    		Log.d("StarStruck", "Do not delete default group");
    		return 0;
    	}
    	
		// Name and trip id together select the group, so a same-named group in another trip is
		// untouched.
		String[] args = {groupName, ""+getTripID(tripName)};
		mDb.delete(GOR_TABLE, GOR_C_NAME + "=? AND " + GOR_C_TRIP_ID + "=?", args);
    	
    	return 0;
    }
    
    void DeleteObservedRecordGroupByTripName(String tripName)
    {
    	int tripID = getTripID(tripName);
    	
    	// The subquery collects every group id of the trip, the default group included, so all of
    	// the trip's sights are removed in one statement. For tripID 1, this deletes each record
    	// whose GroupID is among the ids of groups with TripID=1.
    	String sql = String.format("DELETE FROM %s WHERE %s in (select %s from %s where %s=%d)",
    			OR_TABLE, OR_C_GID, GOR_C_ID, GOR_TABLE, GOR_C_TRIP_ID, tripID);
		mDb.execSQL(sql);
		
		// the group with _id 1 is the default group and is kept
    	sql = String.format("DELETE FROM %s WHERE %s=%d AND %s<>1",
    			GOR_TABLE, GOR_C_TRIP_ID, tripID, GOR_C_ID);
    	// Then removes the trip's groups except _id 1, so clearing the default trip leaves its
    	// default group in place.
    	mDb.execSQL(sql);
   }
    
    /**
     * Serves as the duplicate test before a group is inserted: the same name within the same trip.
     */
    boolean isGORObjectExisted(GroupObservedRecordObject object)
    {
    	String groupName = object.GroupName;
    	String tripName = object.TripName;
    	String[] args = {groupName, ""+getTripID(tripName)};
		Cursor c = mDb.query(GOR_TABLE, new String[] {GOR_C_ID}, 
			GOR_C_NAME + "=? AND " + GOR_C_TRIP_ID + "=?",args, null, null, " 1");

		if (c == null || c.getCount()==0)
		{
			if (c != null) c.close();
			return false;
		}
		else
		{
			c.close();
			return true;
		}
    }
    
    //------------------------------------------------------
    //return value:
    // -1: error
    // 0: success
    //------------------------------------------------------
    public int InsertGroupObservedRecord(GroupObservedRecordObject object) {
    	
    	if (isGORObjectExisted(object))
		{
			Log.e(TAG, "Database insert error, object already existed");
			return -1;
		}
    	
    	String tripName = object.TripName;
        // The trip is stored by its _id, resolved from the name through getTripID.
        int tripID = getTripID(tripName);
        
        // Note is not set, and CreatedTime takes its column default.
        ContentValues values = new ContentValues();
        values.put(GOR_C_NAME, object.GroupName);
        values.put(GOR_C_TRIP_ID, tripID);
        values.put(GOR_C_LIKELY_LAT, object.LikelyLatitude);
        values.put(GOR_C_LIKELY_LONG, object.LikelyLongitude);
        
        try {
        	mDb.insertOrThrow(GOR_TABLE, null, values);
        }
        catch(SQLException e)
	    {
        	Log.e("StarStruck", "SQL exception: " + e.toString());
	    	return -1;
	    }
        return 0;
    }
    
    //------------------------------------------------------------------------------------------
    //Trip_Record 
    //------------------------------------------------------------------------------------------
    int getTripID(String curTripName)
    {
    	Cursor c;
		String[] args = {curTripName};
		// Returns the first matching _id or -1. Other methods pass that -1 directly into their own
		// queries instead of stopping.
		c = mDb.query(TRIP_TABLE, new String[] {TRIP_C_ID}, TRIP_C_NAME + "=? ", args, null, null, " 1");
		
    	if (c == null || c.getCount()==0)
		{
    		if (c != null) c.close();
    		return -1;
		}
    	else
    	{
    		c.moveToFirst();
			int ret = c.getInt(c.getColumnIndex(TRIP_C_ID));
			c.close();
			return ret;
    	}
    }
    String getTripName(int tripID)
    {
    	Cursor c;
    	String[] args = {Integer.toString(tripID)};
		// Returns null when no trip has that id; GetGroupObservedRecordObjectAtCursor then passes
		// the null on as the trip name.
		c = mDb.query(TRIP_TABLE, new String[] {TRIP_C_NAME}, 
				TRIP_C_ID + "=? ", args, null, null, " 1");
		
    	if (c == null || c.getCount()==0)
		{
    		if (c != null) c.close();
    		return null;
		}
    	else
    	{
    		c.moveToFirst();
			String ret = c.getString(c.getColumnIndex(TRIP_C_NAME));
			c.close();
			return ret;
    	}
    }
    //Get total trip count
    public int GetTripCount() {
    	int count = 0;
    	Cursor c = mDb.rawQuery("select * from Trip", null);
    	if (c == null ) return 0;
    	count = c.getCount();
    	c.close();
    	return count;
    }
    // Get cursor containing all the values
    public Cursor GetTripCursor() {
    	String[] args = {"0"};    	
    	// Ordered by _id. Returns null when empty; otherwise the caller must position and close
    	// the cursor. CreatedTime is not selected.
    	Cursor c = mDb.query(TRIP_TABLE, new String[] { TRIP_C_ID, TRIP_C_NAME, TRIP_C_NOTE },
    			TRIP_C_ID+ ">?", args, null, null, " 1");
    	if (c == null || c.getCount()==0)
		{
			if (c != null) c.close();
			return null;
		}
		else
		{			
			return c;
		}
    }  
    public Cursor GetTripWithGroupCursor() {
    	// Returns only trips that at least one group references. While the default group exists,
    	// the default trip is among them.
    	Cursor c = mDb.rawQuery("select * from Trip where _id in(select TripID from GroupObservedRecord)",null);
    	if (c == null || c.getCount()==0)
		{
			if (c != null) c.close();
			return null;
		}
		else
		{			
			return c;
		}
    }  
    /**
     * Unlike the other readers, a failure still returns a TripObject, holding whichever fields
     * were set before the exception.
     */
    public TripObject GetTripObjectAtCursor (Cursor c)
    {
    	if (c == null) return null;
    	TripObject object = new TripObject();
    	try
    	{
    		object.ID = c.getInt(c.getColumnIndex(TRIP_C_ID));
    		object.Name = c.getString(c.getColumnIndex(TRIP_C_NAME));
    		object.Note = c.getString(c.getColumnIndex(TRIP_C_NOTE));

    	}
    	catch (Exception ex)
    	{
    		Log.e("StarStruck", "Exception,  ex: " + ex.toString());
    	}
    	
    	return object;
    }
    
    public int DeleteTrip(String tripName)
    {
    	// The trip's sights and non-default groups are removed before the default check, so
    	// deleting defaultTrip empties it but keeps the trip row.
    	DeleteObservedRecordGroupByTripName(tripName);
    	
    	if (tripName.equals("defaultTrip"))
    	{
    		Log.d("StarStruck", "Do not delete default trip");
    		return 0;
    	}
    	
		String[] args = {tripName};
		mDb.delete(TRIP_TABLE, TRIP_C_NAME + "=? ", args);
    	
    	return 0;
    }
    
    boolean isTripObjectExisted(TripObject object)
    {
    	String name = object.Name;
    	
    	String[] args = {name};
		// Trips are matched by name alone.
		Cursor c = mDb.query(TRIP_TABLE, new String[] {TRIP_C_ID}, 
			TRIP_C_NAME + "=?",args, null, null, " 1");

		if (c == null || c.getCount()==0)
		{
			if (c != null) c.close();
			return false;
		}
		else
		{
			c.close();
			return true;
		}
    }
    
    //------------------------------------------------------
    //return value:
    // -1: error
    // 0: success
    //------------------------------------------------------
    public int InsertTrip(TripObject object) {
    	// Name is the only uniqueness check, so Note may repeat. Returns -1 for a duplicate or an
    	// SQL error and 0 on success.
    	if (isTripObjectExisted(object))
		{
			Log.e(TAG, "Database insert error, object already existed");
			return -1;
		}
        
        ContentValues values = new ContentValues();
        // CreatedTime takes its CURRENT_TIMESTAMP default, and SQLite assigns the _id.
        values.put(TRIP_C_NAME, object.Name);
        values.put(TRIP_C_NOTE, object.Note);
        try {
        	mDb.insertOrThrow(TRIP_TABLE, null, values);
        }
        catch(SQLException e)
	    {
        	Log.e("StarStruck", "SQL exception: " + e.toString());
	    	return -1;
	    } 
        
        return 0;
    }
}
