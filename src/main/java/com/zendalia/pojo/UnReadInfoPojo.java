/*
 * Holds one entry as five strings: an ID, a title, a user name, content and a time. Each starts as
 * "", and each getter and setter only reads or replaces its own field.
 */
package com.zendalia.pojo;

public class UnReadInfoPojo {

    /**
     * Nothing here checks that the ID is set or unique, so two entries can share one.
     */
    String UnReadInfoID = "";
    String UnReadInfoTitle = "";
    String UnReadInfoUserName = "";
    String UnReadInfoContent = "";
    /**
     * The time stays text, so comparing two entries by it compares characters rather than moments.
     */
    String UnReadInfoTime = "";

    public String getUnReadInfoUserName() {
        return UnReadInfoUserName;
    }

    public void setUnReadInfoUserName(String unReadInfoUserName) {
        this.UnReadInfoUserName = unReadInfoUserName;
    }

    public String getUnReadInfoID() {
        return UnReadInfoID;
    }

    public void setUnReadInfoID(String unReadInfoID) {
        this.UnReadInfoID = unReadInfoID;
    }

    public String getUnReadInfoTitle() {
        return UnReadInfoTitle;
    }

    public void setUnReadInfoTitle(String unReadInfoTitle) {
        this.UnReadInfoTitle = unReadInfoTitle;
    }

    public String getUnReadInfoContent() {
        return UnReadInfoContent;
    }

    public void setUnReadInfoContent(String unReadInfoContent) {
        this.UnReadInfoContent = unReadInfoContent;
    }

    public String getUnReadInfoTime() {
        return UnReadInfoTime;
    }

    public void setUnReadInfoTime(String unReadInfoTime) {
        this.UnReadInfoTime = unReadInfoTime;
    }


}
