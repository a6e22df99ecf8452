package com.fenvoza.znewsclient.page

/**
 * 第三方平台配置
 */
object Constant {
    /**
     * 微信开放平台AppID，未配置时分享前的微信检查按未安装处理
     */
    const val WX_APPID = ""
}
