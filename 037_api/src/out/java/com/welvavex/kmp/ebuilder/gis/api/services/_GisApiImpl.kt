/*
 * Implements GisApi on top of Ktorfit. Each suspend method builds a Ktor request lambda that sets
 * the method, the URL from the Ktorfit baseUrl, and any query parameters or body. It pairs that
 * lambda with TypeData for the expected result and passes both to one shared
 * KtorfitConverterHelper, which runs the request and converts the response. Every result passes
 * through !!, so a null conversion result throws a NullPointerException instead of returning null.
 */
package com.welvavex.kmp.ebuilder.gis.api.services

import com.welvavex.kmp.ebuilder.gis.api.models.Location
import com.welvavex.kmp.ebuilder.gis.api.models.MapConfig
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.http.HttpMethod
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

class _GisApiImpl(
    private val _ktorfit: Ktorfit
) : GisApi {
    /**
     * Built once per instance from the injected Ktorfit and reused by every endpoint below.
     */
    private val _helper = KtorfitConverterHelper(_ktorfit)

    override suspend fun createLocation(location: Location): Long {
        val _body0: Any? = location
        val _requestBuilder0: HttpRequestBuilder.() -> Unit =  {
            this.method = HttpMethod.parse("POST")
            url {
                // The URL is joined by plain concatenation, so the baseUrl must end in a slash. A
                // base ending in "v1/" gives "v1/location", while one ending in "v1" would give
                // "v1location".
                takeFrom(this@_GisApiImpl._ktorfit.baseUrl + "location")
            }
            if (_body0 == null) {
                // A null body is sent as NullBody but still carries the Location type.
                body = NullBody
                bodyType = typeInfo<Location>()
            } else if (_body0 is OutgoingContent ) {
                // OutgoingContent is already encoded, so it is sent as is. Leaving bodyType null
                // keeps any converter from serializing it again.
                body = _body0
                bodyType = null
            } else {
                // Any other object carries typeInfo<Location>() so the client's serializer can
                // encode it by type.
                body = _body0
                bodyType = typeInfo<Location>()
            }
        }
        // TypeData tells the helper which result type to convert the response into; here the
        // created id comes back as a Long.
        val _typeData0 = TypeData.createTypeData(typeInfo = typeInfo<Long>())
        return this._helper.suspendRequest(_typeData0,_requestBuilder0)!!
    }

    override suspend fun getLocation(entityId: String, type: String): List<Location> {
        val _entityId0 = entityId
        val _type0 = type
        val _requestBuilder0: HttpRequestBuilder.() -> Unit = request@{
            this.method = HttpMethod.parse("GET")
            url {
                takeFrom(this@_GisApiImpl._ktorfit.baseUrl + "location")
                // These become query parameters, so entityId "7" and type "site" yield
                // location?entityId=7&type=site.
                if (_entityId0 != null) { this@request.parameter("entityId", _entityId0) }
                if (_type0 != null) { this@request.parameter("type", _type0) }
            }
        }
        val _typeData0 = TypeData.createTypeData(typeInfo = typeInfo<List<Location>>())
        return this._helper.suspendRequest(_typeData0,_requestBuilder0)!!
    }

    override suspend fun updateLocation(locationId: Long, location: Location) {
        val _body0: Any? = location
        val _requestBuilder0: HttpRequestBuilder.() -> Unit =  {
            this.method = HttpMethod.parse("PUT")
            url {
                // The id is turned into a URL-encoded path segment, so locationId 42 gives
                // location/42.
                takeFrom(this@_GisApiImpl._ktorfit.baseUrl + "location/${locationId.toString().encodeURLPath()}")
            }
            if (_body0 == null) {
                body = NullBody
                bodyType = typeInfo<Location>()
            } else if (_body0 is OutgoingContent ) {
                body = _body0
                bodyType = null
            } else {
                body = _body0
                bodyType = typeInfo<Location>()
            }
        }
        val _typeData0 = TypeData.createTypeData(typeInfo = typeInfo<Unit>())
        // The Unit result still passes through !!, so a null from the helper throws even though
        // the caller gets nothing back.
        val _nullError: Unit = this._helper.suspendRequest(_typeData0,_requestBuilder0)!!
        return _nullError
    }

    override suspend fun deleteLocation(locationId: Long): Boolean {
        val _requestBuilder0: HttpRequestBuilder.() -> Unit =  {
            this.method = HttpMethod.parse("DELETE")
            url {
                takeFrom(this@_GisApiImpl._ktorfit.baseUrl + "location/${locationId.toString().encodeURLPath()}")
            }
        }
        val _typeData0 = TypeData.createTypeData(typeInfo = typeInfo<Boolean>())
        // The response body is converted into the Boolean returned to the caller.
        return this._helper.suspendRequest(_typeData0,_requestBuilder0)!!
    }

    override suspend fun getAccountMapDefault(accountId: String): MapConfig {
        val _requestBuilder0: HttpRequestBuilder.() -> Unit =  {
            this.method = HttpMethod.parse("GET")
            url {
                // The account id is path-encoded, so an id "a b" becomes
                // maps/account/a%20b/default.
                takeFrom(this@_GisApiImpl._ktorfit.baseUrl + "maps/account/${accountId.encodeURLPath()}/default")
            }
        }
        val _typeData0 = TypeData.createTypeData(typeInfo = typeInfo<MapConfig>())
        return this._helper.suspendRequest(_typeData0,_requestBuilder0)!!
    }

    override suspend fun getUserMaps(userId: String): List<MapConfig> {
        val _requestBuilder0: HttpRequestBuilder.() -> Unit =  {
            this.method = HttpMethod.parse("GET")
            url {
                takeFrom(this@_GisApiImpl._ktorfit.baseUrl + "maps/user/${userId.encodeURLPath()}")
            }
        }
        // The whole response is converted into a list of MapConfig entries.
        val _typeData0 = TypeData.createTypeData(typeInfo = typeInfo<List<MapConfig>>())
        return this._helper.suspendRequest(_typeData0,_requestBuilder0)!!
    }
}
