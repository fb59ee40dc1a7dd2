/*
 * Registers the meeting use cases with Koin as factories built by the matching MeetingDomainModule
 * methods. Each method's parameters are resolved by type when the use case is requested, so every
 * request returns a new object.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.domain.meeting.di.MeetingDomainModule
import com.almefen.flow.core.domain.meeting.usecases.CheckMeetingRecordingLimitUseCase
import com.almefen.flow.core.domain.meeting.usecases.DeleteMeetingNoteUseCase
import com.almefen.flow.core.domain.meeting.usecases.GetMeetingNotesUseCase
import com.almefen.flow.core.domain.meeting.usecases.PrepareMeetingSummaryInputUseCase
import com.almefen.flow.core.domain.meeting.usecases.SaveMeetingNoteUseCase
import com.almefen.flow.core.domain.meeting.usecases.SummarizeMeetingUseCase
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Written by hand in the shape of the other generated modules (no annotation processing in this
 * build): one factory per MeetingDomainModule function, dependencies resolved by type.
 */
public val com_almefen_flow_core_domain_meeting_di_MeetingDomainModule: Module get() = module {
	// This instance is rebuilt with the Module on each read of the property, since the value sits
	// behind a getter.
	val moduleInstance = MeetingDomainModule()
	// This use case needs nothing from the container, but it still gets a new instance on every
	// lookup.
	factory<PrepareMeetingSummaryInputUseCase> { moduleInstance.prepareMeetingSummaryInputUseCase() } bind(PrepareMeetingSummaryInputUseCase::class)
	factory<SummarizeMeetingUseCase> { moduleInstance.summarizeMeetingUseCase(get()) } bind(SummarizeMeetingUseCase::class)
	factory<SaveMeetingNoteUseCase> { moduleInstance.saveMeetingNoteUseCase(get(), get()) } bind(SaveMeetingNoteUseCase::class)
	factory<GetMeetingNotesUseCase> { moduleInstance.getMeetingNotesUseCase(get(), get()) } bind(GetMeetingNotesUseCase::class)
	factory<DeleteMeetingNoteUseCase> { moduleInstance.deleteMeetingNoteUseCase(get()) } bind(DeleteMeetingNoteUseCase::class)
	factory<CheckMeetingRecordingLimitUseCase> { moduleInstance.checkMeetingRecordingLimitUseCase(get(), get()) } bind(CheckMeetingRecordingLimitUseCase::class)
}

/**
 * Returns the top-level property whichever receiver it is called on.
 */
public val MeetingDomainModule.module: Module get() = com_almefen_flow_core_domain_meeting_di_MeetingDomainModule
