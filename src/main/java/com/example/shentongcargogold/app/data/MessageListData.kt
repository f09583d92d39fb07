package com.example.shentongcargogold.app.data

/**
 * isRead is "0" for unread; createTime is a millisecond stamp.
 */
data class MessageListData(
    val id: String = "",
    val type: String = "",
    var isRead: String = "",
    val content: String = "",
    val createTime: String? = null
)
