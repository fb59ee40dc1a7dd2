/*
 * Registers the audio domain's use cases, recording session, transcription manager and player
 * manager with Koin, each one built by a method of a single AudioDomainModule instance. Every
 * entry is a factory, so each lookup runs the matching method again and returns a new object.
 * Constructor arguments come from get(), which Koin resolves by the parameter's type at lookup
 * time. Declaration order therefore does not matter, but every needed type must be registered in
 * some loaded module or that lookup throws. Two sync use cases are also exposed as Synchronizable.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.domain.audio.di.AudioDomainModule
import com.almefen.flow.core.domain.audio.manager.AudioPlayerManager
import com.almefen.flow.core.domain.audio.manager.StreamTranscriptionManager
import com.almefen.flow.core.domain.audio.service.AudioRecordingSession
import com.almefen.flow.core.domain.audio.usecase.CanPlayAudioUseCase
import com.almefen.flow.core.domain.audio.usecase.CheckMonthlyQuotaUseCase
import com.almefen.flow.core.domain.audio.usecase.CombineTranscriptionUseCase
import com.almefen.flow.core.domain.audio.usecase.ContextDetectionUseCase
import com.almefen.flow.core.domain.audio.usecase.CountTranscribedWordsUseCase
import com.almefen.flow.core.domain.audio.usecase.DeleteTranscriptionSessionUseCase
import com.almefen.flow.core.domain.audio.usecase.EnhanceTranscriptionUseCase
import com.almefen.flow.core.domain.audio.usecase.ObserveTranscriptionStatsUseCase
import com.almefen.flow.core.domain.audio.usecase.ObserveWordUsageUseCase
import com.almefen.flow.core.domain.audio.usecase.FinalizeTranscriptionUseCase
import com.almefen.flow.core.domain.audio.usecase.GeneratePromptUseCase
import com.almefen.flow.core.domain.audio.usecase.GetAudioUrlUseCase
import com.almefen.flow.core.domain.audio.usecase.GetAvailableMicrophonesUseCase
import com.almefen.flow.core.domain.audio.usecase.GetFirstTranscriptionDateUseCase
import com.almefen.flow.core.domain.audio.usecase.GetSelectedMicrophoneUseCase
import com.almefen.flow.core.domain.audio.usecase.GetTranscriptionSessionsUseCase
import com.almefen.flow.core.domain.audio.usecase.GetTranscriptionStatsUseCase
import com.almefen.flow.core.domain.audio.usecase.GetTranscriptionWpmUseCase
import com.almefen.flow.core.domain.audio.usecase.GetWordUsageUseCase
import com.almefen.flow.core.domain.audio.usecase.SaveTranscriptionSessionUseCase
import com.almefen.flow.core.domain.audio.usecase.SelectMicrophoneUseCase
import com.almefen.flow.core.domain.audio.usecase.SyncTranscriptionStatsUseCase
import com.almefen.flow.core.domain.audio.usecase.SyncWordUsageUseCase
import com.almefen.flow.core.domain.audio.usecase.UpdateTranscriptionStatsUseCase
import com.almefen.flow.core.domain.audio.usecase.UpdateWordUsageUseCase
import com.almefen.flow.core.domain.audio.usecase.UploadAudioFileUseCase
import com.almefen.flow.core.domain.sync.Synchronizable
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * Written by hand in the shape of the other generated modules (no annotation processing in this
 * build): one factory per AudioDomainModule function, dependencies resolved by type.
 */
public val com_almefen_flow_core_domain_audio_di_AudioDomainModule: Module get() = module {
	// The property has a getter, so each read rebuilds the Module and creates a new
	// AudioDomainModule; all factories in one Module share this instance, which only supplies the
	// building methods.
	val moduleInstance = AudioDomainModule()
	// Each get() takes its type from the matching parameter of the called method. If a parameter
	// type changes in AudioDomainModule, this line still compiles, and the new type must then be
	// registered for the lookup to succeed.
	factory<GetWordUsageUseCase> { moduleInstance.getWordUsageUseCase(get(), get()) } bind(GetWordUsageUseCase::class)
	factory<ObserveWordUsageUseCase> { moduleInstance.observeWordUsageUseCase(get(), get()) } bind(ObserveWordUsageUseCase::class)
	factory<ObserveTranscriptionStatsUseCase> { moduleInstance.observeTranscriptionStatsUseCase(get(), get()) } bind(ObserveTranscriptionStatsUseCase::class)
	factory<CheckMonthlyQuotaUseCase> { moduleInstance.checkMonthlyQuotaUseCase(get()) } bind(CheckMonthlyQuotaUseCase::class)
	factory<UpdateWordUsageUseCase> { moduleInstance.updateWordUsageUseCase(get(), get(), get()) } bind(UpdateWordUsageUseCase::class)
	// Registered under FinalizeTranscriptionUseCase but built by processAudioUseCase; callers ask
	// for the type, never the method, so only this line ties the two names together.
	factory<FinalizeTranscriptionUseCase> { moduleInstance.processAudioUseCase(get(), get(), get(), get()) } bind(FinalizeTranscriptionUseCase::class)
	factory<SaveTranscriptionSessionUseCase> { moduleInstance.saveTranscriptionSessionUseCase(get(), get()) } bind(SaveTranscriptionSessionUseCase::class)
	factory<UploadAudioFileUseCase> { moduleInstance.uploadAudioFileUseCase(get(), get()) } bind(UploadAudioFileUseCase::class)
	factory<GetAudioUrlUseCase> { moduleInstance.getAudioUrlUseCase(get(), get()) } bind(GetAudioUrlUseCase::class)
	factory<GeneratePromptUseCase> { moduleInstance.generatePromptUseCase(get(), get()) } bind(GeneratePromptUseCase::class)
	factory<GetTranscriptionSessionsUseCase> { moduleInstance.getTranscriptionSessionsUseCase(get(), get()) } bind(GetTranscriptionSessionsUseCase::class)
	factory<GetTranscriptionStatsUseCase> { moduleInstance.getTranscriptionStatsUseCase(get(), get()) } bind(GetTranscriptionStatsUseCase::class)
	// binds adds Synchronizable as a secondary type, so a Koin getAll<Synchronizable>() returns
	// this use case alongside the others bound the same way, building a new instance on each such
	// lookup.
	factory<SyncTranscriptionStatsUseCase> { moduleInstance.syncTranscriptionStatsUseCase(get(), get()) } binds(arrayOf(Synchronizable::class, SyncTranscriptionStatsUseCase::class))
	// UpdateTranscriptionStatsUseCase comes from updateTranscriptionSessionUseCase; the three
	// get() calls follow that method's parameter list.
	factory<UpdateTranscriptionStatsUseCase> { moduleInstance.updateTranscriptionSessionUseCase(get(), get(), get()) } bind(UpdateTranscriptionStatsUseCase::class)
	// This use case and ContextDetectionUseCase below need nothing from the container, yet each
	// still gets a new instance per lookup.
	factory<CombineTranscriptionUseCase> { moduleInstance.combineTranscriptionSegmentsUseCase() } bind(CombineTranscriptionUseCase::class)
	factory<ContextDetectionUseCase> { moduleInstance.contextDetectionUseCase() } bind(ContextDetectionUseCase::class)
	factory<EnhanceTranscriptionUseCase> { moduleInstance.enhanceTranscriptionUseCase(get(), get(), get()) } bind(EnhanceTranscriptionUseCase::class)
	factory<GetFirstTranscriptionDateUseCase> { moduleInstance.getFirstTranscriptionDateUseCase(get(), get()) } bind(GetFirstTranscriptionDateUseCase::class)
	factory<GetAvailableMicrophonesUseCase> { moduleInstance.getAvailableMicrophoneUseCase(get()) } bind(GetAvailableMicrophonesUseCase::class)
	factory<SelectMicrophoneUseCase> { moduleInstance.selectMicrophoneUseCase(get()) } bind(SelectMicrophoneUseCase::class)
	factory<GetSelectedMicrophoneUseCase> { moduleInstance.getSelectedMicrophoneUseCase(get(), get()) } bind(GetSelectedMicrophoneUseCase::class)
	factory<CanPlayAudioUseCase> { moduleInstance.canPlayAudioUseCase(get()) } bind(CanPlayAudioUseCase::class)
	factory<GetTranscriptionWpmUseCase> { moduleInstance.getTranscriptionWpmUseCase(get(), get()) } bind(GetTranscriptionWpmUseCase::class)
	factory<CountTranscribedWordsUseCase> { moduleInstance.countTranscribedWordsUseCase(get(), get()) } bind(CountTranscribedWordsUseCase::class)
	factory<DeleteTranscriptionSessionUseCase> { moduleInstance.deleteTranscriptionSessionUseCase(get()) } bind(DeleteTranscriptionSessionUseCase::class)
	// As a factory, AudioRecordingSession is not shared: two components that ask for it receive
	// separate sessions.
	factory<AudioRecordingSession> { moduleInstance.audioRecordingSession(get(), get(), get()) } bind(AudioRecordingSession::class)
	// The nine dependencies are resolved one by one when a StreamTranscriptionManager is
	// requested; if any one is missing, the whole lookup fails and no manager is built.
	factory<StreamTranscriptionManager> { moduleInstance.streamTranscriptionManager(get(), get(), get(), get(), get(), get(), get(), get(), get()) } bind(StreamTranscriptionManager::class)
	factory<AudioPlayerManager> { moduleInstance.audioPlayerManager(get(), get()) } bind(AudioPlayerManager::class)
	// This is the second Synchronizable binding in this module, created per lookup like the stats
	// sync above.
	factory<SyncWordUsageUseCase> { moduleInstance.syncWordUsageUseCase(get(), get()) } binds(arrayOf(Synchronizable::class, SyncWordUsageUseCase::class))
}

/**
 * Ignores its receiver and returns the top-level property, so AudioDomainModule().module yields a
 * fresh Module built from its own new AudioDomainModule, not from the instance it was called on.
 */
public val AudioDomainModule.module: Module get() = com_almefen_flow_core_domain_audio_di_AudioDomainModule
