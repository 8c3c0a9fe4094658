/*
 * Public fields describing one dated, hourly entry: a comment, several int values and flags, and a
 * list of UserMedi for that hour. Nothing here fills or checks them.
 */
package de.melladex.moveapp.objects;

import java.util.ArrayList;

public class MoveEntry {
    public    String dateString;
    public    String commentString;
    public    int entryHour;
    public    int moveValue;
    public    int tremorValue;
    public    int dysValue;

    public    ArrayList<UserMedi> medisForHour; // Medikamente pro Stunde
    public    int sleep;
    public    int onValue;
    public    int offValue;
    public    int uid;
    public    int hasvideo;
    public    Boolean isEmpty;
    public    Boolean isPreSelectForSleep;
}
