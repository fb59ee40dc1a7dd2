/*
 * Exposes the general Query service endpoints as suspend Kotlin calls by building Ktor requests
 * inside a Ktorfit converter helper. Each method sets the HTTP method to POST and joins the shared
 * base URL with a fixed endpoint path. Where the method takes a request, it attaches that object
 * as the body, along with the type information serialization needs. The builder and the expected
 * response type then go to the helper, which performs the call through the shared HttpClient and
 * converts the reply into the typed ApiResponse. The instance holds no mutable state, so calls do
 * not depend on one another's order.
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

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo

/**
 * Implements QueryApi with three collaborators fixed at construction: the base URL prefix, the
 * HttpClient that executes every call, and the helper that runs a builder lambda and converts the
 * response into the requested type.
 */
public class _QueryApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : QueryApi {
  /**
   * Fetches saved queries for the ids carried in the request. The helper's result is nullable, and
   * the trailing !! turns a null conversion result into a NullPointerException instead of handing
   * null to the caller.
   */
  override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<SavedQuery>> =
      _helper.suspendRequest(_httpClient, {
          // The lambda's receiver is the Ktor HttpRequestBuilder, and this local name is what the
          // rest of the block configures.
          val _builder = this
          // parse maps the string to the matching HttpMethod constant; every endpoint in this
          // class is called with POST, including lookups that only read data.
          _builder.method = HttpMethod.parse("POST")
          _builder.url {
            // The URL is built by plain string concatenation, so _baseUrl must end with a slash. A
            // base of "api/" yields "api/Services/General/Query/ByIds", while "api" would yield
            // "apiServices/General/Query/ByIds". takeFrom then replaces the builder's URL with the
            // parsed result.
            takeFrom(_baseUrl + "Services/General/Query/ByIds")
          }
   if (request != null) {
   	  val typeInfo = typeInfo<ByIdsApiRequest>()
   	  // A request that is already OutgoingContent is sent as-is with bodyType null, so no
   	  // serializer touches it. Any other object keeps its body plus the reified typeInfo, which
   	  // lets Ktor content negotiation pick a serializer for the declared type.
   	  if ((request as Any) is OutgoingContent) {
   	  _builder.body = request
   	  _builder.bodyType = null
   } else {
	  _builder.body = request
	  // typeInfo comes from the declared parameter type, not from the runtime class of the
	  // argument, so serialization follows ByIdsApiRequest as written in the signature.
	  _builder.bodyType = typeInfo
   }
   } else {
     _builder.body = NullBody
     _builder.bodyType = typeInfo<ByIdsApiRequest>()
   }
  }, typeInfo<ApiResponse<List<SavedQuery>>>())!!

  /**
   * All query overloads POST to the same Query endpoint. Kotlin picks the overload from the
   * argument's static type at compile time, and that choice fixes both the body serializer and the
   * result type the response is decoded into.
   */
  override suspend fun query(request: CaseQueryApiRequest): ApiResponse<QueryResult<CaseQueryResult>> =
      _helper.suspendRequest(_httpClient, {
          val _builder = this
          _builder.method = HttpMethod.parse("POST")
          _builder.url {
            takeFrom(_baseUrl + "Services/General/Query/Query")
          }
   if (request != null) {
   	  val typeInfo = typeInfo<CaseQueryApiRequest>()
   	  if ((request as Any) is OutgoingContent) {
   	  _builder.body = request
   	  _builder.bodyType = null
   } else {
	  _builder.body = request
	  _builder.bodyType = typeInfo
   }
   } else {
     _builder.body = NullBody
     _builder.bodyType = typeInfo<CaseQueryApiRequest>()
   }
  }, typeInfo<ApiResponse<QueryResult<CaseQueryResult>>>())!!

  /**
   * Task queries share the endpoint and decode into the same CaseQueryResult rows as plain case
   * queries; only the serialized request type differs.
   */
  override suspend fun query(request: CaseTaskQueryApiRequest): ApiResponse<QueryResult<CaseQueryResult>> =
      _helper.suspendRequest(_httpClient, {
          val _builder = this
          _builder.method = HttpMethod.parse("POST")
          _builder.url {
            takeFrom(_baseUrl + "Services/General/Query/Query")
          }
   if (request != null) {
   	  val typeInfo = typeInfo<CaseTaskQueryApiRequest>()
   	  if ((request as Any) is OutgoingContent) {
   	  _builder.body = request
   	  _builder.bodyType = null
   } else {
	  _builder.body = request
	  _builder.bodyType = typeInfo
   }
   } else {
     _builder.body = NullBody
     _builder.bodyType = typeInfo<CaseTaskQueryApiRequest>()
   }
  }, typeInfo<ApiResponse<QueryResult<CaseQueryResult>>>())!!

  /**
   * Violation queries likewise return CaseQueryResult rows, so the result type alone does not show
   * which of the three case overloads produced it.
   */
  override suspend fun query(request: CaseViolationQueryApiRequest): ApiResponse<QueryResult<CaseQueryResult>> =
      _helper.suspendRequest(_httpClient, {
          val _builder = this
          _builder.method = HttpMethod.parse("POST")
          _builder.url {
            takeFrom(_baseUrl + "Services/General/Query/Query")
          }
   if (request != null) {
   	  val typeInfo = typeInfo<CaseViolationQueryApiRequest>()
   	  if ((request as Any) is OutgoingContent) {
   	  _builder.body = request
   	  _builder.bodyType = null
   } else {
	  _builder.body = request
	  _builder.bodyType = typeInfo
   }
   } else {
     _builder.body = NullBody
     _builder.bodyType = typeInfo<CaseViolationQueryApiRequest>()
   }
  }, typeInfo<ApiResponse<QueryResult<CaseQueryResult>>>())!!

  /**
   * Inspection queries use the identical URL, so the only thing sent that sets them apart from the
   * other overloads is the serialized request body. The reply is decoded as InspectionQueryResult
   * rows.
   */
  override suspend fun query(request: InspectionQueryApiRequest): ApiResponse<QueryResult<InspectionQueryResult>> =
      _helper.suspendRequest(_httpClient, {
          val _builder = this
          _builder.method = HttpMethod.parse("POST")
          _builder.url {
            takeFrom(_baseUrl + "Services/General/Query/Query")
          }
   if (request != null) {
   	  val typeInfo = typeInfo<InspectionQueryApiRequest>()
   	  if ((request as Any) is OutgoingContent) {
   	  _builder.body = request
   	  _builder.bodyType = null
   } else {
	  _builder.body = request
	  _builder.bodyType = typeInfo
   }
   } else {
     _builder.body = NullBody
     _builder.bodyType = typeInfo<InspectionQueryApiRequest>()
   }
  }, typeInfo<ApiResponse<QueryResult<InspectionQueryResult>>>())!!

  /**
   * Work order queries follow the same pattern and decode into WorkOrderQueryResult rows.
   */
  override suspend fun query(request: WorkOrderQueryApiRequest): ApiResponse<QueryResult<WorkOrderQueryResult>> =
      _helper.suspendRequest(_httpClient, {
          val _builder = this
          _builder.method = HttpMethod.parse("POST")
          _builder.url {
            takeFrom(_baseUrl + "Services/General/Query/Query")
          }
   if (request != null) {
   	  val typeInfo = typeInfo<WorkOrderQueryApiRequest>()
   	  if ((request as Any) is OutgoingContent) {
   	  _builder.body = request
   	  _builder.bodyType = null
   } else {
	  _builder.body = request
	  _builder.bodyType = typeInfo
   }
   } else {
     _builder.body = NullBody
     _builder.bodyType = typeInfo<WorkOrderQueryApiRequest>()
   }
  }, typeInfo<ApiResponse<QueryResult<WorkOrderQueryResult>>>())!!

  /**
   * Service request queries follow the same pattern and decode into ServiceRequestQueryResult
   * rows.
   */
  override suspend fun query(request: ServiceRequestQueryApiRequest): ApiResponse<QueryResult<ServiceRequestQueryResult>> =
      _helper.suspendRequest(_httpClient, {
          val _builder = this
          _builder.method = HttpMethod.parse("POST")
          _builder.url {
            takeFrom(_baseUrl + "Services/General/Query/Query")
          }
   if (request != null) {
   	  val typeInfo = typeInfo<ServiceRequestQueryApiRequest>()
   	  if ((request as Any) is OutgoingContent) {
   	  _builder.body = request
   	  _builder.bodyType = null
   } else {
	  _builder.body = request
	  _builder.bodyType = typeInfo
   }
   } else {
     _builder.body = NullBody
     _builder.bodyType = typeInfo<ServiceRequestQueryApiRequest>()
   }
  }, typeInfo<ApiResponse<QueryResult<ServiceRequestQueryResult>>>())!!

  /**
   * The RunById overloads all POST to the RunById endpoint. As with query, the overload chosen by
   * the argument type decides only the request serializer and the user-result type, here
   * CaseUserQueryResult.
   */
  override suspend fun queryRunById(request: CaseUserQueryByIdApiRequest): ApiResponse<QueryResult<CaseUserQueryResult>> =
      _helper.suspendRequest(_httpClient, {
          val _builder = this
          _builder.method = HttpMethod.parse("POST")
          _builder.url {
            takeFrom(_baseUrl + "Services/General/Query/RunById")
          }
   if (request != null) {
   	  val typeInfo = typeInfo<CaseUserQueryByIdApiRequest>()
   	  if ((request as Any) is OutgoingContent) {
   	  _builder.body = request
   	  _builder.bodyType = null
   } else {
	  _builder.body = request
	  _builder.bodyType = typeInfo
   }
   } else {
     _builder.body = NullBody
     _builder.bodyType = typeInfo<CaseUserQueryByIdApiRequest>()
   }
  }, typeInfo<ApiResponse<QueryResult<CaseUserQueryResult>>>())!!

  /**
   * Same RunById endpoint, with the reply decoded as InspectionUserQueryResult rows.
   */
  override suspend fun queryRunById(request: InspectionUserQueryByIdRequest): ApiResponse<QueryResult<InspectionUserQueryResult>> =
      _helper.suspendRequest(_httpClient, {
          val _builder = this
          _builder.method = HttpMethod.parse("POST")
          _builder.url {
            takeFrom(_baseUrl + "Services/General/Query/RunById")
          }
   if (request != null) {
   	  val typeInfo = typeInfo<InspectionUserQueryByIdRequest>()
   	  if ((request as Any) is OutgoingContent) {
   	  _builder.body = request
   	  _builder.bodyType = null
   } else {
	  _builder.body = request
	  _builder.bodyType = typeInfo
   }
   } else {
     _builder.body = NullBody
     _builder.bodyType = typeInfo<InspectionUserQueryByIdRequest>()
   }
  }, typeInfo<ApiResponse<QueryResult<InspectionUserQueryResult>>>())!!

  /**
   * Same RunById endpoint, with the reply decoded as WorkOrderUserQueryResult rows.
   */
  override suspend fun queryRunById(request: WorkorderUserQueryByIdRequest): ApiResponse<QueryResult<WorkOrderUserQueryResult>> =
      _helper.suspendRequest(_httpClient, {
          val _builder = this
          _builder.method = HttpMethod.parse("POST")
          _builder.url {
            takeFrom(_baseUrl + "Services/General/Query/RunById")
          }
   if (request != null) {
   	  val typeInfo = typeInfo<WorkorderUserQueryByIdRequest>()
   	  if ((request as Any) is OutgoingContent) {
   	  _builder.body = request
   	  _builder.bodyType = null
   } else {
	  _builder.body = request
	  _builder.bodyType = typeInfo
   }
   } else {
     _builder.body = NullBody
     _builder.bodyType = typeInfo<WorkorderUserQueryByIdRequest>()
   }
  }, typeInfo<ApiResponse<QueryResult<WorkOrderUserQueryResult>>>())!!

  /**
   * Same RunById endpoint, with the reply decoded as ServiceRequestUserQueryResult rows.
   */
  override suspend fun queryRunById(request: ServiceRequestUserQueryByIdRequest): ApiResponse<QueryResult<ServiceRequestUserQueryResult>> =
      _helper.suspendRequest(_httpClient, {
          val _builder = this
          _builder.method = HttpMethod.parse("POST")
          _builder.url {
            takeFrom(_baseUrl + "Services/General/Query/RunById")
          }
   if (request != null) {
   	  val typeInfo = typeInfo<ServiceRequestUserQueryByIdRequest>()
   	  if ((request as Any) is OutgoingContent) {
   	  _builder.body = request
   	  _builder.bodyType = null
   } else {
	  _builder.body = request
	  _builder.bodyType = typeInfo
   }
   } else {
     _builder.body = NullBody
     _builder.bodyType = typeInfo<ServiceRequestUserQueryByIdRequest>()
   }
  }, typeInfo<ApiResponse<QueryResult<ServiceRequestUserQueryResult>>>())!!

  /**
   * Takes no argument and assigns no body, so the POST goes out with whatever body the builder
   * holds by default. The reply is decoded as a plain list of strings rather than query rows.
   */
  override suspend fun queryTypes(): ApiResponse<List<String>> =
      _helper.suspendRequest(_httpClient, {
          val _builder = this
          _builder.method = HttpMethod.parse("POST")
          _builder.url {
            takeFrom(_baseUrl + "Services/General/Query/QueryTypes")
          }
  }, typeInfo<ApiResponse<List<String>>>())!!

  /**
   * Lists saved queries selected by the request. It decodes into the same List<SavedQuery> shape
   * as byIds, so results from either call can be handled by the same consumer code.
   */
  override suspend fun savedQueries(request: SavedQueriesApiRequest): ApiResponse<List<SavedQuery>> =
      _helper.suspendRequest(_httpClient, {
          val _builder = this
          _builder.method = HttpMethod.parse("POST")
          _builder.url {
            takeFrom(_baseUrl + "Services/General/Query/SavedQueries")
          }
   if (request != null) {
   	  val typeInfo = typeInfo<SavedQueriesApiRequest>()
   	  if ((request as Any) is OutgoingContent) {
   	  _builder.body = request
   	  _builder.bodyType = null
   } else {
	  _builder.body = request
	  _builder.bodyType = typeInfo
   }
   } else {
     _builder.body = NullBody
     _builder.bodyType = typeInfo<SavedQueriesApiRequest>()
   }
  }, typeInfo<ApiResponse<List<SavedQuery>>>())!!
}
