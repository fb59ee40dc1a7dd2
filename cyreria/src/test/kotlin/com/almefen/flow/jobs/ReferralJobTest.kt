/*
 * Walks three accounts through the referral step: a referrer whose code is read from the screen, a
 * friend who enters a bad code and then the real one, and a third user who skips. Screens are
 * created fresh and initialized before each check, so their state comes from the server. Reward
 * words are read after a sync, for whichever user is signed in. Users are switched between parts
 * with sign-out and sign-in use cases.
 */
package com.almefen.flow.jobs

import com.almefen.flow.core.domain.audio.usecase.SyncWordUsageUseCase
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.auth.usecases.LogoutUseCase
import com.almefen.flow.core.domain.auth.usecases.PostAuthSetupUseCase
import com.almefen.flow.core.domain.auth.usecases.SignInWithEmailUseCase
import com.almefen.flow.core.domain.audio.repository.WordUsageRepository
import com.almefen.flow.core.domain.values.ValidationError
import com.almefen.flow.core.domain.values.getOrNull
import com.almefen.flow.core.presentation.features.referral.ReferralEffect
import com.almefen.flow.core.presentation.features.referral.ReferralEvent
import com.almefen.flow.core.presentation.features.referral.ReferralViewModel
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** A friend's code adds reward words to both sides and shows in the referrer's history; skip is remembered. */
class ReferralJobTest {
    private val app = jobsKoin()
    private val koin = app.koin

    @AfterTest
    fun close() = app.close()

    /**
     * Waits until the user's code is present, so callers can read it and hasUsedReferralCode
     * straight from state.value.
     */
    private suspend fun referralScreen(): ReferralViewModel = koin.new<ReferralViewModel>().also { vm ->
        vm.onEvent(ReferralEvent.Initialize)
        vm.state.awaitFirst { !it.isLoading && it.referralCode != null }
    }

    /**
     * Syncs usage first so the repository holds the latest server values, then returns only the
     * signed-in user's reward quota.
     */
    private suspend fun rewardWords(): Int {
        koin.get<SyncWordUsageUseCase>()()
        val userId = koin.get<GetUserIdUseCase>()().getOrNull()!!
        return koin.get<WordUsageRepository>().getByUserId(userId).getOrNull()!!.rewardWordQuota
    }

    @Test
    fun `a friend's code rewards both users once, a wrong code is refused, and skipping ends the step`() = runBlocking<Unit> {
        val referrerEmail = koin.signUp()
        val code = referralScreen().state.value.referralCode!!
        koin.get<LogoutUseCase>()()

        val friend = koin.signUp()
        val vm = referralScreen()
        assertTrue(!vm.state.value.hasUsedReferralCode)
        vm.onEvent(ReferralEvent.CodeChanged("NOSUCHCODE"))
        vm.onEvent(ReferralEvent.ApplyCode)
        // Refused as an invalid code, not with the server's raw answer.
        assertEquals(ValidationError.InvalidReferralCode, vm.state.awaitFirst { !it.isApplying && it.error != null }.error)

        val done = async(start = CoroutineStart.UNDISPATCHED) { vm.effect.awaitFirst { it == ReferralEffect.Continue } }
        // The code is entered lowercased and is still accepted.
        vm.onEvent(ReferralEvent.CodeChanged(code.lowercase()))
        vm.onEvent(ReferralEvent.ApplyCode)
        done.await()
        assertTrue(referralScreen().state.value.hasUsedReferralCode)
        // The friend receives 1000 reward words; the referrer's count checked below is 1000 as
        // well.
        assertEquals(1000, rewardWords())
        koin.get<LogoutUseCase>()()

        // The referrer comes back through the use cases directly, so post-auth setup is called by
        // hand before the screen is read.
        koin.get<SignInWithEmailUseCase>()(referrerEmail, "secret-1")
        koin.get<PostAuthSetupUseCase>()()
        val referrer = referralScreen().state.value
        // The history holds exactly one entry: the friend's address returned by signUp.
        assertEquals(listOf(friend), referrer.history.map { it.referredEmail })
        assertEquals(1000, rewardWords())
        koin.get<LogoutUseCase>()()

        koin.signUp()
        val skipper = referralScreen()
        val skipped = async(start = CoroutineStart.UNDISPATCHED) { skipper.effect.awaitFirst { it == ReferralEffect.Continue } }
        skipper.onEvent(ReferralEvent.Skip)
        skipped.await()
        // Skipping records the step as done, and a fresh screen reports hasUsedReferralCode.
        assertTrue(referralScreen().state.value.hasUsedReferralCode)
    }
}
