/*
 * Three repositories turn audio services into Result values: recording files in a storage bucket,
 * playback of a recording as one suspending call, and the microphone list. Playback tries the copy
 * on this machine first and falls back to a download. stop() ends the wait of a running play().
 */
package com.almefen.flow.core.data.audio.repository

import com.almefen.flow.core.data.audio.platform.AudioPlayer
import com.almefen.flow.core.data.audio.platform.MicrophoneDetector
import com.almefen.flow.core.data.utils.runSafely
import com.almefen.flow.core.domain.audio.entities.Microphone
import com.almefen.flow.core.domain.audio.repository.AudioFilesRepository
import com.almefen.flow.core.domain.audio.repository.AudioPlayerRepository
import com.almefen.flow.core.domain.audio.repository.MicrophoneRepository
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.utils.FileSystem
import com.almefen.flow.core.domain.values.Result
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.storage.storage
import java.io.File
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withContext

/**
 * Recordings in the `audio-files` storage bucket, stored under their file name (recording names are
 * unique), the path DesktopAudioPlayer downloads them from.
 */
class DefaultAudioFilesRepository(
    private val supabaseClient: SupabaseClient,
    private val fileSystem: FileSystem,
    private val coroutineContextProvider: CoroutineContextProvider,
) : AudioFilesRepository {
    /**
     * Runs on the io context because the whole file is read into memory before it is sent.
     */
    override suspend fun upload(userId: String, filePath: String, fileName: String): Result<String> =
        withContext(coroutineContextProvider.io) {
            runSafely {
                check(fileSystem.exists(filePath)) { "No recording at $filePath" }
                // The object key is the bare file name. upsert = true overwrites an earlier upload
                // of the same name, and the returned key is what getUrl takes.
                val path = fileName
                supabaseClient.storage.from(BUCKET).upload(path, File(filePath).readBytes()) { upsert = true }
                path
            }
        }

    override suspend fun getUrl(userId: String, path: String): Result<String> = runSafely {
        // The signed link stays valid for one hour.
        supabaseClient.storage.from(BUCKET).createSignedUrl(path, 1.hours)
    }

    private companion object {
        const val BUCKET = "audio-files"
    }
}

/** Plays the local copy of a recording, or downloads it when there is none. */
class DefaultAudioPlayerRepository(
    private val audioPlayer: AudioPlayer,
) : AudioPlayerRepository {
    /**
     * The deferred of the latest play(), kept so that stop() can release the caller waiting on it.
     */
    private var playing: CompletableDeferred<Unit>? = null

    override suspend fun play(userId: String, fileName: String): Result<Unit> = runSafely {
        val done = CompletableDeferred<Unit>()
        playing = done
        // Local playback comes first; when it fails, the recording is downloaded and played.
        // Either success completes done, and a failed download completes it with an exception,
        // which makes await() throw.
        audioPlayer.playFromFile(
            fileName = fileName,
            onComplete = { done.complete(Unit) },
            onFailure = {
                audioPlayer.playWithStreamingDownload(
                    userId, fileName, onProgress = {}, onComplete = { done.complete(Unit) },
                    onFailure = { done.completeExceptionally(IllegalStateException("Could not play $fileName")) },
                )
            },
        )
        done.await()
    }

    override fun stop() {
        audioPlayer.stop()
        // Completing lets a waiting play() return normally; a deferred that has already finished
        // is left as it was.
        playing?.complete(Unit)
        playing = null
    }
}

class DefaultMicrophoneRepository(
    private val microphoneDetector: MicrophoneDetector,
) : MicrophoneRepository {
    override suspend fun getAvailableMicrophones(): Result<List<Microphone>> = runSafely {
        microphoneDetector.getAvailableMicrophones()
    }

    override suspend fun getDefaultMicrophone(): Result<Microphone?> = runSafely {
        microphoneDetector.getDefaultMicrophone()
    }

    /**
     * Null, inside a success, when no listed microphone has this id.
     */
    override suspend fun resolveMicrophone(deviceId: String): Result<Microphone?> = runSafely {
        microphoneDetector.getAvailableMicrophones().firstOrNull { it.id == deviceId }
    }
}
