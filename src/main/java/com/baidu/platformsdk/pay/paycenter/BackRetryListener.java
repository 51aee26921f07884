/*
 * Retry listener for the loading view that makes its button act as the page's back button.
 */
package com.baidu.platformsdk.pay.paycenter;

import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;

/**
 * The tip's back button: leaves the page as its back button does.
 */
final class BackRetryListener implements PayCenterLoadingView.OnRetryListener {
    private final ContentPage page;

    BackRetryListener(ContentPage page) {
        this.page = page;
    }

    @Override
    public void onRetry() {
        // Goes through the same back handling the page uses.
        page.onBackClick();
    }
}
