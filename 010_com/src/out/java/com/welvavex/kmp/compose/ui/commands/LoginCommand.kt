package com.welvavex.kmp.compose.ui.commands

import tables.Organisation

/**
 * Exact, case-sensitive match. Any other spelling or a null backend gives false.
 */
internal fun Organisation.isEbuilderBackend(): Boolean = (backend == "e-Builder")
