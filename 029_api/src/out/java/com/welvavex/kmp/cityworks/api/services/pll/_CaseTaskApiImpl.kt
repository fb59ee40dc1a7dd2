/*
 * Sends case task operations to a remote service as HTTP calls through a Ktorfit client,
 * implementing CaseTaskApi. Each of the six methods follows the same path: it builds a request
 * lambda that sets POST, appends a fixed path to the client's base URL and puts the request object
 * in the body. It then records the expected response type and hands both to one shared converter
 * helper, which runs the call and decodes the reply. No state is shared between calls other than
 * the client and that helper.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaTaskItem
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskByCaObjectIdApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskSearchApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskSetResultApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskUpdateApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.TypeInfo

import kotlin.reflect.typeOf

@Suppress(
    "UNCHECKED_CAST",
    "NAME_SHADOWING",
    "UNUSED_ANONYMOUS_PARAMETER",
    "PackageDirectoryMismatch",
    "UnusedImport",
    "REDUNDANT_PROJECTION",
    "RedundantVisibilityModifier",
    "RemoveRedundantBackticks",
    "ObjectPropertyName"
)
/**
 * All URLs and the converter helper come from the single Ktorfit instance passed in here.
 */
internal class _CaseTaskApiImpl(
    private val _ktorfit: Ktorfit
) : CaseTaskApi {
    /**
     * Created once and reused by every method, so every call goes through the converters
     * registered on this Ktorfit instance.
     */
    private val _helper = KtorfitConverterHelper(_ktorfit)

    override suspend fun add(request: CaseTaskAddApiRequest): ApiResponse<CaTaskItem> {
        // The lambda only describes the request and is not run here, so nothing reaches the
        // network until the helper invokes it.
        val _extension: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                // The path is joined by plain string concatenation, so baseUrl must end with a
                // slash. For example, "api/" gives "api/Services/PLL/CaseTask/Add", while "api"
                // would give "apiServices/PLL/CaseTask/Add".
                takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseTask/Add")
            }
            setBody(request)
        }
        // If reflection on the full generic type fails, the error is swallowed and null is used.
        // TypeInfo then keeps only the ApiResponse class and loses the CaTaskItem argument.
        val _type = try { typeOf<ApiResponse<CaTaskItem>>() } catch (e: Throwable) { null }
        // The converter helper uses this type data to choose how to decode the response body.
        val _typeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, _type))
        // The non-null assertion turns a null result from the helper into a NullPointerException,
        // so callers never receive null.
        return _helper.suspendRequest<ApiResponse<CaTaskItem>>(_typeData, _extension)!!
    }

    /**
     * Works like add except that the reply is decoded as a list of CaTaskItem.
     */
    override suspend fun byCaObjectId(request: CaseTaskByCaObjectIdApiRequest): ApiResponse<List<CaTaskItem>> {
        val _extension: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseTask/ByCaObjectId")
            }
            setBody(request)
        }
        val _type = try { typeOf<ApiResponse<List<CaTaskItem>>>() } catch (e: Throwable) { null }
        val _typeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, _type))
        return _helper.suspendRequest<ApiResponse<List<CaTaskItem>>>(_typeData, _extension)!!
    }

    /**
     * Identical in shape to byCaObjectId; only the path and request type differ.
     */
    override suspend fun byIds(request: CaseTaskByIdsApiRequest): ApiResponse<List<CaTaskItem>> {
        val _extension: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseTask/ByIds")
            }
            setBody(request)
        }
        val _type = try { typeOf<ApiResponse<List<CaTaskItem>>>() } catch (e: Throwable) { null }
        val _typeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, _type))
        return _helper.suspendRequest<ApiResponse<List<CaTaskItem>>>(_typeData, _extension)!!
    }

    /**
     * Unlike the other calls, the reply is decoded as a list of Long values rather than CaTaskItem
     * objects.
     */
    override suspend fun search(request: CaseTaskSearchApiRequest): ApiResponse<List<Long>> {
        val _extension: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseTask/Search")
            }
            setBody(request)
        }
        val _type = try { typeOf<ApiResponse<List<Long>>>() } catch (e: Throwable) { null }
        val _typeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, _type))
        return _helper.suspendRequest<ApiResponse<List<Long>>>(_typeData, _extension)!!
    }

    /**
     * Posts to SetResult and decodes a single CaTaskItem, as add does.
     */
    override suspend fun setResult(request: CaseTaskSetResultApiRequest): ApiResponse<CaTaskItem> {
        val _extension: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseTask/SetResult")
            }
            setBody(request)
        }
        val _type = try { typeOf<ApiResponse<CaTaskItem>>() } catch (e: Throwable) { null }
        val _typeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, _type))
        return _helper.suspendRequest<ApiResponse<CaTaskItem>>(_typeData, _extension)!!
    }

    /**
     * Posts to Update and decodes a single CaTaskItem.
     */
    override suspend fun update(request: CaseTaskUpdateApiRequest): ApiResponse<CaTaskItem> {
        val _extension: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseTask/Update")
            }
            setBody(request)
        }
        val _type = try { typeOf<ApiResponse<CaTaskItem>>() } catch (e: Throwable) { null }
        val _typeData = TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, _type))
        // As in every method here, a null from the helper fails with a NullPointerException at
        // this assertion.
        return _helper.suspendRequest<ApiResponse<CaTaskItem>>(_typeData, _extension)!!
    }
}
