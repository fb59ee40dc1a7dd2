/*
 * Implements CaseInspectionRequestApi by sending POST requests through Ktorfit to two endpoints
 * under the configured base URL. Each method builds a lambda that sets the HTTP method, URL and
 * body, pairs it with type data for the expected ApiResponse, and passes both to a converter
 * helper that makes the suspending call and decodes the reply. The two methods share only the
 * Ktorfit instance and helper, so they can be called in any order.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaInspectionRequestItemBase
import com.welvavex.kmp.cityworks.api.models.pll.caseinspectionrequest.CaseInspectionRequestAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseinspectionrequest.CaseInspectionRequestByCaObjectIdsApiRequest
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _CaseInspectionRequestApiImpl(
    private val _ktorfit: Ktorfit,
) : CaseInspectionRequestApi {
    /**
     * Built from the same Ktorfit instance, so responses are decoded by that instance's configured
     * converters.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend fun add(request: CaseInspectionRequestAddApiRequest): ApiResponse<CaInspectionRequestItemBase> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                // Plain string concatenation adds no separator, so baseUrl must end with a slash
                // for this path to join correctly.
                takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseInspectionRequest/Add")
            }
            val body = request as? Any
            if (body == null) {
                this.body = NullBody
                bodyType = typeInfo<CaseInspectionRequestAddApiRequest>()
            } else if (body is OutgoingContent) {
                // Prebuilt content is sent as is, and a null bodyType means no serializer is
                // applied to it.
                this.body = body
                bodyType = null
            } else {
                this.body = body
                // Giving the request's type lets the client's serializer encode the object into
                // the body.
                bodyType = typeInfo<CaseInspectionRequestAddApiRequest>()
            }
        }
        // The full generic type is given so the helper knows which ApiResponse shape to decode.
        val typeData = TypeData.createTypeData(
            typeInfo = typeInfo<ApiResponse<CaInspectionRequestItemBase>>(),
        )
        // The non-null assertion throws a NullPointerException if the helper returns null.
        return _helper.suspendRequest<ApiResponse<CaInspectionRequestItemBase>>(typeData, _ext)!!
    }

    /**
     * Works like add, but the reply carries a list of items.
     */
    override suspend fun byCaObjectIds(request: CaseInspectionRequestByCaObjectIdsApiRequest): ApiResponse<List<CaInspectionRequestItemBase>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseInspectionRequest/ByCaObjectIds")
            }
            val body = request as? Any
            if (body == null) {
                this.body = NullBody
                bodyType = typeInfo<CaseInspectionRequestByCaObjectIdsApiRequest>()
            } else if (body is OutgoingContent) {
                this.body = body
                bodyType = null
            } else {
                this.body = body
                bodyType = typeInfo<CaseInspectionRequestByCaObjectIdsApiRequest>()
            }
        }
        // Keeping List in the type info preserves the element type so each item can be decoded.
        val typeData = TypeData.createTypeData(
            typeInfo = typeInfo<ApiResponse<List<CaInspectionRequestItemBase>>>(),
        )
        return _helper.suspendRequest<ApiResponse<List<CaInspectionRequestItemBase>>>(typeData, _ext)!!
    }
}
