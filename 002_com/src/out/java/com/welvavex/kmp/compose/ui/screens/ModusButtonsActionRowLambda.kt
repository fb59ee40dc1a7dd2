/*
 * Renders four action buttons, one per size variant. All four read the same enabled and dark-theme
 * state, and all flip one shared image-visibility flag when clicked. The owner passes three
 * MutableState holders to the constructor, then calls the instance like a function. Because invoke
 * reads the states' values, the buttons recompose when the caller changes those states.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.modus.ActionButtonType
import com.welvavex.kmp.compose.modus.ModusActionButton

/**
 * The states are held by reference, so a write to showImage here is seen by any other code holding
 * that same MutableState.
 */
internal class ModusButtonsActionRowLambda(
    private val enabled: MutableState<Boolean>,
    private val darkThemeEnabled: MutableState<Boolean>,
    private val showImage: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        ModusActionButton(
            actionButtonType = ActionButtonType.SMALL,
            icon = Icons.Default.Add,
            contentDescription = "Small",
            isEnabled = enabled.value,
            isDarkTheme = darkThemeEnabled.value,
            onClickAction = remember {
                {
                    // Each click toggles the flag, so two clicks in a row, on any buttons, bring
                    // it back to its starting value.
                    showImage.value = !showImage.value
                }
            },
        )
        // This button reuses the first button's "Small" content description, so accessibility
        // services announce the two buttons identically.
        ModusActionButton(
            actionButtonType = ActionButtonType.SMALL_EXPANDED,
            icon = Icons.Default.Add,
            contentDescription = "Small",
            isEnabled = enabled.value,
            isDarkTheme = darkThemeEnabled.value,
            onClickAction = remember {
                {
                    // remember keeps one lambda across recompositions. It reads showImage when
                    // clicked, not when created, so it never acts on a stale value.
                    showImage.value = !showImage.value
                }
            },
        )
        ModusActionButton(
            actionButtonType = ActionButtonType.DEFAULT,
            icon = Icons.Default.Search,
            contentDescription = "Default",
            isEnabled = enabled.value,
            isDarkTheme = darkThemeEnabled.value,
            onClickAction = remember {
                {
                    showImage.value = !showImage.value
                }
            },
        )
        ModusActionButton(
            actionButtonType = ActionButtonType.LARGE,
            icon = Icons.Default.MoreVert,
            contentDescription = "Large",
            isEnabled = enabled.value,
            isDarkTheme = darkThemeEnabled.value,
            onClickAction = remember {
                {
                    showImage.value = !showImage.value
                }
            },
        )
    }
}
