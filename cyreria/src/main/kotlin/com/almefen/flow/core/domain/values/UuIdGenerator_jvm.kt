/*
 * Returns a random version-4 UUID in its standard hyphenated text form.
 */
package com.almefen.flow.core.domain.values

import java.util.UUID

fun generateUuid(): String {
    return UUID.randomUUID().toString()
}
