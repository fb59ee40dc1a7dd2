/*
 * Implements MapServiceApi by building Ktor POST requests to the two MapService endpoints and
 * handing them to Ktorfit's converter helper, which runs them and decodes the reply. Each method
 * builds a request-configuring lambda and a TypeData for ApiResponse<List<SimpleGisServiceInfo>>,
 * then passes both to suspendRequest. The Ktorfit instance supplies the base URL and backs the one
 * helper that both calls share.
 */
package com.welvavex.kmp.cityworks.api.services.gis

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.MapServiceConfiguration
import com.welvavex.kmp.cityworks.api.models.SimpleGisServiceInfo
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

@OptIn(InternalKtorfitApi::class)
public class _MapServiceApiImpl(
    private val _ktorfit: Ktorfit
) : MapServiceApi {
    /**
     * Built once from the same Ktorfit instance and reused by both methods to send requests and
     * convert responses.
     */
    private val _helper = KtorfitConverterHelper(_ktorfit)

    @Suppress("BooleanLiteralArgument", "USELESS_CAST")
    public override suspend fun configuration(request: MapServiceConfiguration): ApiResponse<List<SimpleGisServiceInfo>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                // Plain string concatenation inserts no separator, so baseUrl needs a trailing
                // slash for the path to join correctly.
                takeFrom(_ktorfit.baseUrl + "Services/GIS/MapService/Configuration")
            }
            setBody(request)
        }
        // Reified typeInfo keeps the full generic type, so the converter knows to decode a list
        // inside ApiResponse rather than an erased type.
        val _typeData: de.jensklingenberg.ktorfit.converter.TypeData =
                TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<SimpleGisServiceInfo>>>())
        // The !! turns a null result from the helper into a NullPointerException, since the
        // declared return type is non-null.
        return _helper.suspendRequest<ApiResponse<List<SimpleGisServiceInfo>>>(_typeData, _ext)!!
    }

    @Suppress("BooleanLiteralArgument", "USELESS_CAST")
    public override suspend fun user(): ApiResponse<List<SimpleGisServiceInfo>> {
        // Unlike configuration, no body is set here, so this POST is sent empty.
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/GIS/MapService/User")
            }
        }
        val _typeData: de.jensklingenberg.ktorfit.converter.TypeData =
                TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<SimpleGisServiceInfo>>>())
        return _helper.suspendRequest<ApiResponse<List<SimpleGisServiceInfo>>>(_typeData, _ext)!!
    }
}
