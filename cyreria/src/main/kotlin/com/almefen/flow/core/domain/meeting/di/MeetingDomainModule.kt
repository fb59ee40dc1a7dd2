/*
 * Registers the meeting use cases with Koin: each @Factory function builds a new instance every
 * time one is injected. The repositories, GetUserIdUseCase and GetCurrentSubscriptionUseCase are
 * taken from the rest of the Koin graph.
 */
package com.almefen.flow.core.domain.meeting.di

import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.meeting.repositories.MeetingNotesRepository
import com.almefen.flow.core.domain.meeting.repositories.MeetingSummaryRepository
import com.almefen.flow.core.domain.meeting.usecases.CheckMeetingRecordingLimitUseCase
import com.almefen.flow.core.domain.meeting.usecases.DeleteMeetingNoteUseCase
import com.almefen.flow.core.domain.meeting.usecases.GetMeetingNotesUseCase
import com.almefen.flow.core.domain.meeting.usecases.PrepareMeetingSummaryInputUseCase
import com.almefen.flow.core.domain.meeting.usecases.SaveMeetingNoteUseCase
import com.almefen.flow.core.domain.meeting.usecases.SummarizeMeetingUseCase
import com.almefen.flow.core.domain.subscription.usecase.GetCurrentSubscriptionUseCase
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

@Module
class MeetingDomainModule {
    /**
     * PrepareMeetingSummaryInputUseCase needs nothing injected, because it only reshapes text.
     */
    @Factory
    fun prepareMeetingSummaryInputUseCase() = PrepareMeetingSummaryInputUseCase()

    @Factory
    fun summarizeMeetingUseCase(repository: MeetingSummaryRepository) = SummarizeMeetingUseCase(repository)

    /**
     * Saving and listing both need GetUserIdUseCase because notes belong to a user, while deleting
     * goes by note id alone.
     */
    @Factory
    fun saveMeetingNoteUseCase(getUserIdUseCase: GetUserIdUseCase, repository: MeetingNotesRepository) =
        SaveMeetingNoteUseCase(getUserIdUseCase, repository)

    @Factory
    fun getMeetingNotesUseCase(getUserIdUseCase: GetUserIdUseCase, repository: MeetingNotesRepository) =
        GetMeetingNotesUseCase(getUserIdUseCase, repository)

    @Factory
    fun deleteMeetingNoteUseCase(repository: MeetingNotesRepository) = DeleteMeetingNoteUseCase(repository)

    /**
     * The GetMeetingNotesUseCase passed in comes from the factory above, so the monthly count uses
     * the same user lookup and MeetingNotesRepository as any other notes listing.
     */
    @Factory
    fun checkMeetingRecordingLimitUseCase(
        getCurrentSubscriptionUseCase: GetCurrentSubscriptionUseCase,
        getMeetingNotesUseCase: GetMeetingNotesUseCase,
    ) = CheckMeetingRecordingLimitUseCase(getCurrentSubscriptionUseCase, getMeetingNotesUseCase)
}
