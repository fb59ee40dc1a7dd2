/*
 * Shows the learned writing-style profile from StyleViewModel state and asks the view model to
 * load it once on entry. The body shows one of three states, checked in order: loading, no
 * profile, or a summary of the profile with a reset button. Any error is turned into a readable
 * message and shown below whichever state is active.
 */
package com.almefen.flow.ui.features.style

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.almefen.flow.core.presentation.features.style.StyleEvent
import com.almefen.flow.core.presentation.features.style.StyleViewModel
import com.almefen.flow.ui.features.error.friendlyMessageOrNull
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.koin.compose.viewmodel.koinViewModel
import kotlin.math.roundToInt

/** Personal style: Oravo learns how you write from your dictations; the profile can be reset. */
@Composable
fun StyleScreen(viewModel: StyleViewModel = koinViewModel()) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { viewModel.onEvent(StyleEvent.Load) }
    Column(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Style", fontSize = 24.sp, fontWeight = FontWeight.SemiBold, color = AppTheme.colorScheme.onBackground)
        Text(
            "Oravo learns your wording, punctuation and tone from the texts you dictate and keep.",
            color = AppTheme.colorScheme.onBackground.copy(alpha = 0.6f),
        )
        // Branch order matters: isLoading is checked first, so the spinner hides a profile already
        // held while a reload runs.
        when {
            state.isLoading -> CircularProgressIndicator()
            state.profile == null -> Text("No style learned yet. Keep dictating and it appears here.", color = AppTheme.colorScheme.onBackground)
            else -> {
                // This branch is reached only when the branch above found profile non-null, which
                // is what the !! relies on.
                val profile = state.profile!!
                Text("Your style profile is active and shapes AI enhancement.", color = AppTheme.colorScheme.onBackground)
                // averageWords is rounded to the nearest whole number, e.g. 41.6 shows as 42.
                Text(
                    "Learned from enhanced texts: ${profile.sampleCount}, on average ${profile.averageWords.roundToInt()} words long.",
                    color = AppTheme.colorScheme.onBackground,
                )
                // Reset only sends ResetProfile; the screen switches to the no-profile text once
                // the state reports profile as null.
                OutlinedButton(onClick = { viewModel.onEvent(StyleEvent.ResetProfile) }) { Text("Reset profile") }
            }
        }
        // friendlyMessageOrNull is applied to the raw error, and nothing is shown when it returns
        // null.
        state.error.friendlyMessageOrNull()?.let { Text(it, color = AppTheme.colorScheme.error) }
    }
}
