/*
 * Marks the chosen app as the current application globally, then emits a new 3D-models event for
 * it.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.GlobalState
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent

internal suspend fun ProjectListViewModel.emitView3DModelsEvent(chooserEvent: AppChooserEvent) {
    // Any event other than View3DModelsEvent fails this cast.
    GlobalState.currentApplicationId = (chooserEvent as AppChooserEvent.View3DModelsEvent).app.appId
    uiEventFlow.emit(
        AppChooserEvent.View3DModelsEvent(
            app = chooserEvent.app,
        ),
    )
}
