/*
 * Holds one question of an inspection template decoded from JSON; its InspTemplateId and PanelId
 * keys match those of InspQuestionPanelBase.
 */
package com.welvavex.kmp.cityworks.api.models.form.template

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is non-null and has no default, so decoding fails if a key is missing or null; as
 * a plain class, it has no data-class equality or copy.
 */
@Serializable
class InspTempQuestion(
    @SerialName("AllAnswersVisible")
    val allAnswersVisible: Boolean,
    @SerialName("CalculateConditionScore")
    val calculateConditionScore: Boolean,
    @SerialName("InspTemplateId")
    val inspTemplateId: Int,
    @SerialName("PanelId")
    val panelId: Int,
    @SerialName("Question")
    val question: String,
    @SerialName("Description")
    val description: String,
    @SerialName("QuestionId")
    val questionId: Int,
    @SerialName("QuestionSequence")
    val questionSequence: Int,
    @SerialName("QuestionType")
    val questionType: InspQuestionType,
    @SerialName("Required")
    val required: Boolean,
    @SerialName("Weight")
    val weight: Int
)
