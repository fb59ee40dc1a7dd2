/*
 * Uploads a recording's local file to the signed-in user's online storage, using the metadata's
 * path as the source and its name as the stored file name; a failed user id lookup means no upload
 * is tried.
 */
package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.entities.AudioMetadata
import com.almefen.flow.core.domain.audio.repository.AudioFilesRepository
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.values.Result

class UploadAudioFileUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val audioFilesRepository: AudioFilesRepository,
) {
    /** Gives the storage path of the uploaded recording. */
    suspend operator fun invoke(audioMetadata: AudioMetadata): Result<String> =
        getUserIdUseCase().flatMap { userId ->
            audioFilesRepository.upload(userId = userId, filePath = audioMetadata.path, fileName = audioMetadata.name)
        }
}
