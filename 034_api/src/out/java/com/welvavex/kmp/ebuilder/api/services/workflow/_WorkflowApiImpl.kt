/*
 * Implements WorkflowApi by turning each call into one HTTP request against the Ktorfit instance's
 * base URL and returning the decoded response. Every method takes the same path: it builds a
 * request-configuring lambda that sets the HTTP method, the URL path with percent-encoded ids,
 * query parameters and any body. It then wraps the expected return type in TypeData and hands both
 * to the shared KtorfitConverterHelper, which performs the suspending call and converts the
 * response. The methods share no state beyond the Ktorfit instance and its helper, so they may be
 * called in any order.
 */
package com.welvavex.kmp.ebuilder.api.services.workflow

import com.welvavex.kmp.ebuilder.api.models.workflow.ESignatureInfo
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowDependencyData
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstance
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstanceDetails
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstanceLookupFieldOption
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowListOptions
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowType
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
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
 * The opt-in is required because KtorfitConverterHelper is marked as internal Ktorfit API; the
 * Ktorfit instance passed in supplies the baseUrl that prefixes every path below.
 */
@OptIn(InternalKtorfitApi::class)
public class _WorkflowApiImpl(
    private val _ktorfit: Ktorfit
) : WorkflowApi {
  /**
   * One helper is created per instance and reused by every method, both to execute the request and
   * to apply the configured converters to the response.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  /**
   * Reads workflow instances for an account from the workflowInCourt path; projectId and
   * includeDrafts go into the query string, so projectId p1 with includeDrafts false gives
   * ?projectId=p1&includeDrafts=false.
   */
  override suspend fun getWorkflowsInMyCourt(
    userId: String,
    accountId: String,
    projectId: String,
    includeDrafts: Boolean,
  ): Array<WorkflowInstance> {
    // The lambda only describes the request; it runs when the helper builds the call, not at this
    // point.
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        // The path is joined to baseUrl by plain string concatenation, so the base URL must end
        // with a slash; encodeURLPath percent-encodes each id, so a space in userId becomes %20.
        takeFrom(
          _ktorfit.baseUrl + "users/${"$userId".encodeURLPath()}/accounts/${"$accountId".encodeURLPath()}/workflowInCourt"
        )
        projectId?.let { parameter("projectId", "$it") }
        parameter("includeDrafts", "$includeDrafts")
      }
    }
    // TypeData keeps the full generic type, including the element type, so the converter can
    // decode the body into Array<WorkflowInstance>; every method repeats this step with its own
    // return type.
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<Array<WorkflowInstance>>())
    // suspendRequest returns a nullable value, and the !! turns a null conversion result into a
    // NullPointerException rather than passing null to callers.
    return _helper.suspendRequest<Array<WorkflowInstance>, Array<WorkflowInstance>>(_typeData, _ext)!!
  }

  /**
   * Lists the workflow types offered for quick start in a project, with no query parameters and no
   * body.
   */
  override suspend fun quickStartWorkflows(userId: String, projectId: String): Array<WorkflowType> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(
          _ktorfit.baseUrl + "users/${"$userId".encodeURLPath()}/projects/${"$projectId".encodeURLPath()}/quickStartWorkflowTypes"
        )
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<Array<WorkflowType>>())
    return _helper.suspendRequest<Array<WorkflowType>, Array<WorkflowType>>(_typeData, _ext)!!
  }

  /**
   * Same request shape as quickStartWorkflows; only the workflowTypes endpoint differs.
   */
  override suspend fun getWorkflowTypes(userId: String, projectId: String): Array<WorkflowType> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(
          _ktorfit.baseUrl + "users/${"$userId".encodeURLPath()}/projects/${"$projectId".encodeURLPath()}/workflowTypes"
        )
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<Array<WorkflowType>>())
    return _helper.suspendRequest<Array<WorkflowType>, Array<WorkflowType>>(_typeData, _ext)!!
  }

  override suspend fun getWorkflowInstanceDetails(
    userId: String,
    projectId: String,
    instanceId: String,
    skipOptions: Boolean,
  ): WorkflowInstanceDetails {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(
          _ktorfit.baseUrl + "users/${"$userId".encodeURLPath()}/projects/${"$projectId".encodeURLPath()}/workflows/${"$instanceId".encodeURLPath()}"
        )
        // skipOptions is always sent, rendered by string interpolation as true or false.
        parameter("skipOptions", "$skipOptions")
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<WorkflowInstanceDetails>())
    return _helper.suspendRequest<WorkflowInstanceDetails, WorkflowInstanceDetails>(_typeData, _ext)!!
  }

  /**
   * Loads the lookup options for one workflow field; the field id is a path segment, while the
   * workflow and type ids travel as query parameters.
   */
  override suspend fun getWorkflowFieldOptions(
    userId: String,
    projectId: String,
    workflowFieldId: String,
    workflowId: String,
    workflowTypeId: String,
    isCustomField: Boolean,
  ): Array<WorkflowInstanceLookupFieldOption> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(
          _ktorfit.baseUrl + "users/${"$userId".encodeURLPath()}/projects/${"$projectId".encodeURLPath()}/workflowFields/${"$workflowFieldId".encodeURLPath()}/options"
        )
        // Query keys are sent exactly as written, so WorkflowID and WorkflowTypeID keep their
        // capitalisation; changing their case changes the request the server receives.
        workflowId?.let { parameter("WorkflowID", "$it") }
        workflowTypeId?.let { parameter("WorkflowTypeID", "$it") }
        parameter("isCustomField", "$isCustomField")
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<Array<WorkflowInstanceLookupFieldOption>>())
    return _helper.suspendRequest<Array<WorkflowInstanceLookupFieldOption>, Array<WorkflowInstanceLookupFieldOption>>(
      _typeData,
      _ext
    )!!
  }

  /**
   * Like getWorkflowFieldOptions, but it targets listoptions, sends no workflow id and decodes a
   * single WorkflowListOptions object instead of an array.
   */
  override suspend fun getWorkflowFieldListOptions(
    userId: String,
    projectId: String,
    workflowFieldId: String,
    workflowTypeId: String,
    isCustomField: Boolean,
  ): WorkflowListOptions {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(
          _ktorfit.baseUrl + "users/${"$userId".encodeURLPath()}/projects/${"$projectId".encodeURLPath()}/workflowFields/${"$workflowFieldId".encodeURLPath()}/listoptions"
        )
        workflowTypeId?.let { parameter("WorkflowTypeID", "$it") }
        parameter("isCustomField", "$isCustomField")
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<WorkflowListOptions>())
    return _helper.suspendRequest<WorkflowListOptions, WorkflowListOptions>(_typeData, _ext)!!
  }

  /**
   * POSTs the whole instance to processWorkflow and decodes the response as a separate
   * WorkflowInstanceDetails object.
   */
  override suspend fun submitWorkflow(
    userId: String,
    projectId: String,
    instance: WorkflowInstanceDetails,
  ): WorkflowInstanceDetails {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(
          _ktorfit.baseUrl + "users/${"$userId".encodeURLPath()}/projects/${"$projectId".encodeURLPath()}/processWorkflow"
        )
      }
      setBody(instance)
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<WorkflowInstanceDetails>())
    return _helper.suspendRequest<WorkflowInstanceDetails, WorkflowInstanceDetails>(_typeData, _ext)!!
  }

  override suspend fun getFieldDependency(
    userId: String,
    accountId: String,
    processId: String,
    projectId: String,
  ): List<WorkflowDependencyData> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        // This is the deepest path in the class, with four encoded segments in the order user,
        // account, process, project; swapping the arguments changes the route. The body is decoded
        // as a List rather than an Array.
        takeFrom(
          _ktorfit.baseUrl + "users/${"$userId".encodeURLPath()}/accounts/${"$accountId".encodeURLPath()}/process/${"$processId".encodeURLPath()}/projects/${"$projectId".encodeURLPath()}/processDependentFields"
        )
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<List<WorkflowDependencyData>>())
    return _helper.suspendRequest<List<WorkflowDependencyData>, List<WorkflowDependencyData>>(_typeData, _ext)!!
  }

  /**
   * Uses GET even though it starts a workflow, and passes the type id as the query key typeID; the
   * response is decoded as WorkflowInstanceDetails.
   */
  override suspend fun startWorkflow(
    userId: String,
    projectId: String,
    workflowTypeId: String,
  ): WorkflowInstanceDetails {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(
          _ktorfit.baseUrl + "users/${"$userId".encodeURLPath()}/projects/${"$projectId".encodeURLPath()}/startWorkflow"
        )
        workflowTypeId?.let { parameter("typeID", "$it") }
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<WorkflowInstanceDetails>())
    return _helper.suspendRequest<WorkflowInstanceDetails, WorkflowInstanceDetails>(_typeData, _ext)!!
  }

  /**
   * POSTs the instance with skipOptions in the query string, and is the only method in this class
   * that also sets a request header.
   */
  override suspend fun getWorkflowActionSection(
    userId: String,
    projectId: String,
    instance: WorkflowInstanceDetails,
    skipOptions: Boolean,
  ): WorkflowInstanceDetails {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(
          _ktorfit.baseUrl + "users/${"$userId".encodeURLPath()}/projects/${"$projectId".encodeURLPath()}/workflowActionSection"
        )
        parameter("skipOptions", "$skipOptions")
      }
      setBody(instance)
      headers {
        // The ebRESTAPIVersion header with value 1.2 is appended to this request only; no other
        // method here sends it.
        append("ebRESTAPIVersion", "1.2")
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<WorkflowInstanceDetails>())
    return _helper.suspendRequest<WorkflowInstanceDetails, WorkflowInstanceDetails>(_typeData, _ext)!!
  }

  /**
   * Pages through the workflows of a project; typeId, status and filter are added through let,
   * while page and pageSize are always sent.
   */
  override suspend fun getWorkflows(
    userId: String,
    projectId: String,
    workflowTypeId: String,
    status: String,
    page: Int,
    pageSize: Int,
    filterText: String,
  ): Array<WorkflowInstance> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(
          _ktorfit.baseUrl + "users/${"$userId".encodeURLPath()}/projects/${"$projectId".encodeURLPath()}/workflows"
        )
        workflowTypeId?.let { parameter("typeId", "$it") }
        status?.let { parameter("status", "$it") }
        // Page numbers pass through unchanged, so page 2 with pageSize 25 adds page=2&pageSize=25
        // to the query.
        parameter("page", "$page")
        parameter("pageSize", "$pageSize")
        filterText?.let { parameter("filter", "$it") }
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<Array<WorkflowInstance>>())
    return _helper.suspendRequest<Array<WorkflowInstance>, Array<WorkflowInstance>>(_typeData, _ext)!!
  }

  /**
   * Reads signature details for one instance from the signatureLink path; this path uses the
   * singular workflow segment, unlike the workflows segment in getWorkflowInstanceDetails.
   */
  override suspend fun getWorkflowInstanceSignatureInfo(
    userId: String,
    projectId: String,
    instanceId: String,
  ): ESignatureInfo {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(
          _ktorfit.baseUrl + "users/${"$userId".encodeURLPath()}/projects/${"$projectId".encodeURLPath()}/workflow/${"$instanceId".encodeURLPath()}/signatureLink"
        )
      }
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ESignatureInfo>())
    return _helper.suspendRequest<ESignatureInfo, ESignatureInfo>(_typeData, _ext)!!
  }
}
