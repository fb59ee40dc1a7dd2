/*
 * Turns each task-service call into an HTTP POST through Ktorfit. Every method builds a lambda
 * that configures the request and a TypeData that describes the expected response, then passes
 * both to one shared KtorfitConverterHelper, which runs the suspending request and converts the
 * result. The endpoints differ only in the path appended to the Ktorfit base URL, the request body
 * type and the declared response type. Nothing in this class keeps state between calls or requires
 * a call order.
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
import io.ktor.util.reflect.typeInfo

/**
 * Implement TasksApi interface.
 */
public class _TasksApiImpl(
    private val _ktorfit: Ktorfit,
) : TasksApi {
    /**
     * Built once from the injected Ktorfit, so every endpoint goes through the same Ktorfit
     * configuration when responses are converted.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(this._ktorfit)

    override suspend fun byWorkOrder(request: ByWorkOrderApiRequest): ApiResponse<List<WOTask>> {
        // The lambda only describes the request and runs when the helper applies it to an
        // HttpRequestBuilder, so nothing is sent before suspendRequest is called.
        val _extensionFunction: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                // The path is appended to baseUrl with no separator: a base ending in "api/"
                // yields "api/Services/AMS/Tasks/ByWorkOrder", but a base ending in "api" would
                // yield "apiServices/...".
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Tasks/ByWorkOrder")
            }
            setBody(request)
        }
        // TypeData keeps the full generic type, including the List element type, which the
        // converters need to build ApiResponse<List<WOTask>> at runtime.
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<WOTask>>>())
        // The non-null assertion turns a null result from the helper into a NullPointerException,
        // because the interface promises a non-nullable ApiResponse.
        return this._helper.suspendRequest<ApiResponse<List<WOTask>>, ApiResponse<List<WOTask>>>(
                _typeData, _extensionFunction)!!
    }

    /**
     * Follows the same build, describe and send steps as byWorkOrder; only the path, body type and
     * element type change.
     */
    override suspend fun byWorkOrderTemplate(request: ByWorkOrderTemplateApiRequest):
            ApiResponse<List<WorkOrderTemplateTask>> {
        val _extensionFunction: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Tasks/ByWorkOrderTemplate")
            }
            setBody(request)
        }
        val _typeData = TypeData.createTypeData(
                typeInfo = typeInfo<ApiResponse<List<WorkOrderTemplateTask>>>())
        return this._helper.suspendRequest<ApiResponse<List<WorkOrderTemplateTask>>,
                ApiResponse<List<WorkOrderTemplateTask>>>(_typeData, _extensionFunction)!!
    }

    /**
     * Its response lists WorkOrderTaskTemplate, whereas byWorkOrderTemplate returns
     * WorkOrderTemplateTask entries, so the TypeData must name the right one.
     */
    override suspend fun templates(request: TemplatesApiRequest):
            ApiResponse<List<WorkOrderTaskTemplate>> {
        val _extensionFunction: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Tasks/Templates")
            }
            setBody(request)
        }
        val _typeData = TypeData.createTypeData(
                typeInfo = typeInfo<ApiResponse<List<WorkOrderTaskTemplate>>>())
        return this._helper.suspendRequest<ApiResponse<List<WorkOrderTaskTemplate>>,
                ApiResponse<List<WorkOrderTaskTemplate>>>(_typeData, _extensionFunction)!!
    }

    /**
     * The response type is spelled identically in the TypeData and both type arguments, so
     * changing one without the others would mismatch the conversion.
     */
    override suspend fun taskCodes(request: TaskCodesApiRequest):
            ApiResponse<List<WorkOrderTaskCodes>> {
        val _extensionFunction: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Tasks/TaskCodes")
            }
            setBody(request)
        }
        val _typeData = TypeData.createTypeData(
                typeInfo = typeInfo<ApiResponse<List<WorkOrderTaskCodes>>>())
        return this._helper.suspendRequest<ApiResponse<List<WorkOrderTaskCodes>>,
                ApiResponse<List<WorkOrderTaskCodes>>>(_typeData, _extensionFunction)!!
    }

    /**
     * It returns one WOTask rather than a list, so its TypeData declares ApiResponse<WOTask>.
     */
    override suspend fun update(request: PostWorkorderTask): ApiResponse<WOTask> {
        val _extensionFunction: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Tasks/Update")
            }
            setBody(request)
        }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<WOTask>>())
        return this._helper.suspendRequest<ApiResponse<WOTask>, ApiResponse<WOTask>>(_typeData,
                _extensionFunction)!!
    }

    /**
     * It declares the same response type as byWorkOrder, a list of WOTask, and differs only in the
     * body and path.
     */
    override suspend fun add(request: AddTasksApiRequest): ApiResponse<List<WOTask>> {
        val _extensionFunction: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Tasks/Add")
            }
            setBody(request)
        }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<WOTask>>>())
        return this._helper.suspendRequest<ApiResponse<List<WOTask>>, ApiResponse<List<WOTask>>>(
                _typeData, _extensionFunction)!!
    }
}
