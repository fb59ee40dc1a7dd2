/*
 * Lists the notes screen's two tabs, each pairing a visible title with a drawable icon. Entry
 * order sets each tab's ordinal and its position in entries.
 */
package com.almefen.flow.ui.features.notes.list

import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.ic_microphone
import com.almefen.flow.ui.foundation.resources.notes
import org.jetbrains.compose.resources.DrawableResource

/**
 * Tab enum for the notes screen.
 */
internal enum class NotesTab(val title: String, val icon: DrawableResource) {
    QUICK_NOTES("Quick Notes", Res.drawable.notes),
    MEETING_NOTES("Record Meeting Notes", Res.drawable.ic_microphone)
}
