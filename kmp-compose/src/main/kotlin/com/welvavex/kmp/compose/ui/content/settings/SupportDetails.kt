/*
 * Holds compile-time constant help-site addresses: a general root page and two introduction pages
 * beneath it for separate sections.
 */
package com.welvavex.kmp.compose.ui.content.settings

object SupportDetails {
    const val SUPPORT_WEBSITE = "https://help.vendor.example/"
    const val SUPPORT_WEBSITE_MAINTAIN = "https://help.vendor.example/Field/Maintain/Content/Introduction.htm"
    const val SUPPORT_WEBSITE_CONSTRUCT = "https://help.vendor.example/Field/Construct/Content/Introduction.htm"
}
