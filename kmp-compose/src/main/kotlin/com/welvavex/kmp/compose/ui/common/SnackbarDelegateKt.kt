package com.welvavex.kmp.compose.ui.common
