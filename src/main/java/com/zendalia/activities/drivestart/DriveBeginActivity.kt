/*
 * Runs the driving screen of an active rental, with four flows: door lock and unlock, engine start
 * and stop, session polling and ending the rental. Lock and unlock depend on the session's mobo
 * key state. When it is "on", a click checks Bluetooth, arms a 20 s watchdog timer and posts
 * EventBus strings; replies in onMessageEvent send the pending command and, on success, call the
 * shared perform methods. When it is off, the perform methods run at once. The perform methods
 * recolour the UI, store the locked state and report to the server through submitMoboKeyUpdate.
 * Session polling runs every 15 s from onResume until onPause. Ending a rental goes through
 * permission, location settings, address lookup and a confirmation dialog, then the server's
 * status picks the next screen.
 */
package com.zendalia.activities.drivestart

import Utils.ConnectionDetector
import Utils.HideSoftKeyboard
import Utils.ShowProgress

import android.app.Activity
import android.app.ActivityManager
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import cn.pedant.SweetAlert.SweetAlertDialog

import com.zendalia.SelraLinService
import com.zendalia.Gpstracker.CallBack
import com.zendalia.Gpstracker.GPSTracker
import com.zendalia.Gpstracker.GeocoderHelper
import com.zendalia.R
import com.zendalia.activities.homepage.ReportSupportActivity
import com.zendalia.activities.login.LoginActivity
import com.zendalia.activities.login.SplashActivity
import com.zendalia.commonvalues.BMHelper
import com.zendalia.pojo.ParkingInfoPojo
import com.zendalia.pojo.StationInfoPojo
import com.zendalia.preference.SharedPreference
import com.zendalia.reftrofit.APIInterface
import com.zendalia.reftrofit.ApiClient
import com.zendalia.textview.BoldCustomTextView
import com.zendalia.textview.CustomButton
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.tapadoo.alerter.Alerter
import com.wang.avi.AVLoadingIndicatorView

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * The driving screen of an active rental. It handles door lock and unlock, either through
 * SelraLinService over Bluetooth or through the server, plus engine start and stop, session polling
 * and end rental.
 */
class DriveBeginActivity : AppCompatActivity(), View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Persisted rental state that this screen reads and writes: mobo key state, locked and engine
     * state, rental id, auth and FCM tokens, reservation flags.
     */
    private var mySession: SharedPreference? = null
    private var myStartBTN: ImageView? = null
    private var myCallLAY: LinearLayout? = null
    private var myFAQLAY: LinearLayout? = null
    private var myEndRentalParentLAY: LinearLayout? = null
    private var myEndRentalBTN: CustomButton? = null
    private var myReservationBTN: CustomButton? = null
    private var myPlateNumberTXT: BoldCustomTextView? = null

    var lockdoor: ImageView? = null
    var unlockdoor: ImageView? = null
    var activity_drive_begin_TXT_lock: TextView? = null
    var activity_drive_begin_TXT_unlock: TextView? = null
    var avi: AVLoadingIndicatorView? = null
    var devicelist: LinearLayout? = null
    var listview: ListView? = null
    var bootomsheetavi: AVLoadingIndicatorView? = null
    var clicktocoonect: Button? = null
    var deviceallocated: TextView? = null

    var pref: SharedPreferences? = null
    var operationtype = 0
    private var myStationInfoList: ArrayList<StationInfoPojo>? = null
    var progressDialog: ProgressDialog? = null
    private var myProgress: ShowProgress? = null
    /**
     * Set to 0 after a lock and to 1 after an unlock, in the two perform methods.
     */
    var lockedorunlocked = 0
    var retryscan = 0
    private var myConnectionManager: ConnectionDetector? = null

    var mContext: Context? = null

    var canceldialog: BottomSheetDialog? = null
    var firstlockclick = 0
    var firstunlockclick = 0
    /**
     * True while the start button shows the stop icon. The start button toggles it, and
     * classAndWidgetInitialize restores it from the session's engineStartedState.
     */
    private var isStartFlag: Boolean = false
    var start = 1

    /* Location */
    private var myGPSTracker: GPSTracker? = null
    /**
     * Filled by the geocoder callBack. An empty value means no address has arrived yet, which
     * makes moveToNextScreen fetch one before it shows the end rental dialog. It is sent as
     * "address" when the rental ends.
     */
    private var myCurrentAddressStr = ""

    /*All connectivity variables*/
    var connectingmasterkey = 0
    var onetimerun = 0
    var activity_drive_begin_LAY_sub_header: LinearLayout? = null
    var currentstatus = ""
    /**
     * Mirrors the last connection event seen in onMessageEvent. It is true after
     * "ConnectionState-true", "connected" or "re-connected" and false after
     * "ConnectionState-false" or "failed-disconnected".
     */
    var isConnected = false
    /**
     * Cleared on "failed-disconnected" just before the reconnect loop starts, and set on
     * "re-connected".
     */
    var stopHandler = false

    /**
     * Assigned a fresh pool by checkSessionInfo in every onResume and shut down in every onPause.
     * The lifecycle always runs onResume before onPause, so the property is set by the time it is
     * shut down.
     */
    private lateinit var scheduleTaskExecutor: ScheduledExecutorService

    private var myBluetoothAdapter : BluetoothAdapter? = null
    /**
     * Request code of the system prompt to turn Bluetooth on. onActivityResult has no branch for
     * it, so after enabling Bluetooth the user must tap lock or unlock again to send the command.
     */
    private val REQUEST_ENABLE_BLUETOOTH = 193

    /**
     * Remembers which Bluetooth command is pending. Each mobo key click sets one flag and clears
     * the other. onMessageEvent reads them when a connection is reported, to choose between
     * posting "lock" and "unlock-all".
     */
    var lockClicked = false
    var unLockClicked = false

    /**
     * 20 s watchdogs, one for each direction. A success event cancels its timer. Otherwise
     * onFinish reports the timeout and restarts SelraLinService.
     */
    var lockTimer : CountDownTimer? = null
    var unLockTimer : CountDownTimer? = null

    /**
     * Reset to false just before each watchdog starts and set to true by the matching success
     * event. onFinish shows the timeout only while the flag is still false.
     */
    var cmdLockSuccess = false
    var cmdUnlockSuccess = false

    /**
     * Set when the end rental flow reaches moveToNextScreen with no address yet. The geocoder
     * callBack then opens the confirmation dialog as soon as an address arrives.
     * showConfirmationDialog clears it, so the dialog opens only once per request.
     */
    var locationIsEmpty = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance is not reused: the flow is sent back through SplashActivity.
        if (savedInstanceState != null) {
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }
        setContentView(R.layout.activity_drive_begin)
        println("$$$$----->>> onCreate called")

        mContext = this
        progressDialog = ProgressDialog(mContext)
        // Used to check whether Bluetooth is on before each mobo key command and on every resume.
        myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        pref = getSharedPreferences("user_details", Context.MODE_PRIVATE)

        mySession = SharedPreference(this@DriveBeginActivity)
        // Every creation of this screen writes these two session flags.
        mySession!!.putRentedMoboKeyStatus(true)
        mySession!!.putMobilizePassFirstTime(false)

        /*--------------------------build google client-------------------*/
        myGoogleApiClient = GoogleApiClient.Builder(this)
                .addApi(LocationServices.API).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build()

        // Connects asynchronously. enableGpsService passes this client to the location settings
        // check, while the connection callbacks further down do nothing.
        myGoogleApiClient!!.connect()

        HideSoftKeyboard.setupUI(window.decorView, this)
        // Must run before the listeners below. It binds the views they use and creates
        // myConnectionManager and myProgress, which every click handler dereferences.
        classAndWidgetInitialize()

        lockdoor!!.setOnClickListener {

            // With the mobo key "on", the doors are driven over Bluetooth through SelraLinService
            // events. Otherwise only the server is told, so internet is required.
            if(mySession!!.moboKeyState.equals("on",true)) {
                println("----lock clicked ${isConnected}")
                lockClicked = true
                unLockClicked = false
                // With Bluetooth off, only the enable prompt is shown. No watchdog starts and no
                // command is queued, although lockClicked stays set for the next connection event.
                if (!myBluetoothAdapter!!.isEnabled) {
                    val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH)
                }else {

                    // The flag is cleared before the watchdog starts, so a success left over from
                    // an earlier lock cannot suppress this attempt's timeout.
                    cmdLockSuccess = false
                    timerForLockSELRALIN()

                    // The reply arrives in onMessageEvent as "ConnectionState-true" or
                    // "ConnectionState-false". The first sends "lock" straight away. The second
                    // posts "connect" and waits for "connected" before sending "lock".
                    EventBus.getDefault().post("check-connection-state")
                    // The progress stays up until "lock-success" or "failed" arrives, or until the
                    // watchdog runs out at 20 s and hides it.
                    myProgress!!.showProgress(this)
                    println("--->>>lock clicked")
                }
            }else{
                // Without the mobo key nothing goes over Bluetooth. The perform method recolours
                // the UI, stores "locked" and reports the action to the server, so internet is
                // required.
                if(myConnectionManager!!.isConnectingToInternet){
                    lockDoorPerformAfterBtSuccess()
                }else{
                    BMHelper.showResponseErrorAlert(this@DriveBeginActivity, resources.getString(R.string.nointernet_text))

                }

            }


        }

        // Mirrors the lock handler. The command that onMessageEvent eventually sends is
        // "unlock-all", and success arrives as "unLockAll-success".
        unlockdoor!!.setOnClickListener {
            if(mySession!!.moboKeyState.equals("on",true)){
                lockClicked = false
                unLockClicked = true
                if (!myBluetoothAdapter!!.isEnabled) {
                    val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH)
                }else {

                    cmdUnlockSuccess = false
                    timerForUnlockSELRALIN()

                    EventBus.getDefault().post("check-connection-state")
                    myProgress!!.showProgress(this)

                }
            }else{
                if(myConnectionManager!!.isConnectingToInternet){
                    unlockDoorPerformAfterBtSuccess()
                }else{

                    BMHelper.showResponseErrorAlert(this@DriveBeginActivity, resources.getString(R.string.nointernet_text))
                }
            }

        }

        // Tapping the header returns to StartRentalActivity and finishes this screen, but only
        // when online. Offline, it shows the no-internet alert and stays.
        activity_drive_begin_LAY_sub_header!!.setOnClickListener {
            if (myConnectionManager!!.isConnectingToInternet) {
                val myIntent = Intent(this@DriveBeginActivity, StartRentalActivity::class.java)
                startActivity(myIntent)
                finish()
            } else {
                BMHelper.showResponseErrorAlert(this@DriveBeginActivity, resources.getString(R.string.nointernet_text))

            }

        }

        // Toggles between started and stopped. The icon flips even offline, but the server hears
        // "engine_started" or "engine_stopped" only when a connection is available at the time of
        // the tap.
        myStartBTN!!.setOnClickListener {
            if (!isStartFlag) {
                isStartFlag = true
                if (myConnectionManager!!.isConnectingToInternet) {
                    submitMoboKeyUpdate("engine_started")
                }
                // Below API 16 the older setBackgroundDrawable call is used; from 16 on the
                // background property is set instead.
                if (Build.VERSION.SDK_INT < 16) {
                    myStartBTN!!.setBackgroundDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.stopiconss))
                } else {
                    myStartBTN!!.background = ContextCompat.getDrawable(applicationContext, R.drawable.stopiconss)
                }

            } else {
                isStartFlag = false
                if (myConnectionManager!!.isConnectingToInternet) {
                    submitMoboKeyUpdate("engine_stopped")
                }
                if (Build.VERSION.SDK_INT < 16) {
                    myStartBTN!!.setBackgroundDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.icon_start_rental))
                } else {
                    myStartBTN!!.background = ContextCompat.getDrawable(applicationContext, R.drawable.icon_start_rental)
                }

            }
        }

    }

    override fun onStart() {
        super.onStart()
        println("$$$$----->>> onStart called")
    }

    override fun onStop() {
        super.onStop()
        println("$$$$----->>> onStop called")
    }

    override fun onRestart() {
        super.onRestart()
        println("$$$$----->>> onRestart called")
    }

    override fun onDestroy() {
        super.onDestroy()
        println("$$$$----->>> onDestroy called")
    }

    /* Enable GPS Service Methods */
    private var myGoogleApiClient: GoogleApiClient? = null
    var myLocationRequest: LocationRequest? = null
    var myResult: PendingResult<LocationSettingsResult>? = null

    /**
     * Request code of the location settings resolution dialog. A RESULT_OK for it in
     * onActivityResult resumes the end rental flow through moveToNextScreen.
     */
    val REQUEST_LOCATION = 199
    /**
     * Request code of the runtime location permission request. onRequestPermissionsResult matches
     * on it.
     */
    val PERMISSION_REQUEST_CODE = 111

    /**
     * Builds a high-accuracy location request (30 000 ms interval, 5 000 ms fastest) and asks the
     * settings API whether the device meets it. SUCCESS goes straight on to moveToNextScreen.
     * RESOLUTION_REQUIRED shows the system dialog, whose answer comes back through
     * onActivityResult. SETTINGS_CHANGE_UNAVAILABLE, or a failure to send the resolution intent,
     * ends the end rental flow with no message.
     */
    private fun enableGpsService() {
        myLocationRequest = LocationRequest.create()
        if (myLocationRequest != null) {
            myLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        if (myLocationRequest != null) {
            myLocationRequest!!.interval = (30 * 1000).toLong()
        }
        if (myLocationRequest != null) {
            myLocationRequest!!.fastestInterval = (5 * 1000).toLong()
        }
        val builder = LocationSettingsRequest.Builder().addLocationRequest(myLocationRequest!!)
        // Asks the settings dialog to appear without its "never" option.
        builder.setAlwaysShow(true)
        myResult = LocationServices.SettingsApi.checkLocationSettings(myGoogleApiClient, builder.build())
        if (myResult != null) {
            myResult!!.setResultCallback { result ->
                val status = result.getStatus()
                when (status.statusCode) {
                    LocationSettingsStatusCodes.SUCCESS -> moveToNextScreen()
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                    }
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                            status.startResolutionForResult(this@DriveBeginActivity, REQUEST_LOCATION)
                        } catch (e: IntentSender.SendIntentException) {

                        }
                }// Location settings are not satisfied. No way to fix the settings so don't show dialog.
            }
        }
    }


    private fun checkAccessFineLocationPermission(): Boolean {
        val accessFineLocationPermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
        return accessFineLocationPermission == PackageManager.PERMISSION_GRANTED
    }

    private fun checkAccessCoarseLocationPermission(): Boolean {
        val coarseLocationPermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        return coarseLocationPermission == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        // Handle Permission granted/rejected
        // Check if the only required permission has been granted
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked. That is fine location, because requestPermission lists
        // it first. A denial ends the end rental flow silently.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Permission is granted
               enableGpsService()
            }
        }
    }

    /**
     * Final gate before the end rental dialog, and it requires internet. With no address yet, it
     * sets locationIsEmpty and starts a lookup; the callBack opens the dialog when the lookup
     * completes. With an address already held, it opens the dialog at once.
     */
    fun moveToNextScreen(){
        if (myConnectionManager!!.isConnectingToInternet) {
            if(myCurrentAddressStr.equals("")){
                locationIsEmpty = true
                getAddress()
            }else {
                showConfirmationDialog()
            }
        } else {
            BMHelper.showResponseErrorAlert(this@DriveBeginActivity, resources.getString(R.string.nointernet_text))

        }
    }

    private fun requestPermission() {
        // Asks for both fine and coarse location, because askPermission goes on only when both are
        // granted.
        ActivityCompat.requestPermissions(
                this, // Activity
                arrayOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                ), // Permissions
                PERMISSION_REQUEST_CODE // Request code
        )
    }



    /**
     * Arms a 20 s watchdog with 1 s ticks; the ticks do nothing. For example, after a tap at 0 s,
     * a "lock-success" at 3 s cancels it. If no success has arrived by 20 s, onFinish hides the
     * progress, shows the red alert for 2000 ms and cycles SelraLinService according to
     * serviceStatus.
     */
    private fun timerForLockSELRALIN(){

        lockTimer = object : CountDownTimer(20 * 1000,1000) {
            override fun onFinish() {
                // cmdLockSuccess is read here on the main thread, where the timer callbacks run,
                // and is also written by the MAIN-mode subscriber, so no extra synchronisation is
                // involved.
                if(!cmdLockSuccess){

                    // SelraLinService is stopped only when it is running and serviceStatus is 1. It
                    // is started further down only when it is not running and serviceStatus is 0.
                    if(isMyServiceRunning(SelraLinService::class.java) && mySession!!.serviceStatus == 1) {
                        stopService(Intent(this@DriveBeginActivity, SelraLinService::class.java))
                    }

                    if (myProgress!!.isProgressShowing)
                    {
                        myProgress!!.hideProgress()
                    }

                    Alerter.create(this@DriveBeginActivity)
                        .setTitle("Info")
                        .setIcon(R.drawable.ic_cancel)
                        .setText(getString(R.string.activity_drive_begin_TXT_oor))
                        .setBackgroundColorRes(R.color.red_color) // or setBackgroundColorInt(Color.CYAN)
                        .setDuration(2000)
                        .show()

                    if(!isMyServiceRunning(SelraLinService::class.java) && mySession!!.serviceStatus == 0) {
                        val startIntent = Intent(this@DriveBeginActivity, SelraLinService::class.java)
                        startService(startIntent)
                    }

                }
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
        lockTimer!!.start()

    }

    /**
     * Same 20 s watchdog as timerForLockSELRALIN, guarded by cmdUnlockSuccess instead.
     */
    private fun timerForUnlockSELRALIN(){

        unLockTimer= object : CountDownTimer(20 * 1000,1000) {
            override fun onFinish() {
                // The same steps as the lock watchdog. Only the flag and the timer field differ.
                if(!cmdUnlockSuccess){

                    if(isMyServiceRunning(SelraLinService::class.java) && mySession!!.serviceStatus == 1) {
                        stopService(Intent(this@DriveBeginActivity, SelraLinService::class.java))
                    }

                    if (myProgress!!.isProgressShowing)
                    {
                        myProgress!!.hideProgress()
                    }


                    Alerter.create(this@DriveBeginActivity)
                        .setTitle("Info")
                        .setIcon(R.drawable.ic_cancel)
                        .setText(getString(R.string.activity_drive_begin_TXT_oor))
                        .setBackgroundColorRes(R.color.red_color) // or setBackgroundColorInt(Color.CYAN)
                        .setDuration(2000)
                        .show()

                    if(!isMyServiceRunning(SelraLinService::class.java) && mySession!!.serviceStatus == 0) {
                        val startIntent = Intent(this@DriveBeginActivity, SelraLinService::class.java)
                        startService(startIntent)
                    }

                }
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }
        unLockTimer!!.start()

    }

    /**
     * Each resume restarts session polling and subscribes to EventBus events. With the mobo key
     * "on", it also prompts for Bluetooth if it is off and starts SelraLinService if it is not
     * running.
     */
    override fun onResume() {
        super.onResume()
        println("$$$$----->>> onResume called")
        checkSessionInfo()
        // Registration here is paired with the unregister call in onPause. Replies posted while
        // the screen is paused are therefore not delivered to this activity.
        EventBus.getDefault().register(this)
        if(mySession!!.moboKeyState.equals("on",true)) {
            if (!myBluetoothAdapter!!.isEnabled) {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH)
            }

            if(!isMyServiceRunning(SelraLinService::class.java)) {
                val startIntent = Intent(this, SelraLinService::class.java)
                startService(startIntent)
            }
        }
    }

    /**
     * Each pause stops the polling executor and stops listening to EventBus. With the mobo key
     * "on", it may also stop the service.
     */
    override fun onPause() {
        super.onPause()
        println("$$$$----->>> onPause called")
        // A shut-down executor cannot run new tasks, which is why checkSessionInfo builds a new
        // pool on every resume. Calls already enqueued still deliver their callbacks.
        scheduleTaskExecutor.shutdown()
        EventBus.getDefault().unregister(this)
        if(mySession!!.moboKeyState.equals("on",true)) {
            // SelraLinService is stopped on pause only when serviceStatus is 0.
            if(mySession!!.serviceStatus == 0) {
                stopService(Intent(this@DriveBeginActivity, SelraLinService::class.java))
            }
        }

    }



    /**
     * Schedules getSessionInfo on a new pool with a core size of 15 threads.
     */
    private fun checkSessionInfo() {
        scheduleTaskExecutor = Executors.newScheduledThreadPool(15)

        // This schedule a runnable task every 15 seconds
        scheduleTaskExecutor.scheduleAtFixedRate({

            getSessionInfo()

        }, 0, 15, TimeUnit.SECONDS)
    }

    /**
     * Asks the server whether this login session is still valid, sending the auth token and the
     * FCM device token. It is called from the executor thread, and Retrofit on Android delivers
     * the callback on the main thread. Only status "0" is acted on; other statuses, unreadable
     * bodies and network failures are ignored.
     */
    private fun getSessionInfo(){
        var apiInterface = ApiClient.getClient()!!.create(APIInterface::class.java)
        val headers = HashMap<String, String>()
        headers["Auth"] = mySession!!.commonToken
        val params = HashMap<String, String>()
        params["device_token"] = mySession!!.fcmToken

        val myResponseCall = apiInterface.getSessionInfo(headers, params)
        myResponseCall.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if (response.body() != null) {
                        var json_response = response.body()!!.string()
                        val jsonObj = JSONObject(json_response)
                        if (jsonObj.getString("status") == "0") {

                            // The FCM token is saved before the session is cleared and written
                            // back afterwards. It is therefore still available as device_token
                            // after the user logs in again.
                            val preservetoken = mySession!!.fcmToken
                            mySession!!.putLoginStatus(false)
                            mySession!!.clear()
                            mySession!!.putFCMToken(preservetoken)
                            val mainIntent = Intent(this@DriveBeginActivity, LoginActivity::class.java)
                            // These flags start LoginActivity as a fresh task and remove this
                            // screen and the rest of the back stack.
                            mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(mainIntent)
                        }

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }
        })
    }

    /**
     * Back is allowed only when online, and it leads to StartRentalActivity rather than to
     * whatever was below. Offline, the press is swallowed and an alert is shown.
     */
    override fun onBackPressed() {

        if (myConnectionManager!!.isConnectingToInternet) {
            super.onBackPressed()
            val myIntent = Intent(this@DriveBeginActivity, StartRentalActivity::class.java)
            startActivity(myIntent)
            finish()
        } else {
            BMHelper.showResponseErrorAlert(this@DriveBeginActivity, resources.getString(R.string.nointernet_text))

        }
    }

    /**
     * Handles the string events exchanged with SelraLinService, on the main thread. A connection
     * event ("ConnectionState-true" or "connected") sends the pending command. A success event
     * cancels its watchdog, hides the progress, shows an alert and applies the new state through
     * the perform method. "failed" only hides the progress and alerts, without cancelling the
     * watchdog, so onFinish still runs at the 20 s mark. Strings that match no branch are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String?) {
        if (event.equals("ConnectionState-true")) {
            println("connection state true")
            isConnected = true
            // When neither flag is set, for example on a connection event with no tap pending, no
            // command is sent.
            if(lockClicked)
                EventBus.getDefault().post("lock")
            else if(unLockClicked)
                EventBus.getDefault().post("unlock-all")
        }else if (event.equals("ConnectionState-false")) {
            println("connection state false")
            isConnected = false
            // Asks the service to connect. The follow-up comes back as "connected", which the
            // branch further down handles like "ConnectionState-true".
            EventBus.getDefault().post("connect")
        }else if (event.equals("lock-success")) {
            cmdLockSuccess = true
            if(lockTimer != null)
                lockTimer!!.cancel()
            println("lock success")
            if (myProgress!!.isProgressShowing)
            {
                myProgress!!.hideProgress()
            }

            Alerter.create(this)
                .setTitle("Info")
                .setText(getString(R.string.activity_drive_begin_TXT_locked))
                .setBackgroundColorRes(R.color.colorPrimary) // or setBackgroundColorInt(Color.CYAN)
                .setDuration(2000)
                .show()

            println("--->>>lock success in activity")
            // After a Bluetooth success, this also reports "locked" to the server when online.
            // submitMoboKeyUpdate shows no progress or alert in that call, because the mobo key is
            // "on".
            lockDoorPerformAfterBtSuccess()
        }else if (event.equals("unLockAll-success")) {
            cmdUnlockSuccess = true
            if(unLockTimer != null)
                unLockTimer!!.cancel()
            println("unlock success")
            if (myProgress!!.isProgressShowing)
            {
                myProgress!!.hideProgress()
            }

            Alerter.create(this)
                .setTitle("Info")
                .setText(getString(R.string.activity_drive_begin_TXT_unlocked))
                .setBackgroundColorRes(R.color.colorPrimary) // or setBackgroundColorInt(Color.CYAN)
                .setDuration(2000)
                .show()
            println("--->>>unlock success in activity")
            unlockDoorPerformAfterBtSuccess()
        }else if (event.equals("connected")) {
            println("connected success")
            isConnected = true
            if(lockClicked)
                EventBus.getDefault().post("lock")
            else if(unLockClicked)
                EventBus.getDefault().post("unlock-all")
        }else if (event.equals("failed")) {
            if (myProgress!!.isProgressShowing)
            {
                myProgress!!.hideProgress()
            }

            Alerter.create(this)
                .setTitle("Info")
                .setIcon(R.drawable.ic_cancel)
                .setText(getString(R.string.activity_drive_begin_TXT_went_wrong))
                .setBackgroundColorRes(R.color.red_color) // or setBackgroundColorInt(Color.CYAN)
                .setDuration(2000)
                .show()
        }else if (event.equals("failed-disconnected")) {
            isConnected = false
            // Each "failed-disconnected" event starts its own reconnect loop through
            // reconnectSelraLinInBackground.
            selralinIsDisconnected = true
            stopHandler = false
            reconnectSelraLinInBackground()
        }else if (event.equals("re-connected")) {
            isConnected = true
            selralinIsDisconnected = false
            stopHandler = true
        }

    }

    /**
     * True from "failed-disconnected" until "re-connected".
     */
    var selralinIsDisconnected = false
    /**
     * Runs DriveBeginReconnectSelraLinTask, which posts "re-connect" every 20 s until
     * "re-connected" sets stopHandler. The Handler is created on the thread calling this method,
     * which is the main thread when it comes from the MAIN-mode subscriber, so each check runs there.
     */
    fun reconnectSelraLinInBackground() {

        val handler = Handler()
        // The first "re-connect" is posted immediately. The task then re-posts itself every
        // 20000 ms.
        handler.post(DriveBeginReconnectSelraLinTask(handler, this))
    }

    /**
     * To check whether the service is running are not
     */
    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        // Walks the running services and compares fully qualified class names, returning on the
        // first match. On newer Android versions, getRunningServices returns only the caller's own
        // services, and that still covers SelraLinService.
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Shared by both lock paths: the Bluetooth "lock-success" event and the direct server path. It
     * highlights the lock label, stores "locked" for classAndWidgetInitialize to restore, and
     * reports to the server when online.
     */
    fun lockDoorPerformAfterBtSuccess() {


        activity_drive_begin_TXT_unlock!!.setTextColor(applicationContext.getColor(R.color.black))
        activity_drive_begin_TXT_lock!!.setTextColor(applicationContext.getColor(R.color.teal_color))

                // Offline, the UI and session still show locked; only the server report is
                // skipped.
                if (myConnectionManager!!.isConnectingToInternet) {
                    submitMoboKeyUpdate("locked")
                }
                lockedorunlocked = 0


                mySession!!.putLockedState("locked")
                if (Build.VERSION.SDK_INT < 16) {
                    lockdoor!!.setBackgroundDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.bluedoorlocked))
                    unlockdoor!!.setBackgroundDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.bluedoorunlock))
                } else {
                    lockdoor!!.background = ContextCompat.getDrawable(applicationContext, R.drawable.bluedoorlocked)
                unlockdoor!!.setBackgroundDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.bluedoorunlock))
                }

    }

    /**
     * Mirror of lockDoorPerformAfterBtSuccess. It highlights the unlock label, stores "unlocked",
     * sets lockedorunlocked to 1 and reports "unlocked".
     */
    fun unlockDoorPerformAfterBtSuccess() {


        activity_drive_begin_TXT_unlock!!.setTextColor(applicationContext.getColor(R.color.teal_color))
        activity_drive_begin_TXT_lock!!.setTextColor(applicationContext.getColor(R.color.black))

                if (myConnectionManager!!.isConnectingToInternet) {
                    submitMoboKeyUpdate("unlocked")
                }


                mySession!!.putLockedState("unlocked")
                lockedorunlocked = 1
                if (Build.VERSION.SDK_INT < 16) {
                    lockdoor!!.setBackgroundDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.icon_door_lock))
                    unlockdoor!!.setBackgroundDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.icon_door_unlock))
                } else {
                    lockdoor!!.background = ContextCompat.getDrawable(applicationContext, R.drawable.icon_door_lock)
                unlockdoor!!.setBackgroundDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.icon_door_unlock))
                }

    }

    /**
     * Method to include all initializations
     */
    private fun classAndWidgetInitialize() {
        // The helpers are created first because the restore steps below use them. The views are
        // bound next, and the stored state is applied last.
        myProgress = ShowProgress()
        myStationInfoList = ArrayList()
        myGPSTracker = GPSTracker(this@DriveBeginActivity)
        myConnectionManager = ConnectionDetector(this@DriveBeginActivity)

        activity_drive_begin_LAY_sub_header = findViewById(R.id.activity_drive_begin_LAY_sub_header)
        avi = findViewById(R.id.avi)
        myStartBTN = findViewById(R.id.activity_drive_begin_IMG_start)
        myReservationBTN = findViewById(R.id.activity_drive_begin_BTN_reservation)
        myEndRentalBTN = findViewById(R.id.activity_drive_begin_BTN_end_rental)
        myPlateNumberTXT = findViewById(R.id.activity_drive_begin_BTN_model_number)
        myEndRentalParentLAY = findViewById(R.id.activity_drive_begin_LAY_reservation)
        myCallLAY = findViewById(R.id.activity_drive_begin_LAY_call)
        myFAQLAY = findViewById(R.id.activity_drive_begin_LAY_faq)

        lockdoor = findViewById(R.id.lockdoor)
        unlockdoor = findViewById(R.id.unlockdoor)
        activity_drive_begin_TXT_lock = findViewById(R.id.activity_drive_begin_TXT_lock)
        activity_drive_begin_TXT_unlock = findViewById(R.id.activity_drive_begin_TXT_unlock)

        myCallLAY!!.setOnClickListener(this@DriveBeginActivity)
        myFAQLAY!!.setOnClickListener(this@DriveBeginActivity)
        // Shows the plate number from the vehicle details stored in the session.
        myPlateNumberTXT!!.text = mySession!!.vehicleDetails.vehicleLicensePlate
        myReservationBTN!!.setOnClickListener(this@DriveBeginActivity)
        myEndRentalBTN!!.setOnClickListener(this@DriveBeginActivity)

        // Restores the engine button. An empty state leaves the layout's icon and isStartFlag
        // false. "started", in any case, shows the stop icon and sets the flag. Any other
        // non-empty value shows the start icon.
        if (mySession!!.engineStartedState != ("")) {
            if (mySession!!.engineStartedState.equals("started", true)) {
                isStartFlag = true
                if (Build.VERSION.SDK_INT < 16) {
                    myStartBTN!!.setBackgroundDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.stopiconss))
                } else {
                    myStartBTN!!.background = ContextCompat.getDrawable(applicationContext, R.drawable.stopiconss)
                }
            } else {
                isStartFlag = false
                if (Build.VERSION.SDK_INT < 16) {
                    myStartBTN!!.setBackgroundDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.icon_start_rental))
                } else {
                    myStartBTN!!.background = ContextCompat.getDrawable(applicationContext, R.drawable.icon_start_rental)
                }
            }

        }
            // Restores the door labels and icons from the stored locked state. A value other than
            // "locked" or "unlocked" leaves the layout defaults untouched.
            if (mySession!!.lockedState.equals("locked", true)) {
                activity_drive_begin_TXT_unlock!!.setTextColor(applicationContext.getColor(R.color.black))
                activity_drive_begin_TXT_lock!!.setTextColor(applicationContext.getColor(R.color.teal_color))
                if (Build.VERSION.SDK_INT < 16) {
                    lockdoor!!.setBackgroundDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.bluedoorlocked))
                    unlockdoor!!.setBackgroundDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.bluedoorunlock))
                } else {
                    lockdoor!!.background = ContextCompat.getDrawable(applicationContext, R.drawable.bluedoorlocked)
                unlockdoor!!.setBackgroundDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.bluedoorunlock))
                }
            } else if (mySession!!.lockedState.equals("unlocked", true)) {
                activity_drive_begin_TXT_unlock!!.setTextColor(applicationContext.getColor(R.color.teal_color))
            activity_drive_begin_TXT_lock!!.setTextColor(applicationContext.getColor(R.color.black))
                if (Build.VERSION.SDK_INT < 16) {
                    lockdoor!!.setBackgroundDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.icon_door_lock))
                    unlockdoor!!.setBackgroundDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.icon_door_unlock))
                } else {
                    lockdoor!!.background = ContextCompat.getDrawable(applicationContext, R.drawable.icon_door_lock)
                unlockdoor!!.setBackgroundDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.icon_door_unlock))
                }
            }

            /*
             * Disable the end button if parking has been provided to the vehicle*/
            if (mySession!!.isParkingReservationIn) {
                myEndRentalParentLAY!!.alpha = 0.5f
                myEndRentalParentLAY!!.isClickable = false
                myEndRentalBTN!!.isClickable = false
                myEndRentalBTN!!.isEnabled = false
            }
            // Prefetches the address so that an end rental usually finds myCurrentAddressStr
            // already filled and skips the wait in moveToNextScreen.
            getAddress()
            // The comparison is case-sensitive: only exactly "off" hides the end rental section,
            // and any other value shows it.
            if(mySession!!.isReservationState.equals("off")){
                myEndRentalParentLAY!!.visibility = View.GONE
            }else{
                myEndRentalParentLAY!!.visibility = View.VISIBLE
            }


    }

    /**
     * Does nothing offline. Online, it waits 500 ms on a main-thread Handler before reading the
     * GPSTracker coordinates, then hands them to GeocoderHelper. The result arrives in callBack.
     */
    private fun getAddress(){
        if (myConnectionManager!!.isConnectingToInternet) {
            Handler().postDelayed(
                {
                    GeocoderHelper().fetchCityName(this@DriveBeginActivity,myGPSTracker!!.latitude, myGPSTracker!!.longitude, callBack)

                },
                500
            )
        }
    }

    /**
     * Receives the geocoder result. onComplete stores the address, and opens the confirmation
     * dialog only if moveToNextScreen was waiting for it. onError only logs, so the address and
     * locationIsEmpty stay as they were and no dialog opens.
     */
    var callBack: CallBack = object : CallBack {
        override fun onComplete(s: String) {

            myCurrentAddressStr = s

            if(locationIsEmpty)
            showConfirmationDialog()
        }

        override fun onError(errorMsg: String) {

            println( "error msg: "+errorMsg)
        }
    }



    /* OnClickListener Methods Declarations */
    override fun onClick(v: View) {
        // Routes the clicks for call, FAQ, parking reservation and end rental. These are the four
        // views registered with this activity as listener in classAndWidgetInitialize.
        when (v.id) {

            R.id.activity_drive_begin_LAY_call -> {
                val intent = Intent(Intent.ACTION_DIAL)
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                intent.data = Uri.parse("tel:" + mySession!!.contactNumber)
                startActivity(intent)
            }
            R.id.activity_drive_begin_LAY_faq -> if (myConnectionManager!!.isConnectingToInternet) {
                val myIntent = Intent(this@DriveBeginActivity, ReportSupportActivity::class.java)
                startActivity(myIntent)
            } else {
                BMHelper.showResponseErrorAlert(this@DriveBeginActivity, resources.getString(R.string.nointernet_text))

            }
            R.id.activity_drive_begin_BTN_reservation -> {
                val myIntent = Intent(this@DriveBeginActivity, ParkingReservationActivity::class.java)
                // Request code 101 is matched in onActivityResult. A RESULT_OK with data disables
                // the end rental controls.
                startActivityForResult(myIntent, 101)
            }

            R.id.activity_drive_begin_BTN_end_rental -> {
                    if (myConnectionManager!!.isConnectingToInternet) {

                        // Starts the chain askPermission, then enableGpsService, then
                        // moveToNextScreen, then showConfirmationDialog, then
                        // submitEndRentalValues. Each step either continues or stops.
                        askPermission()
                    } else {
                        BMHelper.showResponseErrorAlert(this@DriveBeginActivity, resources.getString(R.string.nointernet_text))

                    }


            }
        }
    }

    /**
     * From Android M on, both location permissions must already be granted to go on; otherwise
     * they are requested and the flow resumes in onRequestPermissionsResult. Below M, permissions
     * are granted at install, so the settings check runs directly.
     */
    private fun askPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val fineLocation = checkAccessFineLocationPermission()
            val coarseLocation = checkAccessCoarseLocationPermission()
            if (fineLocation && coarseLocation) {
                enableGpsService()
            } else {
                requestPermission()
            }
        } else {
            enableGpsService()
        }
    }

    private fun showConfirmationDialog() {

        // Cleared first, so that a later geocoder result does not open a second dialog.
        locationIsEmpty = false

        /**
         * Submit the list of values in the service call after confirming*/

        val pDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(applicationContext.getString(R.string.app_name))
                .setContentText("Are you sure?\nYou want to End Rental!")
                .setConfirmText("Yes")
                .setCancelText("No")
                .setConfirmClickListener {pDialog ->
                    pDialog.dismiss()
                    submitEndRentalValues()
                }
                .setCancelClickListener {pDialog -> pDialog.dismiss() }
        // setCancelable(false) means back and outside taps do not dismiss it; only Yes or No
        // closes it.
        pDialog.show()
        pDialog.setCancelable(false)
    }

    /**
     * Posts an action for the current rental. On success, it stores the refreshed token from
     * commonArr. Status "0" and unreadable bodies are ignored, and the progress is hidden on every
     * outcome.
     */
    private fun submitMoboKeyEndUpdate(aStatusStr: String){

        myProgress!!.showProgress(this@DriveBeginActivity)
        var apiInterface = ApiClient.getClient()!!.create(APIInterface::class.java)
        val headers = HashMap<String, String>()

        headers["Auth"] = mySession!!.commonToken
        headers["Device-Info"] = mySession!!.getDeviceInfo()!!
        val params = HashMap<String, String>()
        params["rental_id"] = mySession!!.rentalID
        params["action"] = aStatusStr

        val myResponseCall = apiInterface.updateMobokey(headers, params)
        myResponseCall.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if (myProgress!!.isProgressShowing) {
                        myProgress!!.hideProgress()
                    }
                    if (response.body() != null) {
                        var json_response = response.body()!!.string()
                        try {
                            val jsonObj = JSONObject(json_response)
                            if (jsonObj.getString("status") == "1") {

                                val commonArr = jsonObj.getJSONObject("commonArr")
                                // Each status "1" response carries a new token in commonArr.token.
                                // Storing it makes the next request's Auth header use the current
                                // value.
                                mySession!!.putCommonToken(commonArr.getString("token"))

                            } else if (jsonObj.getString("status") == "0") {


                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                } catch (e: IOException) {
                    e.printStackTrace()

                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (myProgress!!.isProgressShowing) {
                    myProgress!!.hideProgress()
                }
            }
        })
    }

    /**
     * Handles three cases. Request 101 with RESULT_OK and data disables end rental, like an
     * existing parking reservation does. RESULT_OK from the location settings dialog resumes
     * moveToNextScreen. Every other request code or result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        println("---- result code "+resultCode)
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                myEndRentalParentLAY!!.alpha = 0.5f
                myEndRentalParentLAY!!.isClickable = false
                myEndRentalBTN!!.isClickable = false
                myEndRentalBTN!!.isEnabled = false
            }
        }
        else if(requestCode == REQUEST_LOCATION && resultCode == Activity.RESULT_OK){
            moveToNextScreen()
        }

    }



    /**
     * Ends the rental on the server with the rental id, the resolved address and the current GPS
     * coordinates. Status "2" means stations are offered: they are parsed into myStationInfoList
     * and ListReservationActivity opens. Status "1" opens DamageReportActivity. Any other status,
     * an empty body or a failure leaves the user on this screen.
     */
    private fun submitEndRentalValues() {

        myProgress!!.showProgress(this@DriveBeginActivity)
        var apiInterface = ApiClient.getClient()!!.create(APIInterface::class.java)
        val headers = HashMap<String, String>()

        headers["Auth"] = mySession!!.commonToken
        headers["Device-Info"] = mySession!!.getDeviceInfo()!!
        val params = HashMap<String, String>()
        params["rental_id"] = mySession!!.rentalID
        params["address"] = myCurrentAddressStr
        // String concatenation turns each coordinate into its decimal text for the form
        // parameters.
        params["lat"] = "" + myGPSTracker!!.latitude
        params["lng"] = "" + myGPSTracker!!.longitude

        val myResponseCall = apiInterface.endRentalValues(headers, params)
        myResponseCall.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if (myProgress!!.isProgressShowing) {
                        myProgress!!.hideProgress()
                    }
                    if (response.body() != null) {

                        var json_response = response.body()!!.string()
                        try {
                            val jsonObj = JSONObject(json_response)
                            if (jsonObj.getString("status") == "2") {

                                var commonArr = jsonObj.getJSONObject("commonArr")
                                mySession!!.putCommonToken(commonArr.getString("token"))

                                val jsonArray = jsonObj.getJSONArray("response")
                                // An empty array skips parsing, so myStationInfoList is sent as it
                                // stands (an empty list, "[]", if nothing was parsed earlier).
                                if (jsonArray.length() > 0) {
                                    myStationInfoList!!.clear()
                                    var stationInfoPojo: StationInfoPojo? = null
                                    var parkingInfoList: ArrayList<ParkingInfoPojo>?
                                    var parkingInfoPojo: ParkingInfoPojo?
                                    var json_object: JSONObject? = null
                                    var jsonobj_location: JSONObject? = null
                                    var jsonarr_parking: JSONArray? = null
                                    for (i in 0 until jsonArray.length()) {
                                        // A new list is made for each station, so stations never
                                        // share parkings. For example, two stations with 3 and 0
                                        // parkings give two StationInfoPojo, the first holding 3
                                        // ParkingInfoPojo and the second an empty list.
                                        parkingInfoList = ArrayList<ParkingInfoPojo>()
                                        json_object = jsonArray.getJSONObject(i)

                                        stationInfoPojo = StationInfoPojo()
                                        stationInfoPojo.setStationInfoId(json_object.getString("station_id"))
                                        stationInfoPojo.setStationInfoName(json_object.getString("name"))
                                        stationInfoPojo.setStationInfoStreet(json_object.getString("street"))
                                        stationInfoPojo.setStationInfoCity(json_object.getString("city"))
                                        stationInfoPojo.setStationInfoZipCode(json_object.getString("zipcode"))
                                        stationInfoPojo.setStationDistance(json_object.getString("distance"))
                                        stationInfoPojo.setStationInfoAddress(json_object.getString("address"))

                                        jsonobj_location = json_object.getJSONObject("location")
                                        stationInfoPojo.setStationInfoLatitude(jsonobj_location.getString("lat"))
                                        stationInfoPojo.setStationInfoLongitude(jsonobj_location.getString("lng"))
                                        jsonarr_parking = json_object.getJSONArray("parkings")
                                        if (jsonarr_parking.length() > 0) {
                                            for (j in 0 until jsonarr_parking.length()) {
                                                val json_parking = jsonarr_parking.getJSONObject(j)
                                                parkingInfoPojo = ParkingInfoPojo()
                                                parkingInfoPojo.setParkingInfoId(json_parking.getString("parking_id"))
                                                parkingInfoPojo.setPartkingStationID(json_parking.getString("station_id"))
                                                // The parking's station name comes from the
                                                // enclosing station object, not from the parking
                                                // entry.
                                                parkingInfoPojo.setParkingStationName(json_object.getString("name"))
                                                parkingInfoPojo.setParkingInfoName(json_parking.getString("name"))
                                                parkingInfoPojo.setParkingStatusOrder(json_parking.getString("order"))
                                                parkingInfoPojo.setParkingInfoStatus(json_parking.getString("parking_status"))
                                                parkingInfoPojo.setParkingLightColor(json_parking.getString("light_color"))




                                                parkingInfoList.add(parkingInfoPojo)

                                            }


                                        }


                                        stationInfoPojo.setParkinginfo(parkingInfoList)
                                        myStationInfoList!!.add(stationInfoPojo)
                                    }


                                    if (myProgress!!.isProgressShowing) {
                                        myProgress!!.hideProgress()
                                    }

                                    val myIntent = Intent(this@DriveBeginActivity, ListReservationActivity::class.java)
                                    // The parsed stations travel as a Gson JSON string under the
                                    // extra "RESERVATION_LIST".
                                    myIntent.putExtra("RESERVATION_LIST", Gson().toJson(myStationInfoList))
                                    startActivity(myIntent)
                                } else {
                                    val myIntent = Intent(this@DriveBeginActivity, ListReservationActivity::class.java)
                                    myIntent.putExtra("RESERVATION_LIST", Gson().toJson(myStationInfoList))
                                    startActivity(myIntent)
                                }


                            } else if (jsonObj.getString("status") == "1") {
                                val myIntent = Intent(this@DriveBeginActivity, DamageReportActivity::class.java)
                                startActivity(myIntent)

                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()

                        }

                    }
                } catch (e: IOException) {
                    e.printStackTrace()

                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (myProgress!!.isProgressShowing) {
                    myProgress!!.hideProgress()
                }
            }
        })
    }

    /**
     * The GoogleApiClient callbacks do nothing. The client is only used for the location settings
     * check.
     */
    override fun onConnected(bundle: Bundle?) {

    }

    override fun onConnectionSuspended(i: Int) {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }



    /**
     * Reports a door or engine action ("locked", "unlocked", "engine_started", "engine_stopped")
     * for the current rental. A progress dialog and a success alert appear only when the mobo key
     * is not "on", because the Bluetooth path already shows its own progress and alert in
     * onMessageEvent. A status "1" reply also refreshes the stored token.
     */
    private fun submitMoboKeyUpdate(aStatusStr: String){

        if(!mySession!!.moboKeyState.equals("on",true))
            myProgress!!.showProgress(this@DriveBeginActivity)
        var apiInterface = ApiClient.getClient()!!.create(APIInterface::class.java)
        val headers = HashMap<String, String>()

        headers["Auth"] = mySession!!.commonToken
        headers["Device-Info"] = mySession!!.getDeviceInfo()!!


        val params = HashMap<String, String>()
        params["rental_id"] = mySession!!.rentalID
        params["action"] = aStatusStr

        val myResponseCall = apiInterface.updateMobokey(headers, params)
        myResponseCall.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if (!mySession!!.moboKeyState.equals("on",true)) {

                        if (myProgress!!.isProgressShowing) {
                            myProgress!!.hideProgress()
                        }
                    }
                    if (response.body() != null) {

                        var json_response = response.body()!!.string()
                        try {
                            val jsonObj = JSONObject(json_response)
                            if (jsonObj.getString("status") == "1") {

                                val commonArr = jsonObj.getJSONObject("commonArr")
                                mySession!!.putCommonToken(commonArr.getString("token"))
                                if (!mySession!!.moboKeyState.equals("on",true)) {

                                    // The comparisons are exact. Engine actions match neither
                                    // branch, so they refresh the token without an alert.
                                    if (aStatusStr.equals("locked")) {

                                        Alerter.create(this@DriveBeginActivity)
                                                .setTitle("Info")
                                                .setText(getString(R.string.activity_drive_begin_TXT_locked))
                                                .setBackgroundColorRes(R.color.colorPrimary) // or setBackgroundColorInt(Color.CYAN)
                                                .setDuration(2000)
                                                .show()

                                    } else if (aStatusStr.equals("unlocked")) {

                                        Alerter.create(this@DriveBeginActivity)
                                                .setTitle("Info")
                                                .setText(getString(R.string.activity_drive_begin_TXT_unlocked))
                                                .setBackgroundColorRes(R.color.colorPrimary) // or setBackgroundColorInt(Color.CYAN)
                                                .setDuration(2000)
                                                .show()

                                    }
                                }

                            } else if (jsonObj.getString("status") == "0") {


                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                } catch (e: IOException) {
                    e.printStackTrace()

                }

            }

            // On a network failure, any progress that is showing is hidden, whatever the mobo key
            // state. Nothing is retried and no alert is shown.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (myProgress!!.isProgressShowing) {
                    myProgress!!.hideProgress()
                }
            }
        })
    }
}
