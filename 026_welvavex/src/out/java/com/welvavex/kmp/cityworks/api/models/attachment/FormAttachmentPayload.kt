/*
 * Serializable record of a form attachment's descriptive fields, sync status, file id and nested
 * metadata.
 */
package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.Serializable

@Serializable
data class FormAttachmentPayload(
    val name: String,
    val fileName: String,
    val description: String,
    val metadata: FormAttachmentMetaData,
    val relatedId: String,
    val syncStatus: Int,
    val fileId: String
)
