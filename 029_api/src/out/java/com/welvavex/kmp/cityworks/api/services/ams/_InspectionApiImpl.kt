/*
 * Sends each inspection operation as an HTTP POST to a fixed path under the Ktorfit instance's
 * base URL, and decodes the reply as an ApiResponse that wraps the expected payload. Every method
 * follows the same three steps: it builds a request-configuration lambda, builds TypeData for the
 * full generic return type, and hands both to the shared KtorfitConverterHelper, which runs the
 * request. The Ktorfit instance and the helper built from it once are the only state, and the
 * class keeps nothing between calls. Eleven methods post their argument as the body, while
 * priorities, statuses and districts post none.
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
import io.ktor.util.reflect.TypeInfo

import kotlin.reflect.typeOf

/**
 * Implements InspectionApi by building each call by hand. The constructor's Ktorfit supplies the
 * baseUrl for every endpoint path and is also passed to the helper that runs the requests.
 */
class _InspectionApiImpl(
	private val _ktorfit: Ktorfit,
	) : InspectionApi {
		/**
		 * Created once from the same Ktorfit instance and reused by every method. Its
		 * suspendRequest runs the configured request and turns the response into the type that the
		 * TypeData describes.
		 */
		private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

		/**
		 * Posts the AddEntityApiRequest to AddEntity and returns the reply decoded as an
		 * ApiResponse carrying a WorkOrderEntity.
		 */
		override suspend fun addEntity(request: AddEntityApiRequest): ApiResponse<WorkOrderEntity> {
			// The lambda only describes the request, and nothing is sent at this point.
			// suspendRequest applies it to an HttpRequestBuilder when it runs, so request is read
			// at that time.
			val _ktorfitRequestFun: HttpRequestBuilder.() -> Unit = {
				this.method = HttpMethod.parse("POST")
				url {
					// The URL is plain string concatenation, so baseUrl must end with a slash. A
					// base of "api/" gives "api/Services/AMS/Inspection/AddEntity", while "api"
					// would give "apiServices/AMS/Inspection/AddEntity". takeFrom then parses the
					// whole string into the builder's URL.
					takeFrom(this@_InspectionApiImpl._ktorfit.baseUrl + "Services/AMS/Inspection/AddEntity")
				}
				setBody(request)
			}
			// TypeInfo pairs the raw ApiResponse class with the full KType, so the payload type
			// (here WorkOrderEntity) is known and not only the outer wrapper. createTypeData turns
			// this into the form that suspendRequest takes.
			val _ktorfitTypeInfo: TypeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, try {
				typeOf<ApiResponse<WorkOrderEntity>>()
				} catch (e: Throwable) {
				// If typeOf throws on a platform that cannot build the KType, the TypeInfo keeps
				// only the ApiResponse class and a null type. The payload's type argument is then
				// not available for decoding.
				null
				}))
			// Both type arguments are the declared return type, so the decoded result is handed
			// back unchanged. The !! turns a null result from the helper into a
			// NullPointerException rather than returning null through a non-nullable type.
			return this._helper.suspendRequest<ApiResponse<WorkOrderEntity>, ApiResponse<WorkOrderEntity>>(_ktorfitTypeInfo, _ktorfitRequestFun)!!
			}

		/**
		 * Posts the AnswersApiRequest to Answers and yields the list of InspectionAnswer items
		 * inside the ApiResponse. The request and type-data steps match addEntity.
		 */
		override suspend fun answers(request: AnswersApiRequest): ApiResponse<List<InspectionAnswer>> {
			val _ktorfitRequestFun: HttpRequestBuilder.() -> Unit = {
				this.method = HttpMethod.parse("POST")
				url {
					takeFrom(this@_InspectionApiImpl._ktorfit.baseUrl + "Services/AMS/Inspection/Answers")
				}
				setBody(request)
			}
			val _ktorfitTypeInfo: TypeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, try {
				typeOf<ApiResponse<List<InspectionAnswer>>>()
				} catch (e: Throwable) {
				null
				}))
			return this._helper.suspendRequest<ApiResponse<List<InspectionAnswer>>, ApiResponse<List<InspectionAnswer>>>(_ktorfitTypeInfo, _ktorfitRequestFun)!!
			}

		/**
		 * Posts the ByIdsApiRequest to ByIds and decodes a list of InspectionBase records.
		 */
		override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<InspectionBase>> {
			val _ktorfitRequestFun: HttpRequestBuilder.() -> Unit = {
				this.method = HttpMethod.parse("POST")
				url {
					takeFrom(this@_InspectionApiImpl._ktorfit.baseUrl + "Services/AMS/Inspection/ByIds")
				}
				setBody(request)
			}
			val _ktorfitTypeInfo: TypeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, try {
				typeOf<ApiResponse<List<InspectionBase>>>()
				} catch (e: Throwable) {
				null
				}))
			return this._helper.suspendRequest<ApiResponse<List<InspectionBase>>, ApiResponse<List<InspectionBase>>>(_ktorfitTypeInfo, _ktorfitRequestFun)!!
			}

		/**
		 * Posts a CreateInspection to Create, and the reply carries the resulting InspectionBase.
		 */
		override suspend fun create(request: CreateInspection): ApiResponse<InspectionBase> {
			val _ktorfitRequestFun: HttpRequestBuilder.() -> Unit = {
				this.method = HttpMethod.parse("POST")
				url {
					takeFrom(this@_InspectionApiImpl._ktorfit.baseUrl + "Services/AMS/Inspection/Create")
				}
				setBody(request)
			}
			val _ktorfitTypeInfo: TypeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, try {
				typeOf<ApiResponse<InspectionBase>>()
				} catch (e: Throwable) {
				null
				}))
			return this._helper.suspendRequest<ApiResponse<InspectionBase>, ApiResponse<InspectionBase>>(_ktorfitTypeInfo, _ktorfitRequestFun)!!
			}

		/**
		 * Has the same shape as create, but the body is a CreateInspectionFromInspection and the
		 * path is CreateFromParent.
		 */
		override suspend fun createFromParent(request: CreateInspectionFromInspection): ApiResponse<InspectionBase> {
			val _ktorfitRequestFun: HttpRequestBuilder.() -> Unit = {
				this.method = HttpMethod.parse("POST")
				url {
					takeFrom(this@_InspectionApiImpl._ktorfit.baseUrl + "Services/AMS/Inspection/CreateFromParent")
				}
				setBody(request)
			}
			val _ktorfitTypeInfo: TypeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, try {
				typeOf<ApiResponse<InspectionBase>>()
				} catch (e: Throwable) {
				null
				}))
			return this._helper.suspendRequest<ApiResponse<InspectionBase>, ApiResponse<InspectionBase>>(_ktorfitTypeInfo, _ktorfitRequestFun)!!
			}

		/**
		 * Works like create, with a CreateInspectionFromWorkOrder body posted to
		 * CreateFromWorkOrder, and returns an ApiResponse of InspectionBase.
		 */
		override suspend
			fun createFromWorkOrder(request: CreateInspectionFromWorkOrder): ApiResponse<InspectionBase> {
			val _ktorfitRequestFun: HttpRequestBuilder.() -> Unit = {
				this.method = HttpMethod.parse("POST")
				url {
					takeFrom(this@_InspectionApiImpl._ktorfit.baseUrl + "Services/AMS/Inspection/CreateFromWorkOrder")
				}
				setBody(request)
			}
			val _ktorfitTypeInfo: TypeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, try {
				typeOf<ApiResponse<InspectionBase>>()
				} catch (e: Throwable) {
				null
				}))
			return this._helper.suspendRequest<ApiResponse<InspectionBase>, ApiResponse<InspectionBase>>(_ktorfitTypeInfo, _ktorfitRequestFun)!!
			}

		/**
		 * Posts a CreateInspectionFromServiceRequest to CreateFromServiceRequest and returns the
		 * InspectionBase reply, like the other create variants.
		 */
		override suspend
			fun createFromServiceRequest(request: CreateInspectionFromServiceRequest): ApiResponse<InspectionBase> {
			val _ktorfitRequestFun: HttpRequestBuilder.() -> Unit = {
				this.method = HttpMethod.parse("POST")
				url {
					takeFrom(this@_InspectionApiImpl._ktorfit.baseUrl + "Services/AMS/Inspection/CreateFromServiceRequest")
				}
				setBody(request)
			}
			val _ktorfitTypeInfo: TypeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, try {
				typeOf<ApiResponse<InspectionBase>>()
				} catch (e: Throwable) {
				null
				}))
			return this._helper.suspendRequest<ApiResponse<InspectionBase>, ApiResponse<InspectionBase>>(_ktorfitTypeInfo, _ktorfitRequestFun)!!
			}

		/**
		 * Posts the MoveInspectionApiRequest to Move. The reply holds a GISPoint rather than an
		 * inspection record.
		 */
		override suspend fun move(request: MoveInspectionApiRequest): ApiResponse<GISPoint> {
			val _ktorfitRequestFun: HttpRequestBuilder.() -> Unit = {
				this.method = HttpMethod.parse("POST")
				url {
					takeFrom(this@_InspectionApiImpl._ktorfit.baseUrl + "Services/AMS/Inspection/Move")
				}
				setBody(request)
			}
			val _ktorfitTypeInfo: TypeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, try {
				typeOf<ApiResponse<GISPoint>>()
				} catch (e: Throwable) {
				null
				}))
			return this._helper.suspendRequest<ApiResponse<GISPoint>, ApiResponse<GISPoint>>(_ktorfitTypeInfo, _ktorfitRequestFun)!!
			}

		/**
		 * Takes no argument, so the lambda calls no setBody and the POST goes out with no body.
		 * The reply is decoded as a list of CodeDesc.
		 */
		override suspend fun priorities(): ApiResponse<List<CodeDesc>> {
			val _ktorfitRequestFun: HttpRequestBuilder.() -> Unit = {
				this.method = HttpMethod.parse("POST")
				url {
					takeFrom(this@_InspectionApiImpl._ktorfit.baseUrl + "Services/AMS/Inspection/Priorities")
				}
			}
			val _ktorfitTypeInfo: TypeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, try {
				typeOf<ApiResponse<List<CodeDesc>>>()
				} catch (e: Throwable) {
				null
				}))
			return this._helper.suspendRequest<ApiResponse<List<CodeDesc>>, ApiResponse<List<CodeDesc>>>(_ktorfitTypeInfo, _ktorfitRequestFun)!!
			}

		/**
		 * Posts the SearchApiRequest to Search. The payload is a list of Int values, not full
		 * inspection records.
		 */
		override suspend fun search(request: SearchApiRequest): ApiResponse<List<Int>> {
			val _ktorfitRequestFun: HttpRequestBuilder.() -> Unit = {
				this.method = HttpMethod.parse("POST")
				url {
					takeFrom(this@_InspectionApiImpl._ktorfit.baseUrl + "Services/AMS/Inspection/Search")
				}
				setBody(request)
			}
			val _ktorfitTypeInfo: TypeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, try {
				typeOf<ApiResponse<List<Int>>>()
				} catch (e: Throwable) {
				null
				}))
			return this._helper.suspendRequest<ApiResponse<List<Int>>, ApiResponse<List<Int>>>(_ktorfitTypeInfo, _ktorfitRequestFun)!!
			}

		/**
		 * Like priorities, sends a body-less POST, here to Statuses, and decodes the reply as a
		 * list of CodeDesc.
		 */
		override suspend fun statuses(): ApiResponse<List<CodeDesc>> {
			val _ktorfitRequestFun: HttpRequestBuilder.() -> Unit = {
				this.method = HttpMethod.parse("POST")
				url {
					takeFrom(this@_InspectionApiImpl._ktorfit.baseUrl + "Services/AMS/Inspection/Statuses")
				}
			}
			val _ktorfitTypeInfo: TypeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, try {
				typeOf<ApiResponse<List<CodeDesc>>>()
				} catch (e: Throwable) {
				null
				}))
			return this._helper.suspendRequest<ApiResponse<List<CodeDesc>>, ApiResponse<List<CodeDesc>>>(_ktorfitTypeInfo, _ktorfitRequestFun)!!
			}

		/**
		 * Sends a body-less POST to Districts and decodes the reply the same way as priorities and
		 * statuses.
		 */
		override suspend fun districts(): ApiResponse<List<CodeDesc>> {
			val _ktorfitRequestFun: HttpRequestBuilder.() -> Unit = {
				this.method = HttpMethod.parse("POST")
				url {
					takeFrom(this@_InspectionApiImpl._ktorfit.baseUrl + "Services/AMS/Inspection/Districts")
				}
			}
			val _ktorfitTypeInfo: TypeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, try {
				typeOf<ApiResponse<List<CodeDesc>>>()
				} catch (e: Throwable) {
				null
				}))
			return this._helper.suspendRequest<ApiResponse<List<CodeDesc>>, ApiResponse<List<CodeDesc>>>(_ktorfitTypeInfo, _ktorfitRequestFun)!!
			}

		/**
		 * Posts the QuestionsApiRequest to Questions and decodes a list of InspQuestion.
		 */
		override suspend fun questions(request: QuestionsApiRequest): ApiResponse<List<InspQuestion>> {
			val _ktorfitRequestFun: HttpRequestBuilder.() -> Unit = {
				this.method = HttpMethod.parse("POST")
				url {
					takeFrom(this@_InspectionApiImpl._ktorfit.baseUrl + "Services/AMS/Inspection/Questions")
				}
				setBody(request)
			}
			val _ktorfitTypeInfo: TypeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, try {
				typeOf<ApiResponse<List<InspQuestion>>>()
				} catch (e: Throwable) {
				null
				}))
			return this._helper.suspendRequest<ApiResponse<List<InspQuestion>>, ApiResponse<List<InspQuestion>>>(_ktorfitTypeInfo, _ktorfitRequestFun)!!
			}

		/**
		 * Posts an UpdateInspection to Update and returns the InspectionBase from the reply. As
		 * with every method here, a null result from the helper throws at the !!.
		 */
		override suspend fun update(request: UpdateInspection): ApiResponse<InspectionBase> {
			val _ktorfitRequestFun: HttpRequestBuilder.() -> Unit = {
				this.method = HttpMethod.parse("POST")
				url {
					takeFrom(this@_InspectionApiImpl._ktorfit.baseUrl + "Services/AMS/Inspection/Update")
				}
				setBody(request)
			}
			val _ktorfitTypeInfo: TypeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, try {
				typeOf<ApiResponse<InspectionBase>>()
				} catch (e: Throwable) {
				null
				}))
			return this._helper.suspendRequest<ApiResponse<InspectionBase>, ApiResponse<InspectionBase>>(_ktorfitTypeInfo, _ktorfitRequestFun)!!
			}
	}
