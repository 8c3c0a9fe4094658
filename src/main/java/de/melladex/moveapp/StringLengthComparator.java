package de.melladex.moveapp;

import java.util.Comparator;

/** Orders strings by length, shortest first. */
public class StringLengthComparator implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        return Integer.compare(a.length(), b.length());
    }
}
