/*
 * Unit tests fix the exact behavior of core helpers: merging result errors, Base64 in both
 * alphabets, ID ordering, text and number formatting, bounded concurrent mapping, and dispatching
 * application callbacks to listeners. Each test builds its inputs locally and checks exact
 * outputs, so a change to rounding, alphabet choice or ordering in a helper fails an assertion.
 * The callback test registers listeners on a shared delegate and must remove what it added.
 */
package com.welvavex.kmp.core

import com.welvavex.kmp.util.Base64
import com.welvavex.kmp.util.ValueUtils
import com.welvavex.kmp.util.asyncMapAwait
import com.welvavex.kmp.util.roundToDecimals
import com.welvavex.kmp.util.toCamelCase
import java.util.concurrent.atomic.AtomicInteger
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import unnamed.ApplicationListener
import unnamed.MyApplicationDelegate
import unnamed.getCleanedString

class CoreRulesTest {
    @Test
    fun firstErrorMarksTheResultAndBlankPartsFallBack() {
        val result = UnitResult()
        // The first call has a blank code, so the second call's code replaces it, while the first
        // call's message is kept.
        result.error("", "Map layer missing")
        result.error(ErrorCodes.MapLegend.FAILED_TO_FETCH)
        assertFalse(result.ok)
        assertEquals("MAP_LEGEND_FAILED_TO_FETCH_LAYER_LEGEND", result.errorCode)
        assertEquals("Map layer missing", result.errorMessage)

        val outer = DataResult<String>()
        // Applying a fresh result leaves outer ok; applying the failed one then copies its error
        // code.
        outer.applyResult(UnitResult())
        assertEquals(true, outer.ok)
        outer.applyResult(result)
        assertEquals(result.errorCode, outer.errorCode)
    }

    @Test
    fun base64ReadsBothAlphabetsAndRejectsBadInput() {
        // These bytes are 0xFB, 0xEF and 0xFF, whose 24 bits split into sextets 62, 62, 63 and 63,
        // so every character of the first group differs between the two alphabets.
        val bytes = byteArrayOf(-5, -17, -1, 0x61)
        assertEquals("++//YQ==", Base64.encode(bytes))
        assertEquals("--__YQ==", Base64.encodeUrl(bytes))
        assertContentEquals(bytes, Base64.decode("--__\nYQ=="))
        assertContentEquals(bytes, Base64.decode("++// YQ"))
        // The '=' survives trimEnd because 'x' follows it, so it reaches the invalid-character
        // branch.
        assertNull(Base64.decode("YQ=x"))
        assertNull(Base64.decode("YWJjZ"), "one character left over")
    }

    @Test
    fun negativeIdsComeFirstThenTheNewest() {
        val ids = listOf(3L, -1L, null, 10L, -5L)
        assertEquals(listOf(-5L, -1L, 10L, 3L, null), ids.sortedWith(ValueUtils.mostRecentIdFirstComparator { it }))
    }

    @Test
    fun textAndNumberHelpers() {
        assertEquals("myfile-v1-2", "My File_v1.2!".getCleanedString())
        assertEquals(3.14, 3.14159.roundToDecimals())
        assertEquals(30000000.12, 30000000.123.roundToDecimals())
        assertEquals("All Activity Types", "ALL_ACTIVITY_TYPES".toCamelCase())
    }

    @Test
    fun asyncMapKeepsOrderAndTheConcurrencyLimit() = runBlocking {
        val running = AtomicInteger()
        val peak = AtomicInteger()
        val out = (1..6).asyncMapAwait(limit = 2) {
            peak.accumulateAndGet(running.incrementAndGet(), ::maxOf)
            // Earlier items sleep longer, from 120 ms for 1 down to 20 ms for 6, so they finish in
            // reverse order, yet the result must keep input order.
            delay(20L * (7 - it))
            running.decrementAndGet()
            it * 10
        }
        assertEquals(listOf(10, 20, 30, 40, 50, 60), out.toList())
        assertEquals(2, peak.get())
    }

    @Test
    fun appCallbackReachesMatchingListenersAndDropsOneShots() {
        val calls = mutableListOf<String>()
        // This listener matches only "/auth", so it fires on the first "/auth" call and is gone by
        // the second.
        val once = ApplicationListener("once", "/auth", removeAfterCallback = true) { p, _ -> calls += "once $p"; true }
        val all = ApplicationListener("all", null) { p, _ -> calls += "all $p"; true }
        MyApplicationDelegate.addListener(once)
        MyApplicationDelegate.addListener(all)
        try {
            MyApplicationDelegate.applicationCallback("/other", null)
            MyApplicationDelegate.applicationCallback("/auth", "code=1")
            MyApplicationDelegate.applicationCallback("/auth", "code=2")
        } finally {
            MyApplicationDelegate.removeListener(all)
        }
        assertEquals(listOf("all /other", "once /auth", "all /auth", "all /auth"), calls)
    }
}
