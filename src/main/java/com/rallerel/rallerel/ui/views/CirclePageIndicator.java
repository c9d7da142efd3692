package com.rallerel.rallerel.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.rallerel.rallerel.R;

/**
 * Centred row of one circle per pager page with the selected page's circle filled; the filled
 * circle jumps when a page is selected.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources res = getResources();
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(res.getColor(R.color.default_circle_indicator_page_color));
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(res.getColor(R.color.default_circle_indicator_fill_color));
        mRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
    }

    /**
     * The filled circle always snaps to the selected page; this only redraws.
     */
    public void setSnap(boolean snap) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        final int count = mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        // Circle centres are three radii apart, leaving one radius between circles.
        final float step = mRadius * 3;
        final float y = getPaddingTop() + mRadius;
        float x = getPaddingLeft() + mRadius;
        x += ((getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f) - ((count * step - mRadius) / 2.0f);

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + (i * step), y, mRadius, mPaintPageFill);
        }
        canvas.drawCircle(x + mCurrentPage * step, y, mRadius, mPaintFill);
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = view;
        // The indicator takes the pager's only listener and passes the events on to mListener.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Along the row: all circles with one radius between neighbours; across it: one circle.
        int count = (mViewPager == null || mViewPager.getAdapter() == null) ? 0 : mViewPager.getAdapter().getCount();
        int width = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * mRadius) + (Math.max(0, count - 1) * mRadius) + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
