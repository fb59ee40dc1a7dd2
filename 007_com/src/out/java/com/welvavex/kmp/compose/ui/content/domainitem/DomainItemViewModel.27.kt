/*
 * Gets local weather for a location and copies it into the weather-typed attribute fields of a
 * form page, alongside the item's UI state. getWeatherInformationForLocation picks a location (the
 * one passed in, or the device's latest fix), fetches weather for it and records the result in the
 * weather state. updateWeatherFields then takes a weather result, stores it in the same weather
 * state and writes each value into a matching visible field through updateField. Both methods
 * change weather state only through the flow's update with copy, so any fields they leave out keep
 * their earlier values.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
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
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel

class DomainItemViewModel(

    private val domainItemRepository: DomainItemRepositoryInterface,
    private val domainItemAttributesRepository: DomainItemAttributeRepositoryInterface,
    private val attributeDefinitionRepository: AttributeDefinitionRepositoryInterface,

    private val imageUploadManager: ParallelAttachmentUploadManagerInterface,
    private val connectivityUtil: ConnectivityUtil,

    private val attributesTemplateReader: AttributesTemplateReaderInterface,
    private val locationManager : UnityLocationManagerInterface,
    private val permissionsController: PermissionsController,
    private val weatherRepository: WeatherRepositoryInterface
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * Private mutable backing flow; callers only see the read-only view below, so this class alone
     * changes the state.
     */
    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())
    val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState.asStateFlow()

    /**
     * Weather state shared by both methods below: the first method stores a fetched result here,
     * and the second stores the result it is filling fields with.
     */
    private val _weatherInformationState = MutableStateFlow(WeatherInformationState())
    val weatherInformationState = _weatherInformationState.asStateFlow()


    /**
     * A location passed in is used as it is, with no connectivity or permission check. Only a null
     * location falls back to the device position. Each early null return happens before the state
     * update, so the earlier weather state is kept.
     */
    suspend fun getWeatherInformationForLocation(location: LocalWeatherLocation?, isUsingCurrentLocation: Boolean): LocalWeatherData? {
        val locationToUse = location ?: run {
            // If the device is not connected, don't attempt to get weather information
            if (!connectivityUtil.isConnected.value) return null
            // Coarse location is only checked when precise location is not granted
            val hasLocationPermission = permissionsController.isPermissionGranted(Permission.LOCATION) ||
                    permissionsController.isPermissionGranted(Permission.COARSE_LOCATION)
            // Either permission is enough; with neither granted, no device location is read.
            if (!hasLocationPermission) return null

            val latestLocation = locationManager.getLatestLocation()
            // Only the last entry of the returned data is used; a null result or an empty list
            // ends with null.
            val lastLocation = latestLocation?.data?.lastOrNull() ?: return null
            // The point's x is taken as longitude and y as latitude, then passed to the
            // constructor by name below.
            val longitude = lastLocation.x
            val latitude = lastLocation.y

            // A point missing either coordinate gives no weather at all rather than a partial
            // location.
            if (longitude == null || latitude == null) return null
            LocalWeatherLocation(latitude = latitude, longitude = longitude)
        }
        // Get weather data for the location
        val weatherData = try {
            // From here both paths share one location; only its coordinates go to the repository.
            weatherRepository.getWeatherData(locationToUse.coordinates)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still travels up; otherwise the Exception catch
            // below would swallow it.
            throw e
        } catch (e: Exception) {
            errorLog("Error fetching weather data: ${e.message}", e)
            // A failed fetch becomes null, yet the state is still updated, so weather shown from
            // an earlier call is replaced by null.
            null
        }

        // The city and state label comes from the chosen location, not from the fetched weather
        // data.
        val weatherCityStateName = locationToUse.cityState

        // Runs on both success and failure; notAllowedFields is reset to empty each time.
        _weatherInformationState.update { current ->
            current.copy(
                isAutoFillWeatherFieldsRequested = isUsingCurrentLocation,
                notAllowedFields = emptyList(),
                weatherInformationForLocation = weatherData,
                weatherLocationCityState = weatherCityStateName,
            )
        }
        return weatherData
    }

    suspend fun updateWeatherFields(
        pageIndex: Int,
        weatherData: LocalWeatherData,
        overwriteFields: Boolean
    ) {
        // The state is updated before any field is written, and any earlier error message is
        // cleared.
        _weatherInformationState.update { current ->
            current.copy(
                showNotAllowedFields = true,
                autoFilledWeatherInformation = weatherData,
                notAllowedFields = emptyList(),
                weatherInformationForLocation = weatherData,
                errorMessage = null
            )
        }

        //get the fields of the current visible page
        val visibleAttributes = domainItemUiState.value.attributes.getVisiblePageAtIndex(pageIndex)?.fields ?: emptyList()

        // Only fields with a real weather type that also sit on the given page are kept. If no
        // page exists at pageIndex, the visible list is empty and nothing is filled.
        val filteredAttributes = _domainItemUiState.value.attributes.domainItemAttributes?.values
            ?.filter { attribute ->
                attribute.config?.weatherFieldType != null &&
                        attribute.config?.weatherFieldType != AttributeDefinitionData.WeatherFieldType.NONE &&
                        visibleAttributes.contains(attribute.columnName)
            } ?: emptyList()

        // Each weather type picks one matching property of weatherData, such as the Celsius or
        // Fahrenheit reading.
        filteredAttributes.forEach { attribute ->
            val attributeValue = when (attribute.config?.weatherFieldType) {
                AttributeDefinitionData.WeatherFieldType.LOCATION_CITY_STATE -> weatherData.locationCityState
                AttributeDefinitionData.WeatherFieldType.TEMPERATURE_F -> weatherData.temperatureF
                AttributeDefinitionData.WeatherFieldType.TEMPERATURE_C -> weatherData.temperatureC
                AttributeDefinitionData.WeatherFieldType.TEMPERATURE_HIGH_LOW_F -> weatherData.temperatureHighLowF
                AttributeDefinitionData.WeatherFieldType.TEMPERATURE_HIGH_LOW_C -> weatherData.temperatureHighLowC
                AttributeDefinitionData.WeatherFieldType.CONDITION -> weatherData.condition
                AttributeDefinitionData.WeatherFieldType.PRECIPITATION_INCHES -> weatherData.precipitationInches
                AttributeDefinitionData.WeatherFieldType.PRECIPITATION_MM -> weatherData.precipitationMM
                AttributeDefinitionData.WeatherFieldType.PRECIPITATION_PERCENT -> weatherData.precipitationPercent
                AttributeDefinitionData.WeatherFieldType.HUMIDITY -> weatherData.humidity
                AttributeDefinitionData.WeatherFieldType.WIND_SPEED_MPH -> weatherData.windSpeedMPH
                AttributeDefinitionData.WeatherFieldType.WIND_SPEED_KPH -> weatherData.windSpeedKPH
                AttributeDefinitionData.WeatherFieldType.WIND_DIRECTION -> weatherData.windDirection
                // NONE and null are excluded by the filter above, so this branch is not reached.
                AttributeDefinitionData.WeatherFieldType.NONE, null -> null
            }

            // Without overwrite, only fields without a non-empty text value are filled
            if (overwriteFields || (attribute.value as? String).isNullOrEmpty()) {
                // Example with overwriteFields false: a value of "" or null is filled, and "72" is
                // left as it is. A non-String value casts to null, so it counts as empty and gets
                // overwritten.
                updateField(
                    attribute.columnName,
                    attributeValue
                )
            }
        }
    }

}
