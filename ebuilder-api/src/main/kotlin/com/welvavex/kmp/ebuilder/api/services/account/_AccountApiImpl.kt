/*
 * Implements AccountApi as four suspending GET calls against account and configuration endpoints.
 * Each method builds a lambda that sets the method and URL and captures the reified response type.
 * It passes both, with the shared HttpClient, to the converter helper, which sends the request and
 * converts the body.
 */
package com.welvavex.kmp.ebuilder.api.services.account

import com.welvavex.kmp.ebuilder.api.models.account.Account
import com.welvavex.kmp.ebuilder.api.models.account.ConfigData
import com.welvavex.kmp.ebuilder.api.models.account.TidConfigData
import com.welvavex.kmp.ebuilder.api.models.account.UserRole
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Holds the base URL, client and helper passed in by the factory or provider; every method reuses
 * them and keeps no per-call state.
 */
public class _AccountApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : AccountApi {
  override suspend fun getAccounts(
    userId: String,
    filter: String,
    page: Int,
  ): List<Account> {
    val _extensionFunction2: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        // The base URL is joined by plain concatenation, so it needs a trailing slash: base "api/"
        // with userId "a b" yields "api/users/a%20b/accounts".
        takeFrom(_baseUrl+"users/${userId.toString().encodeURLPath()}/accounts") 
        filter?.let {
          parameter("filter", filter.toString())
        }
        // The page number is added to the query as text, so page 2 adds "page=2".
        parameter("page", page.toString())
      }
    }
    // Runtime type info lets the helper convert into the generic list type, which type erasure
    // would otherwise hide.
    val _typeData2 = typeInfo<List<Account>>()
    // The non-null assertion throws if the helper yields null instead of a converted list.
    return _helper.suspendRequest<List<Account>>(_httpClient, _extensionFunction2, _typeData2)!!
  }

  override suspend fun getConfig(userId: String, accountId: String): ConfigData {
    val _extensionFunction2: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(_baseUrl+"users/${userId.toString().encodeURLPath()}/accounts/${accountId.toString().encodeURLPath()}/config") 
      }
    }
    val _typeData2 = typeInfo<ConfigData>()
    return _helper.suspendRequest<ConfigData>(_httpClient, _extensionFunction2, _typeData2)!!
  }

  override suspend fun getUserRoles(userId: String, accountId: String): List<UserRole> {
    val _extensionFunction2: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(_baseUrl+"users/${userId.toString().encodeURLPath()}/accounts/${accountId.toString().encodeURLPath()}/userRoles") 
      }
    }
    val _typeData2 = typeInfo<List<UserRole>>()
    return _helper.suspendRequest<List<UserRole>>(_httpClient, _extensionFunction2, _typeData2)!!
  }

  override suspend fun getTidConfig(accountId: String): TidConfigData {
    val _extensionFunction2: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        // This path is not nested under users, so only the account id is encoded into it.
        takeFrom(_baseUrl+"tidconfig/${accountId.toString().encodeURLPath()}") 
      }
    }
    val _typeData2 = typeInfo<TidConfigData>()
    return _helper.suspendRequest<TidConfigData>(_httpClient, _extensionFunction2, _typeData2)!!
  }
}
