/*
 * Turns events from the domain item screen into analytics calls: each `when` branch picks a
 * product area, a feature, an optional sub-feature and extra properties for
 * `analytics.trackEvent`. Most branches track right away. The attachment branch first looks up the
 * file's content type inside a coroutine on `viewModelScope`. The attribute-change branch reads
 * attribute metadata from the current UI state so it can report display texts instead of raw
 * values. Services come from the global Koin container at construction, and clearing the view
 * model removes a listener through the script helper's process manager.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.kmp.util.info
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.mp.KoinPlatform
import tables.workflow.DomainItemType

class DomainItemViewModel(
    domainItemType: DomainItemType,
    private val domainItemId: Int,
    private val showTaskDomainItemLinkFragment: Boolean,
) : ViewModel(),
    DbClient,
    SyncProgressListenerInterface {
    /**
     * Both -1 and 0 mark an item that has not been saved yet. Any other id, including other
     * negative numbers, counts as an existing item.
     */
    private val isCreate: Boolean = domainItemId == -1 || domainItemId == 0
    /**
     * These three lookups run when the view model is constructed, so Koin must already hold a
     * binding for each interface. If one is missing, `get()` throws and construction fails.
     */
    private val analytics: AnalyticsInterface = KoinPlatform.getKoin().get()
    private val scriptHelper: ScriptHelperInterface = KoinPlatform.getKoin().get()
    private val fileDependenciesHelper: FileDependenciesHelperInterface = KoinPlatform.getKoin().get()

    /**
     * The attribute-change branch reads attribute metadata from `.value` at the moment the event
     * arrives, so it sees whatever `attributes` holds then.
     */
    private val domainItemUiState: StateFlow<DomainItemUiState> = MutableStateFlow(DomainItemUiState())

    /**
     * Every branch evaluates to Unit. The empty branches and the final `else` drop their events
     * without sending anything to analytics.
     */
    fun trackAnalyticDomainItemEvent(analyticsEvent: DomainItemEvents): Unit =
        when (analyticsEvent) {
            is DomainItemEvents.AddCommentsFormEvent -> {
                if (analyticsEvent.commentsEvent is CommentsEvents.SaveComment ) {
                    analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.AddComments, SubFeature.None, emptyMap())
                }
            }

            is DomainItemEvents.AttachDocument -> {
                // Tracking happens after this function has already returned. Because the coroutine
                // runs on `viewModelScope`, the event is never sent if the view model is cleared
                // before the content-type lookup finishes.
                viewModelScope.launch {
                    val contentType =
                        fileDependenciesHelper.fileStorage.getContentTypeForAttachment(analyticsEvent.filePath)
                    val feature = if (analyticsEvent.fromQuickAction) {
                        ProductFeature.QuickActions
                    } else {
                        ProductFeature.Attachments
                    }
                    analytics.trackEvent(
                        ProductArea.ActivityDetails,
                        feature,
                        SubFeature.AddAttachment,
                        mapOf(
                            "attachmentType" to analyticsEvent.action.toAnalyticsSubFeature().name,
                            "contentType" to contentType.ifEmpty { analyticsEvent.extension }
                        )
                    )
                }
            }

            is DomainItemEvents.HideSnackBar -> {

            }

            is DomainItemEvents.OnAdvanceLocateEvent -> {
                analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.QuickActions, SubFeature.Locate, emptyMap())
            }

            is DomainItemEvents.OnAttributeValueChanged -> {
                // Only the column names in the companion set get past this point. For example,
                // "caseStatusId" is tracked, while "Comments" returns here without a lookup or an
                // event.
                if (!DROPDOWN_ATTRIBUTE_COLUMN_NAMES_FOR_ANALYTICS_TRACKING.contains(analyticsEvent.columnName)) return

                val attribute = domainItemUiState.value.attributes.domainItemAttributes?.get(analyticsEvent.columnName)
                // These placeholders are sent unchanged when the attribute is a checklist field.
                var oldValueText = "Cannot be determined."
                var newValueText = "Cannot be determined."

                // If no attribute exists for the column, `attribute?.fieldType` is null and so not
                // equal to the checklist type. The block still runs with an empty item set, and
                // the raw values are sent.
                if (attribute?.fieldType != FieldType.FieldTypeCaseTaskChecklist) {
                    // Resolve the display texts of the old and new dropdown values, falling back to the raw values
                    val relevantDropdownItems = (attribute?.dropDownItems?.filter { dropdownItem ->
                        dropdownItem.value == analyticsEvent.newValue ||
                            dropdownItem.value == analyticsEvent.oldValue
                    }?.toHashSet() ?: emptySet())

                    // Lookup order is: the matching dropdown item's display text, then the raw
                    // value, then "". For example, an old value matching an item whose display
                    // text is "Open" sends "Open". An unmatched value is sent as it is, and a null
                    // value is sent as "".
                    oldValueText =
                        relevantDropdownItems.firstOrNull { it.value == analyticsEvent.oldValue }
                            ?.displayText ?: analyticsEvent.oldValue ?: ""
                    newValueText =
                        relevantDropdownItems.firstOrNull { it.value == analyticsEvent.newValue }
                            ?.displayText ?: analyticsEvent.newValue ?: ""
                }

                // No sub-feature argument is passed here, so the default of `trackEvent` applies.
                analytics.trackEvent(
                    ProductArea.ActivityDetails,
                    ProductFeature.SaveActivityDetail,
                    extra = mapOf(
                        "attribute" to (attribute?.columnName ?: "Unknown Attribute"),
                        "attributeType" to (attribute?.fieldType?.name ?: "Unknown Attribute Type"),
                        "oldValue" to oldValueText,
                        "newValue" to newValueText
                    )
                )
            }

            is DomainItemEvents.OnBackDisplayGroupNavigationEvent -> {
                analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.BackPage)
            }

            is DomainItemEvents.OnDisplayGroupSelectedEvent -> {

            }

            is DomainItemEvents.OnDomainItemSaved -> {
                // These come from the event itself, not from the constructor's `domainItemType` or
                // the `isCreate` field, which they shadow inside this branch.
                val domainItemType = analyticsEvent.domainItemType
                val isCreate = analyticsEvent.isCreate

                analytics.trackEvent(
                    ProductArea.ActivityDetails,
                    ProductFeature.SaveActivityDetail,
                    extra = mapOf(
                        "childDomainItemType" to (domainItemType?.description ?: "Unknown Domain Item Description"),
                        "isCreated" to isCreate.toString()
                    )
                )
            }

            is DomainItemEvents.OnNextDisplayGroupNavigationEvent -> {
                analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.NextPage)
            }

            is DomainItemEvents.OnOpenDisplayGroupNavigationEvent -> {
                analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.Navigation)
            }

            is DomainItemEvents.OnOpenInWeb -> {
                analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.QuickActions, SubFeature.OpenInWebApp, emptyMap())
            }

            is DomainItemEvents.OnRelatedDomainItemSelected -> {
                // The event's column name is reported as the destination type of the related item.
                analytics.trackEvent(
                    ProductArea.ActivityDetails,
                    ProductFeature.RelatedActivities,
                    extra = mapOf("destinationDomainItemType" to analyticsEvent.columnName)
                )
            }

            is DomainItemEvents.OnUpdateDisplayGroupEvent -> {

            }

            is DomainItemEvents.OnSaveAsLocalDraftEvent -> {
                analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.SaveLocalDraft, SubFeature.None, emptyMap())
            }

            else -> {

            }
        }

    /**
     * Only adding an attachment is tracked, and it is filed under the Documents area rather than
     * ActivityDetails.
     */
    private fun trackAnalyticAttachmentUIEvent(analyticsEvent: TypeViewAttachmentsUIEvent):Unit = when (analyticsEvent) {
        is TypeViewAttachmentsUIEvent.AddAttachmentEvent -> {
            analytics.trackEvent(ProductArea.Documents, ProductFeature.AddAttachment, SubFeature.None, emptyMap())
        }
        else -> {
        }
    }

    /**
     * Maps attribute editor events to analytics calls. Two different events both report
     * ViewActivityOnMap, and Directions is reported under either QuickActions or AssociatedAssets
     * depending on the event.
     */
    private fun trackAnalyticAttributeEditorEvent(analyticsEvent: AttributeEditorUiEvent): Unit =
        when (analyticsEvent) {
            is AttributeEditorUiEvent.ManualSyncEvent -> {
                analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.ManualSync, SubFeature.None, emptyMap())
            }

            is AttributeEditorUiEvent.OnViewOnMapEvent -> {
                analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.ViewActivityOnMap, SubFeature.None, emptyMap())
            }

            is AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem -> {

                // A new multi-attribute list item counts as a comment when its attributes map has
                // a "Comments" key. Any other new item is tracked as AddListItem.
                val isMaintainComments = analyticsEvent.attributes.containsKey(COMMENTS_ATTRIBUTE_COLUMN_NAME_FOR_ANALYTICS_TRACKING)
                if (isMaintainComments) {
                    analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.AddComments, SubFeature.None, emptyMap())
                } else {
                    analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.AddListItem, SubFeature.None, emptyMap())
                }
            }

            is AttributeEditorUiEvent.OnViewMapInDomainItemContextEvent -> {
                analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.ViewActivityOnMap, SubFeature.None, emptyMap())
            }

            is AttributeEditorUiEvent.OnDirectionEvent -> {
                analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.QuickActions, SubFeature.Directions, emptyMap())
            }

            is AttributeEditorUiEvent.OnAssetDirectionEvent -> {
                analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.AssociatedAssets, SubFeature.Directions, emptyMap())
            }

            else -> {

            }
        }

    /**
     * Logs the clear, then asks the external process manager to remove its listener. The method
     * name indicates this does nothing when no listener is active.
     */
    override fun onCleared() {
        info("DomainItemViewModel.onCleared()")
        scriptHelper.externalProcessManager.removeWachsListenerIfActive()
    }

    companion object {
        /**
         * The attribute columns whose value changes are tracked. The checklist column reaches the
         * branch but skips the display-text lookup when its field type is the checklist type.
         */
        private val DROPDOWN_ATTRIBUTE_COLUMN_NAMES_FOR_ANALYTICS_TRACKING = hashSetOf("caseStatusId", "cw_checklist_json")
        /**
         * This is matched as an exact map key, so a key differing only in letter case is tracked
         * as a plain list item.
         */
        private const val COMMENTS_ATTRIBUTE_COLUMN_NAME_FOR_ANALYTICS_TRACKING = "Comments"
    }
}
