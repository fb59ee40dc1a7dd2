package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.ActivityLink
import com.welvavex.kmp.cityworks.api.models.activitylink.ByActivityIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.activitylink.ByActivitySidsApiRequest
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * API interface for general service ActivityLink methods.
 */
interface ActivityLinkApi {
    /**
     * Retrieve the linked recs for the input activity Ids.
     *
     * @param request The request object containing the activity Ids.
     * @return The API response containing the linked recs, or an error if the request failed.
     */
    @POST("${BASE_URL}/ByActivityIds")
    suspend fun byActivityIds(@Body request: ByActivityIdsApiRequest): ApiResponse<List<ActivityLink>>

    /**
     * Retrieve the linked recs for the specified activity sids.
     *
     * @param request The request object containing the activity sids.
     * @return The API response containing the linked recs, or an error if the request failed.
     */
    @POST("${BASE_URL}/ByActivitySids")
    suspend fun byActivitySids(@Body request: ByActivitySidsApiRequest): ApiResponse<List<ActivityLink>>

    /**
     * Add an activity link.
     *
     * @param request The activity link to add.
     * @return The API response containing the added activity link, or an error if the request failed.
     */
    @POST("${BASE_URL}/Add")
    suspend fun add(@Body request: ActivityLink): ApiResponse<ActivityLink>

    /**
     * Every endpoint path in this interface is built from this prefix inside an annotation, so it
     * must stay a compile-time const. It has no leading slash, so it is resolved against the
     * client's base URL. Changing it moves ByActivityIds, ByActivitySids and Add together.
     */
    companion object {
        const val BASE_URL = "Services/General/ActivityLink"
    }
}
