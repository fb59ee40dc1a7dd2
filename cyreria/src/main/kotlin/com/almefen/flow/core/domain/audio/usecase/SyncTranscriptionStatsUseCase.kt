/*
 * Syncs in one direction at a time: a local copy is uploaded and the server's is never read; only
 * with no local copy is the server's fetched and saved here.
 */
package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.repository.TranscriptionStatsRepository
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.sync.Synchronizable
import com.almefen.flow.core.domain.values.Result

/**
 * Totals on this machine go to the server; on a machine without any, the server's are fetched.
 */
class SyncTranscriptionStatsUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val statsRepository: TranscriptionStatsRepository,
) : Synchronizable {
    override suspend fun sync(): Result<Unit> =
        getUserIdUseCase().flatMap { userId ->
            statsRepository.get(userId).flatMap { local ->
                if (local != null) {
                    statsRepository.upload(local)
                } else {
                    // If the server has none either, the sync succeeds with nothing saved.
                    statsRepository.fetch(userId).flatMap { remote ->
                        remote?.let { statsRepository.save(it) } ?: Result.Success(Unit)
                    }
                }
            }
        }
}
