package com.welvavex.kmp.cityworks.api.models.form

import com.welvavex.kmp.cityworks.api.models.form.template.InspQuestionType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A question of an inspection (InspectionApi.questions).
 */
@Serializable
data class InspQuestion(
    @SerialName("QuestionId")
    var questionId: Int? = null,
    @SerialName("InspectionId")
    var inspectionId: Int? = null,
    @SerialName("InspTemplateId")
    var inspTemplateId: Int? = null,
    @SerialName("Question")
    var question: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("QuestionSequence")
    var questionSequence: Int? = null,
    @SerialName("QuestionType")
    var questionType: InspQuestionType? = null,
    @SerialName("Required")
    var required: Boolean? = null,
)
