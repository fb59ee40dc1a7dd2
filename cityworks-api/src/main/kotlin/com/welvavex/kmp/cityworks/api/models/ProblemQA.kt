/*
 * Carries a problem's questions and answers, mapping capitalized JSON keys onto Kotlin fields
 * through kotlinx.serialization.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to their defaults: null for every field except ProblemSid, which becomes 0.
 */
@Serializable
data class ProblemQA(
    @SerialName("Answers")
    val answers: List<QuestionAnswerBase>? = null,
    @SerialName("BranchingModel")
    val branchingModel: Boolean? = null,
    @SerialName("ProblemSid")
    val problemSid: Int? = 0,
    @SerialName("Questions")
    val questions: List<ProblemQuestionBase>? = null
)
