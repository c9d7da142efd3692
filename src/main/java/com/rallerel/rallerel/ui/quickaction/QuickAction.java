package com.rallerel.rallerel.ui.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallerel.rallerel.R;

/**
 * Popup list of action items shown next to an anchor view, with an arrow pointing at the anchor.
 * A tap on an item reports it to the listener and closes the popup.
 */
public class QuickAction {

    /**
     * Told which item was tapped: its position in the popup and its action id.
     */
    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final PopupWindow mWindow;
    private final View mRootView;
    private final ViewGroup mTracks;
    private final View mScroller;
    private final View mArrowUp;
    private final View mArrowDown;
    private OnActionItemClickListener mItemClickListener;
    private int mItemCount = 0;

    public QuickAction(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        mRootView = mInflater.inflate(R.layout.quickaction_popup, null);
        mTracks = (ViewGroup) mRootView.findViewById(R.id.tracks);
        mScroller = mRootView.findViewById(R.id.scroller);
        mArrowUp = mRootView.findViewById(R.id.arrow_up);
        mArrowDown = mRootView.findViewById(R.id.arrow_down);
        // Needed for measuring before the popup is shown.
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mWindow = new PopupWindow(context);
        mWindow.setContentView(mRootView);
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        // The popup drawable is in the layout; a background is still needed so a touch outside
        // closes the window.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Adds a row for the item at the end of the popup.
     */
    public void addActionItem(final ActionItem action) {
        final int pos = mItemCount++;
        View container = mInflater.inflate(R.layout.quickaction_item, mTracks, false);
        TextView text = (TextView) container.findViewById(R.id.quickaction_item_text);
        text.setText(action.getTitle());

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
                }
                mWindow.dismiss();
            }
        });
        container.setFocusable(true);
        container.setClickable(true);

        mTracks.addView(container);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Takes a style resource such as R.style.Animations_PopDownMenu_Right and uses it as the
     * window's enter and exit animation.
     */
    public void setAnimStyle(int animStyle) {
        mWindow.setAnimationStyle(animStyle);
    }

    /**
     * Shows the popup below the anchor, or above it when there is more room there, centred on the
     * anchor and kept inside the screen.
     */
    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight());

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Measured with both arrows, so one arrow is taken off the height.
        mScroller.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mArrowUp.setVisibility(View.VISIBLE);
        mArrowDown.setVisibility(View.VISIBLE);
        mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int rootWidth = Math.min(mRootView.getMeasuredWidth(), screenWidth);
        int rootHeight = mRootView.getMeasuredHeight() - mArrowDown.getMeasuredHeight();

        int spaceAbove = anchorRect.top;
        int spaceBelow = screenHeight - anchorRect.bottom;
        boolean onTop = rootHeight > spaceBelow && spaceAbove > spaceBelow;

        // A list longer than the room scrolls inside the popup.
        int room = onTop ? spaceAbove : spaceBelow;
        if (rootHeight > room) {
            mScroller.getLayoutParams().height = Math.max(0, room - mArrowUp.getMeasuredHeight());
            rootHeight = room;
        }

        int xPos = anchorRect.centerX() - rootWidth / 2;
        xPos = Math.max(0, Math.min(xPos, screenWidth - rootWidth));
        int yPos = onTop ? anchorRect.top - rootHeight : anchorRect.bottom;

        View arrow = onTop ? mArrowDown : mArrowUp;
        View hiddenArrow = onTop ? mArrowUp : mArrowDown;
        hiddenArrow.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams arrowParams = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
        arrowParams.leftMargin = Math.max(0, anchorRect.centerX() - xPos - arrow.getMeasuredWidth() / 2);
        arrow.setLayoutParams(arrowParams);

        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }
}
