/*
 * Shows the license plate from the stored vehicle details and, when Next is tapped, opens
 * PrePluginActivity. onCreate inflates the layout and then wires the views, which reads the
 * session once and attaches the click listener.
 */
package com.zendalia.activities.drivestart

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.zendalia.R
import com.zendalia.activities.login.SplashActivity
import com.zendalia.preference.SharedPreference
import com.zendalia.textview.BoldCustomTextView
import com.zendalia.textview.CustomButton

class PreBelongingsActivity : AppCompatActivity() {
    private var mySession: SharedPreference? = null
    private var myNextBTN: CustomButton? = null
    private var myModelNumberTXT: BoldCustomTextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance restarts the app from the splash screen
        if (savedInstanceState!=null){
            startActivity(Intent(this@PreBelongingsActivity, SplashActivity::class.java))
            finish()
        }
        setContentView(R.layout.activity_pre_belongings)
        // Must come after setContentView, since findViewById only finds the views once the layout
        // is inflated.
        classAndWidgetInitialize()
    }

    private fun classAndWidgetInitialize() {
        mySession = SharedPreference(this)
        myNextBTN = findViewById<View>(R.id.activity_pre_belongings_BTN_next) as CustomButton
        myModelNumberTXT = findViewById<View>(R.id.activity_pre_belongings_BTN_model_number) as BoldCustomTextView
        // The plate is read once at creation, so later changes to the stored vehicle details are
        // not shown until the activity is recreated.
        myModelNumberTXT!!.text = mySession!!.getVehicleDetails().vehicleLicensePlate
        clickListener()
    }

    private fun clickListener() {
        myNextBTN!!.setOnClickListener {
            // This activity is not finished, so Back from PrePluginActivity returns here.
            startActivity(Intent(this, PrePluginActivity::class.java))
        }
    }
}
