/*
 * Fetches login links with a GET request to the general oauth2 loginlinks endpoint and sends no
 * body. Unlike the AMS services, it returns the decoded LoginLinksResponse directly rather than
 * wrapped in ApiResponse.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.models.LoginLinksResponse
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Implementation of [LoginLinksApi].
 */
public class _LoginLinksApiImpl(
    private val _ktorfit: Ktorfit,
) : LoginLinksApi {
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    public override suspend fun getLoginLinks(): LoginLinksResponse {
        val _ext: (HttpRequestBuilder) -> Unit = {
            it.method = HttpMethod.parse("GET")
            it.url { takeFrom(_ktorfit.baseUrl + "Services/general/oauth2/loginlinks") }
        }

        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<LoginLinksResponse>())
        // If the helper yields null, the !! turns it into a NullPointerException, so callers never
        // receive a null result.
        return _helper.suspendRequest<LoginLinksResponse>(_typeData, _ext)!!
    }
}
