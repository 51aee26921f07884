/*
 * Dialog listener that uses the shared PayOrderState for both the dialog and the chosen voucher.
 */
package com.baidu.platformsdk.pay.paymode;

import com.baidu.platformsdk.dialog.TipsDialog;

/**
 * Buttons of the voucher tip: OK pays with the selected voucher, cancel keeps the cashier; both
 * close the tip.
 */
final class TipsListener implements TipsDialog.TipsDialogListener {
    private final PayOrderState state;

    TipsListener(PayOrderState state) {
        this.state = state;
    }

    @Override
    public void onOk() {
        // The tip is closed before the voucher payment starts, so it does not remain over what
        // follows; selectedVoucher is read at click time.
        state.tipsDialog.dismiss();
        state.startVoucherPay(state.selectedVoucher);
    }

    @Override
    public void onCancel() {
        state.tipsDialog.dismiss();
    }
}
