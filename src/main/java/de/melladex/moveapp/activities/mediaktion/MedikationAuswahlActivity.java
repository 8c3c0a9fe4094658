/*
 * Shows the photo of one medication, named by the "selected" extra, and lets the user take a new
 * one with the camera. The image lives at one fixed file per medication in the public Pictures
 * directory. onCreate tries to load it at once, and bt_foto_hinzufuegen gives that same file to
 * the camera as its output. When the camera returns with RESULT_OK, onActivityResult reloads the
 * file through getPhoto, which decodes it, scales it to the photo dimensions and shows it.
 */
package de.melladex.moveapp.activities.mediaktion;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.R;
import de.melladex.moveapp.Utility;

import java.io.File;

/**
 * Darstellung eines ausgewählten Medikaments
 *
 */
public class MedikationAuswahlActivity extends BaseActionBarActivity implements View.OnClickListener {

    public Button bt_foto_hinzufuegen;
    public  ImageView iv_foto;
    public  Button bt_weiter;
    /**
     * Pairs the camera launch with its result in onActivityResult.
     */
    private static final int CAMERA_REQUEST = 1888;

    public static int count;
    String medicineName;
     Uri uriSavedImage;

    int TAKE_PHOTO_CODE = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medikation_auswahl_layout);
        this.iv_foto= this.findViewById(R.id.iv_foto);
        this.bt_foto_hinzufuegen = this.findViewById(R.id.bt_foto_hinzufuegen);
        this.bt_weiter = this.findViewById(R.id.bt_weiter);
        medicineName = this.getIntent().getStringExtra("selected");
        bt_foto_hinzufuegen.setOnClickListener(this);
        bt_weiter.setOnClickListener(this);
        // For a medication named "Aspirin" this is <Pictures>/Aspirin.jpg; the same name always
        // maps to the same file, so a new photo overwrites the old one.
        String palth =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/"+medicineName+".jpg";

        Uri image = Uri.fromFile(new File(palth));
        // The capture's target, so a result that comes back to a recreated screen loads it too.
        uriSavedImage = image;

        getPhoto(image);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_weiter:
                break;
            case R.id.bt_foto_hinzufuegen:
                bt_foto_hinzufuegen();
                break;
        }

    }

    private void bt_foto_hinzufuegen() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File picturesDir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);

        File path = new File(picturesDir, medicineName+".jpg");
        // With EXTRA_OUTPUT the camera writes the full image to this file instead of returning it
        // in the result intent, which is why onActivityResult ignores data.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(path));
        uriSavedImage = Uri.fromFile(path);

        this.startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            getPhoto(uriSavedImage);
            }
    }

    private void getPhoto(Uri selectedImage) {
        // Notifies content observers of this URI before the image is read.
        this.getContentResolver().notifyChange(selectedImage, null);
        ContentResolver cr = this.getContentResolver();
        Bitmap bitmap;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(cr, selectedImage);
            Bitmap b = Utility.getResizedBitmap(bitmap, getResources().getDimensionPixelOffset(R.dimen.photo_width),
                    getResources().getDimensionPixelOffset(R.dimen.photo_height));

            iv_foto.setImageBitmap(b);

        } catch (Exception e) {
            Log.e("Camera", e.toString());
        }
    }


}
