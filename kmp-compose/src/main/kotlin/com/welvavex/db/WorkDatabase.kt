package com.welvavex.db

/** The work database under the name some screens import; one class, [com.welvavex.work.WorkDatabase]. */
typealias WorkDatabase = com.welvavex.work.WorkDatabase
