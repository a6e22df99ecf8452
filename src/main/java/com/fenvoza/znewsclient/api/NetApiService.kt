/*
 * Declares the app's HTTP endpoints as Retrofit suspend functions, implemented by NetClient.api so
 * that each call goes through BaseInterceptor's headers. Content fetches for channels, lists,
 * articles and image groups return bare beans, while member, like, favourite, history, comment and
 * search calls return BaseResponse wrappers. Most account calls send their fields as URL query
 * parameters through @QueryMap, even on POST and PUT, and none of them has a request body.
 * uploadAvatar is the only multipart call, with its parts supplied as a map of RequestBody values.
 */
package com.fenvoza.znewsclient.api

import com.fenvoza.znewsclient.entity.ChannelListBean
import com.fenvoza.znewsclient.entity.CommentListBean
import com.fenvoza.znewsclient.entity.GreyBean
import com.fenvoza.znewsclient.entity.HotWordListBean
import com.fenvoza.znewsclient.entity.ImageGroupBean
import com.fenvoza.znewsclient.entity.NewsDetailBean
import com.fenvoza.znewsclient.entity.NewsListBean
import com.fenvoza.znewsclient.entity.PrivteBean
import com.fenvoza.znewsclient.entity.SMSMessageBean
import com.fenvoza.znewsclient.entity.SafetyBean
import com.fenvoza.znewsclient.entity.StatusInfoBean
import com.fenvoza.znewsclient.entity.UploadAvatorResult
import com.fenvoza.znewsclient.entity.UserInfoBean
import com.fenvoza.zvmodule.net.base.BaseResponse

import okhttp3.RequestBody

import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The annotation paths come from RequestUrls and already start with BASE_HOST, so Retrofit treats
 * them as absolute URLs rather than joining them to the base URL. Each function returns its body
 * type directly, so a non-2xx status is thrown as an HttpException and a network failure as an
 * IOException, and the calling coroutine must catch them.
 */
interface NetApiService {
    /**
     * The result type is nullable, unlike the other content getters, so callers must handle null.
     * CHANNEL is BASE_HOST followed by a single slash, so this request fetches the host root.
     */
    @GET(RequestUrls.CHANNEL)
    suspend fun getChannel(): ChannelListBean?


    @GET
    suspend fun getImageJson(@Url url: String): ImageGroupBean

    @GET
    suspend fun getVideoChannel(@Url json: String): ChannelListBean

    /**
     * The parameter named json is the request address, not a payload. The response is parsed into
     * NewsListBean by the Gson converter.
     */
    @GET
    suspend fun getNewsList(@Url json: String): NewsListBean

    @GET
    suspend fun getArticleJson(@Url url: String): NewsDetailBean

    /**
     * The value fills the {url} placeholder at the end of COLUMN_IN. Retrofit percent-encodes path
     * values by default, so a slash in the value is sent as %2F, not as a path separator.
     */
    @GET(RequestUrls.COLUMN_IN)
    suspend fun getColumnIn(@Path("url") url: String): PrivteBean

    /**
     * 用户注册
     */
    @POST(RequestUrls.EMAIL_REGISTER)
    suspend fun emailRegister(@QueryMap options: Map<String, String>): BaseResponse<UserInfoBean>

    /**
     * 手机号注册
     */
    @POST(RequestUrls.PHONE_REGISTER)
    suspend fun phoneRegister(@QueryMap options: Map<String, String>): BaseResponse<UserInfoBean>

    /**
     * 手机号登录
     */
    @POST(RequestUrls.PHONE_LOGIN)
    suspend fun phoneLogin(@QueryMap options: Map<String, String>): BaseResponse<UserInfoBean>

    /**
     * 用户登录
     */
    @POST(RequestUrls.NORMAL_LOGIN)
    suspend fun normalLogin(@QueryMap options: Map<String, String>): BaseResponse<UserInfoBean>

    /**
     * 上传头像
     */
    @Multipart
    @POST(RequestUrls.UPLOAD_AVATAR)
    suspend fun uploadAvatar(@PartMap params: MutableMap<String, RequestBody>): BaseResponse<UploadAvatorResult>

    /**
     * 获取用户信息
     */
    @GET(RequestUrls.MEMBER_INFO)
    suspend fun getMemberInfo(@QueryMap options: Map<String, String>): BaseResponse<UserInfoBean>

    /**
     * 更新用户信息
     */
    @PUT(RequestUrls.MEMBER_INFO)
    suspend fun updateMemberInfo(@QueryMap options: Map<String, String>): BaseResponse<Any>

    /**
     * 点赞
     */
    @PUT(RequestUrls.LIKE)
    suspend fun like(@QueryMap options: Map<String, String>): BaseResponse<Any>

    /**
     * 获取点赞记录
     */
    @GET(RequestUrls.LIKE_LIST)
    suspend fun getLikeList(@QueryMap options: Map<String, String>): BaseResponse<NewsListBean>

    /**
     * 获取查看历史记录
     */
    @GET(RequestUrls.VIEW_HISTORY)
    suspend fun viewHistoryList(@QueryMap options: Map<String, String>): BaseResponse<NewsListBean>

    //文章统计
    @GET(RequestUrls.STATISTICS)
    suspend fun getStatusInfo(@Path("contentID") contentID: String): BaseResponse<StatusInfoBean>

    //收藏列表
    @GET(RequestUrls.COLLECT)
    suspend fun collectList(@QueryMap options: Map<String, String>): BaseResponse<NewsListBean>

    //添加收藏
    @POST("${RequestUrls.COLLECT}/{favType}/{ID}")
    suspend fun addCollect(
        @Path("favType") type: String, @Path("ID") id: String,
        @QueryMap options: Map<String, String>
    ): BaseResponse<Any>

    //发送短信
    @POST(RequestUrls.SEND_MESSAGE)
    suspend fun sendMessage(@QueryMap options: Map<String, String>): BaseResponse<SMSMessageBean>

    //发送邮箱验证码
    @POST(RequestUrls.SEND_EMAIL)
    suspend fun sendEmail(@QueryMap options: Map<String, String>): BaseResponse<SMSMessageBean>

    //获取安全中心信息
    @GET(RequestUrls.SAFETY)
    suspend fun safety(@QueryMap options: Map<String, String>): BaseResponse<SafetyBean>

    //绑定邮箱
    @PUT(RequestUrls.BIND_EMAIL)
    suspend fun bindEmail(@QueryMap options: Map<String, String>): BaseResponse<Any>

    //绑定手机
    @PUT(RequestUrls.BIND_PHONE)
    suspend fun bindPhone(@QueryMap options: Map<String, String>): BaseResponse<Any>

    //更新密码
    @PUT(RequestUrls.UPDATEPWD)
    suspend fun updatePwd(@QueryMap options: Map<String, String>): BaseResponse<Any>

    //设置密码
    @PUT(RequestUrls.INITPWD)
    suspend fun initPassword(@QueryMap options: Map<String, String>): BaseResponse<Any>

    //邮箱重置密码
    @POST(RequestUrls.RESET_PWD_EMAIL)
    suspend fun resetPwdEmail(@QueryMap options: Map<String, String>): BaseResponse<Any>

    //手机重置密码
    @POST(RequestUrls.RESET_PWD_PHONE)
    suspend fun resetPwdPhone(@QueryMap options: Map<String, String>): BaseResponse<Any>

    //手机重置验证码验证
    @POST(RequestUrls.VERIFY_PWD)
    suspend fun verifyPwd(@QueryMap options: Map<String, String>): BaseResponse<SMSMessageBean>

    //获取评论列表
    @GET(RequestUrls.COMMENT_LIST)
    suspend fun getComments(
        @Path("CID") id: String,
        @QueryMap options: Map<String, String>
    ): BaseResponse<CommentListBean>

    //发表评论
    @POST(RequestUrls.SUBMIT_COMMENT)
    suspend fun publishComment(@QueryMap options: Map<String, String>): BaseResponse<Any>

    //热门搜素
    @GET(RequestUrls.HOT_WORD)
    suspend fun hotWord(@QueryMap options: Map<String, String>): BaseResponse<HotWordListBean>

    //关键字搜索
    @GET(RequestUrls.WORD_SEARCH)
    suspend fun wordSearch(@QueryMap options: Map<String, String>): BaseResponse<NewsListBean>

    //判断是否开启灰色模式
    @GET(RequestUrls.ISGREY)
    suspend fun isGrey(): BaseResponse<GreyBean>

    //添加浏览历史
    @POST(RequestUrls.VIEW_HISTORY + "/{type}/{id}")
    suspend fun addViewHistory(
        @Path("type") type: String,
        @Path("id") id: String
    ): BaseResponse<Any>

    //删除浏览历史
    @DELETE(RequestUrls.VIEW_HISTORY + "/{type}/{id}")
    suspend fun delViewHistory(
        @Path("type") type: String,
        @Path("id") id: String,
        @QueryMap options: Map<String, String>?
    ): BaseResponse<Any>

    //取消收藏
    @DELETE(RequestUrls.COLLECT + "/{favType}/{ID}")
    suspend fun cancelCollect(
        @Path("favType") type: String,
        @Path("ID") id: String,
        @QueryMap options: Map<String, String>?
    ): BaseResponse<Any>
}
