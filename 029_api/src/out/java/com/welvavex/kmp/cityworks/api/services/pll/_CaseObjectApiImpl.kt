/*
 * Implements CaseObjectApi over Ktorfit by turning each call into a POST to a fixed path under the
 * Ktorfit base URL. Each public suspend method wraps its private configure method in a builder
 * lambda, records the expected response type as TypeData, and hands both to
 * KtorfitConverterHelper.suspendRequest. The configure methods set the method, URL and body, and
 * the helper runs the request and converts the reply. The Ktorfit instance is shared state: its
 * baseUrl is read again on every call.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.GISPoint
import com.welvavex.kmp.cityworks.api.models.pll.CaObjectItemBase
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectMoveApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseobject.CaseObjectUpdateApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.InternalAPI
import io.ktor.util.reflect.typeInfo

public class _CaseObjectApiImpl : CaseObjectApi {
  private val _ktorfit: Ktorfit

  private val _helper: KtorfitConverterHelper

  constructor(_ktorfit: Ktorfit) {
    this._ktorfit = _ktorfit
    // The helper wraps the same Ktorfit instance passed in, so all requests made through it use
    // that instance.
    this._helper = KtorfitConverterHelper(_ktorfit)
  }

  override suspend fun byIds(request: CaseObjectByIdsApiRequest): ApiResponse<List<CaObjectItemBase>> {
    val _ext = { _builder: HttpRequestBuilder -> this.configureByIds(_builder, request) }
    // typeInfo keeps the full generic type, including the List<CaObjectItemBase> argument, so the
    // response converter sees the element type rather than an erased one.
    val _typeData: TypeData = TypeData.createTypeData(
        typeInfo = typeInfo<ApiResponse<List<CaObjectItemBase>>>())
    // The !! throws a NullPointerException if the helper returns null, so callers get either a
    // non-null ApiResponse or an exception.
    return _helper.suspendRequest<ApiResponse<List<CaObjectItemBase>>>(_typeData, _ext)!!
  }

  override suspend fun move(request: CaseObjectMoveApiRequest): ApiResponse<GISPoint> {
    val _ext = { _builder: HttpRequestBuilder -> this.configureMove(_builder, request) }
    val _typeData: TypeData = TypeData.createTypeData(
        typeInfo = typeInfo<ApiResponse<GISPoint>>())
    return _helper.suspendRequest<ApiResponse<GISPoint>>(_typeData, _ext)!!
  }

  override suspend fun update(request: CaseObjectUpdateApiRequest): ApiResponse<CaObjectItemBase> {
    val _ext = { _builder: HttpRequestBuilder -> this.configureUpdate(_builder, request) }
    val _typeData: TypeData = TypeData.createTypeData(
        typeInfo = typeInfo<ApiResponse<CaObjectItemBase>>())
    return _helper.suspendRequest<ApiResponse<CaObjectItemBase>>(_typeData, _ext)!!
  }

  @OptIn(InternalAPI::class)
  private fun configureByIds(_builder: HttpRequestBuilder, request: CaseObjectByIdsApiRequest?) {
    _builder.method = HttpMethod.Companion.parse("POST")
    _builder.url {
      // The path is joined to baseUrl by plain string concatenation, so baseUrl needs a trailing
      // slash; a base ending in "api/" gives "api/Services/PLL/CaseObject/ByIds".
      takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseObject/ByIds")
    }
    // The body is handled in three cases: null becomes NullBody, and other values are sent with or
    // without a bodyType.
    if (request == null) {
      _builder.body = NullBody
      _builder.bodyType = typeInfo<CaseObjectByIdsApiRequest>()
    } else if (request is OutgoingContent) {
      _builder.body = request
      _builder.bodyType = null
    } else {
      _builder.body = request
      _builder.bodyType = typeInfo<CaseObjectByIdsApiRequest>()
    }
  }

  @OptIn(InternalAPI::class)
  private fun configureMove(_builder: HttpRequestBuilder, request: CaseObjectMoveApiRequest?) {
    // This follows the same method, URL and body rules as configureByIds, with only the path and
    // request type changed.
    _builder.method = HttpMethod.Companion.parse("POST")
    _builder.url {
      takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseObject/Move")
    }
    if (request == null) {
      _builder.body = NullBody
      _builder.bodyType = typeInfo<CaseObjectMoveApiRequest>()
    } else if (request is OutgoingContent) {
      _builder.body = request
      _builder.bodyType = null
    } else {
      _builder.body = request
      _builder.bodyType = typeInfo<CaseObjectMoveApiRequest>()
    }
  }

  @OptIn(InternalAPI::class)
  private fun configureUpdate(_builder: HttpRequestBuilder, request: CaseObjectUpdateApiRequest?) {
    _builder.method = HttpMethod.Companion.parse("POST")
    _builder.url {
      takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseObject/Update")
    }
    if (request == null) {
      _builder.body = NullBody
      _builder.bodyType = typeInfo<CaseObjectUpdateApiRequest>()
    } else if (request is OutgoingContent) {
      _builder.body = request
      _builder.bodyType = null
    } else {
      _builder.body = request
      _builder.bodyType = typeInfo<CaseObjectUpdateApiRequest>()
    }
  }
}
