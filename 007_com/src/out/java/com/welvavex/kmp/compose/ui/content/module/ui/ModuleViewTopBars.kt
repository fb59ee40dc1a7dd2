/*
 * Draws the top bars for a module screen and reports every user action upward as a
 * ModuleViewEvents value through raiseEvent. The composables keep only local text-field and focus
 * state. Everything else is read from the state objects and lambdas they are given.
 * GeneralModuleViewTopBar toggles between a search row, with tabs or dividers below it, and a
 * title bar with actions. It does this through two AnimatedVisibility blocks keyed on opposite
 * values of showSearchView, so only one layout is visible once the animation ends. DocumentsTopBar
 * shows either a search field or a folder title with a go-up button, based on the folder state.
 * MapLegendTopBar is a plain title bar whose close button calls onClose.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.horizontaltabs.HorizontalTabs
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeAction
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import com.welvavex.kmp.util.toCamelCase
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

/**
 * Shows the search layout or the title layout according to topAppBarUiState.showSearchView.
 * identifyQueryResult and getDrillDownNavTitleCount are lambdas that are called only inside event
 * handlers, so each event carries their values at click time rather than at composition time.
 * isAssetClassification switches the colours to the tertiary scheme, replaces the tab row with
 * AssetsDivider, and adds the divider under the title bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GeneralModuleViewTopBar(
    topAppBarUiState: TopAppBarState,
    isBottomBarMapTabSelected: Boolean,
    isAssetClassification: Boolean = false,
    optionMenuItemList: List<SettingsItem>,
    identifyQueryResult: () -> Map<String, List<FeatureItem>>,
    raiseEvent: (ModuleViewEvents) -> Unit,
    getDrillDownNavTitleCount: () -> Int,
){
    // Remembered so the same requester stays attached to the search field across recompositions;
    // the LaunchedEffect below relies on that attachment when it calls requestFocus.
    val focusRequester = remember { FocusRequester() }
    // A null query is treated as empty, so the field is seeded with empty text and the cursor at
    // 0.
    val searchQuery = topAppBarUiState.searchQuery ?: ""
    // Holds the field's text and selection between state updates. The close button and the
    // LaunchedEffect reset it, and the text-change and tab callbacks read it.
    var textState by remember { mutableStateOf(TextFieldValue()) }
    // The same tint is used for the title, the caret and every action icon, so all of them switch
    // together when isAssetClassification changes.
    val tint = if (isAssetClassification) ModusTheme.colors.onTertiary else ModusTheme.colors.onPrimary
    val containerColor = if (isAssetClassification) ModusTheme.colors.tertiaryContainer else ModusTheme.colors.surfaceContainerLow
    // Search layout. Its exit animation runs while the title layout's enter animation runs,
    // because the second block uses the negated flag.
    AnimatedVisibility(
        visible = topAppBarUiState.showSearchView,
        enter = expandVertically() + fadeIn(),
        exit = shrinkVertically() + fadeOut()
    ) {
        Column(modifier = Modifier.fillMaxWidth().background(containerColor)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // Load the incoming query into the field and focus it
                LaunchedEffect(topAppBarUiState.searchQuery) {
                    // The selection is collapsed at the end of the text: for a query "pump",
                    // TextRange(4) puts the cursor after the last character, so typing appends.
                    // The effect runs when this row enters composition and again whenever
                    // searchQuery changes. A change from null to "" also reruns it, because the
                    // key is the raw nullable value.
                    textState = TextFieldValue(searchQuery, TextRange(searchQuery.length))
                    // Focus is requested on every run of the effect, so the field takes focus each
                    // time the search layout appears or the query is replaced.
                    focusRequester.requestFocus()
                }
                // SearchField is driven by textState, not by the state's searchQuery. Edits show
                // at once without waiting for the event to round-trip.
                SearchField(
                    modifier = kmpTestTag(
                        Modifier
                            .focusRequester(focusRequester)
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(horizontal = 12.dp),
                        "DomainItemList_SearchField"
                    ),
                    isEnabled = true,
                    onValueChange = {
                        if (textState.text != it.text) {
                            // Raised only when the text itself differs. Cursor moves or selection
                            // changes pass through without a search. textState is assigned after
                            // the check, so the comparison is against the previous text.
                            raiseEvent(ModuleViewEvents.OnSearchTextChangedEvent(
                                it.text, noResultHandling = false, getDrillDownNavTitleCount()))
                        }
                        textState = it },
                    onBarcodeClick = {
                        raiseEvent(ModuleViewEvents.OnBarcodeScanClickedEvent(BarcodeAction.BARCODE))
                    },
                    searchTextFieldValue = textState,
                    iconTint = ModusTheme.colors.outlineVariant,
                    borderColor = ModusTheme.colors.outlineVariant,
                    hasBarcodeStart = true,
                    onSearch = {
                        if (isBottomBarMapTabSelected) {
                            // On the IME search action with the map tab selected, the current text
                            // is re-sent as a text-change event. Otherwise a separate IME action
                            // event carries it.
                            raiseEvent(ModuleViewEvents.OnSearchTextChangedEvent(
                                textState.text, noResultHandling = false, getDrillDownNavTitleCount()))
                        } else {
                            raiseEvent(ModuleViewEvents.OnSearchIMEActionEvent(textState.text))
                        }
                    }
                )
                // Clears the local field before raising CloseSearchViewEvent, so the old text is
                // not kept in textState after the bar closes.
                IconButton(onClick = {
                    textState = TextFieldValue()
                    raiseEvent(ModuleViewEvents.CloseSearchViewEvent)
                },
                    modifier = kmpTestTag(Modifier
                        .padding(end = 12.dp)
                        .align(Alignment.CenterVertically), "DomainItemList_SearchField_Close")
                ) {
                    Icon(
                        painter = painterResource(SharedRes.images.close),
                        contentDescription = null,
                        modifier = Modifier
                            .size(15.dp),
                        tint = tint
                    )
                }
            }
            // The tab row appears only outside asset classification. In that mode the three-line
            // divider takes its place.
            if (!isAssetClassification) {
                // selectedIndex is the position of the tab whose id equals selectedTab. With ids
                // [a, b, c] and selectedTab b it is 1. If no id matches, indexOfFirst returns -1.
                HorizontalTabs(
                    tabs = topAppBarUiState.tabs,
                    selectedIndex = topAppBarUiState.tabs.indexOfFirst { it.id == topAppBarUiState.selectedTab },
                    modifier = Modifier.fillMaxWidth(),
                    onTabClick = {
                        raiseEvent(ModuleViewEvents.TabSelectedEvent(it, identifyQueryResult()){
                            // The tab event carries this callback. When it is invoked, it re-runs
                            // the search with the text textState holds at that moment and with
                            // noResultHandling set to true. This differs from the false value used
                            // for typing and the IME action.
                            raiseEvent(ModuleViewEvents.OnSearchTextChangedEvent(
                                textState.text, noResultHandling = true, getDrillDownNavTitleCount()))
                        })
                    }
                )
            } else {
                AssetsDivider()
            }
        }
    }
    // Title layout, visible whenever the search layout is not.
    AnimatedVisibility(
        visible = !topAppBarUiState.showSearchView,
        enter = expandVertically() + fadeIn(),
        exit = shrinkVertically() + fadeOut()
    ) {
        Column {
            TopAppBar(
                title = {
                    Row(
                        modifier = kmpTestTag(Modifier, "topBarTitleDropDownIconTag")
                            .fillMaxHeight()
                            .clickable(enabled = !topAppBarUiState.showBackButton) {
                                // The whole title row acts as the activity-type picker, but only
                                // while no back button is shown. With a back button, the row is
                                // not clickable and only the arrow reacts.
                                raiseEvent(ModuleViewEvents.ActivityTypePickerEvent)
                            },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The back arrow and the dropdown caret below are mutually exclusive, both
                        // chosen by showBackButton.
                        if (topAppBarUiState.showBackButton) {
                            IconButton(onClick = {
                                raiseEvent(ModuleViewEvents.OnBack)
                            }, modifier = kmpTestTag(Modifier, "topBarBackButton")
                                .padding(8.dp)
                                .size(24.dp)
                            ) {
                                Icon(
                                    painter = painterResource(SharedRes.images.arrow_back),
                                    contentDescription = "TopBar Back Button",
                                    tint = tint,
                                )
                            }
                        }
                        // A null title falls back to the localized all-activity-types string.
                        // weight(1f, false) lets the text shrink and ellipsize on one line without
                        // filling the row, so the caret stays right after the text.
                        Text(
                            text = topAppBarUiState.topBarTitle ?: text(SharedRes.strings.all_activity_types),
                            modifier = kmpTestTag(Modifier, "topBarTitle")
                                .weight(1f, false)
                                .padding(start = 8.dp),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = ModusTheme.typography.h3.copy(
                                color = tint
                            )
                        )
                        if (!topAppBarUiState.showBackButton) {
                            Icon(
                                painter = painterResource(SharedRes.images.ic_caret_down_filled),
                                contentDescription = "TopBar Title Drop Down Icon",
                                modifier = kmpTestTag(Modifier, "topBarDropDownIcon")
                                    .padding(8.dp)
                                    .size(12.dp),
                                tint = tint
                            )
                        }
                    }
                },
                actions = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The search button only raises OpenSearchViewEvent. This composable never
                        // changes showSearchView itself.
                        IconButton(
                            onClick = {
                                raiseEvent(ModuleViewEvents.OpenSearchViewEvent)
                            },
                            modifier = kmpTestTag(
                                Modifier
                                    .padding(8.dp),
                                "topBarSearchIconButtonTag"
                            )
                        ) {
                            Icon(
                                painter = painterResource(SharedRes.images.ic_search),
                                contentDescription = "TopBar Search Icon Button",
                                modifier = Modifier.size(24.dp),
                                tint = tint
                            )
                        }
                        // The overflow button and the single-item action are both hidden while the
                        // back button is shown.
                        if (!topAppBarUiState.showBackButton) {
                            // More than one option gives a generic overflow button that raises
                            // OverflowClickEvent. One option gives that item's own icon. An empty
                            // list gives nothing, because firstOrNull returns null.
                            if (optionMenuItemList.size > 1) {
                                IconButton(
                                    onClick = {
                                        raiseEvent(ModuleViewEvents.OverflowClickEvent)
                                    },
                                    modifier = kmpTestTag(
                                        Modifier
                                            .padding(
                                                8.dp
                                            ), "topBarMoreIconButtonTag"
                                    )
                                ) {
                                    Icon(
                                        painter = painterResource(SharedRes.images.ic_more_vertical),
                                        contentDescription = "TopBar More Icon Button",
                                        modifier = Modifier.size(24.dp),
                                        tint = tint
                                    )
                                }
                            } else {
                                // Inside run, this is the item's icon resource. If the single item
                                // has no icon, no button is drawn even though the list is not
                                // empty.
                                optionMenuItemList.firstOrNull()?.icon?.run {
                                    // The test tag embeds the item's title passed through
                                    // toCamelCase, so different single actions get different tags.
                                    val actionButtonName = toCamelCase(optionMenuItemList[0].title)
                                    // Clicking sends the item's id, not its title, in
                                    // OverflowItemClickEvent.
                                    IconButton(
                                        onClick = {
                                            raiseEvent(ModuleViewEvents.OverflowItemClickEvent(optionMenuItemList[0].id))
                                        },
                                        modifier = kmpTestTag(
                                            Modifier
                                                .padding(
                                                    8.dp
                                                ), "topBarIcon${actionButtonName}ButtonTag"
                                        )
                                    ) {
                                        Icon(
                                            painter = painterResource(this),
                                            contentDescription = "TopBar Icon Button",
                                            modifier = Modifier.size(24.dp),
                                            tint = tint
                                        )
                                    }
                                }
                            }
                        }
                    }
                },
                windowInsets = WindowInsets(
                    0.dp, 0.dp, 0.dp, 0.dp
                ),
                colors =  TopAppBarDefaults.topAppBarColors(
                    containerColor = containerColor,
                    titleContentColor = tint),
            )
            // Adds the same fading divider under the title bar in asset mode, matching the search
            // layout.
            if (isAssetClassification) {
                AssetsDivider()
            }
        }
    }
}

/**
 * Three stacked dividers with the same RGB (10, 10, 10) and alpha falling from 75 to 55 to 25 out
 * of 255, so the lines fade from top to bottom.
 */
@Composable
private fun AssetsDivider() {
    HorizontalDivider(color = androidx.compose.ui.graphics.Color(
        10, 10, 10, 75))
    HorizontalDivider(color = androidx.compose.ui.graphics.Color(
        10, 10, 10, 55))
    HorizontalDivider(color = androidx.compose.ui.graphics.Color(
        10, 10, 10, 25))
}

/**
 * Draws the documents top bar from DocumentsState alone. Every interaction becomes a
 * ModuleViewEvents value.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DocumentsTopBar(
    documentsUiState: DocumentsState,
    raiseEvent: (ModuleViewEvents) -> Unit
) {
    // True only at the root folder with no unsupported file open. At the root with an
    // unsupportedFile set, it is false, so the folder-name layout and the lowest-container colours
    // are used even at the root.
    val isRootNoFile = documentsUiState.isRootFolder() && documentsUiState.unsupportedFile == null
    val containerColor = if (isRootNoFile)
        ModusTheme.colors.surfaceContainerLow else ModusTheme.colors.surfaceContainerLowest
    val titleColor = if (isRootNoFile)
        ModusTheme.colors.onPrimary else ModusTheme.colors.onSurfaceContainerLowest
    TopAppBar(
        title = {
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(
                        start = 0.dp
                    ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The search field replaces the go-up button and folder name only in the root,
                // no-file case.
                if (isRootNoFile) {
                    // The field is controlled by documentsSearch. onValueChange only raises an
                    // event, so typed text appears only after the state is updated with it.
                    ModusOutlineTextField(
                        value = documentsUiState.documentsSearch,
                        onValueChange = { raiseEvent(ModuleViewEvents.DocumentsSearchChanged(it)) },
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        placeholder = { documentsSearchPlaceholder() },
                        leadingIcon = { documentsSearchLeadingIcon() },
                        trailingIcon = {
                            if (documentsUiState.documentsSearch.isNotEmpty()) {
                                // The clear icon is shown only when the search text is not empty.
                                // Tapping it sends an empty string through the same change event
                                // used for typing.
                                Icon(
                                    imageVector = Icons.Default.Close,
                                    contentDescription = text(SharedRes.strings.documents_search_clear_button_content_description),
                                    modifier = Modifier
                                        .clickable {
                                            raiseEvent(ModuleViewEvents.DocumentsSearchChanged(""))
                                        },
                                    tint = ModusTheme.colors.onSurface
                                )
                            }
                        },
                        enabled = true,
                        textStyle = TextStyle.Default.copy(fontSize = 14.sp)
                    )
                } else {
                    // Appears whenever the search field does not, including at the root when an
                    // unsupported file is open.
                    IconButton(onClick = { raiseEvent(ModuleViewEvents.GoUpOneFolder) }) {
                        goUpIcon()
                    }
                    // A null folder name shows as empty text, wrapped to at most two lines. Its
                    // colour is fixed at onTertiary and does not follow titleColor.
                    ModusText(
                        text = documentsUiState.currentFolderName ?: "",
                        style = ModusTheme.typography.h3,
                        color = ModusTheme.colors.onTertiary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
            }
        },
        actions = {
            if (documentsUiState.isRootFolder()) {
                // The overflow button depends only on isRootFolder, not on unsupportedFile, so it
                // can sit next to the folder-name layout.
                IconButton(
                    onClick = { raiseEvent(ModuleViewEvents.OverflowClickEvent) },
                    modifier = kmpTestTag(Modifier.padding(8.dp), "topBarMoreIconButtonTag")) {
                    overflowMoreIcon()
                }
            }
            if (!documentsUiState.canUpload) {
                // The lock indicator appears whenever canUpload is false, at any folder depth.
                // Tapping it raises LockedFolderTapped.
                IconButton(
                    onClick = {
                        raiseEvent(ModuleViewEvents.LockedFolderTapped)
                    },
                    modifier = kmpTestTag(
                        Modifier.padding(8.dp),
                        "folderLockedIndicatorTag"
                    )
                ) {
                    // The tint follows isRootFolder, not isRootNoFile, so at the root with an
                    // unsupported file it uses onPrimary while the container uses the
                    // lowest-container colour.
                    Icon(
                        painter = painterResource(SharedRes.images.lock_outline),
                        contentDescription = text(SharedRes.strings.locked_folder),
                        modifier = Modifier.size(72.dp),
                        tint = if (documentsUiState.isRootFolder()) ModusTheme.colors.onPrimary else ModusTheme.colors.onTertiary
                    )
                }
            }
        },
        colors =  TopAppBarDefaults.topAppBarColors(
            containerColor = containerColor,
            titleContentColor = titleColor ),
    )
}

/**
 * A minimal bar that shows the map-legend title and hands closing to the caller through onClose.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MapLegendTopBar(
    onClose: () -> Unit
) {
    // No colours or insets are passed, so TopAppBar's defaults apply, unlike the other two bars.
    TopAppBar(
        title = { mapLegendTitle() },
        navigationIcon = {
            IconButton(onClick = onClose) {
                mapLegendCloseIcon()
            }
        }
    )
}
