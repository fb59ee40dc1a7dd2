package com.welvavex.data.sync.cityworkssync.cases

/** The classification of Cityworks cases and the action that edits a case's assets. */
object CaseConfigurations {
    const val caseClassificationId = "CLS-CASE"
    const val assetEditActionId = "ACT-CASE-ASSET-EDIT"
}

/** The classification of a case's violations. */
object CaseViolationConfigurations {
    const val caseViolationClassificationId = "CLS-CASEV"
}
