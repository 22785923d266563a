/*
 * Wraps the app's default SharedPreferences as a typed key-value store for tokens, rental and
 * vehicle state, UI flags and inspection lists. Each put method stages one or two fixed keys on a
 * single editor created in the constructor and then commits, so the value is written before the
 * method returns. Each get method reads the same key with a fallback of "", 0, false, null or an
 * empty list. Objects and lists are stored as JSON strings through Gson. Instances created from
 * contexts of the same application read and write the same default file, so a value put through
 * one instance is visible through another.
 */
package com.zendalia.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zendalia.pojo.ExteriorInfoPojo;
import com.zendalia.pojo.SignupUserDetails;
import com.zendalia.pojo.VehicleDetailPojo;
import com.zendalia.pojo.confirmationpojo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * SharedPreference used to store and retrieve the data with key as parameter.
 **/
public class SharedPreference
{
    private SharedPreferences mySharedPreference;
    /**
     * One editor is reused for every write. Each put commits right after staging its changes, so
     * no staged edit is left waiting for the next caller.
     */
    private SharedPreferences.Editor mySharedEditor;

    /**
     * Constructor which initializes the default shared preferences of the given context
     *
     * @param context
     */
    public SharedPreference(Context context)
    {
        mySharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        mySharedEditor = mySharedPreference.edit();
    }

    public void clear()
    {
        // Removes every key in the default preferences file, not only the ones this class writes,
        // so tokens, login status and all stored lists are gone afterwards.
        mySharedEditor.clear();
        mySharedEditor.commit();
    }

    //GOOGLE API KEY

    public void putGoogleAPIKey(String key)
    {
        mySharedEditor.putString("GOOGLE_API_KEY", key);
        mySharedEditor.commit();
    }

    /**
     * Takes the raw key string, so callers must pass the exact literal used by the matching put
     * method, for example "BOOKING_ID" or "Device-Info".
     */
    public void removeParticularKey(String key)
    {
        mySharedEditor.remove(key);
        mySharedEditor.commit();
    }

    public String getGoogleAPIKey()
    {
        try
        {
            // The catch covers a ClassCastException from getString when the key holds a non-String
            // value. In that case, and when the key is absent, the result is "". The other string
            // getters follow the same pattern.
            return mySharedPreference.getString("GOOGLE_API_KEY", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    //FCM TOKEN

    public void putFCMToken(String token)
    {
        mySharedEditor.putString("FCM_TOKEN", token);
        mySharedEditor.commit();
    }

    public String getFCMToken()
    {
        try
        {
            return mySharedPreference.getString("FCM_TOKEN", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    //COMMON TOKEN

    public void putCommonToken(String token)
    {
        mySharedEditor.putString("COMMON_TOKEN", token);
        mySharedEditor.commit();
    }

    public String getCommonToken()
    {
        try
        {
            return mySharedPreference.getString("COMMON_TOKEN", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }
    //deviceinfo

    public void putDeviceInfo(String deviceinfo)
    {
        // This key uses a hyphen, unlike the underscore keys elsewhere. Any code that removes or
        // reads it directly must spell it exactly.
        mySharedEditor.putString("Device-Info", deviceinfo);
        mySharedEditor.commit();
    }

    public String getDeviceInfo()
    {
        try
        {
            return mySharedPreference.getString("Device-Info", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    public void putCurrentStartTime(String startime)
    {
        mySharedEditor.putString("START_TIME",startime);
        mySharedEditor.commit();
    }

    public String getCurrentStartTime()
    {
        try
        {
            // Stored and returned as text; this class doesn't parse or check the time format.
            return mySharedPreference.getString("START_TIME", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }


    public void putBookingID(String bookingdid)
    {
        mySharedEditor.putString("BOOKING_ID",bookingdid);
        mySharedEditor.commit();
    }

    public String getBookingID()
    {
        try
        {

            return mySharedPreference.getString("BOOKING_ID", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }


    //vehicle_information

    public void putvehicleDetails(VehicleDetailPojo data)
    {
        // Gson writes the fields of VehicleDetailPojo by name. A null argument is written as the
        // JSON text null.
        Gson gson = new Gson();
        String vehicleJSON = gson.toJson(data);
        mySharedEditor.putString("VEHICLE_INFO", vehicleJSON);
        mySharedEditor.commit();
    }

    public VehicleDetailPojo getVehicleDetails()
    {
        // A null default tells a missing key apart from a stored value, so callers get null rather
        // than an empty object when nothing was saved. Stored text "null" also decodes to null.
        // There is no try block, so malformed JSON throws a Gson exception to the caller.
        String vehicleJSON = mySharedPreference.getString("VEHICLE_INFO", null);

        if (vehicleJSON != null)
        {
            Gson gson = new Gson();
            return gson.fromJson(vehicleJSON, VehicleDetailPojo.class);
        }
        else
        {
            return null;
        }
    }


    //MOBILIZEKEYSTATE

    public void putMoboKeyState(String mobokeystate)
    {
        mySharedEditor.putString("MOBO_KEY_STATUS", mobokeystate);
        mySharedEditor.commit();
    }

    public String getMoboKeyState()
    {
        try
        {
            return mySharedPreference.getString("MOBO_KEY_STATUS", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }


    //Rental ID

    public void putRentalID(String rentalid)
    {
        // getRentalID, further down, reads this back with the same "RENTAL_ID" key.
        mySharedEditor.putString("RENTAL_ID", rentalid);
        mySharedEditor.commit();
    }


    //keyless token

    public void putkeylessToken(String keylesstoken)
    {
        mySharedEditor.putString("keylessToken", keylesstoken);
        mySharedEditor.commit();
    }

    public String getKeylessToken()
    {
        try
        {
            return mySharedPreference.getString("keylessToken", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }



    //Service Status

    public void putServiceStatus(int serviceStatus)
    {
        // Stored as an int, so it must be read with getInt. A string under this key would make
        // getInt throw, and getServiceStatus turns that into 0.
        mySharedEditor.putInt("ServiceStatus", serviceStatus);
        mySharedEditor.commit();
    }

    public int getServiceStatus()
    {
        try
        {
            // 0 is returned both when the key was never set and when 0 was stored, so callers
            // can't tell the two apart.
            return mySharedPreference.getInt("ServiceStatus", 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    public String getRentalID()
    {
        try
        {
            return mySharedPreference.getString("RENTAL_ID", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }

    }

    public void putFirstTimeLogged(boolean status)
    {
        mySharedEditor.putBoolean("FIRST_TIME", status);
        mySharedEditor.commit();
    }

    public boolean isFirstTimeLogged()
    {
        // Unlike the string getters, the boolean getters have no try block. A non-boolean value
        // under the key throws ClassCastException to the caller, and an absent key gives false,
        // the same as an explicit false.
        return mySharedPreference.getBoolean("FIRST_TIME", false);
    }

    public void putCamFlashEnabled(boolean status)
    {
        mySharedEditor.putBoolean("CAM_FLASH", status);
        mySharedEditor.commit();
    }

    public boolean isCamFlashEnabled()
    {
        return mySharedPreference.getBoolean("CAM_FLASH", false);
    }

    public void putMobilizePassFirstTime(boolean status)
    {
        mySharedEditor.putBoolean("MOBILIZE_FIRST_TIME", status);
        mySharedEditor.commit();
    }

    public boolean isMobilizePassFirstTime()
    {
        return mySharedPreference.getBoolean("MOBILIZE_FIRST_TIME", false);
    }


    public void putRentedMoboKeyStatus(boolean status)
    {
        mySharedEditor.putBoolean("Rented_Mobo_Key", status);
        mySharedEditor.commit();
    }

    public boolean isRentedMoboKeyStatus()
    {
        return mySharedPreference.getBoolean("Rented_Mobo_Key", false);
    }

    public void putSkipDamageCarIdentifier(boolean status)
    {
        mySharedEditor.putBoolean("SkipDamage", status);
        mySharedEditor.commit();
    }

    public boolean isSkipDamageCarIdentifier()
    {
        return mySharedPreference.getBoolean("SkipDamage", false);
    }


    public void putParkingReservationtatus(boolean status)
    {
        // Read back by isParkingReservationIn; the put and get names differ, but both use
        // "RESERVATION".
        mySharedEditor.putBoolean("RESERVATION", status);
        mySharedEditor.commit();
    }

    public boolean isParkingReservationIn()
    {
        return mySharedPreference.getBoolean("RESERVATION", false);
    }

    public void putFragmentFromNav(boolean status)
    {
        mySharedEditor.putBoolean("CurrentFragmentFromNav", status);
        mySharedEditor.commit();
    }

    public boolean getFragmentFromNav()
    {
        return mySharedPreference.getBoolean("CurrentFragmentFromNav", false);
    }


    public void putFromSignUp(boolean status)
    {
        mySharedEditor.putBoolean("FROM_SIGNUP", status);
        mySharedEditor.commit();
    }

    public boolean getFromSignUp()
    {
        return mySharedPreference.getBoolean("FROM_SIGNUP", false);
    }

    public void putLoginStatus(boolean status)
    {
        // The key is the generic "Status". Any other code writing "Status" to the default
        // preferences would change isLoggedIn.
        mySharedEditor.putBoolean("Status", status);
        mySharedEditor.commit();
    }

    public boolean getFlightModeEnabled()
    {
        return mySharedPreference.getBoolean("FlightModeEnabled", false);
    }

    public void putFlightModeEnabled(boolean status)
    {
        mySharedEditor.putBoolean("FlightModeEnabled", status);
        mySharedEditor.commit();
    }

    /**
     * Reflects the last call to putLoginStatus.
     */
    public boolean isLoggedIn()
    {
        return mySharedPreference.getBoolean("Status", false);
    }

    public ArrayList<ExteriorInfoPojo> getExteriorInfoPojoDetails()
    {
        // Starts with an empty list, so a missing key returns an empty, mutable list instead of
        // null.
        ArrayList<ExteriorInfoPojo> arrayList = new ArrayList<>();
        String data = mySharedPreference.getString("INSPECTION_INFO", null);

        if (data != null)
        {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds ExteriorInfoPojo elements rather than generic maps.
            Type type = new TypeToken<ArrayList<ExteriorInfoPojo>>()
            {
            }.getType();
            // If putExteriorInfoPojo received null, the stored text is the JSON null. fromJson
            // then returns null, and so does this method, despite the empty-list default.
            arrayList = gson.fromJson(data, type);

            return arrayList;
        }
        else
        {
            return arrayList;
        }
    }

    public void putExteriorInfoPojo(ArrayList<ExteriorInfoPojo> data)
    {
        Gson gson = new Gson();
        String exteriorArrayJSON = gson.toJson(data);
        // Replaces the whole stored list. To add one entry, a caller must read the list, change it
        // and put it back.
        mySharedEditor.putString("INSPECTION_INFO", exteriorArrayJSON);
        mySharedEditor.commit();

    }

    //SIGNUPUSERINFO

    public ArrayList<SignupUserDetails> getSignupUserDetails()
    {
        ArrayList<SignupUserDetails> arrayList = new ArrayList<>();
        // Same read pattern as the inspection lists: an empty list when the key is absent, and
        // null if null was stored.
        String data = mySharedPreference.getString("SIGNUP_USER_INFO", null);

        if (data != null)
        {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<SignupUserDetails>>()
            {
            }.getType();
            arrayList = gson.fromJson(data, type);

            return arrayList;
        }
        else
        {
            return arrayList;
        }
    }

    public void putSignupUserPojo(ArrayList<SignupUserDetails> data)
    {
        Gson gson = new Gson();
        String signupArrayJSON = gson.toJson(data);
        mySharedEditor.putString("SIGNUP_USER_INFO", signupArrayJSON);
        mySharedEditor.commit();

    }



    //interior Info

    public ArrayList<ExteriorInfoPojo> getInteriorInfoPojoDetails()
    {
        ArrayList<ExteriorInfoPojo> arrayList = new ArrayList<>();
        // Interior data reuses ExteriorInfoPojo as its element type but has its own key. The
        // before and after interior and exterior lists therefore live under four separate keys and
        // never overwrite each other.
        String data = mySharedPreference.getString("BEFORE_INTERIOR_INFO", null);

        if (data != null)
        {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ExteriorInfoPojo>>()
            {
            }.getType();
            arrayList = gson.fromJson(data, type);

            return arrayList;
        }
        else
        {
            return arrayList;
        }
    }


    public void putInteriorInfoPojo(ArrayList<ExteriorInfoPojo> data)
    {
        Gson gson = new Gson();
        String exteriorArrayJSON = gson.toJson(data);
        mySharedEditor.putString("BEFORE_INTERIOR_INFO", exteriorArrayJSON);
        mySharedEditor.commit();

    }


    //After EXTERIOR INFO

    public ArrayList<ExteriorInfoPojo> getAfterExteriorInfoPojoDetails()
    {
        ArrayList<ExteriorInfoPojo> arrayList = new ArrayList<>();
        // Pairs with INSPECTION_INFO as the exterior list. Keep the two keys distinct, or one
        // stage's data would replace the other's.
        String data = mySharedPreference.getString("AFTER_INSPECTION_INFO", null);

        if (data != null)
        {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ExteriorInfoPojo>>()
            {
            }.getType();
            arrayList = gson.fromJson(data, type);

            return arrayList;
        }
        else
        {
            return arrayList;
        }
    }

    public void putAfterExteriorInfoPojo(ArrayList<ExteriorInfoPojo> data)
    {
        Gson gson = new Gson();
        String exteriorArrayJSON = gson.toJson(data);
        mySharedEditor.putString("AFTER_INSPECTION_INFO", exteriorArrayJSON);
        mySharedEditor.commit();

    }



    //AFTER INTERIOR INFO

    public ArrayList<ExteriorInfoPojo> getAfterInteriorInfoPojoDetails()
    {
        ArrayList<ExteriorInfoPojo> arrayList = new ArrayList<>();
        // The after-stage counterpart of BEFORE_INTERIOR_INFO, decoded the same way.
        String data = mySharedPreference.getString("AFTER_INTERIOR_INFO", null);

        if (data != null)
        {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ExteriorInfoPojo>>()
            {
            }.getType();
            arrayList = gson.fromJson(data, type);

            return arrayList;
        }
        else
        {
            return arrayList;
        }
    }

    public void putAfterInteriorInfoPojo(ArrayList<ExteriorInfoPojo> data)
    {
        Gson gson = new Gson();
        String exteriorArrayJSON = gson.toJson(data);
        mySharedEditor.putString("AFTER_INTERIOR_INFO", exteriorArrayJSON);
        mySharedEditor.commit();

    }




    public void putStartRentalNavigation(boolean status)
    {
        mySharedEditor.putBoolean("START_RENTAL", status);
        mySharedEditor.commit();
    }


    public boolean isStartRentalNavigation()
    {
        return mySharedPreference.getBoolean("START_RENTAL", false);

    }


    public void putIsReservationState(String reservationstate)
    {
        // getIsReservationState, further down, reads this key and returns "" when it was never
        // set.
        mySharedEditor.putString("RESERVED_STATE", reservationstate);
        mySharedEditor.commit();
    }

    public void termsandcondition(String terms,String condition)
    {
        // Both strings are staged on the shared editor and written in one commit, so the two keys
        // are saved together. gettermsandcondition reads TERMS and gettprivacy reads CONDITION.
        mySharedEditor.putString("TERMS", terms);
        mySharedEditor.putString("CONDITION", condition);
        mySharedEditor.commit();
        mySharedEditor.apply();
    }
    public String gettermsandcondition()
    {
        try
        {

            return mySharedPreference.getString("TERMS", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    public void putImageURI(String ImageUri)
    {
        // getImageURI reads this back as a plain string; nothing here checks that it is a valid
        // URI.
        mySharedEditor.putString("IMAGE_URI", ImageUri);
        mySharedEditor.commit();
        mySharedEditor.apply();
    }
    public String getImageURI()
    {
        try
        {

            return mySharedPreference.getString("IMAGE_URI", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }
    public String gettprivacy()
    {
        try
        {

            // Returns the second argument last passed to termsandcondition.
            return mySharedPreference.getString("CONDITION", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    public String getIsReservationState()
    {
        try
        {

            return mySharedPreference.getString("RESERVED_STATE", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }


    public void putContactNumber(String number)
    {
        // Stored exactly as given; no formatting or validation is applied to the number.
        mySharedEditor.putString("CONTACT_NUMBER", number);
        mySharedEditor.commit();
    }

    public String getContactNumber()
    {
        try
        {

            return mySharedPreference.getString("CONTACT_NUMBER", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    public void putEngineStartedState(String state)
    {
        // Stored as free text. This class doesn't limit the values, so readers must compare
        // against the exact strings the writer used. The same holds for LOCKED_STATE below.
        mySharedEditor.putString("ENGINE_START", state);
        mySharedEditor.commit();
    }

    public String getEngineStartedState()
    {
        try
        {

            return mySharedPreference.getString("ENGINE_START", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }


    public void putLockedState(String state)
    {
        mySharedEditor.putString("LOCKED_STATE", state);
        mySharedEditor.commit();
    }

    public String getLockedState()
    {
        try
        {

            return mySharedPreference.getString("LOCKED_STATE", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }




    //confirmationarray

    public void putconfirmationarray(ArrayList<confirmationpojo> confirmationarray)
    {
        Gson gson = new Gson();
        String confirmationArrayJSON = gson.toJson(confirmationarray);
        // The key is the lower-case, plural "confirmationsarray", unlike most keys here.
        // getconfirmationarray must use the same literal.
        mySharedEditor.putString("confirmationsarray", confirmationArrayJSON);
        mySharedEditor.commit();

    }


    public ArrayList<confirmationpojo> getconfirmationarray()
    {
        ArrayList<confirmationpojo> arrayList = new ArrayList<>();
        // A missing key gives an empty list. Stored JSON null, written when null was passed to
        // putconfirmationarray, makes this method return null.
        String data = mySharedPreference.getString("confirmationsarray", null);

        if (data != null)
        {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<confirmationpojo>>()
            {
            }.getType();
            arrayList = gson.fromJson(data, type);

            return arrayList;
        }
        else
        {
            return arrayList;
        }
    }

}
