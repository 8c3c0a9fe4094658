/*
 * Holds an HTTP status code and the answer text in public fields.
 */
package de.melladex.moveapp;

public class HttpAnswer {

    public int statusCode;
    public String json_answer;
    public HttpAnswer(int status, String answer) {
        this.statusCode = status;
        this.json_answer = answer;
    }
}
