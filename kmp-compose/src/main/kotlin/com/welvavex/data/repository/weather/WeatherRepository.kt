package com.welvavex.data.repository.weather

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** The setting naming the weather service; by default the local stand-in (stubs/model-service). */
const val WEATHER_URL_PROPERTY = "kmpcompose.weather.url"

/** A place the weather is asked for: a named place from a search, or a position. */
@Serializable
data class LocalWeatherLocation(
    val cityState: String? = null,
    val country: String? = null,
    val latitude: Double,
    val longitude: Double,
) {
    /** "latitude,longitude", as the weather service takes a position. */
    val coordinates: String get() = "$latitude,$longitude"
}

/** The current weather at a place, each value as a form's weather field shows it. */
@Serializable
data class LocalWeatherData(
    val locationCityState: String? = null,
    val condition: String? = null,
    val temperatureC: String? = null,
    val temperatureF: String? = null,
    val temperatureHighLowC: String? = null,
    val temperatureHighLowF: String? = null,
    val humidity: String? = null,
    val windSpeedKPH: String? = null,
    val windSpeedMPH: String? = null,
    val windDirection: String? = null,
    val precipitationMM: String? = null,
    val precipitationInches: String? = null,
    val precipitationPercent: String? = null,
)

/** Where the weather fields of the open form stand. */
data class WeatherInformationState(
    val location: LocalWeatherLocation? = null,
    val weatherData: LocalWeatherData? = null,
    val locations: List<LocalWeatherLocation> = emptyList(),
    val searchText: String = "",
)

/** The weather service the forms' weather fields read. */
interface WeatherRepositoryInterface {
    val weatherInformationState: StateFlow<WeatherInformationState>

    /** The current weather at "latitude,longitude"; null when the service cannot say. */
    suspend fun getWeatherData(coordinates: String): LocalWeatherData?

    /** The places whose name contains [searchText]. */
    suspend fun getWeatherLocationSearch(searchText: String): List<LocalWeatherLocation>
}

class WeatherRepository(
    private val baseUrl: String = System.getProperty(WEATHER_URL_PROPERTY)
        ?: System.getProperty("kmpcompose.modelService.url") ?: "http://127.0.0.1:8096/",
    private val client: HttpClient = HttpClient(CIO),
) : WeatherRepositoryInterface {
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    private val state = MutableStateFlow(WeatherInformationState())
    override val weatherInformationState: StateFlow<WeatherInformationState> = state

    private fun url(path: String) = baseUrl.trimEnd('/') + path

    override suspend fun getWeatherData(coordinates: String): LocalWeatherData? {
        val (latitude, longitude) = coordinates.split(',').map { it.trim().toDoubleOrNull() }.takeIf { it.size == 2 }
            ?: return null
        if (latitude == null || longitude == null) return null
        val response = client.get(url("/weather/current")) {
            parameter("latitude", latitude)
            parameter("longitude", longitude)
        }
        if (!response.status.isSuccess()) return null
        val data = json.decodeFromString(LocalWeatherData.serializer(), response.bodyAsText())
        state.value = state.value.copy(weatherData = data)
        return data
    }

    override suspend fun getWeatherLocationSearch(searchText: String): List<LocalWeatherLocation> {
        if (searchText.isBlank()) return emptyList()
        val response = client.get(url("/weather/locations")) { parameter("query", searchText) }
        if (!response.status.isSuccess()) return emptyList()
        val locations = json.decodeFromString(ListSerializer(LocalWeatherLocation.serializer()), response.bodyAsText())
        state.value = state.value.copy(locations = locations, searchText = searchText)
        return locations
    }
}
