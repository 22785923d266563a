package com.zendalia.activities.drivestart

import android.os.Handler
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus

class StartRentalReconnectSelraLinTask(private val handler: Handler, private val activity: StartRentalActivity): TimerTask() {
    override fun run() {
        // The check runs on the handler's thread; the timer thread only posts this block.
        handler.post {
            try {
                // A reconnect is requested only when both the connection check fails and the
                // SelraLin flag says disconnected.
                if (!activity.isConnected() && activity.selralinIsDisconnected) {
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
