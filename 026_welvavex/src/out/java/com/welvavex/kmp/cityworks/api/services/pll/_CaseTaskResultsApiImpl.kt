/*
 * Posts a request for the case task results of given task IDs to one PLL endpoint and returns the
 * converted list in an ApiResponse. It passes type information and a request-builder lambda to a
 * converter helper made from the constructor's Ktorfit.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaTaskResultsItem
import com.welvavex.kmp.cityworks.api.models.pll.casetaskresults.CaseTaskResultsByCaTaskIdsApiRequest
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

class _CaseTaskResultsApiImpl(
    private val _ktorfit: Ktorfit
) : CaseTaskResultsApi {
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend fun byCaTaskIds(request: CaseTaskResultsByCaTaskIdsApiRequest): ApiResponse<List<CaTaskResultsItem>> {
        // Full type is optional: fall back to the class alone if it can't be built
        val typeInfo = TypeData.createTypeData(
            typeInfo = TypeInfo(
                ApiResponse::class,
                try { typeOf<ApiResponse<List<CaTaskResultsItem>>>() } catch (e: Throwable) { null }
            )
        )
        // baseUrl gets the path appended verbatim, so it must end with a slash for the path to
        // join as its own segment.
        val requestBuilder: (HttpRequestBuilder) -> Unit = {
            it.method = HttpMethod.parse("POST")
            it.url { takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseTaskResults/ByCaTaskIds") }
            it.setBody(request)
        }
        // The !! turns a null helper result into a NullPointerException.
        return _helper.suspendRequest(typeInfo, requestBuilder)!!
    }
}
