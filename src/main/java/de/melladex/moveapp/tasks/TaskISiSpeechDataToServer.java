/*
 * Sends a recorded audio file to a speech recognition service and passes the recognized text back
 * to the caller. doInBackground opens a session with a GET to init-session, posts the raw file
 * bytes to decode and takes "prompt" from the JSON answer. After a successful decode, it closes
 * the session with a GET to end-session. The fixed user, language, session and operation constants
 * build every query string. onPreExecute shows a progress dialog that the user cannot dismiss.
 * onPostExecute closes that dialog and hands the prompt, or an empty string if any step fails, to
 * delegate. sendAudioFile and decodedata also upload the file to decode, one as multipart form
 * data and one as a raw body.
 */
package de.melladex.moveapp.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import de.melladex.moveapp.AsyncResponse;
import de.melladex.moveapp.HttpAnswer;
import de.melladex.moveapp.JsonHelper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskISiSpeechDataToServer extends AsyncTask<String, Integer, String> {

    /**
     * Must be set before execute, because onPostExecute calls processFinish on it.
     */
    public AsyncResponse delegate = null;

    /**
     * Base address for the init-session, decode and end-session paths below.
     */
    public static final String serverURL = "https://speech-server.example";
    public static final String userName = "isi_speech_test_user_01";
    public static final String userLanguage = "isi_speech_test_lang_de_01";
    public static final String sessionTmp = "s890ALT123497139";
    public static final String optype = "isi_speech";


    /**
     * Owner of the progress dialog; the dialog is created in onPreExecute and dismissed in
     * onPostExecute.
     */
    private final Activity activity;
    private ProgressDialog dialog;
    private final String datapath;


    public TaskISiSpeechDataToServer(Activity c, String path){
        this.activity = c;
        this.datapath = path;
        System.out.println(" <<<  TaskISiSpeechDataToServer");
    }


    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Ihre Eingabe wird ausgewertet");
        // Non-cancelable, so the user waits until the background work ends either way.
        dialog.setCancelable(false);
        dialog.show();

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {

        dialog.dismiss();
        // Receives the recognized prompt, or an empty string when the session, upload or parsing
        // failed.
        delegate.processFinish(result);

    }

    @Override
    protected String doInBackground(String... strings) {

        URL url = null;

        // Stays empty unless the session opens, the upload succeeds and the answer carries a
        // prompt.
        String returnString = "";
        try {
            // The session key in this query must match the one used for decode and end-session, so
            // all three requests hit the same session.
            url = new URL(serverURL + "/hsa-asr-services/init-session?user=" + userName + "&lang=" + userLanguage + "&session=" + sessionTmp + "&optype=" + optype);

            try {
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                // HttpAnswer pairs the status code with the body text; the body is read from the
                // input stream.
                HttpAnswer urlAnswer = new HttpAnswer(urlConnection.getResponseCode(), convertStreamToString(urlConnection.getInputStream()));
                System.out.println("<< startSession: " + urlAnswer.json_answer+ " length: " + urlAnswer.json_answer.length());
                // The upload only happens after init-session answers with status SUCCESS.
                if (isSuccess(urlAnswer.json_answer)){
                    try {
                        url = new URL(serverURL + "/hsa-asr-services/decode?user=" + userName + "&session=" + sessionTmp + "&uttend=YES");
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("POST");

                        File file = new File(datapath);
                        // The whole file is held in one array sized by file.length() and written
                        // as the request body, with no multipart framing.
                        byte[] byteArray = new byte[(int) file.length()];

                        try (OutputStream os = urlConnection.getOutputStream(); FileInputStream fis = new FileInputStream(file)) {
                            fis.read(byteArray);
                            os.write(byteArray);
                        }

                        // Asking for the response code sends the request once the body has been
                        // written.
                        urlAnswer = new HttpAnswer(urlConnection.getResponseCode(), convertStreamToString(urlConnection.getInputStream()));
                        if (isSuccess(urlAnswer.json_answer)) {
                            results(urlAnswer.json_answer);
                            // The prompt is the recognized speech; results only logs the same
                            // answer.
                            returnString = (String) JsonHelper.toMap(new JSONObject(urlAnswer.json_answer)).get("prompt");

                            // The session is ended only after a successful decode; on any failure
                            // above it stays open.
                            endSession();
                        }
                    } catch (MalformedURLException e) {
                        System.out.println("<< decodedata e.getMessage() " + e.getMessage());
                        e.printStackTrace();
                    } catch (IOException e) {
                        System.out.println("<< decodedata e.printStackTrace() " + e.getLocalizedMessage());
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return returnString;
    }

    /**
     * Uploads the file as multipart form data, logs each response line and then ends the session.
     */
    private void sendAudioFile() {

        System.out.println("<< sendAudioFile: start");

        HttpURLConnection conn = null;
        DataOutputStream dos = null;


        try {
            File file = new File(datapath);
            System.out.println("datapath " + datapath + "Data lenght " + file.length());

            FileInputStream fis = new FileInputStream(new File(datapath));

            URL url = new URL(serverURL + "/hsa-asr-services/decode?user=" + userName + "&session=" + sessionTmp + "&uttend=YES");
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // The boundary "*****" declared here must match the separator lines written into the
            // body below.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");

            dos = new DataOutputStream(conn.getOutputStream());
            // Part header: the boundary line, a disposition naming the field "uploadedfile" with
            // the file path as filename, then a blank line before the data.
            dos.writeBytes("--" + "*****" + "\r\n");
            dos.writeBytes(
                    "Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
                            + datapath + "\"" + "\r\n");
            dos.writeBytes("\r\n");

            //create a buffer of maximum size
            int bytesAvailable = fis.available();

            // Chunks are capped at 1 MiB; each pass sizes its chunk from what the stream reports
            // as available.
            int maxBufferSize = 1024 * 1024;
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];
            //write file
            int bytesRead = fis.read(buffer, 0, bufferSize);
            // The loop runs while a read returns bytes. A 2.5 MiB file goes out as 1 MiB, 1 MiB
            // and 0.5 MiB chunks; then available is 0, the read asks for 0 bytes, returns 0 and
            // the loop ends.
            while (bytesRead > 0) {
                dos.write(buffer, 0, bufferSize);
                bytesAvailable = fis.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fis.read(buffer, 0, bufferSize);
            }
            //send multipart form data necesssary after file data...
            dos.writeBytes("\r\n");
            // The closing boundary adds two trailing dashes, "--*****--", marking the end of the
            // form.
            dos.writeBytes("--" + "*****" + "--" + "\r\n");
            //closing the input and output streams
            Log.e("Debug", "File is written");
            fis.close();
            dos.flush();
            dos.close();
        } catch (MalformedURLException ex) {
            Log.e("Debug", "error: " + ex.getMessage(), ex);
        } catch (IOException ioe) {
            Log.e("Debug", "error: " + ioe.getMessage(), ioe);
        }
        //------------------ read the SERVER RESPONSE
        try {
            // The response is only logged; its content does not change the flow, and endSession
            // follows once it is read.
            DataInputStream inStream = new DataInputStream(conn.getInputStream());
            String str;
            while ((str = inStream.readLine()) != null) {
                Log.e("Debug", "Server Response " + str);
            }
            inStream.close();

            endSession();

        } catch (IOException ioex) {
            Log.e("Debug", "error: " + ioex.getMessage(), ioex);
        }
    }

    /**
     * Posts the file as a raw body, like doInBackground, logs the parsed answer and ends the
     * session on SUCCESS.
     */
    private void decodedata(){

        System.out.println("<< decodedata: start");

        try {
            URL url = new URL(serverURL + "/hsa-asr-services/decode?user=" + userName + "&session=" + sessionTmp + "&uttend=YES");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");

            // Writing to the output stream already starts the request, so the connect call further
            // down does no extra work.
            OutputStream os = urlConnection.getOutputStream();

            File file = new File(datapath);
            byte[] byteArray = new byte[(int) file.length()];

            FileInputStream fis = new FileInputStream(file);
            fis.read(byteArray);
            fis.close();
            os.write(byteArray);
            os.close();

            urlConnection.connect();
            System.out.println("<< decodedata: urlConnection.connect dataleght before " + file.length());

            HttpAnswer urlAnswer = new HttpAnswer(urlConnection.getResponseCode(), convertStreamToString(urlConnection.getInputStream()));
            if (isSuccess(urlAnswer.json_answer)){
                results(urlAnswer.json_answer);
                endSession();
            }

        } catch (MalformedURLException e) {
            System.out.println("<< decodedata e.getMessage() " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println("<< decodedata   e.printStackTrace() " + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Closes the server session for the fixed user and session key; failures are only printed.
     */
    private void endSession (){
        URL url = null;
        try {
            url = new URL(serverURL + "/hsa-asr-services/end-session?user=" + userName + "&session=" + sessionTmp);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");

            urlConnection.connect();

            HttpAnswer urlAnswer = new HttpAnswer(urlConnection.getResponseCode(), convertStreamToString(urlConnection.getInputStream()));
            System.out.println("<< endSession: " + urlAnswer.json_answer+ " length: " + urlAnswer.json_answer.length());

            // The status check here only logs nothing and throws on malformed JSON; its result is
            // not used.
            isSuccess(urlAnswer.json_answer);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the answer and prints its prompt, its status and every top-level key, for logging
     * only.
     */
    private void results (String jsonanswer) throws JSONException {

        JSONObject jsonObject = new JSONObject(jsonanswer);

        Map<String, Object> tmpMap = JsonHelper.toMap(jsonObject);
        String recognized_speech = (String) tmpMap.get("prompt");

        System.out.println("<< RESULT KEYS: value for prompt " + tmpMap.get("prompt"));
        System.out.println("<< RESULT KEYS: value for status " + tmpMap.get("status"));

        for(Object key : tmpMap.keySet() ){
            System.out.println("<< RESULT KEYS: " + key);
        }

    }

    /**
     * True only when "status" equals "SUCCESS" exactly, case included; an answer without status
     * is false. Malformed JSON throws
     * JSONException to the caller.
     */
    private boolean isSuccess (String jsonanswer) throws JSONException {


        JSONObject jsonObject = new JSONObject(jsonanswer);

        Map<String, Object> tmpMap = JsonHelper.toMap(jsonObject);

        if ("SUCCESS".equals(tmpMap.get("status"))){
            return true;
        } else{return false;}

    }

    /**
     * Reads the stream as text line by line and closes it even when reading fails.
     */
    private static String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Each line gets a "\n" whatever its original ending, so "a\r\nb" becomes "a\nb\n"
                // and a one-line body ends up one character longer.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing here makes the stream unusable afterwards; after a read error, the text
                // read so far is still returned.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


}
