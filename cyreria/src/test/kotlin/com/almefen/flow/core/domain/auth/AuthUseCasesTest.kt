/*
 * Exercises the sign-in and post-login use cases against fakes that log their calls. It covers
 * input checks ahead of the auth repository, provider lookup, creating or reusing the user
 * profile, and the sync runner. It also covers the post-login chain that ends in a UserLoggedIn
 * event on the EventBus. Two local fakes stand in for the referral repository and for
 * synchronizers, so tests can see what was created and how often each sync ran.
 */
package com.almefen.flow.core.domain.auth

import com.almefen.flow.core.domain.FakeAuthRepository
import com.almefen.flow.core.domain.FakeUserRepository
import com.almefen.flow.core.domain.TestContexts
import com.almefen.flow.core.domain.auth.entities.User
import com.almefen.flow.core.domain.auth.providers.AuthProvider
import com.almefen.flow.core.domain.auth.providers.AuthProviderData
import com.almefen.flow.core.domain.auth.providers.AuthProviderResolver
import com.almefen.flow.core.domain.auth.providers.AuthProviderType
import com.almefen.flow.core.domain.auth.usecases.EnsureUserExistsUseCase
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.auth.usecases.LoginWithProviderUseCase
import com.almefen.flow.core.domain.auth.usecases.PostAuthSetupUseCase
import com.almefen.flow.core.domain.auth.usecases.SignInWithEmailUseCase
import com.almefen.flow.core.domain.auth.usecases.VerifyOTPUseCase
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.events.UserLoggedIn
import com.almefen.flow.core.domain.referral.entities.Referral
import com.almefen.flow.core.domain.referral.repositories.ReferralRepository
import com.almefen.flow.core.domain.referral.usecases.EnsureUserHasReferralCodeUseCase
import com.almefen.flow.core.domain.sync.SyncUseCase
import com.almefen.flow.core.domain.sync.Synchronizable
import com.almefen.flow.core.domain.values.AuthError
import com.almefen.flow.core.domain.values.IdProviderError
import com.almefen.flow.core.domain.values.NetworkError
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.ValidationError
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class AuthUseCasesTest {
    /**
     * Answers getReferralCode with the code it was given and records the last code passed to
     * createReferralCode in created. A test can thus tell whether a new code was made; every other
     * call succeeds with a fixed answer.
     */
    private class Referrals(var code: String? = null) : ReferralRepository {
        var created: String? = null
        override suspend fun getReferralCode(userId: String): Result<String?> = Result.Success(code)
        override suspend fun createReferralCode(userId: String, code: String): Result<Unit> {
            created = code
            return Result.Success(Unit)
        }
        override suspend fun isCodeValid(code: String) = Result.Success(true)
        override suspend fun applyReferralCode(code: String) = Result.Success(Unit)
        override suspend fun getReferralHistory() = Result.Success(emptyList<Referral>())
        override suspend fun hasUsedReferralCode(userId: String) = Result.Success(false)
        override suspend fun recordSkip() = Result.Success(Unit)
    }

    /**
     * Counts its sync calls and returns the same preset result every time.
     */
    private class CountingSync(private val result: Result<Unit>) : Synchronizable {
        var runs = 0
        override suspend fun sync(): Result<Unit> {
            runs++
            return result
        }
    }

    @Test
    fun `sign-in input is checked before anything is sent`() = runBlocking {
        val auth = FakeAuthRepository()
        val signIn = SignInWithEmailUseCase(auth)

        // Each input here is malformed: an address with nothing after the at sign, a
        // three-character password, and a code containing a letter.
        assertEquals(Result.Failure(ValidationError.InvalidEmail), signIn("anna@", "secret1"))
        assertEquals(Result.Failure(ValidationError.InvalidPassword), signIn("anna@example.com", "123"))
        assertEquals(Result.Failure(ValidationError.InvalidOTP), VerifyOTPUseCase(auth)("anna@example.com", "12a456"))
        assertEquals(emptyList(), auth.calls)

        // Surrounding spaces are trimmed before sending, so the logged call carries the bare
        // address.
        assertEquals(Result.Success(Unit), signIn(" anna@example.com ", "secret1"))
        assertEquals(listOf("signIn:anna@example.com"), auth.calls)
    }

    @Test
    fun `a provider signs in first and its answer opens the session`() = runBlocking {
        val auth = FakeAuthRepository()
        val google = object : AuthProvider {
            override val type = AuthProviderType.Google
            override suspend fun signIn() = Result.Success(AuthProviderData(type, idToken = "token"))
            override suspend fun signOut() = Result.Success(Unit)
        }

        // With no registered providers the lookup fails as ProviderNotFound. The log below shows
        // this attempt never reached the auth repository, while the Google one passed its answer
        // on.
        assertEquals(Result.Failure(IdProviderError.ProviderNotFound), LoginWithProviderUseCase(auth, AuthProviderResolver(emptyList()))(AuthProviderType.Google))
        assertEquals(Result.Success(Unit), LoginWithProviderUseCase(auth, AuthProviderResolver(listOf(google)))(AuthProviderType.Google))
        assertEquals(listOf("provider:Google"), auth.calls)
    }

    @Test
    fun `a first sign-in creates the profile, a later one reuses the server's`() = runBlocking {
        val users = FakeUserRepository()
        val auth = FakeAuthRepository()

        // The first run starts with no profile and creates one on the server under the auth id,
        // taking the email from the auth fake.
        EnsureUserExistsUseCase(auth, users)()
        val created = users.remote.getValue("auth-1")
        assertEquals("anna@example.com", created.email)

        // Clearing only the local copy makes the second run depend on the server profile, which
        // must come back equal to the one created.
        users.local.clear()
        EnsureUserExistsUseCase(auth, users)()
        assertEquals(created, users.local["auth-1"])
        // The user id answered is the profile's own id, taken from the profile found through the
        // auth identity.
        assertEquals(Result.Success(created.id), GetUserIdUseCase(auth, users)())
    }

    @Test
    fun `sync needs a signed-in user and runs every synchronizer, giving the first failure`() = runBlocking {
        val failing = CountingSync(Result.Failure(NetworkError.Timeout))
        val ok = CountingSync(Result.Success(Unit))

        // With no current user the runner fails before any synchronizer runs.
        assertEquals(Result.Failure(AuthError.UserNotLoggedIn), SyncUseCase(FakeAuthRepository(current = null), listOf(ok))())
        assertEquals(0, ok.runs)

        // The failing synchronizer comes first, yet the second still runs once, and the result
        // reports that failure rather than the later success.
        assertEquals(Result.Failure(NetworkError.Timeout), SyncUseCase(FakeAuthRepository(), listOf(failing, ok))())
        assertEquals(1, ok.runs)
    }

    @Test
    fun `after login the profile, sync and referral code are set up in turn and the login announced`() = runBlocking {
        val auth = FakeAuthRepository()
        val users = FakeUserRepository()
        val referrals = Referrals()
        val bus = EventBus(TestContexts)
        // Started undispatched, the collector subscribes to the bus before setup runs, so the
        // first event it sees is one emitted during setup.
        val announced = async(start = CoroutineStart.UNDISPATCHED) { bus.events.first() }
        // The referral step gets a Random seeded with 1, so its code is the same on every run, and
        // the sync step is given no synchronizers.
        val setup = PostAuthSetupUseCase(
            EnsureUserExistsUseCase(auth, users),
            EnsureUserHasReferralCodeUseCase(GetUserIdUseCase(auth, users), auth, referrals, Random(1)),
            SyncUseCase(auth, emptyList()),
            bus,
        )

        assertEquals(Result.Success(Unit), setup())

        assertTrue(referrals.created!!.matches(Regex("ANNA[A-HJ-NP-Z2-9]{4}")), "code ${referrals.created}")
        // The five-second limit makes a missing announcement fail the test instead of hanging it.
        assertEquals(UserLoggedIn, withTimeout(5_000) { announced.await() })
    }

    @Test
    fun `a user who has a referral code keeps it`() = runBlocking {
        val auth = FakeAuthRepository()
        val users = FakeUserRepository(local = mutableMapOf("auth-1" to User(id = "user-1", authId = "auth-1", email = "anna@example.com")))
        // The repository already reports a code for this user, so created staying null shows no
        // new one is made.
        val referrals = Referrals(code = "ANNA2345")

        EnsureUserHasReferralCodeUseCase(GetUserIdUseCase(auth, users), auth, referrals)()

        assertEquals(null, referrals.created)
    }
}
