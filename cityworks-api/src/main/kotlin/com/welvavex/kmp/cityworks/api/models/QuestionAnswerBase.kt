package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A possible answer to a problem question, with the question it leads to.
 */
@Serializable
data class QuestionAnswerBase(
    @SerialName("AnswerId")
    var answerId: Int? = null,
    @SerialName("QuestionId")
    var questionId: Int? = null,
    @SerialName("Answer")
    var answer: String? = null,
    @SerialName("AnswerFormat")
    var answerFormat: String? = null,
    @SerialName("NextQuestionId")
    var nextQuestionId: Int? = null,
    @SerialName("TellCaller")
    var tellCaller: String? = null,
)
