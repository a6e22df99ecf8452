/*
 * Holds the site id, base host and extra parameters in one shared instance. The network client
 * reads the host when it is built, so config must run first.
 */
package com.fenvoza.zcmsstatisticsdk

import java.util.HashMap

class ZCMSStatisticConfig {
    var siteId = ""
    var baseHost = ""
    var extendMap: HashMap<String, String> = HashMap()

    companion object {
        val instance = ZCMSStatisticConfig()
    }

    fun config(siteId: String, host: String) {
        this.siteId = siteId
        this.baseHost = host
    }

    fun addExtendMap(map: HashMap<String, String>) {
        if (map.isNotEmpty()) {
            // An empty map leaves the existing one in place. A non-empty map replaces it instead
            // of merging.
            extendMap = map
        }
    }

    override fun toString(): String {
        return "siteId='$siteId', baseHost='$baseHost', extendMap=$extendMap"
    }

}
