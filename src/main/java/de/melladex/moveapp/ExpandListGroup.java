/*
 * Holds a group name and its list of children; setChildren keeps the caller's list itself, so
 * later changes to that list show here.
 */
package de.melladex.moveapp;

import java.util.ArrayList;

public class ExpandListGroup {
    private String MenueText;
    private ArrayList<ExpandListChild> children;

    public String getName() {
        return MenueText;
    }

    public void setName(String MenueText) {
        this.MenueText = MenueText;
    }

    public ArrayList<ExpandListChild> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<ExpandListChild> Items) {
        children = Items;
    }
}
