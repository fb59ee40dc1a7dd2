/*
 * Implements UploadApi.upload by building a POST request in a lambda and running it through a
 * KtorfitConverterHelper bound to the given Ktorfit. The lambda sets URL, query, body and headers,
 * and a TypeData for File tells the helper how to convert the reply.
 */
package com.welvavex.kmp.ebuilder.api.services.upload

import com.welvavex.kmp.ebuilder.api.models.document.File
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo

/**
 *
 * @param _ktorfit [Ktorfit] The Ktorfit instance to create the the service.
 */
internal class _UploadApiImpl(
    private val _ktorfit: Ktorfit
) : UploadApi {
    /**
     * Built once per service instance; it executes requests and applies this Ktorfit's converters
     * to responses.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(
            ktorfit = _ktorfit,
        )

    override suspend fun upload(
        userId: String,
        projectId: String,
        rootFolderId: String,
        fileName: String,
        desc: String,
        body: OutgoingContent.ReadChannelContent,
    ): File {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.Companion.parse("POST")
        url {
            // baseUrl is joined by plain concatenation, so it must end with a slash; each id is
            // path-encoded, e.g. "a b" becomes "a%20b".
            takeFrom(_ktorfit.baseUrl + "users/${userId.toString().encodeURLPath()}/projects/${projectId.toString().encodeURLPath()}/folder/${rootFolderId.toString().encodeURLPath()}/upload")
            fileName?.let {  parameter("fileName", it.toString()) }
            desc?.let {  parameter("desc", it.toString()) }
        }
        setBody(body)
    headers {
        // Content type and length come from the body itself; when contentLength is null, no
        // Content-Length header is added.
        body.contentType?.let { append("Content-Type", it.toString()) }
        body.contentLength?.let { append("Content-Length", it.toString()) }
    }

        }

        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<File>())

         // The !! turns a null helper result into a NullPointerException rather than returning
         // null.
         val _result = _helper.suspendRequest<File, File>(_typeData, _ext)!!
      

        return _result
    }

}
