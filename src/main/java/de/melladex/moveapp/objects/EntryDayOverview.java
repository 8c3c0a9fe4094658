/*
 * Public fields holding a date string and int counters for videos, comments and several kinds of
 * hours; nothing here fills or checks them.
 */
package de.melladex.moveapp.objects;

public class EntryDayOverview {

    public    String dateString;
    public    int    videoCount;
    public    int    commentCount;
    public    int moveHouerCount;
    public    int sleepHourCount;
    public    int symptomHourCount;
    public    int tremorhourCount;

}
