/*
 * Encodes the two work order expense types as the strings "0" and "1".
 */
package com.welvavex.kmp.cityworks.api.models.workorder.templates

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class WOExpenseType {
    @SerialName("0")
    MAINT,
    @SerialName("1")
    CIP
}
