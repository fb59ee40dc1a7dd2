/*
 * Pairs a condition question id and answer format with optional answers, read from PascalCase JSON
 * keys.
 */
package com.welvavex.kmp.cityworks.api.models.form.template

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Answers may be missing from the payload and then stays null.
 */
@Serializable
data class ConditionalQuestion(
    @SerialName("AnswerFormat")
    val answerFormat: QuestionAnswerFormat,
    @SerialName("Answers")
    val answers: List<ConditionalQuestionAnswer>? = null,
    @SerialName("ConditionQuestionId")
    val conditionQuestionId: Int
)
