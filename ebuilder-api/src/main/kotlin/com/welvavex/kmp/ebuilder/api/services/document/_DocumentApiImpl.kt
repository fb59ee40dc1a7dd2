/*
 * Implements the document service calls as Ktor requests. Each method sets a verb and a URL made
 * of the base URL plus percent-encoded parameters, then the converter helper sends it and decodes
 * the response. The base URL must end in a slash because paths are appended directly. Only
 * updateDescription sends a body.
 */
package com.welvavex.kmp.ebuilder.api.services.document

import com.welvavex.kmp.ebuilder.api.models.document.FileDetail
import com.welvavex.kmp.ebuilder.api.models.document.Folder
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.http.takeFrom
import io.ktor.utils.io.InternalAPI
import io.ktor.util.reflect.typeInfo

public class _DocumentApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper,
) : DocumentApi {
  /**
   * The !! turns a null result from the helper into a NullPointerException rather than returning
   * null.
   */
  public override suspend fun getFolder(
    userId: String,
    projectId: String,
    folderId: String,
  ): Folder = _helper.suspendRequest<Folder>(httpClient = _httpClient, requestBuilder = {
      this.method = HttpMethod.parse(method = "GET")
      url {
        // With userId u1, projectId p2 and folderId f3, the base URL is followed by
        // users/u1/projects/p2/folder/f3.
        takeFrom("${_baseUrl}users/${userId.toString().encodeURLPath()}/projects/${projectId.toString().encodeURLPath()}/folder/${folderId.toString().encodeURLPath()}")
      }
    }, typeInfo = typeInfo<Folder>())!!

  /**
   * Uses the folderHierarchy route rooted at rootFolderId, but the response is still decoded as
   * one Folder.
   */
  public override suspend fun getFolderHierarchy(
    userId: String,
    projectId: String,
    rootFolderId: String,
  ): Folder = _helper.suspendRequest<Folder>(httpClient = _httpClient, requestBuilder = {
      this.method = HttpMethod.parse(method = "GET")
      url {
        takeFrom("${_baseUrl}users/${userId.toString().encodeURLPath()}/projects/${projectId.toString().encodeURLPath()}/folderHierarchy/${rootFolderId.toString().encodeURLPath()}")
      }
    }, typeInfo = typeInfo<Folder>())!!

  public override suspend fun renameFile(
    userID: String,
    projectID: String,
    objectID: String,
    newName: String,
  ): Unit = _helper.suspendRequest<Unit>(httpClient = _httpClient, requestBuilder = {
      this.method = HttpMethod.parse(method = "PUT")
      url {
        // The new name travels in the path, not a body, so it is percent-encoded like the ids.
        takeFrom("${_baseUrl}users/${userID.toString().encodeURLPath()}/projects/${projectID.toString().encodeURLPath()}/file/${objectID.toString().encodeURLPath()}/rename/${newName.toString().encodeURLPath()}")
      }
    }, typeInfo = typeInfo<Unit>())!!

  /**
   * The opt-in is required because assigning body directly is marked internal in Ktor.
   */
  @OptIn(InternalAPI::class)
  public override suspend fun updateDescription(
    userID: String,
    projectID: String,
    objectID: String,
    description: FileDetail,
  ): Unit = _helper.suspendRequest<Unit>(httpClient = _httpClient, requestBuilder = {
      this.method = HttpMethod.parse(method = "PUT")
      url {
        takeFrom("${_baseUrl}users/${userID.toString().encodeURLPath()}/projects/${projectID.toString().encodeURLPath()}/file/${objectID.toString().encodeURLPath()}/update")
      }
      val tmpBody: Any? = description
      if (tmpBody == null) {
          this.body = NullBody
          this.bodyType = typeInfo<FileDetail>()
      } else if (tmpBody is OutgoingContent) {
          this.body = tmpBody
          this.bodyType = null
      } else {
          // Any other object is paired with FileDetail type info so the client's serializer can
          // encode it.
          this.body = tmpBody
          this.bodyType = typeInfo<FileDetail>()
      }
    }, typeInfo = typeInfo<Unit>())!!
}
