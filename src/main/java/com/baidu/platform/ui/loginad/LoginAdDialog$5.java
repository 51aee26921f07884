package com.baidu.platform.ui.loginad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.platform.statistics.StatisticsAgent;

/**
 * Logs the login ad click, then opens the stored url with a plain VIEW intent.
 */
public final class LoginAdDialog$5 implements android.view.View.OnClickListener {
    final LoginAdDialog loginAdDialog;
    final Context context;
    final String url;

    public LoginAdDialog$5(final LoginAdDialog loginAdDialog, final Context context, final String url) {
        this.loginAdDialog = loginAdDialog;
        this.context = context;
        this.url=url;
    }

    @Override
    public final void onClick(View v) {
        StatisticsAgent.getInstance();
        StatisticsAgent.getInstance();
        StatisticsAgent.onEvent(context, "cp_login_ad_click");

        // Here the url scheme is not checked and no browsable category is added, unlike the
        // bridge's openBrowser.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }
}
