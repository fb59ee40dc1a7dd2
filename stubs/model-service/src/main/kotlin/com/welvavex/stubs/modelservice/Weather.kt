// Stand-in for the weather service that kmp-compose's weather repository asks (a form's weather fields):
// the current weather at a position and a place search. The weather is a plain model, not a forecast:
// temperature from latitude, season and hour; wind, humidity and rain from a hash of the position and
// the day, so one place on one day always gets the same answer. Places come from a small seed list.
package com.welvavex.stubs.modelservice

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt

internal object Weather {
    class Place(val cityState: String, val country: String, val latitude: Double, val longitude: Double)

    val places = listOf(
        Place("Boulder, CO", "US", 40.015, -105.2705),
        Place("Denver, CO", "US", 39.7392, -104.9903),
        Place("Westminster, CO", "US", 39.8367, -105.0372),
        Place("Austin, TX", "US", 30.2672, -97.7431),
        Place("Portland, OR", "US", 45.5152, -122.6784),
        Place("Portland, ME", "US", 43.6591, -70.2568),
        Place("Chennai, TN", "IN", 13.0827, 80.2707),
    )

    private val dry = listOf("Sunny", "Partly cloudy", "Cloudy", "Clear")
    private val wet = listOf("Light rain", "Showers")
    private val directions = listOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")

    /** The places whose name contains [query] (case-insensitive). */
    fun search(query: String): JsonArray = JsonArray(
        places.filter { it.cityState.contains(query.trim(), ignoreCase = true) }.map { place ->
            buildJsonObject {
                put("cityState", place.cityState)
                put("country", place.country)
                put("latitude", place.latitude)
                put("longitude", place.longitude)
            }
        }
    )

    /** The current weather at the position, named after the nearest seed place. */
    fun current(latitude: Double, longitude: Double, now: ZonedDateTime = ZonedDateTime.now(ZoneOffset.UTC)): JsonObject {
        val nearest = places.minBy { (it.latitude - latitude) * (it.latitude - latitude) + (it.longitude - longitude) * (it.longitude - longitude) }
        val day = LocalDate.from(now).dayOfYear
        val seed = abs((latitude * 1000).roundToInt() * 31 + (longitude * 1000).roundToInt() * 17 + day * 7)
        // Warmer near the equator and in the hemisphere's summer; a daily swing of +-5 degrees.
        val season = cos(2 * Math.PI * (day - if (latitude >= 0) 196 else 15) / 365.0)
        val mean = 27.0 - abs(latitude) * 0.45 + season * 10.0
        val hourSwing = -cos(2 * Math.PI * (now.hour + longitude / 15.0 - 3) / 24.0) * 5.0
        val temperatureC = mean + hourSwing
        val highC = mean + 5.0
        val lowC = mean - 5.0
        val rainPercent = (seed % 10) * 10
        val rainMm = if (rainPercent >= 60) (seed % 7) * 0.8 else 0.0
        val windKph = 5.0 + seed % 30
        fun fahrenheit(celsius: Double) = celsius * 9 / 5 + 32
        fun one(d: Double) = (d * 10).roundToInt() / 10.0
        return buildJsonObject {
            put("locationCityState", nearest.cityState)
            put("condition", if (rainMm > 0) wet[seed % wet.size] else dry[seed % dry.size])
            put("temperatureC", one(temperatureC))
            put("temperatureF", one(fahrenheit(temperatureC)))
            put("temperatureHighLowC", "${highC.roundToInt()}° / ${lowC.roundToInt()}°")
            put("temperatureHighLowF", "${fahrenheit(highC).roundToInt()}° / ${fahrenheit(lowC).roundToInt()}°")
            put("humidity", 30 + seed % 60)
            put("windSpeedKPH", windKph)
            put("windSpeedMPH", one(windKph / 1.609344))
            put("windDirection", directions[seed % directions.size])
            put("precipitationMM", one(rainMm))
            put("precipitationInches", (rainMm / 25.4 * 100).roundToInt() / 100.0)
            put("precipitationPercent", rainPercent)
        }
    }
}
