// Stands in for the Bluetooth LE link to the car's key module: a simulated car in this process answers at once.
package com.selralin.keyless

import android.content.Context
import android.os.Handler
import java.io.ByteArrayOutputStream

class DefaultCommandProtocol(context: Context, private val log: Logger) : CommandProtocol {

    override var delegate: CommandProtocolDelegate? = null

    // Replies are posted to the main thread, as BLE callbacks arrive later.
    private val handler = Handler(context.mainLooper)

    private var car: Car? = null

    override fun open(configuration: BLeSocketConfiguration) {
        log.debug("Connecting to ${configuration.serviceUUID}")
        val opened = cars.getOrPut(configuration.serviceUUID) { Car(configuration.serviceUUID) }
        car = opened
        handler.post {
            if (car === opened) delegate?.onProtocolOpen(this)
        }
    }

    override fun send(message: ClientMessage) {
        val sentTo = car ?: return
        val operations = ProtobufWire.readVarintFields(message.serialization)
            .map { (_, code) -> Operation.values().first { it.code == code } }
        log.debug("Received $operations")
        val error = when {
            message.token.bleServiceUUID != sentTo.serviceUUID -> DeviceError.InvalidToken
            System.currentTimeMillis() / 1000 > message.token.validUntil -> DeviceError.TokenExpired
            else -> sentTo.apply(operations)
        }
        val reply = ByteArrayOutputStream()
        if (error == null) {
            ProtobufWire.writeVarintField(reply, 1, 1)
        } else {
            ProtobufWire.writeVarintField(reply, 2, error.code)
        }
        handler.post {
            if (car === sentTo) delegate?.onProtocol(this, reply.toByteArray())
        }
    }

    override fun close() {
        log.debug("Disconnecting")
        car = null
    }

    private class Car(val serviceUUID: String) {
        var doorsLocked = true
        var ignitionEnabled = false
        var checkedIn = false

        /**
         * Applies the operations in order and stops at the first one the car refuses.
         */
        fun apply(operations: List<Operation>): DeviceError? {
            for (operation in operations) {
                when (operation) {
                    Operation.LOCK -> doorsLocked = true
                    Operation.UNLOCK_ALL -> doorsLocked = false
                    Operation.IGNITION_ENABLE -> {
                        if (!checkedIn) return DeviceError.NotCheckedIn
                        ignitionEnabled = true
                    }
                    Operation.IGNITION_INHIBIT -> ignitionEnabled = false
                    Operation.CHECK_IN -> checkedIn = true
                }
            }
            return null
        }
    }

    companion object {
        // One car per service UUID, kept for the whole process, so every client sees the same car.
        private val cars = HashMap<String, Car>()
    }
}
