/*
 * Holds a case's BusCaseId with its Object item; both default to null when the key is absent.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CaseData constructor( @SerialName("BusCaseId") var busCaseId: Long? = null, @SerialName("Object") var Object: CaObjectItemBase? = null)
