/*
 * Pairs an answer id with its condition text, as listed under ConditionalQuestion answers.
 */
package com.welvavex.kmp.cityworks.api.models.form.template

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both keys are required when decoding, since neither has a default.
 */
@Serializable
data class ConditionalQuestionAnswer(
    @SerialName("AnswerId")
    val answerId: Int,
    @SerialName("Condition")
    val condition: String
)
