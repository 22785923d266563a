/*
 * One station with nine strings for ID, name, street, city, zip code, latitude, longitude, address
 * and distance, plus a list of ParkingInfoPojo entries. The strings start as "" and the list as
 * null. The accessors only read or replace a field, so nothing here computes the distance, parses
 * the coordinates or fills the list.
 */
package com.zendalia.pojo;

import java.util.ArrayList;

public class StationInfoPojo {

    String StationInfoId = "";
    String StationInfoName = "";
    String StationInfoStreet = "";
    String StationInfoCity = "";
    String StationInfoZipCode = "";
    /**
     * Coordinates are text and must be parsed into numbers before any map or distance use.
     */
    String StationInfoLatitude = "";
    String StationInfoLongitude = "";
    String StationInfoAddress = "";
    /**
     * The distance is stored text, not worked out from the coordinates; it keeps whatever value
     * the caller sets, e.g. "1.2".
     */
    String StationDistance = "";
    /**
     * Null until setParkinginfo is called. The setter keeps the caller's list itself, and no
     * ParkingInfoPojo's own station ID is checked against StationInfoId.
     */
    ArrayList<ParkingInfoPojo> parkinginfo = null;

    public String getStationDistance() {
        return StationDistance;
    }

    public void setStationDistance(String stationDistance) {
        this.StationDistance = stationDistance;
    }

    public ArrayList<ParkingInfoPojo> getParkinginfo() {
        return parkinginfo;
    }

    public void setParkinginfo(ArrayList<ParkingInfoPojo> parkinginfo) {
        this.parkinginfo = parkinginfo;
    }


    public String getStationInfoId() {
        return StationInfoId;
    }

    public void setStationInfoId(String stationInfoId) {
        this.StationInfoId = stationInfoId;
    }

    public String getStationInfoName() {
        return StationInfoName;
    }

    public void setStationInfoName(String stationInfoName) {
        this.StationInfoName = stationInfoName;
    }

    public String getStationInfoStreet() {
        return StationInfoStreet;
    }

    public void setStationInfoStreet(String stationInfoStreet) {
        this.StationInfoStreet = stationInfoStreet;
    }

    public String getStationInfoCity() {
        return StationInfoCity;
    }

    public void setStationInfoCity(String stationInfoCity) {
        this.StationInfoCity = stationInfoCity;
    }

    public String getStationInfoZipCode() {
        return StationInfoZipCode;
    }

    public void setStationInfoZipCode(String stationInfoZipCode) {
        this.StationInfoZipCode = stationInfoZipCode;
    }

    public String getStationInfoLatitude() {
        return StationInfoLatitude;
    }

    public void setStationInfoLatitude(String stationInfoLatitude) {
        this.StationInfoLatitude = stationInfoLatitude;
    }

    public String getStationInfoLongitude() {
        return StationInfoLongitude;
    }

    public void setStationInfoLongitude(String stationInfoLongitude) {
        this.StationInfoLongitude = stationInfoLongitude;
    }

    public String getStationInfoAddress() {
        return StationInfoAddress;
    }

    public void setStationInfoAddress(String stationInfoAddress) {
        this.StationInfoAddress = stationInfoAddress;
    }


}
