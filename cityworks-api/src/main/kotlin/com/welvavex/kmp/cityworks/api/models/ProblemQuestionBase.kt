package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A question asked for a problem code.
 */
@Serializable
data class ProblemQuestionBase(
    @SerialName("QuestionId")
    var questionId: Int? = null,
    @SerialName("Question")
    var question: String? = null,
    @SerialName("QuestionSequence")
    var questionSequence: Int? = null,
    @SerialName("ProblemSid")
    var problemSid: Int? = null,
)
