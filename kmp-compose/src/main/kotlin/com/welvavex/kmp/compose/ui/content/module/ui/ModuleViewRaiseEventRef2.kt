/*
 * Wraps ModuleViewModel.raiseEvent as a (ModuleViewEvents) -> Any? value bound to one view model,
 * using AdaptedFunctionReference with the method's name and JVM signature.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import kotlin.jvm.internal.AdaptedFunctionReference

internal class ModuleViewRaiseEventRef2(
    receiver: ModuleViewModel
) : AdaptedFunctionReference(
    1, receiver, ModuleViewModel::class.java, "raiseEvent",
    "raiseEvent(Lcom/welvavex/kmp/compose/ui/content/module/ModuleViewEvents;)Lkotlinx/coroutines/Job;", 8
), (ModuleViewEvents) -> Any? {
    /**
     * The cast cannot fail, since the constructor only accepts a ModuleViewModel as receiver.
     */
    override fun invoke(event: ModuleViewEvents): Any? =
        (receiver as ModuleViewModel).raiseEvent(event)
}
