package com.welvavex.kmp.cityworks.api.models.workorder.templates

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A work order template's id and description (WorkOrderTemplateApi.templateNames).
 */
@Serializable
data class WOTemplateName(
    @SerialName("WOTemplateId")
    var woTemplateId: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("EntityType")
    var entityType: String? = null,
    @SerialName("DomainId")
    var domainId: Int? = null,
)
