/*
 * Sends the two GIS map service calls as POST requests through the Ktor client. Each call goes
 * through Ktorfit's converter helper, which performs it and converts the reply into an ApiResponse
 * holding a list of SimpleGisServiceInfo. Both methods append a fixed path to the base URL, and
 * only configuration sends a body.
 */
package com.welvavex.kmp.cityworks.api.services.gis

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.MapServiceConfiguration
import com.welvavex.kmp.cityworks.api.models.SimpleGisServiceInfo
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.setBody
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

internal class _MapServiceApiImpl(
  private val _baseUrl: String,
  private val _httpClient: io.ktor.client.HttpClient,
  private val _helper: KtorfitConverterHelper
) : MapServiceApi {
  /**
   * The trailing !! throws NullPointerException if the helper returns null instead of a converted
   * response.
   */
  override suspend fun configuration(request: MapServiceConfiguration):
      ApiResponse<List<SimpleGisServiceInfo>> = _helper.suspendRequest(_httpClient, {
      this.method = io.ktor.http.HttpMethod.Companion.parse(
        "POST"
      )
      url {
          // Plain string concatenation, so the base URL must end in a slash for the path segment
          // to join correctly.
          this@url.takeFrom(
              _baseUrl + "Services/GIS/MapService/Configuration")
      }
      val tmpBody3: Any? = request
      when(tmpBody3) {
          null -> {
              this.setBody(NullBody)
              this.bodyType = TypeInfo(MapServiceConfiguration::class,
                  typeOf<MapServiceConfiguration>()
              )
          }

          is OutgoingContent -> {
              // Already encoded content is sent unchanged; a null body type means no serializer
              // runs on it.
              this.setBody(tmpBody3)
              this.bodyType = null
          }

          else -> {
              this.setBody(tmpBody3)
              // The type info tells the client's content converter to serialize the request as
              // MapServiceConfiguration.
              this.bodyType = TypeInfo(MapServiceConfiguration::class,
                  typeOf<MapServiceConfiguration>()
              )
          }
      }
  },
			TypeInfo(ApiResponse::class,
	    	typeOf<ApiResponse<List<SimpleGisServiceInfo>>>()
			))!!

  /**
   * Sends no body, only the POST to the user path.
   */
  override suspend fun user(): ApiResponse<List<SimpleGisServiceInfo>> =
      _helper.suspendRequest(_httpClient, {
      this.method = io.ktor.http.HttpMethod.Companion.parse(
        "POST"
      )
      url { this@url.takeFrom(
          _baseUrl + "Services/GIS/MapService/User") }
  },
			TypeInfo(ApiResponse::class,
	    	typeOf<ApiResponse<List<SimpleGisServiceInfo>>>()
			))!!
}
