/*
 * Declares Ktorfit calls that fetch field validation configuration for service request, work order
 * and inspection templates. Each method POSTs its own request model to a path under BASE_URL. Each
 * gets back an ApiResponse holding a map from an Int key to a list of
 * ActivityFieldValidationConfiguration.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.fieldvalidation.ActivityFieldValidationConfiguration
import com.welvavex.kmp.cityworks.api.models.fieldvalidation.InspectionFieldValidationConfigurationRequest
import com.welvavex.kmp.cityworks.api.models.fieldvalidation.ServiceRequestFieldValidationConfigurationRequest
import com.welvavex.kmp.cityworks.api.models.fieldvalidation.WorkOrderFieldValidationConfigurationRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface ActivityFieldValidationConfigurationApi {
    
    companion object {
        const val BASE_URL = "Services/General/ActivityFieldValidationConfiguration"
    }

    /**
     * The map value is nullable, so a key may be present with no list. Callers must check each
     * entry before iterating it, and all three endpoints return this same shape.
     */
    @POST("$BASE_URL/ServiceRequestTemplatesValidationGroups")
    suspend fun serviceRequestTemplatesValidationGroups(
        @Body request: ServiceRequestFieldValidationConfigurationRequest
    ): ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>?>>

    @POST("$BASE_URL/WorkOrderTemplatesValidationGroups")
    suspend fun workOrderTemplatesValidationGroups(
        @Body request: WorkOrderFieldValidationConfigurationRequest
    ): ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>?>>

    @POST("$BASE_URL/InspectionTemplatesValidationGroups")
    suspend fun inspectionTemplatesValidationGroups(
        @Body request: InspectionFieldValidationConfigurationRequest
    ): ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>?>>
}
