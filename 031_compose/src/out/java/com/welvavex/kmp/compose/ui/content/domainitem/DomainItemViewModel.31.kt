/*
 * Decides whether a case may be created under the map logic rules, and builds the tilt tolerance
 * alert dialog. validateMapLogic reads busCaseId from domainItemData and loads both map logic
 * tables from the work database. It then queries features at the case geometry through
 * mapRepository and lets MapLogicHelper rule on the result. Whenever it refuses, it writes a
 * user-facing message into showErrorDialog. The tolerance dialog is published through
 * _domainItemUiState, and each of its buttons calls the constructor-supplied dismissAlertDialog.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.text.AnnotatedString
import com.welvavex.data.MapLogicHelper
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.warn
import com.welvavex.kmp.util.ValueUtils
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel

class DomainItemViewModel(
    private val mapRepository: MapRepository,
    private val dismissAlertDialog: () -> Unit,
) : ViewModel(), DbClient, SyncProgressListenerInterface {
    /**
     * Starts empty; each path where validateMapLogic returns false first stores its message here.
     */
    private val showErrorDialog = MutableStateFlow("")
    /**
     * Read with a safe call, so while it is null getLongOrDefault receives null for busCaseId.
     */
    private var domainItemData: DomainItemData? = null
    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())

    private suspend fun validateMapLogic(): Boolean {
        val busCaseId = ValueUtils.getLongOrDefault(domainItemData?.get("busCaseId"))
        // An id of zero or below passes validation before any geometry or database access.
        if (busCaseId <= 0) return true
        // Only validate location requirements when we have a valid busCaseId

        val caseGeometry = getGeometry()?.let { PositionMetaData.parseMetadata(it)?.toMapGeometry() }

        // Both tables are loaded in full; MapLogicHelper filters them by busCaseId.
        val maplogicEnties = getWorkDatabase().cWMapLogicQueries.selectAll().executeAsList()
        val caseMapLogicEntities = getWorkDatabase().cWCaseMapLogicQueries.selectAll().executeAsList()

        // A bus case with no rules is allowed even without a geometry.
        if (!MapLogicHelper.hasRulesForBusCaseId(busCaseId, caseMapLogicEntities)) return true

        // Geometry is required once rules exist, because every later step queries
        // features at this location.
        if (caseGeometry == null) {
            showErrorDialog.value = text(SharedRes.strings.case_location_required_for_map_logic)
            return false
        }

        val entityTypes = MapLogicHelper.getEntityTypesForBusCaseId(busCaseId, caseMapLogicEntities, maplogicEnties)

        // Rules that yield no entity types leave nothing to check, so the case is allowed.
        if (entityTypes.isEmpty()) return true

        // Derive layer names for querying features
        val layerNamesToEntityTypes = mapRepository.getLayerNamesForEntityTypes(entityTypes)
        // Example: entity types {A, B} where the layer map covers only A give missing {B}, which
        // blocks the case.
        val entityTypesWithoutLayers = MapLogicHelper.findMissingEntityTypes(
            entityTypes = entityTypes,
            layerFound = layerNamesToEntityTypes.values.toSet(),
        )
        if (entityTypesWithoutLayers.isNotEmpty()) {
            info("Map logic entity types missing from configured layers: $entityTypesWithoutLayers")
            showErrorDialog.value =
                text(SharedRes.strings.map_logic_layers_not_configured)

            return false
        }
        /*
         * Query the configured layers at the case geometry and wait for the query result
         * before applying the map logic rules.
         */
        val assetsAtMap = mapRepository.mapHelperInterface.queryFeaturesAtGeometry(
            geometry = caseGeometry,
            layerNameToEntityType = layerNamesToEntityTypes,
        ) { entityType ->
            mapRepository.getLayerInfoForEntityType(entityType).also { layer ->
                info(
                    """
            entity type : ${layer.entityType}
            layer name : ${layer.name}
                    """.trimIndent(),
                )
            }
        }

        val result = MapLogicHelper.canCreateCase(
            busCaseId = busCaseId,
            caseMapLogicRules = caseMapLogicEntities,
            mapLogicRules = maplogicEnties,
            assetsAtMap = assetsAtMap,
        )
        // The message is set only on refusal, but the allow flag is returned either way.
        if (!result.allow) {
            showErrorDialog.value = result.userMessage
        }

        return result.allow
    }

    /**
     * Forwards identify feature UI events to the identify feature results handler.
     * @param event The UI event for the identify feature.
     */
    private fun identifyFeaturesHelper(event: IdentifyFeatureUIEvents) = onIdentifyFeatureResultsUIEvent(event)

    /**
     * Logs a warning naming the attribute's column and returns processedAui unchanged; aui
     * supplies only the column name.
     */
    private fun updateDomainValuesFromRelatedDomainItemsWarnAndReturn(
        aui: AttributeUiState,
        processedAui: AttributeUiState,
    ): AttributeUiState {
        warn("Attribute ${aui.columnName} is missing relatedDomainItemProperties, displayTextTemplate or valueTemplate")
        return processedAui
    }

    private fun updateToleranceAttributeUiState(
        forceCollectAllowed: Boolean,
        annotatedMessage: AnnotatedString,
        onForceContinue: () -> Unit,
    ) {
        // When force collect is allowed, confirm runs onForceContinue before dismissing; otherwise
        // confirm only dismisses.
        val confirmButtonCallback = if (forceCollectAllowed) {
            {
                onForceContinue()
                dismissAlertDialog()
            }
        } else {
            {
                dismissAlertDialog()
            }
        }
        // Cancel only dismisses the dialog, whichever branch is taken.
        val cancelButtonCallback = if (forceCollectAllowed) {
            {
                dismissAlertDialog()
            }
        } else {
            {
                dismissAlertDialog()
            }
        }
        val alertDialogUiState = AlertDialogUiState(
            title = if (forceCollectAllowed) {
                text(SharedRes.strings.tilt_tolerance_allow_force_collect_title)
            } else {
                text(SharedRes.strings.tilt_tolerance_unable_to_collect_title)
            },
            annotatedMessage = annotatedMessage,
            confirmButtonText = if (forceCollectAllowed) {
                text(SharedRes.strings.tilt_tolerance_collect_anyway)
            } else {
                text(SharedRes.strings.tilt_tolerance_discard_and_retry)
            },
            secondaryButtonText = if (forceCollectAllowed) {
                text(SharedRes.strings.tilt_tolerance_discard)
            } else {
                ""
            },
            confirmButtonCallback = confirmButtonCallback,
            cancelButtonCallback = cancelButtonCallback,
        )
        // update swaps in only the alert dialog state, and the copy keeps every other field of the
        // current state.
        _domainItemUiState.update { currentState: DomainItemUiState ->
            currentState.copy(alertDialogUiState = alertDialogUiState)
        }
    }

}
