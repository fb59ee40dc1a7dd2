/*
 * Maps a service-request entity to and from JSON with kotlinx.serialization, binding PascalCase
 * keys to nullable mutable properties on a WorkOrderEntityBase subclass. Attributes and Tag stay
 * untyped JsonElement values for callers to interpret.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequest.entities

import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntityBase
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property defaults to null, so a JSON object missing any of these keys still decodes, and
 * the no-argument constructor gives an all-null entity.
 */
@Serializable
data class ServiceRequestEntity(
    @SerialName("AttributeOIDFieldName")
    var attributeOIDFieldName: String? = null,

    @SerialName("Attributes")
    var attributes: Map<String, JsonElement>? = null,

    @SerialName("AttributeUIDFieldName")
    var attributeUIDFieldName: String? = null,

    @SerialName("RelatedFeature")
    var relatedFeature: WorkOrderEntity? = null,

    @SerialName("Tag")
    var tag: JsonElement? = null,

    @SerialName("RequestId")
    var requestId: Int? = null
) : WorkOrderEntityBase()
