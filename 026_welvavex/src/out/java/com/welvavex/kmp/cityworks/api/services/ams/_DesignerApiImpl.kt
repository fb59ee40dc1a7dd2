/*
 * Implements DesignerApi on top of a Ktorfit instance. Each method builds a request lambda that
 * sets POST and a URL under the Ktorfit base URL, and captures the expected response type as
 * TypeData. It passes both to one KtorfitConverterHelper, shared by the instance, which runs the
 * request and converts the reply.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CodeDesc
import com.welvavex.kmp.cityworks.api.models.PreferenceDomain
import com.welvavex.kmp.cityworks.api.models.codedescription.CodeDescriptionPayload
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

class _DesignerApiImpl(
    private val _ktorfit: Ktorfit,
) : DesignerApi {
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)
    override suspend fun preferences(): ApiResponse<List<PreferenceDomain>> {
        // The lambda only configures the builder when the helper runs it; the path is joined to
        // baseUrl by plain string concatenation, so baseUrl needs a trailing slash.
        val _ktorfitBuilder: HttpRequestBuilder.() -> Unit = {
            this.method = io.ktor.http.HttpMethod.Companion.parse("POST")
            this.url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Designer/Preferences") }
        }

        // typeInfo keeps the full generic type, list element included, so the reply can be decoded
        // into the declared return type.
        val _typeInfo = TypeData.createTypeData(
            typeInfo = typeInfo<ApiResponse<List<PreferenceDomain>>>(),
        )

        // If the helper returns null, !! throws NullPointerException.
        return _helper.suspendRequest(
            _typeInfo,
            _ktorfitBuilder,
        )!!
    }

    override suspend fun codeDescriptions(payload: CodeDescriptionPayload): ApiResponse<List<CodeDesc>> {
        // Unlike preferences, this request carries the payload as its body.
        val _ktorfitBuilder: HttpRequestBuilder.() -> Unit = {
            this.method = io.ktor.http.HttpMethod.Companion.parse("POST")
            this.url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Designer/CodeDescriptions") }

            setBody(payload)
        }

        val _typeInfo = TypeData.createTypeData(
            typeInfo = typeInfo<ApiResponse<List<CodeDesc>>>(),
        )

        return _helper.suspendRequest(
            _typeInfo,
            _ktorfitBuilder,
        )!!
    }
}
