/*
 * Provides the desktop JVM side of the shared platform declarations: resource text, number
 * formatting, IEEE remainder, platform identity, document folders and crash handling. Both
 * document roots resolve to one folder under the user's home directory, and initCoreAppPlatform
 * installs a process-wide handler for uncaught exceptions.
 */
package unnamed

import dev.icerock.moko.resources.FileResource
import java.io.File
import java.text.DecimalFormat
import java.util.Locale

actual fun readText(file: FileResource): String = file.readText()

actual fun Double.toWktString(format: String): String {
    // Locale.US keeps the decimal point a dot on any machine locale, e.g. "%.2f" on 1.5 gives
    // "1.50".
    return String.format(Locale.US, format, this)
}

/**
 * Hash digits drop trailing zeros, so 2.50 with 2 gives "2.5". Counts 0 to 6 reuse the cached
 * formats below, other counts build a new pattern, and a negative count yields the pattern "0"
 * with no fraction.
 */
actual fun Double.toString(maxDecimals: Int): String = when(maxDecimals) {
    0 -> MAX_0_DECIMALS.format(this)
    1 -> MAX_1_DECIMALS.format(this)
    2 -> MAX_2_DECIMALS.format(this)
    3 -> MAX_3_DECIMALS.format(this)
    4 -> MAX_4_DECIMALS.format(this)
    5 -> MAX_5_DECIMALS.format(this)
    6 -> MAX_6_DECIMALS.format(this)
    else -> DecimalFormat("0" + (if (maxDecimals > 0) "." else "") + "#".repeat(maxDecimals)).format(this)
}
private val MAX_0_DECIMALS = DecimalFormat("0")
private val MAX_1_DECIMALS = DecimalFormat("0.#")
private val MAX_2_DECIMALS = DecimalFormat("0.##")
private val MAX_3_DECIMALS = DecimalFormat("0.###")
private val MAX_4_DECIMALS = DecimalFormat("0.####")
private val MAX_5_DECIMALS = DecimalFormat("0.#####")
private val MAX_6_DECIMALS = DecimalFormat("0.######")

/**
 * Rounds the quotient to the nearest integer, so 5.0 IEEErem 3.0 gives -1.0.
 */
actual fun Double.IEEErem(divisor: Double): Double = Math.IEEEremainder(this, divisor)

actual val PLATFORM_NAME = PlatformName.DESKTOP

val getInitiatedByApp: String = "Field - Windows"

val isWindows : Boolean get() = System.getProperty("os.name").contains("Windows", ignoreCase = true)
actual val platformDescription: String get() = "${System.getProperty("os.name")} ${System.getProperty("os.version")}"

val documentRoot : String get() = File(System.getProperty("user.home"), "Welvavex Unity Field Cache").absolutePath

actual fun getInternalDocumentRoot(): String = documentRoot

actual fun getExternalDocumentRoot(): String = documentRoot

actual fun initCoreAppPlatform() {
    Thread.setDefaultUncaughtExceptionHandler(WelvavexExceptionHandler())
}

actual val isDebug: Boolean get() = false

/**
 * Unlike isWindows, this check is case-sensitive and only looks at the start of os.name.
 */
actual val FILE_PATH_SEPARATOR: String get() =
    if (System.getProperty("os.name").startsWith("Windows")) "\\" else "/"
