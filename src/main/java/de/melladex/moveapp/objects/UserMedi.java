/*
 * Public fields for one scheduled medicine: name, id, amount, unit, time of day and description.
 */
package de.melladex.moveapp.objects;

public class UserMedi {
    public    String medname;
    public    Integer uid;
    public    String amount;
    public    String unit;
    public    String timestring;    // Uhrzeit 12:00
    public    String meddescription;


}
