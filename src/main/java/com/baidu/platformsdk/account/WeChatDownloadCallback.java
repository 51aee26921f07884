/*
 * Holds the helper only to reach its controller. Finish and error take the same path, so the
 * indicator goes away whichever way the download ends; filePath and errCode are not used here.
 */
package com.baidu.platformsdk.account;

import com.baidu.platformsdk.wxpay.status.IDownloadListener;

/**
 * Ends the WeChat download that ThirdPartyLoginHelper started: the loading indicator it left up is
 * hidden once the APK is handed to the installer or the download fails.
 */
final class WeChatDownloadCallback implements IDownloadListener {
    final ThirdPartyLoginHelper helper;

    WeChatDownloadCallback(ThirdPartyLoginHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onDownloadStarted() {
        // The loading indicator is already showing.
    }

    @Override
    public void onDownloadFinished(String filePath) {
        helper.controller.hideLoading();
    }

    @Override
    public void onDownloadError(int errCode) {
        helper.controller.hideLoading();
    }
}
