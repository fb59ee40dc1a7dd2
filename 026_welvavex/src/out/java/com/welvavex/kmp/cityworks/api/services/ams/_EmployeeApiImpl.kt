/*
 * Implements EmployeeApi with one call: byIds posts the given request as the body to
 * Services/AMS/Employee/ByIds under the Ktorfit base URL. It has its KtorfitConverterHelper run
 * the call and decode the reply into the declared ApiResponse type.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.crew.EmployeeBase
import com.welvavex.kmp.cityworks.api.models.employee.ByIdsApiRequest
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

class _EmployeeApiImpl(
    private val _ktorfit: Ktorfit,
) : EmployeeApi {
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)
    override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<EmployeeBase>> {
        val _ktorfitBuilder: HttpRequestBuilder.() -> Unit = {
            this.method = io.ktor.http.HttpMethod.Companion.parse("POST")
            this.url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Employee/ByIds") }

            setBody(request)
        }

        val _typeInfo = TypeData.createTypeData(
            typeInfo = typeInfo<ApiResponse<List<EmployeeBase>>>(),
        )

        // With !!, a null result from the helper surfaces as a NullPointerException, so callers
        // get either a decoded response or an exception.
        return _helper.suspendRequest(
            _typeInfo,
            _ktorfitBuilder,
        )!!
    }
}
