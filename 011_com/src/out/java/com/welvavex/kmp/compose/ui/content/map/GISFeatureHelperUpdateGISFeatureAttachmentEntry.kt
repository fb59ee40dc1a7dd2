/*
 * Pushes a feature's local attachment changes to the GIS feature service in three passes:
 * deletions, then uploads of new files, then renames, and merges every outcome into one
 * GISAttachmentSyncResult that it returns. The layer info resolved first supplies the feature
 * layer URL that all three passes use. Local rows are selected by related id together with a
 * default server id built from the layer name and "-1". A successful upload or rename marks the
 * row SYNCED. A failed service call is recorded and logged, and the loop moves on to the next
 * entry.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapLayerInfo
import kotlinx.coroutines.flow.firstOrNull

/**
 * Returns per-attachment successes and failures rather than throwing for a failed service call,
 * but the `!!` on featureId, filePath and serverId throws when any of them is null.
 */
internal suspend fun GISFeatureHelper.updateGISFeatureAttachmentEntry(
    featureItem: FeatureItem,
    relatedInternalId: String
): GISAttachmentSyncResult {
    val gisAttachmentSyncResult = GISAttachmentSyncResult()

    // A null layerName skips this direct lookup and goes straight to the fallback.
    var layerInfo: MapLayerInfo? = featureItem.layerName?.let {
        mapRepository.getMapLayerInfo(it)
    }
    // Fall back to looking the layer up by layer name or description; the last match wins
    if (layerInfo == null) {
        listOfNotNull(featureItem.layerName, featureItem.description).forEach { name ->
            mapRepository.getMapLayerInfo(name)?.run {
                layerInfo = this
            }
        }
    }

    // The layer name is scoped the same way as the server ids stored below, so a null name
    // does not abort the sync.
    val defaultAttachmentId =
        mapRepository.toDBServerId(featureItem.layerName.toString(), "-1")

    //first delete the attachments first from server if any
    val deleteResult =
        deleteGISFeatureAttachments(
            relatedInternalId,
            layerInfo?.featureLayerUrl.toString()
        )

    // Deletion outcomes are copied in first so the returned result covers all three passes.
    gisAttachmentSyncResult.results.putAll(deleteResult.results)

    // firstOrNull takes only the flow's first emission. An empty flow gives an empty list, so
    // nothing is uploaded.
    val newAttachments =
        mapRepository.findLocalGisAttachmentsByRelatedItemId(
            relatedInternalId,
            defaultAttachmentId
        ).firstOrNull() ?: listOf()
    info(message = "Found ${newAttachments.size} new attachments to ADD for featureId: $relatedInternalId")
    newAttachments.forEach { entry ->
        info(message = "Adding attachment with fileGlobalId: ${entry.filename} for featureId: ${featureItem.featureId}")

        // Retrieve the file data from file storage
        val fileData = with(fileDependenciesHelper) { fileStorage.getFileByteArray(entry.filePath!!) }

        // If both lookups left layerInfo null, toString turns the layer URL into the text "null".
        val featureAttachmentResult: DataResult<*> = mapHelperInterface.addFeatureAttachment(
            featureId = featureItem.featureId.toString(),
            featureLayerURL = layerInfo?.featureLayerUrl.toString(),
            attachmentFileName = entry.name,
            attachmentContentType = entry.contentType.toString(),
            attachmentFileData = fileData
        )
        // On success, the returned data is turned into a string and scoped by layer name through
        // toDBServerId. This gives the same kind of id as defaultAttachmentId, which uses "-1" in
        // its place.
        if (featureAttachmentResult.ok) {
            val attachmentServerId = mapRepository.toDBServerId(
                featureItem.layerName.toString(),
                featureAttachmentResult.data.toString()
            )

            // featureId is parsed with toLong, so a non-numeric id throws NumberFormatException
            // and stops the remaining entries.
            mapRepository.updateFeatureAttachmentEntry(
                fileGlobalId = entry.fileGlobalId,
                inspectionGlobalId = featureItem.featureId!!.toLong(),
                attachmentServerId = attachmentServerId,
                attachmentFileName = entry.name,
                status = AttachmentSyncStatus.SYNCED,
            )
            gisAttachmentSyncResult.addSuccess(GISAttachmentActionType.UPDATE, entry.name)
        } else {
            gisAttachmentSyncResult.addFailure(GISAttachmentActionType.UPDATE, entry.name)
            errorLog(
                "Failed to add attachment for featureId: ${featureItem.featureId}, attachmentName: ${entry.name}"
            )
        }
    }

    //Updating the File name
    val updatedAttachments =
        mapRepository.findUpdatedGisAttachmentsByRelatedItemId(
            relatedId = relatedInternalId,
            layerServerId = defaultAttachmentId
        ).firstOrNull() ?: listOf()

    info(message = "Found ${updatedAttachments.size} new attachments to UPDATE for featureId: $relatedInternalId")

    // Renames target attachments already on the server, so each entry needs its serverId.
    updatedAttachments.forEach { entry ->
        info(message = "Updating attachment with fileGlobalId: ${entry.filename} for featureId: ${featureItem.featureId}")

        val featureAttachmentResult: DataResult<*> =
            mapHelperInterface.updateFeatureAttachmentName(
                featureId = featureItem.featureId.toString(),
                featureLayerURL = layerInfo?.featureLayerUrl.toString(),
                attachmentId = entry.serverId!!,
                attachmentFileName = entry.name,
                attachmentContentType = entry.contentType.toString()
            )
        // The stored server id is rebuilt from the rename response rather than kept from
        // entry.serverId.
        if (featureAttachmentResult.ok) {
            val attachmentServerId = mapRepository.toDBServerId(
                featureItem.layerName.toString(),
                featureAttachmentResult.data.toString()
            )

            mapRepository.updateFeatureAttachmentEntry(
                fileGlobalId = entry.fileGlobalId,
                inspectionGlobalId = featureItem.featureId!!.toLong(),
                attachmentServerId = attachmentServerId,
                attachmentFileName = entry.name,
                status = AttachmentSyncStatus.SYNCED,
            )
            gisAttachmentSyncResult.addSuccess(GISAttachmentActionType.UPDATE, entry.name)
        } else {
            gisAttachmentSyncResult.addFailure(GISAttachmentActionType.UPDATE, entry.name)
            errorLog(
                "Failed to Updating attachment for featureId: ${featureItem.featureId}, attachmentName: ${entry.name}"
            )
        }
    }


    // The result is returned even when some entries failed, so callers must inspect its results.
    return gisAttachmentSyncResult
}
