/*
 * Carries a question's explanation and instruction text, keyed by QuestionId, under PascalCase
 * JSON names.
 */
package com.welvavex.kmp.cityworks.api.models.form

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All three keys are required when decoding; instruction alone can be reassigned afterwards.
 */
@Serializable
data class InspectionQuestionDetails(
    @SerialName(value = "Explanation")
    val explanation: String,
    @SerialName(value = "Instruction")
    var instruction: String,
    @SerialName(value = "QuestionId")
    val questionId: Int,
)
