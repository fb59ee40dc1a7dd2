package com.welvavex.kmp.ebuilder.api.services.login

import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import com.welvavex.kmp.ebuilder.api.models.login.LogoutData
import com.welvavex.kmp.ebuilder.api.models.login.MfaDetails
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Implements LoginApi. Each method builds a POST request as a configuration lambda and hands it to
 * the converter helper, which sends it and converts the response into the declared return type.
 */
internal class _LoginApiImpl(private val _ktorfit: Ktorfit) : LoginApi {
	private val _helper = KtorfitConverterHelper(_ktorfit)
	override suspend fun login(
		authorizationHeader: String,
		userName: String,
		accountId: String,
	): AuthResponse {
		// This lambda only configures the builder; the helper applies it when it executes the
		// request.
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			this.url {
				// The base URL is joined by plain string concatenation, so it must already end
				// with a slash. Path values are URL-encoded, so a userName of "a b" becomes
				// "a%20b".
				takeFrom(_ktorfit.baseUrl + "users/" + userName.encodeURLPath() + "/authenticate/accounts/" + accountId.encodeURLPath())
			}
			this.headers {
				append("Authorization", authorizationHeader)
			}
		}
		// The `!!` turns a null result from the helper into a NullPointerException rather than
		// returning null.
		return _helper.suspendRequest(TypeData.createTypeData(typeInfo = typeInfo<AuthResponse>()), _ext)!!
	}
	override suspend fun mfaLogin(
		authorizationHeader: String,
		userId: String,
		accountId: String,
		mfaCode: String,
	): MfaDetails {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			this.url {
				// Only userId is part of the path; accountId travels as a query parameter, and the
				// MFA code is sent as the raw request body.
				takeFrom(_ktorfit.baseUrl + "users/" + userId.encodeURLPath() + "/validatemfacode")
				// Adds the query parameter on the enclosing request builder
				accountId?.let { parameter("accountId", "$it") }
			}
			this.setBody(body = mfaCode)
			this.headers {
				append("Authorization", authorizationHeader)
			}
		}
		return _helper.suspendRequest(TypeData.createTypeData(typeInfo = typeInfo<MfaDetails>()), _ext)!!
	}
	override suspend fun logout(
		authorizationHeader: String,
		userId: String,
		accountId: String,
		logoutData: LogoutData,
	): Boolean {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			this.url {
				takeFrom(_ktorfit.baseUrl + "users/" + userId.encodeURLPath() + "/accounts/" + accountId.encodeURLPath() + "/logout")
			}
			this.setBody(body = logoutData)
			this.headers {
				append("Authorization", authorizationHeader)
			}
		}
		// The helper's converters decide how the response body becomes a Boolean.
		return _helper.suspendRequest(TypeData.createTypeData(typeInfo = typeInfo<Boolean>()), _ext)!!
	}
}
