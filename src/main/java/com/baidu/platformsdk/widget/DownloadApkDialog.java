/*
 * Shows a dialog that cannot be cancelled, with a progress bar and a label giving the percentage
 * of an APK download.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.platformsdk.res.ResIdUtils;

public class DownloadApkDialog extends BaseDialog {

    private ProgressBar progressBar;
    private TextView txtDes;
    private int loadingCount;
    private Object sync = new Object();
    private String des;

    public DownloadApkDialog(Context context) {
        super(context, ResIdUtils.getResId(context, "bdp_dialog_style", "style"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View v = inflater.inflate(ResIdUtils.getResId(getContext(), "bdp_dialog_download_app_loading", "layout"), null);
        progressBar = (ProgressBar) v.findViewById(ResIdUtils.getResId(getContext(), "progressBar", "id"));
        txtDes = (TextView) v.findViewById(ResIdUtils.getResId(getContext(), "txtDes", "id"));
        return v;
    }

    /**
     * Before inflation both views are null and each update is skipped, so progress sent early is
     * not shown. For 42, the label reads the downloading string followed by "(42%)", and the bar
     * is set to 42 on its own scale.
     */
    public void updateProcess(int progress) {
        if (txtDes != null)
            txtDes.setText(getContext().getString(ResIdUtils.getResId(getContext(), "bd_downloading", "string"))
                    + "(" + progress + "%" + ")");
        if (null != progressBar) {
            progressBar.setProgress(progress);
        }
    }
}
