package com.welvavex.kmp.ebuilder.api.models.agreement

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents an agreement with its ID, title and text.
 */
@Serializable
data class Agreement(
    @SerialName("AgreementID")
    val id: String,
    @SerialName("Name")
    val title: String,
    @SerialName("Text")
    val text: String
)
