/*
 * Lets a new user apply a referral code after onboarding. The screen holds no logic of its own:
 * typing, applying and skipping become events. The view model answers with state (the input, an
 * error, whether applying is allowed) and with effects that either show a snackbar message or
 * continue to the main screen.
 */
package com.almefen.flow.ui.features.referral

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.almefen.flow.core.domain.values.ValidationError
import com.almefen.flow.core.presentation.features.referral.ReferralEffect
import com.almefen.flow.core.presentation.features.referral.ReferralEvent
import com.almefen.flow.core.presentation.features.referral.ReferralViewModel
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.ui.features.error.friendlyMessageOrNull
import com.almefen.flow.ui.features.onboarding.ActionButton
import com.almefen.flow.ui.features.onboarding.OnboardingHeader
import com.almefen.flow.ui.features.root.LocalSnackbarHostState
import com.almefen.flow.ui.features.root.localRootNavController
import com.almefen.flow.ui.features.root.navigateToRoot
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.koin.compose.viewmodel.koinViewModel

/** The step after onboarding: enter a friend's referral code, or skip; both lead to the main screen. */
@Composable
fun ReferralScreen(viewModel: ReferralViewModel = koinViewModel()) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val rootNavController = localRootNavController.current
    val snackbarHostState = LocalSnackbarHostState.current
    LaunchedEffect(Unit) {
        // Initialize goes out first and the effect loop follows; collect never returns, so nothing
        // may be placed after it.
        viewModel.onEvent(ReferralEvent.Initialize)
        // showSnackbar suspends until the snackbar is dismissed or times out, so later effects
        // wait behind a message that is showing.
        viewModel.effect.collect { effect ->
            when (effect) {
                // navigateToRoot clears the whole root stack before opening Main, so Back cannot
                // return to this screen.
                ReferralEffect.Continue -> rootNavController.navigateToRoot(Destination.Root.Main)
                is ReferralEffect.ShowMessage -> snackbarHostState.showSnackbar(effect.message)
            }
        }
    }
    Surface(modifier = Modifier.fillMaxSize(), color = AppTheme.colorScheme.background) {
        Box(contentAlignment = Alignment.Center) {
            Column(
                modifier = Modifier.widthIn(max = 380.dp).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                OnboardingHeader()
                Text("Got a referral code?", style = AppTheme.typography.titleMedium, color = AppTheme.colorScheme.onSurface)
                Text(
                    "Enter the code a friend sent you and you both get extra free words.",
                    color = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                )
                OutlinedTextField(
                    value = state.codeInput,
                    onValueChange = { viewModel.onEvent(ReferralEvent.CodeChanged(it)) },
                    label = { Text("Referral code") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // An invalid code gets its own sentence, and every other error goes through
                // friendlyMessageOrNull. When that yields null, no error line is drawn.
                val error = if (state.error == ValidationError.InvalidReferralCode) "That referral code is not valid." else state.error.friendlyMessageOrNull()
                error?.let { Text(it, color = AppTheme.colorScheme.error) }
                // Enabled only by canApply from the view model; the screen does no checking of the
                // code itself.
                ActionButton(text = "Apply code", enabled = state.canApply, onClick = { viewModel.onEvent(ReferralEvent.ApplyCode) })
                // Skip only sends an event, leaving the move away from this screen to the view
                // model's effects.
                TextButton(onClick = { viewModel.onEvent(ReferralEvent.Skip) }) { Text("Skip") }
            }
        }
    }
}
