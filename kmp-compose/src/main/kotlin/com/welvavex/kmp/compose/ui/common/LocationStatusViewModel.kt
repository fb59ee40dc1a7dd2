/*
 * Mirrors the repository's location and metric flows into Compose state that composables read;
 * collection starts in init on viewModelScope and ends with that scope.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.location.LocationRepositoryInterface
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class LocationStatusViewModel(private val locationRepository: LocationRepositoryInterface) : ViewModel() {
    /**
     * Null until the location flow first emits.
     */
    private val _location = mutableStateOf<PositionMetaData?>(null)
    val location: State<PositionMetaData?> get() = _location

    /**
     * False until the metric flow first emits.
     */
    private val _metric = mutableStateOf<Boolean>(false)
    val metric: State<Boolean> get() = _metric

    init {
        // Watch the location flow
        viewModelScope.launch {
            locationRepository.location.collect { loc ->
                _location.value = loc
            }
        }

        // Watch the metric flow
        viewModelScope.launch {
            // Separate coroutine, because collect on the location flow suspends while that flow
            // stays active and would hold this one back.
            locationRepository.metric.collect { metric ->
                _metric.value = metric
            }
        }
    }
}
