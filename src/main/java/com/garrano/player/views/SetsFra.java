/*
 * Builds a settings screen from the sets_prefer preference resource and attaches a click listener
 * to each preference it handles, all wired once in onCreate. The three switches copy their checked
 * state, and the duration filter dialog copies its typed text, into SharedPreferences through the
 * saveToSp overloads. Each value goes into a preferences file named after its key, under that same
 * key. Contact and donate share one dialog builder, while update and feedback hand off to helper
 * objects.
 */
package com.garrano.player.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.feedback.FeedbackAgent;
import com.garrano.player.R;
import com.garrano.player.utils.MainUtils;
import com.garrano.player.utils.UpdateUtil;

public class SetsFra extends PreferenceFragment {
    public static final String TAG = SetsFra.class.getSimpleName();
    private MainUtils mUtils;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.sets_prefer);
        // The helper is created before the listeners are wired, so every listener can use it for
        // toasts and debug output.
        mUtils = new MainUtils(getActivity(), TAG);
        xViews();
    }

    /**
     * Each call looks up its preference by a string resource key, so each key must exist in
     * sets_prefer or findPreference returns null and wiring fails.
     */
    private void xViews() {
        xMode();
        xSave();
        xNext();
        xFilter();
        xUpdate();
        xFeedback();
        xDonate();
        xContact();
    }

    private void xContact() {
        final String key = getString(R.string.contact);
        Preference contactPrefer = findPreference(key);
        // Returning true marks the click as handled.
        contactPrefer.setOnPreferenceClickListener(preference -> {
            showContactOrDonateDialog(key);
            return true;
        });
    }

    private void xDonate() {
        final String key = getString(R.string.donate);
        Preference donatePrefer = findPreference(key);
        donatePrefer.setOnPreferenceClickListener(preference -> {
            showContactOrDonateDialog(key);
            return true;
        });
    }

    /**
     * The key picks the dialog content. A key matching neither contact nor donate still shows the
     * dialog, but with no title, no positive button and the layout's default tips and image.
     */
    private void showContactOrDonateDialog(String key) {
        // The layout is inflated with no parent because the dialog supplies its own container.
        View dialogTwo = LayoutInflater.from(getActivity()).inflate(R.layout.dia_two, null);
        TextView tvTips = (TextView) dialogTwo.findViewById(R.id.tips);
        ImageView ivImage = (ImageView) dialogTwo.findViewById(R.id.contact_donate);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        builder.setView(dialogTwo);
        if (key.equals(getString(R.string.contact))) {
            builder.setTitle(getString(R.string.contact_title));
            tvTips.setText(R.string.contact_tips);
            ivImage.setImageResource(R.drawable.ic_wechat_friend);
            // The dialog is dismissed explicitly before the thank-you toast is shown.
            builder.setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                dialog.dismiss();
                mUtils.sToast(R.string.contact_thanks);
            });
        } else if (key.equals(getString(R.string.donate))) {
            builder.setTitle(getString(R.string.donate_title));
            tvTips.setText(R.string.donate_tips);
            ivImage.setImageResource(R.drawable.ic_wechat_charge);
            builder.setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                dialog.dismiss();
                mUtils.sToast(R.string.donate_thanks);
            });
        }
        builder.create().show();
    }

    private void xFeedback() {
        Preference feedbackPrefer = findPreference(getString(R.string.feedback));
        feedbackPrefer.setOnPreferenceClickListener(preference -> {
            // A new feedback agent is built on every click and opens its default feedback thread
            // screen.
            FeedbackAgent agent = new FeedbackAgent(getActivity());
            agent.startDefaultThreadActivity();
            return true;
        });
    }

    private void xUpdate() {
        Preference updatePrefer = findPreference(getString(R.string.update));
        updatePrefer.setOnPreferenceClickListener(preference -> {
            // A fresh updater is created on each click, so no update state is kept between checks.
            UpdateUtil updateUtil = new UpdateUtil(getActivity());
            updateUtil.check();
            return true;
        });
    }

    private void xFilter() {
        Preference filter = findPreference(getString(R.string.video_duration_filter));
        filter.setOnPreferenceClickListener(preference -> {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.filter_prefer, null);
            final EditText etFilter = (EditText) view.findViewById(R.id.et_filter);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            builder.setTitle(R.string.video_duration_filter_title);
            builder.setMessage(R.string.video_duration_filter_tip);
            builder.setNegativeButton(R.string.dialog_cancel, (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                // The raw text is stored as typed, including an empty string, with no parsing
                // here, so readers of this value must handle non-numeric input.
                String str = etFilter.getText().toString();
                saveToSp(getString(R.string.video_duration_filter), str);
            });
            builder.create().show();
            return true;
        });
    }

    private void xNext() {
        final SwitchPreference next = (SwitchPreference) findPreference(getString(R.string.auto_play_next));
        next.setOnPreferenceClickListener(preference -> {
            // For a SwitchPreference, the toggle happens before this listener runs, so isChecked
            // already holds the new state. For example, turning the switch on stores true.
            saveToSp(getString(R.string.auto_play_next), next.isChecked());
            mUtils.sout("next->" + next.isChecked());
            return true;
        });
    }

    private void xSave() {
        final SwitchPreference save = (SwitchPreference) findPreference(getString(R.string.auto_save_watched_time));
        save.setOnPreferenceClickListener(preference -> {
            saveToSp(getString(R.string.auto_save_watched_time), save.isChecked());
            mUtils.sout("save->" + save.isChecked());
            return true;
        });
    }

    private void xMode() {
        final SwitchPreference mode = (SwitchPreference) findPreference(getString(R.string.video_type_filter));
        mode.setOnPreferenceClickListener(preference -> {
            saveToSp(getString(R.string.video_type_filter), mode.isChecked());
            mUtils.sout("isMode->" + mode.isChecked());
            return true;
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The key doubles as the file name, so each setting lives in its own private preferences file.
     * Readers must open the file named by the key, not the default preferences file.
     */
    private void saveToSp(String name, boolean value) {
        SharedPreferences sp = getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(name, value);
        // commit writes synchronously on the calling thread, so the value is on disk before the
        // click handler returns.
        edit.commit();
    }

    /**
     * String overload used by the duration filter. Java picks between the two overloads by the
     * argument type, with the same one-file-per-key layout.
     */
    private void saveToSp(String name, String value) {
        SharedPreferences sp = getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(name, value);
        edit.commit();
    }
}
