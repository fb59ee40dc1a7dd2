/*
 * Holds an optional internal id and an optional related flag.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

class DomainItemResult(val internalId: Long?, val isRelated: Boolean?)
