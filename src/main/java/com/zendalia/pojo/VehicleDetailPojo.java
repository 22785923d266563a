/*
 * Holds one vehicle's station, parking and vehicle attributes as plain strings with getters and
 * setters. SharedPreference turns an instance into JSON under VEHICLE_INFO and back with Gson.
 */
package com.zendalia.pojo;

public class VehicleDetailPojo {

    /**
     * Every field starts as an empty string, so an unset value reads as "" rather than null. Gson
     * uses field names as JSON keys by default, so renaming a field here stops previously stored
     * JSON from filling it.
     */
    String  StationId = "" ;
    String  StationName = "" ;
    String  parkingId = "" ;
    String  ParkingName = "" ;
    String  VehicleID = "" ;
    String  VehicleName = "" ;
    String  VehicleYear = "" ;
    String  VehicleLicensePlate = "" ;
    String  VehicleMileage = "" ;
    String  VehicleRemainingCharge = "" ;
    String  VehicleCapacity = "" ;
    String  VehicleImage = "" ;

    public String getStationId() {
        return StationId;
    }

    /**
     * Setting null is allowed. Gson skips null fields when writing by default, so after a save and
     * reload through SharedPreference the field comes back as "", because the class's no-argument
     * constructor runs first and sets the initializer.
     */
    public void setStationId(String stationId) {
        StationId = stationId;
    }

    public String getStationName() {
        return StationName;
    }

    public void setStationName(String stationName) {
        StationName = stationName;
    }

    public String getParkingId() {
        return parkingId;
    }

    public void setParkingId(String parkingId) {
        // Here the parameter has the same name as the field, so this. is needed; without it the
        // assignment would change only the parameter.
        this.parkingId = parkingId;
    }

    public String getParkingName() {
        return ParkingName;
    }

    public void setParkingName(String parkingName) {
        ParkingName = parkingName;
    }

    public String getVehicleID() {
        return VehicleID;
    }

    public void setVehicleID(String vehicleID) {
        VehicleID = vehicleID;
    }

    public String getVehicleName() {
        return VehicleName;
    }

    public void setVehicleName(String vehicleName) {
        VehicleName = vehicleName;
    }

    public String getVehicleYear() {
        return VehicleYear;
    }

    public void setVehicleYear(String vehicleYear) {
        VehicleYear = vehicleYear;
    }

    public String getVehicleLicensePlate() {
        return VehicleLicensePlate;
    }

    public void setVehicleLicensePlate(String vehicleLicensePlate) {
        VehicleLicensePlate = vehicleLicensePlate;
    }

    public String getVehicleMileage() {
        return VehicleMileage;
    }

    public void setVehicleMileage(String vehicleMileage) {
        VehicleMileage = vehicleMileage;
    }

    public String getVehicleRemainingCharge() {
        return VehicleRemainingCharge;
    }

    public void setVehicleRemainingCharge(String vehicleRemainingCharge) {
        VehicleRemainingCharge = vehicleRemainingCharge;
    }

    public String getVehicleCapacity() {
        return VehicleCapacity;
    }

    public void setVehicleCapacity(String vehicleCapacity) {
        VehicleCapacity = vehicleCapacity;
    }

    public String getVehicleImage() {
        return VehicleImage;
    }

    public void setVehicleImage(String vehicleImage) {
        VehicleImage = vehicleImage;
    }
}
