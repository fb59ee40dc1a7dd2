/*
 * Backs the personalization page: both events go through withUser, which fetches the user id and
 * then runs the repository call with it. Loading and failures are kept in StyleState, with the
 * error as an AppError; no error reporter or error handler is used here.
 */
package com.almefen.flow.core.presentation.features.style

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.personalization.model.DictationProfile
import com.almefen.flow.core.domain.personalization.repository.PersonalizationRepository
import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class StyleState(
    /** What the app has learned of the user's writing style; null while nothing is learned. */
    val profile: DictationProfile? = null,
    val isLoading: Boolean = false,
    val error: AppError? = null,
)

sealed interface StyleEvent {
    data object Load : StyleEvent
    data object ResetProfile : StyleEvent
}

/** The personalization page: shows the learned dictation profile and lets the user reset it. */
class StyleViewModel(
    private val personalizationRepository: PersonalizationRepository,
    private val getUserIdUseCase: GetUserIdUseCase,
) : ViewModel() {
    private val _state = MutableStateFlow(StyleState())
    val state: StateFlow<StyleState> = _state.asStateFlow()

    fun onEvent(event: StyleEvent) {
        when (event) {
            // A failed load keeps the profile already shown and only sets error.
            StyleEvent.Load -> withUser { userId ->
                when (val result = personalizationRepository.getProfile(userId)) {
                    is Result.Success -> _state.update { it.copy(profile = result.data) }
                    is Result.Failure -> _state.update { it.copy(error = result.error) }
                }
            }
            // After a successful reset, profile becomes null, the state for nothing learned.
            StyleEvent.ResetProfile -> withUser { userId ->
                when (val result = personalizationRepository.resetProfile(userId)) {
                    is Result.Success -> _state.update { it.copy(profile = null) }
                    is Result.Failure -> _state.update { it.copy(error = result.error) }
                }
            }
        }
    }

    /**
     * Clears error at the start, so error only ever shows a failure of the latest call; without a
     * user id the block does not run, and isLoading is cleared either way.
     */
    private fun withUser(block: suspend (String) -> Unit) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            when (val userId = getUserIdUseCase()) {
                is Result.Success -> block(userId.data)
                is Result.Failure -> _state.update { it.copy(error = userId.error) }
            }
            _state.update { it.copy(isLoading = false) }
        }
    }
}
