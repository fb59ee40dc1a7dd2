/*
 * Implements QueryApi by turning each call into a POST request against the Ktorfit instance's base
 * URL and decoding the reply into a typed ApiResponse. Every method goes through one shared
 * KtorfitConverterHelper, which runs the suspending call and converts the response to the type
 * described by the TypeData it is given. Several overloads share the "Query" or "RunById" path, so
 * on the wire they differ only in the request body, and on the client side only in the result type
 * they decode to.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.query.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.query.CaseQueryApiRequest
import com.welvavex.kmp.cityworks.api.models.query.CaseQueryResult
import com.welvavex.kmp.cityworks.api.models.query.CaseTaskQueryApiRequest
import com.welvavex.kmp.cityworks.api.models.query.CaseUserQueryByIdApiRequest
import com.welvavex.kmp.cityworks.api.models.query.CaseUserQueryResult
import com.welvavex.kmp.cityworks.api.models.query.CaseViolationQueryApiRequest
import com.welvavex.kmp.cityworks.api.models.query.InspectionQueryApiRequest
import com.welvavex.kmp.cityworks.api.models.query.InspectionQueryResult
import com.welvavex.kmp.cityworks.api.models.query.InspectionUserQueryByIdRequest
import com.welvavex.kmp.cityworks.api.models.query.InspectionUserQueryResult
import com.welvavex.kmp.cityworks.api.models.query.QueryResult
import com.welvavex.kmp.cityworks.api.models.query.SavedQueriesApiRequest
import com.welvavex.kmp.cityworks.api.models.query.SavedQuery
import com.welvavex.kmp.cityworks.api.models.query.ServiceRequestQueryApiRequest
import com.welvavex.kmp.cityworks.api.models.query.ServiceRequestQueryResult
import com.welvavex.kmp.cityworks.api.models.query.ServiceRequestUserQueryByIdRequest
import com.welvavex.kmp.cityworks.api.models.query.ServiceRequestUserQueryResult
import com.welvavex.kmp.cityworks.api.models.query.WorkOrderQueryApiRequest
import com.welvavex.kmp.cityworks.api.models.query.WorkOrderQueryResult
import com.welvavex.kmp.cityworks.api.models.query.WorkOrderUserQueryResult
import com.welvavex.kmp.cityworks.api.models.query.WorkorderUserQueryByIdRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Holds no state beyond the injected Ktorfit instance and the helper built from it. Because
 * baseUrl is read on every call, each URL uses whatever base Ktorfit reports at that moment.
 */
public class _QueryApiImpl(
	private val _ktorfit: Ktorfit,
) : QueryApi {
	/**
	 * Built once at construction and reused by every method. It performs the request through
	 * Ktorfit and converts the response to the type in each call's TypeData.
	 */
	private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

	override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<SavedQuery>> {
		// Both type arguments are the same, so the decoded response is returned as is, with no
		// second conversion step. typeInfo keeps the full generic type, so the nested
		// List<SavedQuery> is not lost to erasure.
		val _result = _helper.suspendRequest<ApiResponse<List<SavedQuery>>, ApiResponse<List<SavedQuery>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<SavedQuery>>>())) {
			// Every endpoint in this class uses POST, including the ones that only read data.
			method = HttpMethod.parse("POST")
			url {
				// The URL is plain string concatenation, so baseUrl must end with a slash. For
				// example, base "root/" gives "root/Services/General/Query/ByIds", while base
				// "root" gives "rootServices/General/Query/ByIds".
				takeFrom(_ktorfit.baseUrl + "Services/General/Query/ByIds")
			}
			// setBody hands the request object to the client. How it is encoded depends on the
			// content negotiation installed on Ktorfit's HTTP client.
			setBody(request)
		}
		// If the helper returns null, !! throws a NullPointerException out of this suspend call
		// instead of returning null.
		return _result!!
	}

	/**
	 * This is the first of six overloads posting to the same "Query" path. Kotlin picks the
	 * overload from the argument's static type at compile time, and that choice alone fixes the
	 * result type the response is decoded to.
	 */
	override suspend fun query(request: CaseQueryApiRequest): ApiResponse<QueryResult<CaseQueryResult>> {
		val _result = _helper.suspendRequest<ApiResponse<QueryResult<CaseQueryResult>>, ApiResponse<QueryResult<CaseQueryResult>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<QueryResult<CaseQueryResult>>>())) {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/General/Query/Query")
			}
			setBody(request)
		}
		return _result!!
	}

	/**
	 * Uses the same path and the same CaseQueryResult decoding as the CaseQueryApiRequest
	 * overload. Only the serialized body differs.
	 */
	override suspend fun query(request: CaseTaskQueryApiRequest): ApiResponse<QueryResult<CaseQueryResult>> {
		val _result = _helper.suspendRequest<ApiResponse<QueryResult<CaseQueryResult>>, ApiResponse<QueryResult<CaseQueryResult>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<QueryResult<CaseQueryResult>>>())) {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/General/Query/Query")
			}
			setBody(request)
		}
		return _result!!
	}

	/**
	 * Violation queries also decode into CaseQueryResult, so callers cannot tell from the return
	 * type which of the three case overloads produced it.
	 */
	override suspend fun query(request: CaseViolationQueryApiRequest): ApiResponse<QueryResult<CaseQueryResult>> {
		val _result = _helper.suspendRequest<ApiResponse<QueryResult<CaseQueryResult>>, ApiResponse<QueryResult<CaseQueryResult>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<QueryResult<CaseQueryResult>>>())) {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/General/Query/Query")
			}
			setBody(request)
		}
		return _result!!
	}

	/**
	 * Uses the shared "Query" path, but the response rows are decoded as InspectionQueryResult.
	 */
	override suspend fun query(request: InspectionQueryApiRequest): ApiResponse<QueryResult<InspectionQueryResult>> {
		val _result = _helper.suspendRequest<ApiResponse<QueryResult<InspectionQueryResult>>, ApiResponse<QueryResult<InspectionQueryResult>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<QueryResult<InspectionQueryResult>>>())) {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/General/Query/Query")
			}
			setBody(request)
		}
		return _result!!
	}

	/**
	 * Uses the shared "Query" path, with rows decoded as WorkOrderQueryResult.
	 */
	override suspend fun query(request: WorkOrderQueryApiRequest): ApiResponse<QueryResult<WorkOrderQueryResult>> {
		val _result = _helper.suspendRequest<ApiResponse<QueryResult<WorkOrderQueryResult>>, ApiResponse<QueryResult<WorkOrderQueryResult>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<QueryResult<WorkOrderQueryResult>>>())) {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/General/Query/Query")
			}
			setBody(request)
		}
		return _result!!
	}

	override suspend fun query(request: ServiceRequestQueryApiRequest):
			ApiResponse<QueryResult<ServiceRequestQueryResult>> {
		// Uses the shared "Query" path, with rows decoded as ServiceRequestQueryResult.
		val _result = _helper.suspendRequest<ApiResponse<QueryResult<ServiceRequestQueryResult>>, ApiResponse<QueryResult<ServiceRequestQueryResult>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<QueryResult<ServiceRequestQueryResult>>>())) {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/General/Query/Query")
			}
			setBody(request)
		}
		return _result!!
	}

	/**
	 * This is the first of four "RunById" overloads. Each sends a by-id request and decodes the
	 * rows into its own user result type, chosen only by which overload the argument type selects.
	 */
	override suspend fun queryRunById(request: CaseUserQueryByIdApiRequest):
			ApiResponse<QueryResult<CaseUserQueryResult>> {
		val _result = _helper.suspendRequest<ApiResponse<QueryResult<CaseUserQueryResult>>, ApiResponse<QueryResult<CaseUserQueryResult>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<QueryResult<CaseUserQueryResult>>>())) {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/General/Query/RunById")
			}
			setBody(request)
		}
		return _result!!
	}

	override suspend fun queryRunById(request: InspectionUserQueryByIdRequest):
			ApiResponse<QueryResult<InspectionUserQueryResult>> {
		// Uses the same "RunById" path as the case overload, but decodes into
		// InspectionUserQueryResult.
		val _result = _helper.suspendRequest<ApiResponse<QueryResult<InspectionUserQueryResult>>, ApiResponse<QueryResult<InspectionUserQueryResult>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<QueryResult<InspectionUserQueryResult>>>())) {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/General/Query/RunById")
			}
			setBody(request)
		}
		return _result!!
	}

	override suspend fun queryRunById(request: WorkorderUserQueryByIdRequest):
			ApiResponse<QueryResult<WorkOrderUserQueryResult>> {
		// Uses the same "RunById" path, decoding into WorkOrderUserQueryResult.
		val _result = _helper.suspendRequest<ApiResponse<QueryResult<WorkOrderUserQueryResult>>, ApiResponse<QueryResult<WorkOrderUserQueryResult>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<QueryResult<WorkOrderUserQueryResult>>>())) {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/General/Query/RunById")
			}
			setBody(request)
		}
		return _result!!
	}

	override suspend fun queryRunById(request: ServiceRequestUserQueryByIdRequest):
			ApiResponse<QueryResult<ServiceRequestUserQueryResult>> {
		// This is the last "RunById" overload; its rows decode into ServiceRequestUserQueryResult.
		val _result = _helper.suspendRequest<ApiResponse<QueryResult<ServiceRequestUserQueryResult>>, ApiResponse<QueryResult<ServiceRequestUserQueryResult>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<QueryResult<ServiceRequestUserQueryResult>>>())) {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/General/Query/RunById")
			}
			setBody(request)
		}
		return _result!!
	}

	override suspend fun queryTypes(): ApiResponse<List<String>> {
		// Unlike every other method here, this one never calls setBody, so the POST goes out with
		// no request body. The reply is decoded as a list of strings.
		val _result = _helper.suspendRequest<ApiResponse<List<String>>, ApiResponse<List<String>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<String>>>())) {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/General/Query/QueryTypes")
			}
		}
		// As in the other methods, a null result from the helper becomes an exception here rather
		// than a null return.
		return _result!!
	}

	override suspend fun savedQueries(request: SavedQueriesApiRequest): ApiResponse<List<SavedQuery>> {
		// Decodes into the same ApiResponse<List<SavedQuery>> type as byIds, but sends a
		// SavedQueriesApiRequest to the SavedQueries path.
		val _result = _helper.suspendRequest<ApiResponse<List<SavedQuery>>, ApiResponse<List<SavedQuery>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<SavedQuery>>>())) {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/General/Query/SavedQueries")
			}
			setBody(request)
		}
		// The response is returned without any check of its content; interpreting the ApiResponse
		// is left to the caller.
		return _result!!
	}
}
