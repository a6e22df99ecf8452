/*
 * Holds one comment record as an immutable data class. All 32 properties are non-null and have no
 * defaults, so every value must be supplied when it is built. Times stay as plain strings and are
 * never parsed.
 */
package com.fenvoza.znewsclient.entity

/**
 * Generated equals and hashCode compare every property, so two comments with the same id but
 * different counts are unequal.
 */
data class CommentBean(
    val addTime: String,
    val addUser: String,
    val addUserIP: String,
    val adminReply: String,
    val antiCount: Int,
    val avatar: String,
    val catalogID: Int,
    val catalogInnerCode: String,
    val catalogType: String,
    val commentReferID: Int,
    val content: String,
    val id: Int,
    val modifyTime: String,
    val modifyUser: String,
    val prop1: String,
    val prop2: String,
    val prop3: String,
    val prop4: String,
    val realName: String,
    val relaID: Int,
    val score: Int,
    val siteID: Int,
    val supportAntiIP: String,
    val supporterCount: Int,
    val tag: String,
    val title: String,
    val type: String,
    val userID: Int,
    val userName: String,
    val verifyFlag: String,
    val verifyTime: String,
    val verifyUser: String
)
