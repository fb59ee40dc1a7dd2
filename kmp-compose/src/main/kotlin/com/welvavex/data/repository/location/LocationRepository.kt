package com.welvavex.data.repository.location

import com.welvavex.data.repository.PositionMetaData
import com.welvavex.location.UnityLocationManagerInterface
import kotlinx.coroutines.flow.Flow

/** The device's position and the user's choice of units, as the location status shows them. */
interface LocationRepositoryInterface {
    val location: Flow<PositionMetaData?>
    val metric: Flow<Boolean>
}

class LocationRepository(private val locationManager: UnityLocationManagerInterface) : LocationRepositoryInterface {
    override val location: Flow<PositionMetaData?> get() = locationManager.extendedLocationsFlow
    override val metric: Flow<Boolean> get() = locationManager.getUseMetricUnits()
}
