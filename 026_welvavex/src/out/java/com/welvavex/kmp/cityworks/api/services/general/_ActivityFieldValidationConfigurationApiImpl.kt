/*
 * Implements the ActivityFieldValidationConfigurationApi interface with three POST calls through
 * Ktorfit, each to its own path under Services/General/ActivityFieldValidationConfiguration. Each
 * method builds a lambda that sets the HTTP method, URL and body. It also builds type data for the
 * expected response. It then hands both to the shared converter helper, which makes the suspending
 * call and converts the reply. The extension function at the end builds this implementation from a
 * Ktorfit instance.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.fieldvalidation.ActivityFieldValidationConfiguration
import com.welvavex.kmp.cityworks.api.models.fieldvalidation.InspectionFieldValidationConfigurationRequest
import com.welvavex.kmp.cityworks.api.models.fieldvalidation.ServiceRequestFieldValidationConfigurationRequest
import com.welvavex.kmp.cityworks.api.models.fieldvalidation.WorkOrderFieldValidationConfigurationRequest
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _ActivityFieldValidationConfigurationApiImpl(
  private val _ktorfit: Ktorfit,
) : ActivityFieldValidationConfigurationApi {
  /**
   * Built once per instance from the same Ktorfit object, and shared by all three calls.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  public override suspend fun serviceRequestTemplatesValidationGroups(request: ServiceRequestFieldValidationConfigurationRequest):
      ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>>> {
    // The helper applies this lambda to the request builder, setting the method, URL and then the
    // request object as the body.
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        // The base URL and path are joined by plain concatenation with no separator added, so the
        // path sits directly after whatever the base URL ends with.
        takeFrom(_ktorfit.baseUrl +
            "Services/General/ActivityFieldValidationConfiguration/ServiceRequestTemplatesValidationGroups")
      }
      setBody(request)
    }

    // typeInfo is reified, so it keeps the full generic response type, including the Int map keys,
    // for the converters to deserialize into.
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>?>>>())

    // The !! throws NullPointerException if the helper returns null instead of a response.
    return _helper.suspendRequest<ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>>>,
        ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>>>>(_typeData, _ext)!!
  }

  /**
   * Same steps as the service request call, with only the path and request type changed.
   */
  public override suspend fun workOrderTemplatesValidationGroups(request: WorkOrderFieldValidationConfigurationRequest):
      ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl +
            "Services/General/ActivityFieldValidationConfiguration/WorkOrderTemplatesValidationGroups")
      }
      setBody(request)
    }

    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>?>>>())

    return _helper.suspendRequest<ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>>>,
        ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>>>>(_typeData, _ext)!!
  }

  /**
   * Same steps again, posting the inspection request to its own path.
   */
  public override suspend fun inspectionTemplatesValidationGroups(request: InspectionFieldValidationConfigurationRequest):
      ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl +
            "Services/General/ActivityFieldValidationConfiguration/InspectionTemplatesValidationGroups")
      }
      setBody(request)
    }

    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>?>>>())

    return _helper.suspendRequest<ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>>>,
        ApiResponse<Map<Int, List<ActivityFieldValidationConfiguration>>>>(_typeData, _ext)!!
  }
}

/**
 * Shortcut that wraps the receiving Ktorfit instance in a new implementation.
 */
public fun Ktorfit.createActivityFieldValidationConfigurationApi(): ActivityFieldValidationConfigurationApi =
    _ActivityFieldValidationConfigurationApiImpl(this)
