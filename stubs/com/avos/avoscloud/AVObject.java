// Stand-in for the cloud SDK: records are kept in the app's own storage,
// one JSON file per class under <filesDir>/avoscloud/.
package com.avos.avoscloud;

import org.json.JSONObject;

public class AVObject {
    private final JSONObject mFields;

    public AVObject(JSONObject fields) {
        mFields = fields != null ? fields : new JSONObject();
    }

    /** The field as a number, an Integer when it is whole and fits; null when not a number. */
    public Number getNumber(String key) {
        Object value = mFields.opt(key);
        if (!(value instanceof Number)) {
            return null;
        }
        Number number = (Number) value;
        double d = number.doubleValue();
        if (d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
            return Integer.valueOf(number.intValue());
        }
        return number;
    }

    /** The field when it is a string; null when missing or of another type. */
    public String getString(String key) {
        Object value = mFields.opt(key);
        return value instanceof String ? (String) value : null;
    }

    /** The field when it is a boolean; false when missing or of another type. */
    public boolean getBoolean(String key) {
        Object value = mFields.opt(key);
        return value instanceof Boolean && (Boolean) value;
    }

    /** The file field, an object holding its url; null when missing. */
    public AVFile getAVFile(String key) {
        Object value = mFields.opt(key);
        if (!(value instanceof JSONObject)) {
            return null;
        }
        Object url = ((JSONObject) value).opt("url");
        return new AVFile(url instanceof String ? (String) url : null);
    }
}
