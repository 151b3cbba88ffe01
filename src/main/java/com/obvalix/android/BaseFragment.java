/*
 * Keeps the activity a fragment attaches to, and also the ShopActivity when it is one, so
 * subclasses can reach that activity's IabHelper.
 */
package com.obvalix.android;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obvalix.android.util.IabHelper;

public abstract class BaseFragment extends Fragment {

    public ShopActivity mShopActivity;
    public FragmentActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("BaseFragment", "onAttach => Activity");
        mActivity = (FragmentActivity) context;
        if (context instanceof ShopActivity) {
            mShopActivity = (ShopActivity) context;
        }
    }

    /**
     * Null when attached to any other activity, so callers check before use.
     */
    protected IabHelper getIabHelper() {
        return mShopActivity != null ? mShopActivity.mHelper : null;
    }

    public FragmentActivity getFragmentActivity() {
        return mActivity;
    }

}
