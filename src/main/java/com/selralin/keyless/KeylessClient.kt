/*
 * Runs keyed device commands over a BLE command protocol and reports results through callbacks.
 * connect decodes the token to get the BLE service UUID, pairs it with two fixed characteristic
 * UUIDs and opens the protocol. The client counts as connected only once onProtocolOpen fires.
 * execute serializes the operations with the token, records a strategy and a pending message, then
 * sends. The first data or error callback that arrives while a message is pending clears it and
 * settles that strategy.
 */
package com.selralin.keyless

import android.content.Context

/**
 * Registers itself as the protocol's delegate, so every protocol callback lands in the override
 * methods below.
 */
class KeylessClient internal constructor(
    private val log: Logger,
    private val keylessTokenTransformer: TokenTransformer,
    private val deviceCommandTransformer: DeviceCommandTransformer,
    private val deviceToAppMessageTransformer: DeviceToAppMessageTransformer,
    private val commandProtocol: CommandProtocol
) : CommandProtocolDelegate {

    // CONSTRUCTORS

    @JvmOverloads
    constructor(context: Context,
                log: Logger = NoopLogger())
        : this(
        log,
        DefaultKeylessTokenTransformer(),
        ProtobufDeviceCommandTransformer(log),
        ProtobufDeviceToAppMessageTransformer(),
        DefaultCommandProtocol(context, log)
    )

    // PROPERTIES

    var delegate: KeylessClientDelegate? = null

    val isConnected: Boolean
        get() = _isConnected
    /**
     * Set true only in onProtocolOpen; cleared by disconnect and by an unexpected close.
     */
    private var _isConnected = false

    private var clientMessageStrategy: MessageStrategy? = null

    /**
     * Marks a sent message still awaiting a reply; null means protocol data and errors are
     * ignored.
     */
    private var outgoingMessage: ClientMessage? = null

    init {
        commandProtocol.delegate = this
    }

    // PUBLIC FUNCTIONS

    fun connect(keylessToken: String) {
        if (_isConnected) {
            throw DefaultKeylessClientError.AlreadyConnected
        }
        val token = keylessTokenTransformer.transform(keylessToken)
        // The service UUID varies per token, while the notify and write characteristics are the
        // fixed companion constants.
        val socketConfig = BLeSocketConfiguration(
            token.bleServiceUUID,
            NOTIFY_CHAR_UUID,
            WRITE_CHAR_UUID
        )
        commandProtocol.open(socketConfig)
    }

    fun execute(operations: Set<Operation>, keylessToken: String) {
        if (!_isConnected) {
            throw DefaultKeylessClientError.NotConnected
        }
        val token = keylessTokenTransformer.transform(keylessToken)

        // Stored before sending so the reply callbacks can reach this execution's strategy.
        clientMessageStrategy = OperationMessageStrategy(this, operations)

        // Transform
        val serialization = deviceCommandTransformer.transform(operations)
        val message = ClientMessage(serialization, token)
        outgoingMessage = message

        // Send
        commandProtocol.send(message)
    }

    fun disconnect() {
        // Clearing the pending message makes any later reply fail the null check in onProtocol and
        // be dropped; no delegate callback is made for a requested disconnect.
        outgoingMessage = null
        _isConnected = false

        commandProtocol.close()
    }

    // DELEGATE FUNCTIONS - COMMAND PROTOCOL

    override fun onProtocolOpen(protocol: CommandProtocol) {
        // Device is connected, allow calls for command operation
        _isConnected = true
        delegate?.onClientConnect(this)
    }

    override fun onProtocol(protocol: CommandProtocol, dataReceived: ByteArray) {
        // Only the first response per send is handled, because the pending message is cleared
        // before parsing.
        if (outgoingMessage != null) {
            outgoingMessage = null
            handleDeviceToAppMessage(dataReceived)
        }
    }

    override fun onProtocol(protocol: CommandProtocol, error: Error) {
        if (outgoingMessage != null) {
            outgoingMessage = null

            clientMessageStrategy?.onFailure(error)
        }
    }

    /**
     * Resets connection state and notifies the delegate; the strategy is not called, and clearing
     * the pending message drops any later reply.
     */
    override fun onProtocolClosedUnexpectedly(protocol: CommandProtocol, error: Error) {
        // Reset the state
        _isConnected = false
        outgoingMessage = null

        delegate?.onClientDisconnectedUnexpectedly(this, error)
    }

    // HELPER FUNCTIONS

    private fun handleDeviceToAppMessage(dataReceived: ByteArray) {
        val deviceToAppMessage: DeviceToAppMessage
        // A payload that fails to parse is reported to the strategy as CommandFailedError.
        try {
            deviceToAppMessage = deviceToAppMessageTransformer.transform(dataReceived)
        } catch (e: Exception) {
            clientMessageStrategy?.onFailure(DefaultKeylessClientError.CommandFailedError)
            return
        }

        // A parsed reply either succeeds or forwards the device-supplied error.
        if (deviceToAppMessage.success) {
            clientMessageStrategy?.onSuccess()
        } else {
            clientMessageStrategy?.onFailure(deviceToAppMessage.error)
        }
    }

    // INTERNAL OBJECTS

    sealed class DefaultKeylessClientError : Error() {
        object NotConnected : DefaultKeylessClientError()
        object AlreadyConnected : DefaultKeylessClientError()
        object CommandFailedError : DefaultKeylessClientError()
    }

    companion object {
        private const val NOTIFY_CHAR_UUID = "430F2EA3-C765-4051-9134-A341254CFD00"
        private const val WRITE_CHAR_UUID  = "906EE7E0-D8DB-44F3-AF54-6B0DFCECDF1C"
    }
}
