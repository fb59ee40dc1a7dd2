/*
 * Sends the projects quick-view query to the service as a POST and decodes the reply. quickView
 * builds the request setup as a lambda. It then passes that lambda and the full response type to
 * the helper, which runs the call and converts the body.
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

internal class _ProjectsApiImpl(
  private val _ktorfit: Ktorfit
) : ProjectsApi {
  /**
   * Built once from the same Ktorfit, so every call shares its client and converters.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  public override suspend fun quickView(request: QuickViewApiRequest): ApiResponse<List<ProjectNameDescription>> {
    val _start: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // The URL is joined as plain text, so baseUrl must end in "/". A base ending in "/api/"
        // gives "/api/Services/AMS/Projects/QuickView".
        takeFrom(_ktorfit.baseUrl + "Services/AMS/Projects/QuickView")
      }
      setBody(request)
    }
    // typeInfo keeps the nested type arguments, so the body decodes as a list of
    // ProjectNameDescription; a null result makes !! throw NullPointerException.
    return _helper.suspendRequest<ApiResponse<List<ProjectNameDescription>>, ApiResponse<List<ProjectNameDescription>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<ProjectNameDescription>>>()), _start)!!
  }
}
