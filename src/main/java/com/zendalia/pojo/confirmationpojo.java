package com.zendalia.pojo;

/**
 * One end-of-rental confirmation: its label and whether it is "checked" or "unchecked". Stored in
 * the session through Gson, so the field names are the stored keys.
 */
public class confirmationpojo {

    String label = "";
    String setchecked = "";

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSetchecked() {
        return setchecked;
    }

    public void setSetchecked(String setchecked) {
        this.setchecked = setchecked;
    }
}
