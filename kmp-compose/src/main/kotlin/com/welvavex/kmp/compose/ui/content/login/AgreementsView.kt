/*
 * Shows one agreement from a list at a time: a centered heading, a position indicator, the
 * agreement's scrollable title and text, and Decline and Accept buttons. Which agreement is shown
 * comes entirely from the caller's index, so moving to the next one is up to the caller, usually
 * after onAccept. One scroll state links the body, the button enabling and the reset effect. When
 * the index changes the body scrolls back to the top, which disables the buttons again until the
 * new text has been read. On compact widths the layout adds outer padding and divider lines.
 */
@file:OptIn(androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi::class)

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

import kotlinx.coroutines.launch

@Composable
fun AgreementsView(
    agreements: List<Agreement>,
    currentAgreementIndex: Int,
    onAccept: (agreement: Agreement) -> Unit,
    onDecline: () -> Unit,
    modifier: Modifier = Modifier
) {

    // Medium and Expanded widths both count as tablet here; only Compact gets the phone layout.
    val isTablet =
        calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact

    // Remembered across index changes, so the scroll offset would carry over to the next agreement
    // without the reset below.
    val scrollState = rememberScrollState()

    // Buttons are enabled only once the agreement text has been scrolled to the end
    val endReached by remember { derivedStateOf { scrollState.value == scrollState.maxValue } }

    // The index must be within 0 until agreements.size; an empty list or an index out of range
    // throws here.
    val currentAgreement = agreements[currentAgreementIndex]

    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier
            .background(ModusTheme.colors.surface)
            .then(
                if (!isTablet) {
                    // Extra top and bottom padding on phones only; tablets use the caller's
                    // modifier unchanged.
                    Modifier.padding(top = 20.dp, bottom = 30.dp)
                } else {
                    Modifier
                })
            .fillMaxSize()
    ) {
        Row(
            modifier = Modifier.padding(vertical = 10.dp),
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = text(SharedRes.strings.agreements_title),
                modifier = Modifier.fillMaxWidth(),
                color = ModusTheme.colors.onSurface,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
        if (!isTablet) {
            HorizontalDivider(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth(), color = ModusTheme.colors.outlineVariant
            )
        }
        Row(
            verticalAlignment = Alignment.Top,
        ) {
            // Screen readers hear this localized phrase instead of the bare fraction, because the
            // semantics block below replaces the text's description.
            val pageIndicatorDescription = text(
                SharedRes.strings.agreements_page_indicator_semantics_text,
                currentAgreementIndex + 1,
                agreements.size)
            // Converts the zero-based index to a one-based position, so index 1 of 3 agreements
            // shows "2/3".
            Text(
                text = "${currentAgreementIndex + 1}/${agreements.size}",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(5.dp)
                    .semantics {
                        contentDescription = pageIndicatorDescription
                    }
                    .kmpTestTag("totalAgreements"),
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Right
            )
        }
        // The weight gives the body all the height left after the header and button rows, so the
        // buttons stay at the bottom and only the agreement scrolls.
        Scrollable(
            modifier = Modifier.weight(1f),
            scrollState = scrollState
        ) {
            Column {
                Text(
                    text = currentAgreement.title,
                    modifier = Modifier.padding(10.dp, 0.dp, 10.dp, 10.dp),
                    color = ModusTheme.colors.onSurface,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = currentAgreement.text,
                    modifier = Modifier.padding(10.dp, 0.dp, 10.dp, 0.dp),
                    color = ModusTheme.colors.onSurface
                )
            }
        }
        if (!isTablet) {
            HorizontalDivider(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth(), color = ModusTheme.colors.outlineVariant
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            ModusButton(
                text = text(SharedRes.strings.agreements_button_decline),
                modifier = Modifier
                    .weight(1f)
                    .kmpTestTag("agreementDeclineButton"),
                style = ButtonStyle.TERTIARY,
                enabled = endReached
            ) {
                // Declining passes no agreement, so the caller cannot tell from this callback
                // which one was declined except through its own index.
                onDecline()
            }
            Spacer(modifier = Modifier.width(10.dp))
            ModusButton(
                text = text(SharedRes.strings.agreements_button_accept),
                modifier = Modifier
                    .weight(1f)
                    .kmpTestTag("agreementAcceptButton"),
                enabled = endReached
            ) {
                // Passes the agreement captured in this composition, which is the one whose text
                // was scrolled through.
                onAccept(currentAgreement)
            }
            // Scroll back to the top whenever a new agreement is shown
            LaunchedEffect(currentAgreementIndex) {
                coroutineScope.launch {
                    // Scrolling to 0 makes endReached false again for any agreement longer than
                    // the viewport. Text that fits without scrolling has a maxValue of 0, so its
                    // buttons are enabled at once.
                    scrollState.scrollTo(0)
                }
            }
        }
    }
}
