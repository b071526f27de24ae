package com.taltarex.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.activity.BaseSimpleActivity;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.main.R;
import com.main.entity.PopItemBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Opens a setting page the way the app does (CommonActivity with its PageEnum) and reads what it shows. */
final class SettingPageTestSupport {

    private SettingPageTestSupport() {
    }

    /**
     * Starts the page through startCommonActivity from a real caller, so the intent carries the
     * page extras exactly as the app builds them.
     */
    static ActivityController<CommonActivity> open(PageEnum page) {
        BaseSimpleActivity caller = Robolectric.buildActivity(BaseSimpleActivity.class).setup().get();
        CommonActivity.startCommonActivity(caller, page, new Bundle());
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class, intent).setup();
        // Runs tasks the page posted while loading, so its views show stored values when this
        // returns.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Shows a page of the settings pager on its own, the way the pager adds it. */
    static BaseSimpleActivity host(Fragment page) {
        BaseSimpleActivity activity = Robolectric.buildActivity(BaseSimpleActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found as soon as this
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a selector and the entry of its pop-up menu named name. */
    static void choose(View selector, String name) {
        selector.performClick();
        // The menu is a PopupWindow, not part of the activity, so it is found through the
        // application's shadow.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dataListView);
        for (int i = 0; i < list.getCount(); i++) {
            // Passes a null view, with the index as both position and id; every entry whose name
            // matches is clicked.
            if (((PopItemBean) list.getItemAtPosition(i)).getName().equals(name)) list.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Presses the right-hand (OK) button of the dialog now showing. */
    static void confirmDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.okButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Text of the last toast; ToastUtil shows its text in a custom view. */
    static String lastToast() {
        // Throws if no toast has been shown yet; callers that poll check getLatestToast for null
        // first.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.messageTextView)).getText().toString();
    }
}
