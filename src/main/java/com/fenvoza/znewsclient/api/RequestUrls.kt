/*
 * Holds the compile-time endpoint addresses used in NetApiService annotations. Each address is
 * BASE_HOST joined to a path, and they must stay const because annotation arguments must be
 * constants. Placeholders in braces ({url}, {contentID}, {CID}) are filled by matching @Path
 * parameters. For favourites and browse history, the service appends the type and id segments
 * itself.
 */
package com.fenvoza.znewsclient.api

import com.fenvoza.znewsclient.BuildConfig

/**
 * Several constants serve more than one service method. MEMBER_INFO is used for both reading (GET)
 * and updating (PUT), and VIEW_HISTORY and COLLECT each back list, add and delete calls. Changing
 * one of these paths therefore changes all of those requests.
 */
object RequestUrls {
    /**
     * The base URL has no trailing slash, while every derived path adds its own leading slash.
     * It is a build setting (pom.xml api.host, carried by BuildConfig).
     */
    const val BASE_HOST = BuildConfig.API_HOST
    /**
     * This is BASE_HOST plus /zcms, the same prefix that the member and content paths below spell
     * out in full.
     */
    private const val NEWS_CLIENT = BASE_HOST + "/zcms"
    const val SITE_ID = "123"
    /**
     * 协议文本
     */
    const val REGISTER_PROTOCOL = "zcxy/"
    /**
     * Unlike the endpoints, the two protocol paths are relative fragments with a trailing slash
     * and no host, so the code that uses them must join them to a base address.
     */
    const val PRICACY_PROTOCOL = "jslm/ysxy/"
    /**
     * 首页频道地址
     */
    const val CHANNEL = BASE_HOST+"/"
    /**
     * 专题页
     */
    const val TOPIC_HOME = BASE_HOST+"/zt/"

    /**
     * 推荐页
     */
    const val RECOMMEND_HOME = BASE_HOST+"/appjdt/"

    /**
     * 线播页
     */
    const val VIDEO_HOME = BASE_HOST+"/xmt/index.json"

    /**
     * 栏目
     */
    const val COLUMN_IN = BASE_HOST+"/{url}"

    /**
     * 用户注册
     */
    const val EMAIL_REGISTER = BASE_HOST+"/zcms/front/member/register/email"
    /**
     * 用户登录
     */
    const val NORMAL_LOGIN = BASE_HOST+"/zcms/front/member/login"

    /**
     * 手机号注册
     */
    const val PHONE_REGISTER = BASE_HOST+"/zcms/front/member/register/mobile"
    /**
     * 手机号登录
     */
    const val PHONE_LOGIN=BASE_HOST+"/zcms/front/member/login/mobile"

    /**
     * 用户信息
     */
     const val MEMBER_INFO=BASE_HOST+"/zcms/front/member/info"

    /**
     * 上传头像
     */
    const val UPLOAD_AVATAR=BASE_HOST+"/zcms/front/member/info/avatar";
    /**
     * 点赞
     **/
    const val LIKE=BASE_HOST+"/zcms/front/like"

    /**
     * 点赞列表
     */
    const val LIKE_LIST=BASE_HOST+"/zcms/front/like/member"
    /**
     * 浏览记录
     */
    const val VIEW_HISTORY=BASE_HOST+"/zcms/front/member/browsehistory"
    /**
     * 收藏列表
     */
    const val COLLECT=BASE_HOST+"/zcms/front/member/favorites"

    /**
     * 文章统计信息
     */
    const val STATISTICS=BASE_HOST+"/zcms/front/contents/{contentID}/collect"

    /**
     * 发送短信
     */
    const val SEND_MESSAGE=BASE_HOST+"/zcms/front/mobileSMS"

    /**
     * 发送邮箱验证码
     */
    const val SEND_EMAIL=BASE_HOST+"/zcms/front/emailSMS"

    /**
     * 安全中心
      */
    const val SAFETY=BASE_HOST+"/zcms/front/member/safety"

    /**
     * 绑定邮箱
     */
    const val BIND_EMAIL=BASE_HOST+"/zcms/front/member/safety/email"

    /**
     * 绑定手机
     */
    const val BIND_PHONE=BASE_HOST+"/zcms/front/member/safety/mobile"

    /**
     * 更新密码
     */
    const val UPDATEPWD=BASE_HOST+"/zcms/front/member/password"

    /**
     * 初始化密码
     */
    const val INITPWD=BASE_HOST+"/zcms/front/member/safety/password"

    /**
     * 邮箱重置密码
     */
    const val RESET_PWD_EMAIL=BASE_HOST+"/zcms/front/member/resetpwd/email"


    /**
     * 手机重置密码
     */
    const val RESET_PWD_PHONE=BASE_HOST+"/zcms/front/member/resetpwd/phone"

    /**
     * 验证重置短信验证码是否正确
     */
    const val VERIFY_PWD=BASE_HOST+"/zcms/front/member/resetpwd/verify"
    /**
     * 获取评论列表
     */
    const val COMMENT_LIST=BASE_HOST+"/zcms/front/contents/{CID}/comments"
    /**
     * 发表评论
     */
    const val SUBMIT_COMMENT=BASE_HOST+"/zcms/front/comments"
    /**
     * 关键字搜索
     */
    const val WORD_SEARCH=BASE_HOST+"/zcms/front/search/result"
    /**
     * 关键词热搜
     */
    const val HOT_WORD=BASE_HOST+"/zcms/front/search/word/hot"
    /**
     * 判断是否开启灰色模式
     */
    const val ISGREY=BASE_HOST + "/zcms/front/isGrey"
}
