/*
 * Registers the meeting repositories with Koin as factories. The notes repository combines the
 * single AppDatabase with the shared Json, while the summary repository pairs a GroqTextApi with
 * the same Json.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.data.audio.network.api.GroqTextApi
import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.data.meeting.di.MeetingDataModule
import com.almefen.flow.core.domain.meeting.repositories.MeetingNotesRepository
import com.almefen.flow.core.domain.meeting.repositories.MeetingSummaryRepository
import kotlinx.serialization.json.Json
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Written by hand in the shape of the Koin KSP output (this build runs no KSP).
 */
public val com_almefen_flow_core_data_meeting_di_MeetingDataModule: Module get() = module {
  val moduleInstance = MeetingDataModule()
  factory<MeetingNotesRepository> { moduleInstance.meetingNotesRepository(get<AppDatabase>(), get<Json>()) }.bind(MeetingNotesRepository::class)
  // GroqTextApi is looked up by type at request time, so this repository resolves only if some
  // loaded module registers that API.
  factory<MeetingSummaryRepository> { moduleInstance.meetingSummaryRepository(get<GroqTextApi>(), get<Json>()) }.bind(MeetingSummaryRepository::class)
}

public val MeetingDataModule.module: Module get() = com_almefen_flow_core_data_meeting_di_MeetingDataModule
