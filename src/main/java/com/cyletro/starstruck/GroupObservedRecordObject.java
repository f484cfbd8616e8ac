/*
 * Plain data holder for a group record: an integer id, group and trip names, a likely latitude and
 * longitude, and a note, all public and mutable.
 */
package com.cyletro.starstruck;

public class GroupObservedRecordObject
{
    public static final String NOT_AVAILABLE  = "NotAvailable";
    public static final String DEFAULT_GROUP  = "defaultGroup";

    public  int    GroupID           ;
    public  String GroupName         ;
    public  String TripName          ;

    public  double LikelyLatitude    ;
    public  double LikelyLongitude   ;
    public  String Note              ;

    public  GroupObservedRecordObject ( int groupID, String groupName, String tripName, double likelyLatitude, double likelyLongitude )
    {
        GroupID                = groupID        ;
        GroupName              = groupName      ;
        TripName               = tripName       ;
        LikelyLatitude         = likelyLatitude ;
        LikelyLongitude        = likelyLongitude;
    }

    /**
     * Leaves every field at its Java default (0, null, 0.0); the five-argument constructor also
     * leaves Note null.
     */
    public GroupObservedRecordObject ()
    {
    }
}
