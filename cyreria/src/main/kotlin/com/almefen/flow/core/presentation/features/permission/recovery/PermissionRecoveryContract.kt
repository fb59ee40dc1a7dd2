package com.almefen.flow.core.presentation.features.permission.recovery

import com.almefen.flow.core.presentation.features.chat.ChatMessage
import com.almefen.flow.core.presentation.features.chat.MessageIcon

/** History: the whole permission chat (a screen); Single: only the latest message (a card). */
enum class PermissionRecoveryMode { History, Single }

/** The one message a Single-mode card shows. */
data class PermissionRecoveryContent(
    val text: String,
    val icon: MessageIcon?,
    val isSuccess: Boolean,
)

data class PermissionRecoveryState(
    val messages: List<ChatMessage> = emptyList(),
    val content: PermissionRecoveryContent? = null,
    /** True while permissions are being recovered; the card hides when it turns false. */
    val isProcessing: Boolean = false,
) {
    val currentContent: PermissionRecoveryContent? get() = content
    val isVisible: Boolean get() = isProcessing
}

sealed interface PermissionRecoveryEffect {
    data object Done : PermissionRecoveryEffect
}
