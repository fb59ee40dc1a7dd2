/*
 * Retrieves users by POSTing with no body to the PLL User GetUsers endpoint, then decodes the
 * reply as a list of user items. The path sits under User, not under a Case segment.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.UserItem
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _CaseUserApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : CaseUserApi {
  public override suspend fun getUsers(): ApiResponse<List<UserItem>> {
    val _extensions: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_baseUrl + "Services/PLL/User/GetUsers")
      }
    }
    // typeInfo keeps the List's element type, so the converter can decode the nested generic
    // reply.
    val _info = typeInfo<ApiResponse<List<UserItem>>>()
    return _helper.suspendRequest(_httpClient,_extensions,_info)!!
  }
}
