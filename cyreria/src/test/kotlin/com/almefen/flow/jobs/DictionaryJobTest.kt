/*
 * Checks the dictionary page through the program's Koin graph. Each check looks at three places:
 * the view model's state, the replacements the use case returns, and the rows the LocalHosts
 * server keeps for the signed-in user. add() types a term and a replacement and presses add, in
 * that order. After syncing, a logout and a new sign-in restore the entries from the server.
 */
package com.almefen.flow.jobs

import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.auth.usecases.LogoutUseCase
import com.almefen.flow.core.domain.auth.usecases.PostAuthSetupUseCase
import com.almefen.flow.core.domain.auth.usecases.SignInWithEmailUseCase
import com.almefen.flow.core.domain.dictionary.usecases.GetDictionaryReplacementsUseCase
import com.almefen.flow.core.domain.dictionary.usecases.applyDictionaryReplacements
import com.almefen.flow.core.domain.values.getOrNull
import com.almefen.flow.core.presentation.features.dictionary.DictionaryEvent
import com.almefen.flow.core.presentation.features.dictionary.DictionaryViewModel
import kotlinx.coroutines.runBlocking
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull

/** The dictionary page adds, refuses duplicates, edits, switches off, deletes and syncs entries. */
class DictionaryJobTest {
    /**
     * Each test object builds its own graph, with its own temporary app folder.
     */
    private val app = jobsKoin()
    private val koin = app.koin

    @AfterTest
    fun close() = app.close()

    /**
     * The replacement defaults to empty, to add a term with no replacement.
     */
    private fun DictionaryViewModel.add(term: String, replacement: String = "") {
        onEvent(DictionaryEvent.TermChanged(term))
        onEvent(DictionaryEvent.ReplacementChanged(replacement))
        onEvent(DictionaryEvent.AddEntry)
    }

    /** The terms the server holds for the signed-in user. */
    private suspend fun serverTerms(): List<String> {
        val userId = koin.get<GetUserIdUseCase>()().getOrNull()
        // Row values are JSON, so toString keeps the quotes. trim('"') drops them before comparing
        // with the user id and the terms.
        return LocalHosts.hosts.tables.all("dictionary_entries").filter { it["user_id"].toString().trim('"') == userId }
            .map { it["term"].toString().trim('"') }
    }

    @Test
    fun `entries are kept, checked, applied to dictated text and synced with the account`() = runBlocking<Unit> {
        // The email is kept to sign in again later.
        val email = koin.signUp()
        val vm = koin.new<DictionaryViewModel>()
        vm.add("ora vo", "Oravo")
        vm.add("Kotlin")
        vm.state.awaitFirst { it.entries.size == 2 }
        // Differs from "ora vo" only by case, and the test expects it refused with an error.
        vm.add("ORA VO")
        assertNotNull(vm.state.awaitFirst { it.error != null }.error)

        val kotlin = vm.state.value.entries.single { it.term == "Kotlin" }
        // Editing then adding saves the entry as "kotlin lang" with the replacement "Kotlin".
        vm.onEvent(DictionaryEvent.EditEntry(kotlin))
        vm.add("kotlin lang", "Kotlin")
        vm.state.awaitFirst { state -> state.entries.any { it.term == "kotlin lang" } }
        val replacements = koin.get<GetDictionaryReplacementsUseCase>()().getOrNull()!!
        // Matching ignores case: "ora vo" becomes "Oravo" and "Kotlin Lang" becomes "Kotlin".
        assertEquals("Oravo and Kotlin", "ora vo and Kotlin Lang".applyDictionaryReplacements(replacements))

        vm.onEvent(DictionaryEvent.ToggleEntry(vm.state.value.entries.single { it.term == "ora vo" }))
        vm.state.awaitFirst { state -> state.entries.any { !it.isEnabled } }
        // The switched-off entry drops out of the replacements.
        assertEquals(mapOf("kotlin lang" to "Kotlin"), koin.get<GetDictionaryReplacementsUseCase>()().getOrNull())

        vm.onEvent(DictionaryEvent.Sync)
        // The disabled entry is synced too, so both terms reach the server.
        awaitTrue { runBlocking { serverTerms().toSet() } == setOf("ora vo", "kotlin lang") }

        // On another sign-in (the local copy is cleared at logout) the entries come back from the server.
        koin.get<LogoutUseCase>()()
        // The password matches signUp's default.
        koin.get<SignInWithEmailUseCase>()(email, "secret-1")
        koin.get<PostAuthSetupUseCase>()()
        val again = koin.new<DictionaryViewModel>()
        // The entries come back from the server after the new sign-in.
        val restored = again.state.awaitFirst { it.entries.size == 2 }.entries
        again.onEvent(DictionaryEvent.RemoveEntry(restored.single { it.term == "kotlin lang" }))
        again.state.awaitFirst { it.entries.size == 1 }
        again.onEvent(DictionaryEvent.Sync)
        // After the next sync, only "ora vo" remains on the server.
        awaitTrue { runBlocking { serverTerms() } == listOf("ora vo") }
    }
}
