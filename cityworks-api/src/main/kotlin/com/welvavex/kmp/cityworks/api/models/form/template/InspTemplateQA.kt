package com.welvavex.kmp.cityworks.api.models.form.template

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The questions and answers of one inspection template (InspectionTemplateApi.qa).
 */
@Serializable
data class InspTemplateQA(
    @SerialName("InspTemplateId")
    var inspTemplateId: Int? = null,
    @SerialName("Questions")
    var questions: List<InspTempQuestion>? = null,
    @SerialName("Answers")
    var answers: List<ConditionalQuestionAnswer>? = null,
)
