/*
 * Manages the user's personal dictionary: adding, editing, toggling and deleting entries, reading
 * them for speech-to-text, syncing, and rewriting text with their replacements. Add and Update
 * both go through checkedEntry, which trims the term and checks it against the user's stored
 * entries before saving, so both follow one set of rules. Use cases that work on the signed-in
 * user first resolve the profile id through GetUserIdUseCase and return its failure when that
 * lookup fails. GetDictionaryReplacementsUseCase builds the map that applyDictionaryReplacements
 * takes.
 */
package com.almefen.flow.core.domain.dictionary.usecases

import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.dictionary.entities.DictionaryEntry
import com.almefen.flow.core.domain.dictionary.repositories.DictionaryRepository
import com.almefen.flow.core.domain.sync.Synchronizable
import com.almefen.flow.core.domain.utils.currentTimeMillis
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.ValidationError
import com.almefen.flow.core.domain.values.generateUuid
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory

/**
 * A term is stored trimmed; a blank term, or one the user already has (ignoring case), is refused.
 * A blank replacement means none.
 */
private suspend fun DictionaryRepository.checkedEntry(
    entry: DictionaryEntry,
    term: String,
    replacement: String?,
): Result<DictionaryEntry> {
    // The trimmed term is used for both the blank check and the duplicate check, so " Foo " and
    // "foo" collide.
    val trimmed = term.trim()
    // Rejected before any repository call.
    if (trimmed.isEmpty()) return Result.Failure(ValidationError.InvalidDictionaryTerm)
    // Compares against all of the user's entries, disabled ones too, skipping the entry's own id.
    // An update that only changes case, such as "kotlin" to "Kotlin", therefore passes, while
    // adding "KOTLIN" when "kotlin" exists fails.
    return getEntries(entry.userId).flatMap { entries ->
        if (entries.any { it.id != entry.id && it.term.equals(trimmed, ignoreCase = true) }) {
            // Nothing is saved in this case.
            Result.Failure(ValidationError.DuplicateDictionaryTerm)
        } else {
            // A replacement of "  " becomes null, so passing null or blank clears one; createdAt,
            // userId and isEnabled are kept from the given entry.
            val checked = entry.copy(term = trimmed, replacement = replacement?.trim()?.ifEmpty { null }, updatedAt = currentTimeMillis())
            // Returns the saved copy, so callers get the trimmed term rather than what they typed.
            save(checked).map { checked }
        }
    }
}

/**
 * Koin builds a new instance each time this use case is requested.
 */
@Factory
class AddDictionaryEntryUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val dictionaryRepository: DictionaryRepository,
) {
    /**
     * The entry is keyed by the profile row id, not the sign-in account id; if that id cannot be
     * found, nothing is saved.
     */
    suspend operator fun invoke(term: String, replacement: String? = null): Result<DictionaryEntry> =
        getUserIdUseCase().flatMap { userId ->
            val now = currentTimeMillis()
            // The term is stored untrimmed here only until checkedEntry replaces it; a fresh id is
            // made on every call.
            val entry = DictionaryEntry(id = generateUuid(), userId = userId, term = term, createdAt = now, updatedAt = now)
            // The replacement is passed raw, and checkedEntry trims it.
            dictionaryRepository.checkedEntry(entry, term, replacement)
        }
}

/**
 * Edits term and replacement of an existing entry under the same rules as adding one.
 */
@Factory
class UpdateDictionaryEntryUseCase(private val dictionaryRepository: DictionaryRepository) {
    /**
     * An unknown id fails with DataNotFound from getEntry; a null replacement removes any existing
     * one.
     */
    suspend operator fun invoke(id: String, term: String, replacement: String?): Result<DictionaryEntry> =
        dictionaryRepository.getEntry(id).flatMap { dictionaryRepository.checkedEntry(it, term, replacement) }
}

/**
 * Flips an entry between enabled and disabled.
 */
@Factory
class ToggleDictionaryEntryUseCase(private val dictionaryRepository: DictionaryRepository) {
    /**
     * The term is not rechecked, since only isEnabled and updatedAt change.
     */
    suspend operator fun invoke(id: String): Result<DictionaryEntry> =
        dictionaryRepository.getEntry(id).flatMap { entry ->
            val toggled = entry.copy(isEnabled = !entry.isEnabled, updatedAt = currentTimeMillis())
            // Returns the toggled copy that was saved.
            dictionaryRepository.save(toggled).map { toggled }
        }
}

/**
 * Removes an entry by id.
 */
@Factory
class DeleteDictionaryEntryUseCase(private val dictionaryRepository: DictionaryRepository) {
    /**
     * The id goes straight to the repository, with no check of which user owns it.
     */
    suspend operator fun invoke(id: String): Result<Unit> = dictionaryRepository.delete(id)
}

/** The signed-in user's entries, updated on every change; nothing while no one is signed in. */
@Factory
class GetDictionaryEntriesUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val dictionaryRepository: DictionaryRepository,
) {
    /**
     * The flow is cold: the user id is looked up each time it is collected, not when invoke is
     * called.
     */
    operator fun invoke(): Flow<List<DictionaryEntry>> = flow {
        // On failure the flow completes without emitting anything, not even an empty list, and
        // later sign-ins do not revive it; collect again to pick up a new user.
        when (val userId = getUserIdUseCase()) {
            is Result.Success -> emitAll(dictionaryRepository.observeEntries(userId.data))
            is Result.Failure -> emitAll(emptyFlow())
        }
    }
}

/** The terms of the enabled entries, which the speech-to-text service is asked to listen for. */
@Factory
class GetEnabledDictionaryTermsUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val dictionaryRepository: DictionaryRepository,
) {
    /**
     * Keeps only enabled entries, in the order getEntries returns them.
     */
    suspend operator fun invoke(): Result<List<String>> =
        getUserIdUseCase().flatMap { userId ->
            dictionaryRepository.getEntries(userId).map { entries -> entries.filter { it.isEnabled }.map { it.term } }
        }
}

/** The replacements of the enabled entries that have one: term to written form. */
@Factory
class GetDictionaryReplacementsUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val dictionaryRepository: DictionaryRepository,
) {
    /**
     * The filter guarantees every kept entry has a replacement; with associate, a later entry with
     * the exact same term would replace an earlier one.
     */
    suspend operator fun invoke(): Result<Map<String, String>> =
        getUserIdUseCase().flatMap { userId ->
            dictionaryRepository.getEntries(userId).map { entries ->
                entries.filter { it.isEnabled && it.replacement != null }.associate { it.term to it.replacement!! }
            }
        }
}

/**
 * Registered in Koin under Synchronizable as well as under its own class.
 */
@Factory(binds = [Synchronizable::class])
class SyncDictionaryUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val dictionaryRepository: DictionaryRepository,
) : Synchronizable {
    /**
     * Fails without syncing when the profile id cannot be resolved.
     */
    override suspend fun sync(): Result<Unit> = getUserIdUseCase().flatMap { dictionaryRepository.sync(it) }
}

/**
 * Writes each term of [replacements] found in this text as its replacement. A term matches as a
 * whole word or phrase, in any case; longer terms are tried first.
 */
fun String.applyDictionaryReplacements(replacements: Map<String, String>): String =
    replacements.entries.sortedByDescending { it.key.length }.fold(this) { text, (term, replacement) ->
        Regex("(?<![\\p{L}\\p{N}])${Regex.escape(term)}(?![\\p{L}\\p{N}])", RegexOption.IGNORE_CASE)
            .replace(text, Regex.escapeReplacement(replacement))
    }
