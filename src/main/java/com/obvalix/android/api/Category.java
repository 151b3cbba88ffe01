package com.obvalix.android.api;

/**
 * A category of maps (typeid "1") or add-ons (typeid "2"), as the server sends it.
 */
public class Category {

    private String id;
    private String name;
    private String typeid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }
}
