package com.obvalix.android;

/**
 * A row of MapListAdapter.
 */
public class MapItem {

    private final String title;
    private final String description;
    private final String link;
    private final String image;
    private final String serial;

    public MapItem(String title, String description, String link, String image, String serial) {
        this.title = title;
        this.description = description;
        this.link = link;
        this.image = image;
        this.serial = serial;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }

    public String getSerial() {
        return serial;
    }
}
