package com.welvavex.kmp.cityworks.api.models.fieldvalidation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The property name is singular but holds a required, non-null list sent under the JSON key
 * ServiceRequestTemplateIds.
 */
@Serializable
/**
 * The Cityworks Service Request Field Validation Configuration Request.
 * */
data class ServiceRequestFieldValidationConfigurationRequest(
    /**
     * Applicable Service Requests templates which uses specified Service Request Field Validation Configuration Request.
     * Type: Integer
     * */
    @SerialName("ServiceRequestTemplateIds")
    var serviceRequestTemplateId: List<Int>
)
