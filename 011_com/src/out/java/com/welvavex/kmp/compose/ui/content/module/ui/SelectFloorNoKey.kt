package com.welvavex.kmp.compose.ui.content.module.ui

// Key function that supplies no key for any item.
object SelectFloorNoKey : (Any?) -> Nothing? {

    /**
     * Returns null for every value, so no item gets its own key.
     */
    override fun invoke(value: Any?): Nothing? {
        return null
    }
}
