/*
 * Implements WorkOrderTemplateApi by turning each of its three suspend calls into a POST to a
 * fixed path under the Ktorfit base URL, with the request object as the body. Each method builds a
 * request-configuring lambda and a TypeData for the expected ApiResponse type, then hands both to
 * the shared KtorfitConverterHelper. The Ktorfit instance and the helper built from it are the
 * only state, and neither changes after construction. The methods differ only in path, request
 * class and response element type.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.workorder.templates.ProblemWOTemplateBase
import com.welvavex.kmp.cityworks.api.models.workorder.templates.WOTemplateBase
import com.welvavex.kmp.cityworks.api.models.workorder.templates.WOTemplateName
import com.welvavex.kmp.cityworks.api.models.workordertemplate.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.workordertemplate.ByProblemSidsApiRequest
import com.welvavex.kmp.cityworks.api.models.workordertemplate.TemplateNamesApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.TypeInfo

import kotlin.reflect.KType
import kotlin.reflect.typeOf

// Resolves the full KType of T, or null where the platform cannot provide it.
private inline fun <reified T> getTypeOfOrNull(): KType? = try {
    typeOf<T>()
} catch (e: Throwable) {
    // With a null KType, the TypeInfo built by the caller keeps only the raw class and loses
    // generic arguments such as the List element type.
    null
}

internal class _WorkOrderTemplateApiImpl(
  private val _ktorfit: Ktorfit,
) : WorkOrderTemplateApi {
  /**
   * Built once per instance and reused by every call, so all three methods share the same Ktorfit
   * converters.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  public override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<WOTemplateBase>> {
    // This lambda is not run here; it is passed to suspendRequest, which applies it when the
    // request is built.
    val _builder: HttpRequestBuilder.() -> Unit = {
        this.method = HttpMethod.Companion.parse("POST")
        this.url { takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrderTemplate/ByIds") }
        val _obj: Any? = request
        
        when (_obj) {
            null -> {
                this.setBody(NullBody)
                this.bodyType = TypeInfo(ByIdsApiRequest::class, getTypeOfOrNull<ByIdsApiRequest>())
            }
            is OutgoingContent -> {
                this.setBody(request)
                // Content that is already encoded is sent as-is, and clearing bodyType keeps it
                // from being serialized again.
                this.bodyType = null
            }
            else -> {
                this.setBody(request)
                // The class together with the full KType lets content negotiation pick a
                // serializer for the request model.
                this.bodyType = TypeInfo(ByIdsApiRequest::class, getTypeOfOrNull<ByIdsApiRequest>())
            }
        }
    }

    // The outer class is ApiResponse, while the KType carries the nested List<WOTemplateBase>
    // argument needed to decode the body.
    val _resultData: TypeData =
        TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class,
            getTypeOfOrNull<ApiResponse<List<WOTemplateBase>>>()
        ))
    // The declared return is non-null, so a null result from the helper surfaces here as a
    // NullPointerException.
    return this@_WorkOrderTemplateApiImpl._helper.suspendRequest<ApiResponse<List<WOTemplateBase>>>(
        _resultData, _builder
    )!!
  }

  /**
   * Same steps as byIds, posting to the ByProblemSids path and decoding ProblemWOTemplateBase
   * items.
   */
  public override suspend fun byProblemSids(request: ByProblemSidsApiRequest): ApiResponse<List<ProblemWOTemplateBase>> {
    val _builder: HttpRequestBuilder.() -> Unit = {
        this.method = HttpMethod.Companion.parse("POST")
        this.url { takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrderTemplate/ByProblemSids") }
        val _obj: Any? = request
        
        when (_obj) {
            null -> {
                this.setBody(NullBody)
                this.bodyType = TypeInfo(ByProblemSidsApiRequest::class, getTypeOfOrNull<ByProblemSidsApiRequest>())
            }
            is OutgoingContent -> {
                this.setBody(request)
                this.bodyType = null
            }
            else -> {
                this.setBody(request)
                this.bodyType = TypeInfo(ByProblemSidsApiRequest::class, getTypeOfOrNull<ByProblemSidsApiRequest>())
            }
        }
    }

    // The element type here is ProblemWOTemplateBase, so the same ApiResponse class decodes a
    // different list.
    val _resultData: TypeData =
        TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class,
            getTypeOfOrNull<ApiResponse<List<ProblemWOTemplateBase>>>()
        ))
    return this@_WorkOrderTemplateApiImpl._helper.suspendRequest<ApiResponse<List<ProblemWOTemplateBase>>>(
        _resultData, _builder
    )!!
  }

  /**
   * Same steps as byIds, posting to the TemplateNames path and decoding WOTemplateName items.
   */
  public override suspend fun templateNames(request: TemplateNamesApiRequest): ApiResponse<List<WOTemplateName>> {
    val _builder: HttpRequestBuilder.() -> Unit = {
        this.method = HttpMethod.Companion.parse("POST")
        this.url { takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrderTemplate/TemplateNames") }
        val _obj: Any? = request
        
        when (_obj) {
            null -> {
                this.setBody(NullBody)
                this.bodyType = TypeInfo(TemplateNamesApiRequest::class, getTypeOfOrNull<TemplateNamesApiRequest>())
            }
            is OutgoingContent -> {
                this.setBody(request)
                this.bodyType = null
            }
            else -> {
                this.setBody(request)
                this.bodyType = TypeInfo(TemplateNamesApiRequest::class, getTypeOfOrNull<TemplateNamesApiRequest>())
            }
        }
    }

    val _resultData: TypeData =
        TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class,
            getTypeOfOrNull<ApiResponse<List<WOTemplateName>>>()
        ))
    // As in the other methods, a null result fails here with a NullPointerException.
    return this@_WorkOrderTemplateApiImpl._helper.suspendRequest<ApiResponse<List<WOTemplateName>>>(
        _resultData, _builder
    )!!
  }
}
