/*
 * Implements CostCommitmentApi on top of Ktorfit. Every method builds a request lambda that sets
 * the HTTP method and an absolute URL, made from the Ktorfit base URL plus path-encoded ids. It
 * then passes that lambda, with type data for the expected result, to the shared
 * KtorfitConverterHelper, which runs the request and converts the reply. The three GET methods
 * return the converted body. The POST method sends line items and returns nothing.
 */
package com.welvavex.kmp.ebuilder.api.services.costCommitment

import com.welvavex.kmp.ebuilder.api.models.costCommitment.CostCommitment
import com.welvavex.kmp.ebuilder.api.models.costCommitment.CostCommitmentDetails
import com.welvavex.kmp.ebuilder.api.models.costCommitment.DynamicCommitmentItem

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

class _CostCommitmentApiImpl(private val _ktorfit: Ktorfit) : CostCommitmentApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun getCostCommitments(
    userId: String,
    projectId: String,
    processTypeId: String,
  ): List<CostCommitment> {
    val _ret: List<CostCommitment>
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "GET")
      url( {
      // "users/" follows baseUrl with no separator, so baseUrl must end in "/". Each id is
      // percent-encoded for path use, so an id with a space gives "%20" in the URL.
      takeFrom(urlString = "${_ktorfit.baseUrl}users/${userId.encodeURLPath()}/projects/${projectId.encodeURLPath()}/process/${processTypeId.encodeURLPath()}/commitments")
      })
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<List<CostCommitment>>())
    // The !! turns a null result from the helper into a NullPointerException, so callers get
    // either a non-null list or an exception.
    _ret =  _helper.suspendRequest<List<CostCommitment>>(_typeData, _ext)!!
    return _ret
  }


  override suspend fun getCostCommitmentDetails(
    userId: String,
    projectId: String,
    commitmentId: String,
  ): CostCommitmentDetails {
    val _ret: CostCommitmentDetails
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "GET")
      url( {
      // This path uses singular "commitment" plus "/details", unlike the plural list path above.
      takeFrom(urlString = "${_ktorfit.baseUrl}users/${userId.encodeURLPath()}/projects/${projectId.encodeURLPath()}/commitment/${commitmentId.encodeURLPath()}/details")
      })
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<CostCommitmentDetails>())
    _ret =  _helper.suspendRequest<CostCommitmentDetails>(_typeData, _ext)!!
    return _ret
  }


  override suspend fun getDynamicCostCommitmentLineItems(
    userId: String,
    projectId: String,
    instanceId: String,
  ): List<DynamicCommitmentItem> {
    val _ret: List<DynamicCommitmentItem>
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "GET")
      url( {
      takeFrom(urlString = "${_ktorfit.baseUrl}users/${userId.encodeURLPath()}/projects/${projectId.encodeURLPath()}/instance/${instanceId.encodeURLPath()}/dynamicCommitmentItems")
      })
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<List<DynamicCommitmentItem>>())
    _ret =  _helper.suspendRequest<List<DynamicCommitmentItem>>(_typeData, _ext)!!
    return _ret
  }


  override suspend fun updateDynamicCostCommitmentLineItems(
    userId: String,
    projectId: String,
    instanceId: String,
    commitmentId: String,
    lineItems: List<DynamicCommitmentItem>,
  ): Unit {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "POST")
      url( {
      // instanceId sits in the middle of the path and commitmentId comes last, after "update/".
      // The line items are set as the body, so the client needs a converter that can serialize
      // this list.
      takeFrom(urlString = "${_ktorfit.baseUrl}users/${userId.encodeURLPath()}/projects/${projectId.encodeURLPath()}/instance/${instanceId.encodeURLPath()}/dynamicCommitmentItems/update/${commitmentId.encodeURLPath()}")
      })
      setBody(body = lineItems)
    }
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<Unit>())
    // Unit type data means nothing is returned. The call is kept only for its side effect and any
    // failure it throws.
    _helper.suspendRequest<Unit>(_typeData, _ext)!!
  }

}
