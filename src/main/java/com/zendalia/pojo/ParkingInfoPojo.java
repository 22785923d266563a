/*
 * One parking entry's data as seven strings: its ID and name, a station ID and station name, a
 * status order, a status and a light colour. Each starts as "", and its accessors only read or
 * replace it; StationInfoPojo holds a list of these entries.
 */
package com.zendalia.pojo;

public class ParkingInfoPojo {

    String ParkingInfoId = "";
    String ParkingInfoName = "";
    /**
     * The station ID and name are stored here as well as on StationInfoPojo, and nothing keeps the
     * two in step.
     */
    String PartkingStationID = "";
    /**
     * The order is text, so sorting by it compares characters: "10" comes before "9".
     */
    String ParkingStatusOrder = "";
    String ParkingInfoStatus = "";
    /**
     * The colour is kept as text; turning it into a colour value is left to the caller.
     */
    String ParkingLightColor = "";
    String ParkingStationName = "";

    public String getParkingStationName() {
        return ParkingStationName;
    }

    public void setParkingStationName(String parkingStationName) {
        this.ParkingStationName = parkingStationName;
    }

    public String getParkingInfoId() {
        return ParkingInfoId;
    }

    public void setParkingInfoId(String parkingInfoId) {
        this.ParkingInfoId = parkingInfoId;
    }

    public String getParkingInfoName() {
        return ParkingInfoName;
    }

    public void setParkingInfoName(String parkingInfoName) {
        this.ParkingInfoName = parkingInfoName;
    }

    public String getPartkingStationID() {
        return PartkingStationID;
    }

    public void setPartkingStationID(String partkingStationID) {
        this.PartkingStationID = partkingStationID;
    }

    public String getParkingStatusOrder() {
        return ParkingStatusOrder;
    }

    public void setParkingStatusOrder(String parkingStatusOrder) {
        this.ParkingStatusOrder = parkingStatusOrder;
    }

    public String getParkingInfoStatus() {
        return ParkingInfoStatus;
    }

    public void setParkingInfoStatus(String parkingInfoStatus) {
        this.ParkingInfoStatus = parkingInfoStatus;
    }

    public String getParkingLightColor() {
        return ParkingLightColor;
    }

    public void setParkingLightColor(String parkingLightColor) {
        this.ParkingLightColor = parkingLightColor;
    }


}
