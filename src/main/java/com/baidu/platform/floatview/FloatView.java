/*
 * Runs a draggable floating button in its own application window over an Activity, plus a second
 * window that shows a drop-to-close target while the button is dragged. The touch listener handles
 * dragging and clicks, and on release it snaps the button to the left or right edge. After
 * release, chained Handler runnables and animators fade the button, slide it off its edge and
 * collapse it to a thin strip. That queued work is kept in pendingRunnables and runningAnimators
 * so a new touch can cancel it. Broadcasts and the shake detector rebuild or recreate the window,
 * and a startup notice dialog or a timed bubble popup may appear. The constructor needs an
 * Activity context, and destroy removes both windows and unregisters the listeners.
 */
package com.baidu.platform.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.view.Gravity;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.facade.PlatformLauncher;
import com.baidu.platform.EventDispatcher;
import com.baidu.platform.PlatformCore;
import com.baidu.platform.common.CommonInfo;
import com.baidu.platform.common.EventCodes;
import com.baidu.platform.model.FloatInfo;
import com.baidu.platform.statistics.StatisticsAgent;
import com.baidu.platform.util.DebugLog;
import com.baidu.platform.util.FloatViewConfig;
import com.baidu.platform.util.NoticeHelper;
import com.baidu.platform.util.PathConfig;
import com.baidu.platform.storage.PreferenceStore;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platform.view.BaseFloatView;
import com.baidu.platform.widget.floating.FloatPopup;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platform.ui.loginad.LoginAdDialog;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ChannelUtils;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.utils.NotchHelper;
import com.baidu.platformsdk.utils.RomUtils;
import com.baidu.platformsdk.utils.StatTracker;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Members such as handler, edgeButton, hideRunnable, edgeButtonRes and isBubblePresent are
 * inherited from BaseFloatView. The fields below hold one button's window state. Touch, animator
 * and Handler callbacks all change them without locking.
 */
@SuppressLint({"NewApi"})
public class FloatView extends BaseFloatView {
    private static final String TAG = FloatView.class.getSimpleName();
    // Shared by every instance. loadUserInfo reads url and unreadCount from it, and the message
    // broadcast writes unreadCount into it. destroy sets it to null, and a null value means no
    // unread hint and the default profile page.
    public static FloatInfo sdkConfig;
    // Finger position inside the view at ACTION_DOWN. It is subtracted from the raw x on every
    // accepted move, so the button stays under the same point of the finger.
    private int touchOffsetX;
    private int touchOffsetY;
    // Raw screen position at ACTION_DOWN. The release position is compared with it to tell a tap,
    // where both deltas are under 10 px, from a drag.
    private float downRawX;
    private float downRawY;
    public Context context = null;
    private Display display = null;
    RelativeLayout floatLayout = null;
    WindowManager windowManager = null;
    private WindowManager closeWindowManager = null;
    WindowManager.LayoutParams layoutParams;
    private WindowManager.LayoutParams closeLayoutParams;
    private ObjectAnimator animator;
    private boolean visible = true;
    // True when the configured unread count is above zero. It selects the hint variants of the
    // idle, pressed and frame-animation drawables.
    private boolean hasUnreadHint = false;
    private String profileUrl = "https://mg.baidu.com/static/profile.html";
    // True from ACTION_DOWN until the release is handled. Every delayed fade, edge-hide and
    // collapse step checks it, so none of them changes the button while a finger is on it.
    boolean moving = false;
    // Holds every ObjectAnimator started by animateProperty so cancelAnimators can stop them all.
    // The copy-on-write list can be iterated while new animators are appended.
    private List<ObjectAnimator> runningAnimators = new CopyOnWriteArrayList();
    // Fallback size in pixels, used as the slide distance for the hide and entry animations.
    // ShowAnimRunnable overwrites both values with the button's measured width and height.
    int bubbleWidth = 140;
    int bubbleHeight = 140;
    // Screen edge the button sits on: 1 left, 2 top, 3 right, 4 bottom, matching the hide routine
    // each value triggers. The touch listener sets it to 1 or 3 on release, and the shake handler
    // resets it to 1.
    private int edge = 1;
    int unreadCount = 0;
    private int reservedValue = 0;
    // Second stage of the idle sequence, posted by FadeRunnable. It slides the button fully past
    // its edge by its own size in 250 ms, then hands over to the matching animateHide method,
    // which brings a sliver back. For example, on edge 1 with bubbleWidth 140 the x runs from its
    // current value to -140. It does nothing when the layout is not visible, a touch is in
    // progress or there is no button.
    final class EdgeHideRunnable implements Runnable {
        @Override
        public final void run() {
            if(isVisible() && !FloatView.this.moving && FloatView.this.edgeButton != null) {
                switch(FloatView.this.edge) {
                case 1:
                    FloatView.this.animateProperty(FloatView.this.edgeButton, "x", FloatView.this.edgeButton.getX(), (float) (-FloatView.this.bubbleWidth), 250L, new AccelerateInterpolator(), new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(Animator animation) {
                            FloatView.this.animateHideLeft();
                        }
                    });
                    break;
                case 2:
                    FloatView.this.animateProperty(FloatView.this.edgeButton, "y", FloatView.this.edgeButton.getY(), (float) (-FloatView.this.bubbleHeight), 250L, new AccelerateDecelerateInterpolator(), new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(Animator animation) {
                            FloatView.this.animateHideTop();
                        }
                    });
                    break;
                case 3:
                    FloatView.this.animateProperty(FloatView.this.edgeButton, "x", FloatView.this.edgeButton.getX(), (float) FloatView.this.bubbleWidth, 250L, new AccelerateDecelerateInterpolator(), new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(Animator animation) {
                            FloatView.this.animateHideRight();
                        }
                    });
                    break;
                case 4:
                    FloatView.this.animateProperty(FloatView.this.edgeButton, "y", FloatView.this.edgeButton.getY(), (float) FloatView.this.bubbleHeight, 250L, new AccelerateDecelerateInterpolator(), new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(Animator animation) {
                            FloatView.this.animateHideBottom();
                        }
                    });
                    break;
                }
            }
        }
    }

    // Last raw finger position accepted as a move. Moves within 10 px of it on both axes are
    // ignored. On release it is compared with the release point to detect a jump of half the
    // display width.
    private float lastRawX = 0.0F;
    private float lastRawY = 0.0F;
    private boolean snapToLeft = true;
    // Set once a move passes the 10 px threshold. The touch listener returns this value, and the
    // click listener does nothing while it is true.
    private boolean dragged = false;
    RelativeLayout closeView;
    private ImageView closeIcon;
    // Upper limit for dragging upward. loadUserInfo falls back to 50 px when the height reads as
    // -1.
    private int statusBarHeight;
    // Derived in loadUserInfo from the login user's type. The value 0 marks a logged-in guest,
    // whose taps start a login instead of opening the profile page.
    private int userType;
    // Stored action-notice type. When it is empty, the bubble popup waits 3500 ms after startup;
    // otherwise the bubble is posted as soon as the notice is done.
    private String actionNoticeType;
    // Tracked fade and edge-hide runnables, so cancelPendingRunnables can pull them off the
    // Handler when a touch or rebuild starts. The entry and close-hide runnables are posted
    // without being added here, so they are not cancelled that way.
    List<Runnable> pendingRunnables = new CopyOnWriteArrayList();

    // Posted one second after the entry frame animation starts. It starts the four-second idle
    // timer and takes the close target out of layout.
    final class CloseHideRunnable implements Runnable {
        @Override
        public final void run() {
            FloatView.this.scheduleFade();
            if(FloatView.this.closeView != null) {
                FloatView.this.closeView.setVisibility(View.GONE);
            }

        }
    }

    // First stage of the idle sequence: fades the button from full to half opacity over 200 ms,
    // then queues an EdgeHideRunnable after delayMillis. scheduleFade passes 4000 ms, so a release
    // at time 0 fades at 4 s and slides off at about 8.2 s. fadeNow passes 0, so the slide follows
    // the fade at once.
    final class FadeRunnable implements Runnable {
        private long delayMillis;

        FadeRunnable(long delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public final void run() {
            if(isVisible() && !FloatView.this.moving && FloatView.this.edgeButton != null) {
                FloatView.this.animateProperty(FloatView.this.edgeButton, "alpha", 1.0F, 0.5F, 200L, new LinearInterpolator(), new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Checked again because a touch may have started during the 200 ms fade.
                        // Cancelling an animator still delivers onAnimationEnd to this listener.
                        if(isVisible() && !FloatView.this.moving) {
                            FloatView.EdgeHideRunnable edgeHide = FloatView.this.new EdgeHideRunnable();
                            FloatView.this.pendingRunnables.add(edgeHide);
                            FloatView.this.handler.postDelayed(edgeHide, FadeRunnable.this.delayMillis);
                        }

                    }
                });
            }

        }
    }

    // Handles the refresh broadcasts registered in the constructor. It ignores all of them once
    // the button was dropped on the close target.
    final class ActionReceiver extends BroadcastReceiver {
        private ActionReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if(!FloatView.this.destroyed) {
                String action = intent.getAction();
                int count;
                // Each action is first compared by reference, then with equals. Message refresh is
                // handled at the bottom, and gift refresh and visitor update rebuild the button. A
                // UI refresh hides the close target after 50 ms. An H5 close takes the close
                // target out of layout at once and replays the entry animation 100 ms later.
                if("com.baidu.ACTION_MESSAGE_REFRESH" != action && !"com.baidu.ACTION_MESSAGE_REFRESH".equals(action)) {
                    if("com.baidu.ACTION_GIFT_REFRESH" != action && !"com.baidu.ACTION_GIFT_REFRESH".equals(action)) {
                        if("com.baidu.ACTION_VISITOR_UPDATE" == action || "com.baidu.ACTION_VISITOR_UPDATE".equals(action)) {
                            FloatView.this.rebuild();
                            return;
                        }

                        // The close target becomes INVISIBLE rather than GONE here, so it keeps
                        // its space inside the close window.
                        if("com.baidu.ACTION_UI_REFRESH".equals(action)) {
                            FloatView.this.handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    if(FloatView.this.closeView != null) {
                                        FloatView.this.closeView.setVisibility(View.INVISIBLE);
                                    }

                                }
                            }, 50L);
                            return;
                        }

                        if("com.baidu.platform.ACTION_H5_CLOSE" == action || "com.baidu.platform.ACTION_H5_CLOSE".equals(action)) {
                            if(FloatView.this.closeView != null) {
                                FloatView.this.closeView.setVisibility(View.GONE);
                            }

                            // After 100 ms the close target is made INVISIBLE. The button is then
                            // rebuilt at full size with its slide-in animation, which restarts the
                            // idle timer.
                            FloatView.this.handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    if(FloatView.this.closeView != null) {
                                        FloatView.this.closeView.setVisibility(View.INVISIBLE);
                                    }

                                    FloatView.this.showEntryAnimation();
                                }
                            }, 100L);
                        }

                        return;
                    }

                    FloatView.this.rebuild();
                    return;
                }

                // A missing extra reads as 0, and negative counts are ignored. The button is
                // rebuilt only when the count differs from the shared config. For example, a
                // stored 2 and a broadcast 3 trigger a rebuild with the hint icon, while a
                // repeated 3 does nothing. With no config the count is dropped.
                count = intent.getIntExtra("unreadCount", 0);
                if(count >= 0) {
                    FloatView floatView = FloatView.this;
                    if(FloatView.sdkConfig == null) {
                        return;
                    }

                    if(FloatView.sdkConfig.unreadCount != count) {
                        FloatView.sdkConfig.unreadCount = count;
                        floatView.rebuild();
                    }
                }
            }

        }
    }

    TextView badgeView;
    private RelativeLayout.LayoutParams badgeLayoutParams;
    private boolean destroyed = false;
    // Set at ACTION_DOWN when the button's width equals its height, which holds for the full
    // square button and not for a collapsed 15 dp strip. Only then does a tap open the profile
    // page.
    private boolean atCorner = false;
    // Cleared in the constructor unless the platform core is ready and displayMode is 1. Together
    // with notchScreen, it moves the button's y to one third of the display height on snapping.
    private boolean autoSnap = true;
    // Copied from the process-wide NotchHelper result that the constructor computes once.
    private boolean notchScreen;

    // Handles the whole gesture on the float layout. The view's own onTouchEvent runs first, and
    // its result is returned only for actions other than down, up, cancel and move. For those four
    // actions the listener returns dragged, so a drag consumes the event and a tap does not. Any
    // exception is printed and also answered with dragged.
    View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean result;
        try {
            boolean handled = v.onTouchEvent(event);
            switch (event.getAction()) {
                // A new gesture resets dragged, marks the button as moving, and records the
                // finger's position inside the view and on screen. Queued fades, edge hides and
                // animators are cancelled. showPressedIcon then restores the full-size pressed
                // icon, so a collapsed strip grows back under the finger.
                case MotionEvent.ACTION_DOWN:
                    FloatView.this.dragged = false;
                    FloatView.this.moving = true;
                    FloatView.this.touchOffsetX = (int) event.getX();
                    FloatView.this.touchOffsetY = (int) event.getY();
                    FloatView.this.lastRawX = (int) event.getRawX();
                    FloatView.this.lastRawY = (int) event.getRawY();
                    FloatView.this.downRawX = event.getRawX();
                    FloatView.this.downRawY = event.getRawY();
                    if (FloatView.this.edgeButton != null) {
                        // A square button means it was fully shown when touched, not collapsed to
                        // a strip.
                        FloatView.this.atCorner = FloatView.this.edgeButton.getWidth() == FloatView.this.edgeButton.getHeight();
                    }

                    FloatView.this.handler.removeCallbacks(FloatView.this.hideRunnable);
                    FloatView.this.cancelPendingRunnables();
                    FloatView.this.cancelAnimators();
                    FloatView.this.showPressedIcon();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    StatTracker.getInstance(FloatView.this.context).track("floatview_drag");
                    int upX = (int) event.getRawX();
                    int upY = (int) event.getRawY();
                    int[] closeLocation = new int[2];
                    // The drop test uses strict bounds of the close icon on screen. Releasing
                    // inside it removes both windows and marks the view destroyed; only the shake
                    // handler undoes that.
                    if (FloatView.this.closeIcon != null) {
                        FloatView.this.closeIcon.getLocationOnScreen(closeLocation);
                        if (upX > closeLocation[0] && upX < closeLocation[0] + FloatView.this.closeIcon.getWidth() && upY > closeLocation[1] && upY < closeLocation[1] + FloatView.this.closeIcon.getHeight()) {
                            FloatView.this.moving = false;
                            FloatView.this.cancelPendingRunnables();
                            FloatView.this.cancelAnimators();

                            try {
                                FloatView.this.closeWindowManager.removeView(FloatView.this.closeView);
                                FloatView.this.floatLayout.removeAllViews();
                                FloatView.this.windowManager.removeView(FloatView.this.floatLayout);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // From here on, broadcasts and rebuild are ignored, and a shake
                            // recreates both windows.
                            FloatView.this.destroyed = true;
                            StatTracker.getInstance(FloatView.this.context).track("floatview_close");
                            return true;
                        }

                        // When the button is released elsewhere, the close target is taken out of
                        // layout again.
                        if (FloatView.this.closeView != null) {
                            FloatView.this.closeView.setVisibility(View.GONE);
                        }
                    }

                    FloatView.this.moving = false;
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    int[] layoutLocation = new int[2];
                    if (FloatView.this.floatLayout == null) {
                        return true;
                    }
                    FloatView.this.updateIconImage();
                    FloatView.this.floatLayout.getLocationOnScreen(layoutLocation);
                    int iconLayoutX = layoutLocation[0];
                    final int iconLayoutY = layoutLocation[1];
                    // A release at least half the display width away from the last accepted move
                    // point skips the snap animation. On a 1080 px wide display that is 540 px or
                    // more. If the window's left edge is in the left half, its x is set to 0, and
                    // the listener returns false.
                    if (Math.abs(rawX - FloatView.this.lastRawX) >= FloatView.this.display.getWidth() / 2) {
                        if (iconLayoutX < FloatView.this.display.getWidth() / 2) {
                            FloatView.this.layoutParams.x = 0;
                            FloatView.this.snapToLeft = true;
                        } else {
                            FloatView.this.snapToLeft = false;
                        }

                        FloatView.this.refreshLayout(v);
                        return false;
                    }
                    FloatView.this.display.getHeight();
                    FloatView.this.display.getHeight();
                    FloatView.this.display.getWidth();
                    int startX = FloatView.this.layoutParams.x;
                    final int startY2 = FloatView.this.layoutParams.y;
                    // Chooses the edge from the release position. On a 1080 px wide display, a
                    // release at x 300 sets x to 0 and edge to 1; a release at x 800 sets x to
                    // 1080 and edge to 3. With a notch and autoSnap, a left snap also sets y to a
                    // third of the display height with its sign kept, for example -640 or 640 on a
                    // 1920 px tall display.
                    if (rawX < FloatView.this.display.getWidth() / 2) {
                        FloatView.this.layoutParams.x = 0;
                        FloatView.this.edge = 1;
                        if (FloatView.this.notchScreen && FloatView.this.autoSnap) {
                            if (FloatView.this.layoutParams.y < 0) {
                                FloatView.this.layoutParams.y = -FloatView.this.display.getHeight() / 3;
                            } else {
                                FloatView.this.layoutParams.y = FloatView.this.display.getHeight() / 3;
                            }
                        }
                    } else {
                        FloatView.this.layoutParams.x = FloatView.this.display.getWidth();
                        FloatView.this.edge = 3;
                    }

                    // Less than 10 px of travel on both axes since ACTION_DOWN counts as a tap.
                    // Down at (100, 200) and up at (105, 206) calls the click listener directly
                    // and sets clicked. A 12 px move on either axis is a drag.
                    if (Math.abs((float) rawX - FloatView.this.downRawX) >= 10.0F || Math.abs((float) rawY - FloatView.this.downRawY) >= 10.0F) {
                        FloatView.this.dragged = true;
                    } else {
                        FloatView.this.dragged = false;
                        FloatView.this.clickListener.onClick(FloatView.this.floatLayout);
                        FloatView.this.clicked = true;
                    }

                    // The target position is already in layoutParams. Each case animates from the
                    // start value to it over 200 ms, writing every frame back into layoutParams
                    // and pushing it to the window manager.
                    switch (FloatView.this.edge) {
                        case 1:
                            // On notch screens with autoSnap, the x and y animators play together,
                            // so the button moves diagonally to its snapped spot.
                            if (FloatView.this.notchScreen && FloatView.this.autoSnap) {
                                FloatView.this.moveAnimator = ValueAnimator.ofInt(startX, FloatView.this.layoutParams.x).setDuration(200L);
                                FloatView.this.moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public final void onAnimationUpdate(ValueAnimator animation) {
                                        FloatView.this.layoutParams.x = ((Integer) animation.getAnimatedValue()).intValue();
                                        FloatView.this.refreshFloatLayout();
                                    }
                                });
                                ValueAnimator valueAnimatorY = ValueAnimator.ofInt(startY2, FloatView.this.layoutParams.y).setDuration(200L);
                                valueAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public final void onAnimationUpdate(ValueAnimator animation) {
                                        FloatView.this.layoutParams.y = ((Integer) animation.getAnimatedValue()).intValue();
                                        FloatView.this.refreshFloatLayout();
                                    }
                                });
                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.playTogether(new Animator[]{FloatView.this.moveAnimator, valueAnimatorY});
                                animatorSet.start();
                            } else {
                                FloatView.this.moveAnimator = ValueAnimator.ofInt(startX, FloatView.this.layoutParams.x).setDuration(200L);
                                FloatView.this.moveAnimator.start();
                                FloatView.this.moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public final void onAnimationUpdate(ValueAnimator animation) {
                                        int value = ((Integer) animation.getAnimatedValue()).intValue();
                                        FloatView.this.layoutParams.x = value;
                                        FloatView.this.refreshFloatLayout();
                                    }
                                });
                            }
                            break;
                        // Edge 2 animates an offset from 0 to minus the window's on-screen top,
                        // added to the starting y, so the window ends flush with the top of the
                        // display.
                        case 2:
                            FloatView.this.moveAnimator = ValueAnimator.ofInt(0, -iconLayoutY).setDuration(200L);
                            FloatView.this.moveAnimator.start();
                            FloatView.this.moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public final void onAnimationUpdate(ValueAnimator animation) {
                                    int value = ((Integer) animation.getAnimatedValue()).intValue();
                                    FloatView.this.layoutParams.y = value + startY2;
                                    FloatView.this.refreshFloatLayout();
                                }
                            });
                            break;
                        case 3:
                            FloatView.this.moveAnimator = ValueAnimator.ofInt(startX, FloatView.this.layoutParams.x).setDuration(200L);
                            FloatView.this.moveAnimator.start();
                            FloatView.this.moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public final void onAnimationUpdate(ValueAnimator animation) {
                                    int value = ((Integer) animation.getAnimatedValue()).intValue();
                                    FloatView.this.layoutParams.x = value;
                                    FloatView.this.refreshFloatLayout();
                                }
                            });
                            break;
                        // Edge 4 animates an offset from 0 up to the gap between the window's
                        // bottom and the display bottom, added to the starting y.
                        case 4:
                            FloatView.this.moveAnimator = ValueAnimator.ofInt(0, FloatView.this.display.getHeight() - iconLayoutY - v.getHeight()).setDuration(200L);
                            FloatView.this.moveAnimator.start();
                            FloatView.this.moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public final void onAnimationUpdate(ValueAnimator animation) {
                                    int value = ((Integer) animation.getAnimatedValue()).intValue();
                                    FloatView.this.layoutParams.y = value + startY2;
                                    FloatView.this.refreshFloatLayout();
                                }
                            });
                            break;
                        default:
                            break;
                    }

                    // This branch is taken when the window sat at least 20 px in from the left and
                    // right edges and at least 20 px above the bottom, or when the gesture was a
                    // tap. It then starts the four-second idle timer, except after a tap, and
                    // returns dragged. Otherwise the button was already near an edge, so fadeNow
                    // fades and slides it off immediately.
                    if (iconLayoutX >= 20 && iconLayoutX <= FloatView.this.display.getWidth() - v.getWidth() - 20 && iconLayoutY <= FloatView.this.display.getHeight() - v.getHeight() - 20 || FloatView.this.clicked) {
                        FloatView.edgeButtonRes = FloatView.this.getEdgeButtonRes();
                        if (!FloatView.this.clicked) {
                            FloatView.this.scheduleFade();
                        }
                        FloatView.this.clicked = false;
                        FloatView.this.moving = false;
                        break;
                    }

                    FloatView.this.fadeNow();
                    DebugLog.get(TAG).log("吸附：mLayoutLocationX:" + iconLayoutX + "---mLayoutLocationY:" + iconLayoutY);
                    FloatView.this.moving = false;
                    return FloatView.this.dragged;
                }
                // Moves within 10 px of the last accepted point on both axes are ignored and clear
                // dragged. Otherwise x follows the finger minus the grab offset, and y follows the
                // vertical delta. Two cases leave y unchanged: moving upward while within 10 px
                // below the status bar, and moving down while the window already touches the
                // display bottom.
                case MotionEvent.ACTION_MOVE: {
                    int moveX = (int) event.getRawX();
                    int moveY = (int) event.getRawY();
                    if (FloatView.this.floatLayout != null) {
                        int[] layoutLocation = new int[2];
                        FloatView.this.floatLayout.getLocationOnScreen(layoutLocation);
                        int layoutY = layoutLocation[1];
                        if (!(Math.abs(moveX - FloatView.this.lastRawX) > 10.0F) && !(Math.abs(moveY - FloatView.this.lastRawY) > 10.0F)) {
                            FloatView.this.dragged = false;
                            break;
                        }

                        FloatView.this.layoutParams.x = moveX - FloatView.this.touchOffsetX;
                        if (layoutY < FloatView.this.statusBarHeight + 10 && (float) moveY - FloatView.this.lastRawY < 0.0F) {
                            FloatView.this.layoutParams.y += 0;
                        } else if (layoutY == FloatView.this.display.getHeight() - v.getHeight() && (float) moveY - FloatView.this.lastRawY > 0.0F) {
                            FloatView.this.layoutParams.y += 0;
                        } else {
                            FloatView.this.layoutParams.y = (int) ((float) FloatView.this.layoutParams.y + ((float) moveY - FloatView.this.lastRawY));
                        }

                        if (FloatView.this.windowManager != null) {
                            FloatView.this.refreshLayout(v);
                            DebugLog.get(FloatView.TAG).log("------- x :" + FloatView.this.layoutParams.x + "---y:" + FloatView.this.layoutParams.y);
                        }

                        // While dragging, the close target is shown. Its icon switches to the
                        // hover drawable while the finger is over it.
                        if (FloatView.this.closeView != null) {
                            FloatView.this.closeView.setVisibility(View.VISIBLE);
                        }

                        int[] closeLocation = new int[2];
                        if (FloatView.this.closeIcon != null) {
                            FloatView.this.closeIcon.getLocationOnScreen(closeLocation);
                            if (moveX > closeLocation[0] && moveX < closeLocation[0] + FloatView.this.closeIcon.getWidth() && moveY > closeLocation[1] && moveY < closeLocation[1] + FloatView.this.closeIcon.getHeight()) {
                                FloatView.this.closeIcon.setImageResource(ResIdUtils.getDrawableId(FloatView.this.context, "bd_suspension_close_move"));
                            } else {
                                FloatView.this.closeIcon.setImageResource(ResIdUtils.getDrawableId(FloatView.this.context, "bd_suspension_close_normal"));
                            }
                        }

                        // The reference point moves only with accepted moves, so each vertical
                        // delta is measured from the previous accepted point.
                        FloatView.this.lastRawX = (float) moveX;
                        FloatView.this.lastRawY = (float) moveY;
                        FloatView.this.dragged = true;
                        break;
                    }
                    // With no float layout, the move is not consumed.
                    return false;
                }
                // Any other action ends the moving state and returns the view's own touch result.
                default:
                    FloatView.this.moving = false;
                    return handled;
            }
            result = FloatView.this.dragged;
        } catch (Exception e) {
            e.printStackTrace();
            result = FloatView.this.dragged;
        }

        return result;
    }
    };
    // Always returns false, so a long press is never consumed.
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public final boolean onLongClick(View v) {
            return false;
        }
    };
    // Called directly by the touch listener on a tap. Without a login, it changes account when the
    // game service is bound, and otherwise dispatches event code 2005. A guest (userType 0) is
    // sent to login; on result code 0 the suspend window is shown and the button rebuilt, and any
    // bubble popup is closed. A logged-in user tapping the full square button opens the profile
    // page; every other case just restarts the idle timer.
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (!FloatView.this.dragged) {
                StatTracker.getInstance(FloatView.this.context).track("floatview_click");
                if (!BDGameSDK.isLogined()) {
                    if (BDGameSDK.mIService != null) {
                        BDGameSDK.changeAccount();
                    } else {
                        CommonInfo.getInstance();
                        EventDispatcher.dispatch(EventCodes.of(2005));
                    }
                } else if (FloatView.this.userType == 0) {
                    ICallback callback = new ICallback() {
                        @Override
                        public final void onCallback(int resultCode, String resultDesc, Object extraData) {
                            if (resultCode == 0) {
                                PlatformLauncher.showSuspendWindow(FloatView.this.context);
                                FloatView.this.rebuild();
                            }
                        }
                    };
                    ChannelUtils.getInstance();
                    ChannelUtils.login(PlatformCore.getInstance().appContext, callback, 2);
                    if (FloatView.this.bubblePopup != null) {
                        FloatView.this.bubblePopup.dismiss();
                        FloatView.this.bubblePopup = null;
                        FloatView.isBubblePresent = false;
                    }

                    FloatView.this.scheduleFade();
                } else if (FloatView.this.atCorner) {
                    FloatView.this.openContainerAndShow(FloatView.this.profileUrl);
                } else {
                    FloatView.this.scheduleFade();
                }
            }

        }
    };

    ViewGroup.LayoutParams edgeLayoutParams;
    private LayoutInflater inflater;

    private ShakeDetector sensorListener;

    private ActionReceiver receiver;
    private View bigBubbleView = null;

    // The context is cast to Activity here, in updateViewLayout and in openContainerAndShow, so it
    // must be an Activity. Setup order matters: the inflater must exist before initCloseView, and
    // the Handler and button before the entry animation is scheduled. The button starts INVISIBLE
    // and appears through ShowAnimRunnable 800 ms after its window is added.
    public FloatView(final Context context) {
        super(context);
        this.context = context;
        // autoSnap stays on only when the platform core is ready and displayMode is 1.
        if (!PlatformCore.getInstance().isReady() || FloatViewConfig.displayMode != 1) {
            this.autoSnap = false;
        }
        NotchHelper notchHelper = NotchHelper.getInstance();
        Window window = ((Activity)context).getWindow();
        // Notch detection runs once per process, and the singleton's initialized flag caches the
        // result for later instances. Below API level 26 no notch is assumed. From 26 up, ROM
        // checks pick a vendor-specific probe, and any other ROM reports no notch.
        if (!notchHelper.initialized) {
            if (NotchHelper.sdkInt >= 26) {
                RomUtils.init();
                if (NotchHelper.sdkInt >= 26) {
                    if (RomUtils.isHuawei()) {
                        notchHelper.notch = NotchHelper.huaweiNotch(window);
                    } else {
                        boolean hasMiui = !TextUtils.isEmpty(RomUtils.getProperty("ro.miui.ui.version.name"));
                        if (hasMiui) {
                            notchHelper.notch = NotchHelper.miuiNotch();
                        } else {
                            boolean hasVivo = !TextUtils.isEmpty(RomUtils.getProperty("ro.vivo.os.name"));
                            if (hasVivo) {
                                notchHelper.notch = NotchHelper.vivoNotch(window);
                            } else if (RomUtils.isOppo()) {
                                notchHelper.notch = NotchHelper.oppoNotch(window);
                            } else if (RomUtils.isSamsung()) {
                                notchHelper.notch = NotchHelper.samsungNotch(window);
                            } else {
                                notchHelper.notch = false;
                            }
                        }
                    }
                } else {
                    notchHelper.notch = false;
                }
            } else {
                notchHelper.notch = false;
            }
            notchHelper.initialized = true;
        }
        this.notchScreen = notchHelper.notch;
        try {
            // Registration errors are swallowed, so a failure leaves the button working without
            // refresh broadcasts.
            if (this.receiver == null) {
                this.receiver = new ActionReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.baidu.ACTION_GIFT_REFRESH");
                filter.addAction("com.baidu.ACTION_MESSAGE_REFRESH");
                filter.addAction("com.baidu.ACTION_VISITOR_UPDATE");
                filter.addAction("com.baidu.ACTION_UI_REFRESH");
                filter.addAction("com.baidu.platform.ACTION_H5_CLOSE");
                filter.addAction("com.baidu.platform.ACTION_JUMP_HOTGAME");
                // targeting API 34, a receiver of the app's own broadcasts must say it is not exported
                if (Build.VERSION.SDK_INT >= 33) {
                    this.context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    this.context.registerReceiver(this.receiver, filter);
                }
            }
        } catch (Exception e) {

        }
        this.windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        this.display = this.windowManager.getDefaultDisplay();
        // Window parameters shared across the class. Every drag step, snap animation and collapse
        // writes x, y, width or height here, then pushes them with updateViewLayout.
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.gravity = 3;
        this.layoutParams.format = -3;
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // On notch screens with autoSnap, y starts at minus a third of the display height, for
        // example -640 on a 1920 px tall display.
        if (this.notchScreen && this.autoSnap) {
            this.layoutParams.y = -this.display.getHeight() / 3;
        }
        this.layoutParams.flags = 168;
        this.layoutParams.type = 2;

        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.initCloseView();
        this.loadUserInfo();
        this.floatLayout = new RelativeLayout(this.context);
        this.handler = new Handler();
        this.edgeButton = new ImageView(this.context);
        this.edgeLayoutParams = new ViewGroup.LayoutParams(PathConfig.dp(this.context, 52.0F), PathConfig.dp(this.context, 52.0F));
        this.bigBubbleView = this.inflater.inflate(ResIdUtils.getLayoutId(this.context, "bd_dialog_float_big_bubble"), null);
        if (this.userType == 0) {
            this.edgeButton.setImageResource(ResIdUtils.getDrawableId(this.context, "bd_suspension_window_visitor_hint"));
        }

        this.edgeButton.setImageResource(ResIdUtils.getDrawableId(this.context, "bd_suspension_start_normal_01"));
        this.floatLayout.setOnTouchListener(this.touchListener);
        this.floatLayout.setOnLongClickListener(this.longClickListener);
        FloatView.edgeButtonRes = this.getEdgeButtonRes();
        this.edgeButton.setVisibility(View.INVISIBLE);
        this.floatLayout.addView(this.edgeButton, this.edgeLayoutParams);
        // Adding the layout creates the floating window; initCloseView has already added the close
        // window.
        this.windowManager.addView(this.floatLayout, this.layoutParams);
        this.scheduleEntryAnimation();
        LoginAdDialog loginAdDialog = LoginAdDialog.getInstance2();
        Context adContext = this.context;
        // Runs once the startup notice is done or absent. It posts the bubble popup after 3500 ms
        // when there is no stored notice type, and immediately otherwise.
        ActionCallback noticeCallback = new ActionCallback() {
            @Override
            public final void onDone() {
                int delay = TextUtils.isEmpty(FloatView.this.actionNoticeType) ? 3500 : 0;
                FloatView.BubbleShowRunnable showRunnable = FloatView.this.new BubbleShowRunnable();
                FloatView.this.handler.postDelayed(showRunnable, delay);
            }
        };
        if (adContext != null) {
            String actionType = PreferenceStore.getInstance(adContext).getString("bdp_actionanno_actiontype");
            if (!TextUtils.isEmpty(actionType)) {
                // Notice type 1 is a native dialog built from the stored title, time, HTML body
                // and link. Back can't cancel it, and dismissing it runs noticeCallback.
                if ("1".equals(actionType)) {
                    Dialog dialog = new Dialog(adContext, ResIdUtils.getStyleId(adContext, "bd_dialog_style_actionnotice"));
                    dialog.setCancelable(false);
                    dialog.setOnDismissListener(new LoginAdDialog.NoticeDoneOnDismiss(loginAdDialog, noticeCallback));
                    if (!LoginAdDialog.isHorizontal()) {
                        dialog.setContentView(ResIdUtils.getLayoutId(adContext, "bd_dialog_actionnotice_port"));
                    } else {
                        dialog.setContentView(ResIdUtils.getLayoutId(adContext, "bd_dialog_actionnotice_land"));
                    }

                    TextView titleView = (TextView)dialog.findViewById(ResIdUtils.getId(adContext, "bd_actionnotice_toptitle"));
                    TextView timeView = (TextView)dialog.findViewById(ResIdUtils.getId(adContext, "bd_actionnotice_actiontime"));
                    WebView contentView = (WebView)dialog.findViewById(ResIdUtils.getId(adContext, "bd_actionnotice_actioncontent"));
                    LinearLayout closeLayout = (LinearLayout)dialog.findViewById(ResIdUtils.getId(adContext, "bd_ll_actionnotice_close"));
                    Button linkButton = (Button)dialog.findViewById(ResIdUtils.getId(adContext, "bd_bt_actionnotice_link"));
                    String title = PreferenceStore.getInstance(adContext).getString("bdp_actionanno_title");
                    String content = PreferenceStore.getInstance(adContext).getString("bdp_actionanno_content");
                    String time = PreferenceStore.getInstance(adContext).getString("bdp_actionanno_time");
                    String link = PreferenceStore.getInstance(adContext).getString("bdp_actionanno_link");
                    titleView.setText(title);
                    // The stored time is shown with each # replaced by -. Backslashes are stripped
                    // from the HTML before it loads into the transparent WebView.
                    String formattedTime = time.replace("#", "-");
                    timeView.setText(adContext.getResources().getString(ResIdUtils.getStringId(adContext, "bd_actionnotice_time")) + formattedTime);
                    content = content.replace("\\", "");
                    contentView.getSettings().setDefaultTextEncodingName("UTF-8");
                    contentView.setBackgroundColor(Color.parseColor("#00000000"));
                    contentView.loadData(content, "text/html; charset=UTF-8", (String)null);
                    // The link button appears only for a non-empty link that starts with http.
                    if (!TextUtils.isEmpty(link) && link.startsWith("http")) {
                        linkButton.setVisibility(View.VISIBLE);
                        linkButton.setOnClickListener(new LoginAdDialog.OpenLinkClick(loginAdDialog, adContext, link));
                    }

                    closeLayout.setOnClickListener(new LoginAdDialog.ClearNoticeClick(loginAdDialog, adContext, dialog));
                    dialog.show();
                } else if ("2".equals(actionType)) {
                    loginAdDialog.dialog = new Dialog(adContext, ResIdUtils.getStyleId(adContext, "bd_dialog_style_actionnotice"));
                    if (!LoginAdDialog.isHorizontal()) {
                        loginAdDialog.dialog.setContentView(ResIdUtils.getLayoutId(adContext, "bd_dialog_actionnotice_h5_port"));
                    } else {
                        loginAdDialog.dialog.setContentView(ResIdUtils.getLayoutId(adContext, "bd_dialog_actionnotice_h5_land"));
                    }

                    WebView webView = (WebView)loginAdDialog.dialog.findViewById(ResIdUtils.getId(adContext, "wv_actionnotice_content"));
                    String noticeUrl = PreferenceStore.getInstance(adContext).getString("bdp_actionanno_actionnoticeurl");
                    loginAdDialog.dialog.setCanceledOnTouchOutside(false);
                    loginAdDialog.dialog.setOnDismissListener(new LoginAdDialog.ClearNoticeOnDismiss(loginAdDialog, adContext, noticeCallback));
                    WebSettings settings = webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setDefaultTextEncodingName("UTF-8");
                    settings.setAppCacheEnabled(true);
                    settings.setDomStorageEnabled(true);
                    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    webView.setBackgroundColor(Color.parseColor("#00000000"));
                    webView.setHorizontalScrollBarEnabled(false);
                    webView.setVerticalScrollBarEnabled(false);
                    webView.setWebChromeClient(new WebChromeClient());
                    webView.setWebViewClient(new WebViewClient());
                    webView.addJavascriptInterface(loginAdDialog.new JsBridge(adContext), "BaiDuMobileGameJsBridge");

                    if (TextUtils.isEmpty(noticeUrl)) {
                        noticeCallback.onDone();
                    } else {
                        webView.loadUrl(noticeUrl);
                        loginAdDialog.dialog.show();
                    }
                } else {
                    // Any other stored type skips the notice and goes straight to the bubble.
                    noticeCallback.onDone();
                }

                StatisticsAgent.init();
                StatisticsAgent.init();
                StatisticsAgent.onEvent(adContext, "cp_login_ad_show");
            } else {
                noticeCallback.onDone();
            }
        }

        // A text-less badge is created at the top-left and hidden straight away. The collapse and
        // hide steps add fresh badges when unreadCount is above zero.
        this.addBadge(0, 0, ResIdUtils.getDrawableId(this.context, "bd_suspension_left_window_tvbg"));
        this.badgeView.setVisibility(View.INVISIBLE);

        // The shake callback acts only after the button was dropped on the close target. It
        // rebuilds both windows from scratch with the constructor's parameters, placing the button
        // back on the left edge. It cancels stale work and replays the 800 ms entry animation.
        this.sensorListener = new ShakeDetector(context, new ShakeListener() {
            @Override
            public final void onShakeDetected() {
                if (FloatView.this.destroyed) {
                    StatTracker.getInstance(FloatView.this.context).track("floatview_shake");
                    FloatView.this.edge = 1;
                    FloatView.this.windowManager = (WindowManager) FloatView.this.context.getSystemService(Context.WINDOW_SERVICE);
                    FloatView.this.display = FloatView.this.windowManager.getDefaultDisplay();
                    FloatView.this.layoutParams = new WindowManager.LayoutParams();
                    FloatView.this.layoutParams.gravity = 3;
                    FloatView.this.layoutParams.format = -3;
                    FloatView.this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    FloatView.this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    if (FloatView.this.notchScreen && FloatView.this.autoSnap) {
                        FloatView.this.layoutParams.y = -FloatView.this.display.getHeight() / 3;
                    }

                    FloatView.this.layoutParams.flags = 168;
                    FloatView.this.layoutParams.type = 2;
                    FloatView.this.initCloseView();
                    FloatView.this.cancelPendingRunnables();
                    FloatView.this.cancelAnimators();
                    FloatView.this.destroyed = false;
                    FloatView.this.floatLayout = new RelativeLayout(FloatView.this.context);
                    FloatView.this.edgeButton = new ImageView(FloatView.this.context);
                    FloatView.this.floatLayout.setOnTouchListener(FloatView.this.touchListener);
                    FloatView.this.floatLayout.setOnLongClickListener(FloatView.this.longClickListener);
                    FloatView.this.updateIconImage();
                    FloatView.this.edgeButton.setVisibility(View.INVISIBLE);
                    FloatView.this.floatLayout.addView(FloatView.this.edgeButton, FloatView.this.edgeLayoutParams);
                    FloatView.this.windowManager.addView(FloatView.this.floatLayout, FloatView.this.layoutParams);
                    FloatView.this.scheduleEntryAnimation();
                }

            }
        });
        // A pending notice from NoticeHelper is shown in a plain alert dialog with a single
        // dismiss button.
        if (NoticeHelper.hasNotice()) {
            (new AlertDialog.Builder(context)).setMessage(NoticeHelper.noticeText()).setPositiveButton("确定", null).show();
        }

    }

    // Creates the drop-to-close target as a second window spanning the display width, kept GONE
    // until a drag shows it. Any failure is printed and may leave closeView or closeIcon null; the
    // touch code checks both before using them.
    private void initCloseView() {
        try {
            this.closeWindowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
            this.closeLayoutParams = new WindowManager.LayoutParams();
            this.closeLayoutParams.gravity = 81;
            this.closeLayoutParams.format = -3;
            this.closeLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.closeLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            this.closeLayoutParams.flags = 168;
            this.closeLayoutParams.type = 2;

            this.closeView = (RelativeLayout)this.inflater.inflate(ResIdUtils.getLayoutId(this.context, "bd_floatview_close"), null);
            this.closeIcon = (ImageView)this.closeView.findViewById(ResIdUtils.getId(this.context, "bd_iv_icon"));
            this.closeView.setVisibility(View.GONE);
            this.closeWindowManager.addView(this.closeView, this.closeLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Refreshes state that depends on the user. userType comes from the login user's type, and a
    // logged-in guest becomes 0. It also reads the stored notice type, the status bar height (50
    // px when it reads -1), and the profile URL and unread count from sdkConfig. Without a login
    // user or user type nothing changes, so earlier values stay.
    private void loadUserInfo() {
        BDPlatformUser loginUser = BDGameSDK.getLoginUser(PlatformCore.getInstance().appContext);
        if(loginUser != null) {
            BDPlatformUser.UserType type = loginUser.getUserType();
            if(type != null) {
                if(type == BDPlatformUser.UserType.Baidu) {
                    this.userType = 3;
                    if(BDGameSDK.isLogined() && loginUser.isGuest()) {
                        this.userType = 0;
                    }
                } else if(type == BDPlatformUser.UserType._91) {
                    this.userType = 2;
                } else if(type == BDPlatformUser.UserType.Duoku) {
                    this.userType = 1;
                }

                this.actionNoticeType = PreferenceStore.getInstance(this.context).getString("bdp_actionanno_actiontype");
                this.statusBarHeight = PathConfig.getStatusBarHeight(this.context);
                if(this.statusBarHeight == -1) {
                    this.statusBarHeight = 50;
                }

                if(sdkConfig != null) {
                    this.profileUrl = sdkConfig.url;
                    this.unreadCount = sdkConfig.unreadCount;
                    this.hasUnreadHint = this.unreadCount > 0;
                } else {
                    this.unreadCount = 0;
                    this.hasUnreadHint = false;
                }
            }
        }

    }

    // ShowAnimRunnable takes bubbleWidth and bubbleHeight from the button's measured size when it
    // runs, 800 ms after this call.
    private void scheduleEntryAnimation() {
        if (this.edgeButton != null) {
            FloatView.ShowAnimRunnable runnable = this.new ShowAnimRunnable();
            this.handler.postDelayed(runnable, 800L);
        }
    }

    // Rebuilds the button at full size, slides it in from its current edge over 250 ms, then
    // starts the idle timer. Queued work is cancelled first, so no fade or collapse lands on the
    // new view. If the window update fails, for example while the activity is finishing, the
    // layout is left empty.
    private void showEntryAnimation() {
        this.cancelPendingRunnables();
        this.cancelAnimators();
        if (this.floatLayout != null) {
            this.floatLayout.removeAllViews();
            this.layoutParams.width = PathConfig.dp(this.context, 52.0F);
            this.layoutParams.height = PathConfig.dp(this.context, 52.0F);
            if (this.refreshFloatLayout()) {
                this.edgeButton = new ImageView(this.context);
                this.updateIconImage();
                this.floatLayout.addView(this.edgeButton, this.edgeLayoutParams);
                AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        FloatView.this.scheduleFade();
                    }
                };
                // The entry direction mirrors the edge. Edge 1 slides x from -bubbleWidth to 0 and
                // edge 3 from +bubbleWidth to 0; edges 2 and 4 do the same on y.
                switch(this.edge) {
                case 1:
                    this.animateProperty(this.edgeButton, "x", (float)(-this.bubbleWidth), 0.0F, 250L, new OvershootInterpolator(), listener);
                    break;
                case 2:
                    this.animateProperty(this.edgeButton, "y", (float)(-this.bubbleHeight), 0.0F, 250L, new AccelerateDecelerateInterpolator(), listener);
                    break;
                case 3:
                    this.animateProperty(this.edgeButton, "x", (float)this.bubbleWidth, 0.0F, 250L, new AccelerateDecelerateInterpolator(), listener);
                    break;
                case 4:
                    this.animateProperty(this.edgeButton, "y", (float)this.bubbleHeight, 0.0F, 250L, new AccelerateDecelerateInterpolator(), listener);
                }
            }

        }
    }

    // Returns the edge-specific selector drawable, or 0 when edge holds none of 1 to 4.
    private int getEdgeButtonRes() {
        int res = 0;
        switch(this.edge) {
        case 1:
            res = ResIdUtils.getDrawableId(this.context, "bd_suspension_btn_left_selector");
            break;
        case 2:
            res = ResIdUtils.getDrawableId(this.context, "bd_suspension_btn_top_selector");
            break;
        case 3:
            res = ResIdUtils.getDrawableId(this.context, "bd_suspension_btn_right_selector");
            break;
        case 4:
            res = ResIdUtils.getDrawableId(this.context, "bd_suspension_btn_bottom_selector");
        }

        return res;
    }

    // Replaces the button with a fresh ImageView showing the edge selector. The hide animation
    // therefore starts from a view with no x, y or alpha left by earlier animators.
    private void resetIcon() {
        if (this.floatLayout != null) {
            this.floatLayout.removeAllViews();
            this.edgeButton = new ImageView(this.context);
            this.edgeButton.setImageResource(this.getEdgeButtonRes());
            this.floatLayout.addView(this.edgeButton, edgeLayoutParams);

        }

    }

    // Removes every tracked fade and edge-hide runnable from the Handler and empties the list.
    // Runnables posted without tracking are unaffected.
    private void cancelPendingRunnables() {
        Iterator iterator = this.pendingRunnables.iterator();

        while(iterator.hasNext()) {
            Runnable next = (Runnable)iterator.next();
            this.handler.removeCallbacks(next);
        }

        this.pendingRunnables.clear();
    }

    // Stops every tracked ObjectAnimator and the snap animator. Cancelling still delivers
    // onAnimationEnd, so chained hide steps can run; each of them checks moving first. Exceptions
    // are ignored.
    private void cancelAnimators() {
        try {
            Iterator iterator = this.runningAnimators.iterator();

            while(iterator.hasNext()) {
                ObjectAnimator next = (ObjectAnimator)iterator.next();
                next.cancel();
            }

            this.runningAnimators.clear();
            if(this.moveAnimator != null) {
                this.moveAnimator.cancel();
            }
        } catch (Exception e) {

        }

    }

    // Shows the plain idle icon, or its hint variant when there are unread messages.
    private void updateIconImage() {
        if (this.edgeButton != null) {
            if (!this.hasUnreadHint) {
                this.edgeButton.setImageResource(ResIdUtils.getDrawableId(this.context, "bd_suspension_window_normal"));
            } else {
                this.edgeButton.setImageResource(ResIdUtils.getDrawableId(this.context, "bd_suspension_window_normal_hint"));
            }
        }

    }

    // Used when the button is released already near an edge. It fades at once and slides off with
    // no extra wait.
    private void fadeNow() {
        FadeRunnable fade = this.new FadeRunnable(0L);
        this.pendingRunnables.add(fade);
        this.handler.postDelayed(fade, 0L);
    }

    // Adds a new 12 by 14 dp semi-transparent badge at the given margins and makes it the current
    // badgeView. Earlier badges stay in the layout until it is cleared. It does nothing when there
    // is no float layout.
    final void addBadge(int margin_left, int margin_top, int drawId) {
        if(this.floatLayout != null) {
            this.badgeView = new TextView(this.context);
            this.badgeView.setText("");
            this.badgeView.setTextSize(6.0F);
            this.badgeView.setTextColor(Color.parseColor("#ffffff"));
            this.badgeView.setBackgroundResource(drawId);
            this.badgeView.setAlpha(0.6F);
            this.badgeLayoutParams = new RelativeLayout.LayoutParams(PathConfig.dp(this.context, 12.0F), PathConfig.dp(this.context, 14.0F));
            this.badgeView.setGravity(Gravity.CENTER);
            this.badgeLayoutParams.setMargins(margin_left, margin_top, 0, 0);
            this.floatLayout.addView(this.badgeView, this.badgeLayoutParams);
        }
    }

    // Stops animations and restarts the idle timer, then opens the page. With a bound game service
    // it goes through that service, in mode 1 when debugMode is set and mode 2 otherwise. With no
    // service it falls back to openContainer.
    private void openContainerAndShow(String url) {
        this.cancelAnimators();
        this.cancelPendingRunnables();
        this.scheduleFade();
        if (BDGameSDK.mIService != null) {
            Log.i("GameService", "start showFloatView:" + url);
            try {
                int mode = FloatViewConfig.debugMode ? 1 : 2;
                Log.i("Changer", "start url:" + url + "start buildH5Data:" + CommonInfo.getInstance().getGameInfo());
                BDGameSDK.showFloatView((Activity) this.context, mode, url, CommonInfo.getInstance().getGameInfo());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i("GameService", "showFloatView  native");
            this.openContainer(url);
        }
    }

    // Starts a float ObjectAnimator on the named property, for example "x" from -140 to 0. It
    // records the animator in runningAnimators so the next touch can cancel it. On API level 11
    // and below nothing runs and the listener is never called, so any chained steps stop there.
    @SuppressLint("NewApi")
    private void animateProperty(Object object, String propertyName, float from, float to, long duration, TimeInterpolator interpolator, AnimatorListenerAdapter listener) {
        if(android.os.Build.VERSION.SDK_INT > 11) {
        this.animator = ObjectAnimator.ofFloat(object, propertyName, new float[]{from, to});
        this.animator.setDuration(duration).setInterpolator(interpolator);
        if(listener != null) {
            this.animator.addListener(listener);
        }

        this.runningAnimators.add(this.animator);
        this.animator.start();
            DebugLog.get(TAG).log("animator:" + from+":"+to+":"+this.edgeButton.getWidth()+":"+this.edgeButton.getHeight());
        }
    }

    // Pushes params to the window manager for the given view. It returns false without trying when
    // the activity is finishing, and false when the update throws. Callers use the result to
    // decide whether to rebuild the button.
    private boolean updateViewLayout(View view, WindowManager.LayoutParams params) {
        boolean result;
        if(!((Activity)this.context).isFinishing()) {
            try {
                this.windowManager.updateViewLayout(view, params);
                result = true;
            } catch (Exception e) {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    // Shrinks the button to a thin strip on the left edge after the hide animation.
    private void collapseLeft() {
        if (this.floatLayout != null) {
            try {
                // The window stays attached here. The layout's params shrink to a 15 by 52 dp
                // strip, and a fresh semi-transparent strip image replaces the button.
                ViewGroup.LayoutParams params = this.floatLayout.getLayoutParams();
                this.floatLayout.removeView(this.edgeButton);
                params.width = PathConfig.dp(this.context, 15.0F);
                params.height = PathConfig.dp(this.context, 52.0F);
                this.floatLayout.setLayoutParams(params);
                this.edgeButton = new ImageView(this.context);
                this.edgeButton.setImageResource(ResIdUtils.getDrawableId(this.context, "bd_suspension_left_window_normal_last"));
                this.edgeButton.setAlpha(0.6F);
                this.floatLayout.addView(this.edgeButton, this.edgeLayoutParams);
                // A badge is added only when the window update succeeded and there are unread
                // messages.
                if (this.refreshFloatLayout() && this.unreadCount > 0) {
                    this.addBadge(0, 0, ResIdUtils.getDrawableId(this.context, "bd_suspension_right_window_tvbg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Re-adds the window as a thin strip on the right edge.
    private void collapseRight() {
        if (this.floatLayout != null) {
            try {
                // The window is removed and added again with a new layout, so the touch and
                // long-click listeners must be attached to that layout again.
                this.windowManager.removeView(this.floatLayout);
                this.floatLayout = new RelativeLayout(this.context);
                this.edgeButton = new ImageView(this.context);
                this.edgeButton.setImageResource(ResIdUtils.getDrawableId(this.context, "bd_suspension_right_window_normal_last"));
                this.edgeButton.setAlpha(0.6F);
                this.floatLayout.setOnTouchListener(this.touchListener);
                this.floatLayout.setOnLongClickListener(this.longClickListener);
                this.floatLayout.addView(this.edgeButton, this.edgeLayoutParams);
                this.layoutParams.width = PathConfig.dp(this.context, 15.0F);
                this.layoutParams.height = PathConfig.dp(this.context, 52.0F);
                this.windowManager.addView(this.floatLayout, this.layoutParams);
                if (this.refreshFloatLayout() && this.unreadCount > 0) {
                    // The badge is placed against the strip's right side, using the previous
                    // badgeView's width.
                    this.addBadge(PathConfig.dp(this.context, 15.0F) - this.badgeView.getWidth(), 0, ResIdUtils.getDrawableId(this.context, "bd_suspension_left_window_tvbg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Re-adds the window as a thin strip on the bottom edge.
    private void collapseBottom() {
        if (this.floatLayout != null) {
            try {
                this.windowManager.removeView(this.floatLayout);
                this.floatLayout = new RelativeLayout(this.context);
                this.edgeButton = new ImageView(this.context);
                this.edgeButton.setImageResource(ResIdUtils.getDrawableId(this.context, "bd_suspension_window_normal_press_last"));
                this.edgeButton.setAlpha(0.6F);
                this.floatLayout.setOnTouchListener(this.touchListener);
                this.floatLayout.setOnLongClickListener(this.longClickListener);
                this.floatLayout.addView(this.edgeButton, this.edgeLayoutParams);
                this.layoutParams.width = PathConfig.dp(this.context, 52.0F);
                this.layoutParams.height = PathConfig.dp(this.context, 15.0F);
                this.windowManager.addView(this.floatLayout, this.layoutParams);
                // After the window is added, y moves down by half the bubble height, for example
                // 70 px for a 140 px button; the following refreshFloatLayout applies it.
                this.layoutParams.y = (int) (this.layoutParams.y + this.bubbleHeight / 2.0F);
                if (this.refreshFloatLayout() && this.unreadCount > 0) {
                    // The badge margins use the previous badgeView's size to place it at the right
                    // and bottom of the strip.
                    this.addBadge(this.bubbleWidth - this.badgeView.getWidth(), PathConfig.dp(this.context, 15.0F) - this.badgeView.getHeight(), ResIdUtils.getDrawableId(this.context, "bd_suspension_right_window_tvbg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Last visible step on the left edge. From fully hidden at -bubbleWidth, the button overshoots
    // back to -11/14 of its width, for example from -140 to -110, leaving 30 px showing. It then
    // collapses to a strip. Skipped when a touch has started.
    private void animateHideLeft() {
        if (!this.moving) {
            this.resetIcon();
            if (this.edgeButton != null) {
                this.edgeButton.setAlpha(0.6F);
                this.animateProperty(this.edgeButton, "x", (float) (-this.bubbleWidth), -this.bubbleWidth * 11 / 14.0F, 250L, new OvershootInterpolator(), new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        FloatView.this.collapseLeft();
                    }
                });
            }
        }
    }

    // Top edge variant: the button comes back from -bubbleHeight by a third of its height using
    // integer division, for example from -140 to -94. A badge is added when there are unread
    // messages, and no strip collapse follows.
    private void animateHideTop() {
        if (!this.moving) {
            this.resetIcon();
            this.animateProperty(this.edgeButton, "y", (float) (-this.bubbleHeight), (float) (-this.bubbleHeight + this.bubbleHeight / 3), 250L, new OvershootInterpolator(), new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (FloatView.this.unreadCount > 0) {
                        FloatView.this.addBadge(0, 0, ResIdUtils.getDrawableId(FloatView.this.context, "bd_suspension_left_window_normal_last"));
                    }
                }
            });
        }
    }

    // Right edge variant: x returns from +bubbleWidth to 11/14 of it, for example from 140 to 110.
    // collapseRight then swaps in the strip window.
    private void animateHideRight() {
        if (!this.moving) {
            this.resetIcon();
            this.edgeButton.setAlpha(0.6F);
            this.animateProperty(this.edgeButton, "x", (float) this.bubbleWidth, this.bubbleWidth * 11 / 14.0F, 250L, new OvershootInterpolator(), new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    FloatView.this.collapseRight();
                }
            });
        }
    }

    // Bottom edge variant: y goes from +bubbleHeight to 11/14 of it before collapseBottom runs.
    private void animateHideBottom() {
        if (!this.moving) {
            this.resetIcon();
            this.edgeButton.setAlpha(0.6F);
            this.animateProperty(this.edgeButton, "y", (float) this.bubbleHeight, this.bubbleHeight * 11 / 14.0F, 250L, new OvershootInterpolator(), new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    FloatView.this.collapseBottom();
                }
            });
        }
    }

    // Restores the full-size button in its pressed state when a touch starts.
    private void showPressedIcon() {
        if (this.floatLayout != null) {
            // All queued work is cancelled first. Both the layout's params and the window params
            // then return to a 52 dp square, so a collapsed strip grows to full size. The pressed
            // icon is added only if the window update succeeds.
            this.handler.removeCallbacks(this.hideRunnable);
            this.cancelPendingRunnables();
            this.cancelAnimators();
            this.floatLayout.removeAllViews();
            ViewGroup.LayoutParams params = this.floatLayout.getLayoutParams();
            params.width = PathConfig.dp(this.context, 52.0F);
            params.height = PathConfig.dp(this.context, 52.0F);
            this.floatLayout.setLayoutParams(params);
            this.layoutParams.width = PathConfig.dp(this.context, 52.0F);
            this.layoutParams.height = PathConfig.dp(this.context, 52.0F);
            if (this.refreshFloatLayout()) {
                this.edgeButton = new ImageView(this.context);
                if (this.edgeButton != null) {
                    if (!this.hasUnreadHint) {
                        this.edgeButton.setImageResource(ResIdUtils.getDrawableId(this.context, "bd_suspension_window_normal_press"));
                    } else {
                        this.edgeButton.setImageResource(ResIdUtils.getDrawableId(this.context, "bd_suspension_window_normal_hint_press"));
                    }
                }
                this.floatLayout.addView(this.edgeButton, this.edgeLayoutParams);
            }
        }
    }

    // Opens the container activity with function code 10001. The page address is added only when
    // it is non-empty, and the platform core's launcher starts the activity from this context.
    public final void openContainer(String url) {
        Intent intent = new Intent(this.context, BDContainerActivity.class);
        intent.putExtra("function_code", 10001);
        if(!TextUtils.isEmpty(url)) {
            intent.putExtra("bdp_operate_url", url);
        }

        PlatformCore.getInstance().containerLauncher.attach(this.context, intent);
    }

    // Applies the shared window params to the float layout. Returns false when the activity is
    // finishing or the update fails.
    final boolean refreshFloatLayout() {
        return this.updateViewLayout(this.floatLayout, this.layoutParams);
    }

    // Same as refreshFloatLayout, but for the view that received the touch, which is the float
    // layout itself.
    final boolean refreshLayout(View view) {
        return this.updateViewLayout(view, this.layoutParams);
    }

    // Reloads user info and replays the entry animation, so the icon and unread hint match the
    // latest data. Ignored once the button was closed on the close target or the layout is gone.
    public final void rebuild() {
        if(this.floatLayout != null && !this.destroyed) {
            this.loadUserInfo();
            this.showEntryAnimation();
        }

    }

    // Recomputes the cached flag on every call: it is true only when the float layout exists and
    // is VISIBLE. visibilityHandler toggles that visibility.
    public final boolean isVisible() {
        if(this.floatLayout != null && this.floatLayout.getVisibility() == View.VISIBLE) {
            this.visible = true;
        } else {
            this.visible = false;
        }

        return this.visible;
    }

    // Animators and runnables are stopped first so none of them reach the views removed
    // afterwards. Then the bubble, the button window, the close window, the broadcast receiver and
    // the shake listener are released in turn. A removal error is swallowed and leaves that
    // window's fields set. sdkConfig is cleared for all instances, so a later view starts with no
    // unread count and the default profile page.
    public final void destroy() {
        this.cancelAnimators();
        this.cancelPendingRunnables();
        if(this.edgeButton != null) {
            this.edgeButton.setImageResource(0);
            this.edgeButton = null;
        }

        if(this.bubblePopup != null) {
            this.bubblePopup.dismiss();
            this.bubblePopup = null;
        }

        if(this.floatLayout != null) {
            try {
                this.floatLayout.removeAllViews();
                this.windowManager.removeView(this.floatLayout);
                this.floatLayout = null;
                this.windowManager = null;
            } catch (Exception e) {
            }
        }

        if(this.closeView != null) {
            try {
                this.closeView.removeAllViews();
                this.closeWindowManager.removeView(this.closeView);
                this.closeIcon = null;
                this.closeView = null;
                this.closeWindowManager = null;
            } catch (Exception e) {
            }
        }

        try {
            if(this.receiver != null) {
                this.context.unregisterReceiver(this.receiver);
            }
        } catch (Exception e) {
        }

        if(this.sensorListener != null) {
            ShakeDetector detector = this.sensorListener;
            detector.sensorManager.unregisterListener(detector);
            this.sensorListener = null;
        }

        sdkConfig = null;
    }

    // Starts the idle timer. After 4000 ms the button fades to half opacity, and 4000 ms after
    // that it slides off its edge. The runnable is tracked, so a touch cancels it.
    final void scheduleFade() {
        FadeRunnable fade = new FadeRunnable(4000L);
        this.pendingRunnables.add(fade);
        this.handler.postDelayed(fade, 4000L);
    }

    // Closes the bubble popup 5000 ms after it appears, unless the user already closed it.
    final class BubbleDismissRunnable implements Runnable {
        @Override
        public final void run() {
            if(FloatView.this.bubblePopup != null && FloatView.this.bubblePopup.showing) {
                FloatView.this.bubblePopup.dismiss();
                FloatView.this.bubblePopup = null;
                FloatView.isBubblePresent = false;
            }

        }
    }

    // Shows the bubble popup only for style 1 or 2 with non-empty text and button text, and only
    // when no bubble is showing. Style 1 hides the close button and makes the go button close the
    // bubble. Style 2 wires up the close button, the go button and the whole body. The popup is
    // placed 65 dp right and 10 dp down, and is dismissed automatically after 5000 ms.
    final class BubbleShowRunnable implements Runnable {
        @Override
        public final void run() {
            if(!TextUtils.isEmpty(FloatView.this.bubbleStyle) && ("1".equals(FloatView.this.bubbleStyle) || "2".equals(FloatView.this.bubbleStyle)) && !TextUtils.isEmpty(FloatView.this.bubbleText) && !TextUtils.isEmpty(FloatView.this.bubbleButtonText) && (FloatView.this.bubblePopup == null || !FloatView.this.bubblePopup.showing)) {
                FloatView.isBubblePresent = true;
                FloatView.this.bubblePopup = new FloatPopup(FloatView.this.context, FloatView.this.bigBubbleView);
                FloatView.this.bubblePopup.width = PathConfig.dp(FloatView.this.context, 224.0F);
                FloatView.this.bubblePopup.height = -2;
                FloatView.this.bubblePopup.animationStyle = ResIdUtils.getStyleId(FloatView.this.context, "bd_floatbigbubble");
                FloatView.this.bubblePopup.focusable = true;
                FloatView.this.bubbleContent = (TextView)FloatView.this.bigBubbleView.findViewById(ResIdUtils.getId(FloatView.this.context, "tv_float_big_bubble_content"));
                FloatView.this.bubbleCloseButton = (TextView)FloatView.this.bigBubbleView.findViewById(ResIdUtils.getId(FloatView.this.context, "tv_float_big_bubble_close"));
                FloatView.this.bubbleGoButton = (TextView)FloatView.this.bigBubbleView.findViewById(ResIdUtils.getId(FloatView.this.context, "tv_float_big_bubble_go"));
                View contain = FloatView.this.bigBubbleView.findViewById(ResIdUtils.getId(FloatView.this.context, "ll_float_big_bubble_contain"));
                if("1".equals(FloatView.this.bubbleStyle)) {
                    FloatView.this.bubbleCloseButton.setVisibility(View.INVISIBLE);
                    FloatView.this.bubbleGoButton.setOnClickListener(FloatView.this.bubbleCloseListener);
                    FloatView.this.bubbleContent.setText(FloatView.this.bubbleText);
                    FloatView.this.bubbleGoButton.setText(FloatView.this.bubbleButtonText);
                } else if("2".equals(FloatView.this.bubbleStyle)) {
                    FloatView.this.bubbleContent.setText(FloatView.this.bubbleText);
                    FloatView.this.bubbleGoButton.setText(FloatView.this.bubbleButtonText);
                    FloatView.this.bubbleCloseButton.setOnClickListener(FloatView.this.bubbleCloseListener);
                    FloatView.this.bubbleGoButton.setOnClickListener(FloatView.this.bubbleGoListener);
                    contain.setOnClickListener(FloatView.this.bubbleGoListener);
                }

                FloatPopup popup = FloatView.this.bubblePopup;
                int offsetX = PathConfig.dp(FloatView.this.context, 65.0F);
                int offsetY = PathConfig.dp(FloatView.this.context, 10.0F);
                // Shows the popup by hand; the content view, context and window manager must all
                // exist, or this throws. With a background drawable, the content is wrapped in a
                // container that keeps the content's height setting. Without one, the content is
                // added directly.
                if (!popup.showing && popup.contentView != null) {
                    popup.prepareShow();
                    popup.showing = true;
                    popup.dropDown = false;
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.windowAnimations = popup.getAnimationResource();
                    if (popup.contentView == null || popup.context == null || popup.windowManager == null) {
                        throw new IllegalStateException("You must specify a valid content view by calling setContentView() before attempting to show the popup.");
                    }
                    if (popup.background != null) {
                        ViewGroup.LayoutParams contentParams = popup.contentView.getLayoutParams();
                        int containerHeight = contentParams != null && contentParams.height == -2 ? -2 : -1;
                        FloatPopup.PopupContainer container = popup.new PopupContainer(popup.context);
                        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(-1, containerHeight);
                        container.setBackgroundDrawable(popup.background);
                        container.addView(popup.contentView, containerParams);
                        popup.popupView = container;
                    } else {
                        popup.popupView = popup.contentView;
                    }
                    // popupWidth and popupHeight take the fresh params' default values before the
                    // width and height below are written.
                    popup.popupWidth = params.width;
                    popup.popupHeight = params.height;
                    params.x = offsetX;
                    params.y = offsetY;
                    params.format = 1;
                    params.gravity = 3;
                    params.width = popup.width;
                    params.height = popup.height;
                    params.packageName = popup.context.getPackageName();
                    popup.windowManager.addView(popup.popupView, params);
                }

                StatisticsAgent.init();
                StatisticsAgent.init();
                StatisticsAgent.onEvent(FloatView.this.context, "cp_bigbubble_show");
                FloatView.this.dismissRunnable = FloatView.this.new BubbleDismissRunnable();
                FloatView.this.handler.postDelayed(FloatView.this.dismissRunnable, 5000L);
            }

        }
    }

    // Entry animation, run 800 ms after the window is added. It makes the button visible and takes
    // its measured size as the slide distance, then slides it in from the left. After that it
    // starts the frame animation, using the hint variant when there are unread messages. One
    // second later CloseHideRunnable starts the idle timer.
    final class ShowAnimRunnable implements Runnable {
        @Override
        public final void run() {
            if(FloatView.this.edgeButton != null) {
                FloatView.this.edgeButton.setVisibility(View.VISIBLE);
                FloatView.this.bubbleWidth = FloatView.this.edgeButton.getWidth();
                FloatView.this.bubbleHeight = FloatView.this.edgeButton.getHeight();
                FloatView.this.animateProperty(FloatView.this.edgeButton, "x", (float)(-FloatView.this.bubbleWidth), 0.0F, 250L, new OvershootInterpolator(), new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if(FloatView.this.edgeButton != null) {
                            if(!FloatView.this.hasUnreadHint) {
                                FloatView.this.edgeButton.setImageResource(ResIdUtils.getDrawableId(FloatView.this.context, "bd_float_frameanimation_nomal"));
                            } else {
                                FloatView.this.edgeButton.setImageResource(ResIdUtils.getDrawableId(FloatView.this.context, "bd_float_frameanimation_nomal_hint"));
                            }

                            ((AnimationDrawable)FloatView.this.edgeButton.getDrawable()).start();
                            FloatView.CloseHideRunnable closeHide = FloatView.this.new CloseHideRunnable();
                            FloatView.this.handler.postDelayed(closeHide, 1000L);
                        }

                    }
                });
            }

        }
    }

    // Signals that the startup notice has finished or was skipped, so the bubble can be scheduled.
    public interface ActionCallback {
        void onDone();
    }

    // Set when the release was a tap. It stops the release path from starting the idle timer and
    // is cleared again right after.
    private boolean clicked = false;

    // Close button of the bubble. It cancels the auto-dismiss, closes a showing popup and records
    // the close click.
    View.OnClickListener bubbleCloseListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            FloatView.this.handler.removeCallbacks(FloatView.this.dismissRunnable);
            if(FloatView.this.bubblePopup != null && FloatView.this.bubblePopup.showing) {
                FloatView.this.bubblePopup.dismiss();
                FloatView.this.bubblePopup = null;
                FloatView.isBubblePresent = false;
                StatisticsAgent.init();
                StatisticsAgent.init();
                StatisticsAgent.onEvent(FloatView.this.context, "cp_bigbubble_close_click");
            }

        }
    };

    // Go button of the bubble. Action 2 opens bubbleUrl. Action 3 launches targetPackage when that
    // package is installed and has a launch intent; if it is missing or can't be launched, only a
    // debug toast appears. The popup is then closed and the click recorded.
    View.OnClickListener bubbleGoListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            FloatView.this.handler.removeCallbacks(FloatView.this.dismissRunnable);
            if("2".equals(FloatView.this.bubbleAction)) {
                FloatView.this.openContainerAndShow(FloatView.this.bubbleUrl);
            } else if("3".equals(FloatView.this.bubbleAction) && !TextUtils.isEmpty(FloatView.this.targetPackage)) {
                launched: {
                    try {
                        if(FloatView.this.context.getPackageManager().getPackageInfo(FloatView.this.targetPackage, 0) != null) {
                            Intent launchIntent = FloatView.this.context.getPackageManager().getLaunchIntentForPackage(FloatView.this.targetPackage);
                            if(FloatView.this.context != null && launchIntent != null) {
                                FloatView.this.context.startActivity(launchIntent);
                                break launched;
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if(FloatViewConfig.debugMode) {
                        ToastUtil.show(FloatView.this.context, "已添加到下载管理器");
                    }
                }
            }

            if(FloatView.this.bubblePopup != null && FloatView.this.bubblePopup.showing) {
                FloatView.this.bubblePopup.dismiss();
                FloatView.this.bubblePopup = null;
                FloatView.isBubblePresent = false;
            }

            StatisticsAgent.init();
            StatisticsAgent.init();
            StatisticsAgent.onEvent(FloatView.this.context, "cp_bigbubble_click");
        }
    };

    private ValueAnimator moveAnimator = null;
    // Bubble content and action fields, read by BubbleShowRunnable and bubbleGoListener. While
    // bubbleStyle or either text is empty, no bubble is shown.
    private String bubbleAction;
    private String bubbleUrl;
    private String targetPackage;
    private String bubbleText;
    private String bubbleButtonText;
    private String bubbleStyle;
    private BubbleDismissRunnable dismissRunnable;
    private TextView bubbleContent;
    private TextView bubbleGoButton;
    private TextView bubbleCloseButton;
    FloatPopup bubblePopup;

    // Makes the float layout visible for message 1 and removes it from layout for message 2. Other
    // message codes are ignored.
    private Handler visibilityHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
            case 1:
                if(FloatView.this.floatLayout != null) {
                    FloatView.this.floatLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if(FloatView.this.floatLayout != null) {
                    FloatView.this.floatLayout.setVisibility(View.GONE);
                }
            }

        }
    };
}
