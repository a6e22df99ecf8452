/*
 * Holds one page of HotWordBean items with its paging index, size and total.
 */
package com.fenvoza.znewsclient.entity

data class HotWordListBean(
    val data: List<HotWordBean> = ArrayList(),
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int
) {

}
