/*
 * Keeps the dictionary page in one DictionaryState flow. The stored entries arrive through a
 * collection started in init, and the input, search and error fields change only through onEvent.
 * Writes launch in viewModelScope through the private run helper, which turns any Failure into
 * readable text in error. A successful write changes no entry here, because the list changes only
 * when the collected flow emits.
 */
package com.almefen.flow.core.presentation.features.dictionary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.dictionary.entities.DictionaryEntry
import com.almefen.flow.core.domain.dictionary.usecases.AddDictionaryEntryUseCase
import com.almefen.flow.core.domain.dictionary.usecases.DeleteDictionaryEntryUseCase
import com.almefen.flow.core.domain.dictionary.usecases.GetDictionaryEntriesUseCase
import com.almefen.flow.core.domain.dictionary.usecases.SyncDictionaryUseCase
import com.almefen.flow.core.domain.dictionary.usecases.ToggleDictionaryEntryUseCase
import com.almefen.flow.core.domain.dictionary.usecases.UpdateDictionaryEntryUseCase
import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.ValidationError
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class DictionaryState(
    val entries: List<DictionaryEntry> = emptyList(),
    val searchQuery: String = "",
    val termInput: String = "",
    val replacementInput: String = "",
    /** The entry being edited in the input fields; null while adding. */
    val editingId: String? = null,
    val error: String? = null,
) {
    /**
     * A blank query such as "  " shows every entry. Otherwise an entry stays when its term or its
     * replacement contains the query in any case, so "gpu" keeps a term "GPU". An entry with a
     * null replacement can match only on its term.
     */
    val visibleEntries: List<DictionaryEntry>
        get() = if (searchQuery.isBlank()) entries
        else entries.filter { it.term.contains(searchQuery, ignoreCase = true) || it.replacement?.contains(searchQuery, ignoreCase = true) == true }
}

sealed interface DictionaryEvent {
    data class SearchQueryChanged(val query: String) : DictionaryEvent
    data class TermChanged(val term: String) : DictionaryEvent
    data class ReplacementChanged(val replacement: String) : DictionaryEvent
    /** Saves the input fields: a new entry, or the one being edited. */
    data object AddEntry : DictionaryEvent
    data class EditEntry(val entry: DictionaryEntry) : DictionaryEvent
    data class ToggleEntry(val entry: DictionaryEntry) : DictionaryEvent
    data class RemoveEntry(val entry: DictionaryEntry) : DictionaryEvent
    data object Sync : DictionaryEvent
}

/**
 * The dictionary page over the signed-in user's dictionary: the list follows the stored entries,
 * and adding, editing, switching on/off and deleting go through the dictionary use cases (which
 * refuse a blank term or one already there, in any case). Opening the page syncs with the server.
 */
class DictionaryViewModel(
    getDictionaryEntriesUseCase: GetDictionaryEntriesUseCase,
    private val addDictionaryEntryUseCase: AddDictionaryEntryUseCase,
    private val updateDictionaryEntryUseCase: UpdateDictionaryEntryUseCase,
    private val toggleDictionaryEntryUseCase: ToggleDictionaryEntryUseCase,
    private val deleteDictionaryEntryUseCase: DeleteDictionaryEntryUseCase,
    private val syncDictionaryUseCase: SyncDictionaryUseCase,
) : ViewModel() {
    private val _state = MutableStateFlow(DictionaryState())
    val state: StateFlow<DictionaryState> = _state.asStateFlow()

    init {
        // Runs for the ViewModel's lifetime. Each emission replaces only entries, so the search
        // text, the inputs and any error survive a refresh.
        viewModelScope.launch { getDictionaryEntriesUseCase().collect { entries -> _state.update { it.copy(entries = entries) } } }
        // Every new ViewModel syncs once; a failing sync shows its message through run, like any
        // other write.
        onEvent(DictionaryEvent.Sync)
    }

    fun onEvent(event: DictionaryEvent) {
        when (event) {
            is DictionaryEvent.SearchQueryChanged -> _state.update { it.copy(searchQuery = event.query) }
            is DictionaryEvent.TermChanged -> _state.update { it.copy(termInput = event.term, error = null) }
            is DictionaryEvent.ReplacementChanged -> _state.update { it.copy(replacementInput = event.replacement) }
            DictionaryEvent.AddEntry -> save()
            is DictionaryEvent.EditEntry -> _state.update {
                // Loads the entry into the input fields and remembers its id, so the next AddEntry
                // updates it instead of adding. A null replacement becomes an empty field.
                it.copy(editingId = event.entry.id, termInput = event.entry.term, replacementInput = event.entry.replacement.orEmpty(), error = null)
            }
            is DictionaryEvent.ToggleEntry -> run { toggleDictionaryEntryUseCase(event.entry.id) }
            is DictionaryEvent.RemoveEntry -> run { deleteDictionaryEntryUseCase(event.entry.id) }
            DictionaryEvent.Sync -> run { syncDictionaryUseCase.sync() }
        }
    }

    /**
     * Reads the fields once, before launching, so the saved values are those at the moment of the
     * save. A non-null editingId picks update over add.
     */
    private fun save() {
        val s = _state.value
        run {
            val result = s.editingId?.let { updateDictionaryEntryUseCase(it, s.termInput, s.replacementInput) }
                ?: addDictionaryEntryUseCase(s.termInput, s.replacementInput)
            // Only a success empties the fields and leaves edit mode. On failure the inputs stay
            // for correction, and run shows the message.
            if (result is Result.Success) _state.update { it.copy(termInput = "", replacementInput = "", editingId = null, error = null) }
            result
        }
    }

    /**
     * As a member function, it wins over the standard run for the calls in this class. The action
     * runs in viewModelScope, and only a Failure is acted on, by replacing error; a success leaves
     * error as it was.
     */
    private fun run(action: suspend () -> Result<*>) {
        viewModelScope.launch {
            val result = action()
            if (result is Result.Failure) _state.update { it.copy(error = message(result.error)) }
        }
    }

    /**
     * Maps the two validation errors to fixed texts; any other error is shown through its
     * toString.
     */
    private fun message(error: AppError): String = when (error) {
        ValidationError.InvalidDictionaryTerm -> "Enter a word or phrase"
        // Quotes the term field as it is when the failure is handled, trimmed: "  kubectl " gives
        // "kubectl" is already in your dictionary.
        ValidationError.DuplicateDictionaryTerm -> "\"${_state.value.termInput.trim()}\" is already in your dictionary"
        else -> "Something went wrong: $error"
    }
}
