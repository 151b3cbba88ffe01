package com.obvalix.android.api;

/**
 * Body of POST getitems. Fields left unset are not sent: type "1" maps, "2" add-ons; page is
 * 1-based; tagType is today-free, recently-added or most-popular.
 */
public class GetItemsRequest {

    private String tag;
    private String type;
    private String page;
    private String search;
    private String tagType;
    private String category;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
