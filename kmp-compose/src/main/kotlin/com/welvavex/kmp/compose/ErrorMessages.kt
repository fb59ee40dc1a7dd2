/*
 * Turns download-offline-map error codes into localized messages from the shared string resources,
 * with one nested class for each task.
 */
package com.welvavex.kmp.compose

import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

class ErrorMessages {

    /**
     * Only a namespace; get lives in its companion, so callers need no instance.
     */
    class DownloadOfflineMapTask {
        companion object {
            /**
             * The code must match exactly. Any unknown, misspelled or empty code falls back to the
             * generic download error message.
             */
            fun get(errorCode: String): String = when (errorCode) {
                "DOWNLOAD_OFFLINE_MAP_TASK_UNEXPECTED_ERROR_DURING_CANCEL" ->
                    SharedRes.strings.error_message_download_offline_map_task_unexpected_cancel_error.text()
                "DOWNLOAD_OFFLINE_MAP_TASK_UNEXPECTED_ERROR_DURING_DOWNLOAD" ->
                    SharedRes.strings.error_message_download_offline_map_task_unexpected_download_error.text()
                "DOWNLOAD_OFFLINE_MAP_TASK_CANCELLED" ->
                    SharedRes.strings.error_message_download_offline_map_task_canceled.text()
                "DOWNLOAD_OFFLINE_MAP_TASK_UNABLE_TO_CANCEL" ->
                    SharedRes.strings.error_message_download_offline_map_task_cancel_error.text()
                else -> SharedRes.strings.error_message_download_offline_map_task_download_error.text()
            }
        }
    }

}
