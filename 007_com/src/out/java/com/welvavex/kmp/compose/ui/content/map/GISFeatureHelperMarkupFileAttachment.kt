/*
 * Saves a marked-up copy of a feature attachment as a new attachment entry, then marks the
 * original as deleted. prepareMarkupFileAndNavigate supplies the output path and the edited
 * attachment, and the output file's content type and size are read from storage. The new entry is
 * added before the original is flagged.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.ui.common.prepareMarkupFileAndNavigate
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info

public suspend fun GISFeatureHelper.markupFileAttachment(
    displayItem: AttachmentListDisplayItem,
    onNavigateForResult: suspend (String) -> Any?,
    featureId: String,
    mapLabel: String?,
) {
    val result =
        prepareMarkupFileAndNavigate(displayItem, onNavigateForResult, fileDependenciesHelper)

    // A null result stops here, and neither repository is changed.
    if (result == null) {
        errorLog("markupFileAttachment: Failed to prepare markup file or get image path")
        return
    }

    val (outputPath, _, editAttachment) = result

    val path = outputPath
    info("Markup image path returned: $path")

    info("Feature id for which markup is done: ${featureId}")
    val fileStorage = fileDependenciesHelper.fileStorage
    val contentType = fileStorage.getContentTypeForAttachment(path)
    val length = fileStorage.getFileSize(path)
    info("Check layername 3 $mapLabel")
    // mapLabel must be non-null here, because !! throws otherwise.
    this.mapRepository.addFeatureAttachmentEntry(
        featureAttachmentId = "-1",
        featureId = featureId,
        layerName = mapLabel!!,
        attachmentName = editAttachment.attachmentName,
        contentType = contentType,
        mediaSize = length,
        mediaPath = path,
    )
    info("Marking attachment as deleted: $displayItem")
    // featureId must parse as a Long, because toLong throws otherwise.
    featureAttachmentRepository.markAsDeletedFeatureAttachment(
        featureId.toLong(),
        displayItem.attachmentId,
    )
}
