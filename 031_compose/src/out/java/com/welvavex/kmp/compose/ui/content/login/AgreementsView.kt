package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.data.model.Agreement
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ui.Scrollable
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch

/**
 * Displays a list of agreements that must be accepted before the user can log in.
 *
 * This composable renders a scrollable agreement's text. Whether the user has scrolled
 * to the end is passed to both buttons. The current agreement index is displayed to
 * indicate progress through multiple agreements.
 *
 * @param agreements The list of agreements to present to the user.
 * @param currentAgreementIndex The index of the agreement currently being displayed.
 * @param onAccept Callback invoked when the user accepts the current agreement.
 * @param onDecline Callback invoked when the user declines the agreement.
 * @param modifier Modifier applied to the outer column and to several of its children.
 */
@Composable
internal fun AgreementsView(
    agreements: List<Agreement>,
    currentAgreementIndex: Int,
    onAccept: (Agreement) -> Unit,
    onDecline: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scrollState = rememberScrollState()
    // Track whether the user has scrolled to the end of the agreement text
    val endReached by remember {
        // When the text fits without scrolling, maxValue is 0, so value 0 equals it and endReached
        // is true from the start.
        derivedStateOf { scrollState.value == scrollState.maxValue }
    }

    // Throws IndexOutOfBoundsException when currentAgreementIndex is outside 0 until
    // agreements.size, including when the list is empty.
    val agreement = agreements[currentAgreementIndex]
    val scope = rememberCoroutineScope()
    // Any width class other than Compact (Medium or Expanded) counts as tablet. Only non-tablet
    // layouts get the outer padding and the divider above the buttons.
    val isTablet =
        calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact

    // The index is zero-based and shown one-based: index 0 of 3 agreements reads as 1/3.
    val pageIndicatorDescription =
        text(
            SharedRes.strings.agreements_page_indicator_semantics_text,
            currentAgreementIndex + 1,
            agreements.size
        )

    // The background comes before the padding, so the padded area is filled with the surface
    // colour too.
    Column(
        modifier = modifier
            .background(ModusTheme.colors.surface)
            .then(if (!isTablet) Modifier.padding(top = 20.dp, bottom = 30.dp) else Modifier)
            .fillMaxSize()
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = "${currentAgreementIndex + 1}/${agreements.size}",
                modifier = modifier.fillMaxWidth()
                    .padding(5.dp)
                    .semantics { contentDescription = pageIndicatorDescription }
                    .kmpTestTag("totalAgreements"),
                textAlign = TextAlign.Right,
                color = ModusTheme.colors.onSurface
            )
        }

        // Weight 1 gives the text all height left after the indicator and the buttons, which keeps
        // the buttons at the bottom.
        Scrollable(
            modifier = Modifier.weight(1f),
            scrollState = scrollState,
            content = {
                Column {
                    Text(
                        text = agreement.title,
                        fontWeight = FontWeight.Bold,
                        color = ModusTheme.colors.onSurface,
                        modifier = modifier
                            .padding(top = 0.dp, bottom = 10.dp, start = 10.dp, end = 10.dp)
                    )

                    Text(
                        text = agreement.text,
                        color = ModusTheme.colors.onSurface,
                        modifier = modifier.padding(horizontal = 10.dp)
                    )
                }
            }
        )

        if (!isTablet) {
            HorizontalDivider(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth(),
                color = ModusTheme.colors.outlineVariant
            )
        }

        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(10.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Bottom
        ) {
            ModusButton(
                text = text(SharedRes.strings.agreements_button_decline),
                modifier = modifier
                    .weight(1f)
                    .kmpTestTag("agreementDeclineButton"),
                null,
                style = ButtonStyle.TERTIARY,
                usePlainStyle = endReached,
                onClick = onDecline
            )
            Spacer(modifier.width(10.dp))
            // The click captures the agreement of the current composition, so accepting passes the
            // one on screen.
            ModusButton(
                text = text(SharedRes.strings.agreements_button_accept),
                modifier = modifier
                    .weight(1f)
                    .kmpTestTag("agreementAcceptButton"),
                null,
                usePlainStyle = endReached,
                onClick = { onAccept(agreement) }
            )

            // The scroll state is remembered once and shared by every agreement, so a new index
            // would otherwise open at the previous offset and could report endReached at once.
            // Keying on the index scrolls back to the top each time the agreement changes.
            LaunchedEffect(currentAgreementIndex) {
                scope.launch {
                    scrollState.scrollTo(0)
                }
            }
        }
    }
}
