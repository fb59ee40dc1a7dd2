/*
 * Implements CostCommitmentApi over a Ktor HttpClient: each method builds a URL from _baseUrl and
 * path-encoded ids, then passes the request and the expected result type to the helper's
 * suspendRequest, which sends the call and converts the response. Methods share only the three
 * constructor values and can be called in any order.
 */
package com.welvavex.kmp.ebuilder.api.services.costCommitment

import com.welvavex.kmp.ebuilder.api.models.costCommitment.CostCommitment
import com.welvavex.kmp.ebuilder.api.models.costCommitment.CostCommitmentDetails
import com.welvavex.kmp.ebuilder.api.models.costCommitment.DynamicCommitmentItem

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * _baseUrl is joined to each path with no separator, so it must end in a slash; with base "v1/"
 * and userId "a b", the path begins "v1/users/a%20b/".
 */
internal class _CostCommitmentApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : CostCommitmentApi {
  /**
   * The trailing !! turns a null converted result into a NullPointerException, as it does in the
   * other three methods.
   */
  override suspend fun getCostCommitments(
    userId: String,
    projectId: String,
    processTypeId: String,
  ): List<CostCommitment> = _helper.suspendRequest(_httpClient, { method = HttpMethod.parse(method = "GET"); url { takeFrom(urlString = "${_baseUrl}users/${userId.encodeURLPath()}/projects/${projectId.encodeURLPath()}/process/${processTypeId.encodeURLPath()}/commitments") } }, typeInfo = typeInfo<List<CostCommitment>>())!!

  override suspend fun getCostCommitmentDetails(
    userId: String,
    projectId: String,
    commitmentId: String,
  ): CostCommitmentDetails = _helper.suspendRequest(_httpClient, { method = HttpMethod.parse(method = "GET"); url { takeFrom(urlString = "${_baseUrl}users/${userId.encodeURLPath()}/projects/${projectId.encodeURLPath()}/commitment/${commitmentId.encodeURLPath()}/details") } }, typeInfo = typeInfo<CostCommitmentDetails>())!!

  override suspend fun getDynamicCostCommitmentLineItems(
    userId: String,
    projectId: String,
    instanceId: String,
  ): List<DynamicCommitmentItem> = _helper.suspendRequest(_httpClient, { method = HttpMethod.parse(method = "GET"); url { takeFrom(urlString = "${_baseUrl}users/${userId.encodeURLPath()}/projects/${projectId.encodeURLPath()}/instance/${instanceId.encodeURLPath()}/dynamicCommitmentItems") } }, typeInfo = typeInfo<List<DynamicCommitmentItem>>())!!

  /**
   * Sends lineItems as the POST body, with commitmentId as the final path segment after update;
   * the body's encoding depends on the content conversion installed on the HttpClient.
   */
  override suspend fun updateDynamicCostCommitmentLineItems(
    userId: String,
    projectId: String,
    instanceId: String,
    commitmentId: String,
    lineItems: List<DynamicCommitmentItem>,
  ): Unit = _helper.suspendRequest(_httpClient, { method = HttpMethod.parse(method = "POST"); url { takeFrom(urlString = "${_baseUrl}users/${userId.encodeURLPath()}/projects/${projectId.encodeURLPath()}/instance/${instanceId.encodeURLPath()}/dynamicCommitmentItems/update/${commitmentId.encodeURLPath()}") }; setBody(body = lineItems) }, typeInfo = typeInfo<Unit>())!!
}
