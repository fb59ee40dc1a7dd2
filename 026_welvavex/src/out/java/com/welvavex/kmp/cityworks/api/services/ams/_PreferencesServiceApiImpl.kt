/*
 * Sends preference requests to the AMS Preferences endpoints, one method per endpoint: Mobile,
 * User and Global. Each method takes the same path: it builds a POST request, forms the URL from
 * the Ktorfit base URL, and puts the request object in the body. It then records the full generic
 * return type and hands both to the shared converter helper, which runs the call and decodes the
 * response. No state changes between calls.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.Preference
import com.welvavex.kmp.cityworks.api.models.UserPreferences
import com.welvavex.kmp.cityworks.api.models.preferences.GlobalPreferencesApiRequest
import com.welvavex.kmp.cityworks.api.models.preferences.MobileApiRequest
import com.welvavex.kmp.cityworks.api.models.preferences.MobilePreferences
import com.welvavex.kmp.cityworks.api.models.preferences.UserApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

@Suppress(
    "USELESS_CAST", "UNCHECKED_CAST", "UNUSED_ANONYMOUS_PARAMETER", "RemoveExplicitTypeArguments",
    "PropertyName", "VARIABLE_IN_SINGLETON_WITHOUT_THREAD_LOCAL"
)
internal class _PreferencesServiceApiImpl(private val _ktorfit: Ktorfit) : PreferencesServiceApi {

    /**
     * Created once from the same Ktorfit instance and shared by all three methods to run requests
     * and convert responses.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend fun mobile(request: MobileApiRequest): ApiResponse<MobilePreferences> {
        // The URL is joined by plain string concatenation, so baseUrl must end in "/". For
        // example, base "x/" gives "x/Services/AMS/Preferences/Mobile", while base "x" makes the
        // segments run together.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Preferences/Mobile") }
            setBody(request)
        }


        // The full type is recorded here because generic arguments such as MobilePreferences are
        // erased at runtime, and converters need them to decode.
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<MobilePreferences>>())

        // If the helper returns null, !! throws NullPointerException instead of returning null.
        val _response = _helper.suspendRequest<ApiResponse<MobilePreferences>>(_typeData, _ext)!!
        return _response
    }

    override suspend fun user(request: UserApiRequest): ApiResponse<UserPreferences> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Preferences/User") }
            setBody(request)
        }


        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<UserPreferences>>())

        val _response = _helper.suspendRequest<ApiResponse<UserPreferences>>(_typeData, _ext)!!
        return _response
    }

    override suspend fun global(request: GlobalPreferencesApiRequest): ApiResponse<List<Preference>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Preferences/Global") }
            setBody(request)
        }


        // Keeps the List element type Preference for the decoder.
        val _typeData =
            TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<Preference>>>())

        val _response = _helper.suspendRequest<ApiResponse<List<Preference>>>(_typeData, _ext)!!
        return _response
    }
}
