/*
 * Shows a single scheduled intake using values passed as intent extras. It displays the photo
 * stored for the medicine, if one exists, and a text giving the intake time, the dosage and the
 * medicine's other times from the database.
 */
package de.melladex.moveapp.activities.mediaktion;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.DBData;
import de.melladex.moveapp.R;

import java.io.File;
import java.io.IOException;

public class MedikamentInfoSubview extends BaseActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.medi_image_subview);
	    getActionBar().hide();

		String medname = getIntent().getStringExtra("MEDNAME");
		String meddescription = getIntent().getStringExtra("DESCRIPTION");
		String timestring = getIntent().getStringExtra("TIMESTRING");
		String unit = getIntent().getStringExtra("UNIT");
		String amount = getIntent().getStringExtra("AMOUNT");


		// Builds the same key as MedikamentEditActivity.imageFilename: name, "_", description,
		// with spaces removed. If the two differ, the photo is not found.
		String imagename=(medname+"_"+meddescription).replaceAll(" ","");
		String filename=getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ "/"+imagename+ ".jpg";
		ImageView imgview=findViewById(R.id.iv_mediBild);


				File myFile = new File(filename);
				// When the file is missing, the image view keeps its layout default. Read errors
				// are only printed.
				if(myFile.exists())
				{
					ContentResolver cr = getContentResolver();
					Bitmap bitmap;

					try {
						Uri photouri=Uri.fromFile(myFile);
						bitmap = MediaStore.Images.Media
								.getBitmap(cr, photouri);
						imgview.setImageBitmap(bitmap);
					}catch (IOException e){
						e.printStackTrace();
					}
				}


		TextView tv=findViewById(R.id.tv_mediinfotxt);
		DBData myDb;
    	// If the database cannot be opened, the catch shows the same text without the other intake
    	// times.
    	try {
			myDb = new DBData(this);
			String depTimes=myDb.otherTimesForMedi(medname,meddescription,timestring);
		  String txt="Einnahme um "+timestring+" Uhr\n"+medname+" "+meddescription+" "+unit+" "+amount+" "+depTimes+"" ;
	          	tv.setText(txt);
		} catch (IOException e) {
		   String txt="Einnahme um "+timestring+" Uhr\n"+medname+" "+meddescription+" "+unit+" "+amount ;
			tv.setText(txt);
			e.printStackTrace();
		}


	}
	public void removeSubview(View v)
	{
		finish();
	}

}
