/*
 * Turns a code description type into its request payload by copying both fields unchanged.
 */
@file:JvmName("CodeDescriptionTypeKt")

package com.welvavex.kmp.cityworks.api.models.codedescription

fun CodeDescriptionType.toCodeDescriptionPayload(): CodeDescriptionPayload {
  return CodeDescriptionPayload(
    CodeType = CodeType,
    IncludeInactive = IncludeInactive
  )
}
