package com.baidu.platformsdk.pay.paycenter;

import com.baidu.platformsdk.pay.widget.ScreenSizeObRelativeLayout;
import com.baidu.platformsdk.utils.LogUtils;

public final class ScreenSizeListener
    implements ScreenSizeObRelativeLayout.OnSizeChangedListener
{

    final PayCenterFrame frame;
    final ScreenSizeObRelativeLayout.OnSizeChangedListener listener;

    @Override
    public final void onSizeChanged(final boolean visible)
    {
        getClass().getSimpleName();
        LogUtils.log();
        // The flag is captured as final, so the posted task delivers the value from the moment of
        // the change, after the work already queued on that handler.
        frame.handler.post(new Runnable()
        {

            @Override
            public final void run()
            {
                if (ScreenSizeListener.this.listener != null)
                {
                    ScreenSizeListener.this.listener.onSizeChanged(visible);
                }
            }

        });
    }

    public ScreenSizeListener(PayCenterFrame paycenterframe, ScreenSizeObRelativeLayout.OnSizeChangedListener sizeListener)
    {
        frame = paycenterframe;
        listener = sizeListener;
    }
}
