/*
 * Exposes the privacy policy web address as a compile-time constant.
 */
package com.welvavex.kmp.compose.ui.content.settings

object PrivacyPolicyDetails {
    const val PRIVACY_POLICY_WEBSITE = "https://www.company.example/data-privacy-center"
}
