/*
 * Plain holder for a trip record's id, name and note, plus the default trip name.
 */
package com.cyletro.starstruck;

public class TripObject {
	
	public static final String DEFAULT_TRIP = "defaultTrip";
	public int ID;
	public String  Name;
	public String Note;
    
    public TripObject(String Name, String Note) {
    	this.Name = Name;
    	this.Note = Note;
    }
    
    public TripObject() {
    }

}
