/*
 * Identifies the screen passed to screenView in the analytics interface.
 */
package com.welvavex.kmp.core.analytics

enum class ScreenName {
    Login,
    Attachments,
    Home,
    Settings,
    Project_List,
    App_Chooser,
    Domain_Item
}
