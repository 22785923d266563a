package com.zendalia.pojo;

/**
 * One saved address: its title and the address text, both "" until set.
 */
public class FavoriteAddressPojo {

    String title = "";
    String address = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
