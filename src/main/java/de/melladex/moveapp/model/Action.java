/*
 * Holds one hourly entry of a day's record (hour, action type, strength and video path) and
 * converts it to and from a plain map keyed "hour", "action", "strength" and "video". populate
 * fills an existing instance from such a map and returns it, and toMap builds the reverse. The
 * type is stored as its string value, so reading it back goes through ActionType.from.
 */
package de.melladex.moveapp.model;

import java.util.HashMap;
import java.util.Map;

public class Action {
    static final String TAG = Action.class.getSimpleName();

    private int hour;
    private String videoPath;
    private Integer  strength;
    private ActionType type;

    public Action() {
    }

    public Action(Integer hour, ActionType type,
                  Integer strength, String videoPath) {
        this.setHour(hour);
        this.setType(type);
        this.setStrength(strength);
        this.setVideoPath(videoPath);
    }

    /**
     * Each value is cast without checks. A missing "hour" unboxes null into the int setter and
     * throws NullPointerException, while a missing or unmatched "action" becomes Unknown.
     */
    public static Action populate(Action action, Map actionData) {
        action.setHour((Integer) actionData.get("hour"));
        action.setType(ActionType.from((String) actionData.get("action")));
        action.setStrength((Integer) actionData.get("strength"));
        action.setVideoPath((String) actionData.get("video"));
        return action;
    }

    /**
     * getType() must be non-null here, or getValue throws.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("hour", getHour());
        map.put("action", getType().getValue());
        map.put("strength", getStrength());
        map.put("video", getVideoPath());
        return map;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public Integer getStrength() {
        return strength;
    }

    public void setStrength(Integer strength) {
        this.strength = strength;
    }

    public ActionType getType() {
        return type;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

}
