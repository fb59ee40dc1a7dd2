/*
 * Serializable size, content type and form definition id, nested as FormAttachmentPayload's
 * metadata.
 */
package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.Serializable

@Serializable
data class FormAttachmentMetaData(
    val size: Long,
    val contentType: String,
    val relatedFormDefinitionId: String
)
