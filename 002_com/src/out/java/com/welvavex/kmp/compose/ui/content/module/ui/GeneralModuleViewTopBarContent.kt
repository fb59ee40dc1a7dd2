/*
 * Draws the action buttons of a module's top bar: a search button, then either an overflow "more"
 * button when there are several option items, or the first item's own icon button when it carries
 * an icon. Each click is turned into a ModuleViewEvents value and handed to raiseEvent, so the
 * caller decides what every button does. The class is called like a composable function through
 * its invoke operator, from inside a RowScope.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.MR
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.util.toCamelCase

import dev.icerock.moko.resources.compose.painterResource

/**
 * Holds the event sink and the option items so one instance can be invoked as a composable; the
 * items list decides which trailing button appears.
 */
private class GeneralModuleViewTopBarContent(
    private val raiseEvent: (ModuleViewEvents) -> Unit,
    private val optionMenuItemList: List<SettingsItem>
) {
    @Composable
    operator fun invoke(scope: @Suppress("UnusedReceiverParameter") RowScope) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                modifier = Modifier.padding(8.dp)
                    .kmpTestTag("topBarSearchIconButtonTag"),
                onClick = remember(raiseEvent) {
                    {
                        raiseEvent(ModuleViewEvents.OpenSearchViewEvent)
                    }
                },
                content = {
                    Icon(
                        painter = painterResource(MR.images.icon_module_header_search),
                        contentDescription = "TopBar Icon Button",
                        modifier = Modifier.size(24.dp),
                        tint = ModusTheme.colors.onPrimary
                    )
                }
            )

            // With two or more items only a generic overflow button is shown; the items themselves
            // are listed elsewhere after OverflowClickEvent is handled.
            if (optionMenuItemList.size > 1) {
                IconButton(
                    modifier = Modifier.padding(8.dp)
                        .kmpTestTag("topBarMoreIconButtonTag"),
                    onClick = remember(raiseEvent) {
                        {
                            raiseEvent(ModuleViewEvents.OverflowClickEvent)
                        }
                    },
                    content = {
                        Icon(
                            painter = painterResource(MR.images.ic_more),
                            contentDescription = "TopBar Icon Button",
                            modifier = Modifier.size(24.dp),
                            tint = ModusTheme.colors.onPrimary
                        )
                    }
                )
            } else if (optionMenuItemList[0].icon != null) {
                // A single option with an icon is shown directly instead of an overflow menu
                val actionButtonName = optionMenuItemList[0].title.toCamelCase()
                IconButton(
                    modifier = Modifier.padding(8.dp)
                        .kmpTestTag(
                            "topBarIcon${actionButtonName}ButtonTag"
                        ),
                    onClick = remember(raiseEvent, optionMenuItemList) {
                        {
                            raiseEvent(ModuleViewEvents.OverflowItemClickEvent(optionMenuItemList[0].id))
                        }
                    },
                    content = {
                        Icon(
                            painter = painterResource(optionMenuItemList[0].icon!!),
                            contentDescription = "TopBar Icon Button",
                            modifier = Modifier.size(24.dp),
                            tint = ModusTheme.colors.onPrimary
                        )
                    }
                )
            }
        }
    }
}
