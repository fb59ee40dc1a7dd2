/*
 * Sends each query-service call as a POST to a path under the Ktorfit base URL and decodes the
 * reply into an ApiResponse of the type that method declares. Every method builds a
 * request-configuring lambda and a TypeData for its return type, then passes both to one shared
 * KtorfitConverterHelper. The query and queryRunById overloads each target a single endpoint, and
 * the compile-time type of the request argument picks the overload, which decides both the body
 * type sent and the result type expected. No state is kept beyond the Ktorfit instance and the
 * helper, so calls need no particular order.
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
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo

/**
 * Holds no per-call state, so concurrent calls on one instance share only the Ktorfit instance and
 * the helper built from it.
 */
public class _QueryApiImpl(
  private val _ktorfit: Ktorfit,
) : QueryApi {
  /**
   * Built once from the same Ktorfit instance whose baseUrl the methods read, so the request it
   * runs and the URL the lambdas build come from one configuration.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)
  /**
   * Posts the request to ByIds and expects a list of SavedQuery, the same response shape
   * savedQueries returns.
   */
  override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<SavedQuery>> {
    // Runs against the HttpRequestBuilder when the helper builds the request, not at the moment it
    // is defined here.
    val _ext: (HttpRequestBuilder) -> Unit = {
      it.method = HttpMethod.parse("POST")
      it.url { takeFrom(_ktorfit.baseUrl + "Services/General/Query/ByIds") }
      if (request == null) {
        it.body = NullBody
        it.bodyType = typeInfo<ByIdsApiRequest>()
      } else if ((request as Any?) is OutgoingContent) {
        // Content that is already an OutgoingContent is sent as-is.
        it.body = request
        // A null bodyType here means no serializer is chosen for the body, since the content
        // already carries its own bytes and headers.
        it.bodyType = null
      } else {
        // An ordinary model object is left for the client's configured serializer to encode.
        it.body = request
        // The reified typeInfo records the declared request type, which tells the serializer which
        // type to encode the body as.
        it.bodyType = typeInfo<ByIdsApiRequest>()
      }
    }
    // typeInfo keeps the full nested generic type, so the converter knows to decode the inner
    // List<SavedQuery> and not just the outer ApiResponse.
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<SavedQuery>>>())

    // The helper's result is nullable; the not-null assertion turns a null result into a
    // NullPointerException here instead of returning null to the caller.
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * All six query overloads post to the same Query path; the body type passed to the serializer
   * and the result type decoded are the only differences between them.
   */
  override suspend fun query(request: CaseQueryApiRequest): ApiResponse<QueryResult<CaseQueryResult>> {
    val _ext: (HttpRequestBuilder) -> Unit = {
      it.method = HttpMethod.parse("POST")
      it.url { takeFrom(_ktorfit.baseUrl + "Services/General/Query/Query") }
      if (request == null) {
        it.body = NullBody
        it.bodyType = typeInfo<CaseQueryApiRequest>()
      } else if ((request as Any?) is OutgoingContent) {
        it.body = request
        it.bodyType = null
      } else {
        it.body = request
        it.bodyType = typeInfo<CaseQueryApiRequest>()
      }
    }
    // The expected response type is written out in full at each call site, so a change to what the
    // server returns for one query kind only needs the matching overload edited.
    val _typeData = TypeData.createTypeData(typeInfo =
        typeInfo<ApiResponse<QueryResult<CaseQueryResult>>>())

    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Task queries share the Query endpoint and decode into the same CaseQueryResult rows as plain
   * case queries.
   */
  override suspend fun query(request: CaseTaskQueryApiRequest): ApiResponse<QueryResult<CaseQueryResult>> {
    val _ext: (HttpRequestBuilder) -> Unit = {
      it.method = HttpMethod.parse("POST")
      it.url { takeFrom(_ktorfit.baseUrl + "Services/General/Query/Query") }
      if (request == null) {
        it.body = NullBody
        it.bodyType = typeInfo<CaseTaskQueryApiRequest>()
      } else if ((request as Any?) is OutgoingContent) {
        it.body = request
        it.bodyType = null
      } else {
        it.body = request
        it.bodyType = typeInfo<CaseTaskQueryApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo =
        typeInfo<ApiResponse<QueryResult<CaseQueryResult>>>())

    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Violation queries also decode into CaseQueryResult, so all three case-related overloads return
   * the same result shape.
   */
  override suspend fun query(request: CaseViolationQueryApiRequest): ApiResponse<QueryResult<CaseQueryResult>> {
    val _ext: (HttpRequestBuilder) -> Unit = {
      it.method = HttpMethod.parse("POST")
      it.url { takeFrom(_ktorfit.baseUrl + "Services/General/Query/Query") }
      if (request == null) {
        it.body = NullBody
        it.bodyType = typeInfo<CaseViolationQueryApiRequest>()
      } else if ((request as Any?) is OutgoingContent) {
        it.body = request
        it.bodyType = null
      } else {
        it.body = request
        it.bodyType = typeInfo<CaseViolationQueryApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo =
        typeInfo<ApiResponse<QueryResult<CaseQueryResult>>>())

    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Inspection queries decode into InspectionQueryResult rows inside the shared QueryResult
   * wrapper.
   */
  override suspend fun query(request: InspectionQueryApiRequest): ApiResponse<QueryResult<InspectionQueryResult>> {
    val _ext: (HttpRequestBuilder) -> Unit = {
      it.method = HttpMethod.parse("POST")
      it.url { takeFrom(_ktorfit.baseUrl + "Services/General/Query/Query") }
      if (request == null) {
        it.body = NullBody
        it.bodyType = typeInfo<InspectionQueryApiRequest>()
      } else if ((request as Any?) is OutgoingContent) {
        it.body = request
        it.bodyType = null
      } else {
        it.body = request
        it.bodyType = typeInfo<InspectionQueryApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo =
        typeInfo<ApiResponse<QueryResult<InspectionQueryResult>>>())

    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Work order queries decode into WorkOrderQueryResult rows.
   */
  override suspend fun query(request: WorkOrderQueryApiRequest): ApiResponse<QueryResult<WorkOrderQueryResult>> {
    val _ext: (HttpRequestBuilder) -> Unit = {
      it.method = HttpMethod.parse("POST")
      it.url { takeFrom(_ktorfit.baseUrl + "Services/General/Query/Query") }
      if (request == null) {
        it.body = NullBody
        it.bodyType = typeInfo<WorkOrderQueryApiRequest>()
      } else if ((request as Any?) is OutgoingContent) {
        it.body = request
        it.bodyType = null
      } else {
        it.body = request
        it.bodyType = typeInfo<WorkOrderQueryApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo =
        typeInfo<ApiResponse<QueryResult<WorkOrderQueryResult>>>())

    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Service request queries decode into ServiceRequestQueryResult rows.
   */
  override suspend fun query(request: ServiceRequestQueryApiRequest): ApiResponse<QueryResult<ServiceRequestQueryResult>> {
    val _ext: (HttpRequestBuilder) -> Unit = {
      it.method = HttpMethod.parse("POST")
      it.url { takeFrom(_ktorfit.baseUrl + "Services/General/Query/Query") }
      if (request == null) {
        it.body = NullBody
        it.bodyType = typeInfo<ServiceRequestQueryApiRequest>()
      } else if ((request as Any?) is OutgoingContent) {
        it.body = request
        it.bodyType = null
      } else {
        it.body = request
        it.bodyType = typeInfo<ServiceRequestQueryApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo =
        typeInfo<ApiResponse<QueryResult<ServiceRequestQueryResult>>>())

    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * The four queryRunById overloads all post to RunById, and each pairs its request type with its
   * own user-query result type.
   */
  override suspend fun queryRunById(request: CaseUserQueryByIdApiRequest): ApiResponse<QueryResult<CaseUserQueryResult>> {
    val _ext: (HttpRequestBuilder) -> Unit = {
      it.method = HttpMethod.parse("POST")
      it.url { takeFrom(_ktorfit.baseUrl + "Services/General/Query/RunById") }
      if (request == null) {
        it.body = NullBody
        it.bodyType = typeInfo<CaseUserQueryByIdApiRequest>()
      } else if ((request as Any?) is OutgoingContent) {
        it.body = request
        it.bodyType = null
      } else {
        it.body = request
        it.bodyType = typeInfo<CaseUserQueryByIdApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo =
        typeInfo<ApiResponse<QueryResult<CaseUserQueryResult>>>())

    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Decodes into InspectionUserQueryResult instead of the InspectionQueryResult used by the
   * inspection query overload.
   */
  override suspend fun queryRunById(request: InspectionUserQueryByIdRequest): ApiResponse<QueryResult<InspectionUserQueryResult>> {
    val _ext: (HttpRequestBuilder) -> Unit = {
      it.method = HttpMethod.parse("POST")
      it.url { takeFrom(_ktorfit.baseUrl + "Services/General/Query/RunById") }
      if (request == null) {
        it.body = NullBody
        it.bodyType = typeInfo<InspectionUserQueryByIdRequest>()
      } else if ((request as Any?) is OutgoingContent) {
        it.body = request
        it.bodyType = null
      } else {
        it.body = request
        it.bodyType = typeInfo<InspectionUserQueryByIdRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo =
        typeInfo<ApiResponse<QueryResult<InspectionUserQueryResult>>>())

    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * The request type is spelled WorkorderUserQueryByIdRequest while the result type is
   * WorkOrderUserQueryResult, so both spellings must be kept when either type is referenced.
   */
  override suspend fun queryRunById(request: WorkorderUserQueryByIdRequest): ApiResponse<QueryResult<WorkOrderUserQueryResult>> {
    val _ext: (HttpRequestBuilder) -> Unit = {
      it.method = HttpMethod.parse("POST")
      it.url { takeFrom(_ktorfit.baseUrl + "Services/General/Query/RunById") }
      if (request == null) {
        it.body = NullBody
        it.bodyType = typeInfo<WorkorderUserQueryByIdRequest>()
      } else if ((request as Any?) is OutgoingContent) {
        it.body = request
        it.bodyType = null
      } else {
        it.body = request
        it.bodyType = typeInfo<WorkorderUserQueryByIdRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo =
        typeInfo<ApiResponse<QueryResult<WorkOrderUserQueryResult>>>())

    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Decodes into ServiceRequestUserQueryResult.
   */
  override suspend fun queryRunById(request: ServiceRequestUserQueryByIdRequest): ApiResponse<QueryResult<ServiceRequestUserQueryResult>> {
    val _ext: (HttpRequestBuilder) -> Unit = {
      it.method = HttpMethod.parse("POST")
      it.url { takeFrom(_ktorfit.baseUrl + "Services/General/Query/RunById") }
      if (request == null) {
        it.body = NullBody
        it.bodyType = typeInfo<ServiceRequestUserQueryByIdRequest>()
      } else if ((request as Any?) is OutgoingContent) {
        it.body = request
        it.bodyType = null
      } else {
        it.body = request
        it.bodyType = typeInfo<ServiceRequestUserQueryByIdRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo =
        typeInfo<ApiResponse<QueryResult<ServiceRequestUserQueryResult>>>())

    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Takes no argument and sets no body, so the POST goes out with no content of its own.
   */
  override suspend fun queryTypes(): ApiResponse<List<String>> {
    val _ext: (HttpRequestBuilder) -> Unit = {
      it.method = HttpMethod.parse("POST")
      it.url { takeFrom(_ktorfit.baseUrl + "Services/General/Query/QueryTypes") }
    }
    // The response is expected to be a plain list of strings wrapped in ApiResponse.
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<String>>>())

    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Returns the same List<SavedQuery> shape as byIds, so callers can handle results from both
   * methods with the same code.
   */
  override suspend fun savedQueries(request: SavedQueriesApiRequest): ApiResponse<List<SavedQuery>> {
    val _ext: (HttpRequestBuilder) -> Unit = {
      it.method = HttpMethod.parse("POST")
      it.url { takeFrom(_ktorfit.baseUrl + "Services/General/Query/SavedQueries") }
      if (request == null) {
        it.body = NullBody
        it.bodyType = typeInfo<SavedQueriesApiRequest>()
      } else if ((request as Any?) is OutgoingContent) {
        it.body = request
        it.bodyType = null
      } else {
        it.body = request
        it.bodyType = typeInfo<SavedQueriesApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<SavedQuery>>>())

    // As in the other methods, a null from the helper surfaces as a NullPointerException at this
    // point.
    return _helper.suspendRequest(_typeData, _ext)!!
  }
}
