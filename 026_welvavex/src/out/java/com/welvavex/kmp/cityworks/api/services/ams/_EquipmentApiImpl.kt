/*
 * Posts a ByIdsApiRequest to the AMS equipment ByIds endpoint and returns the decoded ApiResponse
 * holding a list of EquipmentBase. byIds builds a lambda that sets up the request and a type
 * descriptor for the response, then hands both to a KtorfitConverterHelper, which sends the
 * request and converts the body.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.crew.EquipmentBase
import com.welvavex.kmp.cityworks.api.models.equipment.ByIdsApiRequest
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Implementation of [EquipmentApi].
 */
public class _EquipmentApiImpl(
    private val _ktorfit: Ktorfit,
) : EquipmentApi {
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    public override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<EquipmentBase>> {
        val _ext: (HttpRequestBuilder) -> Unit = {
            it.method = HttpMethod.parse("POST")
            it.url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Equipment/ByIds") }
            it.setBody(request)
        }

        // The full generic type is captured at runtime so the converter can decode the nested
        // List<EquipmentBase>.
        val _typeData =
            TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<EquipmentBase>>>())
        // The !! throws NullPointerException if the helper returns null.
        return _helper.suspendRequest<ApiResponse<List<EquipmentBase>>>(_typeData, _ext)!!
    }
}
