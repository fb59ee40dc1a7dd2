/*
 * Finer detail for a tracked feature; None is the value trackEvent uses when a caller gives no
 * subfeature.
 */
package com.welvavex.kmp.core.analytics

enum class SubFeature {
    ViewOnMap,
    Directions,
    AddAttachment,
    AddAsset,
    TakeAction,
    OpenInWebApp,
    Locate,
    CreateRelatedActivity,
    CreateWorkActivity,
    ViewAssetDetails,
    Camera,
    CameraRoll,
    Video,
    MapCapture,
    CreateNew,
    EditExisting,
    DownloadOfflineMapArea,
    SelectOfflineMapArea,
    None
}
