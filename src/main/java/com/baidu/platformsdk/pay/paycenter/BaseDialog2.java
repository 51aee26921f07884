/*
 * Base for the pay center's popup dialogs: a subclass supplies the content view through createView
 * and picks a fixed or screen-derived width through isFixedWidth. onCreate installs that view on a
 * rounded white background, centres it vertically and makes the dialog non-cancelable. show then
 * sizes the window, and resizeWindow can be called again later, for example after an orientation
 * change.
 */
package com.baidu.platformsdk.pay.paycenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Gravity;
import android.view.WindowManager;

import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ContextUtils;

public abstract class BaseDialog2 extends Dialog
    implements android.view.View.OnClickListener
{

    protected Context context;
    /**
     * Bound to the main looper of the context passed in.
     */
    protected Handler handler;

    public BaseDialog2(Context context1)
    {
        super(context1, ResIdUtils.getResId(context1, "bdp_dialog_style", "style"));
        context = context1;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        handler = new Handler(context1.getMainLooper());
    }

    protected abstract View createView(LayoutInflater layoutinflater);

    protected abstract boolean isFixedWidth();

    /**
     * The width depends on the orientation value: for 1 it is 1.15 × (screen height − 2 margins),
     * for 0 it is screen width − 2 margins, and for any other value it stays 0. For example, with
     * an 800 px height and a 22 px margin, (800 − 44) × 1.15 = 869. Height is always wrap-content
     * (-2). Returns the orientation value it used.
     */
    public final int resizeWindow()
    {
        int i = ContextUtils.getOrientation(context);
        int k = ContextUtils.dipToPx(context, 11F);
        int j = 0;
        if (i == 1)
        {
            j = (int)(1.15F * (float)(ContextUtils.getScreenHeight(context) - k * 2));
        } else
        if (i == 0)
        {
            j = ContextUtils.getScreenWidth(context) - k * 2;
        }
        if (isFixedWidth())
        {
            // A fixed-width dialog ignores the computed width and is always 278 dp wide.
            getWindow().setLayout(ContextUtils.dipToPx(context, 278F), -2);
        } else
        {
            getWindow().setLayout(j, -2);
        }
        return i;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // onCreate turns off cancelable, so the base back handling does not close the dialog; this
        // explicit dismiss is what closes it on back.
        dismiss();
    }

    @Override
    public void onClick(View view)
    {
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(createView(LayoutInflater.from(context)));
        getWindow().setBackgroundDrawable(context.getResources().getDrawable(ResIdUtils.getResId(context, "bdp_bg_white_round", "drawable")));
        getWindow().setGravity(Gravity.CENTER_VERTICAL);
        setCancelable(false);
    }

    @Override
    public void show()
    {
        super.show();
        // Sizing runs on every show, so a reused dialog picks up the current orientation and
        // screen size.
        resizeWindow();
    }
}
