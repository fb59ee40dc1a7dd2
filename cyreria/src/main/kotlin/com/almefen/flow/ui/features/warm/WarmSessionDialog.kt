/*
 * Lays out the warm session panel: a title row with a close button, the WarmSessionCard driven by
 * the same view model, and an end button. Closing and ending are separate. The close button only
 * calls onNavigateBack, while the end button first sends End to the view model and then navigates
 * back.
 */
package com.almefen.flow.ui.features.warm

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.almefen.flow.core.presentation.features.warm.WarmSessionEvent
import com.almefen.flow.core.presentation.features.warm.WarmSessionViewModel
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.koin.compose.viewmodel.koinViewModel

/** The warm session dialog: the keyboard-ready card, and an end button that turns it off and closes. */
@Composable
fun WarmSessionScreen(
    onNavigateBack: () -> Unit,
    viewModel: WarmSessionViewModel = koinViewModel(),
) {
    // The panel is at least 320 dp and at most 440 dp wide, whatever space the host offers.
    Surface(
        modifier = Modifier.widthIn(min = 320.dp, max = 440.dp),
        shape = RoundedCornerShape(16.dp),
        color = AppTheme.colorScheme.background,
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row {
                // weight(1f) makes the title take the row's free width, which pushes the close
                // button to the right edge.
                Text(
                    text = "Warm session",
                    modifier = Modifier.weight(1f),
                    style = AppTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = AppTheme.colorScheme.onSurface,
                )
                // Only navigates back; no WarmSessionEvent is sent here, so the session is left as
                // it is.
                TextButton(onClick = onNavigateBack, content = { `ComposableSingletons$WarmSessionScreenKt`.`lambda$-1820819024`() })
            }
            // The card gets this same view model instance, so it sees the state that the End event
            // below changes.
            WarmSessionCard(viewModel = viewModel)
            // End is sent before onNavigateBack runs, so the event is issued while this screen is
            // still composed.
            TextButton(
                onClick = {
                    viewModel.onEvent(WarmSessionEvent.End)
                    onNavigateBack()
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("End session", color = AppTheme.colorScheme.error) }
        }
    }
}
