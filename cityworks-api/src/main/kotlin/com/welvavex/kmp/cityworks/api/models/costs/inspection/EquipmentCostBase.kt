package com.welvavex.kmp.cityworks.api.models.costs.inspection

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Equipment cost base
 */
@Serializable
open class EquipmentCostBase(
    /** Equipment sids */
    @SerialName("EquipmentSids")
    var equipmentSids: List<Int>? = null,

    /** Hours */
    @SerialName("Hours")
    var hours: Double? = null,

    /** Units */
    @SerialName("Units")
    var units: Double? = null,

    /** Acct num */
    @SerialName("AcctNum")
    var acctNum: String? = null,

    /** Start date */
    @SerialName("StartDate")
    var startDate: String? = null,

    /** Finish date */
    @SerialName("FinishDate")
    var finishDate: String? = null,

    /** Entity type */
    @SerialName("EntityType")
    var entityType: String? = null,

    /** Entity uid */
    @SerialName("EntityUid")
    var entityUid: String? = null,
)
