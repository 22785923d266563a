/*
 * Carries one rental's record as 29 strings and one flag: start and end stations, a parking lane,
 * start and end times, vehicle details, total minutes and cost, and Parking. There are eight
 * fields named for exterior and interior front and back, right and left positions, plus a matching
 * eight with a Post prefix. Each string starts as "" and the flag as false. Each accessor only
 * reads or replaces its own field, so this class does no conversion, checking or linking between
 * fields.
 */
package com.zendalia.pojo;

public class NewHistoryInfoPojo {

    /**
     * The start values are all text; StartedAt is not a date object, so ordering records by it
     * compares characters, and "9:00" sorts after "10:00".
     */
    String StartedStationName = "";
    /**
     * Nothing here checks that the ID is set or unique, so two records may share one.
     */
    String RentalID = "";
    String StartedParkingLane = "";
    String StartedAt = "";
    String VehicleInfo = "";
    String VehicleLicensePlate = "";
    String VehicleVinNumnber = "";
    String VehicleCaricon = "";
    String EndStation = "";
    /**
     * Minutes and cost are text; a value such as "45" is not checked against StartedAt and
     * EndedAt, which stay independent fields.
     */
    String TotalMins = "";
    String TotalCost = "";
    String EndedAt = "";
    /**
     * Kept apart from StartedParkingLane; the two are never compared or linked here.
     */
    String Parking = "";
    /**
     * Four exterior and four interior fields, one for each front or back and right or left
     * position. Each has its own getter and setter, so filling all eight takes eight setter calls.
     */
    String ExteriorFrontRight = "";
    String ExteriorFrontLeft = "";
    String ExteriorBackRight = "";
    String ExteriorBackLeft = "";
    String InteriorFrontRight = "";
    String InteriorFrontLeft = "";
    String InteriorBackRight = "";
    String InteriorBackLeft = "";

    /**
     * Mirror of the eight fields above, in the same position order. Nothing ties a Post field to
     * its match, so a caller can set one and leave the other as "".
     */
    String PostExteriorFrontRight = "";
    String PostExteriorFrontLeft = "";
    String PostExteriorBackRight = "";
    String PostExteriorBackLeft = "";
    String PostInteriorFrontRight = "";
    String PostInteriorFrontLeft = "";
    String PostInteriorBackRight = "";
    String PostInteriorBackLeft = "";

    /**
     * Starts false; setSelected writes it directly, and nothing else in the class changes it.
     */
    boolean isSelected = false;

    public String getRentalID() {
        return RentalID;
    }

    public void setRentalID(String rentalID) {
        this.RentalID = rentalID;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getExteriorFrontRight() {
        return ExteriorFrontRight;
    }

    public void setExteriorFrontRight(String exteriorFrontRight) {
        this.ExteriorFrontRight = exteriorFrontRight;
    }

    public String getExteriorFrontLeft() {
        return ExteriorFrontLeft;
    }

    public void setExteriorFrontLeft(String exteriorFrontLeft) {
        this.ExteriorFrontLeft = exteriorFrontLeft;
    }

    public String getExteriorBackRight() {
        return ExteriorBackRight;
    }

    public void setExteriorBackRight(String exteriorBackRight) {
        this.ExteriorBackRight = exteriorBackRight;
    }

    public String getExteriorBackLeft() {
        return ExteriorBackLeft;
    }

    public void setExteriorBackLeft(String exteriorBackLeft) {
        this.ExteriorBackLeft = exteriorBackLeft;
    }

    public String getInteriorFrontRight() {
        return InteriorFrontRight;
    }

    public void setInteriorFrontRight(String interiorFrontRight) {
        this.InteriorFrontRight = interiorFrontRight;
    }

    public String getInteriorFrontLeft() {
        return InteriorFrontLeft;
    }

    public void setInteriorFrontLeft(String interiorFrontLeft) {
        this.InteriorFrontLeft = interiorFrontLeft;
    }

    public String getInteriorBackRight() {
        return InteriorBackRight;
    }

    public void setInteriorBackRight(String interiorBackRight) {
        this.InteriorBackRight = interiorBackRight;
    }

    public String getInteriorBackLeft() {
        return InteriorBackLeft;
    }

    public void setInteriorBackLeft(String interiorBackLeft) {
        this.InteriorBackLeft = interiorBackLeft;
    }

    public String getPostExteriorFrontRight() {
        return PostExteriorFrontRight;
    }

    public void setPostExteriorFrontRight(String postExteriorFrontRight) {
        this.PostExteriorFrontRight = postExteriorFrontRight;
    }

    public String getPostExteriorFrontLeft() {
        return PostExteriorFrontLeft;
    }

    public void setPostExteriorFrontLeft(String postExteriorFrontLeft) {
        this.PostExteriorFrontLeft = postExteriorFrontLeft;
    }

    public String getPostExteriorBackRight() {
        return PostExteriorBackRight;
    }

    public void setPostExteriorBackRight(String postExteriorBackRight) {
        this.PostExteriorBackRight = postExteriorBackRight;
    }

    public String getPostExteriorBackLeft() {
        return PostExteriorBackLeft;
    }

    public void setPostExteriorBackLeft(String postExteriorBackLeft) {
        this.PostExteriorBackLeft = postExteriorBackLeft;
    }

    public String getPostInteriorFrontRight() {
        return PostInteriorFrontRight;
    }

    public void setPostInteriorFrontRight(String postInteriorFrontRight) {
        this.PostInteriorFrontRight = postInteriorFrontRight;
    }

    public String getPostInteriorFrontLeft() {
        return PostInteriorFrontLeft;
    }

    public void setPostInteriorFrontLeft(String postInteriorFrontLeft) {
        this.PostInteriorFrontLeft = postInteriorFrontLeft;
    }

    public String getPostInteriorBackRight() {
        return PostInteriorBackRight;
    }

    public void setPostInteriorBackRight(String postInteriorBackRight) {
        this.PostInteriorBackRight = postInteriorBackRight;
    }

    public String getPostInteriorBackLeft() {
        return PostInteriorBackLeft;
    }

    public void setPostInteriorBackLeft(String postInteriorBackLeft) {
        this.PostInteriorBackLeft = postInteriorBackLeft;
    }

    public String getEndedAt() {
        return EndedAt;
    }

    public void setEndedAt(String endedAt) {
        this.EndedAt = endedAt;
    }

    public String getParking() {
        return Parking;
    }

    public void setParking(String parking) {
        this.Parking = parking;
    }

    public String getStartedStationName() {
        return StartedStationName;
    }

    public void setStartedStationName(String startedStationName) {
        this.StartedStationName = startedStationName;
    }

    public String getStartedParkingLane() {
        return StartedParkingLane;
    }

    public void setStartedParkingLane(String startedParkingLane) {
        this.StartedParkingLane = startedParkingLane;
    }

    public String getStartedAt() {
        return StartedAt;
    }

    public void setStartedAt(String startedAt) {
        this.StartedAt = startedAt;
    }

    public String getVehicleInfo() {
        return VehicleInfo;
    }

    public void setVehicleInfo(String vehicleInfo) {
        this.VehicleInfo = vehicleInfo;
    }

    public String getVehicleLicensePlate() {
        return VehicleLicensePlate;
    }

    public void setVehicleLicensePlate(String vehicleLicensePlate) {
        this.VehicleLicensePlate = vehicleLicensePlate;
    }

    public String getVehicleVinNumnber() {
        return VehicleVinNumnber;
    }

    public void setVehicleVinNumnber(String vehicleVinNumnber) {
        this.VehicleVinNumnber = vehicleVinNumnber;
    }

    public String getVehicleCaricon() {
        return VehicleCaricon;
    }

    public void setVehicleCaricon(String vehicleCaricon) {
        this.VehicleCaricon = vehicleCaricon;
    }

    public String getEndStation() {
        return EndStation;
    }

    public void setEndStation(String endStation) {
        this.EndStation = endStation;
    }

    public String getTotalMins() {
        return TotalMins;
    }

    public void setTotalMins(String totalMins) {
        this.TotalMins = totalMins;
    }

    public String getTotalCost() {
        return TotalCost;
    }

    public void setTotalCost(String totalCost) {
        this.TotalCost = totalCost;
    }


}
