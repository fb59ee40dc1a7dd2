/*
 * Implements AgreementApi by building Ktor requests directly. Each method fills a request-builder
 * lambda with an HTTP verb and a URL made from the Ktorfit base URL plus path-encoded ids. It then
 * passes that lambda and the expected response type to a shared converter helper, which sends the
 * request and decodes the body.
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

public class _AgreementApiImpl(
  private val _ktorfit: Ktorfit,
) : AgreementApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  public override suspend fun getAgreements(userId: String, accountId: String): List<Agreement> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        // The base URL is joined with no separator, so it must end in a slash. Each id is
        // percent-encoded for a path before being joined.
        takeFrom(_ktorfit.baseUrl + "users/" + "$userId".encodeURLPath() + "/accounts/" +
            "$accountId".encodeURLPath() + "/agreements")
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<List<Agreement>>())
    // If the helper returns null, the !! throws, so callers get either a list or an exception.
    return _helper.suspendRequest<List<Agreement>>(_typeData, _ext)!!
  }

  public override suspend fun acceptAgreement(
    userId: String,
    accountId: String,
    agreementId: String,
  ): String {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "users/" + "$userId".encodeURLPath() + "/accounts/" +
            "$accountId".encodeURLPath() + "/agreements/" + "$agreementId".encodeURLPath() + "/accept")
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<String>())
    return _helper.suspendRequest<String>(_typeData, _ext)!!
  }
}
