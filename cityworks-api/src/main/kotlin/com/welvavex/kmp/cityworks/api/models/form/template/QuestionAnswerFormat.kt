/*
 * Lets kotlinx.serialization read and write each question answer format as its code in string
 * form, such as DATE as "1", not by entry name.
 */
package com.welvavex.kmp.cityworks.api.models.form.template

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class QuestionAnswerFormat {
    @SerialName("0")
    THISTEXT,

    @SerialName("1")
    DATE,

    @SerialName("2")
    YES,

    @SerialName("3")
    NO,

    @SerialName("4")
    UNKNOWN,

    @SerialName("5")
    FREETEXT,

    @SerialName("6")
    CHECKED,

    @SerialName("7")
    UNCHECK,

    @SerialName("8")
    CODEDESC,

    @SerialName("9")
    DESCSCORE,

    @SerialName("10")
    CALCULATED,

    @SerialName("11")
    NUMERIC,

    /**
     * COUNTTOTAL exists only here; the int-valued enum ends at NUMERIC(11).
     */
    @SerialName("12")
    COUNTTOTAL
}
