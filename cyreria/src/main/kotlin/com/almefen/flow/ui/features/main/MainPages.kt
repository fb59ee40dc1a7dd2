/*
 * Four pages and dialogs of the main area. HelpScreen and SignInScreen take the main navigation
 * controller from LocalMainNavController, so they must be composed under a provider of it.
 * HelpScreen pops itself off that stack, and SignInScreen reads its arguments from the current
 * back stack entry. ReferralInfoDialog and PlatformSideContent each get a view model from Koin,
 * send one start event in a LaunchedEffect keyed on Unit, and draw from the collected state.
 */
package com.almefen.flow.ui.features.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.toRoute
import com.almefen.flow.core.presentation.features.referral.ReferralEvent
import com.almefen.flow.core.presentation.features.referral.ReferralViewModel
import com.almefen.flow.core.presentation.features.update.UpdateEvent
import com.almefen.flow.core.presentation.features.update.UpdateViewModel
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.ui.features.subscription.SubscriptionScreen
import com.almefen.flow.ui.foundation.components.custom.GradientButton
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.koin.compose.viewmodel.koinViewModel

/** The help dialog: how dictation works and where the settings are. */
@Composable
fun HelpScreen() {
    // Close removes the top entry of the main back stack, which is this dialog when it was opened
    // as a route.
    val navController = LocalMainNavController.current
    Surface(shape = RoundedCornerShape(16.dp), color = AppTheme.colorScheme.surface) {
        Column(modifier = Modifier.widthIn(max = 440.dp).padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("Help", fontSize = 20.sp, fontWeight = FontWeight.SemiBold, color = AppTheme.colorScheme.onSurface)
            listOf(
                "Hold your hotkey and speak; release it and the text is typed where your cursor is.",
                "Press the toggle hotkey once to start and again to stop a longer dictation.",
                "Change hotkeys, microphone and languages in Settings > Defaults.",
                "Your notes and meeting recordings are under Notes.",
            ).forEach { Text("\u2022 $it", color = AppTheme.colorScheme.onSurface) }
            TextButton(onClick = { navController.popBackStack() }) { Text("Close") }
        }
    }
}

/** The subscription dialog of the desktop layout, opened with the route's arguments. */
@Composable
fun SignInScreen(useDesktopLayout: Boolean) {
    // When the back stack is empty, currentBackStackEntry is null, and all four arguments passed
    // below are then null.
    val route = LocalMainNavController.current.currentBackStackEntry?.toRoute<Destination.Main.Subscription>()
    // In the desktop layout the dialog is between 560dp and 760dp wide; otherwise it fills the
    // whole screen.
    Surface(
        modifier = if (useDesktopLayout) Modifier.widthIn(min = 560.dp, max = 760.dp) else Modifier.fillMaxSize(),
        shape = RoundedCornerShape(16.dp),
        color = AppTheme.colorScheme.background,
    ) {
        SubscriptionScreen(
            paymentSessionId = route?.paymentSessionId,
            providerId = route?.providerId,
            view = route?.viewType(),
            entryReason = route?.entryReasonType(),
        )
    }
}

/** The "Refer a friend" page: your own code to share and what it has earned. */
@Composable
fun ReferralInfoDialog(viewModel: ReferralViewModel = koinViewModel()) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { viewModel.onEvent(ReferralEvent.Initialize) }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Refer a friend", fontSize = 24.sp, fontWeight = FontWeight.SemiBold, color = AppTheme.colorScheme.onBackground)
        Text("Share your code. When a friend signs up with it, you both get extra free words.", color = AppTheme.colorScheme.onBackground.copy(alpha = 0.6f))
        SelectionContainer {
            // A missing referral code shows an em dash. The selection container lets the user
            // select and copy the code.
            Text(state.referralCode ?: "\u2014", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = AppTheme.colorScheme.primary)
        }
        Text("Words earned: ${state.totalRewardWords}", color = AppTheme.colorScheme.onBackground)
        state.history.forEach { referral ->
            Row(modifier = Modifier.fillMaxWidth()) {
                // Referrals without an email show as A friend, and each row gives the reward of
                // that one referral.
                Text(referral.referredEmail ?: "A friend", modifier = Modifier.weight(1f), color = AppTheme.colorScheme.onSurface)
                Text("+${referral.rewardWords} words", color = AppTheme.extendedColorScheme.success)
            }
        }
    }
}

/** Desktop extra at the foot of the rail: a newer version, with its download (or skip that version). */
@Composable
fun PlatformSideContent(viewModel: UpdateViewModel = koinViewModel()) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The check is launched before the early return below, so it runs even while no update is
    // known and nothing is drawn.
    LaunchedEffect(Unit) { viewModel.onEvent(UpdateEvent.CheckForUpdates) }
    // With no available update, the composable returns here and draws nothing.
    val update = state.available ?: return
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Version ${update.version} is available", style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurface)
        // Downloading is tested first, so if isDownloading and isInstalling are both set, the
        // progress bar wins.
        when {
            // A non-null progress gives a determinate bar; a value of 0.25 fills a quarter of it.
            // A null progress gives an indeterminate bar.
            state.isDownloading -> state.progress?.let { LinearProgressIndicator(progress = { it }, modifier = Modifier.fillMaxWidth()) }
                ?: LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            state.isInstalling -> Text("Installing\u2026", style = AppTheme.typography.bodySmall)
            else -> {
                GradientButton(onClick = { viewModel.onEvent(UpdateEvent.Download) }, modifier = Modifier.fillMaxWidth()) {
                    Text("Update", color = Color.White)
                }
                // Mandatory updates hide the skip link, which leaves Update as the only action.
                if (!update.isMandatory) TextButton(onClick = { viewModel.onEvent(UpdateEvent.SkipVersion) }) { Text("Skip this version") }
            }
        }
    }
}
