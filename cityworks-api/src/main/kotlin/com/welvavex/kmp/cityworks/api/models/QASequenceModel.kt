package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The ordered questions and answers of a problem leaf.
 */
@Serializable
data class QASequenceModel(
    @SerialName("ProblemSid")
    var problemSid: Int? = null,
    @SerialName("Questions")
    var questions: List<ProblemQuestionBase>? = null,
    @SerialName("Answers")
    var answers: List<QuestionAnswerBase>? = null,
)
