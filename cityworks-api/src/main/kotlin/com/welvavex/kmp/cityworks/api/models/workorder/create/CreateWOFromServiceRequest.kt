package com.welvavex.kmp.cityworks.api.models.workorder.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateWOFromServiceRequest(
    /** The entity type */
    @SerialName("EntityType")
    var entityType: String,

    /** The request ID to create WO from */
    @SerialName("RequestId")
    var requestId: Int,

    /** The template ID to use for creating the WO */
    @SerialName("WOTemplateId")
    var woTemplateId: String,
) : PostWorkOrderBase()
