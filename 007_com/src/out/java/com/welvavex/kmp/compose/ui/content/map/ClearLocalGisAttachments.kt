/*
 * Clears a feature's locally stored GIS attachments, using its feature id and a server id the
 * repository derives from the feature's layer name.
 */
package com.welvavex.kmp.compose.ui.content.map

internal fun clearLocalGisAttachments(featureItemViewModel: GISFeatureItemViewModel) {
    with(featureItemViewModel) {
        gisFeatureHelper.clearLocalGISAttachments(
            gisFeatureId = gisFeatureId,
            serverId = mapRepository.toDBServerId(
                layerName = featureItem?.layerName.toString(),
                esrField = "-1"
            )
        )
    }
}
