/*
 * Flow layout: measure and layout both run place, so wrapping and height come from one rule.
 * Children need MarginLayoutParams, which the overrides guarantee. Selection is kept as an index
 * and shown through each child's selected state.
 */
package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (amount chips) out left to right and starts a new line when one is full.
 * One child at a time is selected; its background shows the selected state.
 */
public class LineFeedLayout extends ViewGroup {
    /**
     * -1 means no child is selected.
     */
    private int selectIndex = -1;

    public LineFeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Selects the child at index; -1 selects none. */
    public void setViewClickBg(int index) {
        // The index is stored as given; one outside the child range marks no child as selected.
        selectIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public void setViewClickBg(View child) {
        // indexOfChild gives -1 for a view that is not a child, which clears the selection.
        setViewClickBg(indexOfChild(child));
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            // Children must be measured before place reads their measured sizes.
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The full spec width is taken, and the height place returns is fitted to the height spec
        // by resolveSize.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(place(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the final width so the lines break where the measured height assumed.
        place(r - l, true);
    }

    /** Walks the children line by line within width; lays them out if asked; gives the height. */
    private int place(int width, boolean layout) {
        int maxWidth = width - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // The x > 0 test keeps a child wider than the line on a line of its own rather than
            // wrapping an empty line. With a limit of 300 and widths of 120: 0, 120, then 240 +
            // 120 > 300, so the third child starts a new line.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            if (layout) {
                int left = getPaddingLeft() + x + lp.leftMargin;
                int top = getPaddingTop() + y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            x += w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        // With no visible children this is just the vertical padding.
        return y + lineHeight + getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
