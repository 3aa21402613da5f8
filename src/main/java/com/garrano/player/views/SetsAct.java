/*
 * Fills BaseAct's hooks for the settings screen: no action bar, the act_sets layout, and on
 * creation a toolbar title plus a SetsFra that replaces whatever the frame holds, added under
 * SetsFra.TAG so findFragmentByTag can locate it.
 */
package com.garrano.player.views;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.garrano.player.R;
import com.garrano.player.views.base.BaseAct;

/**
 * Settings screen: hosts SetsFra in R.id.frame under a toolbar.
 */
public class SetsAct extends BaseAct {

    @Override
    public boolean setNoActionBar() {
        return true;
    }

    @Override
    public int setLayout() {
        return R.layout.act_sets;
    }

    @Override
    public void xCreate(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.sets_title);
        getFragmentManager().beginTransaction().replace(R.id.frame, new SetsFra(), SetsFra.TAG).commit();
    }
}
