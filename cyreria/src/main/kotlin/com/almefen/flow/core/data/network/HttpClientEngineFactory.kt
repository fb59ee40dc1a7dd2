/*
 * Each read of httpEngine creates a new, uncached OkHttp engine for Ktor.
 */
package com.almefen.flow.core.data.network

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp

class HttpClientEngineFactory  {
    val httpEngine: HttpClientEngine

        get() = OkHttp.create()
}
