/*
 * Implements TasksApi by turning each call into an HTTP POST to a fixed path under the base URL,
 * sending the request object as the body and decoding the reply into an ApiResponse. Each method
 * captures its reified response type, passes the client and a request-builder lambda to the
 * helper's suspendRequest, then asserts the result is non-null. The class holds no mutable state,
 * so calls can run in any order.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.PostWorkorderTask
import com.welvavex.kmp.cityworks.api.models.WOTask
import com.welvavex.kmp.cityworks.api.models.WorkOrderTaskCodes
import com.welvavex.kmp.cityworks.api.models.WorkOrderTaskTemplate
import com.welvavex.kmp.cityworks.api.models.WorkOrderTemplateTask
import com.welvavex.kmp.cityworks.api.models.tasks.AddTasksApiRequest
import com.welvavex.kmp.cityworks.api.models.tasks.ByWorkOrderApiRequest
import com.welvavex.kmp.cityworks.api.models.tasks.ByWorkOrderTemplateApiRequest
import com.welvavex.kmp.cityworks.api.models.tasks.TaskCodesApiRequest
import com.welvavex.kmp.cityworks.api.models.tasks.TemplatesApiRequest

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * _baseUrl is joined to each path with no separator added, so a base of "x/" gives
 * "x/Services/AMS/Tasks/Add" while "x" gives "xServices/AMS/Tasks/Add".
 */
internal class _TasksApiImpl(
	private val _baseUrl: String,
	private val _httpClient: HttpClient,
	private val _helper: KtorfitConverterHelper,
) : TasksApi {
    override suspend fun byWorkOrder(request: ByWorkOrderApiRequest): ApiResponse<List<WOTask>> {
		// typeInfo keeps the full generic type, List<WOTask> inside ApiResponse, which erasure
		// would otherwise lose, so the helper can decode the body.
		val info = typeInfo<ApiResponse<List<WOTask>>>()
		return _helper.suspendRequest<ApiResponse<List<WOTask>>>(_httpClient, {
			// All six endpoints use POST, including the read calls.
			this.method = HttpMethod.parse("POST")
			url { takeFrom(_baseUrl + "Services/AMS/Tasks/ByWorkOrder") }
			// The !! after the call throws NullPointerException if the helper returns null.
			setBody(request)
		}, info)!!
		
	}

    override suspend fun byWorkOrderTemplate(request: ByWorkOrderTemplateApiRequest): ApiResponse<List<WorkOrderTemplateTask>> {
		val info = typeInfo<ApiResponse<List<WorkOrderTemplateTask>>>()
		return _helper.suspendRequest<ApiResponse<List<WorkOrderTemplateTask>>>(_httpClient, {
			this.method = HttpMethod.parse("POST")
			url { takeFrom(_baseUrl + "Services/AMS/Tasks/ByWorkOrderTemplate") }
			setBody(request)
		}, info)!!
		
	}

    override suspend fun templates(request: TemplatesApiRequest): ApiResponse<List<WorkOrderTaskTemplate>> {
		val info = typeInfo<ApiResponse<List<WorkOrderTaskTemplate>>>()
		return _helper.suspendRequest<ApiResponse<List<WorkOrderTaskTemplate>>>(_httpClient, {
			this.method = HttpMethod.parse("POST")
			url { takeFrom(_baseUrl + "Services/AMS/Tasks/Templates") }
			setBody(request)
		}, info)!!
		
	}

    override suspend fun taskCodes(request: TaskCodesApiRequest): ApiResponse<List<WorkOrderTaskCodes>> {
		val info = typeInfo<ApiResponse<List<WorkOrderTaskCodes>>>()
		return _helper.suspendRequest<ApiResponse<List<WorkOrderTaskCodes>>>(_httpClient, {
			this.method = HttpMethod.parse("POST")
			url { takeFrom(_baseUrl + "Services/AMS/Tasks/TaskCodes") }
			setBody(request)
		}, info)!!
		
	}

    /**
     * Only update returns a single WOTask rather than a list.
     */
    override suspend fun update(request: PostWorkorderTask): ApiResponse<WOTask> {
		val info = typeInfo<ApiResponse<WOTask>>()
		return _helper.suspendRequest<ApiResponse<WOTask>>(_httpClient, {
			this.method = HttpMethod.parse("POST")
			url { takeFrom(_baseUrl + "Services/AMS/Tasks/Update") }
			setBody(request)
		}, info)!!
		
	}

    override suspend fun add(request: AddTasksApiRequest): ApiResponse<List<WOTask>> {
		val info = typeInfo<ApiResponse<List<WOTask>>>()
		return _helper.suspendRequest<ApiResponse<List<WOTask>>>(_httpClient, {
			this.method = HttpMethod.parse("POST")
			// Only the path differs from byWorkOrder, which has the same return type.
			url { takeFrom(_baseUrl + "Services/AMS/Tasks/Add") }
			setBody(request)
		}, info)!!
		
	}

}
