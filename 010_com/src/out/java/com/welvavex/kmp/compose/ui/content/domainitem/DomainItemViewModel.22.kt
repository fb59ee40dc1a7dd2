/*
 * Keeps the state for a domain item screen: local weather lookups, a debounced search for weather
 * locations, and alert dialogs about tilt tolerance. Two private MutableStateFlows hold the state,
 * and read-only StateFlows expose them. Weather lookups and searches write their results into the
 * weather state. updateWeatherFields then copies a chosen LocalWeatherData into the weather-typed
 * attributes of one visible page. Searches share a single searchJob, so each new query or a clear
 * cancels the one still running.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.text.AnnotatedString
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
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * debounceTimeMillis is how long getWeatherLocations waits after a keystroke before it queries the
 * repository.
 */
class DomainItemViewModel(
    private val locationManager: UnityLocationManagerInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val permissionsController: PermissionsController,
    private val weatherRepository: WeatherRepositoryInterface,
    private val debounceTimeMillis: Long
) : ViewModel(), DbClient, SyncProgressListenerInterface  {

    /**
     * Only this class writes here, through update, so each change is an atomic copy of the current
     * state.
     */
    private val _weatherInformationState = MutableStateFlow(WeatherInformationState())
    val weatherInformationState: StateFlow<WeatherInformationState> = _weatherInformationState.asStateFlow()

    /**
     * Holds the most recent location search; getWeatherLocations replaces it and
     * clearWeatherLocationSearch cancels it.
     */
    private var searchJob: Job? = null

    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())
    val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState.asStateFlow()

    /**
     * Setting showGeneralDialog to null is how every button of the tolerance dialog closes it.
     */
    private val dismissAlertDialog: () -> Unit = {
        _domainItemUiState.update { current ->
            current.copy(showGeneralDialog = null)
        }
    }

    /**
     * Returns null without touching state when no location is passed and the device is offline,
     * has no location permission, or has no latest fix; otherwise the state is always updated,
     * even if the fetch fails.
     */
    suspend fun getWeatherInformationForLocation(location: LocalWeatherLocation?, isUsingCurrentLocation: Boolean): LocalWeatherData? {
        // Without an explicit location, fall back to the device's latest position
        val locationToUse = location ?: run {
            // Reads the connectivity value once at call time and does not wait for it to change.
            if (!connectivityUtil.isConnected().value) return null
            // Either fine or coarse location permission is enough.
            val locationGranted = permissionsController.isPermissionGranted(Permission.LOCATION) || permissionsController.isPermissionGranted(Permission.COARSE_LOCATION)
            if (!locationGranted) return null
            // Uses the last entry of the latest location's data; a null location, null data or an
            // empty list ends the call with null.
            val currentLocation = locationManager.getLatestLocation()?.data?.lastOrNull() ?: return null
            // The point's y becomes latitude and x becomes longitude, so x = -122.4, y = 37.8
            // gives latitude 37.8, longitude -122.4.
            LocalWeatherLocation(latitude = currentLocation.y, longitude = currentLocation.x)
        }
        val weatherData = try {
            weatherRepository.getWeatherData(locationToUse.coordinates)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            errorLog("Error fetching weather data: ${e.message}", e)
            null
        }
        // On failure weatherData is stored as null, but the location's cityState is still recorded
        // and any open search results are cleared.
        _weatherInformationState.update {
            it.copy(
                isUsingCurrentLocation = isUsingCurrentLocation,
                weatherLocations = emptyList(),
                locationCityState = locationToUse.cityState,
                weatherData = weatherData
            )
        }
        return weatherData
    }

    /**
     * Records the data as both applied and current, sets forceUpdateFields, and ends any search,
     * before writing the page's fields.
     */
    fun updateWeatherFields(pageIndex: Int, weatherData: LocalWeatherData, overwriteFields: Boolean) {
        _weatherInformationState.update {
            it.copy(
                appliedWeatherData = weatherData,
                forceUpdateFields = true,
                weatherLocations = emptyList(),
                weatherData = weatherData,
                searchText = null
            )
        }
        // Update each field based on the weather data
        val pageFields = domainItemUiState.value.attributes.getVisiblePageAtIndex(pageIndex)?.fields ?: emptyList()
        // Only attributes on the visible page at pageIndex are touched; if no page exists there,
        // pageFields is empty and no field changes.
        _domainItemUiState.value.attributes.domainItemAttributes?.values?.filter {
            it.config?.weatherFieldType != null && it.config?.weatherFieldType != WeatherFieldType.NONE &&
                pageFields.contains(it.columnName)
        }?.forEach { attribute ->
            val newValue: Any? = when (attribute.config?.weatherFieldType) {
                null -> null
                WeatherFieldType.WEATHER_TEMPERATURE_F -> weatherData.temperatureF
                WeatherFieldType.WEATHER_TEMPERATURE_C -> weatherData.temperatureC
                WeatherFieldType.WEATHER_TEMPERATURE_HILO_F -> weatherData.temperatureHighLowF
                WeatherFieldType.WEATHER_TEMPERATURE_HILO_C -> weatherData.temperatureHighLowC
                WeatherFieldType.WEATHER_WIND_SPEED_MPH -> weatherData.windSpeedMPH
                WeatherFieldType.WEATHER_WIND_SPEED_KPH -> weatherData.windSpeedKPH
                WeatherFieldType.WEATHER_WIND_DIRECTION -> weatherData.windDirection
                WeatherFieldType.WEATHER_CONDITION -> weatherData.condition
                WeatherFieldType.WEATHER_HUMIDITY -> weatherData.humidity
                WeatherFieldType.WEATHER_PRECIPITATION_IN -> weatherData.precipitationInches
                WeatherFieldType.WEATHER_PRECIPITATION_MM -> weatherData.precipitationMM
                WeatherFieldType.WEATHER_PRECIPITATION_PERCENT -> weatherData.precipitationPercent
                WeatherFieldType.WEATHER_LOCATION -> weatherData.locationCityState
                else -> null
            }
            // When not overwriting, a non-empty String value is kept. A non-String value counts as
            // empty because the cast gives null, so "72" is kept while an Int 72 is replaced.
            if (!overwriteFields && !(attribute.value as? String).isNullOrEmpty()) return@forEach
            updateField(
                columnName = attribute.columnName,
                newValue = newValue
            )
        }
    }

    /**
     * The text is stored at once, before the debounce, so the state reflects what the user typed
     * even if no search runs.
     */
    fun getWeatherLocations(searchText: String) {
        _weatherInformationState.update { current ->
            current.copy(searchText = searchText)
        }
        searchJob?.cancel()
        // Debounce: only search if the text has not changed during the delay
        searchJob = viewModelScope.launch {
            // delay suspends in a cancellable way, so a newer call or a clear that cancels this
            // job ends it here.
            delay(debounceTimeMillis)
            // A newer call may have replaced searchText during the delay; clearing cancels this
            // job.
            if (searchText != weatherInformationState.value.searchText) return@launch
            val weatherLocations = try {
                weatherRepository.getWeatherLocationSearch(searchText)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                errorLog("Error fetching weather locations: ${e.message}", e)
                // A failed search shows up as no results rather than as an error state.
                emptyList()
            }
            // The results are stored without checking searchText again; only cancellation keeps an
            // outdated search from landing.
            _weatherInformationState.update { current ->
                current.copy(weatherLocations = weatherLocations)
            }
        }
    }

    fun clearWeatherLocationSearch() {
        // A search still waiting or awaiting the repository would refill the cleared list.
        searchJob?.cancel()
        _weatherInformationState.update { current ->
            current.copy(
                weatherLocations = emptyList(),
                searchText = null
            )
        }
    }

    /**
     * Each result the helper reports is forwarded to onIdentifyFeatureResultsUIEvent.
     */
    private val identifyFeaturesHelper: IdentifyFeatureHelper =
        IdentifyFeatureHelper { onIdentifyFeatureResultsUIEvent(it) }

    /**
     * Builds the tilt tolerance dialog in one of two modes: with forceCollectAllowed the user can
     * collect anyway or discard, and without it the only choice is to discard and retry.
     */
    private val updateToleranceAttributeUiState: (Boolean, AnnotatedString, () -> Unit) -> Unit = { forceCollectAllowed, annotatedMessage, onForceContinue ->
        val alertDialogUiState = AlertDialogUiState(
            title = if (forceCollectAllowed) {
                text(SharedRes.strings.tilt_tolerance_allow_force_collect_title)
            } else {
                text(SharedRes.strings.tilt_tolerance_unable_to_collect_title)
            },
            message = annotatedMessage,
            positiveButtonText = if (forceCollectAllowed) {
                text(SharedRes.strings.tilt_tolerance_collect_anyway)
            } else {
                text(SharedRes.strings.tilt_tolerance_discard_and_retry)
            },
            negativeButtonText = if (forceCollectAllowed) {
                text(SharedRes.strings.tilt_tolerance_discard)
            } else {
                ""
            },
            onConfirm = if (forceCollectAllowed) {{
                // The force-continue callback runs before the dialog state is cleared.
                onForceContinue()
                dismissAlertDialog()
            }} else {{
                dismissAlertDialog()
            }},
            onCancel = if (forceCollectAllowed) {{
                dismissAlertDialog()
            }} else {{
                dismissAlertDialog()
            }}
        )
        _domainItemUiState.update { current ->
            current.copy(showGeneralDialog = alertDialogUiState)
        }
    }

}
