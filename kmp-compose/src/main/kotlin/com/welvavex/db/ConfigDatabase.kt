package com.welvavex.db

/** The configuration database under the name some screens import; one class, [com.welvavex.config.ConfigDatabase]. */
typealias ConfigDatabase = com.welvavex.config.ConfigDatabase
