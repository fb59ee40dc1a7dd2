/*
 * Turns each TasksApi call into an HTTP POST to a fixed path under the Ktorfit base URL and
 * returns the decoded reply. Every method passes two things to the shared converter helper. The
 * first is a TypeData built from the method's full return type, which is used to convert the
 * response. The second is a builder lambda that sets the method, the URL and the body. The methods
 * share no state beyond the Ktorfit instance and that helper.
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

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo

/**
 * Takes the configured Ktorfit instance, whose baseUrl prefixes every endpoint path below.
 */
internal class _TasksApiImpl(
    private val _ktorfit: Ktorfit
) : TasksApi {
    /**
     * Built once per instance from the same Ktorfit, so all six calls convert their responses
     * through the same converters.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)
    /**
     * The reified typeInfo keeps the full generic type ApiResponse<List<WOTask>>, including the
     * List element type, for decoding the reply.
     */
    override suspend fun byWorkOrder(request: ByWorkOrderApiRequest): ApiResponse<List<WOTask>> = _helper.suspendRequest<ApiResponse<List<WOTask>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<WOTask>>>()), {
        this.method = HttpMethod.parse("POST")
        this.url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Tasks/ByWorkOrder")
        }
        if (request == null) {
            setBody(NullBody)
            this.bodyType = typeInfo<ByWorkOrderApiRequest>()
        } else if (request is OutgoingContent) {
            // A body that is already OutgoingContent is sent as it is, with no bodyType recorded,
            // so no serializer is applied to it.
            setBody(request)
        } else {
            setBody(request)
            // Recording the declared type lets Ktor's content negotiation choose the serializer
            // for ByWorkOrderApiRequest when it encodes the body.
            this.bodyType = typeInfo<ByWorkOrderApiRequest>()
        }
        
    })
    /**
     * Same steps as byWorkOrder; only the path, the request type and the decoded element type
     * WorkOrderTemplateTask differ.
     */
    override suspend fun byWorkOrderTemplate(request: ByWorkOrderTemplateApiRequest): ApiResponse<List<WorkOrderTemplateTask>> = _helper.suspendRequest<ApiResponse<List<WorkOrderTemplateTask>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<WorkOrderTemplateTask>>>()), {
        this.method = HttpMethod.parse("POST")
        this.url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Tasks/ByWorkOrderTemplate")
        }
        if (request == null) {
            setBody(NullBody)
            this.bodyType = typeInfo<ByWorkOrderTemplateApiRequest>()
        } else if (request is OutgoingContent) {
            setBody(request)
        } else {
            setBody(request)
            this.bodyType = typeInfo<ByWorkOrderTemplateApiRequest>()
        }
        
    })
    /**
     * Posts to Templates and decodes the reply as a list of WorkOrderTaskTemplate, with the body
     * handled as in byWorkOrder.
     */
    override suspend fun templates(request: TemplatesApiRequest): ApiResponse<List<WorkOrderTaskTemplate>> = _helper.suspendRequest<ApiResponse<List<WorkOrderTaskTemplate>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<WorkOrderTaskTemplate>>>()), {
        this.method = HttpMethod.parse("POST")
        this.url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Tasks/Templates")
        }
        if (request == null) {
            setBody(NullBody)
            this.bodyType = typeInfo<TemplatesApiRequest>()
        } else if (request is OutgoingContent) {
            setBody(request)
        } else {
            setBody(request)
            this.bodyType = typeInfo<TemplatesApiRequest>()
        }
        
    })
    /**
     * Posts to TaskCodes and decodes the reply as a list of WorkOrderTaskCodes, with the body
     * handled as in byWorkOrder.
     */
    override suspend fun taskCodes(request: TaskCodesApiRequest): ApiResponse<List<WorkOrderTaskCodes>> = _helper.suspendRequest<ApiResponse<List<WorkOrderTaskCodes>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<WorkOrderTaskCodes>>>()), {
        this.method = HttpMethod.parse("POST")
        this.url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Tasks/TaskCodes")
        }
        if (request == null) {
            setBody(NullBody)
            this.bodyType = typeInfo<TaskCodesApiRequest>()
        } else if (request is OutgoingContent) {
            setBody(request)
        } else {
            setBody(request)
            this.bodyType = typeInfo<TaskCodesApiRequest>()
        }
        
    })
    /**
     * Unlike the list calls, the reply here is decoded as a single WOTask wrapped in ApiResponse.
     */
    override suspend fun update(request: PostWorkorderTask): ApiResponse<WOTask> = _helper.suspendRequest<ApiResponse<WOTask>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<WOTask>>()), {
        this.method = HttpMethod.parse("POST")
        this.url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Tasks/Update")
        }
        if (request == null) {
            setBody(NullBody)
            this.bodyType = typeInfo<PostWorkorderTask>()
        } else if (request is OutgoingContent) {
            setBody(request)
        } else {
            setBody(request)
            this.bodyType = typeInfo<PostWorkorderTask>()
        }
        
    })
    /**
     * Decodes the reply as a list of WOTask, the same response type that byWorkOrder returns.
     */
    override suspend fun add(request: AddTasksApiRequest): ApiResponse<List<WOTask>> = _helper.suspendRequest<ApiResponse<List<WOTask>>>(TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<WOTask>>>()), {
        this.method = HttpMethod.parse("POST")
        this.url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Tasks/Add")
        }
        if (request == null) {
            setBody(NullBody)
            this.bodyType = typeInfo<AddTasksApiRequest>()
        } else if (request is OutgoingContent) {
            setBody(request)
        } else {
            setBody(request)
            this.bodyType = typeInfo<AddTasksApiRequest>()
        }
        
    })
}
