/*
 * Describes one plan with seven string fields (ID, name, rental period, interval, standard charge,
 * minimum charge, minimum battery) and a list of term strings. The strings start as "", while the
 * list starts null until setaTermInfoList is called.
 */
package com.zendalia.pojo;

import java.util.ArrayList;

public class PlanPojo {

    String PlanId = "";
    String PlanName = "";
    String PlanRentalPeriod = "";
    String PlanInterval = "";
    /**
     * Charges are text, e.g. "2.50"; a caller doing arithmetic must parse them, and an unset value
     * will not parse as a number.
     */
    String PlanStandardCharge = "";
    String PlanMinCharge = "";
    String PlanMinimumBattery = "";
    /**
     * Null, not empty, by default, so check before iterating. The setter stores the caller's list
     * itself, so later changes to that list show here.
     */
    ArrayList<String> aTermInfoList = null;

    public String getPlanId() {
        return PlanId;
    }

    public void setPlanId(String planId) {
        this.PlanId = planId;
    }

    public String getPlanName() {
        return PlanName;
    }

    public void setPlanName(String planName) {
        this.PlanName = planName;
    }

    public String getPlanRentalPeriod() {
        return PlanRentalPeriod;
    }

    public void setPlanRentalPeriod(String planRentalPeriod) {
        this.PlanRentalPeriod = planRentalPeriod;
    }

    public String getPlanInterval() {
        return PlanInterval;
    }

    public void setPlanInterval(String planInterval) {
        this.PlanInterval = planInterval;
    }

    public String getPlanStandardCharge() {
        return PlanStandardCharge;
    }

    public void setPlanStandardCharge(String planStandardCharge) {
        this.PlanStandardCharge = planStandardCharge;
    }

    public String getPlanMinCharge() {
        return PlanMinCharge;
    }

    public void setPlanMinCharge(String planMinCharge) {
        this.PlanMinCharge = planMinCharge;
    }

    public String getPlanMinimumBattery() {
        return PlanMinimumBattery;
    }

    public void setPlanMinimumBattery(String minimumBattery) {
        this.PlanMinimumBattery = minimumBattery;
    }

    public ArrayList<String> getaTermInfoList() {
        return aTermInfoList;
    }

    public void setaTermInfoList(ArrayList<String> aTermInfoList) {
        this.aTermInfoList = aTermInfoList;
    }


}
