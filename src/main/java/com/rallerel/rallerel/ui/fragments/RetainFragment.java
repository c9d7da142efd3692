package com.rallerel.rallerel.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Fragment without a view that is kept across configuration changes, so the object it holds (the
 * chart image memory cache) outlives the activity being recreated.
 */
public class RetainFragment extends Fragment {

    private static final String TAG = "RetainFragment";

    private Object mObject;

    /**
     * Returns the fragment already added to the manager, or adds a new, empty one.
     */
    public static RetainFragment findOrCreateRetainFragment(FragmentManager fm) {
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RetainFragment();
            fm.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }
}
