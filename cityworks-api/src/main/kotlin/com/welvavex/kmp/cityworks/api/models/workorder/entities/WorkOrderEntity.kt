/*
 * Maps a work order entity's JSON object onto Kotlin properties, keeping attribute values and the
 * tag as raw JSON elements.
 */
package com.welvavex.kmp.cityworks.api.models.workorder.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every field defaults to null, so decoding accepts objects missing any of these keys, and
 * RelatedFeature nests another object of this same type.
 */
@Serializable
data class WorkOrderEntity(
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
) : WorkOrderEntityBase()
