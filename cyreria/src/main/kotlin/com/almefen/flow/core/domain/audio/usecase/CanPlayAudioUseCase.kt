package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.utils.FileSystem

/**
 * A recording can be played from this machine when its file is here.
 */
class CanPlayAudioUseCase(private val fileSystem: FileSystem) {
    operator fun invoke(path: String?): Boolean = !path.isNullOrBlank() && fileSystem.exists(path)
}
