/*
 * Shows an update prompt that states the download size, with an install button and a close button.
 * Setters store the size, the install listener and the force flag, and onInflateView applies them,
 * so they must be called before inflation. A forced dialog cannot be cancelled or closed.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.res.ResIdUtils;

import java.math.BigDecimal;

public class AppUpdateDialog extends BaseDialog {

    private View installBtn, closeBtn;
    private View.OnClickListener listener;
    private String apkSize;
    private boolean force = false;
    private TextView txtContent;


    public AppUpdateDialog(Context context) {
        super(context);
    }

    /**
     * 转换文件大小
     */
    private static String getFormatSize(double fileS) {
        // Divides by 1024 at each step and stops at the first unit whose value is below 1024,
        // rounding to two decimals half up. For example, 1536 gives "1.50K" and 5242880 gives
        // "5.00M".
        double kiloByte = fileS / 1024;
        if (kiloByte < 1) {
            // Under 1024 the raw double is printed without rounding, so 500 becomes "500.0Byte".
            return fileS + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
        }
        return new BigDecimal(String.valueOf(teraBytes)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(ResIdUtils.getResId(context, "bdp_dialog_app_update", "layout"), null);
        txtContent = (TextView) view.findViewById(ResIdUtils.getResId(context, "content_txt", "id"));
        installBtn = view.findViewById(ResIdUtils.getResId(context, "install_btn", "id"));
        closeBtn = view.findViewById(ResIdUtils.getResId(context, "bdp_dialog_app_update_close", "id"));
        // The size is wrapped in a colored font tag and parsed as HTML so that only the size is
        // highlighted.
        String txt = "(资源大小为<font color='#E69153'>" + apkSize + "</font>，建议在wifi网络下更新)";
        txtContent.setText(Html.fromHtml(txt));
        if (listener != null) {
            installBtn.setOnClickListener(listener);
            installBtn.setVisibility(View.VISIBLE);
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A forced update hides the close button and blocks cancelling by back key, leaving the
        // install button as the only action.
        if (force) {
            setCancelable(false);
            closeBtn.setVisibility(View.GONE);
        }
        return view;
    }

    public AppUpdateDialog setApkSize(double apkByteSize) {
        this.apkSize = getFormatSize(apkByteSize);
        return this;
    }

    public AppUpdateDialog setButtonA(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public AppUpdateDialog setForce(boolean force) {
        this.force = force;
        return this;
    }
}
