/*
 * Top app bars for a module screen, built with Compose Material3. GeneralModuleViewTopBar switches
 * between a search panel and a plain title bar based on topAppBarUiState.showSearchView. The
 * search panel holds a field, a close button and tabs. DocumentsTopBar shows either a search field
 * or back navigation with the folder name, depending on the folder state. Most user actions leave
 * as ModuleViewEvents through raiseEvent, and the screen's state holder decides what changes. The
 * search text is kept in local remembered state and re-synced from the incoming query.
 * MapLegendTopBar is a fixed bar that hands closing to its caller.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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

/**
 * Two AnimatedVisibility blocks with opposite visible flags, so only one of them is the target at
 * a time; both can be on screen briefly while animating. identifyQueryResult and
 * getDrillDownNavTitleCount are passed as functions and are called only when an event is raised,
 * so they give the values at tap time, not at composition.
 */
@Composable
internal fun GeneralModuleViewTopBar(
    topAppBarUiState: TopAppBarState,
    isBottomBarMapTabSelected: Boolean,
    optionMenuItemList: List<SettingsItem>,
    identifyQueryResult: () -> Map<String, List<FeatureItem>>,
    raiseEvent: (event: ModuleViewEvents) -> Unit,
    getDrillDownNavTitleCount: () -> Int,
) {
    // A single remembered requester is attached to SearchField and also used by the effect below.
    // Creating a new one on recomposition would detach the focus request from the field.
    val requester = remember { FocusRequester() }
    // A null query is treated as empty, so the field starts blank with the cursor at 0.
    val searchQuery: String = topAppBarUiState.searchQuery ?: ""
    // Holds both text and selection. It survives recomposition but does not follow searchQuery on
    // its own, which is why the effect below copies the query in.
    val textState = remember { mutableStateOf(TextFieldValue()) }
    AnimatedVisibility(
        visible = topAppBarUiState.showSearchView,
        enter = expandVertically() + fadeIn(),
        exit = shrinkVertically() + fadeOut()
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .background(color = ModusTheme.colors.surfaceContainerLow)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.Center
            ) {
                // Keyed on the raw nullable query. It runs when the search panel content enters
                // composition and again whenever the query changes. It replaces the text and puts
                // the cursor at the end, for example "pump" gives TextRange(4), then refocuses the
                // field.
                LaunchedEffect(topAppBarUiState.searchQuery) {
                    textState.value = TextFieldValue(searchQuery, TextRange(searchQuery.length))
                    requester.requestFocus()
                }
                // Only real text changes raise OnSearchTextChangedEvent; cursor or selection moves
                // just update local state. The comparison must happen before the assignment below,
                // or old and new text would always match. false here marks a typed change, unlike
                // the tab-triggered resend, which passes true.
                val onValueChange = remember(raiseEvent, getDrillDownNavTitleCount) {
                    { newTextState: TextFieldValue ->
                        if (textState.value.text != newTextState.text) {
                            raiseEvent(
                                ModuleViewEvents.OnSearchTextChangedEvent(
                                    newTextState.text,
                                    false,
                                    getDrillDownNavTitleCount()
                                )
                            )
                        }
                        // Always stored, so selection changes are kept even when no event is
                        // raised.
                        textState.value = newTextState
                    }
                }
                val onBarcodeClick = remember(raiseEvent) {
                    { raiseEvent(ModuleViewEvents.OnBarcodeScanClickedEvent(BarcodeAction.BARCODE)) }
                }
                // On the map tab the keyboard action resends the current text as a text change;
                // elsewhere it raises an IME action event. The boolean is a remember key so the
                // lambda never keeps a stale tab flag. textState is read when the action fires.
                val onImeAction = remember(isBottomBarMapTabSelected, raiseEvent, getDrillDownNavTitleCount) {
                    {
                        if (isBottomBarMapTabSelected) {
                            raiseEvent(
                                ModuleViewEvents.OnSearchTextChangedEvent(
                                    textState.value.text,
                                    false,
                                    getDrillDownNavTitleCount()
                                )
                            )
                        } else {
                            raiseEvent(ModuleViewEvents.OnSearchIMEActionEvent(textState.value.text))
                        }
                    }
                }
                // weight(1f) gives the field the Row width left over after the close button.
                SearchField(
                    modifier = Modifier
                        .focusRequester(focusRequester = requester)
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(horizontal = 12.dp)
                        .kmpTestTag("DomainItemList_SearchField"),
                    enabled = true,
                    onQueryChange = onValueChange,
                    onDeviceScanIconClick = onBarcodeClick,
                    textFieldValue = textState.value,
                    unfocusedBorderColor = ModusTheme.colors.outlineVariant,
                    focusedBorderColor = ModusTheme.colors.outlineVariant,
                    readOnly = false,
                    onKeyboardAction = onImeAction
                )
                // Clears the local text before asking for the search view to close.
                // topAppBarUiState.searchQuery is not touched here.
                val onCloseClick = remember(raiseEvent) {
                    {
                        textState.value = TextFieldValue()
                        raiseEvent(ModuleViewEvents.CloseSearchViewEvent)
                    }
                }
                IconButton(
                    onClick = onCloseClick,
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .align(Alignment.CenterVertically)
                        .kmpTestTag("DomainItemList_SearchField_Close"),
                    content = { Icon(Icons.Close, "Close") }
                )
            }
            // selectedTab is matched by id. indexOfFirst returns -1 when no tab matches or tabs is
            // empty, and that -1 is passed on to HorizontalTabs unchanged.
            val tabs = topAppBarUiState.tabs
            val selectedTab = topAppBarUiState.selectedTab
            val selectedTabIndex = tabs.indexOfFirst { it.id == selectedTab }
            // The event carries the clicked tab, the identify result taken at tap time, and a
            // callback that re-raises the search text with the true flag. This lets the handler
            // rerun the search after switching tabs. The callback reads textState when it is
            // invoked, not when the tab was tapped.
            val onTabSelected = remember(raiseEvent, identifyQueryResult, getDrillDownNavTitleCount) {
                { displayGroupsDisplayItem: DisplayGroupsDisplayItem ->
                    raiseEvent(
                        ModuleViewEvents.TabSelectedEvent(
                            displayGroupsDisplayItem,
                            identifyQueryResult(),
                            {
                                // Reads the latest text at call time, so edits made before the
                                // callback runs are included.
                                raiseEvent(
                                    ModuleViewEvents.OnSearchTextChangedEvent(
                                        textState.value.text,
                                        true,
                                        getDrillDownNavTitleCount()
                                    )
                                )
                            },
                        )
                    )
                }
            }
            HorizontalTabs(
                tabs = tabs,
                selectedTabIndex = selectedTabIndex,
                modifier = Modifier.fillMaxWidth(),
                onTabSelected = onTabSelected
            )
        }
    }
    // The title bar shows whenever the search panel is hidden.
    AnimatedVisibility(
        visible = !topAppBarUiState.showSearchView,
        enter = expandVertically() + fadeIn(),
        exit = shrinkVertically() + fadeOut()
    ) {
        val colors = TopAppBarDefaults.topAppBarColors(
            containerColor = ModusTheme.colors.surfaceContainerLow,
            titleContentColor = ModusTheme.colors.onPrimary
        )
        // The title and action contents receive the same raiseEvent, so their taps go through the
        // same handler as the search panel.
        TopAppBar(
            title = { generalTopBarTitle(raiseEvent, topAppBarUiState) },
            actions = { generalTopBarActions(raiseEvent, optionMenuItemList) },
            colors = colors
        )
    }
}

/**
 * Root mode means isRootFolder() is true and no unsupportedFile is set. In root mode it shows a
 * search field on the lower surface color; otherwise it shows a back button and the folder name on
 * the lowest surface color. The actions check isRootFolder() alone, so the overflow button also
 * appears at root while an unsupported file is set.
 */
@Composable
internal fun DocumentsTopBar(
    documentsUiState: DocumentsState,
    raiseEvent: (event: ModuleViewEvents) -> Unit
) {
    // The same root-mode condition appears for both colors and for the title branch; change all of
    // them together to keep color and content in step.
    val colors = TopAppBarDefaults.topAppBarColors(
        containerColor = if (documentsUiState.isRootFolder() && documentsUiState.unsupportedFile == null)
            ModusTheme.colors.surfaceContainerLow
        else
            ModusTheme.colors.surfaceContainerLowest,
        titleContentColor = if (documentsUiState.isRootFolder() && documentsUiState.unsupportedFile == null)
            ModusTheme.colors.onPrimary
        else
            ModusTheme.colors.onSurfaceContainerLowest
    )

    TopAppBar(
        title = {
            Row(
                modifier = Modifier.fillMaxHeight()
                    .padding(start = 0.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (documentsUiState.isRootFolder() && documentsUiState.unsupportedFile == null) {
                    // The field is controlled: its value comes from documentsSearch, so typed text
                    // only appears once the state is updated from DocumentsSearchChanged.
                    ModusOutlineTextField(
                        value = documentsUiState.documentsSearch,
                        onValueChange = remember(raiseEvent) {
                            { raiseEvent(ModuleViewEvents.DocumentsSearchChanged(it)) }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                        label = { Text(CoreRes.strings.documents_search) },
                        placeholder = { Text(CoreRes.strings.documents_search) },
                        leadingIcon = {
                            documentsSearchIcon(documentsUiState, raiseEvent)
                        },
                        singleLine = true,
                        textStyle = TextStyle.Default.copy(fontSize = 14.sp)
                    )
                } else {
                    // Outside root mode the only way back is this button, which raises
                    // GoUpOneFolder.
                    IconButton(
                        onClick = remember(raiseEvent) { { raiseEvent(ModuleViewEvents.GoUpOneFolder) } },
                        content = { Icon(Icons.NavBack, CoreRes.strings.navigate_back) }
                    )
                    // A null folder name shows as empty; longer names wrap to two lines, then
                    // ellipsize.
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
                // The overflow menu is offered only at the root folder.
                IconButton(
                    onClick = remember(raiseEvent) { { raiseEvent(ModuleViewEvents.OverflowClickEvent) } },
                    modifier = Modifier.padding(8.dp).kmpTestTag("topBarMoreIconButtonTag"),
                    content = { Icon(Icons.MoreVertical, CoreRes.strings.more_icon_content_description) }
                )
            }
            if (!documentsUiState.canUpload) {
                // The lock indicator depends only on canUpload, not on the folder level. Tapping
                // it raises LockedFolderTapped.
                IconButton(
                    onClick = remember(raiseEvent) { { raiseEvent(ModuleViewEvents.LockedFolderTapped) } },
                    modifier = Modifier.padding(8.dp).kmpTestTag("folderLockedIndicatorTag"),
                    content = {
                        lockedFolderIcon(
                            documentsUiState
                        )
                    }
                )
            }
        },
        colors = colors
    )
}

@Composable
internal fun MapLegendTopBar(onClose: () -> Unit) {
    // Fixed "Layers" title with default bar colors, since none are passed. The back icon calls
    // onClose directly and raises no ModuleViewEvents.
    TopAppBar(
        title = {
            ModusText(
                text = "Layers"
            )
        },
        navigationIcon = {
            IconButton(
                onClick = onClose,
                content = { Icon(ArrowBack, CoreRes.strings.back) }
            )
        }
    )
}
