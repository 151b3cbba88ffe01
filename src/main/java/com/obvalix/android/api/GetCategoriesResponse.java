package com.obvalix.android.api;

import java.util.List;

/**
 * Answer of POST getcategories: {"data": [categories]}.
 */
public class GetCategoriesResponse {

    private List<Category> data;

    public List<Category> getData() {
        return data;
    }
}
