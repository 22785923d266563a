/*
 * A started Android service that relays string commands received over EventBus to a KeylessClient
 * and posts string results back on the same bus. onStartCommand loads the token, marks the service
 * running, makes itself the client's delegate and registers for events; commands are only received
 * after that registration. onMessageEvent records which command is pending in the boolean mode
 * flags and calls the client. The delegate callbacks read those flags to choose the result string
 * they post. onDestroy reverses the start steps.
 */
package com.zendalia

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.zendalia.preference.SharedPreference
import com.selralin.keyless.AndroidLogger
import com.selralin.keyless.KeylessClient
import com.selralin.keyless.KeylessClientDelegate
import com.selralin.keyless.Operation
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelraLinService : Service(), KeylessClientDelegate {
    /**
     * Null until onStartCommand runs; onDestroy uses a safe call, so it does not throw if the
     * service is destroyed before a start.
     */
    private var mySession: SharedPreference? = null
    /**
     * Reread from preferences on every onStartCommand and passed to every execute and connect
     * call.
     */
    private var keylessToken = ""
    /**
     * Mode flags: each command branch leaves at most one of them true, and check-connection-state
     * clears them all. The success and connect callbacks read them; nothing resets them after a
     * result is posted.
     */
    var lock: Boolean = false
    var unLockPreRental: Boolean = false
    var lockFinalScreen: Boolean = false
    var imMobilize: Boolean = false
    var unLockAll: Boolean = false
    var ignitionEnable: Boolean = false
    var checkIn: Boolean = false
    var connect: Boolean = false
    var reConnect: Boolean = false
    var disconnect: Boolean = false

    /**
     * Created on first access, which is the delegate assignment in onStartCommand. That one
     * instance is then used for the whole service lifetime.
     */
    private val keylessClient by lazy {
        KeylessClient(
            applicationContext, AndroidLogger()
        )
    }


    companion object {
        /**
         * Process-wide: set true in onStartCommand and false in onDestroy, so other code can read
         * it without binding.
         */
        var isServiceStarted = false
    }

    /**
     * Binding is not supported; callers start the service and talk to it only through EventBus
     * strings.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        mySession = SharedPreference(this)
        keylessToken = mySession!!.getKeylessToken()
        // Persists running status 1; onDestroy writes 0.
        mySession!!.putServiceStatus(1)

        println("ss---->>> keyless-token loaded")

        isServiceStarted = true
        // Must be set before any command runs so the client's results reach the callbacks below.
        keylessClient.delegate = this

        // From here on, every String posted on the default bus is delivered to onMessageEvent on
        // the main thread.
        EventBus.getDefault().register(this)
        // The system may recreate the service after killing it and call this again with a null
        // intent. The intent is never read, so a restart repeats the same setup.
        return START_STICKY
    }

    // Only the flag of the requested command is left set, so the delegate callbacks know which result to post.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: String?) {
        // Matching is on exact strings; null or any other text, including the result strings this
        // service posts to the same bus, falls through every branch and does nothing.
        if (message == "lock") {
            println("lock---->>>")
            lock = true
            unLockPreRental = false
            unLockAll = false
            ignitionEnable = false
            checkIn = false
            disconnect = false
            lockFinalScreen = false
            reConnect = false
            imMobilize = false
            connect = false

            keylessClient.execute(setOf(Operation.LOCK), keylessToken)
        } else if (message == "unlock-pre-rental") {
            println("ss---->>>unlock")
            lock = false
            unLockPreRental = true
            unLockAll = false
            ignitionEnable = false
            checkIn = false
            disconnect = false
            lockFinalScreen = false
            reConnect = false
            imMobilize = false
            connect = false

            // Sends only UNLOCK_ALL. The unlock-all command adds IGNITION_ENABLE, and the flag
            // makes the success string differ.
            keylessClient.execute(setOf(Operation.UNLOCK_ALL), keylessToken)
        } else if (message == "lock-final-screen") {
            lock = false
            unLockPreRental = false
            unLockAll = false
            ignitionEnable = false
            checkIn = false
            disconnect = false
            lockFinalScreen = true
            reConnect = false
            imMobilize = false
            connect = false
            println("lock final screen---->>>")
            // Sends the same LOCK operation as "lock"; only the flag tells the success callback to
            // post "lock-final-screen-success".
            keylessClient.execute(setOf(Operation.LOCK), keylessToken)
        } else if (message == "unlock-all") {
            println("unlockall---->>>")
            lock = false
            unLockPreRental = false
            unLockAll = true
            ignitionEnable = false
            checkIn = false
            disconnect = false
            lockFinalScreen = false
            reConnect = false
            imMobilize = false
            connect = false

            // Both operations go in one set. onClientOperationsSucceed takes no arguments, so a
            // single result string is posted for the whole set.
            keylessClient.execute(
                setOf(Operation.UNLOCK_ALL, Operation.IGNITION_ENABLE), keylessToken
            )
        } else if (message == "ignition-enable") {
            lock = false
            unLockPreRental = false
            unLockAll = false
            ignitionEnable = true
            checkIn = false
            disconnect = false
            lockFinalScreen = false
            reConnect = false
            imMobilize = false
            connect = false

            keylessClient.execute(setOf(Operation.IGNITION_ENABLE), keylessToken)
        } else if (message == "check-in") {
            println("ss---->>>checkin")

            lock = false
            unLockPreRental = false
            unLockAll = false
            ignitionEnable = false
            checkIn = true
            disconnect = false
            lockFinalScreen = false
            reConnect = false
            imMobilize = false
            connect = false

            keylessClient.execute(
                setOf(Operation.CHECK_IN, Operation.UNLOCK_ALL), keylessToken
            )
        } else if (message == "imMobilize") {
            println("ss---->>>immobilize")

            lock = false
            unLockPreRental = false
            unLockAll = false
            ignitionEnable = false
            checkIn = false
            disconnect = false
            lockFinalScreen = false
            reConnect = false
            imMobilize = true
            connect = false

            // The imMobilize command maps to the IGNITION_INHIBIT operation.
            keylessClient.execute(setOf(Operation.IGNITION_INHIBIT), keylessToken)
        } else if (message == "disconnect") {
            lock = false
            unLockPreRental = false
            unLockAll = false
            ignitionEnable = false
            checkIn = false
            lockFinalScreen = false
            reConnect = false
            imMobilize = false
            connect = false
            disconnect = true
            // No result string is posted from this branch.
            keylessClient.disconnect()
        } else if (message == "connect") {
            lock = false
            unLockPreRental = false
            unLockAll = false
            ignitionEnable = false
            checkIn = false
            disconnect = false
            lockFinalScreen = false
            reConnect = false
            imMobilize = false
            connect = true

            // Same call as re-connect; only the flag decides whether onClientConnect posts
            // "connected" or "re-connected".
            keylessClient.connect(keylessToken)
        } else if (message == "re-connect") {
            lock = false
            unLockPreRental = false
            unLockAll = false
            ignitionEnable = false
            checkIn = false
            disconnect = false
            lockFinalScreen = false
            connect = false
            imMobilize = false
            reConnect = true

            keylessClient.connect(keylessToken)
        } else if (message == "check-connection-state") {
            lock = false
            unLockPreRental = false
            unLockAll = false
            ignitionEnable = false
            checkIn = false
            disconnect = false
            lockFinalScreen = false
            reConnect = false
            imMobilize = false
            connect = false
            // Answered at once from the client's isConnected, without waiting for any callback.
            if (keylessClient.isConnected) {
                EventBus.getDefault().post("ConnectionState-true")
            } else {
                EventBus.getDefault().post("ConnectionState-false")
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        println("ss---->>>selralin on destroy")
        isServiceStarted = false
        // The safe call covers a destroy that happens before onStartCommand ever ran.
        mySession?.putServiceStatus(0)
        keylessClient.disconnect()
        // Unregistering stops further commands from reaching a client that has just been
        // disconnected.
        EventBus.getDefault().unregister(this)
        println("ss---->>>disconnect")
    }

    /**
     * connect is checked before reConnect. If neither flag is set, for example after a lock
     * command, the connection is not reported.
     */
    override fun onClientConnect(client: KeylessClient) {
        if (connect)
        {
            println("ss---->>>onClientConnect")
            EventBus.getDefault().post("connected")
        }
        else
        {
            if (reConnect)
            {
                println("ss---->>>onClient ReConnect")
                EventBus.getDefault().post("re-connected")
            }
        }
    }

    /**
     * Posted whatever flag is set, so listeners cannot tell which command was pending.
     */
    override fun onClientDisconnectedUnexpectedly(
        client: KeylessClient,
        error: com.selralin.keyless.Error,
    ) {
        println("ss---->>>onClientDisconnectedUnexpectedly")
        EventBus.getDefault().post("failed-disconnected")

    }

    /**
     * Every failed command yields the same "failed" string; the operations and error are only
     * printed.
     */
    override fun onClientOperationsFailed(
        operations: Set<Operation>,
        error: com.selralin.keyless.Error,
    ) {
        println("ss---->>>onClientOperationsFailed error: $error operations: $operations")
        EventBus.getDefault().post("failed")

    }

    /**
     * Flags are tested in a fixed order and the first true one wins. Example: after "check-in",
     * only checkIn is true, so lock, unLockPreRental, lockFinalScreen, unLockAll and
     * ignitionEnable all fail and "checkIn-success" is posted. Because flags stay set, a later
     * success with no new command posts that same string again.
     */
    override fun onClientOperationsSucceed() {
        println("ss---->>>onClientOperationsSucceed")
        if (lock) {
            println("ss---->>>lock success")
            EventBus.getDefault().post("lock-success")
        } else {
            if (unLockPreRental) {
                println("ss---->>>unLockPreRental success")
                EventBus.getDefault().post("unLockPreRental-success")
            } else {
                if (lockFinalScreen) {
                    println("ss---->>>lock success final screen")
                    EventBus.getDefault().post("lock-final-screen-success")
                } else {
                    if (unLockAll) {
                        println("ss---->>>unLockAll success")
                        EventBus.getDefault().post("unLockAll-success")
                    } else {
                        if (ignitionEnable) {
                            println("ss---->>>ignitionEnable success")
                            EventBus.getDefault().post("ignitionEnable-success")
                        } else {
                            if (checkIn) {
                                println("ss---->>>checkIn success")
                                EventBus.getDefault().post("checkIn-success")
                            } else {
                                if (imMobilize) {
                                    println("ss---->>>imMobilize success")
                                    EventBus.getDefault().post("imMobilize-success")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
