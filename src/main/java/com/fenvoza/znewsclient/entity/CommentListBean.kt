/*
 * One page of comments; data defaults to an empty ArrayList when omitted.
 */
package com.fenvoza.znewsclient.entity

data class CommentListBean(
    val data: List<CommentBean> = ArrayList(),
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int
)
