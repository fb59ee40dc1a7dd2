/*
 * Pushes a GIS feature's locally recorded attachment changes to its feature layer and collects the
 * outcome in one GISAttachmentSyncResult. First it resolves the layer's MapLayerInfo. Then it runs
 * the deletions through deleteGISFeatureAttachments. After that it uploads the attachments
 * returned by the local query and renames those returned by the updated query. For each successful
 * upload or rename, the layer-scoped server id and SYNCED status are written back to the
 * repository, so the caller gets deletion, add and update outcomes in a single result.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.map.MapLayerInfo
import kotlinx.coroutines.flow.firstOrNull

suspend fun GISFeatureHelper.updateGISFeatureAttachmentEntry(
    gisAssetModel: GisAssetModel,
    relatedInternalId: String
): GISAttachmentSyncResult {
    val gisAttachmentSyncResult = GISAttachmentSyncResult()

    // Declared as a nullable var because it is assigned inside the let lambdas below.
    var mapLayerInfo: MapLayerInfo? = null
    gisAssetModel.featureLayerName?.let {
        mapLayerInfo = mapRepository.getMapLayerInfo(it)
    }

    // Fallback lookup that tries featureLayerName, then featureDescription. A later match
    // overwrites an earlier one, so when both resolve, the description's layer info is the one
    // used.
    if (mapLayerInfo == null) {
        for (entityName in listOfNotNull(
            gisAssetModel.featureLayerName,
            gisAssetModel.featureDescription
        )) {
            mapRepository.getMapLayerInfo(entityName)?.let {
                mapLayerInfo = it
            }
        }
    }

    // Scoped by the layer name the same way as the server ids stored below, so a null name does
    // not abort the sync. The same id is passed to both the add and update queries below.
    val defaultAttachmentId =
        mapRepository.toDBServerId(gisAssetModel.featureLayerName.toString(), "-1")

    // Deletions run before any add or rename. If no layer info was found, the URL passed is the
    // text "null" and the sync carries on.
    val deleteGisFeatureAttachmentsResult = deleteGISFeatureAttachments(
        relatedInternalId,
        mapLayerInfo?.featureLayerUrl.toString(),
    )
    // Merges the deletion outcomes into the shared result. Entries with the same key are replaced.
    gisAttachmentSyncResult.results.putAll(deleteGisFeatureAttachmentsResult.results)

    // Only the first emission of the flow is read. No emission or a null list means there is
    // nothing to add.
    mapRepository.findLocalGisAttachmentsByRelatedItemId(
        relatedInternalId,
        defaultAttachmentId,
    ).firstOrNull().orEmpty().also { newAttachments ->
        info("Found ${newAttachments.size} new attachments to ADD for featureId: $relatedInternalId")

        newAttachments.forEach { attachment ->
            info("Adding attachment with fileGlobalId: ${attachment.filename} for featureId: ${gisAssetModel.featureId}")

            // A null filePath throws here. That aborts the whole sync, including any attachments
            // still left in both loops.
            val fileByteArray = fileDependenciesHelper.fileStorage.getFileByteArray(
                attachment.filePath!!
            )
            val addFeatureAttachmentResult = mapHelperInterface.addFeatureAttachment(
                objectId = gisAssetModel.featureId.toString(),
                layerUrl = mapLayerInfo?.featureLayerUrl.toString(),
                name = attachment.name,
                contentType = attachment.contentType.toString(),
                fileAsByteArray = fileByteArray,
            )

            // The add result's data is treated as the new server attachment id and is scoped by
            // layer name before being stored.
            if (addFeatureAttachmentResult.ok) {
                val dbServerId = mapRepository.toDBServerId(
                    gisAssetModel.featureLayerName.toString(),
                    addFeatureAttachmentResult.data.toString()
                )

                // featureId must be non-null and numeric. Otherwise toLong or the !! throws after
                // the server add has already succeeded.
                mapRepository.updateFeatureAttachmentEntry(
                    attachment.fileGlobalId,
                    gisAssetModel.featureId!!.toLong(),
                    dbServerId.toString(),
                    status = AttachmentSyncStatus.SYNCED,
                    attachmentName = attachment.name
                )

                // Successful adds are counted under the UPDATE action type, the same as renames.
                gisAttachmentSyncResult.addSuccess(GISAttachmentActionType.UPDATE, attachment.name)
            } else {
                gisAttachmentSyncResult.addFailure(GISAttachmentActionType.UPDATE, attachment.name)
                errorLog(
                    "Failed to add attachment for featureId: ${gisAssetModel.featureId}, attachmentName: ${attachment.name}"
                )
            }
        }
    }

    mapRepository.findUpdatedGisAttachmentsByRelatedItemId(
        relatedInternalId,
        defaultAttachmentId,
    ).firstOrNull().orEmpty().also { newAttachments ->
        info("Found ${newAttachments.size} new attachments to UPDATE for featureId: $relatedInternalId")

        newAttachments.forEach { attachment ->
            info("Updating attachment with fileGlobalId: ${attachment.filename} for featureId: ${gisAssetModel.featureId}")

            // Only the name and content type are sent. The file bytes are not re-uploaded, and the
            // attachment must already carry a serverId.
            val updateFeatureAttachmentNameResult = mapHelperInterface.updateFeatureAttachmentName(
                objectId = gisAssetModel.featureId.toString(),
                layerUrl = mapLayerInfo?.featureLayerUrl.toString(),
                attachmentId = attachment.serverId!!,
                name = attachment.name,
                contentType = attachment.contentType.toString(),
            )

            // The stored server id comes from the rename response, scoped by layer name in the
            // same way as for adds.
            if (updateFeatureAttachmentNameResult.ok) {
                val dbServerId = mapRepository.toDBServerId(
                    gisAssetModel.featureLayerName.toString(),
                    updateFeatureAttachmentNameResult.data.toString()
                )

                mapRepository.updateFeatureAttachmentEntry(
                    attachment.fileGlobalId,
                    gisAssetModel.featureId!!.toLong(),
                    dbServerId.toString(),
                    status = AttachmentSyncStatus.SYNCED,
                    attachmentName = attachment.name
                )

                gisAttachmentSyncResult.addSuccess(GISAttachmentActionType.UPDATE, attachment.name)
            } else {
                gisAttachmentSyncResult.addFailure(GISAttachmentActionType.UPDATE, attachment.name)
                errorLog(
                    "Failed to Updating attachment for featureId: ${gisAssetModel.featureId}, attachmentName: ${attachment.name}"
                )
            }
        }
    }

    // Failures never stop the loops, so the result can hold a mix of successes and failures.
    return gisAttachmentSyncResult
}
