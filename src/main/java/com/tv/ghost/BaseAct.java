package com.tv.ghost;

import android.app.Activity;
import android.os.Bundle;

import com.tv.ghost.application.APPGlobal;

/**
 * The app's activity base: hands each screen the application object.
 */
public class BaseAct extends Activity {
    public APPGlobal appGlobal;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The cast holds only while the manifest names APPGlobal as the application class.
        this.appGlobal = (APPGlobal) getApplication();
    }
}
