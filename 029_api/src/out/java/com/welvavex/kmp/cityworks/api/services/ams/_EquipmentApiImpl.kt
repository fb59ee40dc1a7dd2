/*
 * Implements EquipmentApi by turning byIds into a POST to Services/AMS/Equipment/ByIds under the
 * Ktorfit base URL, with the request as the body. A converter helper sends the call and decodes
 * the reply as ApiResponse<List<EquipmentBase>>.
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
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

internal class _EquipmentApiImpl(
    private val _ktorfit: Ktorfit,
) : EquipmentApi {
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<EquipmentBase>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method = "POST")
            url {
                // The path is joined by plain string concatenation, so the base URL needs a
                // trailing slash: a base ending in api/ gives api/Services/AMS/Equipment/ByIds.
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Equipment/ByIds")
            }
            setBody(request)
        }
        val _typeData: TypeData = TypeData.createTypeData(typeInfo = TypeInfo(com.welvavex.kmp.cityworks.api.ApiResponse::class,
                typeOf<com.welvavex.kmp.cityworks.api.ApiResponse<List<EquipmentBase>>>()))

        // The !! makes a null result from the helper throw a NullPointerException.
        return _helper.suspendRequest(_typeData, _ext)!!
    }
}
