/*
 * Two callbacks, one for opening and one for closing a spinner.
 */
package de.melladex.moveapp.interfaces;

public interface OnSpinnerEventsListener {

    void onSpinnerOpened();
    void onSpinnerClosed();
}
