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
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

/**
 * Implementation of [GISApi] backed by the AMS GIS service.
 */
internal class _GISApiImpl(
    private val _ktorfit: Ktorfit,
) : GISApi {
    /**
     * Created once per instance and reused by every call.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    /**
     * The layer list is nullable, so a response may carry no data; the trailing !! only requires
     * the ApiResponse itself to be non-null.
     */
    override suspend fun allLayers(request: AllLayersRequest): ApiResponse<List<GISLayer>?> {
        // Builds the HTTP request
        val _ext: HttpRequestBuilder.() -> Unit = {
            // Specifies the HTTP method (POST)
            method = HttpMethod.parse(method = "POST")
            // Constructs the URL for the request
            url {
                // baseUrl must end with a slash, as this path is joined by plain string
                // concatenation.
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Gis/AllLayers")
            }
            // Sets the request body
            setBody(request)
        }

        // Creates type information for the expected response
        val _typeData: TypeData = TypeData.createTypeData(typeInfo = TypeInfo(com.welvavex.kmp.cityworks.api.ApiResponse::class,
                typeOf<com.welvavex.kmp.cityworks.api.ApiResponse<List<GISLayer>?>>()))

        // Executes the request and returns the response
        return _helper.suspendRequest(_typeData, _ext)!!
    }
}
