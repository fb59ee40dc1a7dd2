/*
 * Sends a project quick-view query as a POST to the AMS Projects endpoint and returns the decoded
 * response. The method builds a request-configuration lambda, records the full generic response
 * type, and passes both to a converter helper bound to the shared Ktorfit instance.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.ProjectNameDescription
import com.welvavex.kmp.cityworks.api.models.projects.QuickViewApiRequest
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _ProjectsApiImpl(
  private val _ktorfit: Ktorfit,
) : ProjectsApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun quickView(request: QuickViewApiRequest): ApiResponse<List<ProjectNameDescription>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // The path is joined to the base URL by plain string concatenation, so the base URL must
        // end with a slash for the path to form its own segment.
        takeFrom(_ktorfit.baseUrl + "Services/AMS/Projects/QuickView")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<ProjectNameDescription>>>(),
    )
    // The double-bang turns a null result from the helper into a NullPointerException rather than
    // returning null.
    return _helper.suspendRequest<ApiResponse<List<ProjectNameDescription>>, ApiResponse<List<ProjectNameDescription>>>(_typeData, _ext)!!
  }
}
