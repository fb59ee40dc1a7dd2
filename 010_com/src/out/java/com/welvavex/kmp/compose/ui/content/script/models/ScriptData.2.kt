/*
 * Models a script's data as plain immutable classes. It holds an EzeId-keyed header, the script's
 * input values, and lists of domain, category and category-value entries. Two extension functions
 * build the domain and category-value models from the DomainValue and CategoryValue table rows,
 * copying each field one to one.
 */
package com.welvavex.kmp.compose.ui.content.script.models

import tables.classification.CategoryValue
import tables.forms.DomainValue

/**
 * Alias for Int used as the script's id type; because it is internal, it is visible only within
 * this module.
 */
internal typealias EzeId = Int

data class ScriptData(
    val ezeId: EzeId,
    val ezeName: String?,
    val values: List<ScriptValue>,
    val domains: List<ScriptDomainValue?>,
    val categories: List<ScriptCategory?>,
    val categoryValues: List<ScriptCategoryValue?>
) {
    data class ScriptValue(
        val id: Int,
        val refId: String?,
        val name: String,
        val value: String,
        val items: List<String>,
        val type: String,
        val key: String?,
        val mask: String?,
        val keyboardType: String?,
        val domain: String?,
        val domainDependsId: Int,
        val maxLength: Int?,
        val isCategory: Boolean,
        val toValidate: Boolean
    )

    data class ScriptDomainValue(
        val domainName: String,
        val id: String,
        val description: String,
        val categoryValue: String?,
        val score: Int,
        val sortOrder: Int,
        val keyType: String?,
        val active: Boolean?,
        val applicationId: String?,
    )

    data class ScriptCategory(
        val roles: String?,
        val applicationId: String?,
        val active: Boolean?,
        val category: String,
        val colour: String?,
        val description: String?,
        val precedence: String?
    )

    data class ScriptCategoryValue(
        val active: Boolean?,
        val category: String,
        val colour: String?,
        val description: String?,
        val highlight: String?,
        val id: String,
        val precedence: String?,
        val version: String?
    )
}

fun DomainValue.toScriptDomainValue(): ScriptData.ScriptDomainValue {
    // Arguments are passed by position, so their order must follow the constructor's parameter
    // order; several are Strings, so a swap would still compile and silently mix up fields.
    return ScriptData.ScriptDomainValue(
        domainname,
        id,
        description,
        categoryvalue,
        score,
        sort_order,
        keytype,
        active,
        applicationId
    )
}

fun CategoryValue.toScriptCategoryValue(): ScriptData.ScriptCategoryValue {
    // Also passed by position, so id and the String fields must stay in the constructor's order.
    return ScriptData.ScriptCategoryValue(
        active,
        category,
        colour,
        description,
        highlight,
        id,
        precedence,
        version
    )
}
