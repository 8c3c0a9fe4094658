/*
 * Lists the kinds of action an hour can hold, each with the string written into maps, and maps
 * strings or ordinals back to a constant, falling back to Unknown.
 */
package de.melladex.moveapp.model;

public enum ActionType {
    Unknown("unknown"),
    Sleep("sleep"),
    Off("off"),
    On("on"),
    Run("run");
    final String value;
    ActionType(String value){
        this.value = value;
    }
    public String getValue() {
        return value;
    }
    public static boolean isValid(ActionType type) {
        if (type == Sleep || type == Off || type == On || type == Run)
            return true;
        else
            return false;
    }

    /**
     * isValid excludes Unknown, so "unknown" or null never matches in the loop and ends at the
     * Unknown fallback instead.
     */
    public static ActionType from(String actionKey) {
        for (ActionType type : ActionType.values()) {
            if (isValid(type) && type.getValue().equals(actionKey))
                return type;
        }
        return Unknown;
    }

    /**
     * Matches declaration order: 0 is Unknown, 1 Sleep, up to 4 Run. Any other number gives
     * Unknown.
     */
    public static ActionType from(int ord) {
        for (ActionType type : ActionType.values()) {
            if (type.ordinal() == ord)
                return type;
        }
        return Unknown;
    }
}
