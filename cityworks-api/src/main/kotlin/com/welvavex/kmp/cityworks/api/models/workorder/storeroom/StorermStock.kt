/*
 * Holds one material's stock record in a storeroom as a serializable data class: primary and
 * secondary bin locations, minimum and maximum quantities, stock on hand, and an audit cycle given
 * as a number plus a RepeatIntervalUnit.
 */
package com.welvavex.kmp.cityworks.api.models.workorder.storeroom

import com.welvavex.kmp.cityworks.api.models.workorder.templates.RepeatIntervalUnit
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so keys missing from the JSON decode as null.
 * SerialName maps each PascalCase key to its camelCase property, and nextAuditDate stays an
 * unparsed String.
 */
@Serializable
data class StorermStock(
    @SerialName("BinImagePath")
    var binImagePath: String? = null,
    @SerialName("BinLocation")
    var binLocation: String? = null,
    @SerialName("Comments")
    var comments: String? = null,
    @SerialName("CycleIntervalNum")
    var cycleIntervalNum: Int? = null,
    @SerialName("CycleIntervalUnit")
    var cycleIntervalUnit: RepeatIntervalUnit? = null,
    @SerialName("MaterialSid")
    var materialSid: Int? = null,
    @SerialName("MaxQuantity")
    var maxQuantity: Double? = null,
    @SerialName("MinQuantity")
    var minQuantity: Double? = null,
    @SerialName("NextAuditDate")
    var nextAuditDate: String? = null,
    @SerialName("SecBinImagePath")
    var secBinImagePath: String? = null,
    @SerialName("SecBinLocation")
    var secBinLocation: String? = null,
    @SerialName("StockOnHand")
    var stockOnHand: Double? = null,
    @SerialName("Storerm")
    var storerm: String? = null
)
