package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An inspection template (InspectionTemplateApi.byIds, templates).
 */
@Serializable
data class InspTemplateBase(
    @SerialName("InspTemplateId")
    var inspTemplateId: Int? = null,
    @SerialName("InspTemplateName")
    var inspTemplateName: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("EntityType")
    var entityType: String? = null,
    @SerialName("Priority")
    var priority: String? = null,
    @SerialName("DomainId")
    var domainId: Int? = null,
)
