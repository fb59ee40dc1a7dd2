/*
 * Implements InspectionApi as HTTP calls to the AMS inspection service. Every method sends a POST
 * to a path under Services/AMS/Inspection/, appended to the Ktorfit instance's base URL. Each
 * method takes the same three steps: it builds a request-configuration lambda, describes the
 * expected response type as TypeData, and passes both to the shared KtorfitConverterHelper, which
 * makes the call and decodes the reply. The only state is the Ktorfit instance and the helper made
 * from it, and methods keep nothing between calls, so they can be called in any order. Methods
 * that take a request object send it as the body, while priorities, statuses and districts send no
 * body.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CodeDesc
import com.welvavex.kmp.cityworks.api.models.GISPoint
import com.welvavex.kmp.cityworks.api.models.InspectionBase
import com.welvavex.kmp.cityworks.api.models.form.InspQuestion
import com.welvavex.kmp.cityworks.api.models.form.InspectionAnswer
import com.welvavex.kmp.cityworks.api.models.inspection.AddEntityApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.AnswersApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.CreateInspection
import com.welvavex.kmp.cityworks.api.models.inspection.CreateInspectionFromInspection
import com.welvavex.kmp.cityworks.api.models.inspection.CreateInspectionFromServiceRequest
import com.welvavex.kmp.cityworks.api.models.inspection.CreateInspectionFromWorkOrder
import com.welvavex.kmp.cityworks.api.models.inspection.InspectionCreateFromCaseApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.MoveInspectionApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.QuestionsApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.UpdateInspection
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Each instance is bound to one Ktorfit, and _ktorfit.baseUrl is read inside every request lambda
 * rather than stored, so each URL uses the value the instance holds when that lambda runs.
 */
@Suppress("RedundantVisibilityModifier")
@OptIn(InternalKtorfitApi::class)
public class _InspectionApiImpl(
    private val _ktorfit: Ktorfit
) : InspectionApi {
  /**
   * Built once per instance and shared by every method, so all calls go through the same Ktorfit
   * client and converters.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  public override suspend fun addEntity(request: AddEntityApiRequest): ApiResponse<WorkOrderEntity> {
    // The lambda only describes the request and sends nothing itself; the helper applies it when
    // suspendRequest runs. The URL is built by plain string concatenation, so the base URL must
    // end with a slash: "x/api/" gives "x/api/Services/AMS/Inspection/AddEntity", but "x/api"
    // would give "x/apiServices/AMS/Inspection/AddEntity".
    val _extInfo: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/AddEntity") }
      setBody(request)
    }
    // typeInfo is reified and keeps the type arguments, so the converter learns the full
    // ApiResponse<WorkOrderEntity> type and not just ApiResponse, which it needs to decode the
    // nested payload.
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<WorkOrderEntity>>())
    // The same type is passed for both type arguments, so the helper is asked for the response
    // type as it stands. The !! means that a null result from the helper throws
    // NullPointerException here instead of returning null to the caller.
    return _helper.suspendRequest<ApiResponse<WorkOrderEntity>,
        ApiResponse<WorkOrderEntity>>(_typeData, _extInfo)!!
  }

  /**
   * Follows the same build, describe and request steps as addEntity; only the path and the decoded
   * list element type, InspectionAnswer, differ.
   */
  public override suspend fun answers(request: AnswersApiRequest): ApiResponse<List<InspectionAnswer>> {
    val _extInfo: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/Answers") }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<InspectionAnswer>>>())
    return _helper.suspendRequest<ApiResponse<List<InspectionAnswer>>,
        ApiResponse<List<InspectionAnswer>>>(_typeData, _extInfo)!!
  }

  /**
   * The request object is sent whole as the body, and the reply is decoded as a list of
   * InspectionBase.
   */
  public override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<InspectionBase>> {
    val _extInfo: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/ByIds") }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<InspectionBase>>>())
    return _helper.suspendRequest<ApiResponse<List<InspectionBase>>, ApiResponse<List<InspectionBase>>>(_typeData, _extInfo)!!
  }

  /**
   * Create and the three CreateFrom methods after it all decode the reply as
   * ApiResponse<InspectionBase>; they differ only in request type and endpoint path.
   */
  public override suspend fun create(request: CreateInspection): ApiResponse<InspectionBase> {
    val _extInfo: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/Create") }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<InspectionBase>>())
    return _helper.suspendRequest<ApiResponse<InspectionBase>,
        ApiResponse<InspectionBase>>(_typeData, _extInfo)!!
  }

  /**
   * Uses the same response TypeData as create, so any change to how InspectionBase is decoded
   * affects every creation endpoint alike.
   */
  public override suspend fun createFromCase(request: InspectionCreateFromCaseApiRequest): ApiResponse<InspectionBase> {
    val _extInfo: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/CreateFromCase") }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<InspectionBase>>())
    return _helper.suspendRequest<ApiResponse<InspectionBase>,
        ApiResponse<InspectionBase>>(_typeData, _extInfo)!!
  }

  /**
   * The request type is CreateInspectionFromInspection, but the path segment is CreateFromParent;
   * the two names must be kept in step separately.
   */
  public override suspend fun createFromParent(request: CreateInspectionFromInspection): ApiResponse<InspectionBase> {
    val _extInfo: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/CreateFromParent") }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<InspectionBase>>())
    return _helper.suspendRequest<ApiResponse<InspectionBase>,
        ApiResponse<InspectionBase>>(_typeData, _extInfo)!!
  }

  /**
   * Same pattern as the other creation calls, posting a CreateInspectionFromWorkOrder body.
   */
  public override suspend fun createFromWorkOrder(request: CreateInspectionFromWorkOrder): ApiResponse<InspectionBase> {
    val _extInfo: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/CreateFromWorkOrder") }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<InspectionBase>>())
    return _helper.suspendRequest<ApiResponse<InspectionBase>,
        ApiResponse<InspectionBase>>(_typeData, _extInfo)!!
  }

  /**
   * The return type wraps onto the next line, but the method is built like the other creation
   * calls.
   */
  public override suspend fun createFromServiceRequest(request: CreateInspectionFromServiceRequest):
      ApiResponse<InspectionBase> {
    val _extInfo: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/CreateFromServiceRequest") }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<InspectionBase>>())
    return _helper.suspendRequest<ApiResponse<InspectionBase>,
        ApiResponse<InspectionBase>>(_typeData, _extInfo)!!
  }

  /**
   * Unlike the other update-style calls, the reply is decoded as a GISPoint and not as an
   * inspection record.
   */
  public override suspend fun move(request: MoveInspectionApiRequest): ApiResponse<GISPoint> {
    val _extInfo: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/Move") }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<GISPoint>>())
    return _helper.suspendRequest<ApiResponse<GISPoint>, ApiResponse<GISPoint>>(_typeData,
        _extInfo)!!
  }

  /**
   * There is no setBody call, so this POST goes out with no body; statuses and districts do the
   * same.
   */
  public override suspend fun priorities(): ApiResponse<List<CodeDesc>> {
    val _extInfo: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/Priorities") }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<CodeDesc>>>())
    return _helper.suspendRequest<ApiResponse<List<CodeDesc>>,
        ApiResponse<List<CodeDesc>>>(_typeData, _extInfo)!!
  }

  /**
   * The reply is decoded as a plain list of integers, so TypeData must carry List<Int> for the
   * elements to decode as numbers.
   */
  public override suspend fun search(request: SearchApiRequest): ApiResponse<List<Int>> {
    val _extInfo: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/Search") }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<Int>>>())
    return _helper.suspendRequest<ApiResponse<List<Int>>, ApiResponse<List<Int>>>(_typeData,
        _extInfo)!!
  }

  /**
   * Takes no parameters and sends no body; it differs from priorities only in its path.
   */
  public override suspend fun statuses(): ApiResponse<List<CodeDesc>> {
    val _extInfo: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/Statuses") }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<CodeDesc>>>())
    return _helper.suspendRequest<ApiResponse<List<CodeDesc>>, ApiResponse<List<CodeDesc>>>(_typeData, _extInfo)!!
  }

  /**
   * The third bodiless lookup call; it shares the List<CodeDesc> response shape with priorities
   * and statuses.
   */
  public override suspend fun districts(): ApiResponse<List<CodeDesc>> {
    val _extInfo: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/Districts") }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<CodeDesc>>>())
    return _helper.suspendRequest<ApiResponse<List<CodeDesc>>,
        ApiResponse<List<CodeDesc>>>(_typeData, _extInfo)!!
  }

  /**
   * The request goes in the body, and the reply is decoded as a list of InspQuestion from the form
   * models package.
   */
  public override suspend fun questions(request: QuestionsApiRequest):
      ApiResponse<List<InspQuestion>> {
    val _extInfo: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/Questions") }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<InspQuestion>>>())
    return _helper.suspendRequest<ApiResponse<List<InspQuestion>>,
        ApiResponse<List<InspQuestion>>>(_typeData, _extInfo)!!
  }

  /**
   * The whole UpdateInspection object is posted as the body, and the server's reply is decoded as
   * the resulting InspectionBase.
   */
  public override suspend fun update(request: UpdateInspection): ApiResponse<InspectionBase> {
    val _extInfo: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/Update") }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<InspectionBase>>())
    return _helper.suspendRequest<ApiResponse<InspectionBase>,
        ApiResponse<InspectionBase>>(_typeData, _extInfo)!!
  }
}
