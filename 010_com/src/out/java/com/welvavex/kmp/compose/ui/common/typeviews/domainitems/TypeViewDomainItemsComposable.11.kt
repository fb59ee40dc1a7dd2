package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

/** Handler for attachment footer UI events that does nothing. */
private fun attachmentDomainItemFooterIgnoreEvent(event: AttributeEditorUiEvent) { }
