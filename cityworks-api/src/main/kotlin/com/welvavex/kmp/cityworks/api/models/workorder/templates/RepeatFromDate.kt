/*
 * Lists the dates a repeat can be counted from, serialized as the strings "0" to "2".
 */
package com.welvavex.kmp.cityworks.api.models.workorder.templates

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class RepeatFromDate {
    @SerialName("0")
    ADate,

    @SerialName("1")
    ProjStartDate,

    @SerialName("2")
    ActualFinishDate
}
