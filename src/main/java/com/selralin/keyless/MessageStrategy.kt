package com.selralin.keyless

interface MessageStrategy {
    fun onSuccess()

    fun onFailure(error: Error)
}

/**
 * Reports the result of one execute call to the client's delegate.
 */
class OperationMessageStrategy(
    private val client: KeylessClient,
    private val operations: Set<Operation>
) : MessageStrategy {
    override fun onSuccess() {
        client.delegate?.onClientOperationsSucceed()
    }

    override fun onFailure(error: Error) {
        client.delegate?.onClientOperationsFailed(operations, error)
    }
}
