/*
 * Gets a key for an index by calling key with that index and items[index].
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

class ExpandableListIndexedKeyLambda(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
