package com.welvavex.trimbleconnect.api

import com.welvavex.trimbleconnect.api.models.ViewsResponse
import com.welvavex.trimbleconnect.api.repository.WelvavexConnectTokenExpiredException
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.readRawBytes
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The 3D model service: its address and the token of the signed-in user ([ACCESS_TOKEN], set once
 * the user has signed in from the settings). The address comes from the system property
 * `kmpcompose.modelService.url` and defaults to the local stand-in (stubs/model-service).
 */
object WelvavexConnectApi {
    var BASE_URL: String = System.getProperty("kmpcompose.modelService.url") ?: "http://127.0.0.1:8096/"
    var ACCESS_TOKEN: String = ""

    internal var httpClient: HttpClient = HttpClient(CIO)
    private val json = Json { ignoreUnknownKeys = true }

    @Serializable
    private data class ViewDto(
        val id: String,
        val name: String,
        val description: String? = null,
        val createdOn: String = "",
        val projectId: String = "",
        val thumbnail: String? = null,
    )

    /** The views of the user's projects, each with its thumbnail's bytes when it has one. */
    suspend fun getViews(): List<ViewsResponse> {
        val response = httpClient.get(url("views")) { if (ACCESS_TOKEN.isNotEmpty()) bearerAuth(ACCESS_TOKEN) }
        if (response.status == HttpStatusCode.Unauthorized) {
            throw WelvavexConnectTokenExpiredException(response.bodyAsText())
        }
        check(response.status.isSuccess()) { "views: HTTP ${response.status.value}" }
        return json.decodeFromString<List<ViewDto>>(response.bodyAsText()).map { view ->
            ViewsResponse(
                id = view.id,
                name = view.name,
                description = view.description,
                createdOn = view.createdOn,
                projectId = view.projectId,
                thumbnailByteArray = view.thumbnail?.let { thumbnailUrl ->
                    runCatching {
                        httpClient.get(thumbnailUrl).takeIf { it.status.isSuccess() }?.readRawBytes()
                    }.getOrNull()
                },
            )
        }
    }

    @Serializable
    private data class BcfTopicRequest(val title: String, val referenceId: String, val recordTypeId: String)

    @Serializable
    private data class BcfTopicDto(val guid: String, val url: String)

    /**
     * Raises a BCF topic for the record [externalId] of the record type [domainItemTypeId] and returns the
     * topic's address; null when the service refuses it (e.g. no one signed in to it).
     */
    suspend fun createBcfTopic(domainItemTypeId: String, externalId: String): String? {
        val response = httpClient.post(url("bcf/topics")) {
            if (ACCESS_TOKEN.isNotEmpty()) bearerAuth(ACCESS_TOKEN)
            contentType(ContentType.Application.Json)
            setBody(json.encodeToString(BcfTopicRequest.serializer(), BcfTopicRequest("$domainItemTypeId $externalId".trim(), externalId, domainItemTypeId)))
        }
        if (!response.status.isSuccess()) return null
        return json.decodeFromString<BcfTopicDto>(response.bodyAsText()).url
    }

    private fun url(path: String) = BASE_URL.trimEnd('/') + "/" + path
}
