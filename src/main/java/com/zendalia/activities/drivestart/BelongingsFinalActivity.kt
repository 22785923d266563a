/*
 * Runs the end-of-rental screen. It shows the saved belongings checklist, locks the car through
 * the key service when the session's key state is "on", and then sends the end-rental request.
 * Lifecycle calls set up the parts: onCreate binds the checklist from the session, onResume starts
 * 15-second session polling and the key service and asks for the connection state, and onPause
 * undoes both. All key-service traffic goes as plain strings over the default EventBus, and
 * onMessageEvent handles every reply. lockClicked, cmdSuccess, isConnected, selralinIsDisconnected
 * and stopHandler link the button, the 20-second lock timer, the reconnect loop and the replies. A
 * successful submit shows a dialog that clears the rental's session values and returns to
 * NavigationDrawerActivity.
 */
package com.zendalia.activities.drivestart

import Utils.ConnectionDetector
import Utils.ShowProgress

import android.app.ActivityManager
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zendalia.SelraLinService
import com.zendalia.NavigationDrawerActivity
import com.zendalia.R
import com.zendalia.activities.login.LoginActivity
import com.zendalia.activities.login.SplashActivity
import com.zendalia.adapters.cinfrmationadapter
import com.zendalia.commonvalues.BMHelper
import com.zendalia.pojo.VehicleDetailPojo
import com.zendalia.pojo.confirmationpojo
import com.zendalia.reftrofit.APIInterface
import com.zendalia.reftrofit.ApiClient
import com.zendalia.textview.CustomButton
import com.bumptech.glide.Glide
import com.tapadoo.alerter.Alerter
import com.wang.avi.AVLoadingIndicatorView

import java.io.IOException
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BelongingsFinalActivity : AppCompatActivity() {
    var mContext: Context? = null
    var mySession: com.zendalia.preference.SharedPreference? = null
    private var scheduleTaskExecutor:ScheduledExecutorService? = null
    private var myBackLAY: LinearLayout? = null
    /**
     * Together with isConnected this decides whether the reconnect loop posts "re-connect": both
     * must show a disconnected key.
     */
    var selralinIsDisconnected = false
    /**
     * While false, the loop in reconnectSelraLinInBackground re-posts itself; "re-connected" and
     * onDestroy set it true to end the loop, and "failed-disconnected" sets it false before
     * starting one.
     */
    var stopHandler: Boolean = false
    /**
     * Read from the session in onCreate and handed to the RecyclerView adapter; "index,state"
     * events replace its entries, and the lock button reads each entry's setchecked value.
     */
    var confirmationpojoarray = ArrayList<confirmationpojo>()
    private var confirmationslist: RecyclerView? = null
    var myBelongingsSelectedStr: String = "0"
    private var myPluginSelectedStr: String? = "0"
    private var myCleanedSelectedStr: String? = "0"
    var myLockendBTN: CustomButton? = null
    var myProgress: ShowProgress? = null
    /**
     * Set true only by "lock-final-screen-success"; the lock timer's onFinish shows the
     * out-of-range alert only while it is still false.
     */
    var cmdSuccess = false
    /**
     * Set only by the lock button and reset on each resume, so a connection reply sends
     * "lock-final-screen" only after the button was pressed.
     */
    var lockClicked = false
    private var myConnectionManager: ConnectionDetector? = null
    /**
     * Request code passed with the system prompt to turn on Bluetooth, from both onResume and the
     * lock button.
     */
    private val REQUEST_ENABLE_BLUETOOTH = 193
    var onetimerun: Int = 0
    private var myBluetoothAdapter: BluetoothAdapter? = null
    var timer: CountDownTimer? = null
    /**
     * Scratch list rebuilt on each lock-button click from the checklist states and cleared at the
     * end of the click.
     */
    var list = ArrayList<Boolean>()
    /**
     * Changes only when every checklist entry is exactly "checked" or "unchecked"; otherwise the
     * value from the last click stays.
     */
    var allCheckBoxIsNotChecked = false
    var avi: AVLoadingIndicatorView? = null
    var retryscan: Int = 0
    var keyclient: Boolean = false
    var operationtype: Int = 0
    var animImg: ImageView? = null
    var bgTint: View? = null
    var cardView: CardView? = null
    /**
     * Set in onResume from the session's key state and read in onPause to decide whether to stop
     * the key service.
     */
    var mobokeyStateIsEnabled: Boolean = true
    var isConnected: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance starts SplashActivity and finishes this one.
        if (savedInstanceState !=null)
        {
            val intent = Intent(this, SplashActivity::class.java)
            startActivity(intent)
            finish()
        }
        setContentView(R.layout.activity_end_belongings)
        mContext = this@BelongingsFinalActivity
        confirmationpojoarray.clear()
        mySession = com.zendalia.preference.SharedPreference(mContext)
        myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        confirmationpojoarray = mySession!!.getconfirmationarray()
        classAndWidgetInitialize()
        var adapter: cinfrmationadapter = cinfrmationadapter(mContext, confirmationpojoarray)
        confirmationslist!!.layoutManager = LinearLayoutManager(mContext)
        confirmationslist!!.adapter = adapter


    }

    override fun onResume() {
        super.onResume()
        checkSessionInfo()
        val eventBus = EventBus.getDefault()
        eventBus.register(this)
        // Everything up to the else runs only while the key state is "on": the Bluetooth prompt,
        // starting the service and the connection-state query.
        if (mySession!!.getMoboKeyState().equals("on", ignoreCase = true)){
            mobokeyStateIsEnabled = true

        if (!myBluetoothAdapter!!.isEnabled) {
            var enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);

        }

        // The service starts only when no running service has its class name and the session
        // status is 0.
        if (!isMyServiceRunning(SelraLinService::class.java) && mySession!!.getServiceStatus() == 0) {
            val serviceIntent = Intent(this, SelraLinService::class.java)
            startService(serviceIntent)

        }

        // The reply comes back as "ConnectionState-true" or "ConnectionState-false" in
        // onMessageEvent. It only connects the key: the lock waits for the lock-and-end button.
        lockClicked = false
        eventBus.post("check-connection-state")

        }
        else{
            mobokeyStateIsEnabled = false
        }
    }


    override fun onPause() {
        super.onPause()
        // Ends the polling that checkSessionInfo started in onResume; each resume makes a new
        // executor, so the two calls must stay paired.
        scheduleTaskExecutor!!.shutdown()
        System.out.println("-----onpause called in BelongingsFinalActivity")
        val eventBus = EventBus.getDefault()
        // Pairs with the register call in onResume, so events arrive only while the screen is in
        // the foreground.
        eventBus.unregister(this)
        // The key service is stopped only when it was used on this resume (key state "on") and the
        // session status is 1.
        if (mobokeyStateIsEnabled){
            System.out.println("-----stopService BelongingsFinalActivity")
        if (mySession!!.getServiceStatus() == 1) {
            val serviceIntent = Intent(this, SelraLinService::class.java)
            stopService(serviceIntent)

        }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the reconnect loop, which would otherwise keep this screen after it closes.
        stopHandler = true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Like the back layout in classAndWidgetInitialize, system back returns to
        // DriveBeginActivity and finishes this screen.
        val driveIntent = Intent(this, DriveBeginActivity::class.java)
        startActivity(driveIntent)
        finish()
    }

    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Passing Integer.MAX_VALUE lists every running service the system reports; only the class
        // name is compared, so any running instance counts.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    private fun checkSessionInfo() {
        // The first call runs at once, then every 15 seconds on a pool thread; getSessionInfo only
        // enqueues a request, so each run returns quickly.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(15)
        scheduleTaskExecutor!!.scheduleAtFixedRate({
            getSessionInfo()
        }, 0, 15, TimeUnit.SECONDS)

    }

    private fun getSessionInfo() {
        val apiInterface = ApiClient.getClient().create(APIInterface::class.java)
        var headers = HashMap<String, String>()
        headers.put("Auth", mySession!!.getCommonToken())
        var params = HashMap<String, String>()
        params.put("device_token", mySession!!.getFCMToken())



        val call = apiInterface.getSessionInfo(headers, params)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if (response.body() != null) {
                        val responseInString = response.body()!!.string()
                        val jsonObject = JSONObject(responseInString)
                        val status = jsonObject.getString("status")
                        // Status "0" logs the user out: the login flag is cleared, the session is
                        // wiped, and the login screen opens as a new task. Other statuses, null
                        // bodies and failed calls change nothing.
                        if (status == "0") {
                            // The FCM token is read before clear() and written back, so it
                            // survives the wipe.
                            val token = mySession!!.getFCMToken()
                            mySession!!.putLoginStatus(false)
                            mySession!!.clear()
                            mySession!!.putFCMToken(token)
                            val intent = Intent(this@BelongingsFinalActivity, LoginActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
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


    fun classAndWidgetInitialize() {
        myProgress = ShowProgress()
        myConnectionManager = ConnectionDetector(this)
        myLockendBTN = findViewById(R.id.activity_end_belongings_BTN_lockend)
        confirmationslist = findViewById(R.id.confirmationslist)
        animImg = findViewById(R.id.animation_img)
        bgTint = findViewById(R.id.bg_tint)
        cardView = findViewById(R.id.card_view)
         Glide.with(this).load(R.drawable.blink_anim_logo).into(animImg!!);
        myBackLAY = findViewById(R.id.activity_end_belongings_LAY_back)
        avi = findViewById(R.id.avi)
        myBackLAY!!.setOnClickListener {
            val driveIntent = Intent(this, DriveBeginActivity::class.java)
            startActivity(driveIntent)
            finish()
        }

        myLockendBTN!!.setOnClickListener {

            // Each entry adds true for "checked" and false for "unchecked". For example, states
            // checked, unchecked, checked give [true, false, true]; sizes match and false is
            // present, so the confirm toast shows.
            if (confirmationpojoarray.size > 0) {
                for (i in 0 until confirmationpojoarray.size) {
                    if (confirmationpojoarray.get(i).setchecked == "unchecked") {
                        list.add(false)
                    } else if (confirmationpojoarray.get(i).setchecked == "checked") {
                        list.add(true)
                    }
                }
            }

            if (list.size == confirmationpojoarray.size) {
                if (list.contains(false)) {
                    println("contains false")
                    allCheckBoxIsNotChecked = true
                } else {
                    println("not contains false")
                    allCheckBoxIsNotChecked = false
                }
            }
            if (allCheckBoxIsNotChecked == true) {
                Toast.makeText(
                    applicationContext,
                    R.string.txt_belongings_confirm,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // Without internet, neither the lock nor the submit starts and an alert shows
                // instead.
                if (myConnectionManager!!.isConnectingToInternet()) {

                    // With the key state "on", the car is locked first and the submit waits for
                    // "lock-final-screen-success"; otherwise the submit runs at once.
                    if (mySession!!.getMoboKeyState().equals("on", ignoreCase = true)) {


                        if (!myBluetoothAdapter!!.isEnabled) {
                            var enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);

                        } else {
                            // Order matters: the flags are reset and the 20-second timer is
                            // started before the query is posted, so a reply that comes at once
                            // still finds lockClicked true.
                            myProgress!!.showProgress(this)
                            cmdSuccess = false
                            lockClicked = true
                            timerForSELRALIN()
                            // lock final screen calling
                            val eventBus = EventBus.getDefault()
                            eventBus.post("check-connection-state")

                        }

                    } else {
                        // A second internet check on the direct-submit path.
                        if (myConnectionManager!!.isConnectingToInternet()) {

                            submitEndTripData()
                        } else {
                            BMHelper.showResponseErrorAlert(
                                this,
                                resources.getString(R.string.nointernet_text)
                            )
                        }
                    }
                } else {
                    BMHelper.showResponseErrorAlert(
                        this,
                        resources.getString(R.string.nointernet_text)
                    )
                }
            }
            // Cleared on every click so the next click counts the states afresh.
            list.clear()
        }


    }


    private fun timerForSELRALIN() {
        // The timer runs 20000 ms with ticks every 1000 ms; onTick does nothing, so only onFinish
        // matters, about 20 seconds after the button unless a success or failure reply cancels it.
        timer = object : CountDownTimer(20000, 1000) {
            override fun onFinish() {
                //time is over
                if (!cmdSuccess) {
                    // If no success came, the key service is stopped (when it runs with status 1),
                    // the progress is hidden and the out-of-range alert shows; it is started again
                    // when it is not running and the status reads 0.
                    if (isMyServiceRunning(SelraLinService::class.java) && mySession!!.getServiceStatus() == 1) {
                        val serviceIntent = Intent(this@BelongingsFinalActivity, SelraLinService::class.java)
                        stopService(serviceIntent)

                    }
                    if (myProgress!!.isProgressShowing()) {
                        myProgress!!.hideProgress()
                    }


                    Alerter.create(this@BelongingsFinalActivity)
                            .setTitle("Info")
                            .setIcon(R.drawable.ic_cancel)
                            .setText(getString(R.string.activity_drive_begin_TXT_oor))
                            .setBackgroundColorRes(R.color.red_color)
                            .setDuration(2000)
                            .show()

                    if (!isMyServiceRunning(SelraLinService::class.java) && mySession!!.getServiceStatus() == 0) {
                        val serviceIntent = Intent(this@BelongingsFinalActivity, SelraLinService::class.java)
                        startService(serviceIntent)

                    }

                }
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }
        timer!!.start()
    }


    /**
     * Runs on the main thread, so each branch can change views, start dialogs and control the
     * timer directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(myMessageStr: String?) {
        // Connected: the lock command is sent only if the button started this exchange.
        if (myMessageStr.equals("ConnectionState-true")) {
            isConnected = true
            // lock final screen calling
            val eventBus = EventBus.getDefault()
            if (lockClicked)
                eventBus.post("lock-final-screen")
        } else if (myMessageStr.equals("ConnectionState-false")) {
            // Not connected: this asks the service to connect; its "connected" reply then goes on
            // to the lock step.
            isConnected = false
            val eventBus = EventBus.getDefault()
            eventBus.post("connect")
        }
        else if (myMessageStr.equals("lock-final-screen-success")) {

            // The lock worked: the timer is cancelled and cmdSuccess is set before the submit, so
            // the timeout alert can't also fire.
            if (timer != null) {
                timer!!.cancel()
            }
            cmdSuccess = true

            if (myProgress!!.isProgressShowing()) {
                myProgress!!.hideProgress()
            }
                if (myConnectionManager!!.isConnectingToInternet()) {

                    submitEndTripData()
                } else {
                    BMHelper.showResponseErrorAlert(
                        this,
                        resources.getString(R.string.nointernet_text)
                    )
                }

        }
        else if (myMessageStr.equals("connected")) {
            // Same as "ConnectionState-true": it sends the lock command only after a button press.
            isConnected = true
            // lock final screen calling
            val eventBus = EventBus.getDefault()
            if (lockClicked)
                eventBus.post("lock-final-screen")
        }
        else if (myMessageStr.equals("failed")) {
            System.out.println("------>>> failed belongingActivity")
            // The lock command failed: the timer is cancelled so no timeout follows, the progress
            // is hidden and an error alert shows.
            if (timer != null) {
                timer!!.cancel()
            }
            if (myProgress!!.isProgressShowing()) {
                myProgress!!.hideProgress()
            }
            Alerter.create(this@BelongingsFinalActivity)
                    .setTitle("Info")
                    .setIcon(R.drawable.ic_cancel)
                    .setText(getString(R.string.activity_drive_begin_TXT_went_wrong))
                    .setBackgroundColorRes(R.color.red_color)
                    .setDuration(2000)
                    .show()

        }
        else if (myMessageStr.equals("failed-disconnected")) {

            // The key dropped: the timer is cancelled, the flags are set so the loop posts
            // "re-connect", and stopHandler is cleared so the loop keeps going. Each such event
            // starts another chain of handler posts.
            if (timer != null) {
                timer!!.cancel()
            }
            isConnected = false
            selralinIsDisconnected = true
            stopHandler = false
            // Reconnect attempts stop being posted once "re-connected" sets isConnected and clears
            // selralinIsDisconnected.
            reconnectSelraLinInBackground()
        }
        else if (myMessageStr.equals("re-connected")) {
            // The key is back: these values stop further "re-connect" posts and end the loop at
            // its next run.
            isConnected = true
            selralinIsDisconnected = false
            stopHandler = true
        }

        else {
            // Any other message with a comma is read as "index,state". For example, "2,checked"
            // replaces entry 2 with a new entry that keeps its label and has setchecked "checked".
            // Messages without a comma are ignored.
            if (myMessageStr!!.contains(",")) {
                var splitStr = myMessageStr.split(",")
                // "index,state": replace the entry at index with a new one carrying the new checked state
                var updatedvalueConfirmationPojo = confirmationpojo()
                updatedvalueConfirmationPojo.setLabel(confirmationpojoarray[splitStr[0].toInt()].getLabel())
                updatedvalueConfirmationPojo.setSetchecked(splitStr[1])
                confirmationpojoarray[splitStr[0].toInt()] = updatedvalueConfirmationPojo
            }
        }
    }

    fun reconnectSelraLinInBackground() {


        // The Handler is created on the calling thread (the main thread when called from
        // onMessageEvent), so all posts run there.
        val handler = Handler()
        // It fires at once, then every 20 seconds until "re-connected" sets stopHandler.
        handler.post(object : TimerTask() {
            override fun run() {
                // Inside this block, `this` is the TimerTask, so postDelayed schedules run()
                // again: for example, re-connect posts go out at about 0, 20 and 40 seconds until
                // one of the flags changes.
                handler.post {


                    try {

                        // reconnect selralin

                        if (!isConnected && selralinIsDisconnected) {
                            val eventBus = EventBus.getDefault()
                            eventBus.post("re-connect")

                        }

                        if (!stopHandler) {
                            // While stopHandler is false, the block re-posts itself every 20
                            // seconds.
                            handler.postDelayed(this, 20000)

                        }

                    }
                    catch (e: Exception) {
                    }
                }
            }

        })
    }


    fun submitEndTripData() {
        // The overlay and card show while the request runs; both callbacks hide them, including
        // when the body is null.
        bgTint!!.visibility = View.VISIBLE
        cardView!!.visibility = View.VISIBLE
        val apiInterface = ApiClient.getClient().create(APIInterface::class.java)
        var headers = HashMap<String, String>()
        headers.put("Auth", mySession!!.getCommonToken())
        headers.put("Device-Info", mySession!!.getDeviceInfo())
        var params = HashMap<String, String>()
        // The rental, station, parking and vehicle ids all come from the session, so they must
        // still be there when this runs; the dialog's button clears them afterwards.
        params.put("rental_id", mySession!!.getRentalID())
        params.put("station_id", mySession!!.getVehicleDetails().getStationId())
        params.put("parking_id", mySession!!.getVehicleDetails().getParkingId())
        params.put("vehicle_id", mySession!!.getVehicleDetails().getVehicleID())



        val call = apiInterface.submitendRental(headers, params)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    bgTint!!.visibility = View.GONE
                    cardView!!.visibility = View.GONE
                    if (response.body() != null) {
                        val responseInString = response.body()!!.string()
                        val jsonObject = JSONObject(responseInString)
                        val status = jsonObject.getString("status")
                        Log.e("reserve", status)
                        // Status "1" means the rental ended: the new token from commonArr replaces
                        // the stored one, the key service is asked to disconnect, and the reminder
                        // dialog shows. Any other status shows the server's long_message.
                        if (status == "1") {
                            var commonArr = jsonObject.getJSONObject("commonArr")
                            mySession!!.putCommonToken(commonArr.getString("token"))
                            val eventBus = EventBus.getDefault()
                            eventBus.post("disconnect")
                            showRememberDialog()


                        } else {
                            BMHelper.showResponseErrorAlert(this@BelongingsFinalActivity, jsonObject.getString("long_message"))
                        }




                    }
                } catch (e: JSONException) {
                    e.printStackTrace()

                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // On a network failure only the overlay is hidden, and the screen stays as it was
                // so the button can be pressed again.
                bgTint!!.visibility = View.GONE
                cardView!!.visibility = View.GONE
            }
        })

    }

    fun showRememberDialog() {
        var dialog = Dialog(this, R.style.NewCustomAlertDialog)
        var inflater = layoutInflater
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        var rView = inflater.inflate(R.layout.dialog_remember_alert, null)
        dialog.setContentView(rView)
        // Not cancelable, so the only way out of this point is the button below.
        dialog.setCancelable(false)
        var window = dialog.getWindow()
        var wlp = window!!.getAttributes()
        wlp!!.windowAnimations = R.style.Animations_photo_Picker
        var mygotitBTN = dialog.findViewById<CustomButton>(R.id.dialog_remember_alert_BTN_next)
        mygotitBTN.setOnClickListener {

            // Clears the rental's session state (navigation, reservation, key and engine flags,
            // times, tokens, vehicle details) so the next rental starts blank.
            mySession!!.putStartRentalNavigation(false)
            mySession!!.putParkingReservationtatus(false)
            mySession!!.putRentedMoboKeyStatus(false)
            mySession!!.putSkipDamageCarIdentifier(false)
            mySession!!.putCurrentStartTime("")
            mySession!!.putEngineStartedState("")
            mySession!!.putLockedState("")
            mySession!!.putkeylessToken("")
            mySession!!.putMoboKeyState("")
            mySession!!.putvehicleDetails(VehicleDetailPojo())




            // These flags clear the task and open the main drawer screen as a new task root, so
            // back can't return to this flow.
            val intent = Intent(applicationContext, NavigationDrawerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
            dialog.dismiss()
        }
        dialog.show()
    }



}
