/*
 * Models one inspection answer, linked to its inspection and question by id, for JSON through
 * kotlinx.serialization.
 */
package com.welvavex.kmp.cityworks.api.models.form

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only DateAnswerValue may be missing from input JSON; it then decodes as null.
 */
@Serializable
data class InspectionAnswer(
    @SerialName(value = "AnswerId")
    val answerId: Int,
    @SerialName(value = "AnswerValue")
    val answerValue: String,
    @SerialName(value = "DateAnswerValue")
    val dateAnswerValue: String? = null,
    @SerialName(value = "InspectionId")
    val inspectionId: Int,
    @SerialName(value = "QuestionId")
    val questionId: Int
)
