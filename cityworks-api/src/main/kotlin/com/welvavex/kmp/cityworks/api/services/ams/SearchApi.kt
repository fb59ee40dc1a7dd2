/*
 * Declares a Ktorfit client whose one suspend call POSTs an Execute body to Search/Execute and
 * decodes the reply as an ApiResponse list of RelEmpToField.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.Execute
import com.welvavex.kmp.cityworks.api.models.relates.RelEmpToField

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface SearchApi {

    @POST("Services/AMS/Search/Execute")
    suspend fun execute(
        @Body requestApi: Execute,
    ): ApiResponse<List<RelEmpToField>>

    companion object {
        const val BASE_URL = "Services/AMS/Search"
    }
}
