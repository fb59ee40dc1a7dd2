/*
 * Desktop JVM implementations of platform hooks: the platform name, number formatting, OS
 * detection from system properties, a cache folder under the user's home directory, a default
 * uncaught-exception handler and a Ktor HTTP client on the OkHttp engine. The formatters are
 * shared top-level instances that Double.toString reuses.
 */
package unnamed

import dev.icerock.moko.resources.FileResource

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp

import java.io.File
import java.text.DecimalFormat
import java.util.Locale

/**
 * The '#' digits are optional, so trailing zeros are dropped: with at most 2 decimals, 2.50 prints
 * as "2.5".
 */
private val MAX_0_DECIMALS = DecimalFormat("0")
private val MAX_1_DECIMALS = DecimalFormat("0.#")
private val MAX_2_DECIMALS = DecimalFormat("0.##")
private val MAX_3_DECIMALS = DecimalFormat("0.###")
private val MAX_4_DECIMALS = DecimalFormat("0.####")
private val MAX_5_DECIMALS = DecimalFormat("0.#####")
private val MAX_6_DECIMALS = DecimalFormat("0.######")

val PLATFORM_NAME: PlatformName = PlatformName.DESKTOP

val getInitiatedByApp: String = "Field - Windows"

fun readText(file: FileResource): String = file.readText()

/**
 * Locale.US keeps '.' as the decimal separator whatever the default locale is.
 */
fun Double.toWktString(format: String): String = String.format(Locale.US, format, this)

fun Double.toString(
    maxDecimals: Int,
    minFractionDigits: Int = 0
): String {
    if (minFractionDigits == 0) {
        return when (maxDecimals) {
            0 -> MAX_0_DECIMALS.format(this)
            1 -> MAX_1_DECIMALS.format(this)
            2 -> MAX_2_DECIMALS.format(this)
            3 -> MAX_3_DECIMALS.format(this)
            4 -> MAX_4_DECIMALS.format(this)
            5 -> MAX_5_DECIMALS.format(this)
            6 -> MAX_6_DECIMALS.format(this)
            else -> DecimalFormat("0" + (if (maxDecimals > 0) "." else "") + "#".repeat(maxDecimals)).format(this)
        }
    } else {
        // The maximum is raised to the minimum: minFractionDigits 2 with maxDecimals 1 shows
        // exactly 2 decimals.
        val actualMaxDecimals = maxOf(minFractionDigits, maxDecimals)
        // The default constructor takes the default locale's pattern, so grouping and separators
        // follow that locale, e.g. "1,234.50" in US English.
        val df = DecimalFormat()
        df.minimumFractionDigits = minFractionDigits
        df.maximumFractionDigits = actualMaxDecimals
        return df.format(this)
    }
}

/**
 * The quotient is rounded to the nearest integer, so 5.0.IEEErem(3.0) is 5 - 2*3 = -1.0.
 */
fun Double.IEEErem(divisor: Double) = Math.IEEEremainder(this, divisor)

/**
 * Null until something assigns it, so callers must invoke it with a null check.
 */
var bringWindowToFront: (() -> Unit)? = null


fun isWindows(): Boolean = System.getProperty("os.name").contains("Windows", ignoreCase = true)

fun isMac(): Boolean = System.getProperty("os.name").contains("mac", ignoreCase = true)

val platformDescription: String get() = "${System.getProperty("os.name")} ${System.getProperty("os.version")}"

/**
 * Computed again on each read, and the internal and external roots both return this same path.
 */
val documentRoot: String get() {
    return File(System.getProperty("user.home"), "Welvavex Unity Field Cache").absolutePath
}

fun getInternalDocumentRoot(): String = documentRoot

val externalDocumentRoot: String get() = documentRoot

fun initCoreAppPlatform() {
    // Covers every thread that has no handler of its own.
    Thread.setDefaultUncaughtExceptionHandler(WelvavexExceptionHandler())
}

fun isDebug(): Boolean {
    return false
}

val FILE_PATH_SEPARATOR: String get() = when {
    // Case-sensitive prefix test, unlike isWindows, which matches "Windows" anywhere in the name,
    // ignoring case.
    System.getProperty("os.name").startsWith("Windows") -> "\\"
    else -> "/"
}

/**
 * Returns a new platform specific HttpClient backed by the OkHttp engine.
 */
fun platformHttpClient(block: HttpClientConfig<*>.() -> Unit): HttpClient {
    return HttpClient(OkHttp, block)
}
