/*
 * Receives a KeylessClient's connection events and the operation results that
 * OperationMessageStrategy reports.
 */
package com.selralin.keyless

interface KeylessClientDelegate {
    fun onClientConnect(client: KeylessClient)

    fun onClientDisconnectedUnexpectedly(client: KeylessClient, error: Error)

    fun onClientOperationsFailed(operations: Set<Operation>, error: Error)

    fun onClientOperationsSucceed()
}
