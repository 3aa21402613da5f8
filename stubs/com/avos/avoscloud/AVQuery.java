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

import java.io.IOException;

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
        ConnectivityManager cm =
                (ConnectivityManager) AVOSCloud.sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            throw new AVException(AVException.CONNECTION_FAILED, "Network unavailable");
        }
        JSONObject records;
        try {
            records = AVOSCloud.readClass(mClassName);
        } catch (IOException e) {
            throw new AVException(AVException.OTHER_CAUSE, "Cannot read " + mClassName + ": " + e.getMessage());
        } catch (JSONException e) {
            throw new AVException(AVException.INVALID_JSON, "Invalid JSON in " + mClassName + ": " + e.getMessage());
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
}
