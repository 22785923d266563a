/*
 * Debug logging for the keyless code: NoopLogger discards messages, and AndroidLogger sends them
 * to logcat under the tag "Keyless".
 */
package com.selralin.keyless

import android.util.Log

interface Logger {
    fun debug(message: String)
}

class NoopLogger : Logger {
    override fun debug(message: String) {
    }
}

class AndroidLogger : Logger {
    override fun debug(message: String) {
        Log.d("Keyless", message)
    }
}
