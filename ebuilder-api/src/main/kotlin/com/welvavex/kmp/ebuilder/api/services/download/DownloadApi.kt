/*
 * Declares a streaming GET for one project file that returns an HttpStatement for the caller to
 * execute and read as a stream.
 */
package com.welvavex.kmp.ebuilder.api.services.download

import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.Headers
import de.jensklingenberg.ktorfit.http.Path
import de.jensklingenberg.ktorfit.http.Streaming

import io.ktor.client.statement.HttpStatement

interface DownloadApi {
    @GET("users/{userId}/projects/{projectId}/file/{objectId}/download")
    @Headers("ebRESTAPIVersion: 1.1")
    @Streaming
    suspend fun download(@Path("userId") userId: String, @Path("projectId") projectId: String, @Path( "objectId") objetId: String): HttpStatement
}
