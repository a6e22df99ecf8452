/*
 * Pairs a Long data value with an Int flag, neither having a default.
 */
package com.fenvoza.znewsclient.entity

data class MusicOperationBean(
    val data: Long,
    val flag: Int
) {
}
