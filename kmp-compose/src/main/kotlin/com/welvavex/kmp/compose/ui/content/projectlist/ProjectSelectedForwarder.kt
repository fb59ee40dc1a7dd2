/*
 * Wraps a project-selection callback in a class and passes each event through to it unchanged.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent

internal class ProjectSelectedForwarder(
    private val onProjectSelectedEvent: (AppChooserEvent) -> Unit,
) : (AppChooserEvent) -> Unit {

    override fun invoke(event: AppChooserEvent) {
        onProjectSelectedEvent.invoke(event)
    }
}
