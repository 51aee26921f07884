package com.baidu.platformsdk.pay.paycenter;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.pay.notice.NoticeData;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platformsdk.utils.ResourceUtils;

public abstract class ContentPage extends PayCenterFrame
{
    /**
     * Layout resource inflated into the pay-content area. contentStyle is a header layout
     * resource, and 0 means no header.
     */
    public int contentLayoutRes;
    public int contentStyle;
    /**
     * Kept here because PayCenterFrame keeps its own presenter reference private.
     */
    PayPresenter presenter2;

    public ContentPage(ControllerHost controllerHost, PayPresenter presenter)
    {
        super(controllerHost, presenter);
        presenter2 = presenter;
        setTitle(ResourceUtils.getString(activity, "bdp_paycenter_title"));
    }

    /**
     * The retry listener calls back into the presenter, which starts the retry itself.
     */
    private void showRetry()
    {
        loadingView.showTip(presenter2.tipText);
        loadingView.setOnRetryListener(new PayCenterLoadingView.OnRetryListener()
        {

            @Override
            public final void onRetry()
            {
                presenter2.retry();
            }
        });
    }

    @Override
    public void onResult(int i)
    {
        super.onResult(i);
        // PayPresenter.showErrorTip passes 0 and showBackTip passes 1 to dispatchResult. Any other
        // code only gets the superclass handling.
        if (i == 0)
        {
            showRetry();
            return;
        }
        if (i == 1)
        {
            loadingView.showTip(presenter2.tipText);
            loadingView.setBtnText(ResourceUtils.getString(activity, "bdp_paycenter_tips_back"));
            loadingView.setOnRetryListener(new BackRetryListener(this));
            return;
        } else
        {
            return;
        }
    }

    protected abstract void fillContent(ViewGroup viewgroup);

    @Override
    protected void showNotices(NoticeData data)
    {
        super.showNotices(data);
    }

    @Override
    protected void setActivityVisible(boolean flag)
    {
        super.setActivityVisible(flag);
    }

    @Override
    public void onInactiveResult(int i)
    {
        super.onInactiveResult(i);
        // A result delivered while the page is inactive gets the same tip handling as an active
        // one.
        onResult(i);
    }

    protected abstract void onContentAttached(ViewGroup viewgroup);

    @Override
    protected void setTitle(String s)
    {
        super.setTitle(s);
    }

    @Override
    protected final void buildContent(ViewGroup viewgroup)
    {
        LinearLayout linearlayout = (LinearLayout)viewgroup.findViewById(ResIdUtils.getResId(activity, "bdp_paycenter_layout_paycontent", "id"));
        // The contentStyle header (pay mode or account info) goes above the content.
        if (contentStyle != 0)
        {
            linearlayout.addView(inflater.inflate(contentStyle, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ViewGroup viewgroup1 = (ViewGroup)inflater.inflate(contentLayoutRes, null);
        // fillContent fills the inflated content before it is added to the layout.
        if (viewgroup1 != null)
        {
            fillContent(viewgroup1);
            linearlayout.addView(viewgroup1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Receives the whole frame content group, not just the inflated content layout.
        onContentAttached(viewgroup);
    }

    @Override
    protected final void onLoadFinished()
    {
        super.onLoadFinished();
        PayPresenter paypresenter = presenter2;
        int i;
        // The flag is read and then cleared, so a pending tip is shown at most once. For example,
        // showErrorTip before the view loads sets showTip, and the first onLoadFinished then shows
        // retry with presenter.tipText.
        if (paypresenter.showTip)
        {
            i = 1;
        } else
        {
            i = 0;
        }
        paypresenter.showTip = false;
        if (i != 0)
        {
            showRetry();
        }
    }
}
