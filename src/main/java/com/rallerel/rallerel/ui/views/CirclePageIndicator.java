package com.rallerel.rallerel.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.rallerel.rallerel.R;

/**
 * Row (or column) of one circle per pager page with the current page's circle filled. Without snap
 * the filled circle follows the swipe; with snap it jumps when a page is selected.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Value of the orientation attribute for a row; 1 (vertical) gives a column.
     */
    private static final int HORIZONTAL = 0;

    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private int mOrientation;
    private boolean mCentered;
    private boolean mSnap;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private int mSnapPage;
    private float mPageOffset;
    private int mScrollState;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The default_circle_indicator_* resources apply wherever the XML sets no value.
        final Resources res = getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);

        mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered,
                res.getBoolean(R.bool.default_circle_indicator_centered));
        mOrientation = a.getInt(R.styleable.CirclePageIndicator_orientation,
                res.getInteger(R.integer.default_circle_indicator_orientation));
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor,
                res.getColor(R.color.default_circle_indicator_page_color)));
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor,
                res.getColor(R.color.default_circle_indicator_stroke_color)));
        mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth,
                res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor,
                res.getColor(R.color.default_circle_indicator_fill_color)));
        mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius,
                res.getDimension(R.dimen.default_circle_indicator_radius));
        mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap,
                res.getBoolean(R.bool.default_circle_indicator_snap));

        a.recycle();
    }

    public void setSnap(boolean snap) {
        mSnap = snap;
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

        // "Long" runs along the row of circles, "short" across it.
        int longSize;
        int longPaddingBefore;
        int longPaddingAfter;
        int shortPaddingBefore;
        if (mOrientation == HORIZONTAL) {
            longSize = getWidth();
            longPaddingBefore = getPaddingLeft();
            longPaddingAfter = getPaddingRight();
            shortPaddingBefore = getPaddingTop();
        } else {
            longSize = getHeight();
            longPaddingBefore = getPaddingTop();
            longPaddingAfter = getPaddingBottom();
            shortPaddingBefore = getPaddingLeft();
        }

        // Circle centres are three radii apart, leaving one radius between circles.
        final float step = mRadius * 3;
        final float shortOffset = shortPaddingBefore + mRadius;
        float longOffset = longPaddingBefore + mRadius;
        if (mCentered) {
            longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * step - mRadius) / 2.0f);
        }

        for (int i = 0; i < count; i++) {
            float drawLong = longOffset + (i * step);
            drawCircle(canvas, drawLong, shortOffset, mPaintPageFill);
            if (mPaintStroke.getStrokeWidth() > 0) {
                drawCircle(canvas, drawLong, shortOffset, mPaintStroke);
            }
        }

        float current = (mSnap ? mSnapPage : mCurrentPage) * step;
        if (!mSnap) {
            current += mPageOffset * step;
        }
        drawCircle(canvas, longOffset + current, shortOffset, mPaintFill);
    }

    private void drawCircle(Canvas canvas, float longPos, float shortPos, Paint paint) {
        if (mOrientation == HORIZONTAL) {
            canvas.drawCircle(longPos, shortPos, mRadius, paint);
        } else {
            canvas.drawCircle(shortPos, longPos, mRadius, paint);
        }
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
        mSnapPage = mCurrentPage;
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
        mSnapPage = item;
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
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mSnapPage = position;
        // While a swipe is running, onPageScrolled moves the unsnapped circle instead.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPageOffset = 0;
        }
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mOrientation == HORIZONTAL) {
            setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureShort(widthMeasureSpec), measureLong(heightMeasureSpec));
        }
    }

    /**
     * Size along the row: all circles with one radius between neighbours, plus padding.
     */
    private int measureLong(int measureSpec) {
        int count = (mViewPager == null || mViewPager.getAdapter() == null) ? 0 : mViewPager.getAdapter().getCount();
        int padding = mOrientation == HORIZONTAL ? getPaddingLeft() + getPaddingRight()
                : getPaddingTop() + getPaddingBottom();
        int wanted = (int) (padding + (count * 2 * mRadius) + (Math.max(0, count - 1) * mRadius) + 1);
        return resolveSize(wanted, measureSpec);
    }

    /**
     * Size across the row: one circle plus padding.
     */
    private int measureShort(int measureSpec) {
        int padding = mOrientation == HORIZONTAL ? getPaddingTop() + getPaddingBottom()
                : getPaddingLeft() + getPaddingRight();
        int wanted = (int) (padding + 2 * mRadius + 1);
        return resolveSize(wanted, measureSpec);
    }
}
