package com.selralin.keyless

abstract class Error : Exception()

/**
 * Errors the key module answers with; code is the error code of its reply.
 */
sealed class DeviceError(val code: Int) : Error() {
    // The token belongs to another car than the one connected.
    object InvalidToken : DeviceError(1)
    object TokenExpired : DeviceError(2)
    // The ignition is enabled only for a car that has been checked in.
    object NotCheckedIn : DeviceError(3)
}
