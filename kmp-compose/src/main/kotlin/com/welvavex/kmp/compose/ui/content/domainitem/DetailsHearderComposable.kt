/*
 * Renders the header of a domain item's details view: a padded column of badges with either an
 * unsynced marker or the card configuration, then a quick-actions row and a divider. The
 * quick-action config is fetched from the header, stripped of any actions named in
 * actionsToExclude, and may then be swapped for the 3D-model set. Clicks on quick actions go back
 * to the caller through onQuickActionItemsClicked. The column, quick actions and divider are
 * emitted as siblings into the caller's layout, not nested in one container.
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
    onQuickActionItemsClicked: (QuickActionItems) -> Unit,
) {

    Column(

        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A child domain item shown outside a context header puts its badges and the unsynced
        // marker on one row, pushed to opposite edges; every other header shows badges above the
        // card configuration.
        if (detailsHeader.type == FeatureType.CHILDDOMAINITEM && !detailsHeader.isDomainItemContextHeader){
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                (BadgesRow(detailsHeader))
                if (detailsHeader.isUnsynced) {
                    Image(
                        painterResource(SharedRes.images.ic_unsynced), contentDescription = stringResource(
                            SharedRes.strings.unsynced),
                        modifier = Modifier.kmpTestTag("Unsynced Icon"))

                }
            }

         }
        else{
            BadgesRow(detailsHeader)
            CardConfigView(detailsHeader)

        }
    }

    var quickActions = detailsHeader.getQuickActionConfig(isOpenInWebEnabled)
    // Filtering works on a mutable copy of the detail actions, and the filtered list is then
    // placed into a copy of the config.
    val quickActionsList = quickActions.detailActions.toMutableList()
    if(!actionsToExclude.isNullOrEmpty()){
        // The predicate is remembered with the exclusion set as its key, so it is rebuilt only
        // when that set changes; for example, actions A, B, C with B excluded leave A, C.
        quickActionsList.removeAll(remember<(QuickActionItem) -> Boolean>(actionsToExclude) { { item: QuickActionItem -> actionsToExclude.contains(item.action) } })
    }
    quickActions = quickActions.copy(detailActions = quickActionsList)
    if (GlobalState.isWelvavexConnectEnabled && canShow3dModelQuickActions) {
        // When Welvavex Connect is enabled and 3D-model actions are allowed, this replaces the
        // whole config, so the exclusions applied above do not carry over.
        quickActions = detailsHeader.get3dModelsQuickActions()
    }
    QuickActionsView(quickActions, detailsHeader.isDomainItemContextHeader, onQuickActionItemsClicked)

    HorizontalDivider(
        modifier = androidx.compose.ui.Modifier.background(ModusTheme.colors.outline)
    )
}
