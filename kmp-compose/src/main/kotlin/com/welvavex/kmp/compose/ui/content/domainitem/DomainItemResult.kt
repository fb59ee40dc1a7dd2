/*
 * Pairs an item's internal id with an external flag; either may be null.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

class DomainItemResult(
    val internalId: Long?,
    val isExternal: Boolean?
)
