/*
 * Passes each download started in the pay WebView to DownloadUtils with the page's host activity.
 * Only the URL is used; the user agent, content disposition, MIME type and length are ignored.
 */
package com.baidu.platformsdk.pay.channel.page;

import android.webkit.DownloadListener;

import com.baidu.platformsdk.utils.DownloadUtils;

final class DownloadStarter implements DownloadListener {
    final WebPayPage page;

    DownloadStarter(WebPayPage webPayPage) {
        this.page = webPayPage;
    }

    @Override
    public final void onDownloadStart(String str, String str2, String str3, String str4, long j) {
        DownloadUtils.download(this.page.host.activity, str);
    }
}
