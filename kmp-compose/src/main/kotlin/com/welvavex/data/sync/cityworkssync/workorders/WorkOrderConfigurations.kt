package com.welvavex.data.sync.cityworkssync.workorders

/** The action that edits a work order's assets. */
object WorkOrderConfigurations {
    const val assetEditActionId = "ACT-WO-ASSET-EDIT"
}
