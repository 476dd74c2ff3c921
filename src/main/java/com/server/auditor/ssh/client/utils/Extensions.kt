package com.server.auditor.ssh.client.utils

/** Makes a `when` used as a statement check that it covers every case. */
val <T> T.exhaustive: T
    get() = this

/** Seconds as "mm:ss", e.g. 90 gives "01:30". */
fun Int.formatAsMmSs(): String = "%02d:%02d".format(this / 60, this % 60)
