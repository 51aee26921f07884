/*
 * Callbacks from one WxStatusChecker.download call: the start, then exactly one of finished or
 * error.
 */
package com.baidu.platformsdk.wxpay.status;

/**
 * Progress of a WxStatusChecker download, called on the main thread.
 */
public interface IDownloadListener {

    void onDownloadStarted();

    void onDownloadFinished(String filePath);

    void onDownloadError(int errCode);
}
