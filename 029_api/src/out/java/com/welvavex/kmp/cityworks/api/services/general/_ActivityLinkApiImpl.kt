/*
 * Sends ActivityLink requests through Ktorfit. Each suspend method POSTs its request object as the
 * body to a fixed path under the base URL. A shared converter helper then runs the call and
 * returns the typed ApiResponse.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.ActivityLink
import com.welvavex.kmp.cityworks.api.models.activitylink.ByActivityIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.activitylink.ByActivitySidsApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _ActivityLinkApiImpl(
    private val _ktorfit: Ktorfit,
): ActivityLinkApi {
    /**
     * Built once per instance from the same Ktorfit and used by all three methods.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)
    
    override suspend fun add(request: ActivityLink): ApiResponse<ActivityLink> {
        // Runs only when the helper builds the request. The path is joined by plain string
        // concatenation, so the base URL must end with a slash.
        val _body: (HttpRequestBuilder.() -> Unit) = {
            method = HttpMethod.parse("POST")
            url{takeFrom(_ktorfit.baseUrl + "Services/General/ActivityLink/Add")}
            setBody(request)
        }
        // Keeps the full generic type so the converter knows to decode an ApiResponse holding one
        // ActivityLink.
        val _typeData = TypeData.createTypeData(
            typeInfo = typeInfo<ApiResponse<ActivityLink>>(),
        )
        // A null result from the helper throws NullPointerException here instead of being
        // returned.
        return _helper.suspendRequest(_typeData, _body)!!
    }
    override suspend fun byActivityIds(request: ByActivityIdsApiRequest): ApiResponse<List<ActivityLink>> {
        val _body: (HttpRequestBuilder.() -> Unit) = {
            method = HttpMethod.parse("POST")
            url{takeFrom(_ktorfit.baseUrl + "Services/General/ActivityLink/ByActivityIds")}
            setBody(request)
        }
        // Here the payload is a List of links, unlike add, which decodes a single one.
        val _typeData = TypeData.createTypeData(
            typeInfo = typeInfo<ApiResponse<List<ActivityLink>>>(),
        )
        return _helper.suspendRequest(_typeData, _body)!!
    }
    override suspend fun byActivitySids(request: ByActivitySidsApiRequest): ApiResponse<List<ActivityLink>> {
        val _body: (HttpRequestBuilder.() -> Unit) = {
            method = HttpMethod.parse("POST")
            url{takeFrom(_ktorfit.baseUrl + "Services/General/ActivityLink/ByActivitySids")}
            setBody(request)
        }
        val _typeData = TypeData.createTypeData(
            typeInfo = typeInfo<ApiResponse<List<ActivityLink>>>(),
        )
        return _helper.suspendRequest(_typeData, _body)!!
    }
}
