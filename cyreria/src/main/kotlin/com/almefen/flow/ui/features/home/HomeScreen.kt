/*
 * Shows the home dashboard: HomeScreen reads the view model's state, sends Initialize once on
 * first composition, and hands state and the event handler to the stateless HomeContent.
 * HomeContent draws a title, a permission recovery card, the dictation card with hotkeys and
 * recording status, three stat cards, an optional bubble button, any error, and the transcription
 * section filling the rest.
 */
package com.almefen.flow.ui.features.home

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.almefen.flow.core.presentation.features.home.HomeEvent
import com.almefen.flow.core.presentation.features.home.HomeState
import com.almefen.flow.core.presentation.features.home.HomeViewModel
import com.almefen.flow.ui.features.chat.ChatMessageHotKeys
import com.almefen.flow.ui.features.permission.PermissionRecoveryCard
import com.almefen.flow.ui.features.transcription.TranscriptionSection
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.home_card_subtitle
import com.almefen.flow.ui.foundation.resources.home_card_title
import com.almefen.flow.ui.foundation.resources.home_title
import com.almefen.flow.ui.foundation.resources.ic_microphone
import com.almefen.flow.ui.foundation.resources.ready_to_record
import com.almefen.flow.ui.foundation.resources.recording
import com.almefen.flow.ui.foundation.resources.transcribed_words
import com.almefen.flow.ui.foundation.resources.transcription_wpm
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import kotlin.math.roundToInt

/** The dashboard: how to dictate, the recording state, and the word and speed counts. */
@Composable
fun HomeScreen(viewModel: HomeViewModel = koinViewModel()) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on Unit, so Initialize is sent once when the screen enters composition and again only
    // if it leaves and re-enters.
    LaunchedEffect(Unit) { viewModel.onEvent(HomeEvent.Initialize) }
    // HomeContent takes plain state and a callback, so it can be composed without a view model.
    HomeContent(state, viewModel::onEvent)
}

@Composable
private fun HomeContent(state: HomeState, onEvent: (HomeEvent) -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            text = stringResource(Res.string.home_title),
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold,
            color = AppTheme.colorScheme.onBackground,
        )
        PermissionRecoveryCard()
        HomeInfoCard(
            icon = Res.drawable.ic_microphone,
            title = stringResource(Res.string.home_card_title),
            text = { Text(stringResource(Res.string.home_card_subtitle), color = Color.White.copy(alpha = 0.92f)) },
        ) {
            // The hotkey chips appear only when hold keys are configured; the status line below is
            // always shown.
            if (state.holdKeys.isNotEmpty()) ChatMessageHotKeys(state.holdKeys)
            Text(
                text = stringResource(if (state.isRecording) Res.string.recording else Res.string.ready_to_record),
                color = Color.White,
                fontWeight = FontWeight.Medium,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            val stats = state.transcriptionStats
            // With no stats yet, every card shows zero rather than leaving a gap.
            StatCard(stringResource(Res.string.transcribed_words), stats?.words?.toString() ?: "0", Modifier.weight(1f))
            // wpm is a Double rounded to the nearest whole number, e.g. 42.5 becomes 43, since
            // roundToInt rounds halves up.
            StatCard(stringResource(Res.string.transcription_wpm), (stats?.wpm ?: 0.0).roundToInt().toString(), Modifier.weight(1f))
            // timeSaved is divided by 60 with Long division, so partial minutes are dropped: 150
            // gives 2 min and 59 gives 0 min.
            StatCard("Time saved", "${(stats?.timeSaved ?: 0L) / 60} min", Modifier.weight(1f))
        }
        // The button is offered only while the bubble feature is enabled in state; tapping it
        // sends ShowBubble.
        if (state.bubbleEnabled) {
            OutlinedButton(onClick = { onEvent(HomeEvent.ShowBubble) }) { Text("Show bubble") }
        }
        state.error?.let { Text(it, color = AppTheme.colorScheme.error) }
        // weight(1f) gives the transcription section whatever height is left after the items
        // above.
        TranscriptionSection(modifier = Modifier.weight(1f))
    }
}

@Composable
private fun StatCard(label: String, value: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so the weight(1f) passed in from the Row splits the width
    // evenly among the three cards before border and padding apply.
    Column(
        modifier = modifier
            .border(1.dp, AppTheme.colorScheme.onSurface.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
            .padding(16.dp),
    ) {
        Text(label, style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f))
        Text(value, fontSize = 22.sp, fontWeight = FontWeight.SemiBold, color = AppTheme.colorScheme.onSurface)
    }
}
