/*
 * Declares the HTTP endpoints for location records and map configurations as suspend functions.
 * The Ktorfit annotations give each one its method, relative path, query parameters and request
 * body, and the implementation class turns every call into a request against a base URL.
 */
package com.welvavex.kmp.ebuilder.gis.api.services

import com.welvavex.kmp.ebuilder.gis.api.models.Location
import com.welvavex.kmp.ebuilder.gis.api.models.MapConfig
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.DELETE
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.PUT
import de.jensklingenberg.ktorfit.http.Path
import de.jensklingenberg.ktorfit.http.Query

interface GisApi {

  @POST("location")
  suspend fun createLocation(@Body location: Location): Long

  /**
   * Both query parameters are required Strings, so every lookup sends entityId and type, and the
   * result is a list, so zero or more matching locations decode.
   */
  @GET("location")
  suspend fun getLocation(
    @Query("entityId") entityId: String,
    @Query("type") type: String
  ): List<Location>

  @PUT("location/{locationId}")
  suspend fun updateLocation(
    @Path("locationId") locationId: Long,
    @Body location: Location
  )

  @DELETE("location/{locationId}")
  suspend fun deleteLocation(@Path("locationId") locationId: Long): Boolean

  @GET("maps/account/{accountId}/default")
  suspend fun getAccountMapDefault(@Path("accountId") accountId: String): MapConfig

  @GET("maps/user/{userId}")
  suspend fun getUserMaps(@Path("userId") userId: String): List<MapConfig>
}
