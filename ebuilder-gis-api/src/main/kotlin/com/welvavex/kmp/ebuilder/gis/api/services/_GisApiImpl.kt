/*
 * Implements GisApi by building each Ktor request directly and passing it to
 * KtorfitConverterHelper.suspendRequest, which sends it through the shared HttpClient and converts
 * the response to the type given by typeInfo. Every method follows the same order: set the HTTP
 * method, join the base URL with the endpoint path, add query parameters or a body, then assert
 * that the converted result is non-null. The three constructor values are read-only and are the
 * only state shared between calls.
 */
package com.welvavex.kmp.ebuilder.gis.api.services

import com.welvavex.kmp.ebuilder.gis.api.models.Location
import com.welvavex.kmp.ebuilder.gis.api.models.MapConfig
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Generated Implementation of [GisApi]
 */
class _GisApiImpl(private val _baseUrl: String, private val _httpClient: HttpClient, private val _helper: KtorfitConverterHelper) : GisApi {
    override suspend fun createLocation(location: Location): Long {
        // The !! turns a null converted result into a NullPointerException instead of handing null
        // to a caller that expects a Long.
        return _helper.suspendRequest(
            _httpClient, {
                method = io.ktor.http.HttpMethod.Companion.parse("POST")
                url {
                    // The path is appended with no separator, so a base URL ending in /api/ yields
                    // .../api/location, while a base URL without a trailing slash would merge the
                    // two segments.
                    takeFrom(_baseUrl + "location")
                }
                // A plain Location object is passed as the body, so turning it into request
                // content depends on how the HttpClient is configured for serialization.
                this.setBody(location)
            },
            typeInfo<Long>(),
        )!!
    }

    override suspend fun getLocation(entityId: String, type: String): List<Location> {
        return _helper.suspendRequest(
            _httpClient, {
                method = io.ktor.http.HttpMethod.Companion.parse("GET")
                url {
                    takeFrom(_baseUrl + "location")
                    entityId?.let {
                        // Query parameters are added after takeFrom, because takeFrom resets the
                        // whole URL. For example, entityId e1 and type pin produce
                        // location?entityId=e1&type=pin.
                        parameter("entityId", entityId.toString())
                    }

                    type?.let {
                        parameter("type", type.toString())
                    }

                }
            },
            typeInfo<List<Location>>(),
        )!!
    }

    override suspend fun updateLocation(locationId: Long, location: Location) {
        return _helper.suspendRequest(
            _httpClient, {
                method = io.ktor.http.HttpMethod.Companion.parse("PUT")
                url {
                    // The Long is turned into text and escaped as a path segment, so id 42 gives
                    // location/42.
                    takeFrom(_baseUrl + "location/" + locationId.toString().encodeURLPath())
                }
                this.setBody(location)
            },
            typeInfo<Unit>(),
        )!!
    }

    override suspend fun deleteLocation(locationId: Long): Boolean {
        return _helper.suspendRequest(
            _httpClient, {
                method = io.ktor.http.HttpMethod.Companion.parse("DELETE")
                url {
                    takeFrom(_baseUrl + "location/" + locationId.toString().encodeURLPath())
                }
            },
            typeInfo<Boolean>(),
        )!!
    }

    override suspend fun getAccountMapDefault(accountId: String): MapConfig {
        return _helper.suspendRequest(
            _httpClient, {
                method = io.ktor.http.HttpMethod.Companion.parse("GET")
                url {
                    // The escaped account id sits between fixed segments, so account acc1 requests
                    // maps/account/acc1/default.
                    takeFrom(_baseUrl + "maps/account/" + accountId.toString().encodeURLPath() + "/default")
                }
            },
            typeInfo<MapConfig>(),
        )!!
    }

    override suspend fun getUserMaps(userId: String): List<MapConfig> {
        return _helper.suspendRequest(
            _httpClient, {
                method = io.ktor.http.HttpMethod.Companion.parse("GET")
                url {
                    // Unlike the account lookup, this path ends at the id, so user u7 requests
                    // maps/user/u7.
                    takeFrom(_baseUrl + "maps/user/" + userId.toString().encodeURLPath())
                }
            },
            typeInfo<List<MapConfig>>(),
        )!!
    }
}
