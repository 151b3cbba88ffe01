/*
 * Contract for a view that follows a ViewPager's page changes, can be bound at an optional
 * starting page, and passes events on to another listener.
 */
package com.obvalix.android.util;

import android.support.v4.view.ViewPager;

interface PageIndicator extends ViewPager.OnPageChangeListener{

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void notifyDataSetChanged();

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
