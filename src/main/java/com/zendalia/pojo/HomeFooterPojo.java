/*
 * One footer entry: two int values for its disabled and enabled states, a name, and a selected
 * flag.
 */
package com.zendalia.pojo;

public class HomeFooterPojo {

    /**
     * Both ints default to 0 until set, while the name starts as "".
     */
    int footerdisable;
    int footerenable;
    String footername = "";
    /**
     * Starts false; setPageSelected writes it directly.
     */
    boolean isPageSelected = false;

    public int getFooterdisable() {
        return footerdisable;
    }

    public void setFooterdisable(int footerdisable) {
        this.footerdisable = footerdisable;
    }

    public boolean isPageSelected() {
        return isPageSelected;
    }

    public void setPageSelected(boolean pageSelected) {
        isPageSelected = pageSelected;
    }

    public String getFootername() {
        return footername;
    }

    public void setFootername(String footername) {
        this.footername = footername;
    }


    public int getFooterenable() {
        return footerenable;
    }

    public void setFooterenable(int footerenable) {
        this.footerenable = footerenable;
    }
}
