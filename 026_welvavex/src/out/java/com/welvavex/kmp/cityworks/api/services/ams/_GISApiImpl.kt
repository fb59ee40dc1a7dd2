/*
 * Posts an AllLayersRequest to the AMS Gis AllLayers endpoint and returns an ApiResponse whose
 * list of GISLayer may be null. It uses the same pattern: a request-configuring lambda plus a
 * runtime type descriptor, both passed to the shared converter helper.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.AllLayersRequest
import com.welvavex.kmp.cityworks.api.models.GISLayer
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Implementation of [GISApi].
 */
public class _GISApiImpl(
    private val _ktorfit: Ktorfit,
) : GISApi {
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    public override suspend fun allLayers(request: AllLayersRequest): ApiResponse<List<GISLayer>?> {
        val _ext: (HttpRequestBuilder) -> Unit = {
            it.method = HttpMethod.parse("POST")
            it.url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Gis/AllLayers") }
            it.setBody(request)
        }

        // The list inside the response is typed as nullable, so callers must handle a missing
        // list.
        val _typeData =
            TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<GISLayer>?>>())
        return _helper.suspendRequest<ApiResponse<List<GISLayer>?>>(_typeData, _ext)!!
    }
}
