/*
 * Holds one inspection template panel decoded from JSON, mapping the capitalized keys onto Kotlin
 * properties through SerialName.
 */
package com.welvavex.kmp.cityworks.api.models.form.template

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InspQuestionPanelBase(
    @SerialName("InspTemplateId")
    val inspTemplateId: Int,
    @SerialName("PanelId")
    val panelId: Int,
    @SerialName("Sequence")
    val sequence: Int,
    @SerialName("Title")
    val title: String
)
