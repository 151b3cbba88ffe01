package com.obvalix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvalix.android.sidemenu.MenuAdapter;
import com.obvalix.android.sidemenu.SlideMenuItem;
import com.obvalix.android.util.IabHelper;

import java.util.ArrayList;

/**
 * The More tab: "How to Install" opens the install guide; "Unlock All", with the store's price
 * beside it, starts the purchase through MainActivity's billing helper.
 */
public class MoreFragment extends Fragment {

    private static final String TAG = "MoreFragment";
    static final int ROW_INSTALL_GUIDE = 0;
    static final int ROW_UNLOCK_ALL = 1;

    private ListView mListView;

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);
        mListView = rootView.findViewById(R.id.more_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == ROW_INSTALL_GUIDE) {
                    startActivity(new Intent(getActivity(), InstallGuide.class));
                } else if (position == ROW_UNLOCK_ALL) {
                    purchaseUnlockAll();
                }
            }
        });
        showRows();
        return rootView;
    }

    /**
     * The price arrives after the store was asked, so the rows are shown again whenever the tab
     * comes into view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mListView != null) {
            showRows();
        }
    }

    private void showRows() {
        ArrayList<SlideMenuItem> rows = new ArrayList<>();
        rows.add(new SlideMenuItem("How to Install", ""));
        rows.add(new SlideMenuItem("Unlock All", MainActivity.mPrice));
        mListView.setAdapter(new MenuAdapter(getActivity(), R.layout.menu_row, rows));
    }

    private void purchaseUnlockAll() {
        MainActivity main = (MainActivity) getActivity();
        if (main == null || main.mHelper == null || !main.readyToPurchase) {
            Log.d(TAG, "Billing is not ready yet.");
            return;
        }
        try {
            main.mHelper.launchPurchaseFlow(main, MPCE.PRODUCT_ID, MainActivity.RC_REQUEST, main, "");
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error launching purchase flow. Another async operation in progress.");
        }
    }
}
