/*
 * Names five attachment actions, plus None for no action.
 */
package com.welvavex.kmp.compose.ui.content.dropdownpopup

enum class DropdownPopupAction {
    ViewAttachment,
    RenameAttachment,
    DeleteAttachment,
    MarkUpAttachment,
    DescriptionAttachment,
    None
}
