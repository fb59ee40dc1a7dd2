/*
 * Checks CheckMeetingRecordingLimitUseCase against stub subscription and meeting-notes
 * repositories. With no subscription, the free plan caps how many meetings can be recorded this
 * month. A pro subscription lifts the cap while it is active, or while its period end is still
 * ahead. The limit helper builds a list of notes from the current month plus one older note, feeds
 * both repositories through their read use cases, and returns the resulting MeetingRecordingLimit,
 * or null on failure.
 */
package com.almefen.flow.core.domain.meeting

import com.almefen.flow.core.domain.meeting.entities.MeetingNote
import com.almefen.flow.core.domain.meeting.repositories.MeetingNotesRepository
import com.almefen.flow.core.domain.meeting.usecases.CheckMeetingRecordingLimitUseCase
import com.almefen.flow.core.domain.meeting.usecases.GetMeetingNotesUseCase
import com.almefen.flow.core.domain.meeting.usecases.MeetingRecordingLimit
import com.almefen.flow.core.domain.models.BillingCycle
import com.almefen.flow.core.domain.models.PaymentHistory
import com.almefen.flow.core.domain.models.SubscriptionPlan
import com.almefen.flow.core.domain.models.SubscriptionStatus
import com.almefen.flow.core.domain.models.UserSubscription
import com.almefen.flow.core.domain.signedInUserId
import com.almefen.flow.core.domain.subscription.repository.CheckoutSession
import com.almefen.flow.core.domain.subscription.repository.SubscriptionAction
import com.almefen.flow.core.domain.subscription.repository.SubscriptionRepository
import com.almefen.flow.core.domain.subscription.usecase.GetCurrentSubscriptionUseCase
import com.almefen.flow.core.domain.utils.currentTimeMillis
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.getOrNull
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class MeetingRecordingLimitTest {
    /**
     * These plans are what the stub repository returns. pro() builds subscriptions that refer to
     * the second plan by the id "pro".
     */
    private val plans = listOf(
        SubscriptionPlan("free", "Free", null, 0.0, 0.0, "USD", 2000, emptyList()),
        SubscriptionPlan("pro", "Pro", null, 12.0, 120.0, "USD", null, emptyList()),
    )

    /**
     * Answers only the plan list and the current subscription. Every other member throws through
     * error, so any unexpected call fails the test.
     */
    private class Subscriptions(val plans: List<SubscriptionPlan>, val subscription: UserSubscription?) : SubscriptionRepository {
        override suspend fun getAvailablePlans() = kotlin.Result.success(plans)
        override suspend fun getUserSubscription() = kotlin.Result.success(subscription)
        override suspend fun createCheckoutSession(planId: String, billingCycle: BillingCycle, successUrl: String, cancelUrl: String): kotlin.Result<CheckoutSession> = error("not used")
        override suspend fun cancelSubscription(): kotlin.Result<Unit> = error("not used")
        override suspend fun reactivateSubscription(): kotlin.Result<Unit> = error("not used")
        override suspend fun changePlan(planId: String, billingCycle: BillingCycle): kotlin.Result<Unit> = error("not used")
        override suspend fun getPaymentHistory(): kotlin.Result<List<PaymentHistory>> = error("not used")
        override suspend fun updateUsageStats(transcriptionsUsed: Int, minutesUsed: Double): kotlin.Result<Unit> = error("not used")
        override suspend fun canPerformAction(action: SubscriptionAction): kotlin.Result<Boolean> = error("not used")
    }

    /**
     * Returns the same notes whatever user id is asked for, and throws on every other repository
     * call.
     */
    private class Notes(val notes: List<MeetingNote>) : MeetingNotesRepository {
        override suspend fun getMeetingNotes(userId: String) = Result.Success(notes)
        override suspend fun getMeetingNote(id: String): Result<MeetingNote> = error("not used")
        override suspend fun save(note: MeetingNote): Result<Unit> = error("not used")
        override suspend fun delete(id: String): Result<Unit> = error("not used")
    }

    /**
     * The id and the creation time both come from createdAt, so notes with different times get
     * different ids. The other arguments are the same for every note.
     */
    private fun note(createdAt: Long) = MeetingNote(
        "m$createdAt", "user-1", "Standup", "", null, emptyList(), emptyList(), null, 60.0, null, emptyList(), emptyList(), emptyList(), createdAt,
    )

    private fun limit(subscription: UserSubscription?, meetingsThisMonth: Int): MeetingRecordingLimit? = runBlocking {
        val now = currentTimeMillis()
        // Notes are dated now, now minus 1 ms, now minus 2 ms and so on. The extra note is 62 days
        // old: 62 × 24 × 3600 × 1000 = 5,356,800,000 ms. It must stay out of the count, so with
        // meetingsThisMonth = 3 the list holds four notes but the expected used is 3.
        val notes = List(meetingsThisMonth) { note(now - it) } + note(now - 62L * 24 * 3600 * 1000)
        CheckMeetingRecordingLimitUseCase(
            GetCurrentSubscriptionUseCase(Subscriptions(plans, subscription)),
            GetMeetingNotesUseCase(signedInUserId(), Notes(notes)),
        )().getOrNull()
    }

    /**
     * Builds a pro subscription with the given status and periodEnd. Every other field is fixed.
     */
    private fun pro(status: SubscriptionStatus, periodEnd: Long) =
        UserSubscription("s1", "user-1", "pro", status, BillingCycle.MONTHLY, null, periodEnd, false, null, 0)

    @Test
    fun `the free plan records three meetings a month, a live subscription has no limit`() {
        val free = CheckMeetingRecordingLimitUseCase.FREE_MEETINGS_PER_MONTH
        val future = currentTimeMillis() + 86_400_000
        // Two meetings are under the free limit, so recording is still allowed.
        assertEquals(MeetingRecordingLimit(allowed = true, used = 2, limit = free), limit(null, meetingsThisMonth = 2))
        // Reaching the limit is already enough to block: used equals the limit and allowed is
        // false.
        assertEquals(MeetingRecordingLimit(allowed = false, used = 3, limit = free), limit(null, meetingsThisMonth = 3))
        assertEquals(MeetingRecordingLimit(allowed = true, used = 5, limit = null), limit(pro(SubscriptionStatus.ACTIVE, future), 5))
        // A canceled subscription still lifts the cap while its period end is a day ahead. One
        // millisecond past that end it no longer does, and 5 used meetings are over the free
        // limit.
        assertEquals(true, limit(pro(SubscriptionStatus.CANCELED, future), 5)?.allowed)
        assertEquals(false, limit(pro(SubscriptionStatus.CANCELED, currentTimeMillis() - 1), 5)?.allowed)
    }
}
