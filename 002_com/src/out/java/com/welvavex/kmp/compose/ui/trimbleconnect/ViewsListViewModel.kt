/*
 * Loads the list of views from the repository once, when the view model is created. The list and a
 * loading flag are exposed as state flows, and failures are sent as snackbar messages on a shared
 * flow that the screen collects. The loading flag is set before the coroutine starts and cleared
 * in finally, so it is false again whether the load succeeds or fails.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.util.errorLog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.trimbleconnect.api.models.ViewsResponse
import com.welvavex.trimbleconnect.api.repository.WelvavexConnectRepositoryInterface
import com.welvavex.trimbleconnect.api.repository.WelvavexConnectTokenExpiredException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class ViewsListViewModel(
    private val welvavexConnectRepository: WelvavexConnectRepositoryInterface,
) : ViewModel() {
    /**
     * Starts empty and stays empty if the load fails or the repository returns null.
     */
    private val _views = MutableStateFlow<List<ViewsResponse>>(emptyList())
    val views: StateFlow<List<ViewsResponse>> = _views

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    /**
     * Created with no replay or extra buffer, so a message emitted while nothing is collecting is
     * dropped rather than kept for a later collector.
     */
    private val _snackbarFlow =
        MutableSharedFlow<Pair<String, SnackbarType>>()
    val snackbarFlow: SharedFlow<Pair<String, SnackbarType>> = _snackbarFlow.asSharedFlow()

    init {
        // Runs during construction, so the first read of isLoading already sees true.
        fetchViewsData()
    }

    private fun fetchViewsData() {
        // Set synchronously before launch, so there is no moment after init where loading reads
        // false with the data still missing.
        _isLoading.value = true
        viewModelScope.launch {
            try {
                val views = welvavexConnectRepository.getViews()
                // A null result maps to an empty list, so views never holds null.
                _views.value = views ?: emptyList()
            } catch (e: Exception) {
                // An expired token gets its own message asking the user to log in again; any other
                // exception gets the generic message about the 3D models.
                if (e is WelvavexConnectTokenExpiredException) {
                    errorLog("ViewsListScreenViewModel", "Token expired: ${e.message}", e)
                    _snackbarFlow.emit(Pair(text(SharedRes.strings.token_expired_login_again), SnackbarType.ERROR))
                } else {
                    errorLog("ViewsListScreenViewModel", "Failed to load data: ${e.message}", e)
                    _snackbarFlow.emit(Pair(text(SharedRes.strings.unable_to_get_3d_models), SnackbarType.ERROR))
                }
                errorLog("ViewsListScreenViewModel", "Failed to load data: ${e.message}", e)
            } finally {
                // Runs on success, on failure and on cancellation, so the loading flag cannot stay
                // true.
                _isLoading.value = false
            }
        }
    }
}
