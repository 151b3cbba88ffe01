package com.obvalix.android.api;

/**
 * A map or add-on, as the server sends it and as the Favorite table stores it.
 */
public class Item {

    private String id;
    private String name;
    private String description;
    private String file1;
    private String file2;
    private String image1;
    private String image2;
    private String categoryid;
    private String typeid;
    private String likes;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFile1() {
        return file1;
    }

    public void setFile1(String file1) {
        this.file1 = file1;
    }

    public String getFile2() {
        return file2;
    }

    public void setFile2(String file2) {
        this.file2 = file2;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }
}
