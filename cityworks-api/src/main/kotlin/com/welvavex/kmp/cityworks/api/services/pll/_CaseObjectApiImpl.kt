/*
 * Implements CaseObjectApi by sending each call as a POST to a fixed path under the base URL, with
 * the request object as the body. Each method builds a request-builder lambda and a TypeInfo
 * naming its full generic result type. It then hands both, with the shared HttpClient, to
 * KtorfitConverterHelper.suspendRequest, which runs the request and converts the reply. The class
 * holds no state beyond its three constructor values.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.GISPoint
import com.welvavex.kmp.cityworks.api.models.pll.CaObjectItemBase
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectCreateCaseFromServiceRequestApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectMoveApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectUpdateApiRequest

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.TypeInfo

import kotlin.reflect.typeOf

class _CaseObjectApiImpl(private val _baseUrl: String,private val _httpClient: HttpClient,private val _helper: KtorfitConverterHelper) : CaseObjectApi {
  
  override suspend fun byIds(request: CaseObjectByIdsApiRequest): ApiResponse<List<CaObjectItemBase>> {
    val _reqBuilder: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // The path is joined to _baseUrl by plain concatenation, so the base must end with a
        // slash: "api/" gives "api/Services/PLL/CaseObject/ByIds", while "api" would give
        // "apiServices/...".
        takeFrom(this@_CaseObjectApiImpl._baseUrl + """Services/PLL/CaseObject/ByIds""")
      }
      
      setBody(request)
      
    }
    
    // typeOf keeps the List<CaObjectItemBase> argument, which ApiResponse::class alone loses to
    // erasure, so the converter can decode the list elements.
    val _resultTypeInfo =TypeInfo(ApiResponse::class, typeOf<ApiResponse<List<CaObjectItemBase>>>())
    // The !! turns a null result from suspendRequest into a NullPointerException instead of
    // returning null to the caller.
    return    _helper.suspendRequest(_httpClient,_reqBuilder,_resultTypeInfo)!!
  }
  
  override suspend fun createCaseFromServiceRequest(request: CaseObjectCreateCaseFromServiceRequestApiRequest): ApiResponse<CaObjectItemBase> {
    val _reqBuilder: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(this@_CaseObjectApiImpl._baseUrl + """Services/PLL/CaseObject/CreateCaseFromServiceRequest""")
      }
      
      setBody(request)
      
    }
    
    val _resultTypeInfo =TypeInfo(ApiResponse::class, typeOf<ApiResponse<CaObjectItemBase>>())
    return    _helper.suspendRequest(_httpClient,_reqBuilder,_resultTypeInfo)!!
  }
  
  override suspend fun move(request: CaseObjectMoveApiRequest): ApiResponse<GISPoint> {
    val _reqBuilder: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(this@_CaseObjectApiImpl._baseUrl + """Services/PLL/CaseObject/Move""")
      }
      
      setBody(request)
      
    }
    
    // Unlike the other calls, a move reports back a GISPoint rather than a case item.
    val _resultTypeInfo =TypeInfo(ApiResponse::class, typeOf<ApiResponse<GISPoint>>())
    return    _helper.suspendRequest(_httpClient,_reqBuilder,_resultTypeInfo)!!
  }
  
  override suspend fun update(request: CaseObjectUpdateApiRequest): ApiResponse<CaObjectItemBase> {
    val _reqBuilder: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(this@_CaseObjectApiImpl._baseUrl + """Services/PLL/CaseObject/Update""")
      }
      
      setBody(request)
      
    }
    
    val _resultTypeInfo =TypeInfo(ApiResponse::class, typeOf<ApiResponse<CaObjectItemBase>>())
    // The same helper, client and !! handling apply here as in byIds.
    return    _helper.suspendRequest(_httpClient,_reqBuilder,_resultTypeInfo)!!
  }
  
}
