/*
 * Callback interface that hands one String result back to its implementer.
 */
package de.melladex.moveapp;

public interface AsyncResponse {
    void processFinish(String output);

    class MoveAppApplication {
    }
}
