/*
 * Implements CommentsApi by sending each call as a POST to a path appended to the shared base URL,
 * with the request object as the body. The Ktorfit converter helper performs the call and decodes
 * the reply into the declared response type.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.models.comments.AddCommentsRequest
import com.welvavex.kmp.cityworks.api.models.comments.AddCommentsResponse
import com.welvavex.kmp.cityworks.api.models.comments.CommentsByIdsRequest
import com.welvavex.kmp.cityworks.api.models.comments.CommentsByIdsResponse
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _CommentsApiImpl(
	private val _baseUrl: String,
	private val _httpClient: HttpClient,
	private val _helper: KtorfitConverterHelper
) : CommentsApi {

	override suspend fun byActivityIds(request: CommentsByIdsRequest): CommentsByIdsResponse {
		// This type info tells the helper which response type to decode the body into.
		val _info = 
			typeInfo<CommentsByIdsResponse>()
		return _helper.suspendRequest(_httpClient, {
			method = HttpMethod.parse("POST")
			url {
				// The base URL is joined with no separator, so it must end in a slash.
				takeFrom("${_baseUrl}Services/AMS/Comment/ByActivityIds")
			}
			setBody(request)
		}, _info)!!
	}

	override suspend fun add(request: AddCommentsRequest): AddCommentsResponse {
		val _info = 
			typeInfo<AddCommentsResponse>()
		return _helper.suspendRequest(_httpClient, {
			method = HttpMethod.parse("POST")
			url {
				takeFrom("${_baseUrl}Services/AMS/Comment/Add")
			}
			setBody(request)
		}, _info)!!
	}
}
