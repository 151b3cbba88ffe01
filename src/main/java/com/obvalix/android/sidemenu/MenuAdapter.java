/*
 * Binds a list of SlideMenuItem entries to side-menu rows, each showing the item's title and
 * unread count. A row layout is inflated only when the list gives no recycled view. Its two
 * TextViews are looked up and given their fonts from MainActivity once, then kept in a ViewHolder
 * stored as the row's tag so reused rows skip the lookups.
 */
package com.obvalix.android.sidemenu;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvalix.android.MainActivity;
import com.obvalix.android.R;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<SlideMenuItem> {

    private Activity activity;
    private List<SlideMenuItem> itemList;
    private int row;
    /**
     * Overwritten on every getView call, so it only ever holds the entry for the row bound most
     * recently.
     */
    private SlideMenuItem item;
    private static final String TAG = "MenuAdapter";
    public MenuAdapter(Activity act, int resource,
                          List<SlideMenuItem> arrayList) {
        super(act, resource, arrayList);
        this.activity = act;
        this.row = resource;
        itemList = arrayList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        item = itemList.get(position);
        // A null convertView means no row is free for reuse, so a new one is built and the fonts
        // are applied once for its lifetime.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(row, null);
            holder = new ViewHolder();
            holder.tvTitle = view.findViewById(R.id.menu_title);
            holder.tvTitle.setTypeface(MainActivity.getTypeface(activity, MainActivity.FONT_AVENIR_BLACK));
            holder.tvUnread = view.findViewById(R.id.unread_count);
            holder.tvUnread.setTypeface(MainActivity.getTypeface(activity, MainActivity.FONT_AVENIR_BOOK));
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        if (itemList == null || (position + 1) > itemList.size())
            return view;
        // Any exception while binding is logged and swallowed, so a reused row can keep the text
        // of the item it last showed.
        try {
            holder.tvTitle.setText(item.getTitle());
            Log.d(TAG, "\nitem.getTitle() : " + item.getTitle()+"\nitem.getUnread : "+item.getUnread());
            holder.tvUnread.setText(item.getUnread());
        } catch (Exception e) {
            Log.d(TAG, "Exception in MenuAdapter : " + e.toString());
        }

        return view;
    }

    public class ViewHolder {
        public TextView tvTitle, tvUnread;
    }

}
