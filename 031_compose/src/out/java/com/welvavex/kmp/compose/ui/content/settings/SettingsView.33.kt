/*
 * Renders a settings sub-screen: a scaffold with a top bar, a scrolling list of the given settings
 * items, a snackbar for disabled location permission, and two conditional dialogs. The view
 * model's UI state decides when a progress dialog appears and is also passed to the top-bar
 * navigation. User actions leave through onSettingsEvent. Tapping the snackbar's location action
 * checks the current location permission. If it is not granted, a local flag opens an explanatory
 * dialog whose positive button opens the app's system settings; otherwise it emits
 * OpenLocationSetting.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.compose.ui.common.PermissionDisabledSnackbar
import com.welvavex.kmp.compose.ui.content.ShowProgressDialog
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch

/**
 * showTitleInTopAppBar and title go to both the top-bar title and the list builder, so both places
 * render from the same pair. horizontalPadding is applied to the top bar and to the list alike.
 */
@Composable
fun SettingsSubView(
    title: String,
    items: List<SettingsItem>,
    showTitleInTopAppBar: Boolean,
    horizontalPadding: Dp,
    viewModel: SettingsViewModel,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    val scope = rememberCoroutineScope()
    val scaffoldState = rememberScaffoldState()
    // remember keeps this flag only across recompositions, so it starts false each time the view
    // enters composition.
    val showPermissionMoreInfoDialog = remember { mutableStateOf(false) }
    // This state is read inside the click handler, so the branch below uses the permission value
    // at the moment of the tap, not at composition.
    val locationPermissionState = rememberPermissionState(Permission.LOCATION)
    val controller: PermissionsController = getPermissionsController()
    // collectAsState recomposes this view whenever the view model emits new UI state, which
    // re-evaluates the progress-dialog check below.
    val uiState = viewModel.uiState.collectAsState()
    Scaffold(
        scaffoldState = scaffoldState,
        modifier = Modifier.fillMaxSize().background(ModusTheme.colors.background),
        topBar = {
            TopAppBar(
                title = {
                    SettingsSubViewTopBarTitle(showTitleInTopAppBar, title)
                },
                modifier = Modifier
                    .background(ModusTheme.colors.surface)
                    .padding(horizontal = horizontalPadding),
                navigationIcon = {
                    SettingsSubViewTopBarNavigation(onSettingsEvent, uiState)
                }
            )
        },
        snackbarHost = {
            scaffoldState.snackbarHostState
        }
    ) { paddingValues ->
        Surface(modifier = Modifier.padding(paddingValues)) {
            Box(modifier = Modifier.kmpTestTag("subScreenList").fillMaxSize(), contentAlignment = Alignment.TopCenter) {
                val listState = rememberLazyListState()
                // The list keeps its scroll position in listState, which is remembered inside the
                // Box, and items are spaced 16dp apart.
                LazyListScrollable(scrollState = listState,
                    modifier = Modifier.padding(horizontal = horizontalPadding),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    content = {
                        settingsSubViewItems(showTitleInTopAppBar, items, title)
                    }
                )

                PermissionDisabledSnackbar(
                    modifier = Modifier.align(Alignment.TopCenter),
                    snackbarHostState = scaffoldState.snackbarHostState,
                    onLocationSettingCLicked = {
                        scope.launch {
                            // Any state other than GRANTED takes this branch, so denied and
                            // undetermined permissions both lead to the explanation dialog instead
                            // of the location setting event.
                            if (locationPermissionState.value != PermissionState.GRANTED) {
                                showPermissionMoreInfoDialog.value = true
                            } else {
                                onSettingsEvent(SettingsEvent.OpenLocationSetting)
                            }
                        }
                    })
                // The dialog stays up only while the flag is true, and each button clears the flag
                // to hide it.
                if (showPermissionMoreInfoDialog.value) {
                    // The positive button opens app settings first and then clears the flag, so
                    // the dialog is already gone when the user returns.
                    GenericDialog(
                        tag = "",
                        dialogProperties = GenericDialogProperties(
                            text(SharedRes.strings.dialog_location_disabled_title),
                            text(SharedRes.strings.dialog_location_disabled_message),
                            positiveBtnMessage = text(SharedRes.strings.dialog_location_disabled_positive),
                            negativeBtnMessage = text(SharedRes.strings.dialog_location_disabled_negative),
                        ),
                        onNegativeButtonClicked = {
                            showPermissionMoreInfoDialog.value = false
                        },
                        onPositiveButtonClicked = {
                            controller.openAppSettings()
                            showPermissionMoreInfoDialog.value = false
                        }
                    )
                }
                // This is driven only by view-model state, so only the view model can hide it, and
                // it shows uiState's progressMessage.
                if (uiState.value.showProgressDialog) {
                    // The progress dialog cannot be dismissed by the user.
                    ShowProgressDialog(uiState.value.progressMessage, {}, null)
                }
            }
        }
    }

}
