/*
 * Implements WorkOrderTemplateApi by posting each request object as the body to a fixed
 * WorkOrderTemplate path under the base URL. Each method captures its response type and builds a
 * lambda that configures the request. It then hands both, along with the shared HTTP client, to
 * the converter helper, which performs the call and converts the reply. The three methods differ
 * only in path, request type and element type.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.workorder.templates.ProblemWOTemplateBase
import com.welvavex.kmp.cityworks.api.models.workorder.templates.WOTemplateBase
import com.welvavex.kmp.cityworks.api.models.workorder.templates.WOTemplateName
import com.welvavex.kmp.cityworks.api.models.workordertemplate.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.workordertemplate.ByProblemSidsApiRequest
import com.welvavex.kmp.cityworks.api.models.workordertemplate.TemplateNamesApiRequest
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfo

public class _WorkOrderTemplateApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper,
) : WorkOrderTemplateApi {
  public override suspend
      fun byIds(request: ByIdsApiRequest): ApiResponse<List<WOTemplateBase>> {
    // The type is captured through reified typeInfo so that the helper can decode into the full
    // generic ApiResponse list type, which type erasure would otherwise lose.
    val _argsTypeInfo: TypeInfo = typeInfo<ApiResponse<List<WOTemplateBase>>>()
    val _request: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      this.url {
        // The base URL and the path are joined with no separator, so the base must end in a slash;
        // a base ending in "cityworks" would yield "cityworksServices/AMS/...".
        takeFrom(this@_WorkOrderTemplateApiImpl._baseUrl +
                "Services/AMS/WorkOrderTemplate/ByIds")
      }
      setBody(request)
    }

    // If the helper returns null, the assertion throws NullPointerException instead of returning
    // null to the caller.
    return _helper.suspendRequest(this._httpClient, _request, _argsTypeInfo)!!
  }

  public override suspend
      fun byProblemSids(request: ByProblemSidsApiRequest): ApiResponse<List<ProblemWOTemplateBase>> {
    val _argsTypeInfo: TypeInfo = typeInfo<ApiResponse<List<ProblemWOTemplateBase>>>()
    val _request: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      this.url {
        takeFrom(this@_WorkOrderTemplateApiImpl._baseUrl +
                "Services/AMS/WorkOrderTemplate/ByProblemSids")
      }
      setBody(request)
    }

    return _helper.suspendRequest(this._httpClient, _request, _argsTypeInfo)!!
  }

  public override suspend
      fun templateNames(request: TemplateNamesApiRequest): ApiResponse<List<WOTemplateName>> {
    val _argsTypeInfo: TypeInfo = typeInfo<ApiResponse<List<WOTemplateName>>>()
    val _request: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      this.url {
        takeFrom(this@_WorkOrderTemplateApiImpl._baseUrl +
                "Services/AMS/WorkOrderTemplate/TemplateNames")
      }
      setBody(request)
    }

    return _helper.suspendRequest(this._httpClient, _request, _argsTypeInfo)!!
  }
}
