/*
 * Shared key strings for analytics setup and user identification; DesktopAnalytics reads its
 * configuration map using GAINSIGHT_KEY, and the other keys name user, account, version and
 * directory values.
 */
@file:JvmName("AnalyticsInterfaceKt")

package com.welvavex.kmp.core.analytics

const val GAINSIGHT_KEY = "gainsight"
const val USERNAME_KEY = "UserName"
const val USERID_KEY = "UserId"
const val ACCOUNTNAME_KEY = "AccountName"
const val ACCOUNTID_KEY = "AccountId"
const val APP_VERSION_KEY = "AppVersion"
const val PLATFORM_VERSION_KEY = "PlatformVersion"
const val DIRECTORY_URL_KEY = "DirectoryURL"
const val GAINSIGHT_QA_TAG = "GAINSIGHT_QA_TAG_PLACEHOLDER"
const val GAINSIGHT_PROD_TAG = "GAINSIGHT_PROD_TAG_PLACEHOLDER"
const val ENABLEGAINSIGHT = "ENABLEGAINSIGHT"
