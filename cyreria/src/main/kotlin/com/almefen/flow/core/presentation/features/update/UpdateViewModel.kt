/*
 * Runs the update check, download and install as separate coroutines and reflects each stage in
 * UpdateState flags; it also shows the running version's release notes on request. check stores
 * the offered UpdateInfo in available, which download and skip both read, so neither does anything
 * until a check has produced an offer. Failures returned by the repository, installer and use
 * cases go to the error reporter rather than into state, and exceptions thrown inside the
 * coroutines go to the factory's handler.
 */
package com.almefen.flow.core.presentation.features.update

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.config.usecase.GetEnvConfigUseCase
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.releasenotes.repository.ReleaseNotes
import com.almefen.flow.core.domain.releasenotes.usecase.GetCurrentReleaseNotesUseCase
import com.almefen.flow.core.domain.releasenotes.usecase.HasAvailableCurrentReleaseNotesUseCase
import com.almefen.flow.core.domain.releasenotes.usecase.HasSeenReleaseNotesUseCase
import com.almefen.flow.core.domain.releasenotes.usecase.MarkReleaseNotesSeenUseCase
import com.almefen.flow.core.domain.update.UpdateInfo
import com.almefen.flow.core.domain.update.UpdateInstaller
import com.almefen.flow.core.domain.update.UpdateRepository
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.getOrNull
import com.almefen.flow.core.domain.values.onFailure
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * available is the offer that Download and SkipVersion act on. After Dismiss it stays set while
 * showDialog is false.
 */
data class UpdateState(
    val available: UpdateInfo? = null,
    val isChecking: Boolean = false,
    val isDownloading: Boolean = false,
    /** 0..1 while the size is known, null otherwise. */
    val progress: Float? = null,
    val isInstalling: Boolean = false,
    val showDialog: Boolean = false,
    /** What is new in the running version, while it is shown (once per version). */
    val releaseNotes: ReleaseNotes? = null,
)

sealed interface UpdateEvent {
    data object CheckForUpdates : UpdateEvent
    data object Download : UpdateEvent
    data object SkipVersion : UpdateEvent
    data object Dismiss : UpdateEvent
    /** Shows the running version's notes unless they were seen already. */
    data object CheckReleaseNotes : UpdateEvent
    data object DismissReleaseNotes : UpdateEvent
}

/**
 * Self-update: asks the server for a newer version than this one, offers it unless the user
 * skipped that version (a mandatory update cannot be skipped), downloads it with progress and
 * hands the file to the platform installer. After an update, the new version's release notes are
 * shown once.
 */
class UpdateViewModel(
    private val updateRepository: UpdateRepository,
    private val updateInstaller: UpdateInstaller,
    private val getEnvConfigUseCase: GetEnvConfigUseCase,
    private val getLocalConfigUseCase: GetLocalConfigUseCase,
    private val updateLocalConfigUseCase: UpdateLocalConfigUseCase,
    private val hasAvailableCurrentReleaseNotesUseCase: HasAvailableCurrentReleaseNotesUseCase,
    private val hasSeenReleaseNotesUseCase: HasSeenReleaseNotesUseCase,
    private val getCurrentReleaseNotesUseCase: GetCurrentReleaseNotesUseCase,
    private val markReleaseNotesSeenUseCase: MarkReleaseNotesSeenUseCase,
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory,
) : ViewModel() {
    private val _state = MutableStateFlow(UpdateState())
    val state: StateFlow<UpdateState> = _state.asStateFlow()
    private val errorHandler = errorHandlingFactory.handler()

    fun onEvent(event: UpdateEvent) {
        when (event) {
            UpdateEvent.CheckForUpdates -> check()
            UpdateEvent.Download -> download()
            UpdateEvent.SkipVersion -> skip()
            // Dismiss only hides the dialog. available remains, so a later Download still works.
            UpdateEvent.Dismiss -> _state.update { it.copy(showDialog = false) }
            UpdateEvent.CheckReleaseNotes -> viewModelScope.launch(errorHandler) {
                // Notes appear only when availability is known to be true and seen is known to be
                // false. A failed lookup of either one counts as "don't show".
                if (hasAvailableCurrentReleaseNotesUseCase().getOrNull() != true || hasSeenReleaseNotesUseCase().getOrNull() != false) return@launch
                // If fetching the notes fails, nothing is shown and nothing is reported.
                getCurrentReleaseNotesUseCase().getOrNull()?.let { notes -> _state.update { it.copy(releaseNotes = notes) } }
            }
            UpdateEvent.DismissReleaseNotes -> viewModelScope.launch(errorHandler) {
                // The notes are hidden before being marked seen, so a failure to mark still closes
                // them; it is only reported.
                _state.update { it.copy(releaseNotes = null) }
                markReleaseNotesSeenUseCase().onFailure(errorReporter::report)
            }
        }
    }

    private fun check() {
        viewModelScope.launch(errorHandler) {
            _state.update { it.copy(isChecking = true) }
            // isChecking is cleared whatever the outcome, before the result is examined.
            val result = updateRepository.checkForUpdates(getEnvConfigUseCase().appVersion)
            _state.update { it.copy(isChecking = false) }
            when (result) {
                is Result.Success -> {
                    // A successful check with null data means there is no newer version, and state
                    // is left unchanged.
                    val info = result.data ?: return@launch
                    // If the local config cannot be read, skipped is null, so any version is
                    // offered.
                    val skipped = getLocalConfigUseCase().getOrNull()?.skippedVersion
                    // For example, with skipped "2.1", a non-mandatory offer of "2.1" stays
                    // hidden, while the same offer marked mandatory is shown.
                    if (info.isMandatory || info.version != skipped) {
                        _state.update { it.copy(available = info, showDialog = true) }
                    }
                }
                is Result.Failure -> errorReporter.report(result.error)
            }
        }
    }

    private fun download() {
        // Download needs an offer that carries a URL; otherwise the event is ignored.
        val info = _state.value.available ?: return
        val url = info.downloadUrl ?: return
        // A second Download while one is running is ignored.
        if (_state.value.isDownloading) return
        viewModelScope.launch(errorHandler) {
            _state.update { it.copy(isDownloading = true, progress = 0f) }
            val result = updateRepository.downloadUpdate(url, info.fileSize) { done, total ->
                val size = total ?: info.fileSize
                // For example, 5,000,000 of 20,000,000 bytes gives 0.25. An unknown or zero size
                // gives null, meaning progress without a known fraction.
                _state.update { it.copy(progress = size?.takeIf { s -> s > 0 }?.let { s -> done.toFloat() / s }) }
            }
            // isDownloading is cleared on both outcomes, while progress keeps its last value.
            _state.update { it.copy(isDownloading = false) }
            when (result) {
                is Result.Success -> {
                    // A successful download without a path ends here without installing.
                    val path = result.data ?: return@launch
                    _state.update { it.copy(isInstalling = true) }
                    when (val install = updateInstaller.installUpdate(path)) {
                        is Result.Success -> Unit
                        is Result.Failure -> errorReporter.report(install.error)
                    }
                    // isInstalling returns to false once installUpdate returns, whether or not it
                    // succeeded.
                    _state.update { it.copy(isInstalling = false) }
                }
                is Result.Failure -> errorReporter.report(result.error)
            }
        }
    }

    private fun skip() {
        val info = _state.value.available ?: return
        // A mandatory offer cannot be skipped, the same rule check uses to offer it.
        if (info.isMandatory) return
        viewModelScope.launch(errorHandler) {
            // The skipped version is written to local config so that later checks hide it. State
            // is cleared after the write returns, whatever its result.
            updateLocalConfigUseCase { it.copy(skippedVersion = info.version) }
            _state.update { it.copy(available = null, showDialog = false) }
        }
    }
}
