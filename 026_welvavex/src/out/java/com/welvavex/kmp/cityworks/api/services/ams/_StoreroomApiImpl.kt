/*
 * Wraps two storeroom endpoints of the AMS service as suspend calls. Each method builds a lambda
 * that configures a POST request and carries its request object as the body. It then passes that
 * lambda, with the expected response type, to a shared converter helper that sends the request and
 * decodes the reply. Neither method keeps state between calls.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CodeDesc
import com.welvavex.kmp.cityworks.api.models.storeroom.StockApiRequest
import com.welvavex.kmp.cityworks.api.models.storeroom.StoreroomsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.storeroom.StorermStock

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.InternalAPI

import kotlin.reflect.typeOf

/**
 * The opt-in covers the direct writes to the builder's body and bodyType below, which Ktor marks
 * as internal API.
 */
@OptIn(InternalAPI::class)
internal class _StoreroomApiImpl(
    private val _ktorfit: Ktorfit,
) : StoreroomApi {
  /**
   * Built from the same Ktorfit instance, so the converters registered there decode every response
   * of this class.
   */
  private val _helper = KtorfitConverterHelper(_ktorfit)

  override suspend fun stock(request: StockApiRequest): ApiResponse<List<StorermStock>> {
    // Nothing is sent here; the helper applies this lambda to its own request builder when it runs
    // the call.
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url(block = {
        this.takeFrom(_ktorfit.baseUrl + "Services/AMS/Storeroom/Stock")
      })
      val requestBody: Any? = request
      when {
        requestBody == null -> {
          this.body = NullBody
          this.bodyType = TypeInfo(type = StockApiRequest::class, kotlinType =
              try { typeOf<StockApiRequest>() } catch (e: Throwable) { null })
        }
        requestBody is OutgoingContent -> {
          this.body = requestBody
          this.bodyType = null
        }
        else -> {
          // The declared type lets Ktor pick a serializer for the request object; if typeOf
          // throws, kotlinType is null and only the class is given.
          this.body = requestBody
          this.bodyType = TypeInfo(type = StockApiRequest::class, kotlinType =
              try { typeOf<StockApiRequest>() } catch (e: Throwable) { null })
        }
      }
    }
    // The full generic type is passed so converters can decode the list elements, and the !! turns
    // a null result from the helper into a NullPointerException.
    return this._helper.suspendRequest(TypeData.createTypeData(typeInfo =
        TypeInfo(type = ApiResponse::class, kotlinType =
        try { typeOf<ApiResponse<List<StorermStock>>>() } catch (e: Throwable) { null })),
        _ext)!!
  }

  /**
   * Follows the same flow as stock, against the Storerooms path, and decodes a list of CodeDesc.
   */
  override suspend fun storerooms(request: StoreroomsApiRequest): ApiResponse<List<CodeDesc>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url(block = {
        this.takeFrom(_ktorfit.baseUrl + "Services/AMS/Storeroom/Storerooms")
      })
      val requestBody: Any? = request
      when {
        requestBody == null -> {
          this.body = NullBody
          this.bodyType = TypeInfo(type = StoreroomsApiRequest::class, kotlinType =
              try { typeOf<StoreroomsApiRequest>() } catch (e: Throwable) { null })
        }
        requestBody is OutgoingContent -> {
          this.body = requestBody
          this.bodyType = null
        }
        else -> {
          this.body = requestBody
          this.bodyType = TypeInfo(type = StoreroomsApiRequest::class, kotlinType =
              try { typeOf<StoreroomsApiRequest>() } catch (e: Throwable) { null })
        }
      }
    }
    return this._helper.suspendRequest(TypeData.createTypeData(typeInfo =
        TypeInfo(type = ApiResponse::class, kotlinType =
        try { typeOf<ApiResponse<List<CodeDesc>>>() } catch (e: Throwable) { null })),
        _ext)!!
  }
}
