/*
 * Declares crew lookups. One call maps an employee to crew identifiers, and the others fetch crew
 * records and a crew's employees, equipment and material. Every call is a POST with a serialized
 * request body.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.crew.ByEmployeeApiRequest
import com.welvavex.kmp.cityworks.api.models.crew.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.crew.CrewBase
import com.welvavex.kmp.cityworks.api.models.crew.EmployeesApiRequest
import com.welvavex.kmp.cityworks.api.models.crew.EmployeesApiResponse
import com.welvavex.kmp.cityworks.api.models.crew.EquipmentApiRequest
import com.welvavex.kmp.cityworks.api.models.crew.EquipmentApiResponse
import com.welvavex.kmp.cityworks.api.models.crew.MaterialApiRequest
import com.welvavex.kmp.cityworks.api.models.crew.MaterialApiResponse

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

@Suppress("unused")
interface CrewApi {

    companion object {
        /**
         * Paths resolve beneath this prefix; for example, byIds posts to Services/AMS/Crew/ByIds.
         */
        const val BASE_URL = "Services/AMS/Crew"
    }

    /**
     * Returns bare integers rather than crew models. Fetching full CrewBase records takes a
     * separate byIds call. The employees, equipment and material endpoints below return dedicated
     * response classes instead of the ApiResponse wrapper, so their results are read differently
     * from those of the first two.
     */
    @POST("$BASE_URL/ByEmployee")
    suspend fun byEmployee(@Body request: ByEmployeeApiRequest): ApiResponse<List<Int>>?

    @POST("$BASE_URL/ByIds")
    suspend fun byIds(@Body request: ByIdsApiRequest): ApiResponse<List<CrewBase>>?

    @POST("$BASE_URL/Employees")
    suspend fun employees(@Body request: EmployeesApiRequest): EmployeesApiResponse?

    @POST("$BASE_URL/Equipment")
    suspend fun equipment(@Body request: EquipmentApiRequest): EquipmentApiResponse?

    @POST("$BASE_URL/Material")
    suspend fun material(@Body request: MaterialApiRequest): MaterialApiResponse?
}
