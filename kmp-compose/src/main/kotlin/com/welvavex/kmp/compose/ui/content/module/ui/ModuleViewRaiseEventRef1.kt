/*
 * Turns ModuleViewModel.raiseEvent into a (ModuleViewEvents) -> Any? function value bound to one
 * view model instance, so it can be handed on as an event callback.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import kotlin.jvm.internal.AdaptedFunctionReference

/**
 * Bound reference to ModuleViewModel.raiseEvent, adapted to a Unit-returning callback
 * (the returned Job is discarded).
 */
internal class ModuleViewRaiseEventRef1(
    receiver: ModuleViewModel
) : AdaptedFunctionReference(
    1, receiver, ModuleViewModel::class.java, "raiseEvent",
    "raiseEvent(Lcom/welvavex/kmp/compose/ui/content/module/ModuleViewEvents;)Lkotlinx/coroutines/Job;", 8
), (ModuleViewEvents) -> Any? {
    /**
     * Each call raises the event on the bound view model and returns whatever raiseEvent returns.
     */
    override fun invoke(event: ModuleViewEvents): Any? =
        (receiver as ModuleViewModel).raiseEvent(event)
}
