/*
 * Declares the comment endpoints: one reads comments for a set of activity IDs and one adds
 * comments. Both are POSTs whose bodies are serialized request objects.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.models.comments.AddCommentsRequest
import com.welvavex.kmp.cityworks.api.models.comments.AddCommentsResponse
import com.welvavex.kmp.cityworks.api.models.comments.CommentsByIdsRequest
import com.welvavex.kmp.cityworks.api.models.comments.CommentsByIdsResponse

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

@Suppress("unused")
interface CommentsApi {

    companion object {
        const val BASE_URL = "Services/AMS/Comment"
    }

    /**
     * Each endpoint under Services/AMS/Comment has its own request and response types rather than
     * ApiResponse.
     */
    @POST("$BASE_URL/ByActivityIds")
    suspend fun byActivityIds(@Body request: CommentsByIdsRequest): CommentsByIdsResponse?

    @POST("$BASE_URL/Add")
    suspend fun add(@Body request: AddCommentsRequest): AddCommentsResponse?
}
