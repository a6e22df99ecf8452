/*
 * Stand-in for the adapter library com.chad.library.adapter.base (2.x API, not served here):
 * a row that tells its view type to BaseMultiItemQuickAdapter.
 */
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
