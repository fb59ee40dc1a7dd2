/*
 * Resolves a stored audio path to a URL scoped to the current user. The user id is looked up first
 * and passed to the repository with the path. If the lookup fails, that failure is returned and
 * the repository is never called.
 */
package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.repository.AudioFilesRepository
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.values.Result

class GetAudioUrlUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val audioFilesRepository: AudioFilesRepository
) {
    suspend operator fun invoke(path: String): Result<String> {
        val userId = getUserIdUseCase()
        return when (userId) {
            is Result.Success -> audioFilesRepository.getUrl(userId = userId.data, path = path)
            is Result.Failure -> userId
        }
    }
}
