/*
 * Builds the Koin module for the audio platform layer. Each definition delegates to a method of
 * one AudioPlatformModule instance. AudioPlayer and RecordingSoundPlayer are created once per
 * container, the other types are built anew on every request, and get() resolves constructor
 * arguments from other registered definitions.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.data.audio.di.AudioPlatformModule
import com.almefen.flow.core.data.audio.platform.AudioPlayer
import com.almefen.flow.core.data.audio.platform.MicrophoneDetector
import com.almefen.flow.core.domain.audio.player.RecordingSoundPlayer
import com.almefen.flow.core.domain.audio.service.AudioFileWriter
import com.almefen.flow.core.domain.audio.service.AudioRecorder
import com.almefen.flow.core.domain.utils.FileSystem
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

val com_almefen_flow_core_data_audio_di_AudioPlatformModule: Module
    get() = module {
        // A fresh module instance backs every definition of this Koin module
        val moduleInstance = AudioPlatformModule()
        factory<AudioFileWriter> { moduleInstance.audioFileWriter() } bind AudioFileWriter::class
        // Because this is a single, the first AudioPlayer built is cached, and that same instance
        // is handed to every later request.
        single<AudioPlayer> { moduleInstance.audioPlayer(get()) } bind AudioPlayer::class
        factory<AudioRecorder> { moduleInstance.audioRecorder() } bind AudioRecorder::class
        factory<FileSystem> { moduleInstance.fileSystem(get()) } bind FileSystem::class
        factory<MicrophoneDetector> { moduleInstance.microphoneDetector() } bind MicrophoneDetector::class
        single<RecordingSoundPlayer> { moduleInstance.recordingSoundPlayer() } bind RecordingSoundPlayer::class
    }

/**
 * As a property getter, every access builds a new Module with its own AudioPlatformModule
 * instance.
 */
val AudioPlatformModule.module: Module
    get() = com_almefen_flow_core_data_audio_di_AudioPlatformModule
