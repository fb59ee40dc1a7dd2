/*
 * Implements InspectionTemplateApi by turning each call into an HTTP POST against the Ktorfit base
 * URL. Every method follows one path: a builder lambda sets method, URL and body, a TypeData
 * records the full generic response type, and the shared helper runs the request and converts the
 * reply. No state is kept between calls beyond the Ktorfit instance and its helper, so the methods
 * may be called in any order.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.InspTempEntityBase
import com.welvavex.kmp.cityworks.api.models.InspTemplateBase
import com.welvavex.kmp.cityworks.api.models.form.template.InspTemplateQA
import com.welvavex.kmp.cityworks.api.models.inspectiontemplate.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.inspectiontemplate.EntityTypesApiRequest
import com.welvavex.kmp.cityworks.api.models.inspectiontemplate.QAApiRequest
import com.welvavex.kmp.cityworks.api.models.inspectiontemplate.TemplatesApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _InspectionTemplateApiImpl(
    private val _ktorfit: Ktorfit,
) : InspectionTemplateApi {
    /**
     * Built once from the same Ktorfit instance and shared by all four calls, so they all use that
     * instance's client and converters.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(ktorfit = _ktorfit)

    override suspend fun byIds(`request`: ByIdsApiRequest): ApiResponse<List<InspTemplateBase>> {
        // The helper applies this lambda to the request, and the request object becomes the POST
        // body, encoded by the client's configured serialization.
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            this.url {
                // Plain string concatenation: with a base URL ending in /cw/ the target ends in
                // /cw/Services/AMS/InspectionTemplate/ByIds, so the base must carry its trailing
                // slash.
                takeFrom(_ktorfit.baseUrl + "Services/AMS/InspectionTemplate/ByIds")
            }
            setBody(request)
        }
        // typeInfo is reified, so the List element type survives erasure and the converter knows
        // to decode InspTemplateBase items.
        val _typeData: TypeData = TypeData.createTypeData(typeInfo =
                typeInfo<ApiResponse<List<InspTemplateBase>>>())
        // The !! turns a null result from the helper into a NullPointerException rather than
        // returning null.
        return _helper.suspendRequest<ApiResponse<List<InspTemplateBase>>>(typeData = _typeData,
                requestBuilder = _ext)!!
    }

    /**
     * Posts to the EntityTypes endpoint and decodes InspTempEntityBase items.
     */
    override suspend fun entityTypes(`request`: EntityTypesApiRequest): ApiResponse<List<InspTempEntityBase>>
            {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            this.url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/InspectionTemplate/EntityTypes")
            }
            setBody(request)
        }
        val _typeData: TypeData = TypeData.createTypeData(typeInfo =
                typeInfo<ApiResponse<List<InspTempEntityBase>>>())
        return _helper.suspendRequest<ApiResponse<List<InspTempEntityBase>>>(typeData = _typeData,
                requestBuilder = _ext)!!
    }

    /**
     * Posts to the QA endpoint and decodes InspTemplateQA items.
     */
    override suspend fun qa(`request`: QAApiRequest): ApiResponse<List<InspTemplateQA>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            this.url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/InspectionTemplate/QA")
            }
            setBody(request)
        }
        val _typeData: TypeData = TypeData.createTypeData(typeInfo =
                typeInfo<ApiResponse<List<InspTemplateQA>>>())
        return _helper.suspendRequest<ApiResponse<List<InspTemplateQA>>>(typeData = _typeData, requestBuilder = _ext)!!
    }

    /**
     * Posts to the Templates endpoint but decodes the same InspTemplateBase list type as byIds.
     */
    override suspend fun templates(`request`: TemplatesApiRequest): ApiResponse<List<InspTemplateBase>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            this.url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/InspectionTemplate/Templates")
            }
            setBody(request)
        }
        val _typeData: TypeData = TypeData.createTypeData(typeInfo =
                typeInfo<ApiResponse<List<InspTemplateBase>>>())
        return _helper.suspendRequest<ApiResponse<List<InspTemplateBase>>>(typeData = _typeData, requestBuilder = _ext)!!
    }
}
