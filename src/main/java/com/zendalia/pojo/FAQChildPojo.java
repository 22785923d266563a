/*
 * One question and answer entry with a selection flag; the strings start as "" and the flag as
 * false, and each accessor only reads or replaces its own field.
 */
package com.zendalia.pojo;

public class FAQChildPojo {

    String FAQChildQuestionInfo = "";
    String FAQChildAnswerInfo = "";
    /**
     * Starts false, and nothing in this class changes it except setSetSelected.
     */
    boolean setSelected = false;

    public boolean isSetSelected() {
        return setSelected;
    }

    public void setSetSelected(boolean setSelected) {
        this.setSelected = setSelected;
    }

    public String getFAQChildQuestionInfo() {
        return FAQChildQuestionInfo;
    }

    public void setFAQChildQuestionInfo(String fAQChildQuestionInfo) {
        this.FAQChildQuestionInfo = fAQChildQuestionInfo;
    }

    public String getFAQChildAnswerInfo() {
        return FAQChildAnswerInfo;
    }

    public void setFAQChildAnswerInfo(String fAQChildAnswerInfo) {
        this.FAQChildAnswerInfo = fAQChildAnswerInfo;
    }


}
