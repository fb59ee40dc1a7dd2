/*
 * Renders the header of a details screen: a padded column with badges and either an unsynced
 * marker or the card configuration, then a quick actions row and a divider. The quick actions come
 * from the header's config, minus any whose action is in the exclusion set, unless the 3D model
 * actions take their place. Menu item clicks go straight to the caller's callback.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.data.FeatureType
import com.welvavex.data.GlobalState
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItem
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ui.BadgesRow
import com.welvavex.kmp.compose.ui.content.module.ui.CardConfigView
import com.welvavex.kmp.compose.ui.content.module.ui.QuickActionsView
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun DetailsHeaderView(
    detailsHeader: DetailsHeader,
    actionsToExclude: Set<String>?,
    canShow3dModelQuickActions: Boolean = false,
    isOpenInWebEnabled: Boolean,
    onQuickActionItemsClicked: (QuickActionItems) -> Unit
) {
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only a child domain item shown outside the domain-item context gets badges with an
        // unsynced icon at the far end; every other header shows badges followed by the card
        // configuration view.
        if (detailsHeader.type == FeatureType.CHILDDOMAINITEM && !detailsHeader.isDomainItemContextHeader) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                BadgesRow(detailsHeader)
                if (detailsHeader.isUnsynced) {
                    Image(
                        painter = painterResource(SharedRes.images.ic_unsynced),
                        contentDescription = stringResource(SharedRes.strings.unsynced),
                        modifier = Modifier.kmpTestTag(
                            "Unsynced Icon"
                        )
                    )
                }
            }
        } else {
            BadgesRow(detailsHeader)
            CardConfigView(detailsHeader = detailsHeader)
        }
    }

    // Declared as var because it is rebuilt after filtering and may be replaced entirely by the 3D
    // model actions below.
    var quickActions = detailsHeader.getQuickActionConfig(isOpenInWebEnabled)

    val quickActionsList = quickActions.detailActions.toMutableList()

    if (!actionsToExclude.isNullOrEmpty()) {
        // The predicate is remembered per exclusion set, so recompositions reuse it until the set
        // changes; a null or empty set skips filtering.
        val isExcluded = remember(actionsToExclude) {
            { item: QuickActionItem -> actionsToExclude.contains(item.action) }
        }
        quickActionsList.removeAll(isExcluded)
    }

    // Rebuilds the config from the filtered list, passed positionally as the copy's first
    // parameter.
    quickActions = quickActions.copy(quickActionsList)

    // With Welvavex Connect enabled, the 3D model quick actions replace the configured ones
    if (GlobalState.isWelvavexConnectEnabled && canShow3dModelQuickActions) {
        // In this branch the exclusion filtering above is discarded, because the returned actions
        // are used as they are.
        quickActions = detailsHeader.get3dModelsQuickActions()
    }

    QuickActionsView(
        quickActions = quickActions,
        isDomainItemContext = detailsHeader.isDomainItemContextHeader,
        onPopupMenuItemOptionClicked = onQuickActionItemsClicked
    )

    // The divider sits outside the column, so its placement depends on the parent that hosts this
    // composable.
    HorizontalDivider(modifier = Modifier.background(color = ModusTheme.colors.outline))
}
