/*
 * Implements WorkflowApi as HTTP calls for workflow lists, types, field options, dependencies,
 * submission and signature links. Each method builds a URL from _baseUrl plus percent-encoded path
 * ids, adds any query parameters, body or headers in a request-builder block, and passes that
 * block with the expected response type to _helper.suspendRequest, which runs it on _httpClient
 * and converts the reply. The only shared state is the three constructor values, so the methods
 * can be called in any order. Every result goes through !!, so a null conversion ends in an
 * exception instead of a null return.
 */
package com.welvavex.kmp.ebuilder.api.services.workflow

import com.welvavex.kmp.ebuilder.api.models.workflow.ESignatureInfo
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowDependencyData
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstance
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstanceDetails
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstanceLookupFieldOption
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowListOptions
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowType

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * _baseUrl is joined to the path by plain string concatenation, so it must end with a slash: a
 * base of "api/" gives "api/users/u1/...", while "api" would give "apiusers/u1/...".
 */
public class _WorkflowApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : WorkflowApi {
  /**
   * Asks for the user's in-court workflow instances under an account, with projectId and
   * includeDrafts as query parameters.
   */
  public override suspend fun getWorkflowsInMyCourt(
    userId: String,
    accountId: String,
    projectId: String,
    includeDrafts: Boolean,
  ): Array<WorkflowInstance> = _helper.suspendRequest(_httpClient, {
      method = HttpMethod.parse("GET")
      url {
          // encodeURLPath percent-encodes characters not allowed in a path, so an id containing a
          // space becomes "%20" and cannot change the shape of the URL.
          takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/accounts/" +
              accountId.encodeURLPath() + "/workflowInCourt")
        if (projectId != null) parameter("projectId", projectId)
        // parameter turns the Boolean into its text, so the query ends with includeDrafts=true or
        // includeDrafts=false.
        parameter("includeDrafts", includeDrafts)
      }
      }, typeInfo<Array<WorkflowInstance>>())!!

  public override suspend fun quickStartWorkflows(userId: String, projectId: String):
      Array<WorkflowType> = _helper.suspendRequest(_httpClient, {
      method = HttpMethod.parse("GET")
      url {
          takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/projects/" +
              projectId.encodeURLPath() + "/quickStartWorkflowTypes")
      }
      }, typeInfo<Array<WorkflowType>>())!!

  public override suspend fun getWorkflowTypes(userId: String, projectId: String):
      Array<WorkflowType> = _helper.suspendRequest(_httpClient, {
      method = HttpMethod.parse("GET")
      url {
          takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/projects/" +
              projectId.encodeURLPath() + "/workflowTypes")
      }
      }, typeInfo<Array<WorkflowType>>())!!

  /**
   * Fetches one instance by id, and skipOptions is always sent as a query flag.
   */
  public override suspend fun getWorkflowInstanceDetails(
    userId: String,
    projectId: String,
    instanceId: String,
    skipOptions: Boolean,
  ): WorkflowInstanceDetails = _helper.suspendRequest(_httpClient, {
      method = HttpMethod.parse("GET")
      url {
          takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/projects/" +
              projectId.encodeURLPath() + "/workflows/" + instanceId.encodeURLPath())
        parameter("skipOptions", skipOptions)
      }
      }, typeInfo<WorkflowInstanceDetails>())!!

  public override suspend fun getWorkflowFieldOptions(
    userId: String,
    projectId: String,
    workflowFieldId: String,
    workflowId: String,
    workflowTypeId: String,
    isCustomField: Boolean,
  ): Array<WorkflowInstanceLookupFieldOption> = _helper.suspendRequest(_httpClient, {
      method = HttpMethod.parse("GET")
      url {
          takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/projects/" +
              projectId.encodeURLPath() + "/workflowFields/" +
              workflowFieldId.encodeURLPath() + "/options")
        // The query names here are "WorkflowID" and "WorkflowTypeID", while startWorkflow sends
        // the type id as "typeID" and getWorkflows sends it as "typeId", so each endpoint keeps
        // its own spelling and the names cannot be unified.
        if (workflowId != null) parameter("WorkflowID", workflowId)
        if (workflowTypeId != null) parameter("WorkflowTypeID", workflowTypeId)
        parameter("isCustomField", isCustomField)
      }
      }, typeInfo<Array<WorkflowInstanceLookupFieldOption>>())!!

  public override suspend fun getWorkflowFieldListOptions(
    userId: String,
    projectId: String,
    workflowFieldId: String,
    workflowTypeId: String,
    isCustomField: Boolean,
  ): WorkflowListOptions = _helper.suspendRequest(_httpClient, {
      method = HttpMethod.parse("GET")
      url {
          takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/projects/" +
              projectId.encodeURLPath() + "/workflowFields/" +
              workflowFieldId.encodeURLPath() + "/listoptions")
        if (workflowTypeId != null) parameter("WorkflowTypeID", workflowTypeId)
        parameter("isCustomField", isCustomField)
      }
      }, typeInfo<WorkflowListOptions>())!!

  public override suspend fun submitWorkflow(
    userId: String,
    projectId: String,
    instance: WorkflowInstanceDetails,
  ): WorkflowInstanceDetails = _helper.suspendRequest(_httpClient, {
      method = HttpMethod.parse("POST")
      url {
          takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/projects/" +
              projectId.encodeURLPath() + "/processWorkflow")
      }
      // The instance object goes in as the request body, so the client must be able to serialize
      // WorkflowInstanceDetails, and the server's processed version is decoded back into the same
      // type.
      setBody(instance)
      }, typeInfo<WorkflowInstanceDetails>())!!

  public override suspend fun getFieldDependency(
    userId: String,
    accountId: String,
    processId: String,
    projectId: String,
  ): List<WorkflowDependencyData> = _helper.suspendRequest(_httpClient, {
      method = HttpMethod.parse("GET")
      url {
          takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/accounts/" +
              accountId.encodeURLPath() + "/process/" + processId.encodeURLPath() +
              "/projects/" + projectId.encodeURLPath() + "/processDependentFields")
      }
      }, typeInfo<List<WorkflowDependencyData>>())!!

  public override suspend fun startWorkflow(
    userId: String,
    projectId: String,
    workflowTypeId: String,
  ): WorkflowInstanceDetails = _helper.suspendRequest(_httpClient, {
      // Starting a workflow is a GET that returns a new WorkflowInstanceDetails for the given
      // type.
      method = HttpMethod.parse("GET")
      url {
          takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/projects/" +
              projectId.encodeURLPath() + "/startWorkflow")
        if (workflowTypeId != null) parameter("typeID", workflowTypeId)
      }
      }, typeInfo<WorkflowInstanceDetails>())!!

  public override suspend fun getWorkflowActionSection(
    userId: String,
    projectId: String,
    instance: WorkflowInstanceDetails,
    skipOptions: Boolean,
  ): WorkflowInstanceDetails = _helper.suspendRequest(_httpClient, {
      // A POST that sends the current instance together with a skipOptions query flag and returns
      // an updated WorkflowInstanceDetails.
      method = HttpMethod.parse("POST")
      url {
          takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/projects/" +
              projectId.encodeURLPath() + "/workflowActionSection")
        parameter("skipOptions", skipOptions)
      }
      setBody(instance)
      headers {
          // Only this request carries the ebRESTAPIVersion header, so the other calls go out
          // without it.
          append("ebRESTAPIVersion", """1.2""")
      }
      }, typeInfo<WorkflowInstanceDetails>())!!

  public override suspend fun getWorkflows(
    userId: String,
    projectId: String,
    workflowTypeId: String,
    status: String,
    page: Int,
    pageSize: Int,
    filterText: String,
  ): Array<WorkflowInstance> = _helper.suspendRequest(_httpClient, {
      method = HttpMethod.parse("GET")
      url {
          takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/projects/" +
              projectId.encodeURLPath() + "/workflows")
        if (workflowTypeId != null) parameter("typeId", workflowTypeId)
        if (status != null) parameter("status", status)
        // page and pageSize are always sent. For example, type "t1", status "open", page 2,
        // pageSize 25 and filter "abc" give
        // "workflows?typeId=t1&status=open&page=2&pageSize=25&filter=abc".
        parameter("page", page)
        parameter("pageSize", pageSize)
        // The filterText argument goes out under the query name "filter".
        if (filterText != null) parameter("filter", filterText)
      }
      }, typeInfo<Array<WorkflowInstance>>())!!

  public override suspend fun getWorkflowInstanceSignatureInfo(
    userId: String,
    projectId: String,
    instanceId: String,
  ): ESignatureInfo = _helper.suspendRequest(_httpClient, {
      method = HttpMethod.parse("GET")
      url {
          // This path uses the singular "/workflow/" segment, while getWorkflowInstanceDetails
          // uses "/workflows/", so the two must not be aligned.
          takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/projects/" +
              projectId.encodeURLPath() + "/workflow/" + instanceId.encodeURLPath() +
              "/signatureLink")
      }
      }, typeInfo<ESignatureInfo>())!!
}
