/*
 * One activity hosts every platform screen. onCreate first installs a cancelled result, then
 * either runs the real-name check or looks up the requested view id; an unknown id finishes at
 * once. Account screens go through a lazily created ControllerHost, which owns the content view
 * and receives the pause, result, configuration and back events. The two H5 views are tracked in
 * floatView instead. While one of them is shown, this activity registers itself as the launcher's
 * container.
 */
package com.baidu.platform.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.PlatformCore;
import com.baidu.platform.container.ContainerLauncher;
import com.baidu.platform.container.ViewType;
import com.baidu.platform.floatview.FloatWebView;
import com.baidu.platform.floatview.FloatWebView2;
import com.baidu.platform.view.BaseFloatView;
import com.baidu.platformsdk.BaseActivity;
import com.baidu.platformsdk.ChannelUtils;
import com.baidu.platformsdk.account.AccountLoginController;
import com.baidu.platformsdk.account.AccountUpgradeController;
import com.baidu.platformsdk.account.AutoLoginController;
import com.baidu.platformsdk.account.BindPhoneCheckController;
import com.baidu.platformsdk.account.BindPhoneController;
import com.baidu.platformsdk.account.ModifyPasswordController;
import com.baidu.platformsdk.account3.AccountFacade;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.realname.RealNameAuthenticator;
import com.baidu.platformsdk.res.ResIdUtils;

/**
 * The container the platform's views are shown in, picked by the ViewType id in extra
 * "sdk_view_id": the account screens as controllers on a ControllerHost (101 login, 113 modify
 * password, 114 bind phone, 118 guest upgrade with extra "UPGRADE_TYPE", 119 account login), the
 * float H5 panel (308, page in extra "bdp_operate_url") and the announcement page (309). A
 * screen's answer is the result ControllerHost.setResult sets; leaving without one answers -1002
 * (cancelled). With extra "real_name_auth" it runs the real-name check that follows a login.
 */
public class BDContainerActivity extends BaseActivity {
    /**
     * Created on first use by controllerHost and left null for the H5 views, which is how the
     * lifecycle methods tell the two kinds apart.
     */
    private ControllerHost host;
    private BaseFloatView floatView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        // Installed before anything else, so a close, a back-out or an unknown id all report -1002
        // unless a screen later sets another result.
        result.putExtra("intent_key_callback_result_code", -1002);
        result.putExtra("intent_key_callback_result_desc",
                getString(ResIdUtils.getResId(this, "bdp_passport_login_cancel", "string")));
        // RESULT_OK is used even for the cancel case; the caller reads the outcome from the
        // extras.
        setResult(RESULT_OK, result);
        int viewId = getIntent().getIntExtra("sdk_view_id", 0);
        // The login screen is forced upright unless the game allowed horizontal login; other
        // screens keep their orientation.
        if (viewId == ViewType.VT_BDUserLoginView.viewId && !BDGameSDK.horizontalLogin) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The real-name flag wins over any view id in the same intent.
        if (getIntent().getBooleanExtra("real_name_auth", false)) {
            checkRealName();
            return;
        }
        for (ViewType viewType : ViewType.values()) {
            if (viewType.viewId == viewId) {
                // Every view type receives the same "bdp_operate_url" extra, but only the two H5
                // cases use it.
                initView(viewType, getIntent().getStringExtra("bdp_operate_url"));
                return;
            }
        }
        finish();
    }

    public void initView(ViewType viewType, Object param) {
        BaseController controller;
        switch (viewType) {
        // H5 views return here without a controller. attach runs first, so an earlier H5 view is
        // released before the new one starts.
        case VT_FloatView:
            FloatWebView2 panel = new FloatWebView2(this);
            attach(panel);
            panel.init(param);
            panel.show();
            return;
        case VT_AnnounceView:
            FloatWebView announcement = new FloatWebView(this);
            attach(announcement);
            // The parameter goes to show(param) first, and show() is then called without it.
            announcement.show(param);
            announcement.show();
            return;
        case VT_BDUserLoginView:
            controller = new AutoLoginController(controllerHost());
            break;
        case VT_BDBindPhoneView:
            // with a phone bound, the old phone is checked before a new one is bound
            controller = AccountFacade.hasSession() ? new BindPhoneCheckController(controllerHost())
                    : new BindPhoneController(controllerHost());
            break;
        case VT_BDFixPswView:
            controller = new ModifyPasswordController(controllerHost());
            break;
        case VT_BDUpgradeView:
            // A missing UPGRADE_TYPE extra defaults to 1.
            controller = new AccountUpgradeController(controllerHost(), getIntent().getIntExtra("UPGRADE_TYPE", 1));
            break;
        case VT_BDBindLoginView:
            controller = new AccountLoginController(controllerHost());
            break;
        // An unmatched type finishes with the cancelled result still in place.
        default:
            finish();
            return;
        }
        // Each account screen replaces whatever controller the host held and starts with an empty
        // Bundle.
        host.replaceController(controller, new Bundle());
    }

    /** After a login (ChannelUtils.login): 0 when the user passes, -1001 (logged out) when not. */
    private void checkRealName() {
        new RealNameAuthenticator(controllerHost(), new RealNameAuthenticator.ResultCallback() {
            @Override
            public void onAuthResult(boolean passed, int statusCode, String desc) {
                // On a pass the result is 0. On a fail, logout runs before -1001 is set, so the
                // session is already gone when the caller hears it. host.finish ends the screen in
                // both cases.
                if (passed) {
                    host.setResult(0, getString(ResIdUtils.getResId(BDContainerActivity.this,
                            "bdp_passport_login", "string")), null);
                } else {
                    ChannelUtils.logout(BDContainerActivity.this, null);
                    host.setResult(-1001, getString(ResIdUtils.getResId(BDContainerActivity.this,
                            "bdp_account_authenticate_failed", "string")), null);
                }
                host.finish();
            }
        }).start();
    }

    private ControllerHost controllerHost() {
        // Built once: the frame becomes the content view the first time any controller needs it.
        if (host == null) {
            FrameLayout frame = new FrameLayout(this);
            setContentView(frame);
            host = ControllerHost.create(this, frame);
        }
        return host;
    }

    /** The H5 views close their container through PlatformCore's launcher. */
    private void attach(BaseFloatView view) {
        // Releasing the old view first keeps only one H5 view alive per container.
        if (floatView != null) {
            floatView.release();
        }
        floatView = view;
        PlatformCore.getInstance().containerLauncher.containerActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (floatView != null) {
            // If another container registered itself meanwhile, resuming takes the launcher slot
            // back for this activity.
            PlatformCore.getInstance().containerLauncher.containerActivity = this;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (host != null) {
            host.onPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of activities started by the account screens go to the host; the H5 views get
        // none.
        if (host != null) {
            host.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (host != null) {
            host.deactivateTop();
        }
    }

    @Override
    public void onBackPressed() {
        // While an H5 panel is shown, back always goes to the panel and never closes the activity
        // directly. The announcement view falls through to the default handling.
        if (floatView instanceof FloatWebView2) {
            ((FloatWebView2) floatView).goBack();
        } else if (host != null) {
            // When the host has no earlier screen to return to, back finishes through the host.
            if (!host.goBack()) {
                host.finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (floatView != null) {
            floatView.release();
            ContainerLauncher launcher = PlatformCore.getInstance().containerLauncher;
            // The slot is cleared only if it still points here, so a newer container that
            // registered meanwhile is left in place.
            if (launcher.containerActivity == this) {
                launcher.containerActivity = null;
            }
            // the float view comes back in when its H5 panel closes
            sendBroadcast(new Intent("com.baidu.platform.ACTION_H5_CLOSE").setPackage(getPackageName()));
        }
        super.onDestroy();
    }
}
