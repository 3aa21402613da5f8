// Stand-in for the cloud SDK: records are kept in the app's own storage,
// one JSON file per class under <filesDir>/avoscloud/.
package com.avos.avoscloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AVQuery<T extends AVObject> {
    private final String mClassName;

    public AVQuery(String className) {
        mClassName = className;
    }

    /**
     * Reads the record now and delivers it, or the failure, on the main thread.
     */
    public void getInBackground(String objectId, final GetCallback<T> callback) {
        T object = null;
        AVException error = null;
        try {
            object = get(objectId);
        } catch (AVException e) {
            error = e;
        }
        final T result = object;
        final AVException failure = error;
        new Handler(Looper.getMainLooper()).post(() -> callback.done(result, failure));
    }

    @SuppressWarnings("unchecked")
    private T get(String objectId) throws AVException {
        Context context = AVOSCloud.getContext();
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            throw new AVException(AVException.CONNECTION_FAILED, "Network unavailable");
        }
        File file = AVOSCloud.classFile(mClassName);
        if (!file.isFile()) {
            throw new AVException(AVException.OBJECT_NOT_FOUND,
                    "Class not found: " + mClassName);
        }
        JSONObject records;
        try {
            records = new JSONObject(read(file));
        } catch (IOException e) {
            throw new AVException(AVException.OTHER_CAUSE,
                    "Cannot read " + file + ": " + e.getMessage());
        } catch (JSONException e) {
            throw new AVException(AVException.INVALID_JSON,
                    "Invalid JSON in " + file + ": " + e.getMessage());
        }
        if (!records.has(objectId)) {
            throw new AVException(AVException.OBJECT_NOT_FOUND,
                    "Object not found: " + mClassName + "/" + objectId);
        }
        JSONObject fields = records.optJSONObject(objectId);
        if (fields == null) {
            throw new AVException(AVException.INVALID_JSON,
                    "Record is not a JSON object: " + mClassName + "/" + objectId);
        }
        return (T) new AVObject(fields);
    }

    private static String read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        }
    }
}
