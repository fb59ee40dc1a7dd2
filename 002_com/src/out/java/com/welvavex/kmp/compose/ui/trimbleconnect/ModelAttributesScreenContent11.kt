/*
 * Renders the model attributes screen as a composable object. It draws a full-size column that, in
 * read-only view, shows either a loading indicator or a quick-action pager holding category and
 * attribute pages, followed by an optional create button. Quick actions and the create button call
 * into the view model, page scrolls are turned into quick action items, and attribute-set edits
 * are sent out as UI events. An activity template dialog is drawn over everything whenever the
 * view model's dialog delegate holds a state. Screen state comes from the Compose State holders
 * passed in, so reading them during composition makes the content recompose when they change.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.data.GlobalState
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.screens.AttributesLoading
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Implements a composable function type so that all the screen's dependencies travel as one value.
 * The category page reads attachmentsUiState, while the loading check and the attributes page read
 * readOnlyUIState.
 */
private class ModelAttributesScreenContent11(
    private val viewModel: ModelAttributesViewModel,
    private val showShowCreateButton: Boolean,
    private val readOnlyView: androidx.compose.runtime.State<Boolean>,
    private val readOnlyUIState: androidx.compose.runtime.State<AttributesUiState>,
    private val show3DModelButton: Boolean,
    private val onQuickActionItemsClicked: androidx.compose.runtime.MutableState<(QuickActionItems) -> Unit>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val pagerState: androidx.compose.foundation.pager.PagerState,
    private val attachmentsUiState: androidx.compose.runtime.State<AttributesUiState>,
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val onNavigateForResult: suspend (String) -> Any?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The Box lets the dialog at the end draw over the column instead of being placed below
        // it.
        Box {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(ModusTheme.colors.surface),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The attributes are only rendered in the read-only view
                if (readOnlyView.value) {
                    // While loading, only the loading indicator is composed, so neither the pager
                    // nor its pages exist until the state stops loading.
                    if (readOnlyUIState.value.isLoading) {
                        AttributesLoading()
                    } else {
                        // weight(1f) gives the pager whatever column height is left after the
                        // unweighted create button, which keeps the button at the bottom.
                        BoxWithConstraints(modifier = Modifier.Companion.weight(1f)) {
                            // Page scrolls are turned into an item with
                            // QuickActionItems.fromPosition and passed to whatever callback
                            // onQuickActionItemsClicked holds when the scroll happens. An
                            // attribute-set edit becomes an OpenAttributeSet event that carries
                            // the set id as a string and the current domain item id, or an empty
                            // string when that id is null.
                            QuickActionScaffoldContent(
                                pagerState = pagerState,
                                showBbgButton = show3DModelButton,
                                onQuickActionViewClick = { quickActionItem ->
                                    when (quickActionItem) {
                                        // Only these three items trigger a view model call, and
                                        // any other item falls through to the empty else branch.
                                        QuickActionItems.SHOW_BBG_MODEL -> {
                                            viewModel.view3dModel()
                                        }

                                        // This is the same view model call that the create button
                                        // below makes.
                                        QuickActionItems.CREATE_ACTIVITY_FROM_MODEL -> {
                                            viewModel.createActivityWithModel()
                                        }

                                        QuickActionItems.MARKUP_3D_MODEL -> {
                                            viewModel.uploadModelMarkups()
                                        }

                                        else -> {}
                                    }
                                },
                                onPageScrolled = { position ->
                                    onQuickActionItemsClicked.value?.invoke(
                                        QuickActionItems.fromPosition(position),
                                    )
                                },
                                categoryContent = {
                                    ModelCategoryListPage(
                                        categoryContent = viewModel.categoryList,
                                        attributesUiState = attachmentsUiState.value,
                                        scope = scope,
                                        modifier = Modifier.Companion.padding(top = 12.dp),
                                    )
                                },
                                attributesContent = {
                                    ModelAttributesListPage(
                                        attributesTabList = viewModel.attributesTabList,
                                        readOnlyUIState = readOnlyUIState,
                                        onEditAttributeSet = { id ->
                                            onUiEvent(
                                                AttributeEditorUiEvent.OpenAttributeSet(
                                                    id.toString(),
                                                    viewModel.currentDomainItemId ?: "",
                                                ),
                                            )
                                        },
                                        isCreateFromParentActivityWithModel = viewModel.parentDomainItemId != null,
                                    )
                                },
                            )
                        }
                    }
                }

                // Create new related activity button
                if (showShowCreateButton) {
                    // The global classification id is read each time this part of the column
                    // composes, so the button shows or hides depending on its value at that
                    // moment.
                    val classificationID = GlobalState.currentClassificationId

                    // Do not show button if Classification ID does not exist
                    if (!classificationID.isNullOrEmpty()) {
                        // The label depends on parentDomainItemId: a plain create label when it is
                        // null, and a create related activity label otherwise. The click action is
                        // the same in both cases.
                        ModusButton(
                            text =
                                if (viewModel.parentDomainItemId == null) {
                                    SharedRes.strings.create.text()
                                } else {
                                    SharedRes.strings.create_related_activity.text()
                                },
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .background(ModusTheme.colors.surface)
                                    .padding(10.dp)
                                    .kmpTestTag("ModelAttributesScreen-CreateButton"),
                            leadingImage = null,
                            trailingImage = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                            style = ButtonStyle.OUTLINE_PRIMARY,
                            onClick = { viewModel.createActivityWithModel() },
                        )
                    }
                }
            }

            // Handle dialog state
            viewModel.dialogDelegate.dialogState
                .value?.let { dialogState ->
                    ModelAttributesScreen.ActivityTemplateDialog(viewModel, dialogState, onNavigateForResult)
                }
        }
    }
}
