/*
 * Holds one day's record (an id, a date string and a list of hourly Action entries) and converts
 * it to and from a plain map. populate reads "_id", "day" and the "actions" list, building each
 * entry through Action.populate. toMap writes "day" and "actions" but leaves the id out.
 * createBewegung replaces the list with 24 placeholder entries, one per hour from 0 to 23.
 */
package de.melladex.moveapp.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bewegung {
    static final String TAG = Bewegung.class.getSimpleName();
    private String _id;
    private String  date;
    private List<Action> actions;


    public Bewegung() {
    }

    public Bewegung(String date) {
        this.setDate(date);
        this.setActions(new ArrayList<Action>());
    }

    /**
     * The map must contain an "actions" list; without it the loop throws NullPointerException.
     * Entries keep the list's order and are not sorted by hour.
     */
    public static Bewegung populate(Bewegung bewegung, Map bewegungData) {
        bewegung.setId((String) bewegungData.get("_id"));
        bewegung.setDate((String) bewegungData.get("day"));
        List<Action> actions = new ArrayList<>();
        List<Map> actionsData = (List<Map>) bewegungData.get("actions");
        for (int i = 0; i < actionsData.size(); i++) {
            Action action = new Action();
            Map actionData = actionsData.get(i);
            actions.add(Action.populate(action, actionData));
        }
        bewegung.setActions(actions);
        return bewegung;
    }

    /**
     * Each placeholder has type Unknown, strength 0 and an empty video path, so the entry for hour
     * i sits at index i.
     */
    public static Bewegung createBewegung(Bewegung bewegung) {
        List<Action> actions = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            Action action = new Action(i, ActionType.Unknown,0, "");
            actions.add(action);
        }
        bewegung.setActions(actions);
        return bewegung;
    }


    /**
     * actions must be non-null, so a Bewegung made with the no-arg constructor needs setActions or
     * createBewegung first.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("day", this.getDate());
        List<Map> actionsMap = new ArrayList<>();
        for (Action action: this.actions) {
            Map actionMap = action.toMap();
            actionsMap.add(actionMap);
        }
        map.put("actions", actionsMap);
        return map;
    }
    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<Action> getActions() {
        return actions;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

}
