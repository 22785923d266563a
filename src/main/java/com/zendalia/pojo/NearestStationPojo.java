/*
 * Describes one station as ten strings: an ID, a name, a street, a city, a zip code, a latitude, a
 * longitude, an address and two counts. Each starts as "", and its getter and setter only read or
 * replace it. Coordinates and counts therefore stay text, and callers must parse them before any
 * map or arithmetic use.
 */
package com.zendalia.pojo;

public class NearestStationPojo {

    String NearestStationId = "";
    String NearestName = "";
    String NearesStreet = "";
    String NearestCity = "";
    String NearestZipcode = "";
    /**
     * Coordinates are text; e.g. "48.85" must be turned into a double by the caller, and an unset
     * value cannot be parsed as a number.
     */
    String NearestLatitude = "";
    String NearestLongitude = "";
    /**
     * Kept apart from the street, city and zip code; nothing here builds it from them, so each
     * must be set on its own.
     */
    String NearesAddress = "";
    /**
     * Counts are text as well, so "3" and "03" are different values to equals().
     */
    String NearestAvailableParkingCount = "";
    String NearesAvailableCars = "";


    public String getNearestStationId() {
        return NearestStationId;
    }

    public void setNearestStationId(String nearestStationId) {
        this.NearestStationId = nearestStationId;
    }

    public String getNearestName() {
        return NearestName;
    }

    public void setNearestName(String nearestName) {
        this.NearestName = nearestName;
    }

    public String getNearesStreet() {
        return NearesStreet;
    }

    public void setNearesStreet(String nearesStreet) {
        this.NearesStreet = nearesStreet;
    }

    public String getNearestCity() {
        return NearestCity;
    }

    public void setNearestCity(String nearestCity) {
        this.NearestCity = nearestCity;
    }

    public String getNearestZipcode() {
        return NearestZipcode;
    }

    public void setNearestZipcode(String nearestZipcode) {
        this.NearestZipcode = nearestZipcode;
    }

    public String getNearestLatitude() {
        return NearestLatitude;
    }

    public void setNearestLatitude(String nearestLatitude) {
        this.NearestLatitude = nearestLatitude;
    }

    public String getNearestLongitude() {
        return NearestLongitude;
    }

    public void setNearestLongitude(String nearestLongitude) {
        this.NearestLongitude = nearestLongitude;
    }

    public String getNearesAddress() {
        return NearesAddress;
    }

    public void setNearesAddress(String nearesAddress) {
        this.NearesAddress = nearesAddress;
    }

    public String getNearestAvailableParkingCount() {
        return NearestAvailableParkingCount;
    }

    public void setNearestAvailableParkingCount(String nearestAvailableParkingCount) {
        this.NearestAvailableParkingCount = nearestAvailableParkingCount;
    }

    public String getNearesAvailableCars() {
        return NearesAvailableCars;
    }

    public void setNearesAvailableCars(String nearesAvailableCars) {
        this.NearesAvailableCars = nearesAvailableCars;
    }


}
