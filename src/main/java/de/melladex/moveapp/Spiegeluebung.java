package de.melladex.moveapp;

/**
 * One mirror exercise of raw/spiegelvideouebungen: its list label and the base names (no ".mp4")
 * of its start, main and end videos in the app's files directory. endVideo is "" when the
 * exercise has none.
 */
public class Spiegeluebung {

    public    String menueText;
    public    String startVideo;
    public    String endVideo;
    public    String videoText;
    public    String videoName;
    public    String videoFormat;

}
