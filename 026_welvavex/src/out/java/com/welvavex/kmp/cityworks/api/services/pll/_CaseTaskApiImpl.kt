/*
 * Sends each case task operation to the server as a POST whose body is the given request object,
 * and decodes the reply as an ApiResponse of that operation's result type. Every method follows
 * the same path: it builds a request-builder lambda that sets the method, URL and body, builds
 * TypeData for the expected response type, and passes both to the converter helper's
 * suspendRequest. The only shared state is the Ktorfit instance, whose base URL prefixes each
 * path, and the helper built from it once per instance.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaTaskItem
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskByCaObjectIdApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskSearchApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskSetResultApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskUpdateApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _CaseTaskApiImpl(
  private val _ktorfit: Ktorfit,
) : CaseTaskApi {
  /**
   * One helper is created per instance from the same Ktorfit, so all six methods route through the
   * same Ktorfit configuration.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun add(request: CaseTaskAddApiRequest): ApiResponse<CaTaskItem> {
    // The lambda only describes the request; it runs when the helper builds the HTTP call, not
    // here.
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // The path is joined by plain string concatenation, so baseUrl must end with a slash: a
        // base of "api/" gives "api/Services/PLL/CaseTask/Add", while "api" would give
        // "apiServices/PLL/CaseTask/Add".
        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseTask/Add")
      }
      setBody(request)
    }
    // TypeData carries the full generic type ApiResponse<CaTaskItem>, so the converter can decode
    // the nested item and not just an erased ApiResponse.
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<CaTaskItem>>())
    // The non-null assertion turns a null result from the helper into a NullPointerException
    // instead of handing null to the caller.
    return _helper.suspendRequest<ApiResponse<CaTaskItem>, ApiResponse<CaTaskItem>>(_typeData, _ext)!!
  }

  override suspend fun byCaObjectId(request: CaseTaskByCaObjectIdApiRequest):
      ApiResponse<List<CaTaskItem>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseTask/ByCaObjectId")
      }
      setBody(request)
    }
    // Keeping the list's element type in TypeData lets each element decode as a CaTaskItem.
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<CaTaskItem>>>())
    return _helper.suspendRequest<ApiResponse<List<CaTaskItem>>, ApiResponse<List<CaTaskItem>>>(_typeData,
        _ext)!!
  }

  override suspend fun byIds(request: CaseTaskByIdsApiRequest): ApiResponse<List<CaTaskItem>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseTask/ByIds")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<CaTaskItem>>>())
    return _helper.suspendRequest<ApiResponse<List<CaTaskItem>>, ApiResponse<List<CaTaskItem>>>(_typeData,
        _ext)!!
  }

  override suspend fun search(request: CaseTaskSearchApiRequest): ApiResponse<List<Long>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseTask/Search")
      }
      setBody(request)
    }
    // Unlike the other list calls, this reply is decoded as a list of Long values, not CaTaskItem
    // objects.
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<Long>>>())
    return _helper.suspendRequest<ApiResponse<List<Long>>, ApiResponse<List<Long>>>(_typeData, _ext)!!
  }

  override suspend fun setResult(request: CaseTaskSetResultApiRequest): ApiResponse<CaTaskItem> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseTask/SetResult")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<CaTaskItem>>())
    return _helper.suspendRequest<ApiResponse<CaTaskItem>, ApiResponse<CaTaskItem>>(_typeData, _ext)!!
  }

  override suspend fun update(request: CaseTaskUpdateApiRequest): ApiResponse<CaTaskItem> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // Only the path segment after "CaseTask/" differs from the other methods; the method, body
        // and decoding steps are the same.
        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseTask/Update")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<CaTaskItem>>())
    return _helper.suspendRequest<ApiResponse<CaTaskItem>, ApiResponse<CaTaskItem>>(_typeData, _ext)!!
  }
}
