/*
 * Implements CrewApi by sending each of five crew queries as a POST to its own path under the base
 * URL, with the request object as the body. Each method builds a request-setup lambda and passes
 * it, with the shared HttpClient and the expected result type, to the converter helper, which runs
 * the call and decodes the reply. All methods share the three constructor values and can be called
 * in any order.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.crew.ByEmployeeApiRequest
import com.welvavex.kmp.cityworks.api.models.crew.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.crew.CrewBase
import com.welvavex.kmp.cityworks.api.models.crew.EmployeesApiRequest
import com.welvavex.kmp.cityworks.api.models.crew.EmployeesApiResponse
import com.welvavex.kmp.cityworks.api.models.crew.EquipmentApiRequest
import com.welvavex.kmp.cityworks.api.models.crew.EquipmentApiResponse
import com.welvavex.kmp.cityworks.api.models.crew.MaterialApiRequest
import com.welvavex.kmp.cityworks.api.models.crew.MaterialApiResponse
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

class _CrewApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper,
) : CrewApi {
  override suspend fun byEmployee(request: ByEmployeeApiRequest): ApiResponse<List<Int>> {
    // The lambda is only built here; the helper applies it to the request it creates.
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // No slash is inserted, so the base URL must end with one: a base of "api/" gives
        // "api/Services/AMS/Crew/ByEmployee".
        takeFrom("${_baseUrl}Services/AMS/Crew/ByEmployee")
      }
      setBody(request)
    }
    // typeInfo keeps the full generic type, so the helper can decode List<Int> despite erasure; a
    // null result from the helper becomes a NullPointerException through the !! operator.
    return _helper.suspendRequest<ApiResponse<List<Int>>>(_httpClient, _ext,
        typeInfo<ApiResponse<List<Int>>>())!!
  }

  override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<CrewBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom("${_baseUrl}Services/AMS/Crew/ByIds")
      }
      setBody(request)
    }
    return _helper.suspendRequest<ApiResponse<List<CrewBase>>>(_httpClient, _ext,
        typeInfo<ApiResponse<List<CrewBase>>>())!!
  }

  /**
   * Unlike byEmployee and byIds, this returns its own response type rather than an ApiResponse
   * wrapper.
   */
  override suspend fun employees(request: EmployeesApiRequest): EmployeesApiResponse {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom("${_baseUrl}Services/AMS/Crew/Employees")
      }
      setBody(request)
    }
    return _helper.suspendRequest<EmployeesApiResponse>(_httpClient, _ext,
        typeInfo<EmployeesApiResponse>())!!
  }

  override suspend fun equipment(request: EquipmentApiRequest): EquipmentApiResponse {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom("${_baseUrl}Services/AMS/Crew/Equipment")
      }
      setBody(request)
    }
    return _helper.suspendRequest<EquipmentApiResponse>(_httpClient, _ext,
        typeInfo<EquipmentApiResponse>())!!
  }

  /**
   * Follows the same path as the methods above, differing only in URL suffix and result type.
   */
  override suspend fun material(request: MaterialApiRequest): MaterialApiResponse {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom("${_baseUrl}Services/AMS/Crew/Material")
      }
      setBody(request)
    }
    return _helper.suspendRequest<MaterialApiResponse>(_httpClient, _ext,
        typeInfo<MaterialApiResponse>())!!
  }
}
