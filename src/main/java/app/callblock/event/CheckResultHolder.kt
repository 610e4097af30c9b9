/*
 * Holds one CheckPhoneRequest.Result as an immutable, Java-visible field.
 */
package app.callblock.event

import com.pelsavio.tmmssuite.service.CheckPhoneRequest

class CheckResultHolder(
    // region properties
    @JvmField val result : CheckPhoneRequest.Result,
    // endregion
)
