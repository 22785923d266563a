package com.zendalia.activities.drivestart

import Utils.ConnectionDetector
import Utils.ShowProgress

import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.zendalia.R
import com.zendalia.SelraLinService
import com.zendalia.activities.login.SplashActivity
import com.zendalia.adapters.NavigationAdapter
import com.zendalia.commonvalues.BMHelper
import com.zendalia.preference.SharedPreference
import com.zendalia.reftrofit.APIInterface
import com.zendalia.reftrofit.ApiClient
import com.zendalia.textview.CustomButton
import com.tapadoo.alerter.Alerter

import fragment.MessagesFragment
import fragment.SupportFragment

import java.io.IOException
import java.util.HashMap

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * The car after its pre-rental inspections. Start calls api/booking/rental/start and, with the mobo
 * key "on", has SelraLinService check the car in (the first time) or unlock it before the drive
 * screen opens. With STOP=TRUE the rental is already under way and the button only leads on to the
 * drive screen. The drawer shows the messages and support in place of the rental.
 */
class StartRentalActivity : AppCompatActivity(), View.OnClickListener {

    private var mySession: SharedPreference? = null
    private var myProgress: ShowProgress? = null
    private var myConnectionManager: ConnectionDetector? = null
    private var myBluetoothAdapter: BluetoothAdapter? = null
    private val REQUEST_ENABLE_BLUETOOTH = 193

    private var myDrawerLayout: DrawerLayout? = null
    private var myRentalLAY: LinearLayout? = null
    private var myStartBTN: CustomButton? = null

    private var isStop = false
    private var connected = false
    var selralinIsDisconnected = false
    /**
     * Set by "re-connected"; StartRentalReconnectSelraLinTask reads it.
     */
    var stopHandler = false

    var unLockTimer: CountDownTimer? = null
    var cmdUnlockSuccess = false

    fun isConnected(): Boolean = connected

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // As on the drive screen, a restore from saved state restarts the app from SplashActivity.
        if (savedInstanceState != null) {
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }
        setContentView(R.layout.activity_start_rental)
        mySession = SharedPreference(this)
        myProgress = ShowProgress()
        myConnectionManager = ConnectionDetector(this)
        myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        isStop = intent.getStringExtra("STOP") == "TRUE"
        classAndWidgetInitialize()
    }

    private fun classAndWidgetInitialize() {
        myDrawerLayout = findViewById(R.id.activity_start_rental_LAY_drawer)
        myRentalLAY = findViewById(R.id.activity_start_rental_LAY_rental)
        myStartBTN = findViewById(R.id.activity_start_rental_BTN_start)
        val aPojo = mySession!!.vehicleDetails
        findViewById<TextView>(R.id.activity_start_rental_TXT_name).text = aPojo.vehicleName
        findViewById<TextView>(R.id.activity_start_rental_TXT_year).text = aPojo.vehicleYear
        findViewById<TextView>(R.id.activity_start_rental_TXT_plate).text = aPojo.vehicleLicensePlate
        if (isStop) {
            myStartBTN!!.text = getString(R.string.txt_continue_rental)
        }
        myStartBTN!!.setOnClickListener(this)
        findViewById<View>(R.id.activity_start_rental_IMG_menu).setOnClickListener(this)

        val aNavigationLV = findViewById<ListView>(R.id.activity_start_rental_LV_navigation)
        aNavigationLV.adapter = NavigationAdapter(this,
            intArrayOf(R.drawable.icon_start_rental, R.drawable.icon_info, R.drawable.icon_info),
            arrayOf(myStartBTN!!.text.toString(), getString(R.string.txt_messages_title), getString(R.string.txt_support_title)))
        aNavigationLV.setOnItemClickListener { _, _, position, _ -> showNavigationItem(position) }
    }

    /**
     * Row 0 shows the rental again; rows 1 and 2 show the messages or the support in its place.
     * START_RENTAL tells those fragments that their back arrow calls openDrawer here.
     */
    private fun showNavigationItem(position: Int) {
        myDrawerLayout!!.closeDrawer(GravityCompat.START)
        val aFragment = supportFragmentManager.findFragmentById(R.id.activity_start_rental_LAY_container)
        if (position == 0) {
            if (aFragment != null) {
                supportFragmentManager.beginTransaction().remove(aFragment).commit()
            }
            myRentalLAY!!.visibility = View.VISIBLE
        } else {
            mySession!!.putStartRentalNavigation(true)
            myRentalLAY!!.visibility = View.GONE
            supportFragmentManager.beginTransaction().replace(R.id.activity_start_rental_LAY_container,
                if (position == 1) MessagesFragment() else SupportFragment()).commit()
        }
    }

    fun openDrawer() {
        myDrawerLayout!!.openDrawer(GravityCompat.START)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        // In mobo key mode the key service runs while this screen is visible.
        if (mySession!!.moboKeyState.equals("on", true) && !isMyServiceRunning(SelraLinService::class.java) && mySession!!.serviceStatus == 0) {
            startService(Intent(this, SelraLinService::class.java))
        }
    }

    override fun onPause() {
        super.onPause()
        // The service stays running for the drive screen.
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_start_rental_IMG_menu -> openDrawer()
            R.id.activity_start_rental_BTN_start -> if (isStop) {
                moveToDriveBegin()
            } else if (!myConnectionManager!!.isConnectingToInternet) {
                BMHelper.showResponseErrorAlert(this, resources.getString(R.string.nointernet_text))
            } else if (mySession!!.moboKeyState.equals("on", true) && !myBluetoothAdapter!!.isEnabled) {
                // Only the enable prompt is shown, so the user presses again.
                startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH)
            } else {
                submitStartRental()
            }
        }
    }

    /**
     * Starts the rental on the server. The reply is the rental, whose keylessToken the key service
     * uses. Without the mobo key the drive screen opens at once.
     */
    private fun submitStartRental() {
        myProgress!!.showProgress(this)
        val apiInterface = ApiClient.getClient()!!.create(APIInterface::class.java)
        val headers = HashMap<String, String>()
        headers["Auth"] = mySession!!.commonToken
        headers["Device-Info"] = mySession!!.getDeviceInfo()!!
        val params = HashMap<String, String>()
        params["rental_id"] = mySession!!.rentalID

        apiInterface.updateStartRental(headers, params).enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if (myProgress!!.isProgressShowing) {
                        myProgress!!.hideProgress()
                    }
                    if (response.body() != null) {
                        val jsonObj = JSONObject(response.body()!!.string())
                        if (jsonObj.getString("status") == "1") {
                            mySession!!.putCommonToken(jsonObj.getJSONObject("commonArr").getString("token"))
                            val aRental = jsonObj.getJSONObject("content").getJSONObject("response")
                            mySession!!.putStartRentalNavigation(true)
                            mySession!!.putCurrentStartTime(System.currentTimeMillis().toString())
                            if (mySession!!.moboKeyState.equals("on", true)) {
                                unlockCar(aRental.getString("keylessToken"))
                            } else {
                                moveToDriveBegin()
                            }
                        } else {
                            BMHelper.showResponseErrorAlert(this@StartRentalActivity, jsonObj.getString("long_message"))
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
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
     * The service reads the token only when it starts, so a new token starts it again. Its answer
     * to "check-connection-state" leads on in onMessageEvent.
     */
    private fun unlockCar(aKeylessToken: String) {
        if (aKeylessToken != mySession!!.keylessToken) {
            mySession!!.putkeylessToken(aKeylessToken)
            stopService(Intent(this, SelraLinService::class.java))
            startService(Intent(this, SelraLinService::class.java))
        }
        myProgress!!.showProgress(this)
        cmdUnlockSuccess = false
        timerForUnlockSELRALIN()
        // Asked once the service has run its start command.
        Handler().postDelayed({ EventBus.getDefault().post("check-connection-state") }, 1000)
    }

    /**
     * 20 s watchdog: without a success by then, the progress is hidden and the out-of-range alert
     * shown.
     */
    private fun timerForUnlockSELRALIN() {
        unLockTimer = object : CountDownTimer(20 * 1000, 1000) {
            override fun onFinish() {
                if (!cmdUnlockSuccess) {
                    if (myProgress!!.isProgressShowing) {
                        myProgress!!.hideProgress()
                    }
                    Alerter.create(this@StartRentalActivity)
                        .setTitle("Info")
                        .setIcon(R.drawable.ic_cancel)
                        .setText(getString(R.string.activity_drive_begin_TXT_oor))
                        .setBackgroundColorRes(R.color.red_color)
                        .setDuration(2000)
                        .show()
                }
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
        unLockTimer!!.start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String?) {
        // Connected: the car is checked in the first time of the rental (its ignition is enabled
        // only after that), and unlocked with its ignition after.
        if (event.equals("ConnectionState-true") || event.equals("connected")) {
            connected = true
            EventBus.getDefault().post(if (mySession!!.isMobilizePassFirstTime) "check-in" else "unlock-all")
        } else if (event.equals("ConnectionState-false")) {
            connected = false
            EventBus.getDefault().post("connect")
        } else if (event.equals("checkIn-success") || event.equals("unLockAll-success")) {
            cmdUnlockSuccess = true
            unLockTimer?.cancel()
            if (myProgress!!.isProgressShowing) {
                myProgress!!.hideProgress()
            }
            mySession!!.putLockedState("unlocked")
            moveToDriveBegin()
        } else if (event.equals("failed")) {
            unLockTimer?.cancel()
            if (myProgress!!.isProgressShowing) {
                myProgress!!.hideProgress()
            }
            Alerter.create(this)
                .setTitle("Info")
                .setIcon(R.drawable.ic_cancel)
                .setText(getString(R.string.activity_drive_begin_TXT_went_wrong))
                .setBackgroundColorRes(R.color.red_color)
                .setDuration(2000)
                .show()
        } else if (event.equals("failed-disconnected")) {
            connected = false
            selralinIsDisconnected = true
            stopHandler = false
            // Posts "re-connect" at once and every 20 s until "re-connected" sets stopHandler.
            val handler = Handler()
            handler.post(StartRentalReconnectSelraLinTask(handler, this))
        } else if (event.equals("re-connected")) {
            connected = true
            selralinIsDisconnected = false
            stopHandler = true
        }
    }

    private fun moveToDriveBegin() {
        startActivity(Intent(this, DriveBeginActivity::class.java))
        finish()
    }

    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }
}
