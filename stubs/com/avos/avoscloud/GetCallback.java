// Stand-in for the cloud SDK: records are kept in the app's own storage,
// one JSON file per class under <filesDir>/avoscloud/.
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    /** Called on the main thread with the record, or with null and the reason it failed. */
    public abstract void done(T object, AVException e);
}
