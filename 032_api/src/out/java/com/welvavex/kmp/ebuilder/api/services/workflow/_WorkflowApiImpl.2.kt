/*
 * Implements WorkflowApi over Ktorfit. Each suspend method builds a request-configuring lambda
 * that sets the HTTP method, a URL and any query parameters, body or header. The URL is the
 * Ktorfit base URL plus percent-encoded path segments. The method pairs that lambda with a
 * TypeData for the expected result and hands both to one shared KtorfitConverterHelper, which
 * performs the call and converts the response. The methods keep no mutable state of their own and
 * can be called in any order. Two of them POST a WorkflowInstanceDetails body, and the other eight
 * are GETs.
 */
package com.welvavex.kmp.ebuilder.api.services.workflow

import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowDependencyData
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstance
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstanceDetails
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstanceLookupFieldOption
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowType

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Holds the injected Ktorfit instance, which supplies the base URL for every path built below and
 * backs the converter helper.
 */
internal class _WorkflowApiImpl(private val _ktorfit: Ktorfit): WorkflowApi {
    /**
     * Created once per instance and reused by every method, so all requests go through the same
     * Ktorfit client and converters.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)
    public override suspend fun getWorkflowsInMyCourt(
        userId: String,
        accountId: String,
        projectId: String,
        includeDrafts: Boolean,
    ): Array<WorkflowInstance> {
        // The lambda is not run here; the helper applies it to its own HttpRequestBuilder when it
        // issues the request.
        val _bodyData: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method= "GET")
        
            url {
                // The base URL is concatenated directly before "users/", so it must end with a
                // slash or "users" is glued onto its last segment. Each id is percent-encoded
                // before joining, so a userId of "a b" becomes "a%20b" and a space cannot split
                // the path.
                takeFrom("${_ktorfit.baseUrl}users/"+"$userId".encodeURLPath()+"/accounts/"+"$accountId".encodeURLPath()+"/workflowInCourt")
                if(projectId != null) {
                    // Sent as the query parameter projectId, not as a path segment as in the
                    // project-scoped methods below.
                    parameter("projectId",projectId)
                }
                // Kotlin's Boolean toString yields "true" or "false", and that literal text is
                // what the server receives.
                parameter("includeDrafts",includeDrafts.toString())
            }
        }
        // Describes Array<WorkflowInstance> to the helper so its converters know what to decode
        // the response body into; it must match the type argument of the call below.
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<Array<WorkflowInstance>>())
        
        // The !! asserts a non-null result, so a null from the helper surfaces here as a
        // NullPointerException rather than reaching the caller.
        return _helper.suspendRequest<Array<WorkflowInstance>>(_typeData, _bodyData)!!
    }

    public override suspend fun quickStartWorkflows(userId: String, projectId: String):
            Array<WorkflowType> {
        val _bodyData: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method= "GET")
        
            url {
                // Same user-and-project path prefix as getWorkflowTypes; only the last segment
                // differs.
                takeFrom("${_ktorfit.baseUrl}users/"+"$userId".encodeURLPath()+"/projects/"+"$projectId".encodeURLPath()+"/quickStartWorkflowTypes")
            }
        }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<Array<WorkflowType>>())
        
        return _helper.suspendRequest<Array<WorkflowType>>(_typeData, _bodyData)!!
    }

    public override suspend fun getWorkflowTypes(userId: String, projectId: String):
            Array<WorkflowType> {
        val _bodyData: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method= "GET")
        
            url {
                takeFrom("${_ktorfit.baseUrl}users/"+"$userId".encodeURLPath()+"/projects/"+"$projectId".encodeURLPath()+"/workflowTypes")
            }
        }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<Array<WorkflowType>>())
        
        return _helper.suspendRequest<Array<WorkflowType>>(_typeData, _bodyData)!!
    }

    public override suspend fun getWorkflowInstanceDetails(
        userId: String,
        projectId: String,
        instanceId: String,
    ): WorkflowInstanceDetails {
        val _bodyData: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method= "GET")
        
            url {
                // The instance id becomes the final path segment, so every instance has its own
                // URL under the workflows collection.
                takeFrom("${_ktorfit.baseUrl}users/"+"$userId".encodeURLPath()+"/projects/"+"$projectId".encodeURLPath()+"/workflows/"+"$instanceId".encodeURLPath())
            }
        }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<WorkflowInstanceDetails>())
        
        return _helper.suspendRequest<WorkflowInstanceDetails>(_typeData, _bodyData)!!
    }

    public override suspend fun getWorkflowFieldOptions(
        userId: String,
        projectId: String,
        workflowFieldId: String,
        workflowId: String,
        workflowTypeId: String,
        isCustomField: Boolean,
    ): Array<WorkflowInstanceLookupFieldOption> {
        val _bodyData: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method= "GET")
        
            url {
                // The field id sits in the path, while the workflow and type ids travel as query
                // parameters.
                takeFrom("${_ktorfit.baseUrl}users/"+"$userId".encodeURLPath()+"/projects/"+"$projectId".encodeURLPath()+"/workflowFields/"+"$workflowFieldId".encodeURLPath()+"/options")
                if(workflowId != null) {
                    // The parameter names here are spelled "WorkflowID" and "WorkflowTypeID",
                    // unlike the "typeID" and "typeId" used elsewhere in this class; each must
                    // match what its endpoint expects.
                    parameter("WorkflowID",workflowId)
                }
                if(workflowTypeId != null) {
                    parameter("WorkflowTypeID",workflowTypeId)
                }
                parameter("isCustomField",isCustomField.toString())
            }
        }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<Array<WorkflowInstanceLookupFieldOption>>())
        
        return _helper.suspendRequest<Array<WorkflowInstanceLookupFieldOption>>(_typeData,
            _bodyData)!!
    }

    public override suspend fun submitWorkflow(
        userId: String,
        projectId: String,
        instance: WorkflowInstanceDetails,
    ): WorkflowInstanceDetails {
        val _bodyData: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method= "POST")
                url {
                    // The endpoint posts the whole instance back, and the server's processed copy
                    // is returned as the result.
                    takeFrom("${_ktorfit.baseUrl}users/"+"$userId".encodeURLPath()+"/projects/"+"$projectId".encodeURLPath()+"/processWorkflow")
                }
                setBody(body = instance)
                Unit }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<WorkflowInstanceDetails>())
        
        return _helper.suspendRequest<WorkflowInstanceDetails>(_typeData, _bodyData)!!
    }

    public override suspend fun getFieldDependency(
        userId: String,
        accountId: String,
        processId: String,
        projectId: String,
    ): Array<WorkflowDependencyData> {
        val _bodyData: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method= "GET")
        
            url {
                // Path order is fixed as users, accounts, process, then projects, each id encoded
                // separately; swapping processId and projectId would address a different resource
                // without any compile error because all four are Strings.
                takeFrom("${_ktorfit.baseUrl}users/"+"$userId".encodeURLPath()+"/accounts/"+"$accountId".encodeURLPath()+"/process/"+"$processId".encodeURLPath()+"/projects/"+"$projectId".encodeURLPath()+"/processDependentFields")
            }
        }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<Array<WorkflowDependencyData>>())
        
        return _helper.suspendRequest<Array<WorkflowDependencyData>>(_typeData, _bodyData)!!
    }

    public override suspend fun startWorkflow(
        userId: String,
        projectId: String,
        workflowTypeId: String,
    ): WorkflowInstanceDetails {
        val _bodyData: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method= "GET")
        
            url {
                // A GET that returns a new WorkflowInstanceDetails; the chosen type goes in the
                // typeID query parameter.
                takeFrom("${_ktorfit.baseUrl}users/"+"$userId".encodeURLPath()+"/projects/"+"$projectId".encodeURLPath()+"/startWorkflow")
                if(workflowTypeId != null) {
                    parameter("typeID",workflowTypeId)
                }
            }
        }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<WorkflowInstanceDetails>())
        
        return _helper.suspendRequest<WorkflowInstanceDetails>(_typeData, _bodyData)!!
    }

    public override suspend fun getWorkflowActionSection(
        userId: String,
        projectId: String,
        instance: WorkflowInstanceDetails,
    ): WorkflowInstanceDetails {
        val _bodyData: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method= "POST")
                url {
                    // Shares its body type and result type with submitWorkflow but targets a
                    // different endpoint.
                    takeFrom("${_ktorfit.baseUrl}users/"+"$userId".encodeURLPath()+"/projects/"+"$projectId".encodeURLPath()+"/workflowActionSection")
                }
                setBody(body = instance)
                headers{append(name = "ebRESTAPIVersion",value = "1.2")}
                Unit }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<WorkflowInstanceDetails>())
        
        return _helper.suspendRequest<WorkflowInstanceDetails>(_typeData, _bodyData)!!
    }

    public override suspend fun getWorkflows(
        userId: String,
        projectId: String,
        workflowTypeId: String,
        status: String,
        page: Int,
        pageSize: Int,
        filterText: String,
    ): Array<WorkflowInstance> {
        val _bodyData: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method= "GET")
        
            url {
                // The filters below are all query parameters on the same workflows collection path
                // used by getWorkflowInstanceDetails.
                takeFrom("${_ktorfit.baseUrl}users/"+"$userId".encodeURLPath()+"/projects/"+"$projectId".encodeURLPath()+"/workflows")
                if(workflowTypeId != null) {
                    parameter("typeId",workflowTypeId)
                }
                if(status != null) {
                    parameter("status",status)
                }
                // Page and pageSize are sent as decimal text, so page 2 with pageSize 25 adds
                // page=2 and pageSize=25 to the query.
                parameter("page",page.toString())
                parameter("pageSize",pageSize.toString())
                if(filterText != null) {
                    // The argument is named filterText here, but it is sent under the shorter
                    // query name "filter".
                    parameter("filter",filterText)
                }
            }
        }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<Array<WorkflowInstance>>())
        
        return _helper.suspendRequest<Array<WorkflowInstance>>(_typeData, _bodyData)!!
    }
}
