/*
 * Implements the project HTTP calls on top of a Ktorfit instance. Each public suspend method pairs
 * a private URLBuilder extension with a GET request. The extension builds an absolute URL from the
 * Ktorfit base URL plus path-encoded IDs. The request goes through one shared
 * KtorfitConverterHelper, which converts the response to the method's declared type. Both the
 * factory function and the provider class at the end build this same implementation from a
 * Ktorfit.
 */
package com.welvavex.kmp.ebuilder.api.services.project

import com.welvavex.kmp.ebuilder.api.models.project.Project
import com.welvavex.kmp.ebuilder.api.models.project.ProjectDetails
import com.welvavex.kmp.ebuilder.api.models.project.ProjectStatus

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _ProjectApiImpl : ProjectApi {
  public constructor(_ktorfit: Ktorfit) {
    this._ktorfit = _ktorfit
    // The helper wraps the same Ktorfit whose baseUrl the URL builders read, so the requests and
    // their URLs use one configuration.
    this._helper = KtorfitConverterHelper(this._ktorfit)
  }

  private val _ktorfit: Ktorfit

  private val _helper: KtorfitConverterHelper

  private fun URLBuilder.applyProjectsUrl(
    userId: String,
    accountId: String,
    projectStatusFilter: Int?,
    filter: String?,
    page: Int?,
    builder: HttpRequestBuilder,
    it: URLBuilder,
  ) {
    // The base URL is concatenated without a separator, so it must end with a slash. Each ID is
    // path-encoded, so a userId of "a b" appears as "a%20b".
    takeFrom("${_ktorfit.baseUrl}users/${userId.encodeURLPath()}/accounts/${accountId.encodeURLPath()}/projects")
    // Each query parameter is added to the request builder only when it is non-null, so an omitted
    // filter sends no key at all. For example, page 2 with no other filters yields ?page=2.
    if (projectStatusFilter != null) {
      builder.parameter("status",projectStatusFilter.toString())
    }
    if (filter != null) {
      builder.parameter("filter",filter.toString())
    }
    if (page != null) {
      builder.parameter("page",page.toString())
    }
  }

  /**
   * The trailing !! throws a NullPointerException if the helper returns null, so callers always
   * receive a non-null list.
   */
  override suspend fun getProjects(
    userId: String,
    accountId: String,
    projectStatusFilter: Int?,
    filter: String?,
    page: Int?,
  ) = _helper.suspendRequest<List<Project>>(TypeData.createTypeData(typeInfo = typeInfo<List<Project>>())) {
    method = HttpMethod.parse("GET")
    url({
      applyProjectsUrl(userId, accountId, projectStatusFilter, filter, page, this@suspendRequest, it)
    })
  }!!

  private fun URLBuilder.applyProjectStatusesUrl(
    userId: String,
    accountId: String,
    it: URLBuilder,
  ) {
    takeFrom("${_ktorfit.baseUrl}users/${userId.encodeURLPath()}/accounts/${accountId.encodeURLPath()}/projectStatuses")
  }

  override suspend fun getProjectStatuses(userId: String, accountId: String) =
      _helper.suspendRequest<Array<ProjectStatus>>(TypeData.createTypeData(typeInfo = typeInfo<Array<ProjectStatus>>())) {
    method = HttpMethod.parse("GET")
    url({
      applyProjectStatusesUrl(userId, accountId, it)
    })
  }!!

  private fun URLBuilder.applyProjectDetailsUrl(
    userId: String,
    projectId: String,
    it: URLBuilder,
  ) {
    takeFrom("${_ktorfit.baseUrl}users/${userId.encodeURLPath()}/projects/${projectId.encodeURLPath()}")
  }

  override suspend fun getProjectDetails(userId: String, projectId: String) =
      _helper.suspendRequest<ProjectDetails>(TypeData.createTypeData(typeInfo = typeInfo<ProjectDetails>())) {
    method = HttpMethod.parse("GET")
    url({
      applyProjectDetailsUrl(userId, projectId, it)
    })
  }!!

  private fun URLBuilder.applyAllProjectsDetailsUrl(
    userID: String,
    accountID: String,
    it: URLBuilder,
  ) {
    takeFrom("${_ktorfit.baseUrl}users/${userID.encodeURLPath()}/accounts/${accountID.encodeURLPath()}/allProjectDetails")
  }

  override suspend fun getAllProjectsDetails(userID: String, accountID: String) =
      _helper.suspendRequest<List<ProjectDetails>>(TypeData.createTypeData(typeInfo = typeInfo<List<ProjectDetails>>())) {
    method = HttpMethod.parse("GET")
    url({
      applyAllProjectsDetailsUrl(userID, accountID, it)
    })
  }!!

  private fun URLBuilder.applyProjectImageUrl(
    userID: String,
    projectID: String,
    it: URLBuilder,
  ) {
    takeFrom("${_ktorfit.baseUrl}users/${userID.encodeURLPath()}/projects/${projectID.encodeURLPath()}/projectImage")
  }

  /**
   * Requests an HttpStatement type instead of a decoded model, so the response is not converted
   * into a project object.
   */
  override suspend fun getProjectImage(userID: String, projectID: String) =
      _helper.suspendRequest<HttpStatement>(TypeData.createTypeData(typeInfo = typeInfo<HttpStatement>())) {
    method = HttpMethod.parse("GET")
    url({
      applyProjectImageUrl(userID, projectID, it)
    })
  }!!
}

public fun Ktorfit.createProjectApi(): ProjectApi = _ProjectApiImpl(this)

/**
 * Returns the same implementation as createProjectApi, exposed through Ktorfit's ClassProvider
 * interface.
 */
public class _ProjectApiProvider : ClassProvider<ProjectApi> {
  override fun create(_ktorfit: Ktorfit): ProjectApi = _ProjectApiImpl(_ktorfit)

}
