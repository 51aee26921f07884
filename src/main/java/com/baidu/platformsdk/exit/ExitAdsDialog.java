/*
 * Shows a game-exit dialog built from a server JSON reply whose type field picks the content: 1
 * renders one promoted game from the first data entry, 2 fills up to three item slots, and 3 loads
 * a url in a WebView. The constructor pre-checks the JSON and marks the dialog empty, and in that
 * case show exits the game directly instead of displaying anything. While inflating, it saves the
 * reply's NextTag as the PreviousTag preference, which GameCallRequest sends on its next call, and
 * it quits through GameExit when no content view could be built. Download buttons open the link in
 * a chooser and record a stat event.
 */
package com.baidu.platformsdk.exit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platform.storage.PreferenceStore;
import com.baidu.platformsdk.imageloader.ImageLoader;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.StatTracker;
import com.baidu.platformsdk.utils.WebViewUtils;
import com.baidu.platformsdk.widget.BaseDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出广告弹窗
 */
public final class ExitAdsDialog extends BaseDialog {
    String json;
    LinearLayout contentLayout;
    OnGameExitListener exitListener;
    /**
     * Set only by the constructor; show reads it to decide between displaying and exiting straight
     * away.
     */
    boolean empty = false;

    public ExitAdsDialog(Context context, String json, OnGameExitListener exitListener) {
        super(context);
        this.json = json;
        this.exitListener = exitListener;

        try {
            JSONObject result = new JSONObject(json);
            // A missing type reads as 0, which none of the checks below match, so such JSON is not
            // marked empty here.
            int type = result.optInt("type", 0);

            // get throws when url is absent, and the catch below then marks the dialog empty; a
            // url equal to the string null also counts as empty.
            if (type == 3 && result.get("url").equals("null")) {
                empty = true;
            }
            // A missing data array likewise throws and ends up empty, while an array with zero
            // entries is marked empty directly.
            if ((type == 1 || type == 2)
                    && result.getJSONArray("data") != null
                    && result.getJSONArray("data").length() == 0) {
                empty = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            empty = true;
        }
    }

    private View createSingleAdView(LayoutInflater inflater, JSONObject result) {
        View view = null;
        try {
            JSONArray data = result.getJSONArray("data");
            if (data == null || data.length() == 0) {
                return null;
            }
            // Only the first data entry is shown; any further entries are ignored.
            view = inflater.inflate(ResIdUtils.getResId(context, "bdp_dialog_exit_ads_single", "layout"), null);
            final String imgUrl = data.getJSONObject(0).optString("videoPoster");
            final String title = data.getJSONObject(0).optString("appName");
            final String desc = data.getJSONObject(0).optString("gameDesc");
            final String downloadUrl = data.getJSONObject(0).optString("downloadUrl");

            // Without a download link no view is returned, and onInflateView then falls back to
            // quitting.
            if (TextUtils.isEmpty(downloadUrl)) {
                return null;
            }
            ImageView image = (ImageView) view.findViewById(ResIdUtils.getResId(context, "game_image", "id"));
            // ImageLoader is initialised with the dialog's context before each image is displayed.
            ImageLoader.init(getContext());
            ImageLoader.getInstance().displayImage(imgUrl, image);
            ((TextView) view.findViewById(ResIdUtils.getResId(context, "game_name", "id"))).setText(title);
            ((TextView) view.findViewById(ResIdUtils.getResId(context, "game_desc", "id"))).setText(desc);
            view.findViewById(ResIdUtils.getResId(context, "game_download", "id")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDownloadPage(downloadUrl);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }
        return view;
    }

    private View createThreeAdView(LayoutInflater inflater, JSONObject result) {
        View view = null;
        try {
            JSONArray data = result.getJSONArray("data");
            if (data == null || data.length() == 0) {
                return null;
            }
            view = inflater.inflate(ResIdUtils.getResId(context, "bdp_dialog_exit_ads_three", "layout"), null);
            // Slots item1 to item3 map to data entries 0 to 2: with two entries, item1 and item2
            // are filled and item3 keeps its layout defaults, and a fourth entry is never read.
            for (int i = 1; i <= 3; i++) {
                View item = view.findViewById(ResIdUtils.getResId(context, "item" + i, "id"));
                if (data.length() >= i) {
                    JSONObject jsonObject = data.getJSONObject(i - 1);
                    final String imgurl = jsonObject.optString("icon");
                    final String title = jsonObject.optString("appName");
                    final String desc = jsonObject.optString("gameDesc");
                    final String downloadUrl = jsonObject.optString("downloadUrl");
                    ImageView image = (ImageView) item.findViewById(ResIdUtils.getResId(context, "game_icon", "id"));
                    ImageLoader.init(getContext());
                    ImageLoader.getInstance().displayImage(imgurl, image);
                    ((TextView) item.findViewById(ResIdUtils.getResId(context, "game_name", "id"))).setText(title);
                    ((TextView) item.findViewById(ResIdUtils.getResId(context, "game_desc", "id"))).setText(desc);
                    item.findViewById(ResIdUtils.getResId(context, "game_download", "id")).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDownloadPage(downloadUrl);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure while filling the slots discards the whole view, not just the failing
            // slot.
            e.printStackTrace();
            view = null;
        }

        return view;
    }

    /**
     * Opens linkUrl as a VIEW intent wrapped in a chooser so the user picks the app, then records
     * the adsdialog_download event.
     */
    public void openDownloadPage(String linkUrl) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(linkUrl);
        intent.setData(uri);
        getContext().startActivity(Intent.createChooser(intent, "请选择浏览器"));
        StatTracker.getInstance(getContext()).track("adsdialog_download");
    }


    @Override
    public View onInflateView(LayoutInflater inflater) {

        View rootView = inflater.inflate(ResIdUtils.getResId(
                context, "bdp_dialog_exit_ads_parents", "layout"), null);

        contentLayout = (LinearLayout) rootView.findViewById(ResIdUtils.getResId(context, "game_content", "id"));
        // btnA quits through GameExit.quit, while btnB only dismisses the dialog.
        rootView.findViewById(ResIdUtils.getResId(context, "btnA", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameExit.quit(exitListener);
            }
        });
        rootView.findViewById(ResIdUtils.getResId(context, "btnB", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View contentView = null;
        try {
            // The JSON is parsed again here rather than reused from the constructor.
            JSONObject result = new JSONObject(json);
            int type = result.optInt("type", 0);
            switch (type) {
                case 1:
                    contentView = createSingleAdView(inflater, result);
                    break;
                case 2:
                    contentView = createThreeAdView(inflater, result);
                    break;
                case 3:
                    // The WebView is created first and dropped if the url is empty; the Activity
                    // cast below requires the dialog's context to be an Activity.
                    contentView = new WebView(context);
                    String url = result.optString("url");
                    if (TextUtils.isEmpty(url)) {
                        contentView = null;
                        break;
                    }
                    WebViewUtils.setup((Activity) context, (WebView) contentView);
                    ((WebView) contentView).loadUrl(url);
                    break;
                default:
                    contentView = null;
                    break;
            }
            // Runs for every parsed type, including ones that produced no view; a missing NextTag
            // stores an empty string.
            PreferenceStore.getInstance(context).putString("PreviousTag", result.optString("NextTag"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Nothing to show: quit the game right away
        if (contentView == null) {
            GameExit.quit(exitListener);
        } else {
            StatTracker.getInstance(getContext()).track("adsdialog_view");
            contentLayout.addView(contentView);
        }

        return rootView;
    }

    @Override
    public void show() {

        // An empty reply skips the dialog and exits through GameExit.exitGame; the cast requires
        // an Activity context.
        if (empty) {
            GameExit.exitGame((Activity) context, exitListener);
        } else {
            super.show();
        }
    }
}
