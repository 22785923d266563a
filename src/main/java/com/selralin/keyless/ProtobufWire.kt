package com.selralin.keyless

import java.io.ByteArrayOutputStream

/**
 * The protobuf wire format as far as the key module's messages need it: varint fields only.
 */
internal object ProtobufWire {
    fun writeVarintField(out: ByteArrayOutputStream, field: Int, value: Int) {
        writeVarint(out, field shl 3)
        writeVarint(out, value)
    }

    private fun writeVarint(out: ByteArrayOutputStream, value: Int) {
        var rest = value
        while (rest and 0x7F.inv() != 0) {
            out.write(rest and 0x7F or 0x80)
            rest = rest ushr 7
        }
        out.write(rest)
    }

    /**
     * Returns the (field, value) pairs in order; truncated data or another wire type throws.
     */
    fun readVarintFields(data: ByteArray): List<Pair<Int, Int>> {
        val fields = ArrayList<Pair<Int, Int>>()
        var position = 0
        fun readVarint(): Int {
            var result = 0
            var shift = 0
            while (true) {
                val byte = data[position++].toInt()
                result = result or ((byte and 0x7F) shl shift)
                if (byte and 0x80 == 0) return result
                shift += 7
            }
        }
        while (position < data.size) {
            val tag = readVarint()
            require(tag and 7 == 0) { "Unexpected wire type" }
            fields.add(Pair(tag ushr 3, readVarint()))
        }
        return fields
    }
}
