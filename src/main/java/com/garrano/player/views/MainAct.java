/*
 * Home screen that requests permissions, hosts MainFra and opens PlayAct on the file list MainFra
 * reports. The floating button stays invisible until MainFra's load-complete callback stores that
 * list, so the button can only be clicked once mData is set. On the first-run path a click shows a
 * hint snackbar instead, and only its confirm action clears the flag. Later clicks resume at the
 * item position saved in preferences. Back asks for confirmation before finishing.
 */
package com.garrano.player.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.garrano.player.R;
import com.garrano.player.utils.MainUtils;
import com.garrano.player.utils.PermissionsUtil;
import com.garrano.player.views.base.BaseAct;
import com.garrano.player.views.widget.SuperToolbar;

import java.io.File;
import java.util.ArrayList;

public class MainAct extends BaseAct implements MainFra.OnLoadCompleteListener, View.OnClickListener {
    private static final String TAG = MainAct.class.getSimpleName();
    private MainUtils mUtils;
    private FloatingActionButton mFab;
    private ArrayList<File> mData;

    @Override
    public boolean setNoActionBar() {
        return true;
    }

    @Override
    public int setLayout() {
        return R.layout.act_main;
    }

    @Override
    public void xCreate(Bundle savedInstanceState) {
        PermissionsUtil.checkAndRequestPermissions(this);
        mUtils = new MainUtils(this, TAG);
        xViews();
        xFra();
    }

    /**
     * commit schedules the transaction instead of running it at once, so the listener set on the
     * next line is in place before the fragment is attached.
     */
    private void xFra() {
        MainFra mainFra = new MainFra();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, mainFra, MainFra.TAG).commit();
        mainFra.setOnLoadCompleteListener(this);
    }

    private void xViews() {
        xToolbar();
        xFab();
    }

    private void xFab() {
        mFab = (FloatingActionButton) findViewById(R.id.floating_btn);
        mFab.setOnClickListener(this);
        // Hidden while still keeping its layout space, until onMainFraLoadComplete makes it
        // visible.
        mFab.setVisibility(View.INVISIBLE);
    }

    private void xToolbar() {
        SuperToolbar toolbar = (SuperToolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // After starting SetsAct this still reaches super, so the return value comes from the
            // base class.
            case R.id.action_setting:
                startActivity(new Intent(this, SetsAct.class));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMainFraLoadComplete(ArrayList<File> data) {
        this.mData = data;
        mFab.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int btnId = view.getId();
        switch (btnId) {
            case R.id.floating_btn:
                // The snackbar is indefinite, so the flag stays true and every click shows the
                // hint again until its confirm action is tapped.
                if (mUtils.isFirstRun()) {
                    final Snackbar snackbar = Snackbar.make(view,
                            getString(R.string.fab_hint), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.fab_confirm, v -> {
                        snackbar.dismiss();
                        mUtils.setFirstRun(false);
                    });
                    snackbar.show();
                } else {
                    // The file name and the key are different string resources; with no saved
                    // position the default 0 starts from the first item.
                    SharedPreferences sp = getSharedPreferences(
                            getString(R.string.sp_save_position), MODE_PRIVATE);
                    int itemPos = sp.getInt(getString(R.string.sp_save_item_position), 0);
                    startPlayAct(mData, itemPos);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back here means back alone never closes the screen; only the dialog's OK
        // button calls finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitAlert();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startPlayAct(ArrayList<File> data, int itemPos) {
        Intent intent = new Intent(this, PlayAct.class);
        Bundle bundle = new Bundle();
        // The list travels as a Serializable; PlayAct has to read both extras with the same
        // bundle_file_ string keys.
        bundle.putSerializable(getString(R.string.bundle_file_list), data);
        bundle.putInt(getString(R.string.bundle_file_position), itemPos);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showExitAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_exit_title);
        builder.setMessage(R.string.dialog_exit_msg);
        builder.setPositiveButton(R.string.dialog_ok, (dialog, which) -> finish());
        builder.setNegativeButton(R.string.dialog_cancel, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }
}
