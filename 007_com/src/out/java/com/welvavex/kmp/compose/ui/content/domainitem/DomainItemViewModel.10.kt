/*
 * Builds the screen state for one domain item from cached configuration, form helpers, workflow
 * actions and map permissions. getDomainItemUiState first stores the item in domainItemData, then
 * resolves its type and form definition, loads attribute definitions and values, and derives the
 * attributes state. It then adjusts the general page and group for child items, picks a header and
 * filters the actions. getFeatureType, getActions and getUpdatedDomainItemAttributes read the
 * stored domainItemData, so their results reflect the last item passed to getDomainItemUiState.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.FeatureType
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.data.repository.workflow.ActionType
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.cityworkssync.ShortCodes
import com.welvavex.data.sync.ebuildersync.DPDDomainItemClassification
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock
import kotlinx.serialization.json.JsonObject
import moe.tlaster.precompose.viewmodel.ViewModel
import tables.workflow.DomainItemType

class DomainItemViewModel(
	private val workflowRepository: WorkflowRepositoryInterface,
	private val configCache: ConfigCacheInterface,
	private val domainItemDataHelper: DomainItemDataHelperInterface,
	private val mapRepository: MapRepository,
	private val parentDomainItemId: Long? = null,
	val domainItemId: Long = 0L
) :
	ViewModel(),
	DbClient,
	SyncProgressListenerInterface {
	private val _documentsUiState: MutableStateFlow<DocumentsState> = MutableStateFlow(DocumentsState())
	private var domainItemData: DomainItemData? = null
	/**
	 * Its current value is what getDomainItemUiState returns when the type or the form definition
	 * cannot be found.
	 */
	val domainItemUiState: StateFlow<DomainItemUiState> =
		MutableStateFlow(DomainItemUiState())
	
	/**
	 * Removes the "3d_models" entry when no model is present. The default comes from values_json:
	 * a missing associated_models entry, a non-object value or an empty object all count as empty.
	 * A "3d_models" attribute that is not isEmpty() overrides that default using its own value.
	 * For example, if associated_models has one entry but the attribute's value is "", the entry
	 * is dropped.
	 */
	private fun getUpdatedDomainItemAttributes(
		domainItemAttributes: Map<String, CustomFieldData>
	): Map<String, CustomFieldData> {
		var updatedDomainItemAttributes = domainItemAttributes
		val model3dAttribute = domainItemAttributes["3d_models"]
		// The safe-call chain yields null on any missing step, and `!= true` turns that null into
		// "empty".
		var isModel3dAttributeValueEmpty =
			(domainItemData?.values_json ?.valuesMap ?.get("associated_models") as? JsonObject) ?.any() != true
		model3dAttribute?.let {
			if (it.isEmpty().not()) {
				isModel3dAttributeValueEmpty = it.value == null || it.value.toString().isEmpty()
			}
		}
		if (isModel3dAttributeValueEmpty) {
			updatedDomainItemAttributes = domainItemAttributes.filterKeys { it != "3d_models" }
		}
		return updatedDomainItemAttributes
	}

	/**
	 * Returns the workflow actions for the type and status, without EDIT unless a GIS feature id
	 * exists and the map helper reports that it can be updated.
	 */
	private fun getActions(domainItemTypeId: String, domainItemStatusId: String?): List<ActionDisplayItem> {
		var actions: List<ActionDisplayItem> = workflowRepository.getActions(domainItemTypeId, domainItemStatusId)
		val featureId = getGISFeatureId()
		if (featureId == null) {
			// Without a GIS feature the item cannot be edited
			actions = actions.filterNot { it.type == ActionType.EDIT.value }
		} else {
			val canUpdate = mapRepository.mapHelperInterface.canUpdate(featureId.toString())
			// A null answer from canUpdate is treated the same as false.
			if (canUpdate != true) {
				actions = actions.filterNot { it.type == ActionType.EDIT.value }
			}
		}
		return actions
	}

	/**
	 * Replaces the documents state as a whole rather than merging it.
	 */
	fun updateDocumentsUiState(state: DocumentsState) {
		_documentsUiState.update {
			state
		}
	}

	/**
	 * Returns a fresh state built from the given item, or the current domainItemUiState value if
	 * the type or form definition lookup fails.
	 */
	suspend fun getDomainItemUiState(domainItemData: DomainItemData, isCreate: Boolean): DomainItemUiState {
		// This is stored before any early return, so getFeatureType and getActions later in this
		// method see the new item.
		this.domainItemData = domainItemData
		//											--- Load domain item type ---
		val domainItemType: DomainItemType =
			configCache.domainItemTypeCache[domainItemData.domainitemtype_id] ?: return domainItemUiState.value

		//											--- Load form definition ---
		val formDefinitionId: String =
			domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(
				domainItemData.domainitemstatus_id,
				domainItemType._id,
				domainItemData.requiresUserAction
			)?._id ?: run {
				errorLog(message = "DomainItemViewModel.getDomainItemUiState: Could not find form definition for domain item data $domainItemData")
				return domainItemUiState.value
			}

		//											--- Load attribute definitions ---
		val domainItemAttributeDefinitions =
			configCache.formDefinitionAttributeDefinitionsCache[formDefinitionId]?.values ?: emptyList()

		// Logs the constructor's domainItemId, not an id read from domainItemData.
		info(message = "DomainItemViewModel: Loaded domain item with id: $domainItemId")

		//											--- Load attributes ---
		val domainItemAttributes =
			domainItemDataHelper.getDomainItemFormAttributes(
				domainItemData,
				domainItemAttributeDefinitions
			)

		//											--- Do we show this domain item as a child item ---
		var attributesUiState =
			getAttributesUiState(
				domainItemType = domainItemType,
				domainItemAttributeDefinitions = domainItemAttributeDefinitions,
				domainItemAttributes = domainItemAttributes,
				isCreate = isCreate
			)
		val featureType = getFeatureType()
		// Only for child items: display groups and pages whose title or name equals the localized
		// "general" string get their last-child flag cleared. Other entries are unchanged, and
		// null lists stay null.
		if (featureType == FeatureType.CHILDDOMAINITEM) {
			// Display group
			val displayGroupItem = attributesUiState.displayGroupList?.map {
				if (it.title == text(SharedRes.strings.general)) {
					it.copy(
						isLastChildDisplayGroup = false
					)
				} else {
					it
				}
			}
			// Pages
			val customFieldPages = attributesUiState.customFieldPages?.map {
				if (it.name == text(SharedRes.strings.general)) {
					it.copy(
						isLastChildPage = false
					)
				} else {
					it
				}
			}
			attributesUiState = attributesUiState.copy(
				customFieldPages = customFieldPages,
				displayGroupList = displayGroupItem
			)
		}

		// Get top detail header
		// Special condition for forms, header should not show
		val header = when (configCache.domainItemClassificationCache[domainItemType.domain_item_classification_id]?.shortCode) {
			// Only a forms classification suppresses the header. A classification missing from the
			// cache yields a null shortCode, which falls through to else.
			ShortCodes.FORMS.shortCode -> {
				null
			}
			else -> {
				getDetailsHeaderData(
					domainItem = domainItemData,
					domainItemType = domainItemType,
					type = featureType
				)
			}
		}

		val actions = getActions(
			domainItemTypeId = domainItemType._id,
			domainItemStatusId = domainItemData.domainitemstatus_id
		)

		// showActions depends on the list that remains after EDIT filtering. For example, if EDIT
		// was the only action and it was removed, actions are hidden.
		attributesUiState = attributesUiState.copy(
			showActions = actions.isNotEmpty(),
			displayName = domainItemData.displayname
		)
		// lastSync is stamped with the current wall-clock time each time the state is built.
		return DomainItemUiState(
			attributesUiState = attributesUiState,
			domainItemId = domainItemType._id,
			actionList = actions,
			lastSync = Clock.System.now().toEpochMilliseconds(),
			detailsHeader = header,
			openInWebAppUrl = getOpenInWebAppUrl(domainItemData)
		)
	}

	/**
	 * The checks run in order. CHILDDOMAINITEM needs both a parent id and a relateditemtype of
	 * "GeoServices"; otherwise the comments classification string is tested, and anything else is
	 * DOMAINITEM.
	 */
	fun getFeatureType(): FeatureType {
		return if (parentDomainItemId != null && domainItemData?.relateditemtype == "GeoServices") {
			FeatureType.CHILDDOMAINITEM
		} else if (domainItemData?.relateditemtype == DPDDomainItemClassification.WORKFLOW_COMMENTS.domainItemClassificationString) {
			FeatureType.COMMENTDOMAINITEM
		} else {
			FeatureType.DOMAINITEM
		}
	}
}
