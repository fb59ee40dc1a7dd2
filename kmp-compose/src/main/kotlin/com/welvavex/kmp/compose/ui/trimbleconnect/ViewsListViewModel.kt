/*
 * Loads the list of views from the repository as soon as the view model is created, and exposes
 * the list, a loading flag and one-off snackbar messages as flows for the screen. fetchViewsData
 * sets the flag, fetches in viewModelScope, and on failure emits a localized error chosen by
 * exception type. The flag is cleared whatever the outcome.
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
    private val welvavexConnectRepository: WelvavexConnectRepositoryInterface
) : ViewModel() {

    private val _views = MutableStateFlow<List<ViewsResponse>>(emptyList())
    val views: StateFlow<List<ViewsResponse>> = _views

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    /**
     * This flow has no replay or buffer, so a message emitted while no collector is active is
     * dropped.
     */
    private val _snackbarFlow = MutableSharedFlow<Pair<String, SnackbarType>>()
    val snackbarFlow: SharedFlow<Pair<String, SnackbarType>> = _snackbarFlow.asSharedFlow()

    init {
        fetchViewsData()
    }

    private fun fetchViewsData() {
        // The flag is set before the coroutine is launched, so it is already true when init
        // returns.
        _isLoading.value = true
        viewModelScope.launch {
            try {
                // A null result is stored as an empty list, so views never holds null.
                _views.value = welvavexConnectRepository.getViews() ?: emptyList()
            } catch (e: Exception) {
                if (e is WelvavexConnectTokenExpiredException) {
                    errorLog("ViewsListScreenViewModel", "Token expired: ${e.message}", e)
                    _snackbarFlow.emit(text(SharedRes.strings.token_expired_login_again) to SnackbarType.ERROR)
                } else {
                    errorLog("ViewsListScreenViewModel", "Failed to load data: ${e.message}", e)
                    _snackbarFlow.emit(text(SharedRes.strings.unable_to_get_3d_models) to SnackbarType.ERROR)
                }
                errorLog("ViewsListScreenViewModel", "Failed to load data: ${e.message}", e)
            } finally {
                // The flag is cleared in finally so that it resets on success and on every caught
                // or cancelled path.
                _isLoading.value = false
            }
        }
    }
}
