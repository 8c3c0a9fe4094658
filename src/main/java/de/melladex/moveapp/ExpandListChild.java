/*
 * Holds a name and a tag string for one child row; each getter returns the value its setter last
 * stored.
 */
package de.melladex.moveapp;

public class ExpandListChild {
    private String SubNavi;
    private String MenueText;

    public String getName() {
        return SubNavi;
    }

    public void setName(String SubNavi) {
        this.SubNavi = SubNavi;
    }

    public String getTag() {
        return MenueText;
    }

    public void setTag(String MenueText) {
        this.MenueText = MenueText;
    }



}
