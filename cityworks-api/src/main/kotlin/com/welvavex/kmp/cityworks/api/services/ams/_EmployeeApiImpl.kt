/*
 * Implements EmployeeApi with one POST call that sends a ByIdsApiRequest as the body and decodes a
 * list of EmployeeBase. The request lambda sets the method, URL and body. The converter helper
 * applies it on the shared HttpClient and decodes the reply using the full generic type.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.crew.EmployeeBase
import com.welvavex.kmp.cityworks.api.models.employee.ByIdsApiRequest
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _EmployeeApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper,
) : EmployeeApi {
    public override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<EmployeeBase>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                // _baseUrl needs a trailing slash, since none is inserted before the path.
                takeFrom(_baseUrl + "Services/AMS/Employee/ByIds")
            }
            setBody(request)
        }
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<ApiResponse<List<EmployeeBase>>>())!!
    }
}
