/*
 * Supplies a fresh null-filled array with one slot per combined flow.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.flow.Flow

internal class CombineArrayFactory(
    private val flows: Array<out Flow<*>>,
) : Function0<Array<Any?>> {
    override fun invoke(): Array<Any?> = arrayOfNulls<Any?>(flows.size)
}
