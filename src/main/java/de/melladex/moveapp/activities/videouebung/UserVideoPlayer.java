/*
 * Plays one recorded user video with playback controls. The title comes from the exercisename
 * extra, and the file comes from the filename extra, looked up in the app's external movies
 * directory where SpiegleuebungActivity saves its recordings.
 */
package de.melladex.moveapp.activities.videouebung;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.MediaController;
import android.widget.VideoView;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.R;

public class UserVideoPlayer extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uservideoplayer_activity);
		
		VideoView view = findViewById(R.id.videoplayerview);
		
		getActionBar().setTitle(getIntent().getStringExtra("exercisename")); // exercisename for ActionBarTitle.
		
		// Expects only a bare file name; a name such as clip.mp4 resolves to the movies directory
		// path followed by /clip.mp4.
		String filePath= getExternalFilesDir(Environment.DIRECTORY_MOVIES)+"/"+getIntent().getStringExtra("filename");
		
		MediaController controler = new MediaController(this);
		// Anchoring positions the control bar relative to the video view.
		controler.setAnchorView(view);
		
		System.out.println("PLAYER FILEpath "+filePath);
		
		view.setVideoURI(Uri.parse(filePath));
		view.setMediaController(controler);
		view.start();
	
	}



}
