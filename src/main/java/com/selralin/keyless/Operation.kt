package com.selralin.keyless

/**
 * A command for the key module; code is its value on the wire.
 */
enum class Operation(val code: Int) {
    LOCK(1),
    UNLOCK_ALL(2),
    IGNITION_ENABLE(3),
    IGNITION_INHIBIT(4),
    CHECK_IN(5)
}
