package com.welvavex.unity.api.model

/** Where an app (project) stands in its download: shown on the project list. */
enum class ApplicationDetailsSyncStatus {
    NOT_SYNCED,
    LOADING,
    SYNCING_INSTANCES,
    SYNCED,
}

/**
 * Where a record stands in its sync; stored by name in the work database's `sync_status`
 * ([UNSYNCED]: changed on the device and waiting to be sent; [LOCAL]: a draft kept on the device only;
 * [PENDING_DETAILS]: known by id, its details to be read from the back end at the next sync).
 */
enum class DomainItemSyncStatus {
    QUEUED,
    DOWNLOADING,
    SYNCED,
    UNSYNCED,
    LOCAL,
    PENDING_DETAILS,
}

/** The geometry kinds of a form, by the short code the configuration carries. */
enum class GeometryTypeShortCode(val code: String) {
    PNT("PNT"),
    LIN("LIN"),
    POL("POL"),
}
