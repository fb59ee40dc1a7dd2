/*
 * Declares designer lookups. One call fetches preference domains with no request body, and the
 * other posts a CodeDescriptionPayload to get code descriptions. Both return ApiResponse-wrapped
 * lists.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CodeDesc
import com.welvavex.kmp.cityworks.api.models.PreferenceDomain
import com.welvavex.kmp.cityworks.api.models.codedescription.CodeDescriptionPayload

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

@Suppress("unused")
interface DesignerApi {

    companion object {
        const val BASE_URL = "Services/AMS/Designer"
    }

    /**
     * No body is sent, so the server decides which preferences to return without any input from
     * the caller.
     */
    @POST("$BASE_URL/Preferences")
    suspend fun preferences(): ApiResponse<List<PreferenceDomain>>?

    @POST("$BASE_URL/CodeDescriptions")
    suspend fun codeDescriptions(
        @Body payload: CodeDescriptionPayload
    ): ApiResponse<List<CodeDesc>>?
}
