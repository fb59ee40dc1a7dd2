/*
 * Implements ServiceRequestEntitiesApi by POSTing a ByIdsApiRequest and converting the reply into
 * an ApiResponse holding a list of ServiceRequestEntity. getEntities passes three things to the
 * converter helper: the HTTP client, a lambda that fills in the request builder through
 * configureGetEntitiesRequest, and the full target type. The helper then runs the call and
 * converts the response.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.servicerequest.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.entities.ServiceRequestEntity
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

public class _ServiceRequestEntitiesApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper,
) : ServiceRequestEntitiesApi {
    /**
     * TypeInfo carries the complete generic type so the list's element type is kept during
     * conversion. The trailing !! throws NullPointerException if the helper returns null.
     */
    public override suspend fun getEntities(request: ByIdsApiRequest): ApiResponse<List<ServiceRequestEntity>> =
        _helper.suspendRequest<ApiResponse<List<ServiceRequestEntity>>>(
                _httpClient, { configureGetEntitiesRequest(request, this) },
                TypeInfo(ApiResponse::class,typeOf<ApiResponse<List<ServiceRequestEntity>>>()))!!

    private fun configureGetEntitiesRequest(request: ByIdsApiRequest,
            builder: HttpRequestBuilder) {
        builder.method = HttpMethod.parse("POST")
        builder.url {
            // This is plain string concatenation, so _baseUrl must end with "/". Otherwise the
            // path runs straight into the last base segment.
            takeFrom(_baseUrl + "Services/AMS/workOrderEntity/byRequestIds")
        }
        // Sets the body together with its type info (NullBody when null, no type for OutgoingContent)
        builder.setBody(request)
    }
}
