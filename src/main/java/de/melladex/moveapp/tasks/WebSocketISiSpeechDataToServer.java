/*
 * Runs one speech-analysis exchange over an OkHttp WebSocket. When the socket opens, onOpen sends
 * an init-session command, then the recorded file from disk as Base64 in a decode command, then
 * flush, and finally calls onClosing itself to send end-session and close. onMessage parses text
 * replies, joins the ASR hypothesis words into one string and hands it to asyncResponse. onFailure
 * hands asyncResponse an empty string instead.
 */
package de.melladex.moveapp.tasks;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import de.melladex.moveapp.AsyncResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class WebSocketISiSpeechDataToServer extends WebSocketListener {

    /**
     * onMessage and onFailure call this without a null check, so it has to be assigned before the
     * socket connects.
     */
    public AsyncResponse asyncResponse = null;

    Context context;
    AppCompatActivity activity;
    String recordFile;
    String filesDir;
    String user = "YOUR_USER_ID";
    String model = "lang_de_16k_theresiah_v4.bin";
    int precision = 2;
    /**
     * Filled in onOpen, so a second onOpen on the same instance would append every feature name
     * again.
     */
    JSONArray features = new JSONArray();
    private static final int NORMAL_CLOSURE_STATUS = 1000;
    /**
     * Field initializers run before the constructor body, so these sixteen random characters exist
     * as soon as the object is built.
     */
    String session = getSessionRndId(16);

    String type;

    /**
     * Only the path parts are stored; the file is read when the socket opens.
     */
    public WebSocketISiSpeechDataToServer(String filesDir, String recordFile) {
        this.filesDir = filesDir;
        this.recordFile = recordFile;
    }


    //--------------------------------------------
    // Methode onOpen
    //--------------------------------------------
    @Override
    public void onOpen(WebSocket webSocket, Response response)
    {


        JSONObject jsonInitObject = new JSONObject();
        try {
            jsonInitObject.put("command", "init-session");
            jsonInitObject.put("user", user);
            jsonInitObject.put("model", model);
            jsonInitObject.put("output_mode", "summary");

            jsonInitObject.put("precision", precision);
            // put returns the same array, so the chain appends nine feature names in this order.
            features.put("ASR").put("PHONES").put("PHONE_RATE").put("PRAAT")
                    .put("RMS").put("INTENSITY_TIME").put("INTENSITY_LEVEL").put("PITCH_TIME").put("PITCH_FREQUENCY");
            jsonInitObject.put("features", features);
        }
        catch(JSONException je) { je.printStackTrace(); }
        System.out.println("onOpenJSON: " + jsonInitObject);
        webSocket.send(String.valueOf(jsonInitObject));


        File file = new File(filesDir + "/", recordFile);

        System.out.println("FILELENGTH: " + file.length());

        // The buffer is sized from file.length(). A missing file reports length 0, the stream
        // constructor throws and the catch prints it, so an empty payload is still encoded and
        // sent.
        byte[] bytes = new byte[(int) file.length()];

        FileInputStream fis;
        try{
            fis = new FileInputStream(file);
            fis.read(bytes);
            fis.close();
        }catch(IOException e){
            e.printStackTrace();
        }

        JSONObject jsonDecodeObject = new JSONObject();
        try {
            jsonDecodeObject.put("command", "decode");
            String base64File = Base64.encodeToString(bytes,Base64.DEFAULT);
            jsonDecodeObject.put("data", base64File);
        }
        catch(JSONException je) { je.printStackTrace(); }
        System.out.println("decodeJSON: " + jsonDecodeObject);
        // OkHttp queues sends in call order, so the server gets init-session, decode, flush and
        // then end-session.
        webSocket.send(String.valueOf(jsonDecodeObject));

        JSONObject jsonFlushObject = new JSONObject();
        try {
            jsonFlushObject.put("command", "flush");
        }
        catch(JSONException je) { je.printStackTrace(); }
        System.out.println("decodeJSON: " + jsonFlushObject);
        webSocket.send(String.valueOf(jsonFlushObject));

        // Sending end-session and the close frame here means no further commands can follow on
        // this socket.
        onClosing(webSocket, NORMAL_CLOSURE_STATUS, "close");

    }

    //--------------------------------------------
    // Methode onMessage
    //--------------------------------------------
    @Override
    public void onMessage(WebSocket webSocket, String text) {
        try {
            JSONObject jsonObject = new JSONObject(text);
            largeLog("SCOUT AUSWERTUNG", jsonObject.toString());
            // Replies of 150 characters or fewer are only logged and never reach asyncResponse.
            if (text.length() > 150) {
                StringBuilder sb = new StringBuilder();
                // Words are joined with single spaces across all entries, e.g.
                // [{"HYP_0":["hallo"," welt"]},{"HYP_0":["gut"]}] gives "hallo welt gut". Without
                // an ASR key an empty string is forwarded.
                if (jsonObject.has("ASR")) {
                    JSONArray asrArray = jsonObject.getJSONArray("ASR");
                    for (int i = 0; i < asrArray.length(); i++) {
                        if (i > 0) {
                            sb.append(" ");
                        }
                        JSONObject asrJSONObject = asrArray.getJSONObject(i);
                        JSONArray hypArray = asrJSONObject.getJSONArray("HYP_0");
                        for (int j = 0; j < hypArray.length(); j++) {
                            if (j > 0) {
                                sb.append(" ");
                            }
                            sb.append(hypArray.getString(j).trim());
                        }
                    }
                }
                else {
                    sb.append("");
                }
                largeLog("SCOUT PROMPT", sb.toString());
                asyncResponse.processFinish(sb.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Logcat truncates long entries, so the content is logged in chunks
    public static void largeLog(String tag, String content) {
        // Recurses on the remainder, so a 9000-character message is logged as pieces of 4000, 4000
        // and 1000 under the same tag.
        if (content.length() > 4000) {
            Log.d(tag, content.substring(0, 4000));
            largeLog(tag, content.substring(4000));
        } else {
            Log.d(tag, content);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // Binary frames are only printed as hex and never forwarded.
        System.out.println("Receiving bytes : " + bytes.hex());
    }


    //--------------------------------------------
    // Methode onClosing
    //--------------------------------------------
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {

        JSONObject jsonCloseObject = new JSONObject();
        try {
            jsonCloseObject.put("command", "end-session");
        }
        catch(JSONException je) { je.printStackTrace(); }
        System.out.println("onCloseJSON: " + jsonCloseObject);
        // end-session is queued before the close frame, so OkHttp sends it first.
        webSocket.send(String.valueOf(jsonCloseObject));

        // The given code is passed on, but the reason is replaced by null.
        webSocket.close(code, null);
        System.out.println("Closing : " + code + " / " + reason);
    }


    //--------------------------------------------
    // Methode onFailure
    //--------------------------------------------
    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        System.out.println("Error : " + t.getMessage() + response);
        // The caller waits for a result, so a failed connection hands it an empty one.
        asyncResponse.processFinish("");
    }

    //--------------------------------------------
    // Methode getSessionRndId
    //--------------------------------------------
    private String getSessionRndId(int sessionIdLen){
        String sessionId="";
        String saltChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvxyz";
        StringBuilder salt = new StringBuilder(sessionIdLen);
        for (int i=0; i<sessionIdLen; i++) {
            // Math.random() is below 1, so the product truncated by the int cast is always a valid
            // index from 0 to saltChars.length() - 1.
            salt.append(saltChars.charAt((int) (Math.random() * saltChars.length())));
        }
        sessionId = salt.toString();
        return sessionId;

    }

}
