/*
 * Implements ActivityFieldValidationConfigurationApi on a Ktor HttpClient, with one suspend method
 * per template kind: service request, work order and inspection. Each method builds a POST to a
 * fixed path under _baseUrl with the request object as the body. It then passes that builder and
 * the full expected response type to _helper, which performs the call and converts the reply.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.fieldvalidation.ActivityFieldValidationConfiguration
import com.welvavex.kmp.cityworks.api.models.fieldvalidation.InspectionFieldValidationConfigurationRequest
import com.welvavex.kmp.cityworks.api.models.fieldvalidation.ServiceRequestFieldValidationConfigurationRequest
import com.welvavex.kmp.cityworks.api.models.fieldvalidation.WorkOrderFieldValidationConfigurationRequest
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * _baseUrl is joined to each path by plain string concatenation with no separator, so it needs a
 * trailing slash. The three fields are shared read-only by all methods, and no per-call state is
 * kept.
 */
public class _ActivityFieldValidationConfigurationApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper
) : ActivityFieldValidationConfigurationApi {
  public override suspend fun serviceRequestTemplatesValidationGroups(request: ServiceRequestFieldValidationConfigurationRequest): ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>?>> {
    // This lambda is not executed here. It is handed to _helper as the request configuration, so
    // the method, URL and body are set only when the helper builds the request.
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_baseUrl + "Services/General/ActivityFieldValidationConfiguration/ServiceRequestTemplatesValidationGroups")
      }
      setBody(request)
    }
    // typeInfo keeps the whole generic type, including the Int keys and the nullable lists, so the
    // reply can be decoded into that exact shape. The !! throws a NullPointerException if the
    // helper yields null.
    return _helper.suspendRequest(_httpClient, _ext,
        typeInfo<ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>?>>>())!!
  }

  public override suspend fun workOrderTemplatesValidationGroups(request: WorkOrderFieldValidationConfigurationRequest): ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>?>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_baseUrl + "Services/General/ActivityFieldValidationConfiguration/WorkOrderTemplatesValidationGroups")
      }
      setBody(request)
    }
    return _helper.suspendRequest(_httpClient, _ext,
        typeInfo<ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>?>>>())!!
  }

  public override suspend fun inspectionTemplatesValidationGroups(request: InspectionFieldValidationConfigurationRequest): ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>?>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_baseUrl + "Services/General/ActivityFieldValidationConfiguration/InspectionTemplatesValidationGroups")
      }
      setBody(request)
    }
    return _helper.suspendRequest(_httpClient, _ext,
        typeInfo<ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>?>>>())!!
  }
}
