/*
 * Groups a heading name with a list of FAQChildPojo entries; the name starts as "" but the list
 * stays null until setChildpojo is called, so check before iterating.
 */
package com.zendalia.pojo;

import java.util.ArrayList;

public class FAQParentPojo {

    String FAQParentName = "";
    ArrayList<FAQChildPojo> childpojo = null;

    public String getFAQParentName() {
        return FAQParentName;
    }

    public void setFAQParentName(String fAQParentName) {
        this.FAQParentName = fAQParentName;
    }


    public ArrayList<FAQChildPojo> getChildpojo() {
        return childpojo;
    }

    public void setChildpojo(ArrayList<FAQChildPojo> childpojo) {
        this.childpojo = childpojo;
    }
}
