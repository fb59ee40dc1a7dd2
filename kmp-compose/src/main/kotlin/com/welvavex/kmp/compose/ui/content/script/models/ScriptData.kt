/*
 * Defines the data handed to scripts and turns stored domain and category values into it.
 * ScriptData gathers attribute values, form definition, domains by name, category values,
 * attachments, trigger details and current user and app, each with a default so partial objects
 * can be built or decoded. The two extension functions map database rows onto the nested types.
 */
package com.welvavex.kmp.compose.ui.content.script.models

import com.welvavex.data.repository.domainitem.ValuesJson
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import tables.classification.CategoryValue
import tables.forms.DomainValue

/**
 * Nullable parentForm and asset keep a missing value (null) apart from an empty map, and a domain
 * name may map to a null list.
 */
@Serializable
data class ScriptData(
  val attributeValues: Map<String, JsonElement?> = emptyMap(),
  val parentForm: Map<String, JsonElement?>? = null,
  val formDefinition: Map<String, JsonElement?> = emptyMap(),
  val domains: Map<String, List<ScriptDomainValue>?> = emptyMap(),
  val categoryValues: Map<String, ScriptCategoryValue> = emptyMap(),
  val categories: Map<String, String> = emptyMap(),
  val asset: Map<String, JsonElement?>? = null,
  val attachments: List<AttachmentInfo> = emptyList(),
  val signatures: List<AttachmentInfo> = emptyList(),
  val changedAttribute: String? = null,
  val create: Boolean = false,
  val trigger: Trigger? = null,
  val triggerActionId: Long? = null,
  val triggerActionDescription: String? = null,
  val currentUserId: String? = null,
  val currentUserDisplayName: String? = null,
  val currentAppId: String? = null,
  val linkedDomainItemInternalId: Long? = null,
  val domainItem: Map<String, JsonElement?> = emptyMap(),
  val parentDomainItem: Map<String, JsonElement?> = emptyMap(),
  val listOfDomainItemAssets: List<Map<String, JsonElement?>> = emptyList(),
) {
  /**
   * No property has a default, so decoding needs every one of them, nullable ones included.
   */
  @kotlinx.serialization.Serializable
  data class ScriptAttributeDefinition(
    val fieldType: String,
    val domainName: String?,
    val weighting: Double?,
    val mapServiceId: Long,
    val parentColumnName: String?,
    val visible: Boolean,
    val pageIndex: Int,
  )

  /**
   * Flags such as active and keytype are Long, not Boolean; toScriptDomainValue writes active as 1
   * or 0.
   */
  @kotlinx.serialization.Serializable
  data class ScriptDomainValue(
    val domainname: String,
    val id: String,
    val description: String,
    val categoryvalue: String?,
    val score: Double?,
    val sort_order: Long?,
    val keytype: Long,
    val active: Long,
    val applicationId: String?,
  )

  /**
   * Here too active and highlight are Long; toScriptCategoryValue always sets them to 1 and 0.
   */
  @kotlinx.serialization.Serializable
  data class ScriptCategoryValue(
    val active: Long,
    val category: String,
    val colour: String?,
    val description: String?,
    val highlight: Long,
    val id: String,
    val precedence: Long,
    val version: Long?,
  )

  @kotlinx.serialization.Serializable
  data class AttachmentInfo(
    val id: String,
    val name: String,
    val url: String,
    val type: String,
  )

  /**
   * Tells the script which event started it; the trigger field is null when none is set.
   */
  @Serializable
  enum class Trigger {
    PostLoad,
    PreSave,
    AttributeChanged,
    JavascriptAttribute,
    PreAction,
    ChildDomainItemsChanged,
  }
}

internal typealias EzeId = Int


/**
 * Option values that are JSON objects or arrays fail the JsonPrimitive cast and read as missing.
 */
fun DomainValue.toScriptDomainValue(): ScriptData.ScriptDomainValue {
    // The configuration keeps the stored value as code; its score, key type, whether it is active
    // and its application are the value's options (values_json), a value without them is active.
    val options = ValuesJson.parse(values_json).valuesMap.orEmpty().mapValues { it.value as? JsonPrimitive }
    // Arguments follow the constructor order; e.g. values_json with active false, score 2.5 and no
    // keyType gives active 0, score 2.5, keytype 0, and a null description falls back to code.
    return ScriptData.ScriptDomainValue(
        domainname,
        code,
        description ?: code,
        categoryvalue,
        options["score"]?.doubleOrNull,
        displayorder,
        options["keyType"]?.longOrNull ?: 0L,
        if (options["active"]?.booleanOrNull == false) 0L else 1L,
        options["applicationId"]?.contentOrNull
    )
}

fun CategoryValue.toScriptCategoryValue(): ScriptData.ScriptCategoryValue {
    // Only active category values are configured; none is highlighted or versioned.
    return ScriptData.ScriptCategoryValue(
        1L,
        category_id,
        colour,
        description,
        0L,
        id,
        precedence,
        null
    )
}
