package com.baidu.platformsdk.pay.paycenter;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.controller.ChildController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.pay.notice.NoticeData;
import com.baidu.platformsdk.pay.notice.NoticeView;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platformsdk.pay.widget.ScreenSizeObRelativeLayout;
import com.baidu.platformsdk.SdkSettings;

public abstract class PayCenterFrame extends ChildController
{
    /**
     * Close asks for confirmation and back goes through onBackClick. Clicks from other views are
     * ignored.
     */
    final class ClickHandler
        implements android.view.View.OnClickListener
    {

        @Override
        public final void onClick(View view)
        {
            if (view == closeButton)
            {
                presenter.showCloseConfirm();
            } else
            if (view == backButton)
            {
                onBackClick();
                return;
            }
        }

        private ClickHandler()
        {
        }

    }


    public Activity activity;
    /**
     * True inflates getContentLayoutId and false inflates getAltLayoutId in ensureContent.
     */
    public boolean useAltLayout;
    protected View backButton;
    protected View closeButton;
    protected Handler handler;
    protected PayCenterLoadingView loadingView;
    protected ScreenSizeObRelativeLayout mainFrame;
    private NoticeView activityView;
    private LinearLayout activityAreaLayout;
    /**
     * Set only after a complete build, so ensureContent builds at most once.
     */
    private boolean contentBuilt;
    private LinearLayout contentLayout;
    protected LayoutInflater inflater;
    private PayPresenter presenter;
    public View rootView;
    private FrameLayout titleFrame;
    private String titleText;
    private TextView titleView;

    public PayCenterFrame(ControllerHost controllerhost, PayPresenter paypresenter)
    {
        super(controllerhost, paypresenter);
        contentBuilt = false;
        activity = controllerhost.activity;
        handler = new Handler(activity.getMainLooper());
        presenter = paypresenter;
    }

    /**
     * A null or empty title becomes "", and in the DEBUG domain "(DEBUG)" is appended, so "Pay"
     * becomes "Pay(DEBUG)". Before onViewCreated, titleView is null and only titleText is kept.
     * onViewCreated then applies it, which covers titles set in subclass constructors.
     */
    private void updateTitle()
    {
        String s;
        if (!TextUtils.isEmpty(titleText))
        {
            s = titleText;
        } else
        {
            s = "";
        }
        if (ApiConfig.domain == SdkSettings.Domain.DEBUG)
        {
            s = (new StringBuilder()).append(s).append("(DEBUG)").toString();
        }
        if (titleView != null)
        {
            titleView.setText(s);
            return;
        } else
        {
            return;
        }
    }

    // Builds the content area only once.
    private synchronized void ensureContent()
    {
        if (!contentBuilt)
        {
            // Clears anything in the content area before the single build.
            contentLayout.removeAllViews();
            prepareContent();
            ViewGroup viewgroup = (ViewGroup)inflater.inflate(useAltLayout ? getContentLayoutId() : getAltLayoutId(), null);
            contentLayout.addView(viewgroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Receives contentLayout, which now holds the inflated layout, so subclasses look up
            // their ids inside it.
            buildContent(contentLayout);
            onContentReady();
            // The loading view is hidden only after the content is ready.
            loadingView.setVisibility(View.GONE);
            contentBuilt = true;
        }
    }

    @Override
    public final View createView(Activity activity1)
    {
        // The inflater comes from the host activity stored in the constructor. The frame layout id
        // is resolved against the activity passed in.
        inflater = LayoutInflater.from(activity);
        rootView = inflater.inflate(ResIdUtils.getResId(activity1, "bdp_paycenter_main_frame", "layout"), null);
        mainFrame = (ScreenSizeObRelativeLayout)rootView.findViewById(ResIdUtils.getResId(activity, "bdp_paycenter_layout_main_frame", "id"));
        titleFrame = (FrameLayout)rootView.findViewById(ResIdUtils.getResId(activity, "bdp_paycenter_title_frame", "id"));
        int titleLayout = ResIdUtils.getResId(activity, "bdp_paycenter_title", "layout");
        titleFrame.addView(inflater.inflate(titleLayout, null), new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return rootView;
    }

    /**
     * Blocks repeat clicks for 1000 ms. The re-enable runs on the main-looper handler.
     */
    public final void disableClickBriefly(final View view)
    {
        view.setClickable(false);
        handler.postDelayed(new Runnable()
        {

            @Override
            public final void run()
            {
                view.setClickable(true);
            }
        }, 1000L);
    }

    protected abstract void buildContent(ViewGroup viewgroup);

    protected abstract int getAltLayoutId();

    protected abstract int getContentLayoutId();

    /**
     * Default false: back returns through the host. Subclasses that return true make back open the
     * close confirmation instead.
     */
    protected boolean isBackToHome()
    {
        return false;
    }

    protected abstract void onContentReady();

    protected void onLoadFinished()
    {
    }

    public final void onBackClick()
    {
        // The keyboard is hidden before navigating or showing the dialog.
        host.hideKeyboard();
        if (isBackToHome())
        {
            presenter.showCloseConfirm();
            return;
        } else
        {
            host.goBack();
            return;
        }
    }

    @Override
    public final <T> void onEvent(T t)
    {
        // Every event reaches this method, but only the first one triggers a build.
        super.onEvent(t);
        ensureContent();
    }

    @Override
    public final void onViewCreated(Activity activity1, View view)
    {
        // Looks views up in rootView, not in the view argument, so createView must have run first.
        loadingView = (PayCenterLoadingView)rootView.findViewById(ResIdUtils.getResId(activity, "bdp_paycenter_loading_bar", "id"));
        contentLayout = (LinearLayout)rootView.findViewById(ResIdUtils.getResId(activity, "bdp_paycenter_layout_content", "id"));
        titleView = (TextView)rootView.findViewById(ResIdUtils.getResId(activity, "bdp_paycenter_tv_title", "id"));
        updateTitle();
        ClickHandler clickHandler = new ClickHandler();
        backButton = rootView.findViewById(ResIdUtils.getResId(activity, "bdp_paycenter_btn_back", "id"));
        closeButton = rootView.findViewById(ResIdUtils.getResId(activity, "bdp_paycenter_iv_close", "id"));
        // The close button keeps its space in the layout but is hidden at
        // first.
        closeButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(clickHandler);
        closeButton.setOnClickListener(clickHandler);
        loadingView.showLoading();
        // isLoading is set by PayPresenter.startLoading. In that case the presenter's
        // onPayFinished runs instead of onLoadFinished.
        if (presenter.isLoading)
        {
            presenter.onPayFinished();
            return;
        } else
        {
            onLoadFinished();
            return;
        }
    }

    protected abstract void prepareContent();

    protected void setActivityVisible(boolean flag)
    {
        if (activityView != null)
        {
            activityView.setVisibility(flag);
        }
    }

    protected void setTitle(String s)
    {
        titleText = s;
        updateTitle();
    }

    protected void showNotices(NoticeData noticedata)
    {
        // The area is looked up on each call, so this needs rootView from createView.
        activityAreaLayout = (LinearLayout)rootView.findViewById(ResIdUtils.getResId(activity, "bdp_paycenter_layout_content_activity_area", "id"));
        // A new notice view replaces the previous one, so showing notices again never stacks them.
        if (activityView != null)
        {
            activityAreaLayout.removeView(activityView);
        }
        activityView = new NoticeView(activity, noticedata);
        activityAreaLayout.addView(activityView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Non-empty notices blank the stored title. Later updateTitle calls therefore show "" (or
        // only "(DEBUG)").
        if (!noticedata.notices.isEmpty())
        {
            titleText = "";
            updateTitle();
        }
    }

}
