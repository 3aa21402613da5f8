// Stand-in for the cloud SDK: records are kept in the app's own storage,
// one JSON file per class under <filesDir>/avoscloud/.
package com.avos.avoscloud;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Scanner;

public class AVOSCloud {
    static Context sContext;

    /**
     * Keeps the application context; the app id and key have no server to go to and are not
     * used.
     */
    public static void initialize(Context context, String appId, String appKey) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    /** The records of one class: a JSON object mapping objectId to fields, empty when none. */
    public static JSONObject readClass(String className) throws IOException, JSONException {
        File file = classFile(className);
        if (!file.isFile()) {
            return new JSONObject();
        }
        try (Scanner scanner = new Scanner(new FileInputStream(file), "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "{}");
        }
    }

    public static void writeClass(String className, JSONObject records) throws IOException {
        File file = classFile(className);
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(records.toString().getBytes("UTF-8"));
        }
    }

    private static File classFile(String className) {
        if (sContext == null) {
            throw new IllegalStateException("AVOSCloud.initialize has not been called");
        }
        return new File(new File(sContext.getFilesDir(), "avoscloud"), className + ".json");
    }
}
