/*
 * Stores and reads the app's SQLite data: a queue of video filenames, a medicine catalogue, the
 * user's medications and their intake times, exercise videos, and hourly move entries with
 * agility, tremor, sleep, comment and video values. Each piece of database work runs between
 * open(), which fetches a writable database into the shared field, and close(), which closes the
 * helper again, so no connection is held between calls. Methods that reuse other query methods
 * call them before their own open() or after their own close(), because the nested call closes the
 * helper itself. Medication times are not removed but soft-deleted through deleteDate; reads count
 * a row as active when deleteDate is NULL or later than a reference time in epoch seconds. Results
 * come back as lists, maps, model objects or preformatted German report text.
 */
package de.melladex.moveapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import de.melladex.moveapp.document.MedicineList;
import de.melladex.moveapp.objects.EntryDayOverview;
import de.melladex.moveapp.objects.MoveEntry;
import de.melladex.moveapp.objects.UserExerciseVideo;
import de.melladex.moveapp.objects.UserMedi;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBData {

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Created once in the constructor and reused for every open()/close() pair in this class.
	 */
	private SQLITEHelper dbHelper;

	public DBData(Context context) throws IOException {
		dbHelper = new SQLITEHelper(context,null,null,0);
           	

	}

	/**
	 * Closes the database through the helper; every public query method calls this before
	 * returning, including after nested calls, so callers never receive an open connection.
	 */
	private void close() {
		if (dbHelper != null)
			dbHelper.close();
	}

	/**
	 * Must run before any use of the database field, since close() ends the previous connection.
	 */
	private void open() throws SQLiteException {

		database = dbHelper.getWritableDatabase();
	}

       /**
        * Returns every filename queued in unloadVideos, in the order the query yields them; an
        * empty table gives an empty list.
        */
       public List<String> unloadMedifiles() {
		List<String> resultl= new ArrayList<String>();
                
		open();

		Cursor cursor = database.rawQuery(
				"SELECT filename FROM unloadVideos", null);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop below
		// is skipped and no empty-cursor check is needed.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			String result = cursor.getString(0);
			resultl.add(result);
			cursor.moveToNext();
		}

		cursor.close();
		close();
                
		return resultl;
   }

    /**
     * Removes the queued filename with a bound parameter, so any characters in the name are
     * matched literally; a filename not in the table changes nothing.
     */
    public void deleteFromUnloadVideos(String filename)
    {
        open();
		database.execSQL("DELETE FROM unloadVideos WHERE filename = ?", new Object[]{String.valueOf(filename)});
                close();
    }

    /**
     * Adds one filename to the queue; nothing here prevents the same name from being queued twice.
     */
    public void insertInUnloadVideo(String filename)
    {
        open();
		database.execSQL("INSERT INTO unloadVideos(filename) VALUES (?)", new Object[]{String.valueOf(filename)});
                close();
    }

    /**
     * COUNT(*) yields exactly one row, so the loop reads it once; result stays 0 only if the query
     * returns no row at all.
     */
    public int unloadVideoCount()
    {
        open();

		Cursor cursor = database.rawQuery(
				"SELECT COUNT(*) FROM unloadVideos", null);
		cursor.moveToFirst();
        int result = 0;
		while (!cursor.isAfterLast()) {
			 result = cursor.getInt(0);
			cursor.moveToNext();
		}

		cursor.close();
		close();
                
		return result ;

    }

    /**
     * Seeds the medicine table from the bundled JSON list, but only when the table is empty, so
     * repeated calls after the first successful seed insert nothing.
     */
    public void handleMedisFomJsonIntoDB() {
         open();
		Cursor cursor = database.rawQuery(
				"SELECT COUNT(*) FROM medicine", null);
		cursor.moveToFirst();
        int result = 0;
		while (!cursor.isAfterLast()) {
			 result = cursor.getInt(0);
			cursor.moveToNext();
		}

		cursor.close();
		// The database is closed here and reopened for each insert below, because building the
		// JSON list does not need the connection.
		close();

        if(result==0)
        {
            MedicineList medilist = new MedicineList();
            JSONObject alleMedisJSON = medilist.mediJSON();
            Iterator<?> keys = alleMedisJSON.keys();
            // Each JSON key becomes one medicine name; its array of subtitles is flattened into a
            // single semicolon-separated string, e.g. ["a","b","c"] gives "a;b;c".
            while( keys.hasNext() ){
            String key = (String)keys.next();
            JSONArray subtitels = new JSONArray();
            String subsString = "";
            try
            {
                subtitels = (JSONArray)alleMedisJSON.get(key);
                for( int i=0;i<subtitels.length();i++ )
                {
                    subsString += subtitels.getString(i) + ";";
                }
                // Drops the trailing ";" left by the loop; an empty array leaves subsString as ""
                // and nothing is cut.
                if(subsString != null && subsString.length() > 0 )
                    subsString = subsString.substring(0, subsString.length()-1);
            }
            catch(JSONException e)
            {
                // If a key's value is not an array, the error is printed and the name is still
                // inserted, with whatever subtitle string was built before the failure.
                e.printStackTrace();
            }

            open();
            database.execSQL("INSERT INTO medicine(name,subtitle) VALUES (?,?)", new Object[]{key, subsString});
            close();
            }

        }
    }

    /**
     * Adds a user-defined medicine with an empty subtitle string, so getSubtitelsForMedicine
     * returns a list holding one empty string for it.
     */
    public void addNewMEdiNAme(String medname)
    {
        open();
		database.execSQL("INSERT INTO medicine(name,subtitle) VALUES (?,'')", new Object[]{String.valueOf(medname)});
                close();
    }

    /**
     * Deletes every catalogue row with this exact name; entries already stored in userMedis are
     * left untouched.
     */
    public void deleteMedi(String medname)
    {
        open();
		database.execSQL("DELETE FROM medicine WHERE name = ?", new Object[]{String.valueOf(medname)});
                close();
    }

    /**
     * Lists the catalogue names in query order; duplicate names appear once per row.
     */
    public ArrayList<String> getMedicineNames() {
            ArrayList<String> resultl= new ArrayList<String>();
        open();
        Cursor cursor = database.rawQuery(
                        "SELECT name FROM medicine", null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
                String result = cursor.getString(0);
                resultl.add(result);
                cursor.moveToNext();
        }

        cursor.close();
        close();

        return resultl;
}

    /**
     * Splits the stored semicolon string back into a list; if several rows share the name, the
     * last row read wins.
     */
    public ArrayList<String> getSubtitelsForMedicine(String medname)
    {
        String result= "";
        open();
        Cursor cursor = database.rawQuery(
                        "SELECT subtitle FROM medicine WHERE name = ?", new String[]{String.valueOf(medname)});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
                result = cursor.getString(0);
                cursor.moveToNext();
        }

        cursor.close();
        close();

        // When no row matches, result stays "" and split returns one empty element, so the list is
        // never empty; trailing empty fields are dropped by String.split, e.g. "a;b;" gives [a,
        // b].
        return new ArrayList<String>(Arrays.asList(result.split(";")));


    }

    /**
     * Records an intake time for a medication: an existing userMedis row with the same name,
     * description, unit and amount is reused, otherwise a new one is created first, and then a
     * mediTimes row pointing to it is added.
     */
    public void insertSelectedMedi(String medikament,String bezeichnung,String unit,String amount, String time) {
        String query="";
        int mediUid = 0;
        query = "SELECT uid FROM userMedis WHERE name = ? AND description = ? AND unit = ? AND amount = ? ";
        open();
                Cursor cursor = database.rawQuery(
                                query, new String[]{String.valueOf(medikament), String.valueOf(bezeichnung), String.valueOf(unit), String.valueOf(amount)});
                cursor.moveToFirst();

                // With several identical userMedis rows the loop keeps the last uid; 0 means no
                // match, which works because generated uids start at 1.
                while (!cursor.isAfterLast()) {
                	mediUid = cursor.getInt(0);
                        cursor.moveToNext();
                }

                cursor.close();

				// These time lookups only feed the console output; the stored addDate is the
				// separate seconds value computed below.
				Calendar.getInstance();
				Date cuurrentTime = Calendar.getInstance().getTime();

				System.out.println("**** medidate currentTime " + cuurrentTime);
				long cuurrentitmemills = cuurrentTime.getTime();
				System.out.println("**** medidate cuurrentitmemills " + cuurrentitmemills);
                // addDate is stored as whole seconds since the epoch, the same unit used for
                // deleteDate comparisons elsewhere in this class.
                Long currentdate = System.currentTimeMillis() / 1000;
                String currendate_insert = currentdate.toString();
                System.out.println("**** medidate insert "+currendate_insert);

                if(mediUid !=0)
                {
					// The uid is computed inside the insert as MAX(uid)+1, or 1 for an empty
					// table, e.g. existing uids 1..4 give 5.
					query = "INSERT INTO mediTimes (uid,time,addDate,medi_uid) VALUES ((SELECT Case  WHEN MAX(uid) IS NULL THEN 1 ELSE MAX(uid)+1 END FROM mediTimes) ,?,'" +currendate_insert + "','" + mediUid + "')";
					database.execSQL(query, new Object[]{String.valueOf(time)});

                }
                else
                {
					// The new medication must be inserted before the time row, because the next
					// statement links the time to MAX(uid) of userMedis, which is then this row.
					query = "INSERT INTO userMedis (uid,name,description,unit,amount) VALUES ((SELECT CASE WHEN MAX(uid) IS NULL THEN 1 ELSE MAX(uid)+1 END FROM userMedis ),?,?,?,?)";
					database.execSQL(query, new Object[]{String.valueOf(medikament), String.valueOf(bezeichnung), String.valueOf(unit), String.valueOf(amount)});

					query = "INSERT INTO mediTimes (uid,time,addDate,medi_uid) VALUES ((SELECT CASE WHEN MAX(uid) IS NULL THEN 1 ELSE MAX(uid)+1 END FROM mediTimes) ,?,'"+currendate_insert +"',(SELECT CASE WHEN MAX(uid) IS NULL THEN 1 ELSE MAX(uid) END FROM userMedis))";
					database.execSQL(query, new Object[]{String.valueOf(time)});

                }

                // One close() covers both branches; the cursor above was already closed before any
                // insert ran.
                close();
    }


    /**
     * Distinct intake times of all medications still active now, sorted as text by SQLite; the
     * ordering is only chronological when times share the same fixed-width format.
     */
    public ArrayList<String> getusermedisTimes(){
		ArrayList<String> resultl= new ArrayList<String>();

		Long currentdate = System.currentTimeMillis() / 1000;

       open();
       // A deleteDate in the future still counts as active, matching the soft-delete rule used by
       // the other medication queries.
       Cursor cursor = database.rawQuery( "SELECT DISTINCT time From mediTimes WHERE deleteDate IS  NULL  OR deleteDate > " + currentdate + " ORDER BY time", null);
       cursor.moveToFirst();

              while (!cursor.isAfterLast()) {
            	  System.out.println("*** key in sql with order " + cursor.getString(0));
				resultl.add(cursor.getString(0));
				cursor.moveToNext();
			}

		cursor.close();
		close();

		return resultl;

}

    /**
     * Ids of medications that have at least one time row with no deleteDate at all; a row with a
     * future deleteDate is not counted here, unlike getusermedisTimes.
     */
    public ArrayList<String> getusermedisTimesUIDs(){
		ArrayList<String> resultl= new ArrayList<String>();

       open();
       // GROUP BY medi_uid returns each id once, however many time rows it has.
       Cursor cursor = database.rawQuery( "SELECT  medi_uid From mediTimes WHERE deleteDate IS  NULL  GROUP BY medi_uid", null);
       cursor.moveToFirst();

              while (!cursor.isAfterLast()) {

				resultl.add(cursor.getString(0));
				cursor.moveToNext();
			}

		cursor.close();
		close();

		return resultl;

}

	
	/**
	 * Groups active medications by intake time: key is the time string, value is the list of
	 * medications taken at that time.
	 */
	public HashMap<String,ArrayList<UserMedi>> getUserMedis() {
            HashMap<String,ArrayList<UserMedi>> result = new HashMap<String,ArrayList<UserMedi>>();

                // Called before open() because getusermedisTimes closes the helper when it
                // returns; calling it after open() would close the database this method is using.
                ArrayList<String> timeslist = getusermedisTimes();
				// Computed after the time list is read, so it can be a moment later than the value
				// used there; a row whose deleteDate falls in between gets an empty list under its
				// time key.
				Long currentdate = System.currentTimeMillis() / 1000;



                open();


                for(int i = 0;i<timeslist.size();i++)

                {
                	ArrayList<UserMedi> sinlgedaymedis = new ArrayList<UserMedi>();
					// One query per time; the time is bound as a parameter, while the current
					// seconds value is a number concatenated into the SQL text.
					String query = "SELECT  mediTimes.uid, mediTimes.time, userMedis.name, userMedis.description, userMedis.unit, userMedis.amount From mediTimes INNER JOIN userMedis ON mediTimes.medi_uid = userMedis.uid  WHERE (time = ? AND  (deleteDate IS  NULL  OR deleteDate > "+currentdate+"))";
					Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(timeslist.get(i))});

				       cursor.moveToFirst();
		
	                       while (!cursor.isAfterLast()) {
	                    	   UserMedi news = new UserMedi();
	                    	   news.uid = cursor.getInt(0);
	                    	   news.timestring = cursor.getString(1);
	                    	   news.medname = cursor.getString(2);
	                    	   news.meddescription = cursor.getString(3);
	                    	   news.unit = cursor.getString(4);
	                    	   news.amount = cursor.getString(5);
	                    	   sinlgedaymedis.add(news);
	                                   cursor.moveToNext();
					}
	
				cursor.close();
                result.put(timeslist.get(i), sinlgedaymedis);
			}
				close();
                return result;
		}

	/**
	 * Produces report text: one "<time> Uhr:" line per intake time, followed by one medicine name
	 * per line, e.g. {"T1": [A, B]} gives "T1 Uhr: \nA\nB\n".
	 */
	public String getMedisForPDF(String date)
	{
            HashMap<String,ArrayList<UserMedi>> list = getUserMedis();
                Object hours[] = list.keySet().toArray();
            // The HashMap has no order, so keys are sorted here as strings to print the times in
            // ascending text order.
            Arrays.sort(hours);
            String resultSTring ="";
                for(int j=0;j<hours.length;j++)
                {
                    resultSTring = resultSTring + (String)hours[j]+" Uhr: \n";
                    ArrayList<UserMedi> meinliste = list.get(hours[j]);
                    for(int i = 0;i<meinliste.size();i++)
                    {
                       resultSTring += meinliste.get(i).medname+"\n";
                    }
                }
    	    return resultSTring;
	}

    /**
     * Soft delete: sets deleteDate to the current epoch second instead of removing the row, so
     * reports for dates before now still include the time.
     */
    public void deleteUserMedEntrie(Integer uid)
    {
    	Long currentdate = System.currentTimeMillis() / 1000;
    	open();
		String query = "UPDATE mediTimes SET deleteDate = "+currentdate +" WHERE uid = " + uid;
		database.execSQL(query);
		close();
    }

    /**
     * Lists medications whose intake time starts with the given hour and that were still active at
     * the start of the given day.
     */
    public ArrayList<UserMedi> getMedisForHour(int houer,String date)
	{
        String houerString;
        // Hours are padded to two digits so the LIKE prefix matches, e.g. 7 becomes "07" and
        // matches times starting with "07", while 13 stays "13".
        if(houer<10)
            houerString = "0"+String.valueOf(houer);
        else
        houerString = String.valueOf(houer);

        // The date is expected as dd.MM.yyyy and is parsed as local midnight of that day; on a
        // ParseException the current time is used instead.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
    	Date tempDate = new Date();
    	try {
		tempDate = formatter.parse(date);
    	System.out.println(tempDate);
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
    	// Reference second: a time deleted at any point after that midnight, including later that
    	// same day, is still listed for that day.
    	Long currentdate = tempDate.getTime()/1000;

        ArrayList<UserMedi> result = new ArrayList<UserMedi>();
       String query = "SELECT mediTimes.time, userMedis.name, userMedis.description, userMedis.unit, userMedis.amount FROM mediTimes INNER JOIN userMedis ON mediTimes.medi_uid = userMedis.uid WHERE mediTimes.time LIKE '"+houerString+"%' AND (deleteDate is Null OR  deleteDate > "+currentdate+") ORDER BY mediTimes.time";
       open();
       Cursor cursor = database.rawQuery(query,null);



       cursor.moveToFirst();
			

                       while (!cursor.isAfterLast()) {
                    	   UserMedi news = new UserMedi();
                    	   news.timestring = cursor.getString(0);
                    	   news.medname = cursor.getString(1);
                    	   news.meddescription = cursor.getString(2);
                    	   news.unit = cursor.getString(3);
                    	   news.amount = cursor.getString(4);
                    	   result.add(news);
                                   cursor.moveToNext();
		}
	
		cursor.close();
		close();
		return result;
	}

	/**
	 * Builds a note listing the other intake times of the medication with this name and
	 * description, excluding the given time, or "" when there are none.
	 */
	public String otherTimesForMedi(String name,String description,String time){
        String query = "SELECT time FROM mediTimes INNER JOIN userMedis ON mediTimes.medi_uid = userMedis.uid WHERE name = ? AND description = ? AND time != ?";
        open();
        Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(name), String.valueOf(description), String.valueOf(time)});
        cursor.moveToFirst();
            String stringResult = "";

            while (!cursor.isAfterLast()) {
                    // Each time gets " Uhr, " appended, e.g. rows T1 and T2 give "T1 Uhr, T2 Uhr,
                    // ".
                    String newstring = cursor.getString(0) + " Uhr, ";
                    stringResult = stringResult + newstring;
                    cursor.moveToNext();
            }
        cursor.close();
        close();
        // Removes the final ", " so the example becomes "T1 Uhr, T2 Uhr"; with no rows the string
        // stays empty and no header is added below.
        if(stringResult.length()>1)
        stringResult = stringResult.substring(0, stringResult.length()-2);

        if(stringResult.length()>0)
            stringResult = "\n\nWeitere Einnahmezeiten:\n"+stringResult;
        return stringResult;
        
    }

    /**
     * Number of different medications with a time that was still active at local midnight of the
     * given dd.MM.yyyy date, or at the current time if parsing fails.
     */
    public int countOFDiffrentMedicamentForDay(String date)
	{
    	SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
    	Date tempDate = new Date();
    	try {
		tempDate = formatter.parse(date);
    	System.out.println(tempDate);
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}


       // The reference is in seconds, the unit stored in deleteDate.
       String query = "SELECT COUNT(DISTINCT medi_uid) FROM mediTimes WHERE  deleteDate IS  NULL OR deleteDate > "+tempDate.getTime()/1000;
	   open();
       Cursor cursor = database.rawQuery(query,null);

       cursor.moveToFirst();
		int daycount = 0;
			

             while (!cursor.isAfterLast()) {
                 daycount = cursor.getInt(0);
                 cursor.moveToNext();
            }
	
		cursor.close();
		close();
		return daycount;
	}

/**
 * Returns every medication time that was added up to now and is not deleted as of now, sorted by
 * time text; the result is not grouped by time.
 */
public ArrayList<UserMedi> allusermedis()
{
	ArrayList<UserMedi> result = new ArrayList<UserMedi>();
    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
	Date tempDate = new Date();
	Long currentdate = tempDate.getTime()/1000;
	String query;
   // The two comparisons on addDate together mean addDate <= now, in epoch seconds.
   query = "SELECT mediTimes.time, userMedis.name, userMedis.description, userMedis.unit, userMedis.amount FROM mediTimes INNER JOIN userMedis ON mediTimes.medi_uid = userMedis.uid WHERE (addDate <"+currentdate+" OR addDate =  "+currentdate+") AND (deleteDate is Null OR  deleteDate > "+currentdate+") ORDER BY mediTimes.time";
   open();
   Cursor cursor = database.rawQuery(query,null);
   cursor.moveToFirst();
                   while (!cursor.isAfterLast()) {
                	   UserMedi news = new UserMedi();
                	   news.timestring = cursor.getString(0);
                	   news.medname = cursor.getString(1);
                	   news.meddescription = cursor.getString(2);
                	   news.unit = cursor.getString(3);
                	   news.amount = cursor.getString(4);
                	   result.add(news);
                               cursor.moveToNext();
				}
	                	   cursor.close();
				close();
	return result;

}

/**
 * Builds chart data: one inner list per medication active at local midnight of the given date,
 * with one map per intake time holding the keys "Time" and "MediID".
 */
public ArrayList<ArrayList<HashMap<String,String>>> medisForGraph(String date)
{
    ArrayList<ArrayList<HashMap<String,String>>> resultl = new ArrayList<ArrayList<HashMap<String,String>>>();

    ArrayList<String> mediUIDs = new ArrayList<String>();
    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
	Date tempDate = new Date();
	try {
	tempDate = formatter.parse(date);
	System.out.println(tempDate);
	} catch (ParseException e) {
		e.printStackTrace();
	}
	Long currentdate = tempDate.getTime()/1000;
	// The database stays open through both query phases; ids are collected first and the cursor
	// closed before the per-id queries reuse the variable.
	open();

       String query = "SELECT medi_uid  FROM mediTimes WHERE  deleteDate IS  NULL OR deleteDate > "+currentdate+"  GROUP BY medi_uid";
       
       Cursor cursor = database.rawQuery(query,null);
	       cursor.moveToFirst();

                   while (!cursor.isAfterLast()) {
                	   mediUIDs.add(cursor.getString(0));
                               cursor.moveToNext();
			}
                       cursor.close();

			for(String currentUID : mediUIDs) {

                        ArrayList<HashMap<String,String>> singemediList = new ArrayList<HashMap<String,String>>();
                        // The same active rule as the id query above, written as two OR branches
                        // so the id is bound twice.
                        query = "SELECT time From mediTimes WHERE (medi_uid = ? AND  deleteDate IS  NULL) OR (medi_uid = ? AND deleteDate > "+currentdate+")";
                        cursor = database.rawQuery(query,new String[]{String.valueOf(currentUID), String.valueOf(currentUID)});
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            HashMap<String,String> currentTimeforMedi = new HashMap<String,String>();
                            currentTimeforMedi.put("Time",cursor.getString(0));
                            currentTimeforMedi.put("MediID",currentUID);
                            singemediList.add(currentTimeforMedi);
                                cursor.moveToNext();
                        }
                      cursor.close();
                      resultl.add(singemediList);
			}
	close();
	return resultl;



}

/**
 * Returns one line per userMedis row with this uid, as "name description unit amount\n", or ""
 * when there is none.
 */
public String stringValuesForMediUID(String uid)
{

String query;
query = "SELECT * FROM userMedis WHERE uid = ?";
open();
Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(uid)});
cursor.moveToFirst();
String result = "";

                       while (!cursor.isAfterLast()) {
                    	   // Columns are read by position after SELECT *, so this relies on the
                    	   // table storing name, description, unit and amount in columns 1 to 4.
                    	   String name = cursor.getString(1);
                    	   String desc = cursor.getString(2);
                    	   String unit = cursor.getString(3);
                    	   String amount = cursor.getString(4);
                    	   String news = name+" "+desc+" "+unit+" "+amount;
                    	   news = news +"\n";
                    	   result = result + news;
                                   cursor.moveToNext();
		}

cursor.close();
close();

return result;

}

/**
 * Stores one recorded exercise video; the timestamp is bound as its decimal string.
 */
public void insertUserVideo(String name,Long timestamp,String videofilename)
{
	String query = "INSERT INTO uservideoexercises (uebung,timestamp,filename) VALUES (?,?,?)";
	open();
	database.execSQL(query, new Object[]{String.valueOf(name), String.valueOf(timestamp), String.valueOf(videofilename)});
	close();
}

/**
 * Single-row COUNT(*); the loop runs once and the default 0 is kept only if no row comes back.
 */
public int getUserExerciseVideoCount()
{
       open();
       Cursor cursor = database.rawQuery( "SELECT  COUNT(*) From uservideoexercises", null);
        cursor.moveToFirst();
        int result = 0;
        while (!cursor.isAfterLast()) {
            result= cursor.getInt(0);
            cursor.moveToNext();
        }
      cursor.close();
      close();
      return result;
}

/**
 * Maps each row of uservideoexercises to a model object, reading columns 0 to 2 by position, so
 * the table's column order must stay exercise name, timestamp, file name.
 */
public ArrayList<UserExerciseVideo> getAllUserExerciseVideos()
{
	ArrayList<UserExerciseVideo> resultl= new ArrayList<UserExerciseVideo>();
	open();

       Cursor cursor = database.rawQuery( "SELECT * From uservideoexercises", null);
       		cursor.moveToFirst();

              while (!cursor.isAfterLast()) {
                              		
            	  UserExerciseVideo currentUV = new UserExerciseVideo();
            	  currentUV.exercisename = cursor.getString(0);
            	  currentUV.timestamp= cursor.getLong(1);
            	  currentUV.videofilename= cursor.getString(2);
					resultl.add(currentUV);
					cursor.moveToNext();
				}



               cursor.close();
       close();
       return resultl;

}

/**
 * Upserts the move entry for one date and hour: a new row is inserted when none exists, otherwise
 * the existing row's values are overwritten.
 */
public void insertMoveEntry(MoveEntry entry)
{

	Long currentdate = System.currentTimeMillis() / 1000;
	String currendate_insert = currentdate.toString();
	String query;


     // The hour is an int concatenated into the SQL text, while the date string is bound as a
     // parameter.
     query = "SELECT uid FROM move WHERE date = ?  AND hour = "+entry.entryHour;
     open();
     Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(entry.dateString)});
     cursor.moveToFirst();
     int uidToEdit = 0;

	                   // If duplicates for the same date and hour exist, the last uid read is the
	                   // one updated.
	                   while (!cursor.isAfterLast()) {
	                	  uidToEdit = cursor.getInt(0);
	                           cursor.moveToNext();
	}

     cursor.close();

     // uid 0 means no row matched; generated uids start at 1, so 0 is never a real entry.
     if(uidToEdit == 0)
     {
    	 // Numeric values are written into the SQL text, while comment and date go through
    	 // placeholders so their content cannot alter the statement.
    	 query = "INSERT INTO move (uid,agility,tremor,sleep,comment,video,insertTime,date,hour) VALUES ((SELECT CASE WHEN MAX(uid) IS NULL THEN 1 ELSE MAX(uid)+1 END FROM move),"+entry.moveValue+","+entry.tremorValue+","+entry.sleep+",?,"+entry.hasvideo+",'"+currendate_insert+"',?,"+entry.entryHour+")";
    	 database.execSQL(query, new Object[]{String.valueOf(entry.commentString), String.valueOf(entry.dateString)});
     }
     else
     {
    	 // The update sets lastEdit and leaves insertTime and the date/hour key unchanged.
    	 query = "UPDATE move SET agility = "+entry.moveValue+" , tremor = "+entry.tremorValue+" , sleep = "+entry.sleep+", comment = ?, video = "+entry.hasvideo+", lastEdit= '"+currendate_insert+"' WHERE uid = "+uidToEdit;
    	 database.execSQL(query, new Object[]{String.valueOf(entry.commentString)});
     }
     close();
}

/**
 * Loads the entry for one date and hour; when none exists the returned object has uid 0 and
 * isEmpty keeps the MoveEntry default.
 */
public MoveEntry getCurrentEntry(String date , int houer)
{
	MoveEntry result = new MoveEntry();
	result.uid = 0;
    String query = "SELECT * FROM move WHERE date = ?  AND hour = "+houer;

    open();
    Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(date)});
    cursor.moveToFirst();

                   while (!cursor.isAfterLast()) {

                	   // Values are read by column position after SELECT *; column 5 is skipped,
                	   // so these indexes depend on the table's exact column order.
                	   result.uid = cursor.getInt(0);
                	   result.moveValue = cursor.getInt(1);
                	   result.tremorValue = cursor.getInt(2);
                	   result.sleep = cursor.getInt(3);
                	   result.commentString = cursor.getString(4);
                	   result.dateString = cursor.getString(6);
                	   result.entryHour = cursor.getInt(7);
                	   result.hasvideo = cursor.getInt(8);
                	   result.isEmpty = false;
                           cursor.moveToNext();
		}

   cursor.close();
   close();

return result;
}
/**
 * Returns the entries of one day in hour order, padded with empty placeholders for missing hours
 * up to lastInputHour, and with each entry's medications for its hour attached.
 */
public ArrayList<MoveEntry> getDayEntries(String date,int lastInputHour)
{
	System.out.println("**** DAY " + date);

	ArrayList<MoveEntry> resultl= new ArrayList<MoveEntry>();

	open();

   Cursor cursor = database.rawQuery( "SELECT agility,tremor,sleep,comment,video,hour,uid FROM move WHERE date = ? ORDER BY hour" , new String[]{String.valueOf(date)});
   		cursor.moveToFirst();

          while (!cursor.isAfterLast()) {
                      		
         	  MoveEntry currentMe = new MoveEntry();
         	  currentMe.moveValue = cursor.getInt(0);
         	  currentMe.tremorValue= cursor.getInt(1);
         	  currentMe.sleep= cursor.getInt(2);
         	 currentMe.commentString = cursor.getString(3);
         	 currentMe.hasvideo = cursor.getInt(4);
         	 currentMe.entryHour = cursor.getInt(5);
         	 currentMe.uid = cursor.getInt(6);
         	 currentMe.dateString = date;
         	 currentMe.isEmpty = false;
					resultl.add(currentMe);
					cursor.moveToNext();
				}

          cursor.close();
          close();

          // Holds the placeholder entries so they are not added to resultl while it is still being
          // searched.
          ArrayList<MoveEntry> resultArray = new ArrayList<MoveEntry>();

          // fill hours without a stored entry with empty placeholder entries
          if(resultl.size()<lastInputHour+1)
          {
              // Hour 24 is clamped to 23, so a full day yields hours 0 to 23; the clamp applies
              // only when padding is needed.
              if(lastInputHour==24) lastInputHour=23;

              // Example: lastInputHour 3 with stored hours 1 and 3 creates placeholders for hours
              // 0 and 2, giving 0, 1, 2, 3 after sorting.
              for(int i = 0;i<lastInputHour+1;i++)
              {
                  boolean isempty=true;
                  for(int j=0;j<resultl.size();j++)
                  {
                      if(resultl.get(j).entryHour==i) isempty=false;
                  }
                  if(isempty)
                  {
                     MoveEntry currentMe = new MoveEntry();
                     currentMe.dateString = date;
                     currentMe.entryHour = i;
                     currentMe.hasvideo = 0;
                     currentMe.tremorValue = 0;
                     currentMe.moveValue = 0;
                     currentMe.sleep = 0;
                     currentMe.isEmpty = true;
                     currentMe.commentString="";
                     resultArray.add(currentMe);

                  }
              }


          }

          resultl.addAll(resultArray);

          //SORTIEREN

          if(resultl.size()>0)
          {

          // Placeholders were appended after the stored rows, so this sort puts every entry back
          // into ascending hour order.
          Collections.sort(resultl,new MoveEntryComperator());
          }

          //med dazu


          for(int k = 0;k<resultl.size();k++)
          {
              MoveEntry entry = resultl.get(k);
              // Runs after close(), because getMedisForHour opens and closes the helper for each
              // entry, one query per hour in the list.
              entry.medisForHour = getMedisForHour(entry.entryHour,date);
          }

		return resultl;
}

/**
 * Builds a per-day summary for every date that has move entries, counting hours with sleep,
 * movement, tremor, any symptom, a video and a comment.
 */
public ArrayList<EntryDayOverview> getAllMoveEntryDays()
{
	ArrayList<EntryDayOverview> resultl= new ArrayList<EntryDayOverview>();

	ArrayList<String> days = new ArrayList<String>();
	String currentDay = "";

	open();

    // GROUP BY returns each date once; the summaries follow that order, which is not explicitly
    // sorted.
    Cursor cursor = database.rawQuery( "SELECT date FROM move Group BY date" , null);
    cursor.moveToFirst();

       while (!cursor.isAfterLast()) {
       currentDay = cursor.getString(0);
	   days.add(currentDay);
	   cursor.moveToNext();
		}

       cursor.close();

    	// The database stays open for the six count queries per day; each cursor is closed before
    	// the next one is assigned.
    	for(int i = 0;i<days.size();i++)
    	{

    		EntryDayOverview currentDayList = new EntryDayOverview();
      		currentDay = days.get(i);
      		currentDayList.dateString = currentDay;

    		 //first count

      		int sleepCount = 0;

     		// Only sleep values equal to 1 count as a sleep hour, while the other counts below use
     		// any non-zero value.
     		Cursor ncursor = database.rawQuery( "SELECT COUNT( * ) FROM move WHERE sleep = 1 AND date = ?", new String[]{String.valueOf(currentDay)});
     		ncursor.moveToFirst();
     		

                     while (!ncursor.isAfterLast()) {

                    	        sleepCount = ncursor.getInt(0);
  							    ncursor.moveToNext();
     			}


                     currentDayList.sleepHourCount = sleepCount;

                     ncursor.close();

           //Move HOUER count

		int moveCount = 0;

		ncursor = database.rawQuery( "SELECT COUNT( * ) FROM move WHERE agility != 0 AND date = ?", new String[]{String.valueOf(currentDay)});
		ncursor.moveToFirst();



		        while (!ncursor.isAfterLast()) {

		       	 moveCount = ncursor.getInt(0);
		ncursor.moveToNext();
		}


		currentDayList.moveHouerCount = moveCount;

		ncursor.close();

       //Thremor HOUER count

	int thremorhourCount = 0;

	ncursor = database.rawQuery( "SELECT COUNT( * ) FROM move WHERE tremor!= 0 AND date = ?", new String[]{String.valueOf(currentDay)});
	ncursor.moveToFirst();

	       while (!ncursor.isAfterLast()) {

	      	thremorhourCount = ncursor.getInt(0);
	ncursor.moveToNext();
	}

	currentDayList.tremorhourCount = thremorhourCount;

	ncursor.close();

       //Symptom HOUER count

		int symptomCount = 0;

		// An hour with both tremor and agility set counts once here, so this can be less than the
		// movement and tremor counts added together.
		ncursor = database.rawQuery( "SELECT COUNT( * ) FROM move WHERE (tremor != 0 OR agility != 0) AND date = ?", new String[]{String.valueOf(currentDay)});
		ncursor.moveToFirst();


		       while (!ncursor.isAfterLast()) {

		      	symptomCount = ncursor.getInt(0);
		ncursor.moveToNext();
		}

		currentDayList.symptomHourCount = symptomCount;

		ncursor.close();

            //Video count

			int videoCount = 0;

			ncursor = database.rawQuery( "SELECT COUNT( * ) FROM move WHERE video!= 0 AND date = ?", new String[]{String.valueOf(currentDay)});
			ncursor.moveToFirst();

			       while (!ncursor.isAfterLast()) {

			      	videoCount = ncursor.getInt(0);
			ncursor.moveToNext();
			}

			currentDayList.videoCount = videoCount;

			ncursor.close();

            //comment count

				int commentCount = 0;

				// LENGTH(comment)>0 skips empty comments; a NULL comment gives NULL, which is not
				// counted either.
				ncursor = database.rawQuery( "SELECT COUNT( * ) FROM move WHERE  LENGTH(comment)>0 AND date = ?", new String[]{String.valueOf(currentDay)});
				ncursor.moveToFirst();

				       while (!ncursor.isAfterLast()) {

				      	commentCount = ncursor.getInt(0);
				      	ncursor.moveToNext();
				}

                currentDayList.commentCount = commentCount;

                 ncursor.close();

    		resultl.add(currentDayList);

       }

close();

	return resultl;
}

/**
 * Orders entries by ascending hour; Integer.compare avoids the overflow that subtracting the two
 * hours could cause.
 */
public class MoveEntryComperator implements Comparator<MoveEntry>
{
    @Override
    public int compare(MoveEntry o1, MoveEntry o2) {
        return (Integer.compare(o1.entryHour, o2.entryHour));
    }
}



/**
 * Must return exactly seven strings, one for each placeholder in the IN (?,?,?,?,?,?,?) queries
 * below, from Monday to Sunday.
 */
private String[] weekDaysFor(String firstday)
{
        // The seven strings are bound as exact-match IN values, so TimeUtils must produce them in
        // the same text form as the stored date column.
        return new String[]{String.valueOf(TimeUtils.getDayOfWeekForDateString(Calendar.MONDAY,firstday)), String.valueOf(TimeUtils.getDayOfWeekForDateString(Calendar.TUESDAY,firstday)), String.valueOf(TimeUtils.getDayOfWeekForDateString(Calendar.WEDNESDAY,firstday)), String.valueOf(TimeUtils.getDayOfWeekForDateString(Calendar.THURSDAY,firstday)), String.valueOf(TimeUtils.getDayOfWeekForDateString(Calendar.FRIDAY,firstday)), String.valueOf(TimeUtils.getDayOfWeekForDateString(Calendar.SATURDAY,firstday)), String.valueOf(TimeUtils.getDayOfWeekForDateString(Calendar.SUNDAY,firstday))};
}

/**
 * Builds a text list of all non-empty comments for the seven days, grouped under a date line, e.g.
 * "\nD1\n8 Uhr: text\n9 Uhr: other".
 */
public String allCommentsForWeek(String firstday)
{


        String[] weekDays = weekDaysFor(firstday);
        String query = "SELECT comment,date,hour FROM move WHERE LENGTH(comment)>0 AND date IN (?,?,?,?,?,?,?) ORDER BY date,hour";
        open();
        Cursor cursor = database.rawQuery(query,weekDays);
        cursor.moveToFirst();
        String finalstring = "";
        String headstring = "";

                        while (!cursor.isAfterLast()) {
                        	// A new date heading is written only when the date changes, which
                        	// works because the query is ordered by date.
                        	if(!headstring.equals(cursor.getString(1)))
                        	{
                            	finalstring = finalstring + "\n";
                            	headstring = cursor.getString(1);

                            	finalstring = finalstring + cursor.getString(1);

                        	}

                        	// Every comment starts on its own line after the heading or the
                        	// previous comment; the result starts with a line break when any row
                        	// exists.
                        	finalstring = finalstring + "\n";

                        	finalstring = finalstring + cursor.getString(2) +" Uhr: "+cursor.getString(0);
                                    cursor.moveToNext();
         			}


             	   cursor.close();
         		close();


        return finalstring;


}

/**
 * Builds the same grouped text as allCommentsForWeek, but listing the hours that have a video,
 * each as "<hour> Uhr".
 */
public String allVideosForWeek(String firstday)
{
        String[] weekDays = weekDaysFor(firstday);
        String query = "SELECT date,hour FROM move WHERE video = 1 AND date IN (?,?,?,?,?,?,?) ORDER BY date,hour";
        open();
        Cursor cursor = database.rawQuery(query,weekDays);
        cursor.moveToFirst();
        String finalstring = "";
        String headstring = "";

                        while (!cursor.isAfterLast()) {
                        	if(!headstring.equals(cursor.getString(0)))
                        	{
                            	finalstring = finalstring + "\n";
                            	headstring = cursor.getString(0);

                            	finalstring = finalstring + cursor.getString(0);

                        	}

                        	finalstring = finalstring + "\n";

                        	finalstring = finalstring + cursor.getString(1) +" Uhr";
                                    cursor.moveToNext();
         			}


             	   cursor.close();
         		close();

         		// With no videos in the week a fixed German notice is returned instead of an empty
         		// string.
         		if(finalstring.length()==0)
         		{
         			finalstring = " Es wurden keine Videos aufgenommen";
         		}


        return finalstring;

}

    /**
     * Derives the expected video file name for each move entry with a video in the week, in date
     * and hour order.
     */
    public ArrayList<String> allVideoFilenamesForWeek(String firstday)
    {
        ArrayList<String> videoListe = new ArrayList<String>();
        String[] weekDays = weekDaysFor(firstday);
        System.out.println("SCOUT comparestring: "+Arrays.toString(weekDays));
        String query = "SELECT date,hour FROM move WHERE video = 1 AND date IN (?,?,?,?,?,?,?) ORDER BY date,hour";
        open();
        Cursor cursor = database.rawQuery(query,weekDays);
        cursor.moveToFirst();

        String filename = "";

                        while (!cursor.isAfterLast()) {

                        	    filename = "video_";
                        	    String dateforFile = cursor.getString(0);
                        	    // File names use underscores instead of dots, e.g. date DD.MM.YYYY
                        	    // and hour 9 give "video_DD_MM_YYYY_9.mp4"; the hour is not
                        	    // zero-padded.
                        	    dateforFile = dateforFile.replace(".","_");
                        	    String hourforFileString = cursor.getString(1);

                        	    filename = filename + dateforFile+"_"+hourforFileString+".mp4";

                        	videoListe.add(filename);
                        	cursor.moveToNext();
         			}


             	   cursor.close();
         		close();

         		System.out.println("SCOUT filenames: "+videoListe);


        return videoListe;
    }

    /**
     * Only clears the video flag on the entry; no file is touched here.
     */
    public void deleteVideoFromMoveEntry(int entryuid)
    {
        open();
		String query = "UPDATE move SET video = 0  WHERE uid = "+entryuid;
		database.execSQL(query);
		close();
    }



    /**
     * True when at least one move entry is stored for the given date string, matched exactly as
     * text.
     */
    public boolean entriesForDayExits(String date)
{
         String query = "SELECT COUNT(*) FROM move WHERE date = ?";

         open();
         Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(date)});
         cursor.moveToFirst();


         int countresult = 0;
         boolean result = false;
             while (!cursor.isAfterLast()) {

          countresult = cursor.getInt(0);

          if(countresult>0)
              result = true;
                 cursor.moveToNext();
 }

    cursor.close();

    close();

    return result;
}
    	
}
