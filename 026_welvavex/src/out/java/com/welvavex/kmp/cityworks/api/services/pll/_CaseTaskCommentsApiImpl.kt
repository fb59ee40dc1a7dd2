/*
 * Posts case task comment requests to two PLL endpoints and returns the converted ApiResponse.
 * Each method builds type information for its expected response and a builder lambda that sets
 * POST, the fixed endpoint URL and the request as body. It then hands both to one shared converter
 * helper, which runs the call.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaTaskCommentsItemBase
import com.welvavex.kmp.cityworks.api.models.pll.casetaskcomments.CaseTaskCommentsAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetaskcomments.CaseTaskCommentsByCaTaskIdsApiRequest
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

class _CaseTaskCommentsApiImpl(
    private val _ktorfit: Ktorfit
) : CaseTaskCommentsApi {
    /**
     * One helper is created at construction and serves both methods; it applies the builder, sends
     * the request and converts the reply.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend fun add(request: CaseTaskCommentsAddApiRequest): ApiResponse<CaTaskCommentsItemBase> {
        // Full type is optional: fall back to the class alone if it can't be built
        val typeInfo = TypeData.createTypeData(
            typeInfo = TypeInfo(
                ApiResponse::class,
                try { typeOf<ApiResponse<CaTaskCommentsItemBase>>() } catch (e: Throwable) { null }
            )
        )
        // The lambda is only defined here, and the helper runs it when it sends. The path is
        // joined to baseUrl by plain concatenation, so the base must end with a slash: a base
        // ending in "api/" gives "api/Services/PLL/CaseTaskComments/Add".
        val requestBuilder: (HttpRequestBuilder) -> Unit = {
            it.method = HttpMethod.parse("POST")
            it.url { takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseTaskComments/Add") }
            it.setBody(request)
        }
        // If the helper returns null, the !! throws a NullPointerException instead of returning.
        return _helper.suspendRequest(typeInfo, requestBuilder)!!
    }

    override suspend fun byCaTaskIds(request: CaseTaskCommentsByCaTaskIdsApiRequest): ApiResponse<List<CaTaskCommentsItemBase>> {
        // Full type is optional: fall back to the class alone if it can't be built
        val typeInfo = TypeData.createTypeData(
            typeInfo = TypeInfo(
                ApiResponse::class,
                try { typeOf<ApiResponse<List<CaTaskCommentsItemBase>>>() } catch (e: Throwable) { null }
            )
        )
        val requestBuilder: (HttpRequestBuilder) -> Unit = {
            it.method = HttpMethod.parse("POST")
            it.url { takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseTaskComments/ByCaTaskIds") }
            it.setBody(request)
        }
        return _helper.suspendRequest(typeInfo, requestBuilder)!!
    }
}
