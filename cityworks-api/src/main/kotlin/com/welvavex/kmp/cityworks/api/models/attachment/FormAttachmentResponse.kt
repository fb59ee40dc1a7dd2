/*
 * Holds one form attachment record for kotlinx.serialization, with its file, related record,
 * metadata, active flag and timestamps kept as strings.
 */
package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.Serializable

/**
 * No property has a default, so with default settings decoding fails if any key is missing; only
 * relatedAttributeDefinitionId accepts null.
 */
@Serializable
data class FormAttachmentResponse(

    val id: String,
    val version : Int,
    val name: String,
    val description: String,
    val fileName: String,
    val fileId: String,
    val relatedId: String,
    val relatedAttributeDefinitionId: String?,
    val metadata : FormAttachmentMetaData,
    val active : Boolean,
    val creationDate : String,
    val lastUpdateDate : String
)
{}
