package com.welvavex.kmp.compose.ui.content.appchooser

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.appchooser.AppChooserRepositoryInterface
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.presenter.login.OneMobileLoginManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * The app chooser: lists the signed-in user's applications, passes the screen's events on to it
 * and signs the user out after the confirmation dialog.
 */
class AppChooserViewModel(
    private val appChooserRepository: AppChooserRepositoryInterface,
    private val credentials: CredentialsServiceInterface,
    private val oneMobileLoginManager: OneMobileLoginManager,
) : ViewModel() {

    // Coming straight from sign-in no project is chosen yet; from a module one is.
    private val _uiState = MutableStateFlow(AppChooserUIState(isFromLoginScreen = credentials.projectId == null))
    val uiState: StateFlow<AppChooserUIState> = _uiState.asStateFlow()

    private val _uiEventFlow = MutableSharedFlow<AppChooserEvent>()
    val uiEventFlow: SharedFlow<AppChooserEvent> = _uiEventFlow.asSharedFlow()

    val showConfirmationDialogState: MutableState<Boolean> = mutableStateOf(false)

    init {
        val userId = credentials.userId
        if (userId != null) {
            viewModelScope.launch {
                appChooserRepository.getApplicationsListFLow(userId).collect { apps ->
                    _uiState.update {
                        it.copy(
                            unfilteredProjects = apps,
                            unfilteredAppsSize = apps.size,
                            appsList = filter(apps, it.searchValue),
                        )
                    }
                }
            }
        }
    }

    private fun filter(apps: List<AppListDisplayItem>, searchValue: String): List<AppListDisplayItem> {
        val query = searchValue.lowercase().trim()
        if (query.isBlank()) return apps
        return apps.filter {
            it.title.lowercase().contains(query) || (it.description ?: "").lowercase().contains(query)
        }
    }

    fun emitAppChooserEvents(event: AppChooserEvent) {
        when (event) {
            is AppChooserEvent.SearchChanged -> _uiState.update {
                it.copy(searchValue = event.searchValue, appsList = filter(it.unfilteredProjects, event.searchValue))
            }

            is AppChooserEvent.ShowPrompt -> _uiState.update {
                it.copy(showPrompt = event.isShown, promptMessage = event.message)
            }

            is AppChooserEvent.AppSelectEvent -> {
                // The chosen application becomes the current one before the screen navigates.
                GlobalState.currentApplicationId = event.app.appId
                credentials.projectId = event.app.appId
                credentials.projectName = event.app.title
                _uiState.update { it.copy(selectedListItem = event.app) }
                viewModelScope.launch { _uiEventFlow.emit(event) }
            }

            // The close button leaves the chooser as back does: the screen's LogoutEvent branch goes back
            // (or, straight after sign-in, asks to confirm the logout).
            is AppChooserEvent.CloseEvent -> viewModelScope.launch { _uiEventFlow.emit(AppChooserEvent.LogoutEvent) }

            else -> viewModelScope.launch { _uiEventFlow.emit(event) }
        }
    }

    /**
     * Back from the chooser: straight after sign-in it means signing out, which is confirmed
     * first; otherwise it goes back.
     */
    fun onNavigate(onBack: () -> Unit) {
        if (_uiState.value.isFromLoginScreen) {
            showConfirmationDialogState.value = true
        } else {
            onBack()
        }
    }

    fun updateConfirmationDialogState(show: Boolean = false) {
        showConfirmationDialogState.value = show
    }

    suspend fun logout() {
        oneMobileLoginManager.logout(disableTimer = true, clearUserInfo = false)
        credentials.projectId = null
        credentials.projectName = null
        GlobalState.currentApplicationId = null
    }
}
