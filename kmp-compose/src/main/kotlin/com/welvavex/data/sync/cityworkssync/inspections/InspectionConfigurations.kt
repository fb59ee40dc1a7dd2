package com.welvavex.data.sync.cityworkssync.inspections

/** The action that edits an inspection's assets. */
object InspectionConfigurations {
    const val assetEditActionId = "ACT-INSP-ASSET-EDIT"
}
