/*
 * Implements CrewApi so that each of its five crew lookups goes out as a POST to its own path
 * under Ktorfit's base URL, with the caller's request object as the body. Every method follows the
 * same order. It builds a request-builder lambda that sets the method, URL and body. It then
 * describes the expected response type as TypeData. Finally it hands both to the shared
 * KtorfitConverterHelper, which runs the call and converts the reply into that type.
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
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class `_CrewApiImpl`(
  private val _ktorfit: Ktorfit,
) : CrewApi {
  /**
   * Built once from the injected Ktorfit instance and reused by every method, so all calls share
   * the same client and converter setup.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  /**
   * Returns the server's reply as ApiResponse<List<Int>>, deserialized from the response body of
   * the ByEmployee endpoint.
   */
  override suspend fun byEmployee(request: ByEmployeeApiRequest): ApiResponse<List<Int>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // Plain string concatenation adds no separator, so baseUrl must end with a slash;
        // otherwise the last segment of the base and "Services" run together into one path
        // segment.
        takeFrom(this@_CrewApiImpl._ktorfit.baseUrl +
            "Services/AMS/Crew/ByEmployee")
      }
      val _body: Any? = request
      if (_body == null) {
        body = NullBody
        bodyType = typeInfo<ByEmployeeApiRequest>()
      } else if (_body is OutgoingContent) {
        // Ready-made OutgoingContent is passed through as is, and bodyType stays null so the
        // client does not try to serialize it again.
        body = _body
        bodyType = null
      } else {
        // Ordinary request models go this way, and the bodyType tells the client's serializer
        // which type to encode the object as.
        body = _body
        bodyType = typeInfo<ByEmployeeApiRequest>()
      }
    }
    // The full generic type is captured here so the converter sees ApiResponse<List<Int>> rather
    // than an erased ApiResponse.
    val _typeData = TypeData.createTypeData(typeInfo =
        typeInfo<ApiResponse<List<Int>>>())
    // The helper runs the request and converts the body; if it hands back null, the !! throws a
    // NullPointerException instead of returning null to the caller.
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Same flow as byEmployee, posting to the ByIds path and decoding the reply as a list of
   * CrewBase records wrapped in ApiResponse.
   */
  override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<CrewBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(this@_CrewApiImpl._ktorfit.baseUrl +
            "Services/AMS/Crew/ByIds")
      }
      val _body: Any? = request
      if (_body == null) {
        body = NullBody
        bodyType = typeInfo<ByIdsApiRequest>()
      } else if (_body is OutgoingContent) {
        body = _body
        bodyType = null
      } else {
        body = _body
        bodyType = typeInfo<ByIdsApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo =
        typeInfo<ApiResponse<List<CrewBase>>>())
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Posts to the Employees path and decodes straight into EmployeesApiResponse, with no
   * ApiResponse wrapper.
   */
  override suspend fun employees(request: EmployeesApiRequest): EmployeesApiResponse {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(this@_CrewApiImpl._ktorfit.baseUrl +
            "Services/AMS/Crew/Employees")
      }
      val _body: Any? = request
      if (_body == null) {
        body = NullBody
        bodyType = typeInfo<EmployeesApiRequest>()
      } else if (_body is OutgoingContent) {
        body = _body
        bodyType = null
      } else {
        body = _body
        bodyType = typeInfo<EmployeesApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo =
        typeInfo<EmployeesApiResponse>())
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Posts to the Equipment path and decodes straight into EquipmentApiResponse.
   */
  override suspend fun equipment(request: EquipmentApiRequest): EquipmentApiResponse {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(this@_CrewApiImpl._ktorfit.baseUrl +
            "Services/AMS/Crew/Equipment")
      }
      val _body: Any? = request
      if (_body == null) {
        body = NullBody
        bodyType = typeInfo<EquipmentApiRequest>()
      } else if (_body is OutgoingContent) {
        body = _body
        bodyType = null
      } else {
        body = _body
        bodyType = typeInfo<EquipmentApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo =
        typeInfo<EquipmentApiResponse>())
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Posts to the Material path and decodes into MaterialApiResponse, using the same body and null
   * handling as the other calls.
   */
  override suspend fun material(request: MaterialApiRequest): MaterialApiResponse {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(this@_CrewApiImpl._ktorfit.baseUrl +
            "Services/AMS/Crew/Material")
      }
      val _body: Any? = request
      if (_body == null) {
        body = NullBody
        bodyType = typeInfo<MaterialApiRequest>()
      } else if (_body is OutgoingContent) {
        body = _body
        bodyType = null
      } else {
        body = _body
        bodyType = typeInfo<MaterialApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo =
        typeInfo<MaterialApiResponse>())
    return _helper.suspendRequest(_typeData, _ext)!!
  }
}
