package com.zendalia.activities.drivestart

import android.os.Handler
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus

class DriveBeginReconnectSelraLinTask(private val handler: Handler, private val activity: DriveBeginActivity) : TimerTask() {
    override fun run() {
        // Work runs on the handler's thread, not the timer thread.
        handler.post {
            try {
                // A reconnect is posted only when the connection check fails and the SelraLin flag
                // also says disconnected.
                if (!activity.isConnected && activity.selralinIsDisconnected) {
                    EventBus.getDefault().post("re-connect")
                }

                // Re-schedules this task every 20 seconds while the activity keeps the handler running
                if (!activity.stopHandler) {
                    handler.postDelayed(this, 20_000)
                }
            } catch (e: Exception) {
            }
        }
    }
}
