/*
 * Holds one label and value pair as plain strings, both starting as "", so neither getter returns
 * null unless a setter was given null.
 */
package com.zendalia.pojo;

public class ContactPojo {

    String ContactLabel = "";
    String ContactValue = "";


    public String getContactLabel() {
        return ContactLabel;
    }

    public void setContactLabel(String contactlabel) {
        this.ContactLabel = contactlabel;
    }

    public String getContactValue() {
        return ContactValue;
    }

    public void setContactValue(String contactvalue) {
        this.ContactValue = contactvalue;
    }


}
