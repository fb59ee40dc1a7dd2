/*
 * Declares Ktorfit POST endpoints to add, look up and delete activity links. Each path is built on
 * the shared BASE_URL prefix. Every call suspends and returns the server payload wrapped in
 * ApiResponse.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.ActivityLink
import com.welvavex.kmp.cityworks.api.models.activitylink.ByActivityIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.activitylink.ByActivitySidsApiRequest
import com.welvavex.kmp.cityworks.api.models.activitylink.LinkToRemove
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface ActivityLinkApi {
    @POST("$BASE_URL/Add")
    suspend fun add(@Body request: ActivityLink): ApiResponse<ActivityLink>

    @POST("$BASE_URL/ByActivitySids")
    suspend fun byActivitySids(@Body request: ByActivitySidsApiRequest): ApiResponse<List<ActivityLink>>

    @POST("$BASE_URL/ByActivityIds")
    suspend fun byActivityIds(@Body request: ByActivityIdsApiRequest): ApiResponse<List<ActivityLink>>

    /**
     * The link to remove travels in the request body, not in the path.
     */
    @POST("$BASE_URL/Delete")
    suspend fun delete(@Body request: LinkToRemove): ApiResponse<String>

    companion object Companion {
        // Must be const so the annotation string templates above can use it; being relative, it is
        // joined to the client's base URL.
        const val BASE_URL: String = "Services/General/ActivityLink"
    }
}
