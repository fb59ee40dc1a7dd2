/*
 * Wraps each attachments preview in the desktop preview layout, giving one entry point for the
 * filled list and one for the empty list.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.ui.desktoppreviews.DesktopPreviewLayout

@Composable
fun TypeViewAttachmentsPreviewAllItems(){
    DesktopPreviewLayout{
        TypeViewAttachmentsPreviews.AllItems()
    }
}

@Composable
fun TypeViewAttachmentsPreviewNoItems(){
    DesktopPreviewLayout{
        TypeViewAttachmentsPreviews.NoItems()
    }
}
