// Stand-in for the cloud SDK: records are kept in the app's own storage,
// one JSON file per class under <filesDir>/avoscloud/.
package com.avos.avoscloud;

public class AVException extends Exception {
    /** The class file could not be read. */
    public static final int OTHER_CAUSE = -1;
    /** No active network, so the server is out of reach. */
    public static final int CONNECTION_FAILED = 100;
    /** No such class file, or no record with that objectId in it. */
    public static final int OBJECT_NOT_FOUND = 101;
    /** The class file or the record is not a JSON object. */
    public static final int INVALID_JSON = 107;

    private final int mCode;

    public AVException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return "AVException [" + mCode + "]: " + getMessage();
    }
}
