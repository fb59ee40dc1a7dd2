/*
 * Declares a single equipment lookup that posts a ByIdsApiRequest and returns the matching
 * EquipmentBase records wrapped in ApiResponse.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.crew.EquipmentBase
import com.welvavex.kmp.cityworks.api.models.equipment.ByIdsApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

@Suppress("unused")
interface EquipmentApi {

    companion object {
        const val BASE_URL = "Services/AMS/Equipment"
    }

    /**
     * EquipmentBase is imported from the crew models package, so crew equipment data and this
     * lookup share one type.
     */
    @POST("$BASE_URL/ByIds")
    suspend fun byIds(@Body request: ByIdsApiRequest): ApiResponse<List<EquipmentBase>>?
}
