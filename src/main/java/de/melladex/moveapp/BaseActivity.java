package de.melladex.moveapp;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of every screen: a framework Activity, so getActionBar() gives the Holo action bar, with
 * the application object at hand in mMoveApp.
 */
public class BaseActivity extends Activity {

    protected Application mMoveApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMoveApp = (Application) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMoveApp.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        if (mMoveApp.getCurrentActivity() == this)
            mMoveApp.setCurrentActivity(null);
        super.onPause();
    }
}
