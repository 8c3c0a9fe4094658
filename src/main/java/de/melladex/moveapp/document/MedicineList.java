/*
 * Reads and extends a JSON object whose keys are medicine names. Every method goes through
 * openList, which prefers mediliste.json in the app's files directory and falls back to the
 * bundled raw resource. Once saveNewMedicine has written that file, all later reads see the
 * extended list. Each read decodes the whole stream as UTF-8 and parses it with org.json.
 */
package de.melladex.moveapp.document;

import android.content.Context;

import de.melladex.moveapp.Application;
import de.melladex.moveapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access to the medicine list stored in the raw resource mediliste, or in the app's files once a
 * medicine was saved
 */
public class MedicineList {

    public MedicineList() {
    }

    /** The list as saveNewMedicine last wrote it to the app's files, else the raw resource. */
    private InputStream openList() {
        try {
            return new FileInputStream(new File(Application.get().getFilesDir(), "mediliste.json"));
        } catch (FileNotFoundException e) {
            return Application.get().getResources().openRawResource(R.raw.mediliste);
        }
    }

    public JSONObject mediJSON() {
        JSONObject obj = new JSONObject();
        InputStream is = openList();
        String json = null;
        try {
            // The buffer is sized from available() and filled by one read call; the bytes are then
            // decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            System.out.println("<<< error: " + ex.getLocalizedMessage());
        }
        // A parse failure is only logged, and the empty object created above is returned instead.
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }


    public ArrayList<String> getMedicineKeys() {
        ArrayList<String> medikeylist = new ArrayList<>();
        InputStream is = openList();
        String json = null;
        try {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            System.out.println("<<< error: " + ex.getLocalizedMessage());
        }
        try {
            JSONObject obj = new JSONObject(json);
            // Keys come back in the order the JSONObject iterates them; on a parse failure the
            // list stays empty.
            Iterator<String> keys = obj.keys();

            while (keys.hasNext()) {
                String keyval = keys.next();
                medikeylist.add(keyval);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println("<<< error: " + e.getLocalizedMessage());
        }
        return medikeylist;
    }

    /**
     * Reads the current list, adds one key and writes the full result back to mediliste.json in
     * the given context's files directory.
     */
    public void saveNewMedicine(Context context, String medicine) {
        InputStream is = openList();
        String json = null;
        try {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            System.out.println("<<< error: " + ex.getLocalizedMessage());
        }
        try {

            // The new name maps to an empty array; JSONObject.put replaces an existing entry, so
            // saving a name that is already present resets its value to an empty array.
            JSONObject obj = new JSONObject(json);
            JSONArray jsonarr = new JSONArray();
            obj.put(medicine, jsonarr);

            // The raw resource is read-only, so the list is written to the app's files.
            FileWriter fw = new FileWriter(new File(context.getFilesDir(), "mediliste.json"));
            // The whole object is rewritten rather than appended, so the file holds one complete
            // JSON object; flush and close run in finally even when the write fails.
            try {
                fw.write(obj.toString());
                System.out.println("<<< file.write(jsonobj.toString()) obj : " + obj);
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("<<< file.write(jsonobj.toString()): " + e.getLocalizedMessage());
            }finally {
                fw.flush();
                fw.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println("<<< error JSONException: " + e.getLocalizedMessage());
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("<<< error IOException: " + e.getLocalizedMessage());
        }
    }

}
