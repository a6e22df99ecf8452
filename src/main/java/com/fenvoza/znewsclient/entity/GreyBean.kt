package com.fenvoza.znewsclient.entity

//灰色设置开关实体类
data class GreyBean(
    val isGrey: String
)
