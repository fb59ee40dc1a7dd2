/*
 * Each answer kind is written to and read from JSON as the digit string in its SerialName, "0" to
 * "4".
 */
package com.welvavex.kmp.cityworks.api.models.form.template

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How an inspection question is answered.
 */
@Serializable
enum class InspQuestionType {
    /**
     * These names, not entry order, fix the wire values.
     */
    @SerialName("0")
    Single,

    @SerialName("1")
    Multiple,

    @SerialName("2")
    Text,

    @SerialName("3")
    Number,

    @SerialName("4")
    Date,
}
