/*
 * Declares a single employee lookup that posts a ByIdsApiRequest and returns matching EmployeeBase
 * records wrapped in ApiResponse.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.crew.EmployeeBase
import com.welvavex.kmp.cityworks.api.models.employee.ByIdsApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

@Suppress("unused")
interface EmployeeApi {

    companion object {
        const val BASE_URL = "Services/AMS/Employee"
    }

    /**
     * EmployeeBase comes from the crew models package, so this returns the same type used for crew
     * employee data.
     */
    @POST("$BASE_URL/ByIds")
    suspend fun byIds(@Body request: ByIdsApiRequest): ApiResponse<List<EmployeeBase>>?

}
