package com.zendalia.activities.drivestart

import androidx.appcompat.app.AppCompatActivity

class StartRentalActivity : AppCompatActivity() {
    var selralinIsDisconnected = false
    var stopHandler = false

    fun isConnected(): Boolean = false

    fun openDrawer() {
    }
}
