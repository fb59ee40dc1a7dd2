/*
 * Defines file actions with stable integer ids and converts stored ids back into actions.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

enum class FileAction(val id: Int) {
    MARK_UP(0),

    DOWNLOAD_FOR_OFFLINE_USE(1),

    REMOVE_FILE_FROM_LOCAL_STORAGE(2),

    CHECK_FOR_DOCUMENT_UPDATES(3),

    RENAME_FILE(4),

    CHANGE_DESCRIPTION(5);

    companion object {
        /**
         * Any unmatched id, such as 9 or -1, falls back to MARK_UP instead of null.
         */
        fun from(value: Int) = FileAction.entries.firstOrNull { it.id == value } ?: MARK_UP
    }
}
