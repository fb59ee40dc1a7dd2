/*
 * Keeps the weather state for a domain item screen. It resolves a location, either the one passed
 * in or the device's latest fix, fetches weather for it, runs a debounced location search, and
 * copies a chosen weather result into the item's weather-typed attribute fields. Two state flows
 * are shared: _weatherInformationState holds the fetched data, search text and search results, and
 * _domainItemUiState supplies the attributes and pages that field updates read. Fetching weather,
 * choosing data and clearing the search each empty the search result list.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData.WeatherFieldType
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.weather.LocalWeatherData
import com.welvavex.data.repository.weather.LocalWeatherLocation
import com.welvavex.data.repository.weather.WeatherRepositoryInterface
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.permissions.Permission
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.kmp.util.errorLog
import com.welvavex.location.UnityLocationManagerInterface
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class DomainItemViewModel(
    locationManager: UnityLocationManagerInterface,
    connectivityUtil: ConnectivityUtil,
    permissions: PermissionsController,
    weatherRepository: WeatherRepositoryInterface,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    private val locationManager: UnityLocationManagerInterface = locationManager
    private val connectivityUtil: ConnectivityUtil = connectivityUtil
    private val permissionsController: PermissionsController = permissions
    private val weatherRepository: WeatherRepositoryInterface = weatherRepository
    /**
     * Holds the weather data, search text, search results and selection; the fetch, choose and
     * search methods all write to it through update.
     */
    internal val _weatherInformationState = MutableStateFlow(WeatherInformationState())
    /**
     * Delay before a search runs, so only text left unchanged for half a second reaches the
     * repository.
     */
    private val debounceTimeMillis = 500L // milliseconds
    /**
     * The current pending or running search; only one is kept, and each new search or clear
     * cancels the previous one.
     */
    private var searchJob: Job? = null
    internal val _domainItemUiState = MutableStateFlow(DomainItemUiState())
    val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState.asStateFlow()

    // User wants to get weather information for a location
    suspend fun getWeatherInformationForLocation(location: LocalWeatherLocation?, isUsingCurrentLocation: Boolean): LocalWeatherData? {
            // With no location given, the device location is used, and the return inside run exits
            // the whole method with null before any state changes.
            val locationToUse = location ?: run {
                // Parsed as offline OR (neither fine nor coarse location granted); either
                // permission alone is enough when connected.
                if (!connectivityUtil.isConnected.value || !permissionsController.isPermissionGranted(Permission.LOCATION) && !permissionsController.isPermissionGranted(Permission.COARSE_LOCATION)){
                    return null
                }

                // The last entry of the latest location data is taken as the newest point, with x
                // as longitude and y as latitude.
                val currentLocation = locationManager.getLatestLocation()?.data?.lastOrNull()
                val lng = currentLocation?.x
                val lat = currentLocation?.y
                
                if (currentLocation == null || lng == null || lat == null) {
                    null
                } else {
                    LocalWeatherLocation(lat = lat, lng = lng)
                }
            } ?: return null

            val weatherData = try {
                weatherRepository.getWeatherData(locationToUse.getCoordinates())
            } catch (exception: CancellationException) {
                // Cancellation is rethrown so the caller's coroutine still stops, instead of the
                // cancellation being logged as a fetch error.
                throw exception
            } catch (exception: Exception) {
                errorLog("Error fetching weather data: ${exception.message}", exception)
                null
            }
    
            // Runs even when the fetch failed, so a failed fetch leaves weatherData null while the
            // results are still cleared and cityState set.
            _weatherInformationState.update {
                it.copy(
                    weatherData = weatherData,
                    isUsingCurrentLocation = isUsingCurrentLocation, 
                    weatherLocations = emptyList(), // Clear the search results
                    cityState = locationToUse.cityState
                )
            }
            return weatherData
    }
    
    // When the weather location/data is chosen, update the weather fields
    suspend fun updateWeatherFields(pageIndex: Int, weatherData: LocalWeatherData, overwriteFields: Boolean) {
        _weatherInformationState.update {
            it.copy(
                selectedWeatherData = weatherData,
                weatherDataChosen = true,
                weatherLocations = emptyList(),
                weatherData = weatherData,
                searchText = null
            )
        }
        
        // An index with no visible page gives an empty field list, so no attribute passes the
        // filter and nothing is written.
        val attributesPage = domainItemUiState.value.attributes.getVisiblePageAtIndex(pageIndex)
        val fieldsOnThisPage = attributesPage?.fields ?: emptyList()
        
        // Only attributes with a weather type other than NONE whose column is on this page are
        // updated.
        _domainItemUiState.value.attributes.domainItemAttributes?.values?.filter { attribute ->
            attribute.config?.weatherFieldType != null && attribute.config?.weatherFieldType != WeatherFieldType.NONE &&
                fieldsOnThisPage.contains(attribute.columnName)
        }?.forEach {
            // Any type not listed here maps to null, which can then be written as an empty value.
            val value = when(it.config?.weatherFieldType) {
                WeatherFieldType.LOCATION_CITY_STATE ->  weatherData.locationCityState
                WeatherFieldType.TEMPERATURE_F -> weatherData.temperatureF
                WeatherFieldType.TEMPERATURE_C -> weatherData.temperatureC
                WeatherFieldType.TEMPERATURE_HIGH_LOW_F -> weatherData.temperatureHighLowF
                WeatherFieldType.TEMPERATURE_HIGH_LOW_C -> weatherData.temperatureHighLowC
                WeatherFieldType.CONDITION -> weatherData.condition
                WeatherFieldType.PRECIPITATION_INCHES -> weatherData.precipitationInches
                WeatherFieldType.PRECIPITATION_MM -> weatherData.precipitationMM
                WeatherFieldType.PRECIPITATION_PERCENT -> weatherData.precipitationPercent
                WeatherFieldType.HUMIDITY -> weatherData.humidity
                WeatherFieldType.WIND_SPEED_MPH -> weatherData.windSpeedMPH
                WeatherFieldType.WIND_SPEED_KPH -> weatherData.windSpeedKPH
                WeatherFieldType.WIND_DIRECTION -> weatherData.windDirection
                null -> null
                else -> null
            }

            // With overwriteFields false, a field holding "72" keeps it, while a field holding
            // null or "" receives the new weather value.
            if(!overwriteFields && it.value != null && !(it.value as? String).isNullOrEmpty()){
                // We have a value and we're not overwriting
            } else {
                updateField(it.columnName, value)
            }
        }
    }

    // User searched for a weather location in the UI, update the UI
    fun getWeatherLocations(searchText: String) {
        // The text is stored before the delay so the delayed job can compare against the newest
        // text.
        _weatherInformationState.update { it.copy(searchText = searchText) }

        // Cancel the previous search job if any
        searchJob?.cancel()

        // Start a new search job
        searchJob = viewModelScope.launch {
            // If "Bos" is followed by "Bost" within 500 ms, the first job is cancelled during this
            // delay and only "Bost" is searched.
            delay(debounceTimeMillis)
            // Skip the search if the text changed while waiting
            if (searchText != weatherInformationState.value.searchText) {
                return@launch
            }
            val weatherLocations = try {
                weatherRepository.getWeatherLocationSearch(searchText)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                errorLog("Error fetching weather locations: ${e.message}", e)
                // A failed search shows an empty result list rather than keeping older results.
                emptyList()
            }
            _weatherInformationState.update { it.copy(weatherLocations = weatherLocations) }
        }
    }
    /**
     * A search still waiting or awaiting the repository is cancelled, so it cannot refill the
     * cleared list.
     */
    fun clearWeatherLocationSearch() {
        searchJob?.cancel()
        // Resetting searchText to null also makes any search that is still delayed fail its text
        // comparison.
        _weatherInformationState.update { it.copy(weatherLocations = emptyList(), searchText = null) }
    }
}
