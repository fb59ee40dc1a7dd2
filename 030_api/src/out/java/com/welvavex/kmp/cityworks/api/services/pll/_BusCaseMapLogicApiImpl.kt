/*
 * Implements BusCaseMapLogicApi by building each POST request in a builder lambda and handing it,
 * with the expected response type, to a KtorfitConverterHelper that runs it and converts the
 * reply. Neither endpoint takes arguments or sends a body.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.BusCaseMapLogicAll
import com.welvavex.kmp.cityworks.api.models.pll.GetAllCaseMapLogic
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _BusCaseMapLogicApiImpl(
    private val _ktorfit: Ktorfit,
) : BusCaseMapLogicApi {
    /**
     * One helper per instance, bound to the same Ktorfit, is shared by both calls.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend fun all(): ApiResponse<List<BusCaseMapLogicAll>> {
        // The URL is plain string concatenation, so baseUrl must end in a separator for the path
        // to join correctly.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method = "POST")
            url { takeFrom(urlString = _ktorfit.baseUrl + "Services/PLL/BusCaseMapLogic/All") }
        }
        // typeInfo keeps the generic arguments, so the converter can decode the nested list type.
        val _typeData =
            TypeData.createTypeData(
                typeInfo = typeInfo<ApiResponse<List<BusCaseMapLogicAll>>>(),
            )
        // If the helper returns null, this throws NullPointerException rather than passing null to
        // the caller.
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    override suspend fun getAllCaseMapLogic(): ApiResponse<List<GetAllCaseMapLogic>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method = "POST")
            url {
                takeFrom(
                    urlString = _ktorfit.baseUrl + "Services/PLL/BusCaseMapLogic/GetAllCaseMapLogic",
                )
            }
        }
        val _typeData =
            TypeData.createTypeData(
                typeInfo = typeInfo<ApiResponse<List<GetAllCaseMapLogic>>>(),
            )
        return _helper.suspendRequest(_typeData, _ext)!!
    }
}
