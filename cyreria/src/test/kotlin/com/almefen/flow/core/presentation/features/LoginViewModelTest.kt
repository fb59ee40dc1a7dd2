/*
 * Drives LoginViewModel through its events, using real use cases built over stub auth, user and
 * referral repositories and an in-memory config. It checks three things. A malformed e-mail is
 * rejected before any sign-in call. After a sign-in, the navigation effect depends on the
 * onboarded flag and on whether a referral code was used. Sign-up mode moves on to OTP
 * verification. Main is swapped for an unconfined test dispatcher around each test, so the view
 * model's work runs as each event arrives.
 */
package com.almefen.flow.core.presentation.features

import com.almefen.flow.core.domain.analytics.AnalyticsEventDispatcher
import com.almefen.flow.core.domain.auth.entities.User
import com.almefen.flow.core.domain.auth.entities.UserInfo
import com.almefen.flow.core.domain.auth.providers.AuthProviderResolver
import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.auth.repositories.UserRepository
import com.almefen.flow.core.domain.auth.usecases.EnsureUserExistsUseCase
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.auth.usecases.LoginByUrlUseCase
import com.almefen.flow.core.domain.auth.usecases.LoginWithProviderUseCase
import com.almefen.flow.core.domain.auth.usecases.LogoutUseCase
import com.almefen.flow.core.domain.auth.usecases.PostAuthSetupUseCase
import com.almefen.flow.core.domain.auth.usecases.ResendOTPUseCase
import com.almefen.flow.core.domain.auth.usecases.ResetPasswordRequestUseCase
import com.almefen.flow.core.domain.auth.usecases.SignInWithEmailUseCase
import com.almefen.flow.core.domain.auth.usecases.SignUpWithEmailUseCase
import com.almefen.flow.core.domain.auth.usecases.UpdatePasswordUseCase
import com.almefen.flow.core.domain.auth.usecases.VerifyOTPUseCase
import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.usecase.GetEnvConfigUseCase
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.referral.repositories.ReferralRepository
import com.almefen.flow.core.domain.referral.usecases.EnsureUserHasReferralCodeUseCase
import com.almefen.flow.core.domain.referral.usecases.HasUsedReferralCodeUseCase
import com.almefen.flow.core.domain.sync.SyncUseCase
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.ValidationError
import com.almefen.flow.core.presentation.TestContextProvider
import com.almefen.flow.core.presentation.errors.DefaultErrorReporter
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.features.login.LoginEffect
import com.almefen.flow.core.presentation.features.login.LoginEvent
import com.almefen.flow.core.presentation.features.login.LoginMode
import com.almefen.flow.core.presentation.features.login.LoginTracker
import com.almefen.flow.core.presentation.features.login.LoginViewModel
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.core.presentation.stub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalCoroutinesApi::class)
class LoginViewModelTest {
    /**
     * The same dispatcher serves setMain, runTest and the event buses, so everything the view
     * model launches runs eagerly on the test thread.
     */
    private val dispatcher = UnconfinedTestDispatcher()
    /**
     * Holds the e-mails passed to the stub signInWithEmail, one per sign-in call.
     */
    private val signIns = mutableListOf<String>()
    /**
     * The hasUsedReferralCode stub reads this on each call, so changing it between logins changes
     * the answer without rebuilding the stubs.
     */
    private var usedReferralCode = false
    /**
     * One config repository is shared by every view model in a test, so assigning config.config
     * changes what later logins read.
     */
    private val config = InMemoryConfigRepository()

    @BeforeTest
    fun setUp() = Dispatchers.setMain(dispatcher)

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    /**
     * Builds a new view model on each call. stub answers by method name, so any repository method
     * not listed here throws UnsupportedOperationException if the login path reaches it.
     */
    private fun viewModel(): LoginViewModel {
        val user = User(id = "u1", authId = "auth-1", email = "ada@example.com")
        // The stub takes args[0] as the e-mail and appends it before returning Success.
        val auth: AuthRepository = stub(
            "signInWithEmail" to { args -> Result.Success(Unit).also { signIns += args[0] as String } },
            "signUpWithEmail" to { _ -> Result.Success(Unit) },
            "getCurrentUser" to { _ -> Result.Success(UserInfo(id = "auth-1", email = "ada@example.com")) },
        )
        val users: UserRepository = stub(
            "get" to { _ -> Result.Success(user) },
            "fetch" to { _ -> Result.Success(user) },
            "saveLocal" to { _ -> Result.Success(Unit) },
        )
        val referrals: ReferralRepository = stub(
            "getReferralCode" to { _ -> Result.Success("ADA123") },
            "hasUsedReferralCode" to { _ -> Result.Success(usedReferralCode) },
        )
        // One GetUserIdUseCase serves both the referral-code use case and the has-used-referral
        // use case.
        val getUserId = GetUserIdUseCase(auth, users)
        val reporter = DefaultErrorReporter()
        return LoginViewModel(
            loginWithProviderUseCase = LoginWithProviderUseCase(auth, AuthProviderResolver(emptyList())),
            loginByUrlUseCase = LoginByUrlUseCase(auth),
            logoutUseCase = LogoutUseCase(EventBus(TestContextProvider(dispatcher)), auth),
            postAuthSetupUseCase = PostAuthSetupUseCase(
                EnsureUserExistsUseCase(auth, users),
                EnsureUserHasReferralCodeUseCase(getUserId, auth, referrals),
                SyncUseCase(auth, emptyList()),
                EventBus(TestContextProvider(dispatcher)),
            ),
            hasUsedReferralCodeUseCase = HasUsedReferralCodeUseCase(getUserId, referrals),
            signUpWithEmailUseCase = SignUpWithEmailUseCase(auth),
            signInWithEmailUseCase = SignInWithEmailUseCase(auth),
            verifyOTPUseCase = VerifyOTPUseCase(auth),
            resendOTPUseCase = ResendOTPUseCase(auth),
            resetPasswordRequestUseCase = ResetPasswordRequestUseCase(auth),
            updatePasswordUseCase = UpdatePasswordUseCase(auth),
            getLocalConfigUseCase = GetLocalConfigUseCase(config),
            getEnvConfigUseCase = GetEnvConfigUseCase(config),
            loginTracker = LoginTracker(AnalyticsEventDispatcher()),
            errorReporter = reporter,
            errorHandlingFactory = ErrorHandlingFactory(reporter),
        )
    }

    /**
     * Fills the form and then submits, so Submit sees the e-mail and password that were set just
     * before it.
     */
    private fun LoginViewModel.signIn(email: String, password: String) {
        onEvent(LoginEvent.EmailChanged(email))
        onEvent(LoginEvent.PasswordChanged(password))
        onEvent(LoginEvent.Submit)
    }

    @Test
    fun `invalid credentials stay on the form with the error`() = runTest(dispatcher) {
        val vm = viewModel()
        // An address without @ fails validation. The state then holds InvalidEmail and no sign-in
        // call is made.
        vm.signIn("not-an-email", "secret123")

        assertEquals(ValidationError.InvalidEmail, vm.state.value.error)
        assertTrue(signIns.isEmpty())
    }

    @Test
    fun `after a login the app goes to onboarding, the referral step or the main screen`() = runTest(dispatcher) {
        val destinations = mutableListOf<Destination>()
        // Each login builds a new view model and starts collecting its effects in backgroundScope
        // before signing in, so the navigation effect is not missed. Every effect is cast to
        // NavigateTo, so any other effect type fails the test.
        fun login() {
            val vm = viewModel()
            backgroundScope.launch { vm.effect.collect { destinations += (it as LoginEffect.NavigateTo).destination } }
            vm.signIn("ada@example.com", "secret123")
        }

        // The first login uses the default config, which is not onboarded, and goes to onboarding.
        // The second is onboarded but has used no referral code, so it goes to the referral step.
        // The third has both set and goes to the main screen.
        login()
        config.config = LocalConfig(onboarded = true)
        login()
        usedReferralCode = true
        login()

        assertEquals(listOf<Destination>(Destination.Root.Onboarding, Destination.Root.Referral, Destination.Root.Main), destinations)
        // All three logins reached the repository with the same e-mail.
        assertEquals(List(3) { "ada@example.com" }, signIns)
    }

    @Test
    fun `a sign-up asks for the code sent by e-mail`() = runTest(dispatcher) {
        val vm = viewModel()
        // After switching to SIGN_UP, the same submit goes through the signUpWithEmail stub, and
        // the state moves on to VERIFY_OTP.
        vm.onEvent(LoginEvent.ChangeMode(LoginMode.SIGN_UP))
        vm.signIn("ada@example.com", "secret123")

        assertEquals(LoginMode.VERIFY_OTP, vm.state.value.mode)
    }
}
