/*
 * Wraps each nullable argument into a request entity and passes it to the API, returning the API's
 * result unchanged. Every null argument is sent as an empty string rather than left out. Only
 * confirmCommand retries: it catches any failure, prints it, pauses, and tries again. The other
 * two calls let API exceptions propagate to the caller.
 */
package com.pelsavio.tmmssuite.service2.repository

import com.google.gson.JsonObject
import com.pelsavio.tmmssuite.service2.api.TmpnApi
import com.pelsavio.tmmssuite.service2.entity.AcceptedCommandEntity
import com.pelsavio.tmmssuite.service2.entity.AcceptedCommandEntityDetail
import com.pelsavio.tmmssuite.service2.entity.AcceptedCommandResult
import com.pelsavio.tmmssuite.service2.entity.ConfirmCommandEntity
import com.pelsavio.tmmssuite.service2.entity.ConfirmCommandEntityDetail
import com.pelsavio.tmmssuite.service2.entity.RegDestinationIdEntity
import com.pelsavio.tmmssuite.service2.entity.RegDestinationIdEntityDetail
import com.pelsavio.tmmssuite.service2.entity.RegDestinationIdResult
import kotlinx.coroutines.delay

class TmpnServerRepository(private val api: TmpnApi) : TmpnRepository {

    override suspend fun acceptedCommand(uniqueId: String?, transactionId: String?, cmd: String?): AcceptedCommandResult {
        return api.acceptedCommand(AcceptedCommandEntity().apply {
            this.detail = AcceptedCommandEntityDetail().apply {
                // A null argument becomes "", so the request detail never carries a null field.
                this.uniqueId = uniqueId ?: ""
                this.transactionId = transactionId ?: ""
                this.command = cmd ?: ""
            }
        })
    }

    // Up to 3 attempts, waiting 300 ms after each failure.
    override suspend fun confirmCommand(uniqueId: String?, transactionId: String?): JsonObject {
        // The return inside the loop exits the whole function on the first success. For example, a
        // failure then a success makes two calls with one 300 ms pause between them.
        repeat(3) {
            try {
                return api.confirmCommand(ConfirmCommandEntity().apply {
                    this.detail = ConfirmCommandEntityDetail().apply {
                        this.uniqueId = uniqueId ?: ""
                        this.transactionId = transactionId ?: ""
                    }
                })
            } catch (e: Throwable) {
                e.printStackTrace()
                delay(300L)
            }
        }
        // Reached only after all three attempts fail. The last caught exception is printed but not
        // attached to this one.
        throw IllegalStateException("confirmCommand retry out reached")
    }

    /**
     * There is no retry here, so any exception from api.registerDestinationId goes straight to the
     * caller.
     */
    override suspend fun registerDestinationId(uniqueId: String?, pnServiceId: String?, pId: String?, destinationId: String?): RegDestinationIdResult =
        api.registerDestinationId(RegDestinationIdEntity().apply {
            this.detail = RegDestinationIdEntityDetail().apply {
                this.uniqueId = uniqueId ?: ""
                this.pnServiceId = pnServiceId ?: ""
                // The pId argument is stored in the entity's pid field.
                this.pid = pId ?: ""
                this.destinationId = destinationId ?: ""
            }
        })
}
