package com.welvavex.data.sync.common

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow

/** The state of the current (or last) sync. */
enum class SyncStatus {
    NOTSTARTED,
    INPROGRESS,
    COMPLETE,
    FAILED,
    CANCELLED,
}

/**
 * What a sync does: [CITYWORKS_CONFIG] and [EBUILDER_CONFIG] download the configuration of the
 * back end and then run the work sync; [WORK] moves records and attachments both ways.
 */
enum class SyncTaskSet {
    CITYWORKS_CONFIG,
    EBUILDER_CONFIG,
    WORK,
}

/**
 * What a sign-in leaves to sync: [syncTaskSet] (null: nothing) and whether the user waits for it
 * ([foreground]) or moves on while it runs.
 */
data class SyncTasks(
    val syncTaskSet: SyncTaskSet?,
    val foreground: Boolean,
)

/** The outcome of a short task such as an organisation look-up; [message] is shown when set. */
enum class SimpleTaskResult(val message: String?) {
    SUCCESS(null),
    NOT_FOUND(null),
    NO_CONNECTION("The organisation server could not be reached."),
    FAILED(null),
    CANCELLED(null),
}

/** When the automatic sync runs. */
enum class AutoSyncBehavior {
    OFF,
    ON_LAUNCH,
    AFTER_NAVIGATION,
}

/** One step of a sync, as [SyncProgress.syncEventFlow] reports it. */
interface SyncEventStatus {
    val status: SyncStatus
    val syncTaskSet: SyncTaskSet?
    /** True for automatic (background) syncs, which show no progress dialog. */
    val isRunSilently: Boolean
    val message: String
    val percentComplete: Float?
    /** Set when a part that may fail (attachments, say) failed while the rest went through. */
    val optionalFailureMessage: String?
}

data class SyncEventData(
    override val status: SyncStatus,
    override val syncTaskSet: SyncTaskSet?,
    override val isRunSilently: Boolean,
    override val message: String = "",
    override val percentComplete: Float? = null,
    override val optionalFailureMessage: String? = null,
) : SyncEventStatus

/** The sync events of the whole program. */
object SyncProgress {
    /**
     * Coarse events. The sync sends only its steps ([SyncEventData]): the screens act on every event's
     * status and silence, so these (never silent) would show a silent sync and report its end twice.
     */
    sealed class SyncEvent(override val status: SyncStatus) : SyncEventStatus {
        override val syncTaskSet: SyncTaskSet? get() = null
        override val isRunSilently: Boolean get() = false
        override val message: String get() = ""
        override val percentComplete: Float? get() = 0f
        override val optionalFailureMessage: String? get() = null

        data object Started : SyncEvent(SyncStatus.INPROGRESS)
        data object Finished : SyncEvent(SyncStatus.COMPLETE)
        data object Failed : SyncEvent(SyncStatus.FAILED)
    }

    private val events = MutableSharedFlow<SyncEventStatus>(extraBufferCapacity = 64)

    val syncEventFlow: SharedFlow<SyncEventStatus> = events.asSharedFlow()

    internal fun emit(event: SyncEventStatus) {
        events.tryEmit(event)
    }
}

/** The sync state that screens observe. */
interface SyncState {
    val syncStatus: StateFlow<SyncStatus>
    val autoSync: StateFlow<AutoSyncBehavior>
}

/** The sync of the signed-in user's data with the back end. */
interface SyncInterface {
    /** Forgets the last sync's outcome (a new sign-in starts from [SyncStatus.NOTSTARTED]). */
    fun resetSync()

    /** True when no sync runs now and syncing is not paused. */
    fun shouldSync(userId: String): Boolean

    /**
     * Runs [syncTaskSet] for [userId]. An initial (background) sync returns once started; otherwise
     * this returns when the sync has ended.
     */
    suspend fun performSync(userId: String, isInitialSync: Boolean, syncTaskSet: SyncTaskSet)

    /** Stops the running sync; it ends as [SyncStatus.CANCELLED]. */
    fun cancelSync()

    /** Runs the work sync again and again at the interval of the settings. */
    fun startAutoSync()

    fun cancelAutoSync()

    /** A work sync soon (after local changes), even when auto sync is off. */
    fun scheduleUploadSync()

    /** A work sync now, in the foreground. */
    fun manualSync()

    /** A Cityworks configuration sync now (from the settings). */
    fun configSyncForMaintain()

    fun setPauseSync(pause: Boolean)

    /** A work sync now ([immediate]) or at the next auto-sync tick. */
    fun syncData(immediate: Boolean)
}

/** Downloads one attachment of a record into the user's files. */
interface AttachmentSyncInterface {
    suspend fun downloadAttachment(
        attachmentId: String,
        attachmentLocalId: Long?,
        fileGlobalId: String?,
        fileName: String,
        mediaSize: Long?,
        domainItemTypeId: String,
    )
}
