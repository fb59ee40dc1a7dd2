/*
 * Implements ContractorApi with one call that POSTs to the contractor listing path with no body
 * and decodes the reply into a wrapped list of contractors.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.contractor.ContractorBase
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _ContractorApiImpl(
	private val _baseUrl: String,
	private val _httpClient: HttpClient,
	private val _helper: KtorfitConverterHelper
) : ContractorApi {

	override suspend fun fetchAllContractor(): ApiResponse<List<ContractorBase>> {
		val _info = 
			typeInfo<ApiResponse<List<ContractorBase>>>()
		// A null result from the helper fails with NullPointerException, since the return type is
		// non-null.
		return _helper.suspendRequest(_httpClient, {
			method = HttpMethod.parse("POST")
			url {
				takeFrom("${_baseUrl}Services/AMS/Contractor/All")
			}
		}, _info)!!
	}
}
