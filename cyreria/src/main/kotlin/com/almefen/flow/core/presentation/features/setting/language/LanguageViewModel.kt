/*
 * Backs the dictation language setting. load fills the full language list and the stored choice
 * from the user config. The dialog works on a copy: a set of language codes plus an auto-detect
 * flag, which ShowDialog seeds from the stored choice and the toggle events change. save turns the
 * ticked codes back into Language objects taken from allLanguages and writes them to the user
 * config, so it needs a finished load: codes missing from allLanguages are dropped.
 */
package com.almefen.flow.core.presentation.features.setting.language

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.config.usecase.GetUserConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateUserConfigUseCase
import com.almefen.flow.core.domain.language.model.Language
import com.almefen.flow.core.domain.language.usecase.GetLanguagesUseCase
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class LanguageState(
    val allLanguages: List<Language> = emptyList(),
    val selectedLanguages: List<Language> = emptyList(),
    val autoDetect: Boolean = false,
    val showDialog: Boolean = false,
    /** Language codes ticked in the open dialog; stored only on SaveSelection. */
    val temporarySelection: Set<String> = emptySet(),
    val temporaryAutoDetect: Boolean = false,
    val isLoading: Boolean = false,
) {
    /**
     * Auto-detect wins over any list: autoDetect true with English selected still reads
     * "Auto-detect"; otherwise the names are joined with commas.
     */
    fun getSelectedLanguagesDescription(): String = when {
        autoDetect -> "Auto-detect"
        selectedLanguages.isEmpty() -> "No language selected"
        else -> selectedLanguages.joinToString(", ") { it.name }
    }
}

sealed interface LanguageEvent {
    data object LoadLanguages : LanguageEvent
    data object ShowDialog : LanguageEvent
    data object HideDialog : LanguageEvent
    data class ToggleLanguageSelection(val language: Language) : LanguageEvent
    data class ToggleAutoDetect(val enabled: Boolean) : LanguageEvent
    data object SaveSelection : LanguageEvent
}

/** The dictation languages of the user's config (at least one language, or auto-detect). */
class LanguageViewModel(
    private val getLanguagesUseCase: GetLanguagesUseCase,
    private val getUserConfigUseCase: GetUserConfigUseCase,
    private val updateUserConfigUseCase: UpdateUserConfigUseCase,
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory,
) : ViewModel() {
    private val _state = MutableStateFlow(LanguageState())
    val state: StateFlow<LanguageState> = _state.asStateFlow()
    private val errorHandler = errorHandlingFactory.handler()

    fun onEvent(event: LanguageEvent) {
        when (event) {
            LanguageEvent.LoadLanguages -> load()
            // Seeding on every open discards ticks from a dialog closed without saving.
            LanguageEvent.ShowDialog -> _state.update {
                it.copy(
                    showDialog = true,
                    temporarySelection = it.selectedLanguages.map(Language::code).toSet(),
                    temporaryAutoDetect = it.autoDetect,
                )
            }
            // temporarySelection is left as it is; the next ShowDialog overwrites it.
            LanguageEvent.HideDialog -> _state.update { it.copy(showDialog = false) }
            is LanguageEvent.ToggleLanguageSelection -> _state.update {
                val code = event.language.code
                // Ticking the same code twice removes it again.
                it.copy(temporarySelection = if (code in it.temporarySelection) it.temporarySelection - code else it.temporarySelection + code)
            }
            is LanguageEvent.ToggleAutoDetect -> _state.update { it.copy(temporaryAutoDetect = event.enabled) }
            LanguageEvent.SaveSelection -> save()
        }
    }

    private fun load() {
        // The two fetches run one after another; a failed first fetch is reported and does not
        // stop the second, and isLoading is cleared after both.
        viewModelScope.launch(errorHandler) {
            _state.update { it.copy(isLoading = true) }
            when (val languages = getLanguagesUseCase()) {
                is Result.Success -> _state.update { it.copy(allLanguages = languages.data) }
                is Result.Failure -> errorReporter.report(languages.error)
            }
            when (val config = getUserConfigUseCase()) {
                is Result.Success -> _state.update {
                    it.copy(selectedLanguages = config.data.languages, autoDetect = config.data.autoDetect)
                }
                is Result.Failure -> errorReporter.report(config.error)
            }
            _state.update { it.copy(isLoading = false) }
        }
    }

    private fun save() {
        val current = _state.value
        // Nothing to transcribe in: keep the dialog open until a language or auto-detect is chosen.
        val chosen = current.allLanguages.filter { it.code in current.temporarySelection }
        if (chosen.isEmpty() && !current.temporaryAutoDetect) return
        viewModelScope.launch(errorHandler) {
            // Only languages and autoDetect of the config are replaced; current was read before
            // the launch, so later ticks do not change what is stored.
            val result = updateUserConfigUseCase { it.copy(languages = chosen, autoDetect = current.temporaryAutoDetect) }
            when (result) {
                is Result.Success -> _state.update {
                    it.copy(selectedLanguages = chosen, autoDetect = current.temporaryAutoDetect, showDialog = false)
                }
                is Result.Failure -> errorReporter.report(result.error)
            }
        }
    }
}
