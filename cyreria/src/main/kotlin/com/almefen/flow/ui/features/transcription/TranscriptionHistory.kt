/*
 * Shows the list of recent dictations from TranscriptionViewModel and turns each tap into a
 * TranscriptionEvent sent back to it. State flows one way: the view model's state is collected
 * into state, each recomposition draws its items, and each button calls onEvent with its row's id.
 * A Load event is sent when the section enters composition, and LoadMore is sent only from the
 * button after the last row. whenText turns each row's createdAt millisecond timestamp into the
 * small label under its text.
 */
package com.almefen.flow.ui.features.transcription

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.almefen.flow.core.presentation.features.transcription.TranscriptionEvent
import com.almefen.flow.core.presentation.features.transcription.TranscriptionViewModel
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.ic_play
import com.almefen.flow.ui.foundation.resources.no_recent_activity
import com.almefen.flow.ui.foundation.resources.recent_activity
import com.almefen.flow.ui.foundation.resources.stop
import com.almefen.flow.ui.foundation.resources.time_just_now
import com.almefen.flow.ui.foundation.resources.trash
import com.almefen.flow.ui.foundation.theme.AppTheme
import com.almefen.flow.ui.foundation.text.rememberFriendlyDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import kotlin.time.Clock
import kotlin.time.Instant

/**
 * Holds the shared composable lambdas passed below as the copy button's content and as the content
 * of the loading row.
 */
private val singletons = `ComposableSingletons$TranscriptionSectionKt`

/** The history of dictations on the home page, newest first: copy, play, delete, load more. */
@Composable
fun TranscriptionSection(modifier: Modifier = Modifier, viewModel: TranscriptionViewModel = koinViewModel()) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // list keeps showing the last collected state until collection resumes.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on Unit, so Load is sent once each time the section enters composition, not on
    // recompositions; leaving and coming back sends it again.
    LaunchedEffect(Unit) { viewModel.onEvent(TranscriptionEvent.Load) }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(Res.string.recent_activity), fontWeight = FontWeight.SemiBold, color = AppTheme.colorScheme.onBackground)
        // The message needs both checks: during the first load items is still empty, and without
        // !isLoading the message would show next to the spinner row.
        if (!state.isLoading && state.items.isEmpty()) {
            Text(stringResource(Res.string.no_recent_activity), color = AppTheme.colorScheme.onBackground.copy(alpha = 0.6f))
        }
        LazyColumn {
            // Rows are keyed by id so they keep their identity when items are inserted or deleted.
            // Ids must be unique within items, because LazyColumn rejects duplicate keys.
            items(state.items, key = { it.id }) { item ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the text column all the width the buttons leave. Long text
                    // is then cut to two lines instead of pushing the buttons off the row.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(item.text, maxLines = 2, overflow = TextOverflow.Ellipsis, color = AppTheme.colorScheme.onSurface)
                        Text(whenText(item.createdAt), style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurface.copy(alpha = 0.5f))
                    }
                    IconButton(onClick = { viewModel.onEvent(TranscriptionEvent.Copy(item.id)) }, content = singletons.`getLambda$1031323101$features`())
                    // A row that can't play gets no play button at all, not a disabled one.
                    if (item.canPlay) {
                        // One button toggles. A playing row sends StopAudio, which carries no id,
                        // and any other row sends PlayAudio with its own id.
                        IconButton(onClick = {
                            viewModel.onEvent(if (item.isPlaying) TranscriptionEvent.StopAudio else TranscriptionEvent.PlayAudio(item.id))
                        }) {
                            // The icon and its description follow the same isPlaying flag as the
                            // click, so what is shown always matches what a tap will send.
                            Icon(painterResource(if (item.isPlaying) Res.drawable.stop else Res.drawable.ic_play), contentDescription = if (item.isPlaying) "Stop" else "Play")
                        }
                    }
                    IconButton(onClick = { viewModel.onEvent(TranscriptionEvent.Delete(item.id)) }) {
                        Icon(painterResource(Res.drawable.trash), contentDescription = "Delete", tint = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f))
                    }
                }
                HorizontalDivider()
            }
            // The loading row sits after the items, so during a LoadMore the spinner shows below
            // the list that is already there.
            if (state.isLoading) item(content = singletons.`getLambda$_74705521$features`())
            // Hidden while loading, so this button can't send LoadMore again until the current
            // load ends and hasMore is still true.
            if (state.hasMore && !state.isLoading) {
                item {
                    TextButton(onClick = { viewModel.onEvent(TranscriptionEvent.LoadMore) }) { Text("Load more") }
                }
            }
        }
    }
}

/** "Just now" within a minute, else the day (today, yesterday or the date) and the time. */
@Composable
private fun whenText(createdAt: Long): String {
    // The clock is read on each call, so a "just now" label changes only when the row recomposes.
    val now = Clock.System.now()
    val created = Instant.fromEpochMilliseconds(createdAt)
    // Duration.parse("1m") is one minute. A createdAt 30 000 ms before now gives 30 s and "just
    // now"; 90 000 ms gives the date form. A createdAt in the future gives a negative difference,
    // which also counts as just now.
    if (now - created < kotlin.time.Duration.parse("1m")) return stringResource(Res.string.time_just_now)
    // The conversion uses the system's current time zone, so both the day and the time follow the
    // machine's setting.
    val local = created.toLocalDateTime(TimeZone.currentSystemDefault())
    // Both fields are zero-padded: hour 9 and minute 5 give "09:05", and hour runs from 0 to 23.
    val time = "%02d:%02d".format(local.hour, local.minute)
    return "${rememberFriendlyDate(local.date)} $time"
}
