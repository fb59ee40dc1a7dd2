/*
 * Holds the suspended state of ModuleViewModel.searchAsset, with spilled fields for its locals, a
 * flag, the last resumed result and a label. On resume, invokeSuspend stores the result, marks the
 * label and re-enters searchAsset with this object as its continuation. The file-level suppression
 * allows subclassing the stdlib's internal ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.welvavex.kmp.compose.ui.content.module

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SearchAssetContinuation(
    private val owner: ModuleViewModel,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var spilledA: Any? = null
    var spilledB: Any? = null
    var spilledC: Any? = null
    var flag: Boolean = false
    var result: Result<Any?>? = null
    var label: Int = 0

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(value: Result<Any?>): Any? {
        result = value
        // Sign bit marks a resumed call so searchAsset continues from its saved state
        label = label or Int.MIN_VALUE
        // Both real parameters are passed as null, so searchAsset must take its inputs from this
        // object's saved state.
        val resume = owner::searchAsset as (Any?, Any?, Continuation<Any?>) -> Any?
        return resume(null, null, this)
    }
}
