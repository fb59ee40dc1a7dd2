package com.welvavex.data.sync.cityworkssync.servicerequests

/** The classification of Cityworks service requests and the action that edits a request's assets. */
object ServiceRequestConfigurations {
    const val serviceRequestClassificationId = "CLS-SR"
    const val assetEditActionId = "ACT-SR-ASSET-EDIT"
}
