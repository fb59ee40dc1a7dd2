/*
 * Wraps a ModuleViewModel receiver as a two-argument function object whose every call forwards to
 * onCreateRelatedActivity.
 */
package com.welvavex.kmp.compose.ui.content.module

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ModuleViewModelCreateRelatedActivityRef(receiver: Any?) :
    FunctionReferenceImpl(
        2,
        receiver,
        ModuleViewModel::class.java,
        "onCreateRelatedActivity",
        "onCreateRelatedActivity(Ljava/lang/String;Z)V",
        0
    ), Function2<String, Boolean, Any?> {
    /**
     * The stored receiver is cast on each call, so a receiver that is not a ModuleViewModel throws
     * ClassCastException here.
     */
    override fun invoke(domainItemId: String, isInsightType: Boolean): Any? =
        (this.receiver as ModuleViewModel).onCreateRelatedActivity(
            domainItemId = domainItemId,
            isInsightType = isInsightType,
        )
}
