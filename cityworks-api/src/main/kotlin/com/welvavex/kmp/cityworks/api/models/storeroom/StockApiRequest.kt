/*
 * Serializable pair of an optional material id list and storeroom string, both null by default.
 */
package com.welvavex.kmp.cityworks.api.models.storeroom

import kotlinx.serialization.Serializable

@Serializable
data class StockApiRequest(
    var materialSids: List<Int>? = null,
    var storeroom: String? = null
)
