/*
 * Serializable request whose body carries just one required field, caObjectId.
 */
package com.welvavex.kmp.cityworks.api.models.pll.casetask

import kotlinx.serialization.Serializable

@Serializable
data class CaseTaskByCaObjectIdApiRequest(
    var caObjectId: Long,
)
