/*
 * Sets up the intake plan for one medicine and saves it. The user picks a subtitle and a unit from
 * two spinners, types an amount, adds intake times with a time picker, and can attach a photo.
 * Each photo lives in the app's external Pictures directory under a name built by imageFilename
 * from the medicine name and subtitle, so changing the subtitle also changes which photo is shown.
 * A photo goes through onAddFotoClick, then a permission check, then the camera or gallery, and
 * finally onActivityResult, which rotates, scales and writes the JPEG. onSaveClick writes one
 * database row per time, and one notification per time when notifications are on, then closes the
 * screen.
 */
package de.melladex.moveapp.activities.mediaktion;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.DBData;
import de.melladex.moveapp.Dialogs;
import de.melladex.moveapp.MediNotiHandler;
import de.melladex.moveapp.R;
import de.melladex.moveapp.StringLengthComparator;
import de.melladex.moveapp.adapter.MediTimesAdapter;
import de.melladex.moveapp.objects.UserMedi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class MedikamentEditActivity extends BaseActionBarActivity implements AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener{
	
    /**
     * REQUEST_CAMERA and SELECT_FILE tell activity results apart in onActivityResult. The two
     * permission codes below tell permission results apart in onRequestPermissionsResult, so the
     * codes within each pair must differ.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int SELECT_FILE = 2;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 4;
    private static final int Read_PhotoGalary_PERMISSIONS_REQUEST = 5;
	private  ImageButton mediFotoBtn;
    private EditText amountTV;
	/**
	 * Holds the unit label chosen in the amount spinner, such as "ml", not a number. It is saved
	 * and sent to notifications as amountDigit.
	 */
	private String amountDigit;
	/**
	 * Holds the current subtitle, or "" when the medicine has none. It is part of the photo
	 * filename and of every saved row.
	 */
	private String subtitle;
	/**
	 * Holds times as "HH:mm" strings added by updateTimeUI. The list adapter shows this same list,
	 * and saving needs at least one entry.
	 */
	public ArrayList<String> currentTimesArray;
	Uri uriSavedImage;
	private String medicineName;
	private ListView meditimesLV;
	MediTimesAdapter adapter;
	/**
	 * Holds the camera intermediate file path with a "file:" prefix. createImageFile sets it,
	 * onActivityResult reads it, and it is kept in the instance state.
	 */
	String mCurrentPhotoPath;
	Uri photoURI;
	/**
	 * Holds the medicine's subtitles in the order set by StringLengthComparator. imageFilename
	 * falls back to the first entry.
	 */
	private ArrayList<String>subtitles;

	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.medikamenteditactivity);
	    // A camera capture may come back to a recreated screen, which needs the file it wrote.
	    if (savedInstanceState != null)
	    	mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
	    // The medicine name comes from the "selected" extra. It feeds the title, the photo
	    // filename and every saved row.
	    medicineName=getIntent().getStringExtra("selected");
        getActionBar().setIcon(R.drawable.medis);
        TextView titleTV = findViewById(R.id.tv_mediName);
        titleTV.setText(medicineName);
        
        Spinner subtitleSpinner=findViewById(R.id.subtitlespinner);
		DBData myDb = null;
    	try {
			myDb = new DBData(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
        subtitleSpinner.setOnItemSelectedListener(this);

      	subtitles = myDb.getSubtitelsForMedicine(medicineName);
      	// Sorting happens before the adapter is built, so spinner position 0 and the default
      	// subtitle below are the same entry.
      	Collections.sort(subtitles,new StringLengthComparator());

	    ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, subtitles);

	    // Without subtitles the empty string is used, which gives filenames such as "Name_.jpg".
	    if(subtitles.size() > 0)
	    	subtitle = subtitles.get(0);
	    else
	    	subtitle = "";

	    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
	    subtitleSpinner.setAdapter(spinnerArrayAdapter);
	    
	    ArrayList<String> amountArray = new ArrayList<String>();
        amountArray.add("Tablette(n)");
        amountArray.add("Kapsel(n)");
        amountArray.add("Tropfen");
        amountArray.add("ml");
        amountArray.add("mg");
        amountArray.add("Einheit(en)");
	    // The default unit matches spinner position 0, so a save with no unit selected still
	    // stores a valid label.
	    amountDigit=amountArray.get(0);

	    System.out.println("ARRAY SIZE " + amountArray.size());
	    
	    Spinner amountSpinner=findViewById(R.id.amountspinner);
	    amountSpinner.setOnItemSelectedListener(this);
	    ArrayAdapter amountAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, amountArray);
	    amountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
	    amountSpinner.setAdapter(amountAdapter);

	    
	        amountTV = findViewById(R.id.amount_ET);
			currentTimesArray = new ArrayList<String>();
			meditimesLV = findViewById(R.id.lv_times);
			// The adapter keeps a reference to currentTimesArray, so updateTimeUI only has to add
			// an entry and call notifyDataSetChanged.
			adapter = new MediTimesAdapter(this, R.layout.medi_row, currentTimesArray);
			meditimesLV.setAdapter(adapter);
			meditimesLV.setOnItemClickListener(this);

			mediFotoBtn = findViewById(R.id.btnMediFoto);
			// Shows the stored photo for the default subtitle, or the placeholder when no photo
			// can be read.
			setImageToBtn();
	}
	/**
	 * Builds <Pictures>/<imageFilename>.jpg and wraps it as a FileProvider content URI with the
	 * same authority used by startCamera. It then hands the URI to getPhoto, whose catch shows the
	 * placeholder when the file cannot be read.
	 */
	private void setImageToBtn() {
		String imagename=imageFilename();
		File imageFile;
		File root = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		imageFile = new File(root + "/" + imagename+ ".jpg");
		Uri imageURI = FileProvider.getUriForFile(this,"com.android.billingclient.fileprovider",imageFile);
		getPhoto(imageURI);
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    if (convertView == null) {
	        convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
	    }

	    TextView tv = (TextView) convertView;
	    tv.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
	    tv.requestLayout();

	    return convertView;
	}
	/**
	 * One listener serves both spinners, and the view id decides which field is updated.
	 */
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
	{
		int viewId = parent.getId();
		String selectedItem = parent.getItemAtPosition(position).toString();

		if(viewId == R.id.subtitlespinner)
		{
			System.out.println("**** IS subtitleSpinner");
			System.out.println("**** selected ITem "+selectedItem);
			subtitle  = selectedItem;
			// A new subtitle means a new filename. For example, "Aspirin" with "500 mg" becomes
			// "Aspirin_500mg.jpg", so the button image is reloaded.
			setImageToBtn();
		}
		else if( viewId == R.id.amountspinner)
		{
			System.out.println("**** IS amountSpinner");
			System.out.println(" **** selected ITem "+selectedItem);
			amountDigit = selectedItem;
		}

	}
	public void onItemClick( AdapterView<?> parent,View v, int pos, long id) 
    {
	  
    } 

	public void onNothingSelected(AdapterView<?> arg0) {
	
	}
	/**
	 * The same button toggles. If a photo file exists for the current name and subtitle, it asks
	 * to delete it; otherwise it offers photo sources.
	 */
	public void onAddFotoClick(View v)
	{
		if (imageextist())
		{
			deleteImage();

		}else {
			cameraStuff();
		}
	}
	private  void deleteImage()
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(MedikamentEditActivity.this);
		builder.setTitle("Bild löschen?");
		builder.setCancelable(true);

		builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Rebuilds the path exactly as imageextist and onActivityResult do. setImageToBtn
				// then falls back to the placeholder because the file is gone.
				String filename=getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ "/"+imageFilename()+ ".jpg";
				File deletedFile=new File(filename);
				deletedFile.delete();
				setImageToBtn();
				dialog.cancel();
			}
		});

		builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void cameraStuff()
	{
		final CharSequence[] items = {"Kamera", "Fotoalbum","Abbrechen"};
		AlertDialog.Builder builder=new AlertDialog.Builder(MedikamentEditActivity.this);

		builder.setTitle("Bild hinzufügen von: ");

		builder.setItems(items,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The choice is matched by its label text, so renaming an entry in items needs the
				// same change in these comparisons.
				if(items[item].equals("Kamera"))
				{
					handlePermission();
				}
				else if(items[item].equals("Fotoalbum"))
				{

					handleReadGallaryPermission();
				}
				else if(items[item].equals("Abbrechen"))
				{
					dialog.dismiss();
				}
			}
		});

		builder.show();
	}
	private void handlePermission()
	{
		// If the permission is already granted, the camera opens at once. Otherwise the request is
		// sent and onRequestPermissionsResult opens the camera after a grant.
		int cameraPermissionCheck = ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.CAMERA);
		if(cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
			System.out.println(">>>>>>> Case 1. Now we need to check further if permission was shown before or not");
			if (ActivityCompat.shouldShowRequestPermissionRationale(MedikamentEditActivity.this,
					android.Manifest.permission.CAMERA)) {
				System.out.println(">>>>>>>  This is Case 4");
				// Denied once before: the system asks again, as in Case 3.
				ActivityCompat.requestPermissions(MedikamentEditActivity.this,
						new String[]{android.Manifest.permission.CAMERA},
						MY_PERMISSIONS_REQUEST_CAMERA);
			} else {
				System.out.println(">>>>>>>  Request for permission This is Case 3. Request for permission here");
				ActivityCompat.requestPermissions(MedikamentEditActivity.this,
						new String[]{android.Manifest.permission.CAMERA},
						MY_PERMISSIONS_REQUEST_CAMERA);
			}
		} else {
			System.out.println(">>>>>>> This is Case 2. You have permission now you can do anything related to it");
			startCamera();
		}
	}
	private void handleReadGallaryPermission()
	{
		// This mirrors handlePermission for READ_EXTERNAL_STORAGE. A grant, either now or later in
		// onRequestPermissionsResult, leads to openGallary.
		int galleryPermissionCheck = ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.READ_EXTERNAL_STORAGE);
		if(galleryPermissionCheck != PackageManager.PERMISSION_GRANTED) {
			System.out.println(">>>>>>> Case 1. Now we need to check further if permission was shown before or not");
			if (ActivityCompat.shouldShowRequestPermissionRationale(MedikamentEditActivity.this,
					android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
				System.out.println(">>>>>>>  This is Case 4");
				// Denied once before: the system asks again, as in Case 3.
				ActivityCompat.requestPermissions(MedikamentEditActivity.this,
						new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
						Read_PhotoGalary_PERMISSIONS_REQUEST);
			} else {
				System.out.println(">>>>>>>  Request for permission This is Case 3. Request for permission here");
				ActivityCompat.requestPermissions(MedikamentEditActivity.this,
						new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
						Read_PhotoGalary_PERMISSIONS_REQUEST);
			}
		}else {
			System.out.println(">>>>>>> This is Case 2. You have permission now you can do anything related to it");
			openGallary();

		}

	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// After a grant, this resumes the action that asked for the permission. After a denial
		// nothing opens and the rationale check only changes the log output.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_CAMERA: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					System.out.println(">>>>>>>  onRequestPermissionsResult CASE 2");
					startCamera();
				} else {
					System.out.println(">>>>>>>  onRequestPermissionsResult CASE 1");
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							MedikamentEditActivity.this,
							android.Manifest.permission.CAMERA)) {
						System.out.println(">>>>>>>  onRequestPermissionsResult CASE 4");
					} else {
						System.out.println(">>>>>>>  onRequestPermissionsResult CASE 5");
					}
				}
			}
			break;
			case Read_PhotoGalary_PERMISSIONS_REQUEST: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					System.out.println(">>>>>>>  onRequestPermissionsResult CASE 2");
					openGallary();
				} else {
					System.out.println(">>>>>>>  onRequestPermissionsResult CASE 1");
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							MedikamentEditActivity.this,
							android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
						System.out.println(">>>>>>>  onRequestPermissionsResult CASE 4");
					} else {
						System.out.println(">>>>>>>  onRequestPermissionsResult CASE 5");
					}
				}
			}
			break;
		}
	}

	private void startCamera()
	{
		System.out.println(">>>>>>> startCamera");
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			photoURI  =null;
			try {
				// The target file must exist before the camera starts, so that the full-size image
				// is written there through EXTRA_OUTPUT. If creating it fails, photoFile stays
				// null and the camera is not opened.
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
				System.out.println(">>>>>>> creating Imagefile IOException "+ex.getLocalizedMessage());
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The camera app gets a content URI rather than a raw file path, and it writes the
				// photo through that URI.
				photoURI = FileProvider.getUriForFile(this,
						"com.android.billingclient.fileprovider",
						photoFile);

				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						photoURI);

				startActivityForResult(takePictureIntent, REQUEST_CAMERA);

			}
		}
	}
	private  void openGallary()
	{
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_FILE);

	}
	/**
	 * createTempFile appends generated characters to the name, so this file is only an
	 * intermediate; onActivityResult writes the final <name>.jpg and deletes it.
	 * File.createTempFile needs a prefix of at least three characters.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String imageFileName = imageFilename();
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
		);

		// The "file:" prefix lets onActivityResult turn this back into a plain path with
		// Uri.parse(...).getPath().
		mCurrentPhotoPath = "file:" + image.getAbsolutePath();
		return image;
	}

	/**
	 * Builds the key for the photo file: medicine name, "_", then subtitle, with every space
	 * removed. When subtitle is empty it falls back to the first subtitle if there is one.
	 * MedikamentInfoSubview builds the same key from its extras, so both must stay in step.
	 */
	public String imageFilename()
	{
		String sub = "";
		if(subtitle.length() == 0 && subtitles.size() > 0)
			sub = subtitles.get(0);
		else if(subtitle.length() > 0)
		{
			sub = subtitle;
		}
		return (medicineName+"_"+sub).replaceAll(" ","");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled camera or gallery picks leave the stored photo unchanged; a cancelled
		// capture's intermediate file goes.
		if (resultCode != this.RESULT_OK) {
			if (requestCode == REQUEST_CAMERA)
				new File(Uri.parse(mCurrentPhotoPath).getPath()).delete();
			return;
		}
		// For the gallery, the file path comes from the MediaStore DATA column, and the URI's own
		// path is used when the query gives no cursor. For the camera, it is the intermediate
		// file.
		String imagePath =null;
		if (requestCode == SELECT_FILE) {

			uriSavedImage = data.getData();
			System.out.println(" camera album<<  imageUri "+uriSavedImage);
			imagePath = getRealPathFromURI(uriSavedImage); // from Gallery
			if (imagePath==null) {
				imagePath=uriSavedImage.getPath();
			}
		} else { //REQUEST_CAMERA
			Uri myUri = Uri.parse(mCurrentPhotoPath);
			imagePath=myUri.getPath();

		}
		// Turns the image upright according to EXIF, then fits it into a 640x640 box while keeping
		// its ratio. For example, 4000x3000 becomes 640x480.
		Bitmap bm =createRotatedImageIfRequired(this,imagePath);
		if (bm!=null) {
			bm = scaleBitmapAndKeepRation(bm, 640, 640);
			System.out.println("<< w:" + bm.getWidth () + "  h:"+bm.getHeight());

			if (bm != null) {
				FileOutputStream out = null;

				try {
					String imagename = imageFilename();
					// Overwrites any earlier photo for the same name and subtitle, at JPEG quality
					// 90. A write error is only printed, and the button still shows the bitmap.
					String filename = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + imagename + ".jpg";
					out = new FileOutputStream(filename);

					bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Shows the bitmap in memory directly instead of reading back the written file.
			mediFotoBtn.setImageBitmap(bm);
		}
		else
		{
			System.out.println("<<  null");
		}
		// The camera's intermediate file is not needed once <name>.jpg is written.
		if (requestCode == REQUEST_CAMERA)
			new File(imagePath).delete();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate, so that a camera result arriving after recreation
		// still finds its file.
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	/**
	 * Takes the height before the width. setRectToRect with CENTER picks a single scale for both
	 * axes, which also enlarges small images: 3000x4000 gives 480x640, and 320x240 gives 640x480.
	 */
	public static Bitmap scaleBitmapAndKeepRation(Bitmap TargetBmp,int reqHeightInPixels,int reqWidthInPixels)
	{
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, TargetBmp.getWidth(), TargetBmp.getHeight()), new RectF(0, 0, reqWidthInPixels, reqHeightInPixels), Matrix.ScaleToFit.CENTER);
		return Bitmap.createBitmap(TargetBmp, 0, 0, TargetBmp.getWidth(), TargetBmp.getHeight(), m, true);
	}
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity's lifecycle. The method returns null only
		// when there is no cursor; otherwise it reads the DATA column of the first row.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	private static Bitmap createRotatedImageIfRequired(Context context,
													   String imagePath) {
		try {

			File file = new File(imagePath);
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());

			// Only the 90, 180 and 270 degree orientations rotate the image. Any other value,
			// including the mirrored ones, keeps angle 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			int rotationAngle = 0;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				rotationAngle = 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				rotationAngle = 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				rotationAngle = 270;

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The whole file is decoded at full size before rotating. Any exception, including one
			// from a failed decode, is printed and the method returns null.
			Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);

			Matrix matrix = new Matrix();
			matrix.postRotate(rotationAngle);

			// create a rotated image.
			return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), matrix, true);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return  null;
	}

	private void getPhoto(Uri data)
	{
		
		// Notifies observers of this URI, then reads it through the ContentResolver. Any failure
		// to read or decode shows the placeholder drawable.
		getContentResolver().notifyChange(data, null);
		ContentResolver cr = getContentResolver();
		Bitmap bitmap;
		try 
		{
			
			bitmap = android.provider.MediaStore.Images.Media
					.getBitmap(cr, data);
			
			mediFotoBtn.setImageBitmap(bitmap);
			} 
		catch (Exception e) 
			{  
			  Log.e("Camera", e.toString());
			  mediFotoBtn.setImageResource(R.drawable.medikamente_klein);
			 }
		
	}
	private Boolean imageextist()
	{
		// Uses the same path scheme as deleteImage and onActivityResult, so the answer always
		// refers to the current name and subtitle.
		String filename=getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ "/"+imageFilename()+ ".jpg";
		File myFile = new File(filename);
		if(myFile.exists())
			return true;
		else
			return false;
		
	}

	
	public void onAddTimeClick(View v)
	{
		// Resets the counter so that the first onTimeSet from the new dialog is accepted. The
		// picker opens at 12:00 in 24-hour view.
		noOfTimesCalled =0;
		showTimePickerDialog(12, 0, true, mOnTimeSetListener);
	}
	public void onSaveClick(View v)
	{
		// Checks run in a fixed order, times first and then amount. Each failure shows an OK
		// dialog and saves nothing.
		if(currentTimesArray.size() == 0)
		{
			Dialogs.showOkDialog(this, "Achtung", "Sie haben keine Zeit für die Einnahme hinterlegt.", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
		}
		
		else if(amountTV.getText().toString().length() == 0)
		{
			Dialogs.showOkDialog(this, "Achtung", "Bitte geben Sie eine Menge an.", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		else
		{
			DBData myDb = null;
			try {
				myDb = new DBData(this);
			} catch (IOException e) {
				e.printStackTrace();
			}
			MediNotiHandler userMedHandler = new MediNotiHandler();
			// Each time becomes its own database row with the same name, subtitle, amount and
			// unit. Notifications are checked and added inside the same loop, one per time.
			for(int i = 0;i<currentTimesArray.size();i++)
			{
				myDb.insertSelectedMedi(medicineName, subtitle, amountTV.getText().toString(), amountDigit, currentTimesArray.get(i));
				if(userMedHandler.getuserMediNotiIsOn(this))
				{
					UserMedi newNoti = new UserMedi();
					newNoti.timestring = currentTimesArray.get(i);
					newNoti.medname = medicineName;
					newNoti.meddescription = subtitle;
					newNoti.unit = amountTV.getText().toString();
					newNoti.amount = amountDigit;
					userMedHandler.addNotiForNewMedi(this, newNoti);
				}
			}
			// Closes the screen only after every row and notification has been handled.
			finish();
		}

		
	}
	
	/**
	 * Hold the time last accepted by mOnTimeSetListener until updateTimeUI formats it.
	 */
	private int mHourOfDay = 0;
	private int mMinute = 0;
	private int noOfTimesCalled = 0;

	// Only the first callback per opened dialog adds a time
	private TimePickerDialog.OnTimeSetListener mOnTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			
			noOfTimesCalled++;
			if(noOfTimesCalled >1) return;
			mHourOfDay = hourOfDay;
			mMinute = minute;
				
			updateTimeUI();
		}
	};

	private TimePickerDialog showTimePickerDialog(int hourOfDay, int minute,
			boolean is24HourView, TimePickerDialog.OnTimeSetListener onTimeSetListener) {
		TimePickerDialog tpd = new TimePickerDialog(MedikamentEditActivity.this,
				onTimeSetListener, hourOfDay, minute, is24HourView);
		tpd.show();
		return tpd;
	}

	/**
	 * Pads hour and minute to two digits: 7 and 5 become "07:05", while 12 and 30 stay "12:30". A
	 * time already in the list is added again.
	 */
	private void updateTimeUI() {
		String hourText;
		if(mHourOfDay > 9)
			hourText = mHourOfDay+"";
		else
			hourText = "0"+mHourOfDay;
		String minuteText;
		if(mMinute > 9)
			minuteText = mMinute+"";
		else
			minuteText = "0"+mMinute;
		String time = hourText+":"+minuteText ;
		currentTimesArray.add(time);
		adapter.notifyDataSetChanged();
	}

}
