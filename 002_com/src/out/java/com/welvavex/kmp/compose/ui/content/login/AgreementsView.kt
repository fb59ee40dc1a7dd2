/*
 * Shows one agreement from a list with Accept and Decline buttons, and keeps both buttons disabled
 * until the agreement text has been scrolled to its end. The caller owns the list and the current
 * index, and learns the user's choice through onAccept or onDecline. The scroll state is shared by
 * three parts: the scrollable text area, the end-reached flag that drives the buttons, and the
 * effect that returns to the top when the index changes. Compact window widths get outer padding
 * and dividers, while wider windows get neither.
 */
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
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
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
import androidx.compose.ui.unit.sp

import com.welvavex.data.model.Agreement
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ui.Scrollable
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
public fun AgreementsView(
    agreements: List<Agreement>,
    currentAgreementIndex: Int,
    onAccept: (agreement: Agreement) -> Unit,
    onDecline: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val windowSize = calculateWindowSizeClass()
    // Medium and Expanded widths both count as tablet here, so only Compact phones get the padded,
    // divided layout.
    val isTablet = windowSize.widthSizeClass != WindowWidthSizeClass.Compact

    val scrollState = rememberScrollState()
    // derivedStateOf reads the scroll position, but readers recompose only when the true/false
    // result flips, not on every scrolled pixel. The flag is true whenever value equals maxValue,
    // so if maxValue is 0 because the text fits, the buttons are enabled without any scrolling.
    val endReached by remember {
        derivedStateOf {
            scrollState.value == scrollState.maxValue
        }
    }
    val scope: CoroutineScope = rememberCoroutineScope()
    // The index must lie in 0 until agreements.size; an empty list or an out-of-range index throws
    // here.
    val currentAgreement = agreements[currentAgreementIndex]

    // On compact widths, the top padding of 20dp and bottom padding of 30dp are applied before
    // fillMaxSize, so the content sits inside that inset.
    Column(
        modifier =
            modifier.background(color = ModusTheme.colors.surface).then(
                if (isTablet) Modifier else Modifier.padding(top = 20.dp, bottom = 30.dp),
            ).fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = modifier.padding(vertical = 10.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                modifier = modifier.fillMaxWidth(),
                text = text(SharedRes.strings.agreements_title),
                color = ModusTheme.colors.onSurface,
                fontSize = 20.sp,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold,
            )
        }

        // Dividers appear only in the compact layout; this one separates the title from the pager
        // line.
        if (!isTablet) {
            Divider(
                modifier = Modifier.height(1.dp).fillMaxWidth(),
                color = ModusTheme.colors.outlineVariant,
            )
        }

        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The index is zero-based but shown one-based, so index 0 of 3 agreements reads "1/3".
            // The localized description gets the same two numbers so screen readers speak a
            // sentence instead of the raw fraction.
            val pageIndicatorDescription = text(
                SharedRes.strings.agreements_page_indicator_semantics_text,
                currentAgreementIndex + 1, agreements.size,
            )
            Text(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(5.dp)
                    .semantics {
                        contentDescription = pageIndicatorDescription
                    }
                    .kmpTestTag("totalAgreements"),
                text = "${currentAgreementIndex + 1}/${agreements.size}",
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Right,
            )
        }

        // weight(1f) gives the scroll area all height left over after the fixed rows, which keeps
        // the buttons on screen while the text scrolls.
        Scrollable(
            modifier = Modifier.weight(1f),
            scrollState = scrollState,
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    modifier = modifier.padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 10.dp),
                    text = currentAgreement.title,
                    color = ModusTheme.colors.onSurface,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    modifier = modifier.padding(horizontal = 10.dp),
                    text = currentAgreement.text,
                    color = ModusTheme.colors.onSurface,
                )
            }
        }

        // This divider separates the scrolling text from the button row, again only on compact
        // widths.
        if (!isTablet) {
            Divider(
                modifier = Modifier.height(1.dp).fillMaxWidth(),
                color = ModusTheme.colors.outlineVariant,
            )
        }

        Row(
            modifier =
                modifier.fillMaxWidth()
                    .padding(10.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            // Declining is gated by endReached just like accepting, so neither choice is possible
            // before the whole text has been seen.
            ModusButton(
                modifier = modifier
                    .weight(1f)
                    .kmpTestTag("agreementDeclineButton"),
                text = text(SharedRes.strings.agreements_button_decline),
                style = ButtonStyle.TERTIARY,
                enabled = endReached,
                onClick = {
                    onDecline()
                },
            )

            // Both buttons have weight 1f, so they split the row width equally around this 10dp
            // gap.
            Spacer(
                modifier =
                    modifier
                        .width(10.dp),
            )

            // The agreement passed to onAccept is the one read from the current index in this
            // composition.
            ModusButton(
                modifier = modifier
                    .weight(1f)
                    .kmpTestTag("agreementAcceptButton"),
                text = text(SharedRes.strings.agreements_button_accept),
                enabled = endReached,
                onClick = {
                    onAccept(currentAgreement)
                },
            )
        }
    }

    // Scroll back to the top whenever another agreement is shown
    LaunchedEffect(currentAgreementIndex) {
        // The effect is keyed on currentAgreementIndex, so it reruns on each index change.
        // Scrolling to 0 turns endReached false again unless the new text also fits without
        // scrolling. As a result, the user must scroll through each agreement before the buttons
        // re-enable.
        scope.launch {
            scrollState.scrollTo(0)
        }
    }
}
