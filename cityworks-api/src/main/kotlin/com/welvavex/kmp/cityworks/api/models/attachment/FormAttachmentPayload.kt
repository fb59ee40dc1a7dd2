/*
 * Carries one form attachment's names, description, metadata, related IDs, sync status and file ID
 * as a kotlinx.serialization data class.
 */
package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.Serializable

/**
 * No property has a default value, and only relatedAttributeDefinitionId may be null.
 */
@Serializable
data class FormAttachmentPayload(
    val name: String,
    val fileName: String,
    val description: String,
    val metadata: FormAttachmentMetaData,
    val relatedId: String,
    val relatedAttributeDefinitionId: String?,
    val syncStatus: Int,
    val fileId: String
)
