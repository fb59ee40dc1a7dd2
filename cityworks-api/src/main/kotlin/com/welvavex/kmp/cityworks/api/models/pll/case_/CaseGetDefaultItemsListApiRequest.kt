/*
 * Serializable request body with an optional busCaseIds list of Long values, null when omitted.
 */
package com.welvavex.kmp.cityworks.api.models.pll.case_

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name uses the package segment case, where the Kotlin package is case_.
 */
@Serializable
@SerialName("com.welvavex.kmp.cityworks.api.models.pll.case.CaseGetDefaultItemsListApiRequest")
data class CaseGetDefaultItemsListApiRequest(
    var busCaseIds: List<Long>? = null
)
