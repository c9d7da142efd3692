package com.rallerel.rallerel.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallerel.rallerel.R;

/**
 * Supplies the five intro images of the edu screen, one full-page image per page.
 */
public class EduImagePagerAdapter extends PagerAdapter {

    /**
     * The images in page order. EduActivity's "n of 5" title assumes there are five.
     */
    private static final int[] PAGE_IMAGES = {R.drawable.image_edu_page1, R.drawable.image_edu_page2,
            R.drawable.image_edu_page3, R.drawable.image_edu_page4, R.drawable.image_edu_page5};

    private Context mContext;

    public EduImagePagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return PAGE_IMAGES.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(PAGE_IMAGES[position]);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The view itself is the page key, see isViewFromObject.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
