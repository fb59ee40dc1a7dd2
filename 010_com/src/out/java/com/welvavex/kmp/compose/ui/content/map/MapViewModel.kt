package com.welvavex.kmp.compose.ui.content.map

val RELATION_ANY_INTERACTION = "T********"

fun getCacheFileUrl(fileUrl: String): String {
  return if(fileUrl.startsWith("file://")) fileUrl.substring(7) else fileUrl
}
