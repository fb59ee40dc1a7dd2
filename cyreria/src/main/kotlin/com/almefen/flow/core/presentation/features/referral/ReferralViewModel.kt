/*
 * Holds the referral screen's state and turns user events into use-case calls. Results are
 * published as a ReferralState through state, and one-time ReferralEffects go out through effect.
 * Initialize loads the user's own code, the referral history and whether a code was already used.
 * CodeChanged normalises the input, ApplyCode sends it once canApply allows, and Skip records the
 * skip. Applying and skipping both end with Continue, so the screen leaves the step either way.
 * Failures while loading and skipping go to the error reporter, but an apply failure stays in
 * state.error.
 */
package com.almefen.flow.core.presentation.features.referral

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.referral.entities.Referral
import com.almefen.flow.core.domain.referral.usecases.ApplyReferralCodeUseCase
import com.almefen.flow.core.domain.referral.usecases.GetReferralHistoryUseCase
import com.almefen.flow.core.domain.referral.usecases.GetUserReferralCodeUseCase
import com.almefen.flow.core.domain.referral.usecases.HasUsedReferralCodeUseCase
import com.almefen.flow.core.domain.referral.usecases.RecordSkipReferralUseCase
import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class ReferralState(
    val referralCode: String? = null,
    val history: List<Referral> = emptyList(),
    val codeInput: String = "",
    val hasUsedReferralCode: Boolean = false,
    val isLoading: Boolean = false,
    val isApplying: Boolean = false,
    val error: AppError? = null,
    val showInfoDialog: Boolean = false,
) {
    /**
     * Sum of rewardWords over every history entry, so history entries of 50 and 100 give 150. An
     * empty history gives 0.
     */
    val totalRewardWords: Int get() = history.sumOf { it.rewardWords }
    /**
     * Apply is allowed only with non-blank input, no request in flight and no code used before.
     * For example, input "AB12" while isApplying is true gives false.
     */
    val canApply: Boolean get() = codeInput.isNotBlank() && !isApplying && !hasUsedReferralCode
}

sealed interface ReferralEvent {
    data object Initialize : ReferralEvent
    data class CodeChanged(val code: String) : ReferralEvent
    data object ApplyCode : ReferralEvent
    data object Skip : ReferralEvent
    data object ShowInfo : ReferralEvent
    data object HideInfo : ReferralEvent
}

sealed interface ReferralEffect {
    /** The referral step is done (code applied or skipped): go on to the main screen. */
    data object Continue : ReferralEffect
    data class ShowMessage(val message: String) : ReferralEffect
}

/** The user's own code and history, and entering a friend's code (once) or skipping it. */
class ReferralViewModel(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val getUserReferralCodeUseCase: GetUserReferralCodeUseCase,
    private val applyReferralCodeUseCase: ApplyReferralCodeUseCase,
    private val getReferralHistoryUseCase: GetReferralHistoryUseCase,
    private val hasUsedReferralCodeUseCase: HasUsedReferralCodeUseCase,
    private val recordSkipReferralUseCase: RecordSkipReferralUseCase,
    private val errorReporter: ErrorReporter,
    errorHandlerFactory: ErrorHandlingFactory,
) : ViewModel() {
    private val _state = MutableStateFlow(ReferralState())
    val state: StateFlow<ReferralState> = _state.asStateFlow()
    /**
     * There is no replay, so effects emitted while nobody collects are dropped. With a collector
     * attached, emit suspends only once four effects are already buffered.
     */
    private val _effect = MutableSharedFlow<ReferralEffect>(extraBufferCapacity = 4)
    val effect: SharedFlow<ReferralEffect> = _effect.asSharedFlow()
    private val errorHandler = errorHandlerFactory.handler()

    fun onEvent(event: ReferralEvent) {
        when (event) {
            ReferralEvent.Initialize -> load()
            is ReferralEvent.CodeChanged -> _state.update { it.copy(codeInput = event.code.trim().uppercase(), error = null) }
            ReferralEvent.ApplyCode -> apply()
            ReferralEvent.Skip -> skip()
            ReferralEvent.ShowInfo -> _state.update { it.copy(showInfoDialog = true) }
            ReferralEvent.HideInfo -> _state.update { it.copy(showInfoDialog = false) }
        }
    }

    /**
     * The three loads run one after another in a single coroutine. A failure in one is reported
     * and does not stop the next. The referral code needs the user id first, so it is not fetched
     * when the id cannot be read.
     */
    private fun load() {
        viewModelScope.launch(errorHandler) {
            _state.update { it.copy(isLoading = true) }
            when (val userId = getUserIdUseCase()) {
                is Result.Success -> when (val code = getUserReferralCodeUseCase(userId.data)) {
                    is Result.Success -> _state.update { it.copy(referralCode = code.data) }
                    is Result.Failure -> errorReporter.report(code.error)
                }
                is Result.Failure -> errorReporter.report(userId.error)
            }
            when (val history = getReferralHistoryUseCase()) {
                is Result.Success -> _state.update { it.copy(history = history.data) }
                is Result.Failure -> errorReporter.report(history.error)
            }
            when (val used = hasUsedReferralCodeUseCase()) {
                is Result.Success -> _state.update { it.copy(hasUsedReferralCode = used.data) }
                is Result.Failure -> errorReporter.report(used.error)
            }
            // isLoading drops only after all three results are in.
            _state.update { it.copy(isLoading = false) }
        }
    }

    private fun apply() {
        // This is checked before launching, so a blank input, a used code or an apply already
        // running makes the event do nothing.
        if (!_state.value.canApply) return
        // The input is read here, so what is sent is the text at the time of the event, not later
        // edits.
        val code = _state.value.codeInput
        viewModelScope.launch(errorHandler) {
            _state.update { it.copy(isApplying = true, error = null) }
            when (val result = applyReferralCodeUseCase(code)) {
                is Result.Success -> {
                    // Marking the code as used makes canApply false from now on, and the field is
                    // emptied.
                    _state.update { it.copy(isApplying = false, hasUsedReferralCode = true, codeInput = "") }
                    // The message is emitted before Continue, so a collector sees the confirmation
                    // before the screen moves on.
                    _effect.emit(ReferralEffect.ShowMessage("Referral code applied"))
                    _effect.emit(ReferralEffect.Continue)
                }
                // A wrong code is shown next to the field, not as an app-wide error.
                is Result.Failure -> _state.update { it.copy(isApplying = false, error = result.error) }
            }
        }
    }

    private fun skip() {
        viewModelScope.launch(errorHandler) {
            // A failed record of the skip is only reported. Continue is emitted regardless of the
            // result.
            when (val result = recordSkipReferralUseCase()) {
                is Result.Success -> Unit
                is Result.Failure -> errorReporter.report(result.error)
            }
            _effect.emit(ReferralEffect.Continue)
        }
    }
}
