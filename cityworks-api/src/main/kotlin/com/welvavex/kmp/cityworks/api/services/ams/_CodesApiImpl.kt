/*
 * Implements CodesApi with a single POST. It sends the code-type request as the body to the Codes
 * ByCodeType path under the base URL and returns the reply, converted by the Ktorfit helper.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.models.codes.ByCodeTypeApiRequest
import com.welvavex.kmp.cityworks.api.models.codes.ByCodeTypeApiResponse
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "RedundantVisibilityModifier", "UnusedImport",
    "REDUNDANT_PROJECTION", "RemoveRedundantBackticks")
public class _CodesApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : CodesApi {
  public override suspend fun byCodeType(request: ByCodeTypeApiRequest): ByCodeTypeApiResponse {
    // The block is only defined here and is passed to the helper. The body is set from the
    // caller's request object unchanged.
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // The path is appended directly to the base URL, so a missing trailing slash on the base
        // corrupts the path.
        takeFrom(this@_CodesApiImpl._baseUrl + "Services/AMS/Codes/ByCodeType")
      }
      setBody(request)
    }

    // The result is asserted non-null, so a null from the helper surfaces as an exception.
    return _helper.suspendRequest<ByCodeTypeApiResponse>(this@_CodesApiImpl._httpClient, _ext,
        typeInfo<ByCodeTypeApiResponse>())!!
  }
}
