/*
 * Implements CaseObjectApi by sending each call as an HTTP POST of its request object to a fixed
 * path under the Ktorfit base URL, then decoding the reply as an ApiResponse of the declared type.
 * Every method builds TypeData for its return type, passes a request-builder lambda to the shared
 * helper and forces the nullable result to non-null. The only shared state is the Ktorfit instance
 * and the helper made from it; the calls need no order.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.GISPoint
import com.welvavex.kmp.cityworks.api.models.pll.CaObjectItemBase
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectCreateCaseFromServiceRequestApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectMoveApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectUpdateApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _CaseObjectApiImpl(
    private val _ktorfit: Ktorfit,
) : CaseObjectApi {
    /**
     * Built once per instance from the same Ktorfit, so every method uses that Ktorfit's client
     * and converters.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    public override suspend fun byIds(request: CaseObjectByIdsApiRequest): ApiResponse<List<CaObjectItemBase>> {
        // The reified typeInfo keeps the generic argument List<CaObjectItemBase>, which erasure
        // would otherwise drop, so the converter can decode the list elements.
        val _returnTypeData: TypeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<CaObjectItemBase>>>())
        // suspendRequest returns a nullable value, and the !! turns a null result into a
        // NullPointerException for the caller.
        return _helper.suspendRequest<ApiResponse<List<CaObjectItemBase>>>(typeData = _returnTypeData) {
                    this.method = HttpMethod.parse("POST")
                    this.url {
                        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseObject/ByIds")
                    }
                    // How this object is encoded depends on the serialization configured on the
                    // underlying HttpClient.
                    setBody(request)
                }!!
    }

    public override suspend fun createCaseFromServiceRequest(request: CaseObjectCreateCaseFromServiceRequestApiRequest):
            ApiResponse<CaObjectItemBase> {
        // The same steps as byIds, but this call decodes a single item instead of a list.
        val _returnTypeData: TypeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<CaObjectItemBase>>())
        return _helper.suspendRequest<ApiResponse<CaObjectItemBase>>(typeData = _returnTypeData) {
                    this.method = HttpMethod.parse("POST")
                    this.url {
                        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseObject/CreateCaseFromServiceRequest")
                    }
                    setBody(request)
                }!!
    }

    public override suspend fun move(request: CaseObjectMoveApiRequest): ApiResponse<GISPoint> {
        val _returnTypeData: TypeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<GISPoint>>())
        // Unlike the other calls, the reply is decoded as a GISPoint rather than as a case object.
        return _helper.suspendRequest<ApiResponse<GISPoint>>(typeData = _returnTypeData) {
                    this.method = HttpMethod.parse("POST")
                    this.url {
                        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseObject/Move")
                    }
                    setBody(request)
                }!!
    }

    public override suspend fun update(request: CaseObjectUpdateApiRequest): ApiResponse<CaObjectItemBase> {
        val _returnTypeData: TypeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<CaObjectItemBase>>())
        // This uses the same return type as createCaseFromServiceRequest, so the two calls differ
        // only in their path and request type.
        return _helper.suspendRequest<ApiResponse<CaObjectItemBase>>(typeData = _returnTypeData) {
                    this.method = HttpMethod.parse("POST")
                    this.url {
                        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseObject/Update")
                    }
                    setBody(request)
                }!!
    }
}
