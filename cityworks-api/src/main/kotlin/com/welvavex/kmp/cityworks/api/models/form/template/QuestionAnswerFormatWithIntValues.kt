/*
 * Pairs each answer format with an integer code in value; with no SerialName,
 * kotlinx.serialization still encodes entries by name, e.g. DATE rather than 1.
 */
package com.welvavex.kmp.cityworks.api.models.form.template

import kotlinx.serialization.Serializable

@Serializable
public enum class QuestionAnswerFormatWithIntValues (public val value: Int)  {
    THISTEXT(0),
    DATE(1),
    YES(2),
    NO(3),
    UNKNOWN(4),
    FREETEXT(5),
    CHECKED(6),
    UNCHECK(7),
    CODEDESC(8),
    DESCSCORE(9),
    CALCULATED(10),
    NUMERIC(11)
}
