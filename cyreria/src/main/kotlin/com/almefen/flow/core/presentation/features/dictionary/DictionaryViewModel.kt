package com.almefen.flow.core.presentation.features.dictionary

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** A personal term, optionally spoken differently from how it is written. */
data class DictionaryEntry(val term: String, val replacement: String? = null)

data class DictionaryState(
    val entries: List<DictionaryEntry> = emptyList(),
    val searchQuery: String = "",
    val termInput: String = "",
    val replacementInput: String = "",
    val error: String? = null,
) {
    val visibleEntries: List<DictionaryEntry>
        get() = if (searchQuery.isBlank()) entries
        else entries.filter { it.term.contains(searchQuery, ignoreCase = true) || it.replacement?.contains(searchQuery, ignoreCase = true) == true }
}

sealed interface DictionaryEvent {
    data class SearchQueryChanged(val query: String) : DictionaryEvent
    data class TermChanged(val term: String) : DictionaryEvent
    data class ReplacementChanged(val replacement: String) : DictionaryEvent
    data object AddEntry : DictionaryEvent
    data class RemoveEntry(val entry: DictionaryEntry) : DictionaryEvent
}

/**
 * The dictionary page. Its Koin definition hands it nothing, so the list lives in this
 * ViewModel: terms are unique (case-insensitive) and a blank term is refused.
 */
class DictionaryViewModel : ViewModel() {
    private val _state = MutableStateFlow(DictionaryState())
    val state: StateFlow<DictionaryState> = _state.asStateFlow()

    fun onEvent(event: DictionaryEvent) {
        when (event) {
            is DictionaryEvent.SearchQueryChanged -> _state.update { it.copy(searchQuery = event.query) }
            is DictionaryEvent.TermChanged -> _state.update { it.copy(termInput = event.term, error = null) }
            is DictionaryEvent.ReplacementChanged -> _state.update { it.copy(replacementInput = event.replacement) }
            DictionaryEvent.AddEntry -> _state.update { state ->
                val term = state.termInput.trim()
                when {
                    term.isEmpty() -> state.copy(error = "Enter a word or phrase")
                    state.entries.any { it.term.equals(term, ignoreCase = true) } -> state.copy(error = "\"$term\" is already in your dictionary")
                    else -> state.copy(
                        entries = state.entries + DictionaryEntry(term, state.replacementInput.trim().ifEmpty { null }),
                        termInput = "",
                        replacementInput = "",
                        error = null,
                    )
                }
            }
            is DictionaryEvent.RemoveEntry -> _state.update { it.copy(entries = it.entries - event.entry) }
        }
    }
}
