/*
 * Handles a view-3D-models event by storing the chosen app's id in GlobalState and then
 * re-emitting the event on the view model's UI flow.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.GlobalState
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent

suspend fun emitView3DModelsEvent(viewModel: ProjectListViewModel, event: AppChooserEvent) {
    // The id is stored before the emit, so anything that reacts to the event already sees it. Any
    // other event type fails this cast.
    GlobalState.currentApplicationId = (event as AppChooserEvent.View3DModelsEvent).app.appId
    viewModel.uiEventFlow.emit(AppChooserEvent.View3DModelsEvent((event).app))
}
