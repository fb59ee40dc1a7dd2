package com.welvavex.kmp.compose.modus

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** An activity badge showing a state; the state gives the colours and the label. */
@Composable
fun ModusActivityBadge(
    modifier: Modifier = Modifier,
    size: BadgeSize = BadgeSize.Default,
    type: ModusBadgeType.ModusStateBadgeType,
) {
    ModusActivityBadge(modifier = modifier, size = size, type = type, text = type.text)
}
