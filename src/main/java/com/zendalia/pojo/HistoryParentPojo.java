/*
 * Groups HistoryChildPojo entries under one ID and one date string. The strings start as "", but
 * the child list starts null, so readers must check for null until setChildArrayList is called.
 */
package com.zendalia.pojo;

import java.util.ArrayList;

public class HistoryParentPojo {

    String parentID = "";
    String parentDate = "";
    ArrayList<HistoryChildPojo> childArrayList = null;

    public ArrayList<HistoryChildPojo> getChildArrayList() {
        return childArrayList;
    }

    public void setChildArrayList(ArrayList<HistoryChildPojo> childArrayList) {
        this.childArrayList = childArrayList;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getParentDate() {
        return parentDate;
    }

    public void setParentDate(String parentDate) {
        this.parentDate = parentDate;
    }


}
