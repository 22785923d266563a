package com.selralin.keyless

class DeviceToAppMessage(val success: Boolean, private val errorCode: Int) {
    // An error code the app does not know counts as a failed command.
    val error: Error
        get() = when (errorCode) {
            DeviceError.InvalidToken.code -> DeviceError.InvalidToken
            DeviceError.TokenExpired.code -> DeviceError.TokenExpired
            DeviceError.NotCheckedIn.code -> DeviceError.NotCheckedIn
            else -> KeylessClient.DefaultKeylessClientError.CommandFailedError
        }
}

interface DeviceToAppMessageTransformer {
    fun transform(data: ByteArray): DeviceToAppMessage
}

/**
 * Decodes the module's reply: varint field 1 is the success flag, field 2 the error code.
 */
class ProtobufDeviceToAppMessageTransformer : DeviceToAppMessageTransformer {
    override fun transform(data: ByteArray): DeviceToAppMessage {
        var success = false
        var errorCode = 0
        for ((field, value) in ProtobufWire.readVarintFields(data)) {
            when (field) {
                1 -> success = value != 0
                2 -> errorCode = value
            }
        }
        return DeviceToAppMessage(success, errorCode)
    }
}
