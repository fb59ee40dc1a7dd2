package com.almefen.flow.core.presentation.features

import com.almefen.flow.core.presentation.features.dictionary.DictionaryEntry
import com.almefen.flow.core.presentation.features.dictionary.DictionaryEvent
import com.almefen.flow.core.presentation.features.dictionary.DictionaryViewModel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull

class DictionaryViewModelTest {
    @Test
    fun `terms are added once, blank ones refused, and search filters`() {
        val vm = DictionaryViewModel()
        vm.onEvent(DictionaryEvent.TermChanged("  "))
        vm.onEvent(DictionaryEvent.AddEntry)
        assertNotNull(vm.state.value.error)

        vm.onEvent(DictionaryEvent.TermChanged("Oravo"))
        vm.onEvent(DictionaryEvent.ReplacementChanged("or ah vo"))
        vm.onEvent(DictionaryEvent.AddEntry)
        vm.onEvent(DictionaryEvent.TermChanged("oravo"))
        vm.onEvent(DictionaryEvent.AddEntry)
        assertNotNull(vm.state.value.error)
        vm.onEvent(DictionaryEvent.TermChanged("Kotlin"))
        vm.onEvent(DictionaryEvent.AddEntry)

        assertEquals(listOf(DictionaryEntry("Oravo", "or ah vo"), DictionaryEntry("Kotlin")), vm.state.value.entries)
        vm.onEvent(DictionaryEvent.SearchQueryChanged("ah"))
        assertEquals(listOf(DictionaryEntry("Oravo", "or ah vo")), vm.state.value.visibleEntries)
    }
}
