/*
 * Release-note use cases tied to the running app version from GetEnvConfigUseCase. One fetches the
 * notes for this version and platform, and one decides whether they are worth showing. The other
 * two read and write, in the local config, the version whose notes were marked seen.
 */
package com.almefen.flow.core.domain.releasenotes.usecase

import com.almefen.flow.core.domain.config.usecase.GetEnvConfigUseCase
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.releasenotes.repository.ReleaseNotes
import com.almefen.flow.core.domain.releasenotes.repository.ReleaseNotesRepository
import com.almefen.flow.core.domain.values.Result
import org.koin.core.annotation.Factory

/** The notes of the running version on this platform, or null when it has none. */
@Factory
class GetCurrentReleaseNotesUseCase(
    private val releaseNotesRepository: ReleaseNotesRepository,
    private val platformProvider: PlatformProvider,
    private val getEnvConfigUseCase: GetEnvConfigUseCase,
) {
    /**
     * The platform is sent as PlatformType.value, such as "macos" or "windows".
     */
    suspend operator fun invoke(): Result<ReleaseNotes?> =
        releaseNotesRepository.getReleaseNotes(getEnvConfigUseCase().appVersion, platformProvider.platformType.value)
}

/** True when the running version has notes to show. */
@Factory
class HasAvailableCurrentReleaseNotesUseCase(
    private val getCurrentReleaseNotesUseCase: GetCurrentReleaseNotesUseCase,
    private val getEnvConfigUseCase: GetEnvConfigUseCase,
) {
    /**
     * Notes count only when they are present, not blank and tagged with the running version, so a
     * repository answer for another version reads as false.
     */
    suspend operator fun invoke(): Result<Boolean> =
        getCurrentReleaseNotesUseCase().map { notes ->
            notes != null && notes.version == getEnvConfigUseCase().appVersion && notes.notes.isNotBlank()
        }
}

/** The notes are shown once per version: true once they were marked seen for the running version. */
@Factory
class HasSeenReleaseNotesUseCase(
    private val getLocalConfigUseCase: GetLocalConfigUseCase,
    private val getEnvConfigUseCase: GetEnvConfigUseCase,
) {
    /**
     * After a version change this is false again, because the stored seen version no longer equals
     * appVersion.
     */
    suspend operator fun invoke(): Result<Boolean> =
        getLocalConfigUseCase().map { it.seenReleaseNotesVersion == getEnvConfigUseCase().appVersion }
}

@Factory
class MarkReleaseNotesSeenUseCase(
    private val updateLocalConfigUseCase: UpdateLocalConfigUseCase,
    private val getEnvConfigUseCase: GetEnvConfigUseCase,
) {
    suspend operator fun invoke(): Result<Unit> {
        // The version is read before the update, so the lambda only copies the local config with
        // this version set and keeps its other fields.
        val version = getEnvConfigUseCase().appVersion
        return updateLocalConfigUseCase { it.copy(seenReleaseNotesVersion = version) }
    }
}
