/*
 * Turns four document operations into HTTP requests run through Ktorfit's converter helper. Each
 * method builds a lambda that sets the verb and a URL, which is the base URL plus fixed segments
 * and encoded path arguments. It passes that lambda and the expected result type to the helper,
 * which sends the request and converts the reply. The GET calls decode a Folder, and the PUT calls
 * expect Unit; only updateDescription sends a body.
 */
package com.welvavex.kmp.ebuilder.api.services.document

import com.welvavex.kmp.ebuilder.api.models.document.FileDetail
import com.welvavex.kmp.ebuilder.api.models.document.Folder
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

class _DocumentApiImpl(
    private val _ktorfit: Ktorfit,
) : DocumentApi {

    /**
     * Built once from the same Ktorfit instance, so every call uses its client and converters.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend fun getFolder(userId: String, projectId: String, folderId: String): Folder {
        // The path is appended directly to baseUrl, so the base URL must end with a slash for
        // "users/" to start a new segment. For example, userId "a b", projectId "p" and folderId
        // "f" give baseUrl + "users/a%20b/projects/p/folder/f".
        val _ebFn: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("GET")
            this.url {
                takeFrom(
                    _ktorfit.baseUrl + "users/" +
                        "$userId".encodeURLPath() + "/projects/" +
                        "$projectId".encodeURLPath() + "/folder/" +
                        "$folderId".encodeURLPath()
                )
            }
        }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<Folder>())
        // The `!!` turns a null result from the helper into a NullPointerException instead of
        // returning null.
        return _helper.suspendRequest<Folder, Folder>(_typeData, _ebFn)!!
    }

    override suspend fun getFolderHierarchy(
        userId: String,
        projectId: String,
        rootFolderId: String,
    ): Folder {
        val _ebFn: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("GET")
            this.url {
                // Same as getFolder except for the "folderHierarchy" segment, where the last
                // argument names the root folder.
                takeFrom(
                    _ktorfit.baseUrl + "users/" +
                        "$userId".encodeURLPath() + "/projects/" +
                        "$projectId".encodeURLPath() + "/folderHierarchy/" +
                        "$rootFolderId".encodeURLPath()
                )
            }
        }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<Folder>())
        return _helper.suspendRequest<Folder, Folder>(_typeData, _ebFn)!!
    }

    override suspend fun renameFile(
        userID: String,
        projectID: String,
        objectID: String,
        newName: String,
    ) {
        val _ebFn: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("PUT")
            this.url {
                // The new name travels as an encoded path segment, not in a body, so the PUT sends
                // no content.
                takeFrom(
                    _ktorfit.baseUrl + "users/" +
                        "$userID".encodeURLPath() + "/projects/" +
                        "$projectID".encodeURLPath() + "/file/" +
                        "$objectID".encodeURLPath() + "/rename/" +
                        "$newName".encodeURLPath()
                )
            }
        }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<Unit>())
        return _helper.suspendRequest<Unit, Unit>(_typeData, _ebFn)!!
    }

    override suspend fun updateDescription(
        userID: String,
        projectID: String,
        objectID: String,
        description: FileDetail,
    ) {
        val _ebFn: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("PUT")
            this.url {
                takeFrom(
                    _ktorfit.baseUrl + "users/" +
                        "$userID".encodeURLPath() + "/projects/" +
                        "$projectID".encodeURLPath() + "/file/" +
                        "$objectID".encodeURLPath() + "/update"
                )
            }
            when (val _body: Any? = description) {
                null -> {
                    this.body = NullBody
                    this.bodyType = typeInfo<FileDetail>()
                }
                is OutgoingContent -> {
                    // Content that is already encoded is sent as it is, and a null bodyType means
                    // no converter serializes it again.
                    this.body = _body
                    this.bodyType = null
                }
                else -> {
                    // Any other value keeps its FileDetail type info, so the client's content
                    // negotiation can serialize it.
                    this.body = _body
                    this.bodyType = typeInfo<FileDetail>()
                }
            }
        }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<Unit>())
        return _helper.suspendRequest<Unit, Unit>(_typeData, _ebFn)!!
    }
}
