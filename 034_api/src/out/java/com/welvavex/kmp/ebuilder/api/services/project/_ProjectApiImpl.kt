/*
 * Implements the ProjectApi interface on top of Ktorfit: each method builds a GET
 * request-configuration lambda and a TypeData describing the expected result, then passes both to
 * one shared converter helper that sends the suspend request and converts the response. Every URL
 * is built by appending path segments directly to the Ktorfit base URL, so that base must end with
 * a slash. The methods share no mutable state and can be called in any order.
 */
package com.welvavex.kmp.ebuilder.api.services.project

import com.welvavex.kmp.ebuilder.api.models.project.Project
import com.welvavex.kmp.ebuilder.api.models.project.ProjectDetails
import com.welvavex.kmp.ebuilder.api.models.project.ProjectStatus
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom

internal class _ProjectApiImpl(
    private val _ktorfit: de.jensklingenberg.ktorfit.Ktorfit,
) : ProjectApi {
    /**
     * Built once from the same Ktorfit instance whose baseUrl the methods read, so requests and
     * conversion use one configuration.
     */
    private val _helper: de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper =
            de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper(_ktorfit)

    override suspend fun getProjects(
        userId: String,
        accountId: String,
        projectStatusFilter: Int?,
        filter: String?,
        page: Int?
    ): List<Project> {
        // The helper applies this lambda to the request builder, so nothing is built until
        // suspendRequest runs.
        val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("GET")
            url {
                takeFrom(_ktorfit.baseUrl + "users/" + userId.toString().encodeURLPath() +
                        "/accounts/" + accountId.toString().encodeURLPath() + "/projects")
                // Each null argument leaves its query parameter out entirely. For example, status
                // 3 and page 2 with no filter give "?status=3&page=2".
                if (projectStatusFilter != null) {
                    parameter("status", projectStatusFilter.toString())
                }
                if (filter != null) {
                    parameter("filter", filter.toString())
                }
                if (page != null) {
                    parameter("page", page.toString())
                }
            }
        }
        // TypeData keeps the full generic type, List of Project, so the converter can decode the
        // element type and not only a raw list.
        val _typeData = de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(
                typeInfo = io.ktor.util.reflect.typeInfo<kotlin.collections.List<com.welvavex.kmp.ebuilder.api.models.project.Project>>())
        // The helper's result is nullable, and the non-null assertion turns a null result into a
        // NullPointerException instead of an empty list.
        return _helper.suspendRequest<kotlin.collections.List<com.welvavex.kmp.ebuilder.api.models.project.Project>>(_typeData,
                _ext)!!
    }

    /**
     * Same users/accounts prefix as getProjects, but with no query parameters, and the result is
     * decoded as an array.
     */
    override suspend fun getProjectStatuses(userId: String, accountId: String): Array<ProjectStatus>
            {
        val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("GET")
            url {
                takeFrom(_ktorfit.baseUrl + "users/" + userId.toString().encodeURLPath() +
                        "/accounts/" + accountId.toString().encodeURLPath() + "/projectStatuses")
            }
        }
        val _typeData = de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(
                typeInfo = io.ktor.util.reflect.typeInfo<kotlin.Array<com.welvavex.kmp.ebuilder.api.models.project.ProjectStatus>>())
        return _helper.suspendRequest<Array<ProjectStatus>>(_typeData, _ext)!!
    }

    /**
     * Keyed by user and project only, with no account segment in the path.
     */
    override suspend fun getProjectDetails(userId: String, projectId: String): ProjectDetails {
        val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("GET")
            url {
                takeFrom(_ktorfit.baseUrl + "users/" + userId.toString().encodeURLPath() +
                        "/projects/" + projectId.toString().encodeURLPath())
            }
        }
        val _typeData = de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(
                typeInfo = io.ktor.util.reflect.typeInfo<com.welvavex.kmp.ebuilder.api.models.project.ProjectDetails>())
        return _helper.suspendRequest<ProjectDetails>(_typeData, _ext)!!
    }

    /**
     * Uses the allProjectDetails path to fetch the details of every project under the account in a
     * single call.
     */
    override suspend fun getAllProjectsDetails(userID: String, accountID: String):
            List<ProjectDetails> {
        val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("GET")
            url {
                takeFrom(_ktorfit.baseUrl + "users/" + userID.toString().encodeURLPath() +
                        "/accounts/" + accountID.toString().encodeURLPath() +
                        "/allProjectDetails")
            }
        }
        val _typeData = de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(
                typeInfo = io.ktor.util.reflect.typeInfo<kotlin.collections.List<com.welvavex.kmp.ebuilder.api.models.project.ProjectDetails>>())
        return _helper.suspendRequest<kotlin.collections.List<com.welvavex.kmp.ebuilder.api.models.project.ProjectDetails>>(_typeData,
                _ext)!!
    }

    /**
     * Its result type is HttpStatement instead of a decoded model, so the caller gets a statement
     * to run and must read the image response from it.
     */
    override suspend fun getProjectImage(userID: String, projectID: String): HttpStatement {
        val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("GET")
            url {
                takeFrom(_ktorfit.baseUrl + "users/" + userID.toString().encodeURLPath() +
                        "/projects/" + projectID.toString().encodeURLPath() + "/projectImage")
            }
        }
        val _typeData = de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(
                typeInfo = io.ktor.util.reflect.typeInfo<io.ktor.client.statement.HttpStatement>())
        return _helper.suspendRequest<HttpStatement>(_typeData, _ext)!!
    }
}
