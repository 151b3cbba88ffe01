package com.obvalix.android.api;

/**
 * Body of POST getcategories.
 */
public class GetCategoriesRequest {

    private String tag;

    public void setTag(String tag) {
        this.tag = tag;
    }
}
