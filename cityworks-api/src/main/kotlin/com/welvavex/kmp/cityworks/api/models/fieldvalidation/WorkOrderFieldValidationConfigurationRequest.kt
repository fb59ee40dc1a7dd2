/*
 * Holds work-order template ids, which kotlinx.serialization reads and writes under the
 * "WorkOrderTemplateIds" key.
 */
package com.welvavex.kmp.cityworks.api.models.fieldvalidation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WorkOrderFieldValidationConfigurationRequest(
    @SerialName("WorkOrderTemplateIds") var workOrderTemplateId: List<Int>
)
