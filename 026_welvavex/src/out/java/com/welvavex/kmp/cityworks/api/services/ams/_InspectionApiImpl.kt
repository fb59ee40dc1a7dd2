/*
 * Implements the inspection endpoints as suspend functions that each send one HTTP POST to a fixed
 * path under the Ktorfit base URL and return the decoded ApiResponse. Every method follows the
 * same path: build a TypeData from the full generic return type, configure the request in a
 * builder lambda (method, URL, optional JSON body), then hand both to the shared
 * KtorfitConverterHelper. The only state is the Ktorfit instance and the helper built from it in
 * the constructor. Calls are independent and need no set order.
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
import com.welvavex.kmp.cityworks.api.models.inspection.MoveInspectionApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.QuestionsApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.UpdateInspection
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Each override differs only in path suffix, body type and the typeInfo used for decoding, so a
 * new endpoint needs all three to agree.
 */
public class _InspectionApiImpl : InspectionApi {
  /**
   * Read on every call for its baseUrl, so a changed base URL affects all endpoints at once.
   */
  private val _ktorfit: Ktorfit

  /**
   * Performs the request and runs the response through Ktorfit's converters; it is built from the
   * same Ktorfit instance so both share one configuration.
   */
  private val _helper: KtorfitConverterHelper

  public constructor(_ktorfit: Ktorfit) {
    this._ktorfit = _ktorfit
    // The helper must be created here rather than lazily, because every method dereferences it
    // without a null check.
    this._helper = KtorfitConverterHelper(_ktorfit)
  }

  /**
   * The typeInfo keeps the generic argument WorkOrderEntity, which erasure would otherwise drop;
   * the converter needs it to decode the ApiResponse payload. The trailing !! turns a null result
   * from the helper into a NullPointerException instead of a null return.
   */
  override suspend fun addEntity(request: AddEntityApiRequest): ApiResponse<WorkOrderEntity> =
      _helper.suspendRequest<ApiResponse<com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity>>()),
      {
          // Parsed from the literal "POST" on each call; every endpoint here, read-only lookups
          // included, uses POST.
          method =
              HttpMethod.parse("POST")
          url {
              // Plain string concatenation inserts no separator, so baseUrl must end with "/": a
              // base ending in "api/" yields "api/Services/AMS/Inspection/AddEntity", while "api"
              // would yield "apiServices/…".
              takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/AddEntity")
          }
          // The request object is serialized by whatever content converter the Ktorfit client has
          // installed; setBody only records it with its type.
          setBody(request)
      })!!

  /**
   * Decodes a list of InspectionAnswer, so the typeInfo must name List<InspectionAnswer> exactly
   * or decoding fails.
   */
  override suspend fun answers(request: AnswersApiRequest): ApiResponse<List<InspectionAnswer>> =
      _helper.suspendRequest<ApiResponse<List<com.welvavex.kmp.cityworks.api.models.form.InspectionAnswer>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<com.welvavex.kmp.cityworks.api.models.form.InspectionAnswer>>>()),
      {
          method =
              HttpMethod.parse("POST")
          url {
              takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/Answers")
          }
          setBody(request)
      })!!

  /**
   * Same pattern as answers, but the payload is a list of InspectionBase.
   */
  override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<InspectionBase>> =
      _helper.suspendRequest<ApiResponse<List<com.welvavex.kmp.cityworks.api.models.InspectionBase>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<com.welvavex.kmp.cityworks.api.models.InspectionBase>>>()),
      {
          method =
              HttpMethod.parse("POST")
          url {
              takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/ByIds")
          }
          setBody(request)
      })!!

  /**
   * Returns a single InspectionBase, not a list, matching the other create and update calls.
   */
  override suspend fun create(request: CreateInspection): ApiResponse<InspectionBase> =
      _helper.suspendRequest<ApiResponse<com.welvavex.kmp.cityworks.api.models.InspectionBase>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<com.welvavex.kmp.cityworks.api.models.InspectionBase>>()),
      {
          method =
              HttpMethod.parse("POST")
          url {
              takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/Create")
          }
          setBody(request)
      })!!

  /**
   * Shares its return type with create; only the path and request type differ.
   */
  override suspend fun createFromParent(request: CreateInspectionFromInspection):
      ApiResponse<InspectionBase> =
      _helper.suspendRequest<ApiResponse<com.welvavex.kmp.cityworks.api.models.InspectionBase>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<com.welvavex.kmp.cityworks.api.models.InspectionBase>>()),
      {
          method =
              HttpMethod.parse("POST")
          url {
              takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/CreateFromParent")
          }
          setBody(request)
      })!!

  /**
   * Posts a CreateInspectionFromWorkOrder body to the CreateFromWorkOrder path.
   */
  override suspend fun createFromWorkOrder(request: CreateInspectionFromWorkOrder):
      ApiResponse<InspectionBase> =
      _helper.suspendRequest<ApiResponse<com.welvavex.kmp.cityworks.api.models.InspectionBase>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<com.welvavex.kmp.cityworks.api.models.InspectionBase>>()),
      {
          method =
              HttpMethod.parse("POST")
          url {
              takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/CreateFromWorkOrder")
          }
          setBody(request)
      })!!

  /**
   * The modifier and name sit on separate lines, but this is still an override of the interface's
   * suspend function.
   */
  override suspend
  fun createFromServiceRequest(request: CreateInspectionFromServiceRequest):
      ApiResponse<InspectionBase> =
      _helper.suspendRequest<ApiResponse<com.welvavex.kmp.cityworks.api.models.InspectionBase>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<com.welvavex.kmp.cityworks.api.models.InspectionBase>>()),
      {
          method =
              HttpMethod.parse("POST")
          url {
              takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/CreateFromServiceRequest")
          }
          setBody(request)
      })!!

  /**
   * The only endpoint that decodes a GISPoint, so its typeInfo differs from the InspectionBase
   * calls around it.
   */
  override suspend fun move(request: MoveInspectionApiRequest): ApiResponse<GISPoint> =
      _helper.suspendRequest<ApiResponse<com.welvavex.kmp.cityworks.api.models.GISPoint>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<com.welvavex.kmp.cityworks.api.models.GISPoint>>()),
      {
          method =
              HttpMethod.parse("POST")
          url {
              takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/Move")
          }
          setBody(request)
      })!!

  /**
   * Takes no parameter, so the builder sets no body and the POST is sent empty.
   */
  override suspend fun priorities(): ApiResponse<List<CodeDesc>> =
      _helper.suspendRequest<ApiResponse<List<com.welvavex.kmp.cityworks.api.models.CodeDesc>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<com.welvavex.kmp.cityworks.api.models.CodeDesc>>>()),
      {
          method =
              HttpMethod.parse("POST")
          url {
              takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/Priorities")
          }
      })!!

  /**
   * Decodes integers only; the typeInfo argument List<Int> must match the declared return type for
   * the cast inside the helper to hold.
   */
  override suspend fun search(request: SearchApiRequest): ApiResponse<List<Int>> =
      _helper.suspendRequest<ApiResponse<List<Int>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<Int>>>()),
      {
          method =
              HttpMethod.parse("POST")
          url {
              takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/Search")
          }
          setBody(request)
      })!!

  /**
   * Like priorities, an empty-bodied POST that decodes a list of CodeDesc.
   */
  override suspend fun statuses(): ApiResponse<List<CodeDesc>> =
      _helper.suspendRequest<ApiResponse<List<com.welvavex.kmp.cityworks.api.models.CodeDesc>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<com.welvavex.kmp.cityworks.api.models.CodeDesc>>>()),
      {
          method =
              HttpMethod.parse("POST")
          url {
              takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/Statuses")
          }
      })!!

  /**
   * The third body-less lookup; it differs from statuses only in its path suffix.
   */
  override suspend fun districts(): ApiResponse<List<CodeDesc>> =
      _helper.suspendRequest<ApiResponse<List<com.welvavex.kmp.cityworks.api.models.CodeDesc>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<com.welvavex.kmp.cityworks.api.models.CodeDesc>>>()),
      {
          method =
              HttpMethod.parse("POST")
          url {
              takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/Districts")
          }
      })!!

  /**
   * Returns InspQuestion items from the form models package, not the inspection package the
   * request type comes from.
   */
  override suspend fun questions(request: QuestionsApiRequest): ApiResponse<List<InspQuestion>> =
      _helper.suspendRequest<ApiResponse<List<com.welvavex.kmp.cityworks.api.models.form.InspQuestion>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<com.welvavex.kmp.cityworks.api.models.form.InspQuestion>>>()),
      {
          method =
              HttpMethod.parse("POST")
          url {
              takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/Questions")
          }
          setBody(request)
      })!!

  /**
   * The last endpoint; like create it posts a body and decodes one InspectionBase.
   */
  override suspend fun update(request: UpdateInspection): ApiResponse<InspectionBase> =
      _helper.suspendRequest<ApiResponse<com.welvavex.kmp.cityworks.api.models.InspectionBase>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<com.welvavex.kmp.cityworks.api.models.InspectionBase>>()),
      {
          method =
              HttpMethod.parse("POST")
          url {
              takeFrom(_ktorfit.baseUrl + "Services/AMS/Inspection/Update")
          }
          setBody(request)
      })!!
}
