/*
 * A single-line ticker that draws every adapter text in one row and slides the row left by a fixed
 * step on each frame. setAdapter copies the texts. onMeasure measures their widths once and sums
 * them into contentWidth. draw places each text at offset plus the earlier widths and paddings.
 * scroll() reposts itself through a main-looper Handler and pauses three seconds whenever a text
 * boundary reaches the left edge. onTouchEvent maps a tap back to an item using the same
 * cumulative widths and hands that item's title to the listener. A non-empty setAdapter must come
 * before measuring and before scroll, because both read widths.
 */
package com.baidu.platformsdk.pay.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platformsdk.utils.ContextUtils;

public final class MarqueeView extends View {
    /**
     * Bound to the main looper, so every scroll() step posted through it runs on the UI thread.
     */
    private Handler handler;
    private Paint paint;

    private MarqueeAdapter adapter;
    private int backgroundColor = Color.WHITE;
    /**
     * Cleared by setAdapter. onMeasure recomputes widths, contentWidth and fontHeight only while
     * this is false, so a later text size or padding change reaches them only after the next
     * setAdapter.
     */
    private boolean measured = false;
    private int padding = 100;
    /**
     * Horizontal shift of the whole row in pixels. It starts at 0 and goes negative as the text
     * moves left, and it jumps to viewWidth once the row has fully left the view.
     */
    private float offset = 0.0F;
    /**
     * Starts at 0, so the first tap always passes the one-second check.
     */
    private long lastClickTime;
    /**
     * Sum of all text widths plus one padding between each pair of neighbours, with none after the
     * last.
     */
    private float contentWidth = 0.0F;
    private int viewWidth = 0;
    private float scrollStep;
    private float fontHeight;
    private float[] widths;
    private String[] texts;
    private OnTextClickListener clickListener;

    public MarqueeView(Context context) {
        super(context);
        this.handler = new Handler(getContext().getMainLooper());

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setLinearText(true);

        setTextSize(ContextUtils.dipToPx(getContext(), 13.0F));

        setTextColor(0xFFFF9249);

        // Pixels moved per frame: at density 2.0 this is 60 / 66 ≈ 0.91 px, which with the 8 ms
        // repost delay is at most about 114 px per second.
        this.scrollStep = (30.0F * getContext().getResources().getDisplayMetrics().density / 66.0F);

    }

    /**
     * Advances the row by one step and always reposts itself, after either 3000 ms or 8 ms, so
     * callers start it once rather than per frame.
     */
    public final void scroll() {
        if (this.handler != null) {
            // pause longer when the start of a text reaches the left edge
            boolean find = false;
            // The loop below is skipped, and a pause chosen, only when offset lies in [0,
            // scrollStep), meaning the first text's start sits at the left edge. With step 0.91,
            // an offset of 0.5 pauses and one of -0.4 goes on to the loop.
            if (!(0.0F < -this.offset + this.scrollStep)
                    || !(0.0F >= -this.offset)) {
                float tmp = 0.0F;
                // Walks the cumulative right edges, each including its padding except the last,
                // and pauses if one falls in [-offset, -offset + scrollStep), the window this step
                // crosses. With widths 200 and 300 and padding 100 the edges are 300 and 600, so a
                // pause happens as -offset reaches 300, where the second text begins.
                for (int i = 0; i < this.widths.length; i++) {
                    tmp += this.widths[i];
                    if (i != this.widths.length - 1) {
                        tmp += this.padding;
                    }
                    if (tmp < -this.offset + this.scrollStep
                            && tmp >= -this.offset) {
                        find = true;
                        break;
                    }
                }
            } else {
                find = true;
            }

            if (find) {
                postInvalidate();
                // The step is still taken before pausing, which moves the window past the matched
                // boundary so the next call does not pause on it again.
                this.offset -= this.scrollStep;
                handler.postDelayed(new Runnable() {
                    public final void run() {
                        scroll();
                    }
                }, 3000L);
            } else {
                this.offset -= this.scrollStep;
                // Once the row's right end has passed the left edge, the row restarts at offset =
                // viewWidth and re-enters from the right. This wrap check runs only on non-pausing
                // steps.
                if (-this.offset > this.contentWidth) {
                    this.offset = this.viewWidth;
                }
                postInvalidate();
                handler.postDelayed(new Runnable() {
                    public final void run() {
                        scroll();
                    }
                }, 8L);
            }
        }
    }

    public final void stop() {
        this.offset = 0.0F;
        postInvalidate();
        this.handler.removeMessages(0);
    }


    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        // The default white is left to super.draw; any other colour is filled over the whole
        // canvas before the text is drawn.
        if (this.backgroundColor != 0xFFFFFFFF) {
            canvas.drawColor(this.backgroundColor);
        }
        if (this.texts != null) {
            for (int i = 0; i < this.texts.length; i++) {
                float tmp = this.offset;
                // Text i starts at offset plus the widths of earlier texts, and the translate
                // below adds one padding per earlier item. With widths 200 and 300, padding 100
                // and offset 0, the texts start at 0 and 300.
                for (int j = 0; j < i; j++) {
                    tmp += this.widths[j];
                }
                Paint paint = new Paint();
                paint.set(this.paint);
                // The baseline sits at 1.1 × fontHeight inside a view that onMeasure makes 1.5 ×
                // fontHeight tall.
                canvas.drawText(this.texts[i], tmp, this.fontHeight * 1.1F, paint);
                canvas.translate(this.padding, 0.0F);
            }
        }
    }


    public final float getFontHeight() {
        Paint.FontMetrics fm = this.paint.getFontMetrics();
        // ascent is negative, so this is the full line height rounded up: ascent -30.2 and descent
        // 7.9 give ceil(38.1) = 39.
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs once per adapter and requires texts and widths from a non-empty setAdapter. The 55
        // dp or 200 dp taken off the screen width depends on getOrientation returning 0 or not.
        if (!this.measured) {
            if (ContextUtils.getOrientation(getContext()) == 0) {
                this.viewWidth = (ContextUtils.getScreenWidth(getContext()) - ContextUtils.dipToPx(getContext(), 55.0F));
            } else {
                this.viewWidth = (ContextUtils.getScreenWidth(getContext()) - ContextUtils.dipToPx(getContext(), 200.0F));
            }
            this.contentWidth = 0.0F;
            for (int i = 0; i < this.widths.length; i++) {
                this.widths[i] = this.paint.measureText(this.texts[i]);
                this.contentWidth += this.widths[i];
                this.contentWidth += this.padding;
            }
            // Removes the padding counted after the last text: widths 200 and 300 with padding 100
            // give 200 + 100 + 300 = 600.
            this.contentWidth -= this.padding;
            this.fontHeight = getFontHeight();
            this.measured = true;
        }

        // The view is at least viewWidth wide and grows to contentWidth when the texts are longer;
        // this replaces whatever super.onMeasure derived from the specs.
        int width = this.viewWidth > (int) this.contentWidth ? this.viewWidth : (int) this.contentWidth;
        int height = (int) (this.fontHeight * 1.5F);
        setMeasuredDimension(width, height);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Taps within 1 s of the last one are ignored.
            case MotionEvent.ACTION_UP:
                if (System.currentTimeMillis() - this.lastClickTime > 1000L) {
                    this.lastClickTime = System.currentTimeMillis();

                    // Converts the tap to row coordinates (x - offset) and picks the first item
                    // whose right edge, padding included except for the last, lies beyond it, so a
                    // tap in the gap after a text selects that text. With widths 200 and 300,
                    // padding 100, offset -50 and a tap at x 280, the row x is 330: edge 300 fails
                    // and edge 600 matches item 1. Taps past the last edge select nothing.
                    float tmp = 0.0F;
                    for (int i = 0; i < this.widths.length; i++) {
                        tmp += this.widths[i];
                        if (i != this.widths.length - 1) {
                            tmp += this.padding;
                        }

                        if (tmp > event.getX() - this.offset) {
                            // Items whose hasTitle is false swallow the tap without a callback.
                            if ((this.clickListener != null)
                                    && (this.adapter.hasTitle(i))) {
                                this.clickListener.onTextClick(this.adapter
                                        .getTitle(i));
                            }
                            break;
                        }
                    }
                }

                break;
            default:
                break;
        }
        // Returning true for every event, ACTION_DOWN included, is what lets the view receive the
        // later ACTION_UP.
        return true;
    }

    /**
     * Takes a snapshot of the content strings, so later data changes in the adapter are not drawn
     * until setAdapter runs again. Titles, by contrast, are read from the adapter at tap time.
     */
    public final void setAdapter(MarqueeAdapter adapter) {
        if ((adapter != null) && (adapter.getCount() != 0)) {
            this.adapter = adapter;

            String[] tmp = new String[this.adapter.getCount()];
            for (int i = 0; i < this.adapter.getCount(); i++) {
                tmp[i] = this.adapter.getContent(i);
            }
            this.texts = new String[tmp.length];
            System.arraycopy(tmp, 0, this.texts, 0, tmp.length);

            this.widths = new float[this.texts.length];

            this.measured = false;
        } else {
            // A null or empty adapter clears texts so draw paints nothing, and resets the
            // position; adapter, widths and contentWidth keep their previous values.
            this.offset = 0.0F;
            this.texts = null;
            stop();
        }
    }

    /**
     * 0xFFFFFFFF means draw does no fill of its own.
     */
    public final void setDrawBackGround(int color) {
        this.backgroundColor = color;
    }

    public final void setOnClickTextCallback(OnTextClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public final void setTextColor(int color) {
        this.paint.setColor(color);
    }

    /**
     * draw, scroll and taps use the new value at once, but contentWidth includes it only after the
     * next measure that follows setAdapter.
     */
    public final void setTextPadding(int pixels) {
        this.padding = pixels;
    }

    /**
     * Widths are measured with this paint only in onMeasure, so a size change after measuring
     * affects drawing but not the stored widths until setAdapter runs again.
     */
    public final void setTextSize(int size) {
        this.paint.setTextSize(size);
    }

    protected final void setUnderLine(Paint paint) {
        // The underline flag replaces all other flags.
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    public interface OnTextClickListener {
        /**
         * Receives the adapter's getTitle value for the tapped item, and only when hasTitle is
         * true for it.
         */
        void onTextClick(String url);
    }
}
