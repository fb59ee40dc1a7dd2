/*
 * Lists the three modes the app can run in, with no behaviour attached.
 */
package com.almefen.flow.core.domain.mode

enum class OperationMode {
    GLOBAL, LOCAL, MEETING
}
