/*
 * Renders a tappable card that shows whether the warm session held by WarmSessionViewModel is
 * active and lets the user toggle it. The card collects the view model's state and derives one
 * flag from it, which drives the icon tint, the subtitle, the accessibility state and a small
 * animated switch. A tap sends a Toggle event to the view model, and the card only changes once
 * new state flows back and triggers recomposition. The mini switch is purely visual, and the card
 * row carries the switch role and state for accessibility.
 */
package com.almefen.flow.ui.features.warm

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.viewmodel.koinViewModel
import com.almefen.flow.core.presentation.features.warm.WarmSessionEvent
import com.almefen.flow.core.presentation.features.warm.WarmSessionViewModel
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.fiber_smart_record
import com.almefen.flow.ui.foundation.theme.AppTheme

@Composable
private fun WarmSessionMiniSwitch(isOn: Boolean, modifier: Modifier = Modifier) {
    // Progress animates between 0 and 1 over 360 ms, and one value drives both the thumb position
    // and the track color so the two stay in step.
    val progress by
        animateFloatAsState(
            targetValue = if (isOn) 1f else 0f,
            animationSpec = tween(360, easing = FastOutSlowInEasing),
            label = "warm-session-mini-switch",
        )
    // The color flips in a single step once progress crosses 0.5, so when turning on, the track
    // switches to the success color partway through the slide rather than fading.
    val trackColor =
        if (progress > 0.5f) {
            AppTheme.extendedColorScheme.success
        } else {
            AppTheme.colorScheme.outlineVariant
        }
    Box(
        modifier =
            modifier
                .size(width = 32.dp, height = 20.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(trackColor)
                // Purely decorative; the surrounding card exposes the switch semantics.
                .clearAndSetSemantics {}
                .padding(2.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The thumb travels 12 dp because the track is 32 dp wide, minus 2 dp of padding on each
        // side, which leaves 28 dp, minus the 16 dp thumb. At progress 0 it rests at the left edge
        // and at 1 at the right edge.
        Box(
            modifier =
                Modifier
                    .offset(x = 12.dp * progress)
                    .size(16.dp)
                    .clip(CircleShape)
                    .background(AppTheme.colorScheme.onPrimary),
        )
    }
}

@Composable
fun WarmSessionCard(
    modifier: Modifier = Modifier,
    viewModel: WarmSessionViewModel = koinViewModel(),
) {
    // Each emission from the view model's state recomposes the card, so the toggle's result
    // appears only after the view model publishes the new state.
    val state by viewModel.state.collectAsState()
    val isActive = state.active

    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .background(
                    AppTheme.colorScheme.surface,
                    RoundedCornerShape(14.dp),
                ).border(
                    1.dp,
                    AppTheme.colorScheme.onSurface.copy(alpha = 0.10f),
                    RoundedCornerShape(14.dp),
                ).semantics {
                    // Together with Role.Switch on the click, this lets screen readers announce
                    // the card as a switch that is On or Off.
                    stateDescription = if (isActive) "On" else "Off"
                }.clickable(role = Role.Switch) {
                    // No local state is changed here, and the card depends entirely on the view
                    // model updating its state in response.
                    viewModel.onEvent(WarmSessionEvent.Toggle)
                }.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The content description names the action a tap will perform rather than the current
        // state, which is already given by the state description.
        Icon(
            painter = painterResource(Res.drawable.fiber_smart_record),
            contentDescription = if (isActive) "Disable warm session" else "Enable warm session",
            modifier = Modifier.size(24.dp),
            tint = if (isActive) AppTheme.colorScheme.primary else AppTheme.colorScheme.onSurface.copy(alpha = 0.4f),
        )

        // Weight 1 gives the text column all remaining width, which keeps the switch pinned to the
        // end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Keyboard ready",
                style = AppTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                color = AppTheme.colorScheme.onSurface,
            )
            Text(
                text = if (isActive) "Oravo is ready for keyboard dictation" else "Start to enable keyboard dictation",
                style = AppTheme.typography.bodySmall,
                color = AppTheme.colorScheme.onSurface.copy(alpha = 0.5f),
            )
        }

        // When isActive changes, the switch animates from wherever it currently is toward the new
        // target.
        WarmSessionMiniSwitch(isActive)
    }
}
