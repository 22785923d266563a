/*
 * Handles the damage question shown when a rental ends and steers the user to the next screen from
 * the answer. A tap on either button records the answer in damageYesClicked and myStatusStr. The
 * engine_stopped report is then sent at once, or only after the vehicle confirms immobilization
 * over a string-based EventBus exchange with SelraLinService. While the screen is in front, a
 * repeating task polls the session and sends the user to login if the server reports it ended.
 * onResume and onPause must stay paired: they start and stop the polling, the EventBus
 * registration and the service.
 */
package com.zendalia.activities.drivestart

import Utils.ConnectionDetector
import Utils.ShowProgress
import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.zendalia.SelraLinService
import com.zendalia.R
import com.zendalia.activities.afterexteriorinspection.AfterPhotoHintActivity
import com.zendalia.activities.login.LoginActivity
import com.zendalia.activities.login.SplashActivity
import com.zendalia.commonvalues.BMHelper
import com.zendalia.preference.SharedPreference
import com.zendalia.reftrofit.APIInterface
import com.zendalia.reftrofit.ApiClient
import com.zendalia.textview.CustomTextView
import com.tapadoo.alerter.Alerter
import com.wang.avi.AVLoadingIndicatorView
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Screen asking whether the car has damage. Either answer first reports "engine_stopped" to the
 * server. "Yes" then leads to AfterPhotoHintActivity and "no" to PreBelongingsActivity. When the
 * MoboKey state is "on", the vehicle must first be immobilized through the EventBus exchange with
 * SelraLinService.
 */
class DamageReportActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Shared progress dialog. The buttons and submitMoboKeyUpdate show it, and event results and
     * server callbacks hide it.
     */
    var myProgress: ShowProgress? = null
    private var myNoLAY: LinearLayout? = null
    private var myYesLAY: LinearLayout? = null
    private var myBackLAY: LinearLayout? = null
    private var myTermsLAY: LinearLayout? = null
    var avi: AVLoadingIndicatorView? = null
    /**
     * Set by connection events. Together with selralinIsDisconnected it decides whether a
     * reconnect tick posts "re-connect".
     */
    var isConnected = false;
    /**
     * Replaced in every onResume and shut down in onPause, so polling runs only while the screen
     * is resumed.
     */
    private var scheduleTaskExecutor: ScheduledExecutorService? = null
    /**
     * Holds "yes" or "no" once an answer is on its way to the server, and picks the next screen
     * after the server confirms. onResume clears it so an answer from an earlier visit is not
     * reused.
     */
    private var myStatusStr: String = ""
    private var mySession: SharedPreference? = null
    /**
     * Remembers which button started the immobilize exchange, because "imMobilize-success" arrives
     * later and carries no answer.
     */
    var damageYesClicked = false
    private var myConnectionManager: ConnectionDetector? = null
    var selralinIsDisconnected: Boolean = false
    /**
     * True ends the reconnect loop. "failed-disconnected" sets it to false before starting a loop.
     */
    var stopHandler: Boolean = false
    private var myBluetoothAdapter: BluetoothAdapter? = null

    /**
     * Request code sent with the system Bluetooth-enable prompt from onResume and from both answer
     * buttons.
     */
    private val REQUEST_ENABLE_BLUETOOTH = 193

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() only asks for the activity to close, so the layout setup below still runs for
        // this instance after SplashActivity is started.
        if (savedInstanceState != null) {
            val i = Intent(
                this@DamageReportActivity,
                SplashActivity::class.java
            )
            startActivity(i)
            finish()
        }
        setContentView(R.layout.activity_damage_report_latest)
        mySession = SharedPreference(this)
        // Checked in onResume and in the button handlers so that Bluetooth is on before the
        // service is asked about the vehicle.
        myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        classAndWidgetInitialize()
    }

    private fun classAndWidgetInitialize() {
        myProgress = ShowProgress()
        myNoLAY = findViewById(R.id.activity_damage_report_LAY_no)
        myYesLAY = findViewById(R.id.activity_damage_report_LAY_yes)
        avi = findViewById(R.id.avi);
        myBackLAY = findViewById(R.id.activity_damage_report_LAY_back)
        myTermsLAY = findViewById(R.id.activity_damage_report_LAY_above_buttons)
        myConnectionManager = ConnectionDetector(this)
        // setTerms adds views into myTermsLAY, so it must run after the findViewById calls above.
        setTerms()
        clickListener()
    }

    private fun checkSessionInfo() {
        // A new executor is built on each resume because onPause shuts the old one down, and a
        // shut-down executor rejects new tasks.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(15)

        // This schedules a runnable task every 15 seconds
        scheduleTaskExecutor!!.scheduleAtFixedRate(Runnable {
            // The initial delay of 0 makes the first session check happen at once on resume, then
            // every 15 seconds.
            getSessionInfo();
        }, 0, 15, TimeUnit.SECONDS)
    }

    /**
     * Sends the common token as the "Auth" header and the FCM token as a field. A response with
     * status "0" means the session has ended; other statuses are ignored.
     */
    private fun getSessionInfo() {

        val apiInterface = ApiClient.getClient().create(APIInterface::class.java)
        val sessionCall: Call<ResponseBody> = apiInterface.getSessionInfo(
            hashMapOf(
                "Auth" to mySession!!.getCommonToken()
            ),
            hashMapOf(
                "device_token" to mySession!!.getFCMToken()
            )
        )
        sessionCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    // Retrofit gives a null body for non-success HTTP codes, so those responses do
                    // nothing here.
                    if (response.body() != null) {
                        val jsonResponse: String = response.body()!!.string()
                        val mainObj = JSONObject(jsonResponse)
                        if (mainObj.getString(
                                "status"
                            ) == "0"
                        ) {
                            // The FCM token is read before clear() and written back after it, so
                            // the device token survives the logout while the rest of the
                            // preferences are wiped.
                            val deviceToken = mySession!!.getFCMToken()
                            mySession!!.putLoginStatus(false)
                            mySession!!.clear()
                            mySession!!.putFCMToken(deviceToken)
                            val i = Intent(
                                this@DamageReportActivity,
                                LoginActivity::class.java
                            )
                            // NEW_TASK together with CLEAR_TASK removes this screen and everything
                            // below it, so Back cannot return into the rental flow after logout.
                            i.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(i)
                        }

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            // Network failures are ignored, and the next 15-second tick sends a fresh request.
            override fun onFailure(
                call: Call<ResponseBody>,
                t: Throwable
            ) {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        checkSessionInfo()
        myStatusStr = ""
        damageYesClicked = false
        // Paired with unregister in onPause. EventBus throws if the same subscriber registers
        // twice without unregistering in between.
        EventBus.getDefault().register(this)
        // The Bluetooth prompt and SelraLinService start only when the MoboKey state is "on",
        // compared case-insensitively. The service is started only when it is not already running
        // and the stored service status is 0.
        if (mySession!!.getMoboKeyState().equals("on", true)) {
            if (!myBluetoothAdapter!!.isEnabled()) {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH)
            }
            if (!isMyServiceRunning(SelraLinService::class.java)) {
                if (mySession!!.getServiceStatus() == 0) {
                    val startIntent = Intent(this, SelraLinService::class.java)
                    startService(startIntent)
                }
            }
        }
    }

    /**
     * The Bluetooth prompt is another activity, so it pauses this screen. When it closes, onResume
     * runs again and repeats the executor, registration and service checks.
     */
    override fun onPause() {
        super.onPause()
        scheduleTaskExecutor!!.shutdown()
        EventBus.getDefault().unregister(this)
        if (mySession!!.getMoboKeyState().equals("on", true)) {
            if (mySession!!.getServiceStatus() == 1) {
                val stopIntent = Intent(this, SelraLinService::class.java)
                stopService(stopIntent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the reconnect loop, which would otherwise keep this screen after it closes.
        stopHandler = true
    }

    /**
     * Main-thread subscriber for the service's string protocol. A tap posts
     * "check-connection-state". "ConnectionState-true" goes straight to "imMobilize", while
     * "ConnectionState-false" first asks for "connect" and waits for "connected".
     * "imMobilize-success" then sends the report.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String?) {
        // Kotlin's equals on a nullable String returns false for a null event here, so a null
        // event matches no branch and is ignored.
        if (event.equals("ConnectionState-true")) {
            EventBus.getDefault().post("imMobilize")
        } else if (event.equals("ConnectionState-false")) {
            println("connection state false")
            isConnected = false
            EventBus.getDefault().post("connect")
        } else if (event.equals("connected")) {
            isConnected = true
            EventBus.getDefault().post("imMobilize")
        } else if (event.equals("imMobilize-success")) {
            if (myProgress!!.isProgressShowing) {
                myProgress!!.hideProgress()
            }
            // Both answers send the same engine_stopped action. Only myStatusStr differs, and
            // submitMoboKeyUpdate later uses it to pick the next screen.
            if (damageYesClicked) {
                myStatusStr = "yes"
                submitMoboKeyUpdate("engine_stopped")
            } else {
                myStatusStr = "no"
                submitMoboKeyUpdate("engine_stopped")
            }


        } else if (event.equals("failed")) {
            if (myProgress!!.isProgressShowing) {
                myProgress!!.hideProgress()
            }
            // The progress dialog is already hidden, so after the 2000 ms alert the user can tap
            // an answer again to retry.
            Alerter.create(this)
                .setTitle(
                    "Info"
                )
                .setIcon(R.drawable.ic_cancel).setText(getString(R.string.activity_drive_begin_TXT_vehicle_still_running_error))
                .setBackgroundColorRes(R.color.red_color)
                .setDuration(2000).show()
        } else if (event.equals("failed-disconnected")) {
            isConnected = false
            selralinIsDisconnected = true
            // Cleared so that the loop started next keeps re-posting itself until "re-connected"
            // sets the flag again.
            stopHandler = false
            reconnectSelraLinInBackground()
        } else if (event.equals("re-connected")) {
            isConnected = true
            selralinIsDisconnected = false
            stopHandler = true
        }
    }

    fun reconnectSelraLinInBackground() {
        val handler = Handler()

        // Used only as a Runnable here, and no Timer schedules it. Inside the lambda below, this
        // is the enclosing TimerTask. So postDelayed re-queues run(), which posts a fresh inner
        // Runnable, and the cycle repeats every 20000 ms.
        val doAsynchronousTask: TimerTask = object : TimerTask() {
            override fun run() {
                handler.post(Runnable {
                    try {
                        if (!isConnected && selralinIsDisconnected) {
                            EventBus.getDefault().post("re-connect")
                        }
                        // Checked after the optional "re-connect" post. When stopHandler becomes
                        // true, the current tick finishes and nothing new is queued.
                        if (!stopHandler) {
                            handler.postDelayed(this, 20000)
                        }

                    } catch (e: Exception) {
                    }
                })
            }
        }
        // Fires at once and then every 20 seconds until "re-connected" sets stopHandler. Each tick
        // runs on the thread that created the Handler, the main thread when called from the MAIN
        // subscriber. "re-connect" is posted only while both disconnected flags hold.
        handler.post(doAsynchronousTask)
    }

    /**
     * Integer.MAX_VALUE asks for every running-service entry. A match on the fully qualified class
     * name returns true on the first hit, otherwise false.
     */
    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager =
            getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Builds two stacked text views, a clickable terms sentence and a plain damage-fees sentence,
     * and appends them to myTermsLAY. Each call appends another copy, and classAndWidgetInitialize
     * calls it once.
     */
    private fun setTerms() {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.removeAllViews()
        val tvTerms = CustomTextView(this)
        tvTerms.setTextColor(Color.parseColor("#000000"))
        tvTerms.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._11sdp))
        // In this string, index 25 is the "T" of "Terms" and index 42 is the "f" of "for". The
        // exclusive end makes the span cover "Terms of Service" plus the following space, 17
        // characters.
        val mySpannable = SpannableString.valueOf("Please review the member Terms of Service for")
        // Clicking the "Terms of Service" part opens the terms URL, preferably in Chrome
        mySpannable.setSpan(object : MyClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(mySession!!.gettermsandcondition()))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Chrome is tried first. If it is not installed, ActivityNotFoundException leads
                // to the retry below with no package, so any app that handles the URL can open it.
                intent.setPackage("com.android.chrome")
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    intent.setPackage(null)
                    startActivity(intent)
                }
            }
        }, 25, 42, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the ClickableSpan is drawn green but taps on it never reach
        // onClick.
        tvTerms.setMovementMethod(LinkMovementMethod())
        tvTerms.setText(mySpannable)


        // TextView
        var tvDamageFees = CustomTextView(this)
        tvDamageFees.setTextColor(Color.parseColor("#000000"))
        tvDamageFees.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._11sdp))
        tvDamageFees.setText("more information regarding damage fees.")
        layout.addView(tvTerms)
        layout.addView(tvDamageFees)
        myTermsLAY!!.addView(layout)
    }

    /**
     * Base span that only styles the link as green and not underlined. Its onClick does nothing,
     * so each use overrides onClick to supply the action.
     */
    open class MyClickableSpan : ClickableSpan() {
        lateinit var clicked: String
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            ds.color = Color.parseColor("#228B22")
        }

        override fun onClick(tv: View) {
        }
    }

    /**
     * Only the two answers and Back get this activity as listener. The terms text handles its own
     * taps through the span.
     */
    private fun clickListener() {
        myNoLAY!!.setOnClickListener(this)
        myYesLAY!!.setOnClickListener(this)
        myBackLAY!!.setOnClickListener(this)
    }

    /**
     * Shows progress and sends the rental id with the action, plus the Auth and Device-Info
     * headers. Status "1" stores the refreshed token and opens the next screen. Status "0" shows
     * the server's long_message, and other statuses only hide the progress. This screen stays
     * open, so Back from the next screen returns here.
     */
    private fun submitMoboKeyUpdate(aStatusStr: String) {
        myProgress!!.showProgress(this)
        val apiInterface = ApiClient.getClient().create(APIInterface::class.java)
        val updateCall: Call<ResponseBody> = apiInterface.updateMobokey(
            hashMapOf("Auth" to mySession!!.getCommonToken(),
                "Device-Info" to mySession!!.getDeviceInfo()),
            hashMapOf("rental_id" to mySession!!.getRentalID(),
                "action" to aStatusStr)
        )


        updateCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    if (response.body() != null) {
                        if (myProgress!!.isProgressShowing) {
                            myProgress!!.hideProgress()
                        }
                        // OkHttp's ResponseBody.string() consumes the stream, so it is read once
                        // into jsonResponse and parsed from there.
                        val jsonResponse: String = response.body()!!.string()
                        try {
                            val mainObj = JSONObject(jsonResponse)
                            if (mainObj.getString(
                                    "status"
                                ) == "1"
                            ) {
                                val commArrObj = mainObj.getJSONObject(
                                    "commonArr"
                                )
                                // The refreshed token replaces the stored one, so later calls,
                                // including the session poll, send the new value.
                                mySession!!.putCommonToken(
                                    commArrObj.getString("token")
                                )
                                if (myProgress!!.isProgressShowing) {
                                    myProgress!!.hideProgress()
                                }
                                // Compared case-insensitively. Anything other than "yes" leads to
                                // PreBelongingsActivity, whose plug-in photo comes before the checklist.
                                if (myStatusStr.equals("yes", true)) {
                                    val i = Intent(
                                        this@DamageReportActivity,
                                        AfterPhotoHintActivity::class.java
                                    )

                                    startActivity(i)
                                } else {
                                    val i = Intent(
                                        this@DamageReportActivity,
                                        PreBelongingsActivity::class.java
                                    )

                                    startActivity(i)
                                }


                            } else if (mainObj.getString(
                                    "status"
                                ) == "0"
                            ) {
                                BMHelper.showResponseErrorAlert(
                                    this@DamageReportActivity,
                                    mainObj.getString("long_message")
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            // Only the progress is hidden on failure. No message is shown, and the user can tap an
            // answer again.
            override fun onFailure(
                call: Call<ResponseBody>,
                t: Throwable
            ) {
                if (myProgress!!.isProgressShowing) {
                    myProgress!!.hideProgress()
                }
            }
        })
    }

    /**
     * Back just closes the screen. The two answers share one flow and differ only in
     * damageYesClicked and myStatusStr. Without internet, an alert is shown and nothing is sent.
     * With the skip flag set, the report goes straight to the server. Otherwise a MoboKey state of
     * "on" requires Bluetooth and immobilization first.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.activity_damage_report_LAY_back -> {
                finish()
            }
            R.id.activity_damage_report_LAY_no -> {
                if (myConnectionManager!!.isConnectingToInternet) {
                    if (!mySession!!.isSkipDamageCarIdentifier()) {
                        damageYesClicked = false
                        if (mySession!!.getMoboKeyState().equals("on", true)) {
                            // With Bluetooth off, this tap only opens the system prompt, so the
                            // user must tap the answer again after enabling it.
                            if (!myBluetoothAdapter!!.isEnabled()) {
                                val enableBtIntent =
                                    Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH)
                            } else {
                                // The progress shown next stays up until the service answers with
                                // "imMobilize-success" or "failed". Those results are handled in
                                // onMessageEvent.
                                EventBus.getDefault().post("check-connection-state")
                                myProgress!!.showProgress(this@DamageReportActivity)
                            }
                        } else {
                            if (myConnectionManager!!.isConnectingToInternet()) {
                                myStatusStr = "no"
                                submitMoboKeyUpdate("engine_stopped")
                            } else {
                                BMHelper.showResponseErrorAlert(
                                    this,
                                    this.getResources().getString(R.string.nointernet_text)
                                )
                            }
                        }
                    } else {
                        // The skip path bypasses the Bluetooth and immobilize exchange entirely
                        // and sends the report straight away.
                        myStatusStr = "no"
                        submitMoboKeyUpdate("engine_stopped")
                    }
                } else {
                    BMHelper.showResponseErrorAlert(
                        this,
                        this.getResources().getString(R.string.nointernet_text)
                    )
                }
            }
            // Same flow as the "no" branch, except damageYesClicked and myStatusStr are set for
            // "yes", which leads to AfterPhotoHintActivity after the server confirms.
            R.id.activity_damage_report_LAY_yes -> {
                if (myConnectionManager!!.isConnectingToInternet) {
                    if (!mySession!!.isSkipDamageCarIdentifier()) {
                        // Must be set before "check-connection-state" is posted, because
                        // "imMobilize-success" reads it later to choose the answer.
                        damageYesClicked = true
                        if (mySession!!.getMoboKeyState().equals("on", true)) {
                            if (!myBluetoothAdapter!!.isEnabled()) {
                                val enableBtIntent =
                                    Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH)
                            } else {
                                EventBus.getDefault().post("check-connection-state")
                                myProgress!!.showProgress(this@DamageReportActivity)
                            }
                        } else {
                            if (myConnectionManager!!.isConnectingToInternet()) {
                                myStatusStr = "yes"
                                submitMoboKeyUpdate("engine_stopped")
                            } else {
                                BMHelper.showResponseErrorAlert(
                                    this,
                                    this.getResources().getString(R.string.nointernet_text)
                                )
                            }
                        }
                    } else {
                        myStatusStr = "yes"
                        submitMoboKeyUpdate("engine_stopped")
                    }
                } else {
                    BMHelper.showResponseErrorAlert(
                        this,
                        this.getResources().getString(R.string.nointernet_text)
                    )
                }
            }
        }
    }
}
