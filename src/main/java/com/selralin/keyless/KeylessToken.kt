package com.selralin.keyless

class KeylessToken(val bleServiceUUID: String, val validUntil: Long)

interface TokenTransformer {
    fun transform(keylessToken: String): KeylessToken
}

/**
 * The server's keyless token is "<bleServiceUUID>:<validUntil>": the BLE service UUID the car's key
 * module advertises, then the end of the token's validity in epoch seconds, for example
 * "6E400001-B5A3-F393-E0A9-E50E24DCCA9E:1767225600".
 */
class DefaultKeylessTokenTransformer : TokenTransformer {
    override fun transform(keylessToken: String): KeylessToken {
        val parts = keylessToken.split(":")
        require(parts.size == 2) { "Malformed keyless token" }
        return KeylessToken(parts[0], parts[1].toLong())
    }
}
