/*
 * Holds one history entry's details as nine plain strings: a location, a date, car details, a
 * plate number, pick-up and drop locations, a time, a cost and a station name. Each field starts
 * as "", and each getter and setter only reads or replaces its own field. Nothing is parsed or
 * checked here, so times, costs and dates stay in whatever text form the caller set.
 */
package com.zendalia.pojo;

public class HistoryChildPojo {

    String location = "";
    /**
     * The date is stored as text; if a different format is needed, BMHelper.getFormatedDate can
     * reparse it.
     */
    String childDate = "";
    String carMakeModelYear = "";
    String licencePlateNumber = "";
    String pickUpLocation = "";
    String dropLocation = "";
    /**
     * Time and cost are text, not numbers, so a caller must parse them before any arithmetic.
     */
    String totalTime = "";
    String totalCost = "";
    String childStationName = "";

    public String getChildStationName() {
        return childStationName;
    }

    public void setChildStationName(String childStationName) {
        this.childStationName = childStationName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getChildDate() {
        return childDate;
    }

    public void setChildDate(String childDate) {
        this.childDate = childDate;
    }

    public String getCarMakeModelYear() {
        return carMakeModelYear;
    }

    public void setCarMakeModelYear(String carMakeModelYear) {
        this.carMakeModelYear = carMakeModelYear;
    }

    public String getLicencePlateNumber() {
        return licencePlateNumber;
    }

    public void setLicencePlateNumber(String licencePlateNumber) {
        this.licencePlateNumber = licencePlateNumber;
    }

    public String getPickUpLocation() {
        return pickUpLocation;
    }

    public void setPickUpLocation(String pickUpLocation) {
        this.pickUpLocation = pickUpLocation;
    }

    public String getDropLocation() {
        return dropLocation;
    }

    public void setDropLocation(String dropLocation) {
        this.dropLocation = dropLocation;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }


}
