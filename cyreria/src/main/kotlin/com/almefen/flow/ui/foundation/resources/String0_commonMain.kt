/*
 * Declares one lazily built StringResource per text key as extension properties on Res.string,
 * plus a collector that registers every one of them in a caller's map under the same names. Each
 * resource has exactly one ResourceItem with no qualifiers, pointing into the shared
 * strings.commonMain.cvr file by byte offset and length, so every string is located as a slice of
 * that single file. The slices follow the keys' alphabetical order, and each starts one byte after
 * the previous one ends. Reading a property builds its resource once and caches it, so
 * _collectCommonMainString0Resources initializes the whole set when it runs. The file-level opt-in
 * on this line lets every declaration here use the library's internal resource API without marking
 * each one separately.
 */
@file:OptIn(InternalResourceApi::class)

package com.almefen.flow.ui.foundation.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Same directory prefix that begins every ResourceItem path in this file.
 */
private val MD: String = "composeResources/com.almefen.flow.ui.foundation.resources/"

@delegate:ResourceContentHash(1996785326)
internal val Res.string.accessibility_disclosure_markdown: StringResource by lazy {
      // The id is the key with "string:" in front, so this entry's id is
      // string:accessibility_disclosure_markdown.
      StringResource(
      id = "string:accessibility_disclosure_markdown", 
      key = "accessibility_disclosure_markdown",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 370, 1437),
    ),
  )
}

@delegate:ResourceContentHash(-1915058949)
internal val Res.string.accessibility_disclosure_plain_text: StringResource by lazy {
      StringResource(
      id = "string:accessibility_disclosure_plain_text", 
      key = "accessibility_disclosure_plain_text",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 1808, 1419),
    ),
  )
}

@delegate:ResourceContentHash(602916555)
internal val Res.string.app_name: StringResource by lazy {
      // The StringResource holds only the id, key and item locations shown here, no text; the text
      // is read later from the slice these items name.
      StringResource(
      id = "string:app_name", 
      key = "app_name",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 3228, 24),
    ),
  )
}

@delegate:ResourceContentHash(1106772208)
internal val Res.string.error_audio_file_path_not_found: StringResource by lazy {
      StringResource(
      id = "string:error_audio_file_path_not_found", 
      key = "error_audio_file_path_not_found",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 3253, 75),
    ),
  )
}

@delegate:ResourceContentHash(-129755688)
internal val Res.string.error_audio_microphone_not_found: StringResource by lazy {
      StringResource(
      id = "string:error_audio_microphone_not_found", 
      key = "error_audio_microphone_not_found",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 3329, 68),
    ),
  )
}

@delegate:ResourceContentHash(1631993975)
internal val Res.string.error_audio_processing_failed: StringResource by lazy {
      StringResource(
      id = "string:error_audio_processing_failed", 
      key = "error_audio_processing_failed",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 3398, 69),
    ),
  )
}

@delegate:ResourceContentHash(-2113441736)
internal val Res.string.error_audio_recording_not_started: StringResource by lazy {
      StringResource(
      id = "string:error_audio_recording_not_started", 
      key = "error_audio_recording_not_started",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 3468, 77),
    ),
  )
}

@delegate:ResourceContentHash(-904476082)
internal val Res.string.error_bad_request: StringResource by lazy {
      StringResource(
      id = "string:error_bad_request", 
      key = "error_bad_request",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 3546, 85),
    ),
  )
}

@delegate:ResourceContentHash(393833649)
internal val Res.string.error_email_not_confirmed: StringResource by lazy {
      StringResource(
      id = "string:error_email_not_confirmed", 
      key = "error_email_not_confirmed",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 3632, 77),
    ),
  )
}

@delegate:ResourceContentHash(-1755047025)
internal val Res.string.error_file_not_found: StringResource by lazy {
      StringResource(
      id = "string:error_file_not_found", 
      key = "error_file_not_found",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 3710, 48),
    ),
  )
}

@delegate:ResourceContentHash(-1702590401)
internal val Res.string.error_idp_closed_by_user: StringResource by lazy {
      StringResource(
      id = "string:error_idp_closed_by_user", 
      key = "error_idp_closed_by_user",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 3759, 60),
    ),
  )
}

@delegate:ResourceContentHash(2076627494)
internal val Res.string.error_idp_provider_not_found: StringResource by lazy {
      StringResource(
      id = "string:error_idp_provider_not_found", 
      key = "error_idp_provider_not_found",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 3820, 72),
    ),
  )
}

@delegate:ResourceContentHash(1778704484)
internal val Res.string.error_invalid_credentials: StringResource by lazy {
      StringResource(
      id = "string:error_invalid_credentials", 
      key = "error_invalid_credentials",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 3893, 69),
    ),
  )
}

@delegate:ResourceContentHash(182141533)
internal val Res.string.error_monthly_quota_exceeded: StringResource by lazy {
      StringResource(
      id = "string:error_monthly_quota_exceeded", 
      key = "error_monthly_quota_exceeded",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 3963, 68),
    ),
  )
}

@delegate:ResourceContentHash(1039664665)
internal val Res.string.error_no_internet: StringResource by lazy {
      StringResource(
      id = "string:error_no_internet", 
      key = "error_no_internet",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 4032, 85),
    ),
  )
}

@delegate:ResourceContentHash(-131022232)
internal val Res.string.error_not_found: StringResource by lazy {
      StringResource(
      id = "string:error_not_found", 
      key = "error_not_found",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 4118, 75),
    ),
  )
}

@delegate:ResourceContentHash(-462745555)
internal val Res.string.error_persistence_not_found: StringResource by lazy {
      StringResource(
      id = "string:error_persistence_not_found", 
      key = "error_persistence_not_found",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 4194, 55),
    ),
  )
}

@delegate:ResourceContentHash(-1124301327)
internal val Res.string.error_processing_context_not_found: StringResource by lazy {
      StringResource(
      id = "string:error_processing_context_not_found", 
      key = "error_processing_context_not_found",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 4250, 66),
    ),
  )
}

@delegate:ResourceContentHash(591987279)
internal val Res.string.error_processing_empty_transcription: StringResource by lazy {
      StringResource(
      id = "string:error_processing_empty_transcription", 
      key = "error_processing_empty_transcription",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 4317, 88),
    ),
  )
}

@delegate:ResourceContentHash(-196807281)
internal val Res.string.error_processing_metadata_failed: StringResource by lazy {
      StringResource(
      id = "string:error_processing_metadata_failed", 
      key = "error_processing_metadata_failed",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 4406, 76),
    ),
  )
}

@delegate:ResourceContentHash(1210003346)
internal val Res.string.error_processing_session_failed: StringResource by lazy {
      StringResource(
      id = "string:error_processing_session_failed", 
      key = "error_processing_session_failed",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 4483, 71),
    ),
  )
}

@delegate:ResourceContentHash(-1709976654)
internal val Res.string.error_processing_transcription_failed: StringResource by lazy {
      StringResource(
      id = "string:error_processing_transcription_failed", 
      key = "error_processing_transcription_failed",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 4555, 73),
    ),
  )
}

@delegate:ResourceContentHash(1899832277)
internal val Res.string.error_processing_transcription_not_found: StringResource by lazy {
      StringResource(
      id = "string:error_processing_transcription_not_found", 
      key = "error_processing_transcription_not_found",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 4629, 80),
    ),
  )
}

@delegate:ResourceContentHash(339126473)
internal val Res.string.error_processing_upload_failed: StringResource by lazy {
      StringResource(
      id = "string:error_processing_upload_failed", 
      key = "error_processing_upload_failed",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 4710, 82),
    ),
  )
}

@delegate:ResourceContentHash(1295930446)
internal val Res.string.error_server_error: StringResource by lazy {
      StringResource(
      id = "string:error_server_error", 
      key = "error_server_error",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 4793, 82),
    ),
  )
}

@delegate:ResourceContentHash(734212333)
internal val Res.string.error_session_expired: StringResource by lazy {
      StringResource(
      id = "string:error_session_expired", 
      key = "error_session_expired",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 4876, 93),
    ),
  )
}

@delegate:ResourceContentHash(1669838118)
internal val Res.string.error_subscription_cancellation_failed: StringResource by lazy {
      StringResource(
      id = "string:error_subscription_cancellation_failed", 
      key = "error_subscription_cancellation_failed",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 4970, 118),
    ),
  )
}

@delegate:ResourceContentHash(-1971394935)
internal val Res.string.error_subscription_checkout_failed: StringResource by lazy {
      StringResource(
      id = "string:error_subscription_checkout_failed", 
      key = "error_subscription_checkout_failed",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 5089, 118),
    ),
  )
}

@delegate:ResourceContentHash(-1811858339)
internal val Res.string.error_subscription_load_failed: StringResource by lazy {
      StringResource(
      id = "string:error_subscription_load_failed", 
      key = "error_subscription_load_failed",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 5208, 90),
    ),
  )
}

@delegate:ResourceContentHash(-945782998)
internal val Res.string.error_subscription_plan_change_failed: StringResource by lazy {
      StringResource(
      id = "string:error_subscription_plan_change_failed", 
      key = "error_subscription_plan_change_failed",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 5299, 105),
    ),
  )
}

@delegate:ResourceContentHash(-465293473)
internal val Res.string.error_subscription_reactivation_failed: StringResource by lazy {
      StringResource(
      id = "string:error_subscription_reactivation_failed", 
      key = "error_subscription_reactivation_failed",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 5405, 122),
    ),
  )
}

@delegate:ResourceContentHash(184919550)
internal val Res.string.error_subscription_user_not_found: StringResource by lazy {
      StringResource(
      id = "string:error_subscription_user_not_found", 
      key = "error_subscription_user_not_found",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 5528, 113),
    ),
  )
}

@delegate:ResourceContentHash(-640551413)
internal val Res.string.error_timeout: StringResource by lazy {
      StringResource(
      id = "string:error_timeout", 
      key = "error_timeout",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 5642, 77),
    ),
  )
}

@delegate:ResourceContentHash(1093815733)
internal val Res.string.error_unauthorized: StringResource by lazy {
      StringResource(
      id = "string:error_unauthorized", 
      key = "error_unauthorized",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 5720, 86),
    ),
  )
}

@delegate:ResourceContentHash(-1567466355)
internal val Res.string.error_update_check_failed: StringResource by lazy {
      StringResource(
      id = "string:error_update_check_failed", 
      key = "error_update_check_failed",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 5807, 73),
    ),
  )
}

@delegate:ResourceContentHash(-2018260226)
internal val Res.string.error_update_download_failed: StringResource by lazy {
      StringResource(
      id = "string:error_update_download_failed", 
      key = "error_update_download_failed",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 5881, 72),
    ),
  )
}

@delegate:ResourceContentHash(10062581)
internal val Res.string.error_update_install_failed: StringResource by lazy {
      StringResource(
      id = "string:error_update_install_failed", 
      key = "error_update_install_failed",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 5954, 71),
    ),
  )
}

@delegate:ResourceContentHash(-1841314790)
internal val Res.string.error_user_already_exists: StringResource by lazy {
      StringResource(
      id = "string:error_user_already_exists", 
      key = "error_user_already_exists",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 6026, 69),
    ),
  )
}

@delegate:ResourceContentHash(1358958287)
internal val Res.string.error_user_not_found: StringResource by lazy {
      StringResource(
      id = "string:error_user_not_found", 
      key = "error_user_not_found",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 6096, 72),
    ),
  )
}

@delegate:ResourceContentHash(1253455173)
internal val Res.string.error_user_not_logged_in: StringResource by lazy {
      StringResource(
      id = "string:error_user_not_logged_in", 
      key = "error_user_not_logged_in",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 6169, 64),
    ),
  )
}

@delegate:ResourceContentHash(-366383066)
internal val Res.string.error_validation_invalid_email: StringResource by lazy {
      StringResource(
      id = "string:error_validation_invalid_email", 
      key = "error_validation_invalid_email",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 6234, 86),
    ),
  )
}

@delegate:ResourceContentHash(-520169510)
internal val Res.string.error_validation_invalid_full_name: StringResource by lazy {
      StringResource(
      id = "string:error_validation_invalid_full_name", 
      key = "error_validation_invalid_full_name",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 6321, 82),
    ),
  )
}

@delegate:ResourceContentHash(1325763755)
internal val Res.string.error_validation_invalid_otp: StringResource by lazy {
      StringResource(
      id = "string:error_validation_invalid_otp", 
      key = "error_validation_invalid_otp",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 6404, 84),
    ),
  )
}

@delegate:ResourceContentHash(-1895758691)
internal val Res.string.error_validation_invalid_password: StringResource by lazy {
      StringResource(
      id = "string:error_validation_invalid_password", 
      key = "error_validation_invalid_password",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 6489, 93),
    ),
  )
}

@delegate:ResourceContentHash(1786802526)
internal val Res.string.home_card_button_text: StringResource by lazy {
      StringResource(
      id = "string:home_card_button_text", 
      key = "home_card_button_text",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 6583, 53),
    ),
  )
}

@delegate:ResourceContentHash(1980072547)
internal val Res.string.home_card_subtitle: StringResource by lazy {
      StringResource(
      id = "string:home_card_subtitle", 
      key = "home_card_subtitle",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 6637, 106),
    ),
  )
}

@delegate:ResourceContentHash(2141724748)
internal val Res.string.home_card_title: StringResource by lazy {
      StringResource(
      id = "string:home_card_title", 
      key = "home_card_title",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 6744, 59),
    ),
  )
}

@delegate:ResourceContentHash(-798813201)
internal val Res.string.home_title: StringResource by lazy {
      StringResource(
      id = "string:home_title", 
      key = "home_title",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 6804, 34),
    ),
  )
}

@delegate:ResourceContentHash(-1022005265)
internal val Res.string.nav_account: StringResource by lazy {
      StringResource(
      id = "string:nav_account", 
      key = "nav_account",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 6839, 31),
    ),
  )
}

@delegate:ResourceContentHash(-1270596918)
internal val Res.string.nav_dictionary: StringResource by lazy {
      StringResource(
      id = "string:nav_dictionary", 
      key = "nav_dictionary",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 6871, 38),
    ),
  )
}

@delegate:ResourceContentHash(-216052721)
internal val Res.string.nav_help: StringResource by lazy {
      StringResource(
      id = "string:nav_help", 
      key = "nav_help",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 6910, 24),
    ),
  )
}

@delegate:ResourceContentHash(-1045627322)
internal val Res.string.nav_home: StringResource by lazy {
      StringResource(
      id = "string:nav_home", 
      key = "nav_home",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 6935, 24),
    ),
  )
}

@delegate:ResourceContentHash(-207682)
internal val Res.string.nav_notes: StringResource by lazy {
      StringResource(
      id = "string:nav_notes", 
      key = "nav_notes",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 6960, 25),
    ),
  )
}

@delegate:ResourceContentHash(-355869039)
internal val Res.string.nav_referral: StringResource by lazy {
      StringResource(
      id = "string:nav_referral", 
      key = "nav_referral",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 6986, 40),
    ),
  )
}

@delegate:ResourceContentHash(2128440428)
internal val Res.string.nav_settings: StringResource by lazy {
      StringResource(
      id = "string:nav_settings", 
      key = "nav_settings",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 7027, 32),
    ),
  )
}

@delegate:ResourceContentHash(-1767401970)
internal val Res.string.nav_style: StringResource by lazy {
      StringResource(
      id = "string:nav_style", 
      key = "nav_style",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 7060, 25),
    ),
  )
}

@delegate:ResourceContentHash(1438987331)
internal val Res.string.no_recent_activity: StringResource by lazy {
      StringResource(
      id = "string:no_recent_activity", 
      key = "no_recent_activity",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 7086, 50),
    ),
  )
}

@delegate:ResourceContentHash(-385894058)
internal val Res.string.ready_to_record: StringResource by lazy {
      StringResource(
      id = "string:ready_to_record", 
      key = "ready_to_record",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 7137, 43),
    ),
  )
}

@delegate:ResourceContentHash(-461455479)
internal val Res.string.recent_activity: StringResource by lazy {
      StringResource(
      id = "string:recent_activity", 
      key = "recent_activity",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 7181, 43),
    ),
  )
}

@delegate:ResourceContentHash(111400972)
internal val Res.string.recording: StringResource by lazy {
      StringResource(
      id = "string:recording", 
      key = "recording",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 7225, 41),
    ),
  )
}

@delegate:ResourceContentHash(-1721829073)
internal val Res.string.retry: StringResource by lazy {
      StringResource(
      id = "string:retry", 
      key = "retry",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 7267, 21),
    ),
  )
}

@delegate:ResourceContentHash(-2125310226)
internal val Res.string.time_just_now: StringResource by lazy {
      StringResource(
      id = "string:time_just_now", 
      key = "time_just_now",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 7289, 33),
    ),
  )
}

@delegate:ResourceContentHash(-120496940)
internal val Res.string.today: StringResource by lazy {
      StringResource(
      id = "string:today", 
      key = "today",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 7323, 21),
    ),
  )
}

@delegate:ResourceContentHash(-226821379)
internal val Res.string.transcribed_words: StringResource by lazy {
      StringResource(
      id = "string:transcribed_words", 
      key = "transcribed_words",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 7345, 41),
    ),
  )
}

@delegate:ResourceContentHash(-2024780423)
internal val Res.string.transcription_wpm: StringResource by lazy {
      StringResource(
      id = "string:transcription_wpm", 
      key = "transcription_wpm",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 7387, 37),
    ),
  )
}

@delegate:ResourceContentHash(-1834433000)
internal val Res.string.unknown_error: StringResource by lazy {
      StringResource(
      id = "string:unknown_error", 
      key = "unknown_error",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 7425, 61),
    ),
  )
}

@delegate:ResourceContentHash(-909857306)
internal val Res.string.yesterday: StringResource by lazy {
      StringResource(
      id = "string:yesterday", 
      key = "yesterday",
    items = setOf(
        ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 7487, 29),
    ),
  )
}

/**
 * The opt-in marker on the collector means any caller has to opt in to InternalResourceApi before
 * it can call this function.
 */
@InternalResourceApi
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
  // Each Res.string read below runs that property's lazy block if it has not run yet, so one call
  // builds all 67 StringResource objects; a second call reuses the cached instances and stores the
  // same objects again.
  map.put("accessibility_disclosure_markdown",
      Res.string.accessibility_disclosure_markdown)
  map.put("accessibility_disclosure_plain_text",
      Res.string.accessibility_disclosure_plain_text)
  // A put wrapped over two lines and one that fits on a single line behave the same; the wrapping
  // only keeps long keys readable.
  map.put("app_name", Res.string.app_name)
  map.put("error_audio_file_path_not_found",
      Res.string.error_audio_file_path_not_found)
  map.put("error_audio_microphone_not_found",
      Res.string.error_audio_microphone_not_found)
  map.put("error_audio_processing_failed",
      Res.string.error_audio_processing_failed)
  map.put("error_audio_recording_not_started",
      Res.string.error_audio_recording_not_started)
  map.put("error_bad_request", Res.string.error_bad_request)
  map.put("error_email_not_confirmed",
      Res.string.error_email_not_confirmed)
  map.put("error_file_not_found", Res.string.error_file_not_found)
  map.put("error_idp_closed_by_user", Res.string.error_idp_closed_by_user)
  map.put("error_idp_provider_not_found",
      Res.string.error_idp_provider_not_found)
  map.put("error_invalid_credentials", Res.string.error_invalid_credentials)
  map.put("error_monthly_quota_exceeded",
      Res.string.error_monthly_quota_exceeded)
  map.put("error_no_internet", Res.string.error_no_internet)
  map.put("error_not_found", Res.string.error_not_found)
  map.put("error_persistence_not_found",
      Res.string.error_persistence_not_found)
  // The map key is a plain string literal, so the compiler only checks the property side; a typo
  // in the literal would store the resource under another name without any error.
  map.put("error_processing_context_not_found",
      Res.string.error_processing_context_not_found)
  map.put("error_processing_empty_transcription",
      Res.string.error_processing_empty_transcription)
  map.put("error_processing_metadata_failed",
      Res.string.error_processing_metadata_failed)
  map.put("error_processing_session_failed",
      Res.string.error_processing_session_failed)
  map.put("error_processing_transcription_failed",
      Res.string.error_processing_transcription_failed)
  map.put("error_processing_transcription_not_found",
      Res.string.error_processing_transcription_not_found)
  map.put("error_processing_upload_failed",
      Res.string.error_processing_upload_failed)
  map.put("error_server_error", Res.string.error_server_error)
  map.put("error_session_expired", Res.string.error_session_expired)
  map.put("error_subscription_cancellation_failed",
      Res.string.error_subscription_cancellation_failed)
  map.put("error_subscription_checkout_failed",
      Res.string.error_subscription_checkout_failed)
  map.put("error_subscription_load_failed",
      Res.string.error_subscription_load_failed)
  map.put("error_subscription_plan_change_failed",
      Res.string.error_subscription_plan_change_failed)
  map.put("error_subscription_reactivation_failed",
      Res.string.error_subscription_reactivation_failed)
  map.put("error_subscription_user_not_found",
      Res.string.error_subscription_user_not_found)
  map.put("error_timeout", Res.string.error_timeout)
  map.put("error_unauthorized", Res.string.error_unauthorized)
  map.put("error_update_check_failed", Res.string.error_update_check_failed)
  map.put("error_update_download_failed",
      Res.string.error_update_download_failed)
  map.put("error_update_install_failed",
      Res.string.error_update_install_failed)
  map.put("error_user_already_exists", Res.string.error_user_already_exists)
  map.put("error_user_not_found", Res.string.error_user_not_found)
  map.put("error_user_not_logged_in", Res.string.error_user_not_logged_in)
  map.put("error_validation_invalid_email",
      Res.string.error_validation_invalid_email)
  map.put("error_validation_invalid_full_name",
      Res.string.error_validation_invalid_full_name)
  map.put("error_validation_invalid_otp",
      Res.string.error_validation_invalid_otp)
  map.put("error_validation_invalid_password",
      Res.string.error_validation_invalid_password)
  // The puts run in the same alphabetical order as the properties and the byte offsets, so any new
  // key can be added here at the same position it takes above.
  map.put("home_card_button_text", Res.string.home_card_button_text)
  map.put("home_card_subtitle", Res.string.home_card_subtitle)
  map.put("home_card_title", Res.string.home_card_title)
  map.put("home_title", Res.string.home_title)
  map.put("nav_account", Res.string.nav_account)
  map.put("nav_dictionary", Res.string.nav_dictionary)
  map.put("nav_help", Res.string.nav_help)
  map.put("nav_home", Res.string.nav_home)
  map.put("nav_notes", Res.string.nav_notes)
  map.put("nav_referral", Res.string.nav_referral)
  map.put("nav_settings", Res.string.nav_settings)
  map.put("nav_style", Res.string.nav_style)
  map.put("no_recent_activity", Res.string.no_recent_activity)
  map.put("ready_to_record", Res.string.ready_to_record)
  map.put("recent_activity", Res.string.recent_activity)
  map.put("recording", Res.string.recording)
  map.put("retry", Res.string.retry)
  map.put("time_just_now", Res.string.time_just_now)
  map.put("today", Res.string.today)
  map.put("transcribed_words", Res.string.transcribed_words)
  map.put("transcription_wpm", Res.string.transcription_wpm)
  map.put("unknown_error", Res.string.unknown_error)
  // After this final put, the map holds all 67 keys of this file plus whatever it held before,
  // with any earlier value for one of these keys replaced.
  map.put("yesterday", Res.string.yesterday)
}
