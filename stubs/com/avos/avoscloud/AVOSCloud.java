// Stand-in for the cloud SDK: records are kept in the app's own storage,
// one JSON file per class under <filesDir>/avoscloud/.
package com.avos.avoscloud;

import android.content.Context;

import java.io.File;

public class AVOSCloud {
    static final String STORE_DIR = "avoscloud";
    private static Context sContext;

    /**
     * Keeps the application context; the app id and key have no server to go to and are not
     * used.
     */
    public static void initialize(Context context, String appId, String appKey) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("AVOSCloud.initialize has not been called");
        }
        return sContext;
    }

    /** The file holding the records of one class: a JSON object mapping objectId to fields. */
    static File classFile(String className) {
        return new File(new File(getContext().getFilesDir(), STORE_DIR), className + ".json");
    }
}
