/*
 * Implements CustomerCallApi on top of Ktorfit. Each method builds a POST request to a path under
 * the Ktorfit base URL and sends its argument as the body. It then hands the request and the
 * expected response type to one shared KtorfitConverterHelper, which sends it and converts the
 * reply.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.servicerequest.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.ServiceRequestCallerInfo
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _CustomerCallApiImpl(
    private val _ktorfit: Ktorfit,
) : CustomerCallApi {
    /**
     * Built from the same Ktorfit instance whose base URL the request paths are appended to.
     */
    private val _helper = KtorfitConverterHelper(_ktorfit)

    override suspend fun fetchCallerInfos(request: ByIdsApiRequest): ApiResponse<List<ServiceRequestCallerInfo>> {
        // The trailing !! turns a null result from the helper into a NullPointerException instead
        // of returning null.
        return _helper.suspendRequest<ApiResponse<List<ServiceRequestCallerInfo>>>(
            TypeData.createTypeData(
                typeInfo = typeInfo<ApiResponse<List<ServiceRequestCallerInfo>>>()
            ),
            {
                method = HttpMethod.parse("POST")
                url {
                    // Plain string concatenation, so the base URL needs a trailing slash: a base
                    // ending in "api/" gives "api/Services/AMS/CustomerCall/ByRequestIds".
                    takeFrom(_ktorfit.baseUrl + "Services/AMS/CustomerCall/ByRequestIds")
                }
                setBody(request)
            }
        )!!
    }

    override suspend fun updateCallerInfo(callerInfoRequest: ServiceRequestCallerInfo): ApiResponse<ServiceRequestCallerInfo> {
        // Same POST pattern as fetchCallerInfos, but the body is a single caller record and the
        // reply wraps one record.
        return _helper.suspendRequest<ApiResponse<ServiceRequestCallerInfo>>(
            TypeData.createTypeData(
                typeInfo = typeInfo<ApiResponse<ServiceRequestCallerInfo>>()
            ),
            {
                method = HttpMethod.parse("POST")
                url {
                    takeFrom(_ktorfit.baseUrl + "Services/AMS/CustomerCall/Update")
                }
                setBody(callerInfoRequest)
            }
        )!!
    }
}
