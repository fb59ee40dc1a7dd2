/*
 * Implements WorkOrderApi by turning each call into one HTTP request to a fixed path under the
 * Ktorfit base URL, then decoding the reply into the declared return type. Every method follows
 * the same two steps: it builds an HttpRequestBuilder lambda that sets the method, URL and body,
 * and it builds a TypeData that describes the full generic response type. It then hands both to
 * the shared KtorfitConverterHelper, which runs the request and converts the response. Most
 * endpoints use POST with the request object as the body; priorities and statuses post with no
 * body, and fetchContracts is a bodiless GET. The only shared state is the Ktorfit instance and
 * its helper, so calls need no particular order.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CodeDesc
import com.welvavex.kmp.cityworks.api.models.CustFieldCategoryBase
import com.welvavex.kmp.cityworks.api.models.GISPoint
import com.welvavex.kmp.cityworks.api.models.WorkOrderBase
import com.welvavex.kmp.cityworks.api.models.workorder.AddCommentsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.AddEntitiesApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.CommentsByWorkOrderIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.CommentsByWorkOrderIdsApiResponse
import com.welvavex.kmp.cityworks.api.models.workorder.CustomFieldCategoriesApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.CustomFieldsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.CustomFieldsApiResponse
import com.welvavex.kmp.cityworks.api.models.workorder.InstructionsByWorkOrderIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.InstructionsByWorkOrderIdsApiResponse
import com.welvavex.kmp.cityworks.api.models.workorder.MoveWorkOrderApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.contract.ContractBase
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWOFromInspection
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWOFromServiceRequest
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWOFromWorkOrder
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWorkOrder
import com.welvavex.kmp.cityworks.api.models.workorder.create.UpdateWorkOrder
import com.welvavex.kmp.cityworks.api.models.workorder.entities.PostWorkOrderEntity
import com.welvavex.kmp.cityworks.api.models.workorder.entities.UpdateWorkOrderEntity
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntities
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo
import io.ktor.utils.io.InternalAPI

/**
 * The opt-in is required because assigning HttpRequestBuilder.body is marked InternalAPI in Ktor;
 * removing it makes every body assignment below fail to compile.
 */
@OptIn(InternalAPI::class)
public class _WorkOrderApiImpl(
	private val _ktorfit: Ktorfit
) : WorkOrderApi {
	/**
	 * Built once from the injected Ktorfit and reused by every method, so the HTTP client and
	 * converters configured on that Ktorfit apply to all work order endpoints alike.
	 */
	private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

	/**
	 * Posts the comment request to AddComments and expects an ApiResponse wrapping a single
	 * String.
	 */
	public override suspend fun addComments(request: AddCommentsApiRequest): ApiResponse<String> {
		// The lambda only captures request here; it runs later, when the helper builds the actual
		// HTTP request inside suspendRequest.
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				// The URL is plain string concatenation, so baseUrl must end with a slash. For
				// example, "base/" yields "base/Services/AMS/WorkOrder/AddComments", while "base"
				// would yield "baseServices/AMS/WorkOrder/AddComments".
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/AddComments")
			}
			if(request == null) {
				body = NullBody
				bodyType = typeInfo<AddCommentsApiRequest>()
			} else if((request as Any) is OutgoingContent) {
				body = request
				// A null bodyType tells Ktor the content is already encoded, so it is sent as is
				// and not passed through serialization again.
				bodyType = null
			} else {
				body = request
				// bodyType carries the declared request type so the client's content negotiation
				// picks the serializer for that class rather than inferring one from the runtime
				// object.
				bodyType = typeInfo<AddCommentsApiRequest>()
			}

		}

		// TypeData keeps the full generic type, including the String argument inside ApiResponse,
		// so the converter can decode the nested payload; a bare class reference would lose it to
		// erasure.
		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<String>>())
		// The !! turns a null result from the helper into a NullPointerException, so callers get
		// either a decoded value or an exception, never null.
		return _helper.suspendRequest<ApiResponse<String>, ApiResponse<String>>(_typeData, _ext)!!
	}

	/**
	 * Posts the entities to attach to AddEntities; the reply lists the resulting WorkOrderEntity
	 * records.
	 */
	public override suspend fun addEntities(request: AddEntitiesApiRequest): ApiResponse<List<WorkOrderEntity>> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/AddEntities")
			}
			if(request == null) {
				body = NullBody
				bodyType = typeInfo<AddEntitiesApiRequest>()
			} else if((request as Any) is OutgoingContent) {
				body = request
				bodyType = null
			} else {
				body = request
				bodyType = typeInfo<AddEntitiesApiRequest>()
			}

		}

		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<WorkOrderEntity>>>())
		// The same response type is used for both type arguments, so the decoded value is returned
		// directly with no further mapping.
		return _helper.suspendRequest<ApiResponse<List<WorkOrderEntity>>, ApiResponse<List<WorkOrderEntity>>>(
				_typeData, _ext)!!
	}

	/**
	 * Sends the id request to ByIds and decodes a list of WorkOrderBase records.
	 */
	public override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<WorkOrderBase>> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/ByIds")
			}
			if(request == null) {
				body = NullBody
				bodyType = typeInfo<ByIdsApiRequest>()
			} else if((request as Any) is OutgoingContent) {
				body = request
				bodyType = null
			} else {
				body = request
				bodyType = typeInfo<ByIdsApiRequest>()
			}

		}

		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<WorkOrderBase>>>())
		return _helper.suspendRequest<ApiResponse<List<WorkOrderBase>>, ApiResponse<List<WorkOrderBase>>>(
				_typeData, _ext)!!
	}

	/**
	 * Unlike most endpoints, the response is not wrapped in ApiResponse, so
	 * CommentsByWorkOrderIdsApiResponse itself must match the whole reply body.
	 */
	public override suspend fun commentsByWorkOrderIds(request: CommentsByWorkOrderIdsApiRequest): CommentsByWorkOrderIdsApiResponse {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/CommentsByWorkOrderIds")
			}
			if(request == null) {
				body = NullBody
				bodyType = typeInfo<CommentsByWorkOrderIdsApiRequest>()
			} else if((request as Any) is OutgoingContent) {
				body = request
				bodyType = null
			} else {
				body = request
				bodyType = typeInfo<CommentsByWorkOrderIdsApiRequest>()
			}

		}

		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<CommentsByWorkOrderIdsApiResponse>())
		return _helper.suspendRequest<CommentsByWorkOrderIdsApiResponse, CommentsByWorkOrderIdsApiResponse>(
				_typeData, _ext)!!
	}

	/**
	 * Creates work orders from a CreateWorkOrder payload; the reply is a list, so one call may
	 * return several records.
	 */
	public override suspend fun create(request: CreateWorkOrder): ApiResponse<List<WorkOrderBase>> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/Create")
			}
			if(request == null) {
				body = NullBody
				bodyType = typeInfo<CreateWorkOrder>()
			} else if((request as Any) is OutgoingContent) {
				body = request
				bodyType = null
			} else {
				body = request
				bodyType = typeInfo<CreateWorkOrder>()
			}

		}

		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<WorkOrderBase>>>())
		return _helper.suspendRequest<ApiResponse<List<WorkOrderBase>>, ApiResponse<List<WorkOrderBase>>>(
				_typeData, _ext)!!
	}

	/**
	 * Same flow as create, but posts a CreateWOFromInspection body to the CreateFromInspection
	 * path.
	 */
	public override suspend fun createFromInspection(request: CreateWOFromInspection): ApiResponse<List<WorkOrderBase>> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/CreateFromInspection")
			}
			if(request == null) {
				body = NullBody
				bodyType = typeInfo<CreateWOFromInspection>()
			} else if((request as Any) is OutgoingContent) {
				body = request
				bodyType = null
			} else {
				body = request
				bodyType = typeInfo<CreateWOFromInspection>()
			}

		}

		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<WorkOrderBase>>>())
		return _helper.suspendRequest<ApiResponse<List<WorkOrderBase>>, ApiResponse<List<WorkOrderBase>>>(
				_typeData, _ext)!!
	}

	/**
	 * Posts a CreateWOFromWorkOrder body to CreateFromParent and decodes the returned work orders.
	 */
	public override suspend fun createFromParent(request: CreateWOFromWorkOrder): ApiResponse<List<WorkOrderBase>> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/CreateFromParent")
			}
			if(request == null) {
				body = NullBody
				bodyType = typeInfo<CreateWOFromWorkOrder>()
			} else if((request as Any) is OutgoingContent) {
				body = request
				bodyType = null
			} else {
				body = request
				bodyType = typeInfo<CreateWOFromWorkOrder>()
			}

		}

		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<WorkOrderBase>>>())
		return _helper.suspendRequest<ApiResponse<List<WorkOrderBase>>, ApiResponse<List<WorkOrderBase>>>(
				_typeData, _ext)!!
	}

	/**
	 * Posts a CreateWOFromServiceRequest body to CreateFromServiceRequest and decodes the returned
	 * work orders.
	 */
	public override suspend fun createFromServiceRequest(request: CreateWOFromServiceRequest):
	ApiResponse<List<WorkOrderBase>> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/CreateFromServiceRequest")
			}
			if(request == null) {
				body = NullBody
				bodyType = typeInfo<CreateWOFromServiceRequest>()
			} else if((request as Any) is OutgoingContent) {
				body = request
				bodyType = null
			} else {
				body = request
				bodyType = typeInfo<CreateWOFromServiceRequest>()
			}

		}

		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<WorkOrderBase>>>())
		return _helper.suspendRequest<ApiResponse<List<WorkOrderBase>>, ApiResponse<List<WorkOrderBase>>>(
				_typeData, _ext)!!
	}

	/**
	 * Returns CustomFieldsApiResponse directly rather than inside ApiResponse, so its structure
	 * must match the raw reply.
	 */
	public override suspend fun customFields(request: CustomFieldsApiRequest): CustomFieldsApiResponse {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/CustomFields")
			}
			if(request == null) {
				body = NullBody
				bodyType = typeInfo<CustomFieldsApiRequest>()
			} else if((request as Any) is OutgoingContent) {
				body = request
				bodyType = null
			} else {
				body = request
				bodyType = typeInfo<CustomFieldsApiRequest>()
			}

		}

		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<CustomFieldsApiResponse>())
		return _helper.suspendRequest<CustomFieldsApiResponse, CustomFieldsApiResponse>(_typeData, _ext)!!
	}

	/**
	 * Posts the category request and decodes a list of CustFieldCategoryBase inside ApiResponse.
	 */
	public override suspend fun customFieldCategories(request: CustomFieldCategoriesApiRequest):
	ApiResponse<List<CustFieldCategoryBase>> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/CustomFieldCategories")
			}
			if(request == null) {
				body = NullBody
				bodyType = typeInfo<CustomFieldCategoriesApiRequest>()
			} else if((request as Any) is OutgoingContent) {
				body = request
				bodyType = null
			} else {
				body = request
				bodyType = typeInfo<CustomFieldCategoriesApiRequest>()
			}

		}

		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<CustFieldCategoryBase>>>())
		// The type arguments repeat the nested generic type exactly; if they drifted from the
		// TypeData above, decoding and the cast of the result would disagree.
		return _helper.suspendRequest<ApiResponse<List<CustFieldCategoryBase>>,
				ApiResponse<List<CustFieldCategoryBase>>>(_typeData, _ext)!!
	}

	/**
	 * Queries the entities attached to work orders through the Entities path, using a
	 * WorkOrderEntities body.
	 */
	public override suspend fun entities(request: WorkOrderEntities): ApiResponse<List<WorkOrderEntity>> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/Entities")
			}
			if(request == null) {
				body = NullBody
				bodyType = typeInfo<WorkOrderEntities>()
			} else if((request as Any) is OutgoingContent) {
				body = request
				bodyType = null
			} else {
				body = request
				bodyType = typeInfo<WorkOrderEntities>()
			}

		}

		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<WorkOrderEntity>>>())
		return _helper.suspendRequest<ApiResponse<List<WorkOrderEntity>>, ApiResponse<List<WorkOrderEntity>>>(
				_typeData, _ext)!!
	}

	/**
	 * Like commentsByWorkOrderIds, the reply type is not wrapped, so
	 * InstructionsByWorkOrderIdsApiResponse carries the whole body.
	 */
	public override suspend fun instructionsByWorkOrderIds(request: InstructionsByWorkOrderIdsApiRequest):
	InstructionsByWorkOrderIdsApiResponse {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/InstructionsByWorkOrderIds")
			}
			if(request == null) {
				body = NullBody
				bodyType = typeInfo<InstructionsByWorkOrderIdsApiRequest>()
			} else if((request as Any) is OutgoingContent) {
				body = request
				bodyType = null
			} else {
				body = request
				bodyType = typeInfo<InstructionsByWorkOrderIdsApiRequest>()
			}

		}

		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<InstructionsByWorkOrderIdsApiResponse>())
		return _helper.suspendRequest<InstructionsByWorkOrderIdsApiResponse, InstructionsByWorkOrderIdsApiResponse>(
				_typeData, _ext)!!
	}

	/**
	 * Posts a MoveWorkOrderApiRequest and decodes a single GISPoint from the ApiResponse.
	 */
	public override suspend fun move(request: MoveWorkOrderApiRequest): ApiResponse<GISPoint> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/Move")
			}
			if(request == null) {
				body = NullBody
				bodyType = typeInfo<MoveWorkOrderApiRequest>()
			} else if((request as Any) is OutgoingContent) {
				body = request
				bodyType = null
			} else {
				body = request
				bodyType = typeInfo<MoveWorkOrderApiRequest>()
			}

		}

		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<GISPoint>>())
		return _helper.suspendRequest<ApiResponse<GISPoint>, ApiResponse<GISPoint>>(_typeData, _ext)!!
	}

	/**
	 * Takes no argument, so there is no body branch and the builder's default empty body is sent
	 * with the POST.
	 */
	public override suspend fun priorities(): ApiResponse<List<CodeDesc>> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				// This path, like the others in this class, is fixed and case-sensitive as
				// written; renaming it changes which endpoint is hit.
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/Priorities")
			}
		}

		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<CodeDesc>>>())
		return _helper.suspendRequest<ApiResponse<List<CodeDesc>>, ApiResponse<List<CodeDesc>>>(_typeData, _ext)!!
	}

	/**
	 * Posts a PostWorkOrderEntity to RemoveEntities; the reply is decoded as a list of strings
	 * rather than entity objects.
	 */
	public override suspend fun removeEntities(request: PostWorkOrderEntity): ApiResponse<List<String>> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/RemoveEntities")
			}
			if(request == null) {
				body = NullBody
				bodyType = typeInfo<PostWorkOrderEntity>()
			} else if((request as Any) is OutgoingContent) {
				body = request
				bodyType = null
			} else {
				body = request
				bodyType = typeInfo<PostWorkOrderEntity>()
			}

		}

		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<String>>>())
		return _helper.suspendRequest<ApiResponse<List<String>>, ApiResponse<List<String>>>(_typeData, _ext)!!
	}

	/**
	 * Search posts its criteria and decodes only a list of strings, so callers need a second call
	 * such as byIds to get full records.
	 */
	public override suspend fun search(request: SearchApiRequest): ApiResponse<List<String>> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/Search")
			}
			if(request == null) {
				body = NullBody
				bodyType = typeInfo<SearchApiRequest>()
			} else if((request as Any) is OutgoingContent) {
				body = request
				bodyType = null
			} else {
				body = request
				bodyType = typeInfo<SearchApiRequest>()
			}

		}

		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<String>>>())
		return _helper.suspendRequest<ApiResponse<List<String>>, ApiResponse<List<String>>>(_typeData, _ext)!!
	}

	/**
	 * Same shape as priorities: a bodiless POST whose reply decodes to a list of CodeDesc.
	 */
	public override suspend fun statuses(): ApiResponse<List<CodeDesc>> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/Statuses")
			}
		}

		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<CodeDesc>>>())
		return _helper.suspendRequest<ApiResponse<List<CodeDesc>>, ApiResponse<List<CodeDesc>>>(_typeData, _ext)!!
	}

	/**
	 * Posts an UpdateWorkOrder body and decodes a single WorkOrderBase, not a list as the create
	 * methods do.
	 */
	public override suspend fun update(request: UpdateWorkOrder): ApiResponse<WorkOrderBase> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/Update")
			}
			if(request == null) {
				body = NullBody
				bodyType = typeInfo<UpdateWorkOrder>()
			} else if((request as Any) is OutgoingContent) {
				body = request
				bodyType = null
			} else {
				body = request
				bodyType = typeInfo<UpdateWorkOrder>()
			}

		}

		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<WorkOrderBase>>())
		return _helper.suspendRequest<ApiResponse<WorkOrderBase>, ApiResponse<WorkOrderBase>>(_typeData, _ext)!!
	}

	/**
	 * Posts an UpdateWorkOrderEntity to UpdateEntity and decodes the single WorkOrderEntity from
	 * the reply.
	 */
	public override suspend fun updateEntity(request: UpdateWorkOrderEntity): ApiResponse<WorkOrderEntity> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/UpdateEntity")
			}
			if(request == null) {
				body = NullBody
				bodyType = typeInfo<UpdateWorkOrderEntity>()
			} else if((request as Any) is OutgoingContent) {
				body = request
				bodyType = null
			} else {
				body = request
				bodyType = typeInfo<UpdateWorkOrderEntity>()
			}

		}

		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<WorkOrderEntity>>())
		return _helper.suspendRequest<ApiResponse<WorkOrderEntity>, ApiResponse<WorkOrderEntity>>(_typeData, _ext)!!
	}

	/**
	 * This is the only GET in the class, and it sets no body at all, so nothing goes through the
	 * request serializer.
	 */
	public override suspend fun fetchContracts(): ApiResponse<List<ContractBase>> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("GET")
			url {
				// The final segment is lowercase "contracts", unlike the capitalised names of the
				// other endpoints; it must be kept exactly as written.
				takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/contracts")
			}
		}

		// Decodes a list of ContractBase inside ApiResponse, with the nested type preserved
		// through TypeData as in the other methods.
		val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<ContractBase>>>())
		return _helper.suspendRequest<ApiResponse<List<ContractBase>>, ApiResponse<List<ContractBase>>>(
				_typeData, _ext)!!
	}
}
