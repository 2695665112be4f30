package com.lorbefen.android.places

import java.net.NetworkInterface

object ConnectivityChecker {
    /** True when a network interface other than loopback is up. */
    fun isConnected(): Boolean =
        NetworkInterface.getNetworkInterfaces()?.toList()?.any { it.isUp && !it.isLoopback } ?: false
}
