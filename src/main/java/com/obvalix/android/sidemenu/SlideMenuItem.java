package com.obvalix.android.sidemenu;

/**
 * A row of MenuAdapter: a title and a second text beside it.
 */
public class SlideMenuItem {

    private final String title;
    private final String unread;

    public SlideMenuItem(String title, String unread) {
        this.title = title;
        this.unread = unread;
    }

    public String getTitle() {
        return title;
    }

    public String getUnread() {
        return unread;
    }
}
