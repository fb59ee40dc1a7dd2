package com.welvavex.kmp.cityworks.api.models.fieldvalidation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The ID list may be null, and it is sent under the JSON key InspectionTemplateIds.
 */
@Serializable
/**
 * The request data for inspection field validation configurations in the Cityworks API.
 * */
data class InspectionFieldValidationConfigurationRequest(
    /**
     * List of inspection template IDs for inspection field validation configurations.
     * Type: Integer
     * */
    @SerialName("InspectionTemplateIds")
    var inspectionTemplateIds: List<Int>?
)
