/*
 * Holds the optional filters of a work order template names request as a kotlinx-serializable data
 * class.
 */
package com.welvavex.kmp.cityworks.api.models.workordertemplate

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so callers set only the filters they need; the three var
 * properties can still change after construction.
 */
@Serializable
data class TemplateNamesApiRequest(
    val applyToEntity: Boolean? = null,
    val description: String? = null,
    val domainId: Int? = null,
    var entityTypes: List<String>? = null,
    val maximumDateModified: String? = null,
    val minimumDateModified: String? = null,
    val onlyCanCreate: Boolean? = null,
    var woTemplateIds: List<String>? = null,
    var allDomainTemplates: Boolean? = null
)
