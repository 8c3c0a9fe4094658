/*
 * Shared string keys: the database name and column names, intent extra names, SharedPreferences
 * keys that Application reads, and keys for video and document type. Some constants share a value,
 * such as PARAM_HOUR and EXTRA_MEDICINE_HOUR, so a value alone does not show which use it belongs
 * to.
 */
package de.melladex.moveapp;

public class Const {
    //Database Tables
    public static final String DB_NAME = "movedb";
    public static final String PARAM_DAY = "day";
    public static final String PARAM_HOUR = "hour";
    public static final String PARAM_MINUTES = "minutes";
    public static final String PARAM_TIME = "time";
    public static final String PARAM_ACTIONS = "actions";
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_ID = "_id";



    //Intent extras
    public static final String EXTRA_MEDICINE_NAME = "medicineName";
    public static final String EXTRA_MEDICINE_HOUR = "hour";
    public static final String EXTRA_MEDICINE_MINUTES = "minutes";


    public static final String PARAM_NAME = "name";
    public static final String PARAM_MEDICINE = "medicine";
    public static final String PARAM_STRENGTH = "strength";

    //Shared Preferences
    public static final String PREF_FIRST_RUNNING = "first.running";
    /**
     * Read by Application.getReminder, which returns false while the key is unset.
     */
    public static final String PREF_REMINDER = "reminder";


    // Video
    public static final String PARAM_VIDEO = "video";

    //Document
    public static final String PARAM_DOC_TYPE = "doctype";





}
