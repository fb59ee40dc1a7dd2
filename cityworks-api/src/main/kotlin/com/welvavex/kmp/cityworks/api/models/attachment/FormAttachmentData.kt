/*
 * Serializable wrapper whose single required data field holds a list of form attachment responses.
 */
package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.Serializable

@Serializable
data class FormAttachmentData(
    val data: List<FormAttachmentResponse>
)
