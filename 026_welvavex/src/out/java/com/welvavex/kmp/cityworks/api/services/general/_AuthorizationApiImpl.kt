/*
 * Sends the two licensing checks of AuthorizationApi as POST requests through Ktorfit. Each method
 * builds a lambda that sets the method, the URL and the body. It then passes that lambda and the
 * expected response type to one shared KtorfitConverterHelper, which runs the suspend request and
 * converts the reply. The two methods share only the Ktorfit instance and that helper, so calls
 * keep no state between them.
 */
package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.authorization.LicensedFeatureCheckApiRequest
import com.welvavex.kmp.cityworks.api.models.authorization.LicensedServicesCheckApiRequest
import com.welvavex.kmp.cityworks.api.models.authorization.LicensedServicesCheckApiResponse

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfo

import kotlin.reflect.typeOf

/**
 * Implement API
 */
@OptIn(InternalKtorfitApi::class)
class _AuthorizationApiImpl(private val _ktorfit: Ktorfit): AuthorizationApi {
  
    /**
     * Built once from the same Ktorfit instance, so both calls use its client and registered
     * converters.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)
    override suspend fun licensedFeatureCheck(request: LicensedFeatureCheckApiRequest): ApiResponse<Boolean> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                // The path is appended without adding a separator, so the base URL must already
                // end with a slash.
                takeFrom(_ktorfit.baseUrl + "Services/General/Authorization/LicensedFeatureCheck")
            }
            val body: Any? = request
            when (body) {
                null -> {
                    this.body = NullBody
                    bodyType = TypeInfo(LicensedFeatureCheckApiRequest::class, try {
                        typeOf<LicensedFeatureCheckApiRequest>()
                    } catch (_: Throwable) {
                        null
                    })
                }
                is OutgoingContent -> {
                    // Content that is already OutgoingContent is sent as it is, and the null body
                    // type tells the client not to serialize it again.
                    this.body = body
                    bodyType = null
                }
                else -> {
                    this.body = body
                    // The runtime class is always kept. If typeOf fails on a platform, the full
                    // KType falls back to null instead of failing the call.
                    bodyType = TypeInfo(LicensedFeatureCheckApiRequest::class, try {
                        typeOf<LicensedFeatureCheckApiRequest>()
                    } catch (_: Throwable) {
                        null
                    })
                }
            }
        }
        // Describes ApiResponse<Boolean> with its generic argument, so the converter can pick how
        // to decode it.
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<Boolean>>())
        // Both type arguments are the same, so no extra conversion step applies. The non-null
        // assertion throws if the helper returns null.
        return _helper.suspendRequest<ApiResponse<Boolean>, ApiResponse<Boolean>>(_typeData, _ext)!!
    }
    /**
     * Follows the same steps as licensedFeatureCheck and differs only in path, request type and
     * response type.
     */
    override suspend fun licensedServicesCheck(request: LicensedServicesCheckApiRequest): LicensedServicesCheckApiResponse {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/General/Authorization/LicensedServicesCheck")
            }
            val body: Any? = request
            when (body) {
                null -> {
                    this.body = NullBody
                    bodyType = TypeInfo(LicensedServicesCheckApiRequest::class, try {
                        typeOf<LicensedServicesCheckApiRequest>()
                    } catch (_: Throwable) {
                        null
                    })
                }
                is OutgoingContent -> {
                    this.body = body
                    bodyType = null
                }
                else -> {
                    this.body = body
                    bodyType = TypeInfo(LicensedServicesCheckApiRequest::class, try {
                        typeOf<LicensedServicesCheckApiRequest>()
                    } catch (_: Throwable) {
                        null
                    })
                }
            }
        }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<LicensedServicesCheckApiResponse>())
        // Returns the decoded response model directly, and it throws if the helper produces null.
        return _helper.suspendRequest<LicensedServicesCheckApiResponse, LicensedServicesCheckApiResponse>(_typeData, _ext)!!
    }
}
