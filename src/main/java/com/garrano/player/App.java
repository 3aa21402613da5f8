package com.garrano.player;

import android.app.Application;

import com.avos.avoscloud.AVOSCloud;
import com.garrano.player.data.Constants;

/**
 * The application: initializes the cloud SDK that the update check queries.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AVOSCloud.initialize(this, Constants.LEAN_CLOUD_APP_ID, Constants.LEAN_CLOUD_APP_KEY);
    }
}
