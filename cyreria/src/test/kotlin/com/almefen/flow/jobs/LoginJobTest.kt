package com.almefen.flow.jobs

import com.almefen.flow.core.domain.values.AuthError
import com.almefen.flow.core.presentation.features.login.LoginEffect
import com.almefen.flow.core.presentation.features.login.LoginEvent
import com.almefen.flow.core.presentation.features.login.LoginMode
import com.almefen.flow.core.presentation.features.login.LoginViewModel
import com.almefen.flow.core.presentation.navigation.Destination
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull

/** Job 11: sign up with the code the stand-in sends, sign out, sign in again, wrong password. */
class LoginJobTest {
    private val app = jobsKoin()

    @AfterTest
    fun close() = app.close()

    @Test
    fun `sign up with the mailed code, then a wrong password is refused and the right one signs in`() = runBlocking {
        val vm = app.koin.new<LoginViewModel>()
        val email = "ada-${System.nanoTime()}@example.com"
        vm.onEvent(LoginEvent.ChangeMode(LoginMode.SIGN_UP))
        vm.onEvent(LoginEvent.EmailChanged(email))
        vm.onEvent(LoginEvent.PasswordChanged("secret-1"))
        val console = printed {
            vm.onEvent(LoginEvent.Submit)
            vm.state.awaitFirst { it.mode == LoginMode.VERIFY_OTP || it.error != null }
        }
        assertEquals(LoginMode.VERIFY_OTP, vm.state.value.mode, "error: ${vm.state.value.error}")

        vm.onEvent(LoginEvent.OtpChanged("000000"))
        vm.onEvent(LoginEvent.Submit)
        assertNotNull(vm.state.awaitFirst { it.error != null && !it.isLoading }.error)

        val navigated = async { vm.effect.awaitFirst { true } }
        vm.onEvent(LoginEvent.OtpChanged(codeIn(console, email)))
        vm.onEvent(LoginEvent.Submit)
        assertEquals(LoginEffect.NavigateTo(Destination.Root.Onboarding), navigated.await())

        vm.onEvent(LoginEvent.Logout)
        vm.state.awaitFirst { it.email.isEmpty() && !it.isLoading }
        vm.onEvent(LoginEvent.EmailChanged(email))
        vm.onEvent(LoginEvent.PasswordChanged("wrong-password"))
        vm.onEvent(LoginEvent.Submit)
        assertEquals(AuthError.InvalidCredentials, vm.state.awaitFirst { it.error != null }.error)

        val again = async { vm.effect.awaitFirst { true } }
        vm.onEvent(LoginEvent.PasswordChanged("secret-1"))
        vm.onEvent(LoginEvent.Submit)
        assertEquals(LoginEffect.NavigateTo(Destination.Root.Onboarding), again.await())
    }
}
