/*
 * A function object that maps every item, including null, to a null key.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
