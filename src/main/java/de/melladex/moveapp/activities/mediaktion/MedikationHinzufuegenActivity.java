/*
 * Lets the user type a new medication name and store it. onSpeichernClick reads the text field,
 * hands the text to DBData.addNewMEdiNAme and closes the screen; onAbbrechenClick closes without
 * saving. The info menu item opens the same info text as the medication overview.
 */
package de.melladex.moveapp.activities.mediaktion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.DBData;
import de.melladex.moveapp.R;

import java.io.IOException;
import java.util.ArrayList;

public class MedikationHinzufuegenActivity extends BaseActionBarActivity {

 	public EditText et_medikamente;

    	public ArrayAdapter<String> listadapter;
    	public int info_dialog = 1;
	ArrayList<String> listarray=new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medikation_hinzufuegen_layout);
 		this.et_medikamente =this.findViewById(R.id.et_medikament);
 		this.getActionBar().setIcon(R.drawable.medis);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.info, menu);
	    return true;
    }
	    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_info) {
        	onIvInfoClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    public void onIvInfoClick() {
    	showDialog(info_dialog);
    }

    /**
     * Builds the same info dialog for any id; the managed-dialog mechanism creates it once and
     * reuses it.
     */
    protected Dialog onCreateDialog(int id) {
    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	  builder.setMessage(getResources().getString(R.string.dialog_medikamente));
    	  builder.setNegativeButton(R.string.Schließen, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                  Schließen((Dialog)dialog);
                  dialog.dismiss();
              }
          });
    	  return builder.create();
    }

    private void Schließen(Dialog dialog) {}
 
    
    public void onSpeichernClick(View v) {
    	// The text goes to the database exactly as typed, without trimming.
    	String med = this.et_medikamente.getText().toString();
 	    	DBData dbdata = null;
	    	try {
			dbdata = new DBData(this);
 	    		// Inside the try, so when the DBData constructor throws IOException the insert is
 	    		// skipped, the trace is printed, and the screen still closes.
 	    		dbdata.addNewMEdiNAme(med);
		} catch (IOException e) {
			e.printStackTrace();
		}
 	    	// Returning to MedikationListeActivity triggers its onResume, which reloads the names
 	    	// so the new one appears.
 	    	this.finish();
    }
    
    public void onAbbrechenClick(View v) {
    	this.finish();
    }
 
}
