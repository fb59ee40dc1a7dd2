/*
 * Wraps the AMS universal custom field ByType endpoint as one suspend call. It builds a lambda
 * that sets a POST to the base URL plus the service path and attaches the request as the body. It
 * then passes that lambda, with the expected response type, to a converter helper bound to the
 * Ktorfit instance, which sends the request and decodes the reply.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CWFieldBase
import com.welvavex.kmp.cityworks.api.models.universalcustomfield.ByTypeApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.InternalAPI

import kotlin.reflect.typeOf

@OptIn(InternalAPI::class)
internal class _UniversalCustomFieldApiImpl(
    private val _ktorfit: Ktorfit,
) : UniversalCustomFieldApi {
    private val _helper = KtorfitConverterHelper(_ktorfit)

    override suspend fun byType(request: ByTypeApiRequest): ApiResponse<List<CWFieldBase>> {
        // Nothing is sent here; the helper applies this lambda to its own request builder when it
        // runs the call.
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            this.url(block = {
                this.takeFrom(_ktorfit.baseUrl +
                        "Services/AMS/UniversalCustomField/ByType")
            })
            val requestBody: Any? = request
            when {
                requestBody == null -> {
                    this.body = NullBody
                    this.bodyType = TypeInfo(type = ByTypeApiRequest::class, kotlinType =
                            try { typeOf<ByTypeApiRequest>() } catch (e: Throwable) { null })
                }
                requestBody is OutgoingContent -> {
                    this.body = requestBody
                    this.bodyType = null
                }
                else -> {
                    // The declared type lets Ktor choose a serializer for the request; a failing
                    // typeOf leaves only the class.
                    this.body = requestBody
                    this.bodyType = TypeInfo(type = ByTypeApiRequest::class, kotlinType =
                            try { typeOf<ByTypeApiRequest>() } catch (e: Throwable) { null })
                }
            }
        }
        // Decoding targets ApiResponse<List<CWFieldBase>> in full so the element type is kept, and
        // a null from the helper raises a NullPointerException at the !!.
        return this._helper.suspendRequest(TypeData.createTypeData(typeInfo =
                TypeInfo(type = ApiResponse::class, kotlinType =
                        try { typeOf<ApiResponse<List<CWFieldBase>>>() } catch (e: Throwable) { null })),
                _ext)!!
    }
}
