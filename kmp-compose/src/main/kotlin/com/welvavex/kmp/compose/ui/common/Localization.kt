package com.welvavex.kmp.compose.ui.common

import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * The translated texts the logout confirmation reads, in the current locale (SharedRes).
 */
object Localization {
    fun tr_Generic_Yes(): String = text(SharedRes.strings.yes)

    fun tr_Generic_No(): String = text(SharedRes.strings.no)

    fun tr_Account_Logout_Prompt(): String = text(SharedRes.strings.logout)

    // SharedRes has no key for this sentence.
    fun tr_Account_Logout_Description(): String = "Are you sure you want to log out?"
}
