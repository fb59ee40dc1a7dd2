/*
 * Lays out the feature item screen in a Box. A Column holds, from top to bottom, an optional
 * attachments sheet, one of three content panes and the edit, create or add buttons. Later Box
 * children stack sheets, dialogs and the floating hierarchy button on top of it. Most of the state
 * comes in as parameters owned by the caller, and the function writes back a few flags and the
 * hierarchy button padding. Clicks raise GISFeatureItemScreenEvents, call the view model, flip
 * sheet flags or launch sheet actions in the caller's scope.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemSheetContent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemScreenEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.compose.ui.content.module.ui.AttachmentsSheet
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator

// Composable body of the feature item screen: attachments, attribute panes, action buttons,
// hierarchy button, bottom sheets and dialogs. The panes, the sheet actions and the dialog and
// sheet composables are declared elsewhere in this object.
object GISFeatureItemScreen {

  //region: Screen content
  @Composable
  @Suppress("CyclomaticComplexMethod")
  private fun contentBody(
    viewModel: GISFeatureItemViewModel,
    creatableClassificationSheetState: SheetState,
    scope: CoroutineScope,
    showCreateRelatedActivityClassificationsSheet: MutableState<Boolean>,
    showHierarchyButtonBottomPadding: Ref.FloatRef,
    scaffoldState: BottomSheetScaffoldState,
    peekHeight: MutableState<Dp>,
    onNavigate: (Any) -> Unit,
    onNavigateForResult: (Any, (Any?) -> Unit) -> Unit,
    bottomSheetNavigator: Navigator,
    moreActionsSheetState: SheetState,
    raiseEvent: (GISFeatureItemScreenEvents) -> Unit,
    localUriHandler: UriHandler,
    onValueChanged: (Any) -> Unit,
    attachmentsSheetState: SheetState,
    onAttachEvent: (AttributesUiState, DocumentActionTarget) -> Unit,
    bottomPaddingForDoubleActionButton: Ref.FloatRef,
    showCreatableClassificationsSheet: MutableState<Boolean>,
    onBackWithResult: (List<FeatureItem>) -> Unit,
    showAttachmentsSheet: MutableState<Boolean>,
    attachmentsUiState: State<AttributesUiState?>,
    attachmentTarget: MutableState<DocumentActionTarget?>,
    onUiEvent: MutableState<(UIEvent) -> Unit>,
    selectedDisplayGroupItem: State<DisplayGroupsDisplayItem?>,
    pagerState: PagerState,
    focusRequester: FocusRequester,
    readOnlyView: State<Boolean>,
    readOnlyUIState: State<AttributesUiState>,
    quickAction: MutableState<Pair<TemplateItem?, Attribute?>?>,
    onQuickActionItemsClicked: MutableState<Pair<TemplateItem?, Attribute?>?>,
    featureAttributeUiState: State<AttributesUiState?>,
    showProgress: State<Boolean>,
    showAttributesEditorView: State<Boolean>,
    showActionButtons: State<Boolean>,
    uiEvents: State<IdentifyFeatureUIEvents?>,
    domainItemSheetContent: State<DomainItemSheetContent?>,
  ) {
    // Box draws its children in order, so everything after the Column, from the classification
    // sheets to ScreenBottomSheetGis, is drawn over the Column's content.
    Box {
      Column(
        modifier = Modifier
          .fillMaxSize()
          .background(ModusTheme.colors.surface),
      ) {
        // The attachments sheet is composed only while this flag is true; closing it goes through
        // attachmentsSheetAction rather than clearing the flag here.
        if (showAttachmentsSheet.value) {
          val state = attachmentsUiState.value
          // A null attachments state counts as not supporting documents, so the sheet still opens
          // with documents disabled.
          val supportsDocuments = state?.supportsDocuments ?: false
          val target = attachmentTarget.value
          val onEvent = onUiEvent.value
          // Keyed on scope, sheet state and callback, so the close lambda is rebuilt only when one
          // of them changes. attachmentTarget is passed as its holder, so the action sees the
          // current target without being a key.
          val onAttachmentsClose: () -> Unit = remember(scope, attachmentsSheetState, onAttachEvent) {
            {
              scope.launch {
                attachmentsSheetAction(attachmentsSheetState, onAttachEvent, attachmentTarget)
              }
            }
          }
          AttachmentsSheet(
            sheetState = attachmentsSheetState,
            supportsDocuments = supportsDocuments,
            target = target,
            onEvent = onEvent,
            onClose = onAttachmentsClose,
          )
        }
        // Both the selected display group and the attachments state must be non-null; either one
        // being null falls through to the read-only or edit panes.
        if (
          selectedDisplayGroupItem.value != null &&
          attachmentsUiState.value != null
        ) {
          // weight(1f) gives the pane the Column's remaining height, and BoxWithConstraints
          // supplies the maxWidth handed to the pane.
          BoxWithConstraints(
            Modifier.weight(1f),
          ) {
            // Column and Box are inline, so the return below exits contentBody itself. The
            // buttons, classification sheets, dialog, hierarchy button and bottom sheets are then
            // not composed on this pass.
            attachmentsPane(
              pagerState,
              viewModel,
              onValueChanged,
              scope,
              raiseEvent,
              attachmentsUiState,
              selectedDisplayGroupItem,
              onUiEvent,
              focusRequester,
              maxWidth,
            )
          }
          // The attachments pane replaces the rest of the screen.
          return
        }
        // Read-only view takes priority over edit mode; the two branches never compose together.
        if (readOnlyView.value) {
          // While loading, the spinner takes the place of the editor pane, and the weighted
          // BoxWithConstraints is not composed.
          if (readOnlyUIState.value.isLoading) {
            AttributesLoading()
          } else {
            BoxWithConstraints(Modifier.weight(1f)) {
              editorPane(
                viewModel,
                raiseEvent,
                scope,
                pagerState,
                attachmentsUiState,
                quickAction,
                onQuickActionItemsClicked,
                readOnlyUIState,
                onUiEvent,
                maxWidth,
              )
            }
          }
        } else {
          // In edit mode the pane appears only when a display group list exists; with a null list
          // nothing is shown between the sheet and the buttons.
          if (featureAttributeUiState.value?.displayGroupList != null) {
            // The flow is collected only while this branch is composed. It stops once the list
            // becomes null or the view switches to read-only.
            val selectedDisplayGroup = viewModel.selectedDisplayGroupItemInEditMode
              .collectAsState()
            // Fall back to the first display group when none with a title is selected.
            val currentSelectedDisplayGroup = selectedDisplayGroup.value
              ?.takeIf { groupItem -> groupItem.title.isNotEmpty() }
              ?: featureAttributeUiState.value?.displayGroupList?.getOrNull(0)
            BoxWithConstraints(Modifier.weight(1f)) {
              groupPane(
                currentSelectedDisplayGroup,
                viewModel,
                onNavigate,
                onNavigateForResult,
                featureAttributeUiState,
                showProgress,
                maxWidth,
              )
            }
          }
        }

        // The button row is hidden while the attributes editor view is shown; the hierarchy button
        // below uses the same condition.
        if (!showAttributesEditorView.value) {
          // The padding ref is written during composition, before the hierarchy button reads it
          // further down, so the same pass sees the raised value. When the edit button is absent,
          // the ref keeps whatever value it already had.
          if (viewModel.canEdit.value) {
            // The edit button sits below the action button, so the hierarchy button moves up.
            showHierarchyButtonBottomPadding.element = bottomPaddingForDoubleActionButton.element
            ModusButton(
              content = text(SharedRes.strings.edit),
              modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.surface)
                .padding(10.dp).kmpTestTag("GISFeatureItemScreen-EditButton"),
              iconStart = null,
              buttonStyle = ButtonStyle.PRIMARY,
              onClick = remember(viewModel) { { viewModel.showEditScreen() } },
            )
          }

          if (showActionButtons.value) {
            // Only GIS_FEATURE_MODE and ADD_CHILD_MODE produce a button; every other mode shows
            // none.
            when (viewModel.mode) {
              GISFeatureMode.GIS_FEATURE_MODE -> {
                ModusButton(
                  content = if (viewModel.parentDomainItemId == null) {
                    text(SharedRes.strings.create)
                  } else {
                    text(SharedRes.strings.create_related_activity)
                  },
                  modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.surface)
                    .padding(10.dp).kmpTestTag("GISFeatureItemScreen-CreateButton"),
                  iconStart = null,
                  iconEnd = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                  buttonStyle = ButtonStyle.OUTLINE_PRIMARY,
                  onClick = remember(
                    viewModel,
                    showCreatableClassificationsSheet,
                    showCreateRelatedActivityClassificationsSheet
                  ) {
                    {
                      if (viewModel.parentDomainItemId == null) {
                        showCreatableClassificationsSheet.value = true
                      } else {
                        showCreateRelatedActivityClassificationsSheet.value = true
                      }
                    }
                  },
                )
              }

              // Adding returns a one-element list holding the view model's current feature item
              // through onBackWithResult.
              GISFeatureMode.ADD_CHILD_MODE -> {
                ModusButton(
                  content = text(SharedRes.strings.add),
                  modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.surface)
                    .padding(10.dp).kmpTestTag("GISFeatureItemScreen-AddButton"),
                  iconStart = null,
                  buttonStyle = ButtonStyle.OUTLINE_PRIMARY,
                  onClick = remember(onBackWithResult, viewModel) {
                    { onBackWithResult(listOf(viewModel.featureItem)) }
                  },
                )
              }

              else -> {}
            }
          }
        }
      }
      // This sheet is composed while its flag is true; onClassificationSheetClosed receives the
      // flag holder along with the sheet state.
      if (showCreatableClassificationsSheet.value) {
        // remember has no keys here, so the lambda keeps the scope, sheet state and flag from the
        // first composition of this block. onSelected also receives this same onClose.
        val onClose: () -> Unit = remember {
          {
            scope.launch {
              onClassificationSheetClosed(
                creatableClassificationSheetState,
                showCreatableClassificationsSheet
              )
            }
          }
        }
        // The creatable sheet uses the view model's own delegate and createDomainItemHelper, while
        // the related-activity sheet below goes through identifyFeaturesHelper.
        viewModel.creatableClassificationSheetDelegate.CreatableClassificationsSheet(
          cdihi = viewModel.createDomainItemHelper,
          creatableClassificationSheetState = creatableClassificationSheetState,
          onSelected = remember(scope, viewModel) {
            { activity ->
              onClassificationSelected(onClose, scope, viewModel, activity)
            }
          },
          onClose = onClose,
          isFromDomainItem = true
        )
        // The Unit key runs the opening step once each time the block enters composition. It runs
        // again only after the flag goes false and then true.
        LaunchedEffect(Unit) {
          onClassificationSheetOpened(creatableClassificationSheetState)
        }
      }
      // The related-activity sheet is driven by a separate flag, so the two classification sheets
      // can be toggled independently.
      if (showCreateRelatedActivityClassificationsSheet.value) {
        viewModel.identifyFeaturesHelper.creatableClassificationSheetDelegate
          .CRAClassificationSheet(
            cdihi = viewModel.identifyFeaturesHelper.createDomainItemHelper,
            scope = scope,
            onSelected = remember(viewModel) {
              { domainItemClassificationId ->
                onRelatedClassificationSelected(viewModel, domainItemClassificationId)
              }
            },
            onClose = remember(showCreateRelatedActivityClassificationsSheet) {
              {
                // Closing only clears the flag, which removes the sheet from composition on the
                // next pass.
                showCreateRelatedActivityClassificationsSheet.value = false
              }
            },
          )
      }
      // The template dialog is composed whenever the dialog delegate holds a state and disappears
      // when that state becomes null.
      viewModel.dialogDelegate.dialogState.value?.let {
        ActivityTemplateDialog(viewModel, it, onNavigateForResult)
      }
      if (viewModel.showHierarchyButton.value && !showAttributesEditorView.value) {
        // The bottom padding comes from the ref in dp. For example, a stored 72f places the button
        // 72.dp above the bottom edge and 16.dp from the end.
        Box(
          modifier = Modifier.padding(
            end = 16.dp,
            bottom = showHierarchyButtonBottomPadding.element.dp
          ).align(Alignment.BottomEnd),
        ) {
          ModusFloatingActionButton(
            icon = SharedRes.images.ic_map_hierarchy,
            accessibilityDescription = stringResource(SharedRes.strings.hierarchy),
            modifier = Modifier.kmpTestTag("hierarchyButton"),
            iconEnd = null,
            buttonSize = ButtonSize.DEFAULT,
            buttonStyle = FloatingActionButtonStyle.TERTIARY,
            enabled = true,
            onClick = remember(scope, viewModel, scaffoldState) {
              {
                scope.launch {
                  hierarchyButtonAction(viewModel, scaffoldState)
                }
              }
            },
          )
        }
      }
      // The hierarchy sheet stays composed only while the scaffold's sheet is visible; its close
      // action runs hierarchySheetClosed in the caller's scope.
      if (scaffoldState.bottomSheetState.isVisible) {
        ShowHierarchyBottomSheet(
          scaffoldState = scaffoldState,
          peekHeight = peekHeight,
          onNavigate = onNavigate,
          onNavigateForResult = onNavigateForResult,
          viewModel = viewModel,
          bottomSheetNavigator = bottomSheetNavigator,
          onSheetClose = remember(scope, scaffoldState) {
            {
              scope.launch { hierarchySheetClosed(scaffoldState) }
            }
          },
        )
      }
      // Only a MoreActionHierarchy event opens the more-actions sheet; any other event, or null,
      // shows nothing here.
      when (val uiEvent = uiEvents.value) {
        is IdentifyFeatureUIEvents.MoreActionHierarchy -> {
          val isOpenInWebAppEnabled = uiEvent.isOpenInWebAppEnabled
          MoreActionSheetMain(
            sheetState = moreActionsSheetState,
            isOpenInWebAppEnabled = isOpenInWebAppEnabled,
            onZoomToFeatureClick = remember(raiseEvent, uiEvent) {
              {
                // uiEvent is a remember key, so a new event rebuilds the lambda and zooms to that
                // event's feature item rather than a stale one.
                raiseEvent(GISFeatureItemScreenEvents.OnHierarchyGisFeatureZoomEvent(uiEvent.featureItem))
              }
            },
            onOpenInWebAppClick = remember(raiseEvent, localUriHandler) {
              {
                raiseEvent(
                  GISFeatureItemScreenEvents.OpenInWebAppEvent(
                    localUriHandler
                  )
                )
              }
            },
            onSheetClose = remember(scope, moreActionsSheetState, viewModel) {
              {
                // Closing hands both the sheet state and the view model to moreActionsSheetAction
                // in a coroutine, keeping the click handler itself non-suspending.
                scope.launch {
                  moreActionsSheetAction(moreActionsSheetState, viewModel)
                }
              }
            },
          )
        }

        else -> {}
      }

      // This sheet is composed on every pass that reaches this point, even when the content is
      // null. Dismissal is routed to gisFeatureHelper, and BQ tag selection goes to
      // onValueChanged.
      ScreenBottomSheetGis(
        sheetData = domainItemSheetContent.value,
        onSelectedBQTag = onValueChanged,
        onDismiss = remember(viewModel) {
          { viewModel.gisFeatureHelper.dismissSheetContent() }
        },
      )
    }
  }
  //endregion
}
