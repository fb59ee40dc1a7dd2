/*
 * Pairs each lookup kind with the code type string and inactive flag it sends.
 */
package com.welvavex.kmp.cityworks.api.models.codedescription

enum class CodeDescriptionType(
  val CodeType: String,
  val IncludeInactive: Boolean
) {
  CALLER_TYPE(
    CodeType = "ACALLTYP",
    IncludeInactive = true
  ),

  CALLER_TITLE(
    CodeType = "ACALLTITLE",
    IncludeInactive = true
  ),


}
