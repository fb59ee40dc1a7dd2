/*
 * Implements SecurityApi by sending each of its three calls as an HTTP POST to a fixed path under
 * the base URL, with the request object as the body. Each method builds a request-configuration
 * lambda and hands it, with the client and the expected response type, to the converter helper,
 * which runs the call and converts the reply.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.security.InspectionSecurity
import com.welvavex.kmp.cityworks.api.models.security.InspectionsApiRequest
import com.welvavex.kmp.cityworks.api.models.security.ServiceRequestSecurity
import com.welvavex.kmp.cityworks.api.models.security.ServiceRequestsApiRequest
import com.welvavex.kmp.cityworks.api.models.security.WorkOrderSecurity
import com.welvavex.kmp.cityworks.api.models.security.WorkOrdersApiRequest

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * The three constructor values come from the factory function or the provider and are only read,
 * never reassigned.
 */
internal class _SecurityApiImpl(
	private val _baseUrl: String,
	private val _httpClient: HttpClient,
	private val _helper: KtorfitConverterHelper
) : SecurityApi {
	override suspend fun inspections(request: InspectionsApiRequest): ApiResponse<List<InspectionSecurity>> {
		// The lambda only configures the request; nothing is sent until the helper applies it
		// inside suspendRequest.
		val _ext: HttpRequestBuilder.() -> Unit = {
			this.method = HttpMethod.parse("POST")
			url {
				// Plain concatenation adds no slash, so the base URL must end with one: a base of
				// "api/" gives "api/Services/AMS/Security/Inspections".
				this.takeFrom(_baseUrl + "Services/AMS/Security/Inspections")
			}
			setBody(request)
		}
		// typeInfo keeps the full generic type so the helper can convert the body into an
		// ApiResponse of a list; the !! throws NullPointerException if the helper yields null.
		return _helper.suspendRequest<ApiResponse<List<InspectionSecurity>>>(_httpClient,_ext,typeInfo<ApiResponse<List<InspectionSecurity>>>())!!
	}

	override suspend fun serviceRequests(request: ServiceRequestsApiRequest): ApiResponse<List<ServiceRequestSecurity>> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			this.method = HttpMethod.parse("POST")
			url {
				// The same slash rule as in inspections holds here.
				this.takeFrom(_baseUrl + "Services/AMS/Security/ServiceRequests")
			}
			setBody(request)
		}
		return _helper.suspendRequest<ApiResponse<List<ServiceRequestSecurity>>>(_httpClient,_ext,typeInfo<ApiResponse<List<ServiceRequestSecurity>>>())!!
	}

	override suspend fun workOrders(request: WorkOrdersApiRequest): ApiResponse<List<WorkOrderSecurity>> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			this.method = HttpMethod.parse("POST")
			url {
				// Only the path and the request and result types differ from the other two
				// methods.
				this.takeFrom(_baseUrl + "Services/AMS/Security/WorkOrders")
			}
			setBody(request)
		}
		return _helper.suspendRequest<ApiResponse<List<WorkOrderSecurity>>>(_httpClient,_ext,typeInfo<ApiResponse<List<WorkOrderSecurity>>>())!!
	}
}
