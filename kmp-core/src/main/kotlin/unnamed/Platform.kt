package unnamed

import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.initLogging
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

const val OFFLINE_MAP_DIRECTORY = "offlinemaps"

const val MOBILE_SCHEME = "trimbleunityfield"

/**
 * Logging starts first so platform setup and the launch message reach the log file.
 */
fun initCoreApp() {
    initLogging("UnityField.txt")
    initCoreAppPlatform()
    info("App Launched platform [$PLATFORM_NAME $platformDescription] [${text(SharedRes.strings.user_version)}]")
}

/**
 * Example: "My File_v1.2!" becomes "myfile-v1-2"; spaces and punctuation are dropped, then dots
 * and underscores become hyphens.
 */
fun String.getCleanedString(): String {
    // Remove all characters that are not a-z, A-Z, 0-9, or one of the special characters (._)
    return "[^a-zA-Z0-9._]".toRegex().replace(this, "").replace("[_|.$]".toRegex(), "-").lowercase()
}
