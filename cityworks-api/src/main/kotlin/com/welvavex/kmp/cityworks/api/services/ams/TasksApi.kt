/*
 * Declares a Ktorfit client for the Tasks service, where each suspend call POSTs its own request
 * body to a path under Services/AMS/Tasks and decodes an ApiResponse. The read calls fetch tasks
 * by work order or by work order template, along with task templates and task codes. The update
 * and add calls send changes and decode WOTask results. No state is held between calls, so they
 * can be made in any order.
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

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface TasksApi {

    @POST("Services/AMS/Tasks/ByWorkOrder")
    suspend fun byWorkOrder(@Body request: ByWorkOrderApiRequest): ApiResponse<List<WOTask>>

    @POST("Services/AMS/Tasks/ByWorkOrderTemplate")
    suspend fun byWorkOrderTemplate(@Body request: ByWorkOrderTemplateApiRequest): ApiResponse<List<WorkOrderTemplateTask>>

    @POST("Services/AMS/Tasks/Templates")
    suspend fun templates(@Body request: TemplatesApiRequest): ApiResponse<List<WorkOrderTaskTemplate>>

    @POST("Services/AMS/Tasks/TaskCodes")
    suspend fun taskCodes(@Body request: TaskCodesApiRequest): ApiResponse<List<WorkOrderTaskCodes>>

    /**
     * Sends a PostWorkorderTask and expects one WOTask back, whereas add below sends an
     * AddTasksApiRequest and expects a list.
     */
    @POST("Services/AMS/Tasks/Update")
    suspend fun update(@Body request: PostWorkorderTask): ApiResponse<WOTask>

    @POST("Services/AMS/Tasks/Add")
    suspend fun add(@Body request: AddTasksApiRequest): ApiResponse<List<WOTask>>

    companion object {
        // Every path above is written out in full, so this prefix is not applied to them.
        const val BASE_URL = "Services/AMS/Tasks"
    }
}
