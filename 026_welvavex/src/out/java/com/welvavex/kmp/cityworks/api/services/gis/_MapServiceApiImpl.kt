/*
 * Implements MapServiceApi by sending each call as a POST through Ktorfit's converter helper. Each
 * method builds a lambda that sets the HTTP method, a URL made from the Ktorfit base URL plus a
 * fixed path, and, for configuration, the request body. It then passes that lambda, with the
 * expected response type, to the helper, which runs the request and decodes the reply. Both
 * methods share only the Ktorfit instance and the helper built from it.
 */
package com.welvavex.kmp.cityworks.api.services.gis

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.MapServiceConfiguration
import com.welvavex.kmp.cityworks.api.models.SimpleGisServiceInfo
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

@Suppress("UNCHECKED_CAST", "MISSING_POSITIONED_VAR_ARG")
public class _MapServiceApiImpl(
  private val _ktorfit: Ktorfit,
) : MapServiceApi {
  /**
   * Built once per instance from the same Ktorfit, so every call here uses that instance's client
   * and converters.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun configuration(request: MapServiceConfiguration): ApiResponse<List<SimpleGisServiceInfo>> {
    val _ext: (HttpRequestBuilder.() -> Unit) = {
      method = HttpMethod.parse("POST")
      url {
        // The URL is plain string concatenation, so the base URL needs a trailing slash; with one,
        // the path lands directly after it.
        takeFrom(_ktorfit.baseUrl + "Services/GIS/MapService/Configuration")
      }
      setBody(request)
    }
    val _typeData =
        TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<SimpleGisServiceInfo>>>())
    // The `!!` turns a null result from the helper into a NullPointerException instead of
    // returning null to callers.
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  override suspend fun user(): ApiResponse<List<SimpleGisServiceInfo>> {
    // Unlike configuration, this lambda sets no body, so the POST goes out empty.
    val _ext: (HttpRequestBuilder.() -> Unit) = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/GIS/MapService/User")
      }
    }
    val _typeData =
        TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<SimpleGisServiceInfo>>>())
    return _helper.suspendRequest(_typeData, _ext)!!
  }
}
