/*
 * Turns a set of operations into the byte payload sent to the key module.
 */
package com.selralin.keyless

import java.io.ByteArrayOutputStream

interface DeviceCommandTransformer {
    fun transform(operations: Set<Operation>): ByteArray
}

/**
 * Encodes the operations as repeated varint field 1, in the set's order.
 */
class ProtobufDeviceCommandTransformer(private val log: Logger) : DeviceCommandTransformer {
    override fun transform(operations: Set<Operation>): ByteArray {
        log.debug("Encoding operations $operations")
        val out = ByteArrayOutputStream()
        for (operation in operations) {
            // Each operation adds a tag byte 0x08 and then its code, so {LOCK, UNLOCK_ALL} gives
            // 08 01 08 02. An empty set gives an empty array.
            ProtobufWire.writeVarintField(out, 1, operation.code)
        }
        return out.toByteArray()
    }
}
