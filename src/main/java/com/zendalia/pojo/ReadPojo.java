/*
 * One item with an ID, a title, a user name, content and a time, all kept as strings that start as
 * "" and that the accessors only read or replace.
 */
package com.zendalia.pojo;

public class ReadPojo {

    /**
     * These are the same five kinds of field as in UnReadInfoPojo under other names; nothing
     * converts one class into the other.
     */
    String read_id = "";
    String read_title = "";
    String read_username = "";
    String read_content = "";
    /**
     * The time is text in whatever form the caller set; it is not parsed or checked here.
     */
    String read_time = "";

    public String getRead_id() {
        return read_id;
    }

    public void setRead_id(String read_id) {
        this.read_id = read_id;
    }

    public String getRead_title() {
        return read_title;
    }

    public void setRead_title(String read_title) {
        this.read_title = read_title;
    }

    public String getRead_username() {
        return read_username;
    }

    public void setRead_username(String read_username) {
        this.read_username = read_username;
    }

    public String getRead_content() {
        return read_content;
    }

    public void setRead_content(String read_content) {
        this.read_content = read_content;
    }

    public String getRead_time() {
        return read_time;
    }

    public void setRead_time(String read_time) {
        this.read_time = read_time;
    }


}
