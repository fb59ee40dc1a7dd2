/*
 * Implements AgreementApi over Ktorfit. Each method builds a lambda that sets the HTTP method and
 * a URL made by appending path-encoded IDs to the Ktorfit base URL. It then passes that lambda,
 * with the expected response type, to one shared KtorfitConverterHelper that runs the suspending
 * request and converts the body.
 */
package com.welvavex.kmp.ebuilder.api.services.agreement

import com.welvavex.kmp.ebuilder.api.models.agreement.Agreement
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

@Suppress(
  "UNCHECKED_CAST",
  "RedundantVisibilityModifier",
  "UNUSED_ANONYMOUS_PARAMETER",
  "REDUNDANT_PROJECTION",
  "USELESS_CAST",
  "UNNECESSARY_NOT_NULL_ASSERTION",
  "REDUNDANT_NULLABLE",
)
internal class _AgreementApiImpl(
  private val _ktorfit: Ktorfit,
) : AgreementApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun getAgreements(userId: String, accountId: String): List<Agreement> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        // The base URL is joined as plain text with no separator added, so it must end with a
        // slash. Each ID is path-encoded before it is inserted.
        takeFrom("${_ktorfit.baseUrl}users/${userId.encodeURLPath()}/accounts/${accountId.encodeURLPath()}/agreements")
      }

    }
    // The full generic type List<Agreement> is captured so the converter can decode the body into
    // typed list elements.
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<List<Agreement>>())
    // The !! turns a null result from the helper into a NullPointerException instead of returning
    // null.
    return _helper.suspendRequest<List<Agreement>, List<Agreement>>(_typeData, _ext)!!
  }

  override suspend fun acceptAgreement(
    userId: String,
    accountId: String,
    agreementId: String,
  ): String {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        takeFrom("${_ktorfit.baseUrl}users/${userId.encodeURLPath()}/accounts/${accountId.encodeURLPath()}/agreements/${agreementId.encodeURLPath()}/accept")
      }

    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<String>())
    return _helper.suspendRequest<String, String>(_typeData, _ext)!!
  }
}
