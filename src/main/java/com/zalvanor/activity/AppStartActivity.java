package com.zalvanor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.common.activity.BaseSimpleActivity;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.dallatec.manager.DetectManager;
import com.login.manager.LoginManager;
import com.main.activity.MainActivity;
import com.main.utils.Const;
import com.taltarex.entity.dictionary.VersionConfigEnum;

/**
 * The launcher. The application has been initialised (MyAppProxy); the online-only version opens
 * on the login page, which leads to the main screen once a user is logged in. Every other version
 * starts sampling and opens the main screen at once.
 */
public class AppStartActivity extends BaseSimpleActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the online-only version needs a logged-in user before anything else happens.
        if (Const.appVersion == VersionConfigEnum.AppVersion.VERSION_AI_NO_LOACAL
                && !LoginManager.getInstance().checkLogin()) {
            CommonActivity.startCommonActivity(this, PageEnum.LOGIN, null);
        } else {
            // Sampling starts only on this path, not before the login page.
            DetectManager.getInstance().startSample();
            startActivity(new Intent(this, MainActivity.class));
        }
        // Runs on both paths, after the next page has been started.
        finishAnim(0, 0);
    }
}
