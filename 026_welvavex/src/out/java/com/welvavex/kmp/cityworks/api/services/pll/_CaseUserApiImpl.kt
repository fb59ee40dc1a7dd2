/*
 * Requests the PLL user list with a body-less POST to the GetUsers path under the Ktorfit base URL
 * and returns the converted, typed response.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.UserItem
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _CaseUserApiImpl(
    private val _ktorfit: Ktorfit,
) : CaseUserApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun getUsers(): ApiResponse<List<UserItem>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
        method = HttpMethod.parse("POST")
        url {
            // The path is joined by plain string concatenation, so the base URL must end with a
            // slash to form a valid address.
            takeFrom(_ktorfit.baseUrl+"Services/PLL/User/GetUsers")
        }
    }

    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<UserItem>>>())

    // The same type serves as both the request type and the result type, and the non-null
    // assertion turns a null result into a NullPointerException.
    return _helper.suspendRequest<ApiResponse<List<UserItem>>,ApiResponse<List<UserItem>>>(_typeData, _ext)!!
  }
}
