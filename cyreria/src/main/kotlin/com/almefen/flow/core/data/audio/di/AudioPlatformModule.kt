/*
 * Binds the desktop implementations of the platform audio services: microphone detection,
 * recording, file system access, playback, file writing and the recording cue sounds. The data
 * module's repositories receive these through their interface types, and the file system and audio
 * player are built on the shared SupabaseClient. Most bindings are factories; the audio player and
 * recording sound player are singletons shared by every consumer.
 */
package com.almefen.flow.core.data.audio.di

import com.almefen.flow.core.data.audio.platform.AudioPlayer
import com.almefen.flow.core.data.audio.platform.DesktopAudioFileWriter
import com.almefen.flow.core.data.audio.platform.DesktopAudioPlayer
import com.almefen.flow.core.data.audio.platform.DesktopAudioRecorder
import com.almefen.flow.core.data.audio.platform.DesktopFileSystem
import com.almefen.flow.core.data.audio.platform.DesktopMicrophoneDetector
import com.almefen.flow.core.data.audio.platform.DesktopRecordingSoundPlayer
import com.almefen.flow.core.data.audio.platform.MicrophoneDetector
import com.almefen.flow.core.domain.audio.player.RecordingSoundPlayer
import com.almefen.flow.core.domain.audio.service.AudioFileWriter
import com.almefen.flow.core.domain.audio.service.AudioRecorder
import com.almefen.flow.core.domain.utils.FileSystem

import io.github.jan.supabase.SupabaseClient

import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single

@Module
class AudioPlatformModule {

    @Factory
    fun microphoneDetector(
    ): MicrophoneDetector = DesktopMicrophoneDetector()

    /**
     * A factory, so each consumer gets its own recorder rather than sharing one.
     */
    @Factory
    fun audioRecorder(): AudioRecorder = DesktopAudioRecorder()

    @Factory
    fun fileSystem(supabaseClient: SupabaseClient): FileSystem = DesktopFileSystem(
        supabaseClient = supabaseClient,
    )

    /**
     * A singleton, so every AudioPlayerRepository built by the data module's factory wraps this
     * same player.
     */
    @Single
    fun audioPlayer(supabaseClient: SupabaseClient): AudioPlayer = DesktopAudioPlayer(
        supabaseClient = supabaseClient,
    )

    @Factory
    fun audioFileWriter(): AudioFileWriter = DesktopAudioFileWriter()

    /** Single, so the clips are loaded once for every recording. */
    @Single
    fun recordingSoundPlayer(): RecordingSoundPlayer = DesktopRecordingSoundPlayer()
}
