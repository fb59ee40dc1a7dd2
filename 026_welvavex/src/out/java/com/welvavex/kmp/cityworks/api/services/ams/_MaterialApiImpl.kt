/*
 * Sends the MaterialApi byIds call through Ktor via Ktorfit. It builds a POST request to the base
 * URL plus a fixed path and attaches the request object as the body together with its type
 * information. It then passes this builder to the converter helper, which runs the suspend request
 * and decodes the reply into an ApiResponse holding a MaterialBase list.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.crew.MaterialBase
import com.welvavex.kmp.cityworks.api.models.material.ByIdsApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.InternalAPI
import io.ktor.util.reflect.TypeInfo

import kotlin.reflect.typeOf

@Suppress(
    "UNCHECKED_CAST",
    "USELESS_CAST",
    "UNUSED_ANONYMOUS_PARAMETER",
    "UNUSED_PARAMETER",
    "RedundantVisibilityModifier",
    "LocalVariableName",
    "RemoveRedundantBackticks",
    "PropertyName",
    "RedundantSuppression",
    "SpellCheckingInspection"
)
@OptIn(InternalAPI::class)
internal class _MaterialApiImpl(
    private val _ktorfit: Ktorfit
) : MaterialApi {
    /**
     * The helper is built once from the same Ktorfit instance and runs every request this class
     * makes.
     */
    private val _helper = KtorfitConverterHelper(_ktorfit)

    override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<MaterialBase>> {
        val requestBuilder: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                // Plain string concatenation adds no separator, so the base URL's own trailing
                // characters decide the final path.
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Material/ByIds")
            }
            // Body handling as done by setBody: null, raw content, or a typed value
            val bodyValue: Any? = request
            if (bodyValue == null) {
                this.body = NullBody
                bodyType = TypeInfo(ByIdsApiRequest::class, typeOf<ByIdsApiRequest>())
            } else if (bodyValue is OutgoingContent) {
                this.body = bodyValue
                bodyType = null
            } else {
                this.body = bodyValue
                // The type info tells the client's content converter how to serialize the request
                // object.
                bodyType = TypeInfo(ByIdsApiRequest::class, typeOf<ByIdsApiRequest>())
            }
        }
        // The non-null assertion throws if the helper returns null, so callers never receive a
        // null response.
        val responseData = _helper.suspendRequest<ApiResponse<List<MaterialBase>>, ApiResponse<List<MaterialBase>>>(TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, typeOf<ApiResponse<List<MaterialBase>>>())), requestBuilder)!!
        return responseData
    }
}
