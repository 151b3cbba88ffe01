package com.obvalix.android.api;

import java.util.List;

/**
 * Answer of POST getitems: {"data": [items]}.
 */
public class GetItemsResponse {

    private List<Item> data;

    public List<Item> getData() {
        return data;
    }
}
