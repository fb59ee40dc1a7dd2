/*
 * Implements DynamicGridApi over a Ktor HttpClient. Each of the three operations sends a POST
 * whose body is the given row list and decodes the reply as a WorkflowCustomSection; they differ
 * only in the last path segment. Each builds its request in a lambda that
 * KtorfitConverterHelper.suspendRequest applies to a request builder, leaving body serialization
 * and response parsing to the client and the helper's converters.
 */
package com.welvavex.kmp.ebuilder.api.services.workflow

import com.welvavex.kmp.ebuilder.api.models.workflow.DynamicGridRow
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowCustomSection

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo
import io.ktor.utils.io.InternalAPI

/**
 * Setting body and bodyType directly on the request builder needs the InternalAPI opt-in.
 */
@OptIn(InternalAPI::class)
class _DynamicGridApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper
) : DynamicGridApi {
  /**
   * Posts the rows to the adddynamicrows endpoint; the trailing non-null assertion throws
   * NullPointerException if the helper returns null instead of a section.
   */
  override suspend fun addDynamicRows(
    userId: String,
    accountId: String,
    instanceId: String,
    gridId: String,
    gridRows: List<DynamicGridRow>
  ): WorkflowCustomSection = _helper.suspendRequest<WorkflowCustomSection>(_httpClient, {
    this.method = HttpMethod.parse("POST")
    this.url {
      // The base URL is joined without a separator, so it must end in a slash; for base "api/" and
      // ids u1, a1, i1, g1 this yields
      // "api/users/u1/accounts/a1/instance/i1/grid/g1/adddynamicrows".
      takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/accounts/" + accountId.encodeURLPath() +
          "/instance/" + instanceId.encodeURLPath() + "/grid/" + gridId.encodeURLPath() + "/adddynamicrows")
    }
    val tmpBody = gridRows
    // bodyType tells the client's serializer to encode the value as List<DynamicGridRow>; a value
    // that is already OutgoingContent is sent as it is, with no type.
    if (tmpBody == null) {
      this.body = NullBody
      this.bodyType = typeInfo<List<DynamicGridRow>>()
    } else if (tmpBody is OutgoingContent) {
      this.body = tmpBody
      this.bodyType = null
    } else {
      this.body = tmpBody
      this.bodyType = typeInfo<List<DynamicGridRow>>()
    }
  }, typeInfo<WorkflowCustomSection>())!!
  
  /**
   * Same request as addDynamicRows, posted to the updatedynamicrows segment, with the same
   * null-result assertion.
   */
  override suspend fun updateDynamicRows(
    userId: String,
    accountId: String,
    instanceId: String,
    gridId: String,
    gridRows: List<DynamicGridRow>
  ): WorkflowCustomSection = _helper.suspendRequest<WorkflowCustomSection>(_httpClient, {
    this.method = HttpMethod.parse("POST")
    this.url {
      takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/accounts/" + accountId.encodeURLPath() +
          "/instance/" + instanceId.encodeURLPath() + "/grid/" + gridId.encodeURLPath() + "/updatedynamicrows")
    }
    val tmpBody = gridRows
    if (tmpBody == null) {
      this.body = NullBody
      this.bodyType = typeInfo<List<DynamicGridRow>>()
    } else if (tmpBody is OutgoingContent) {
      this.body = tmpBody
      this.bodyType = null
    } else {
      this.body = tmpBody
      this.bodyType = typeInfo<List<DynamicGridRow>>()
    }
  }, typeInfo<WorkflowCustomSection>())!!
  
  /**
   * Same request again, posted to the deletedynamicrows segment; the rows travel in the POST body,
   * not as query parameters.
   */
  override suspend fun deleteDynamicRows(
    userId: String,
    accountId: String,
    instanceId: String,
    gridId: String,
    gridRows: List<DynamicGridRow>
  ): WorkflowCustomSection = _helper.suspendRequest<WorkflowCustomSection>(_httpClient, {
    this.method = HttpMethod.parse("POST")
    this.url {
      takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/accounts/" + accountId.encodeURLPath() +
          "/instance/" + instanceId.encodeURLPath() + "/grid/" + gridId.encodeURLPath() + "/deletedynamicrows")
    }
    val tmpBody = gridRows
    if (tmpBody == null) {
      this.body = NullBody
      this.bodyType = typeInfo<List<DynamicGridRow>>()
    } else if (tmpBody is OutgoingContent) {
      this.body = tmpBody
      this.bodyType = null
    } else {
      this.body = tmpBody
      this.bodyType = typeInfo<List<DynamicGridRow>>()
    }
  }, typeInfo<WorkflowCustomSection>())!!
}
