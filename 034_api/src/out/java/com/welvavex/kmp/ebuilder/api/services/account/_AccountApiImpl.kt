/*
 * Implements AccountApi as three GET calls under the users path of the Ktorfit base URL. Each
 * method builds a request-configuring lambda and a TypeData for its return type, then hands both
 * to the shared converter helper, which performs the call and converts the body; a null result
 * throws through the non-null assertion.
 */
package com.welvavex.kmp.ebuilder.api.services.account

import com.welvavex.kmp.ebuilder.api.models.account.Account
import com.welvavex.kmp.ebuilder.api.models.account.ConfigData
import com.welvavex.kmp.ebuilder.api.models.account.UserRole
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

class _AccountApiImpl(
	private val _ktorfit: Ktorfit
) : AccountApi {
	private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

	override suspend fun getAccounts(
		userId: String,
		filter: String,
		page: Int
	): List<Account> {
		val _ext: HttpRequestBuilder.() -> Unit = {
		method = HttpMethod.parse("GET")
		url {
				// The base URL is joined by plain concatenation, so it must end in a slash; userId
				// 42 gives the base URL followed by users/42/accounts, with each id path-encoded
				// first.
				takeFrom(_ktorfit.baseUrl + "users/" + userId.toString().encodeURLPath() +
						"/accounts")
				if (filter != null) {
						parameter("filter", filter.toString())
				}
				// Page goes out as a query parameter, so page 2 with filter x yields
				// ?filter=x&page=2.
				parameter("page", page.toString())
		}
		}
		// TypeData keeps the generic element type so the converter can decode a list of Account
		// rather than an untyped list.
		val _returnTypeData: TypeData = TypeData.createTypeData(typeInfo = typeInfo<List<Account>>())
		return _helper.suspendRequest<List<Account>, List<Account>>(_returnTypeData, _ext)!!
	}

	override suspend fun getConfig(userId: String, accountId: String): ConfigData {
		val _ext: HttpRequestBuilder.() -> Unit = {
		method = HttpMethod.parse("GET")
		url {
				takeFrom(_ktorfit.baseUrl + "users/" + userId.toString().encodeURLPath() +
						"/accounts/" + accountId.toString().encodeURLPath() + "/config")
		}
		}
		val _returnTypeData: TypeData = TypeData.createTypeData(typeInfo = typeInfo<ConfigData>())
		return _helper.suspendRequest<ConfigData, ConfigData>(_returnTypeData, _ext)!!
	}

	override suspend fun getUserRoles(userId: String, accountId: String): List<UserRole> {
		val _ext: HttpRequestBuilder.() -> Unit = {
		method = HttpMethod.parse("GET")
		url {
				takeFrom(_ktorfit.baseUrl + "users/" + userId.toString().encodeURLPath() +
						"/accounts/" + accountId.toString().encodeURLPath() + "/userRoles")
		}
		}
		val _returnTypeData: TypeData = TypeData.createTypeData(typeInfo = typeInfo<List<UserRole>>())
		return _helper.suspendRequest<List<UserRole>, List<UserRole>>(_returnTypeData, _ext)!!
	}
}
