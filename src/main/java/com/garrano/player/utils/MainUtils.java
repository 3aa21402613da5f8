/*
 * Wraps a Context to give screens a tagged console log, one reused short toast, string lookup and
 * a saved first-run flag. The toast is built on first use and afterwards only has its text
 * replaced, so quick calls update one toast instead of stacking several. isFirstRun and
 * setFirstRun share one preferences file whose name and key are the same sp_first_run string.
 */
package com.garrano.player.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.garrano.player.R;

public class MainUtils {
    private Toast mToast = null;
    private Context ctx;
    private String tag;

    public MainUtils(Context ctx, String tag) {
        this.ctx = ctx;
        this.tag = tag;
    }

    public void sout(String msg) {
        System.out.println(tag + "-->" + msg);
    }

    public void sToast(int strId) {
        if (mToast == null) {
            mToast = Toast.makeText(ctx, strId, Toast.LENGTH_SHORT);
        }
        mToast.setText(strId);
        mToast.show();
    }

    public void sToast(String str) {
        if (mToast == null) {
            mToast = Toast.makeText(ctx, str, Toast.LENGTH_SHORT);
        }
        mToast.setText(str);
        mToast.show();
    }

    public String getString(int strId) {
        return ctx.getString(strId);
    }

    /**
     * Returns true until setFirstRun(false) has been applied, because true is the default while
     * the key is absent.
     */
    public boolean isFirstRun() {
        final String key = getString(R.string.sp_first_run);
        return ctx.getSharedPreferences(key, Context.MODE_PRIVATE).getBoolean(key, true);
    }

    public void setFirstRun(boolean bl) {
        final String key = getString(R.string.sp_first_run);
        SharedPreferences sp = ctx.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, bl);
        editor.apply();
    }
}
