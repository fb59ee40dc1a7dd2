/*
 * Implements ProjectApi by turning each suspend call into an HTTP GET against a path built on
 * _baseUrl, then handing that request to _helper, which runs it on _httpClient and converts the
 * response into the declared return type. Each method builds a request-configuring lambda that
 * sets the method and URL. Caller-supplied path segments pass through encodeURLPath, and optional
 * query parameters are added only when non-null. _baseUrl is joined by plain concatenation, so it
 * must end with a slash.
 */
package com.welvavex.kmp.ebuilder.api.services.project

import com.welvavex.kmp.ebuilder.api.models.project.Project
import com.welvavex.kmp.ebuilder.api.models.project.ProjectDetails
import com.welvavex.kmp.ebuilder.api.models.project.ProjectStatus
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

@Suppress("UNCHECKED_CAST","NAME_SHADOWING","UNUSED_ANONYMOUS_PARAMETER")
internal class _ProjectApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper
) : ProjectApi {
    override suspend fun getProjects(
      userId: String,
      accountId: String,
      projectStatusFilter: Int?,
      filter: String?,
      page: Int?
    ): List<Project> {
    val _ext = fun HttpRequestBuilder.() {
      method = HttpMethod.parse(method="GET")
      `url` {
        // For example, _baseUrl "base/", userId "a b" and accountId "7" give
        // base/users/a%20b/accounts/7/projects, with the space escaped by encodeURLPath.
        takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/accounts/" + accountId.encodeURLPath() + "/projects" + "")
        // A null argument leaves the parameter out entirely rather than sending an empty value;
        // projectStatusFilter 2 adds status=2.
        if (null != projectStatusFilter) {
          parameter(key="status", value=projectStatusFilter.toString())
        }
        if (null != filter) {
          parameter(key="filter", value=filter.toString())
        }
        if (null != page) {
          parameter(key="page", value=page.toString())
        }
      }
    }
    // The !! throws NullPointerException whenever the helper yields null, so callers never see a
    // null list.
    return _helper.suspendRequest<List<Project>>(_httpClient, _ext, typeInfo<List<Project>>())!!
    }

    override suspend fun getProjectStatuses(userId: String, accountId: String): Array<ProjectStatus> {
    val _ext = fun HttpRequestBuilder.() {
      method = HttpMethod.parse(method="GET")
      `url` {
        takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/accounts/" + accountId.encodeURLPath() + "/projectStatuses" + "")
      }
    }
    // The typeInfo argument must match the type parameter, so the converter decodes the body as an
    // Array, not a List.
    return _helper.suspendRequest<Array<ProjectStatus>>(_httpClient, _ext, typeInfo<Array<ProjectStatus>>())!!
    }

    override suspend fun getProjectDetails(userId: String, projectId: String): ProjectDetails {
    val _ext = fun HttpRequestBuilder.() {
      method = HttpMethod.parse(method="GET")
      `url` {
        // Details are addressed by user and project alone, with no account segment in the path.
        takeFrom(_baseUrl + "users/" + userId.encodeURLPath() + "/projects/" + projectId.encodeURLPath() + "")
      }
    }
    return _helper.suspendRequest<ProjectDetails>(_httpClient, _ext, typeInfo<ProjectDetails>())!!
    }

    override suspend fun getAllProjectsDetails(
      userID: String,
      accountID: String,
      page: Int
    ): List<ProjectDetails> {
    val _ext = fun HttpRequestBuilder.() {
      method = HttpMethod.parse(method="GET")
      `url` {
        takeFrom(_baseUrl + "users/" + userID.encodeURLPath() + "/accounts/" + accountID.encodeURLPath() + "/allProjectDetails" + "")
        // page is non-null here, so it is sent on every call, unlike the optional page in
        // getProjects.
        parameter(key="page", value=page.toString())
      }
    }
    return _helper.suspendRequest<List<ProjectDetails>>(_httpClient, _ext, typeInfo<List<ProjectDetails>>())!!
    }

    override suspend fun getProjectImage(userID: String, projectID: String): HttpStatement {
    val _ext = fun HttpRequestBuilder.() {
      method = HttpMethod.parse(method="GET")
      `url` {
        // The image path extends the project-details path with a trailing projectImage segment.
        takeFrom(_baseUrl + "users/" + userID.encodeURLPath() + "/projects/" + projectID.encodeURLPath() + "/projectImage" + "")
      }
    }
    return _helper.suspendRequest<HttpStatement>(_httpClient, _ext, typeInfo<HttpStatement>())!!
    }
}
