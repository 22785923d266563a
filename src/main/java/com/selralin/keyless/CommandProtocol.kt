package com.selralin.keyless

class BLeSocketConfiguration(
    val serviceUUID: String,
    val notifyCharacteristicUUID: String,
    val writeCharacteristicUUID: String
)

class ClientMessage(val serialization: ByteArray, val token: KeylessToken)

/**
 * The link to the car's key module. Its callbacks reach the delegate on the main thread.
 */
interface CommandProtocol {
    var delegate: CommandProtocolDelegate?

    fun open(configuration: BLeSocketConfiguration)

    fun send(message: ClientMessage)

    fun close()
}

interface CommandProtocolDelegate {
    fun onProtocolOpen(protocol: CommandProtocol)

    fun onProtocol(protocol: CommandProtocol, dataReceived: ByteArray)

    fun onProtocol(protocol: CommandProtocol, error: Error)

    fun onProtocolClosedUnexpectedly(protocol: CommandProtocol, error: Error)
}
