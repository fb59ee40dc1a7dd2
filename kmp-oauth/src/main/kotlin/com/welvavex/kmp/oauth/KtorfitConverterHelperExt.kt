package com.welvavex.kmp.oauth

import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.util.reflect.typeInfo

/**
 * The checked-in `_OAuthApiImpl` calls `suspendRequest(httpClient) { ... }` without the type
 * information the served Ktorfit runtime asks for. This hands the request on to the runtime's own
 * helper (same client, same response converters) with the type taken from the expected return type.
 */
@OptIn(InternalKtorfitApi::class)
internal suspend inline fun <reified T> KtorfitConverterHelper.suspendRequest(
    httpClient: HttpClient,
    noinline requestBuilder: HttpRequestBuilder.() -> Unit,
): T = suspendRequest<T>(httpClient, requestBuilder, typeInfo<T>()) as T
