/*
 * Checks the dictionary use cases against an in-memory repository. Adding an entry trims the term
 * and turns a blank replacement into null. Blank terms and case-insensitive duplicates are
 * refused. Updating an entry to another casing of its own term is still accepted.
 */
package com.almefen.flow.core.domain.dictionary

import com.almefen.flow.core.domain.FakeDictionaryRepository
import com.almefen.flow.core.domain.dictionary.usecases.AddDictionaryEntryUseCase
import com.almefen.flow.core.domain.dictionary.usecases.UpdateDictionaryEntryUseCase
import com.almefen.flow.core.domain.signedInUserId
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.ValidationError
import com.almefen.flow.core.domain.values.getOrNull
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class DictionaryUseCasesTest {
    @Test
    fun `a term is refused when blank or already in the dictionary in any case, an entry keeps its own term`() = runBlocking<Unit> {
        val repository = FakeDictionaryRepository()
        val add = AddDictionaryEntryUseCase(signedInUserId(), repository)
        // The surrounding spaces on the term and the blank replacement are what the first
        // assertion checks. It expects "Kotlin" with a null replacement.
        val added = add("  Kotlin ", replacement = " ").getOrNull()!!

        assertEquals("Kotlin" to null, added.term to added.replacement)
        assertEquals(Result.Failure(ValidationError.DuplicateDictionaryTerm), add("kotlin"))
        assertEquals(Result.Failure(ValidationError.InvalidDictionaryTerm), add("   "))
        // Renaming the entry to its own term in capitals must not count as a duplicate. The size
        // check then shows the update replaced the entry instead of adding a second one.
        assertEquals("KOTLIN", UpdateDictionaryEntryUseCase(repository)(added.id, "KOTLIN", null).getOrNull()?.term)
        assertEquals(1, repository.entries.size)
    }
}
