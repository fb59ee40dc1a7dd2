/*
 * Holds a problem's question and answer lists for JSON serialization, mapping PascalCase keys onto
 * nullable fields.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing "ProblemSid" key decodes as 0, not null; the other absent keys decode as null.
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
