/*
 * Drives the login view model through whole user journeys against the graph from jobsKoin: sign-up
 * confirmed with a code read back from printed console text, sign-out, a refused and then an
 * accepted sign-in, deletion of an account from the account screen, and a password reset through a
 * redirect link. Each step waits on the state or effect flow with awaitFirst instead of a fixed
 * delay. Every effect collector is started undispatched before the event that should produce it.
 * The graph is closed after every test.
 */
package com.almefen.flow.jobs

import com.almefen.flow.core.domain.auth.usecases.LogoutUseCase
import com.almefen.flow.core.domain.auth.usecases.SignInWithEmailUseCase
import com.almefen.flow.core.domain.values.AuthError
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.features.setting.pages.account.AccountEffect
import com.almefen.flow.core.presentation.features.setting.pages.account.AccountEvent
import com.almefen.flow.core.presentation.features.setting.pages.account.AccountViewModel
import com.almefen.flow.core.presentation.features.login.LoginEffect
import com.almefen.flow.core.presentation.features.login.LoginEvent
import com.almefen.flow.core.presentation.features.login.LoginMode
import com.almefen.flow.core.presentation.features.login.LoginViewModel
import com.almefen.flow.core.presentation.navigation.Destination
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

/** Sign up with the code the stand-in sends, sign out, sign in again, wrong password. */
class LoginJobTest {
    /**
     * A fresh graph for each test instance, released by close after each test.
     */
    private val app = jobsKoin()

    @AfterTest
    fun close() = app.close()

    @Test
    fun `sign up with the mailed code, then a wrong password is refused and the right one signs in`() = runBlocking<Unit> {
        val vm = app.koin.new<LoginViewModel>()
        // nanoTime makes the address differ between tests and runs, so sign-up doesn't meet an
        // account left behind in the shared hosts.
        val email = "ada-${System.nanoTime()}@example.com"
        vm.onEvent(LoginEvent.ChangeMode(LoginMode.SIGN_UP))
        vm.onEvent(LoginEvent.EmailChanged(email))
        vm.onEvent(LoginEvent.PasswordChanged("secret-1"))
        val console = printed {
            vm.onEvent(LoginEvent.Submit)
            // Stops on either outcome, the code step or an error, once loading has ended. A failed
            // sign-up therefore ends the wait, and the next assertion prints the error instead of
            // hanging.
            vm.state.awaitFirst { (it.mode == LoginMode.VERIFY_OTP || it.error != null) && !it.isLoading }
        }
        assertEquals(LoginMode.VERIFY_OTP, vm.state.value.mode, "error: ${vm.state.value.error}")

        // The test expects this code to be refused, and it checks only that some error appears,
        // not which one.
        vm.onEvent(LoginEvent.OtpChanged("000000"))
        vm.onEvent(LoginEvent.Submit)
        assertNotNull(vm.state.awaitFirst { it.error != null && !it.isLoading }.error)

        // Started undispatched, the collector is already listening when Submit runs, so a
        // navigation effect emitted at once can't pass before collection begins.
        val navigated = async(start = CoroutineStart.UNDISPATCHED) { vm.effect.awaitFirst { true } }
        // The real code is read with codeIn from the console text printed during the first Submit.
        vm.onEvent(LoginEvent.OtpChanged(codeIn(console, email)))
        vm.onEvent(LoginEvent.Submit)
        assertEquals(LoginEffect.NavigateTo(Destination.Root.Onboarding), navigated.await())

        vm.onEvent(LoginEvent.Logout)
        // An empty email after Logout shows the form was reset, so the fields below are filled
        // from scratch.
        vm.state.awaitFirst { it.email.isEmpty() && !it.isLoading }
        vm.onEvent(LoginEvent.EmailChanged(email))
        vm.onEvent(LoginEvent.PasswordChanged("wrong-password"))
        vm.onEvent(LoginEvent.Submit)
        // A wrong password must give exactly InvalidCredentials in state, not some other failure.
        assertEquals(AuthError.InvalidCredentials, vm.state.awaitFirst { it.error != null && !it.isLoading }.error)

        // After the refused attempt, the same view model still signs in with the sign-up password
        // and navigates to onboarding, as the first sign-in did.
        val again = async(start = CoroutineStart.UNDISPATCHED) { vm.effect.awaitFirst { true } }
        vm.onEvent(LoginEvent.PasswordChanged("secret-1"))
        vm.onEvent(LoginEvent.Submit)
        assertEquals(LoginEffect.NavigateTo(Destination.Root.Onboarding), again.await())
    }

    @Test
    fun `a deleted account is signed out and can no longer sign in`() = runBlocking<Unit> {
        val email = app.koin.signUp()
        val account = app.koin.new<AccountViewModel>()
        // Subscribed before the delete events are sent; the predicate ignores any other effect on
        // the way.
        val loggedOut = async(start = CoroutineStart.UNDISPATCHED) { account.effect.awaitFirst { it == AccountEffect.LoggedOut } }
        account.onEvent(AccountEvent.ShowDeleteConfirmation)
        account.onEvent(AccountEvent.DeleteAccount)
        loggedOut.await()
        // After deletion the sign-up password fails with the same InvalidCredentials as a wrong
        // password. This is checked through the use case directly rather than through a screen.
        assertEquals(Result.Failure(AuthError.InvalidCredentials), app.koin.get<SignInWithEmailUseCase>()(email, "secret-1"))
    }

    @Test
    fun `a forgotten password is reset through the mailed link`() = runBlocking<Unit> {
        val email = app.koin.signUp()
        // Signs out first so the reset runs from a signed-out login screen.
        app.koin.get<LogoutUseCase>()()
        val vm = app.koin.new<LoginViewModel>()
        vm.onEvent(LoginEvent.ChangeMode(LoginMode.FORGOT_PASSWORD))
        vm.onEvent(LoginEvent.EmailChanged(email))
        val console = printed {
            vm.onEvent(LoginEvent.Submit)
            // Waits for either a message or an error once loading ends, the same either-outcome
            // pattern as the sign-up step.
            vm.state.awaitFirst { (it.message != null || it.error != null) && !it.isLoading }
        }
        // The link the stand-in "mailed"; the browser follows it to the app's login callback on this
        // machine, whose page hands the session in the fragment on to the app (as its script does).
        val link = Regex("""recovery code for .*\(link: (\S+)\)""").find(console)!!.groupValues[1]
        // Redirects are turned off so the Location header of the first response, the link's
        // target, can be read instead of followed.
        val callback = (java.net.URI(link).toURL().openConnection() as java.net.HttpURLConnection)
            .apply { instanceFollowRedirects = false }.getHeaderField("Location")
        // The target must be on the loopback address. Its page, fetched without the fragment, must
        // contain a script reading location.hash, because browsers never send the fragment to the
        // server.
        assertTrue(callback.startsWith("http://127.0.0.1:") && "location.hash" in browse(callback.substringBefore('#')), callback)
        browse(callback.replaceFirst("/#", "/callback?"))
        // Receiving the callback moves the open login screen to the new-password step.
        vm.state.awaitFirst { it.mode == LoginMode.UPDATE_PASSWORD && !it.isLoading }

        val done = async(start = CoroutineStart.UNDISPATCHED) { vm.effect.awaitFirst { true } }
        vm.onEvent(LoginEvent.PasswordChanged("secret-2"))
        vm.onEvent(LoginEvent.Submit)
        done.await()
        app.koin.get<LogoutUseCase>()()
        // Signs out first so that a real sign-in with the new password is tested; success shows
        // the reset took effect.
        assertEquals(Result.Success(Unit), app.koin.get<SignInWithEmailUseCase>()(email, "secret-2"))
    }
}
