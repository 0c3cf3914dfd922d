package cn.com.lorvavex.api

import cn.com.lorvavex.mvp.model.bean.HomeBean

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * APP接口类
 */

interface ApiService {
  /**
   * 版本更新
   */
  @GET("tv/user/android/version")
  fun getVersion(): Observable<String>

  /**
   * 首页数据
   */
  @GET("v2/feed?")
  fun getFirstHomeData(@Query("num") num: Int): Observable<HomeBean>

  /**
   * 首页加载更多数据
   */
  @GET
  fun getMoreHomeData(@Url url: String): Observable<HomeBean>

  /**
   * 新闻频道
   */
  @GET("tv/article/newsChannel")
  fun getNewsChannel(): Observable<String>

  /**
   * 新闻banner图
   */
  @GET("tv/article/banner")
  fun getNewsBanner(): Observable<String>

  /**
   * 新闻列表
   */
  @GET("tv/article/newsByChannelId")
  fun getNewsList(@Query("channelId") channelId: String, @Query("curPage") curPage: Int, @Query("pageSize") pageSize: Int): Observable<String>

  /**
   * 新闻详情
   */
  @GET("tv/article/newsDetail")
  fun getNewsDetail(@Query("userId") userId: String, @Query("ID") id: String): Observable<String>

  /**
   * 明星汇类型
   */
  @GET("tv/showType/list")
  fun getStarChannel(): Observable<String>

  /**
   * 明星汇列表
   */
  @GET("tv/show/typeList")
  fun getStarList(@Query("typeId") typeId: String, @Query("curPage") pageNo: Int, @Query("pageSize") pageSize: Int): Observable<String>

  /**
   * 明星汇banner图
   */
  @GET("tv/show/banner")
  fun getStarBanner(): Observable<String>

  /**
   * 明星汇详情
   */
  @GET("tv/show/detail")
  fun getStarDetail(@Query("userId") userId: String, @Query("ID") id: String): Observable<String>

  /**
   * 明星汇评论列表
   */
  @GET("tv/show/comment/show/{showId}")
  fun getStarCommentList(@Path("showId") showId: String, @Query("curPage") curPage: Int, @Query("pageSize") pageSize: Int): Observable<String>

  /**
   * 评论列表
   */
  @GET("tv/subject/comment/show/{subjectId}")
  fun getSubjectCommentList(@Path("subjectId") subjectId: String, @Query("curPage") curPage: Int, @Query("pageSize") pageSize: Int): Observable<String>

  /**
   * 主题列表
   */
  @GET("tv/subject/list")
  fun getSubjectList(@Query("curPage") curPage: Int, @Query("pageSize") pageSize: Int): Observable<String>

  /**
   * 主题详情
   */
  @GET("tv/subject/detail")
  fun getSubjectDetail(@Query("ID") id: String, @Query("userId") userId: String): Observable<String>

  /**
   * 获取验证码
   */
  @GET("tv/user/getCode")
  fun getCode(@Query("phone") phone: String): Observable<String>

  /**
   * 登录 (手机号验证码)
   */
  @GET("tv/user/login")
  fun login(@Query("username") username: String, @Query("code") code: String, @Query("loginType") loginType: Int): Observable<String>

  /**
   * 登录 (手机号密码)
   */
  @FormUrlEncoded
  @POST("tv/user/login")
  fun signIn(@Field("username") username: String, @Field("password") password: String, @Field("loginType") loginType: String)
      : Observable<String>

  /**
   * 注册
   */
  @FormUrlEncoded
  @POST("tv/user/regist")
  fun signUp(@Field("username") username: String, @Field("password") password: String, @Field("code") code: String): Observable<String>

  /**
   * 绑定手机号(需验证码)
   */
  @GET("tv/user/bindPhone")
  fun bindPhone(@Query("phone") username: String, @Query("code") code: String, @Query("openId") openId: String, @Query("loginType") loginType: Int): Observable<String>

  /**
   * 绑定微信号
   */
  @GET("tv/user/bindwx")
  fun bindWechat(@Query("id") userID: String, @Query("openId") openId: String): Observable<String>


  /**
   * 修改手机号
   */
  @GET("tv/user/updatePhone")
  fun updatePhone(@Query("id") userID: String, @Query("phone") phone: String, @Query("code") code: String): Observable<String>

  /**
   * 修改用户信息
   */
  @POST("tv/user/updateUserInfo")
  fun updateUserInfo(@Query("ID") userID: String, @Query("nickName") nickName: String, @Query("blood") blood: String, @Query("sex") sex: String, @Query("age") age: String,
                     @Query("address") address: String, @Query("gmy") gmy: String, @Query("profile") profile: String,
                     @Query("history") history: String, @Query("contact") contact: String, @Query("phone") phone: String): Observable<String>

  /**
   * 上传图像
   */
  @Multipart
  @POST("tv/user/updateUserPhoto")
  fun  uploadAvatar(@Part("ID") userID: RequestBody, @Part file: MultipartBody.Part): Observable<String>

  /**
   * 签到
   */
  @GET("tv/user/getUserInfo")
  fun sign(@Query("ID") id: String): Observable<String>

  /**
   * 测评好货列表
   */
  @GET("tv/shop/testgood/list")
  fun getTestGoodList(@Query("curPage") curPage: Int,@Query("pageSize") pageSize: Int):Observable<String>

  /**
   * 测评好货点赞量
   */
  @GET("tv/article/addcount")
  fun testGoodCount(@Query("ID") id: String):Observable<String>

  /**
   * 活动列表
   */
  @GET("tv/activity/applist")
  fun getActivities(@Query("type") type: Int,@Query("curPage") curPage: Int,@Query("pageSize") pageSize: Int):Observable<String>

  /**
   * 活动报名
   */
  @GET("tv/activityUser/sign")
  fun activityUserSign(@Query("activityId") activityId: String, @Query("userId") userId: String, @Query("name") name: String, @Query("mobile") mobile: String, @Query("people") people: Int):Observable<String>

  /**
   * 旅游列表
   */
  @GET("tv/travel/applist")
  fun getTravelList(@Query("curPage") curPage: Int,@Query("pageSize") pageSize: Int):Observable<String>

  /**
   * 旅游详情
   */
  @GET("tv/travel/travelDetail")
  fun getTravelDetail(@Query("ID") id: String, @Query("userId") userId: String):Observable<String>

  /**
   * 旅游报名
   */
  @GET("tv/travelUser/sign")
  fun travelUserSign(@Query("travelId") travelId: String, @Query("userId") userId: String, @Query("name") name: String, @Query("mobile") mobile: String, @Query("people") people: Int):Observable<String>

  /**
   * 民生服务列表
   */
  @GET("tv/convenience/list")
  fun getCivilianServiceList(@Query("curPage") curPage: Int, @Query("pageSize") pageSize: Int):Observable<String>

  /**
   * 获取活动详情
   */
  @GET("tv/activity/activityDetail")
  fun getActivityDetail(@Query("ID") id: String, @Query("userId") userId: String):Observable<String>

  /**
   * 获取民生服务详情
   */
  @GET("tv/convenience/detail")
  fun getCivilianServiceDetail(@Query("ID") id: String):Observable<String>

  /**
   * 生活栏目列表
   */
  @GET("tv/life/list")
  fun getLifeList(@Query("type") type: Int,@Query("curPage") curPage: Int,@Query("pageSize") pageSize: Int):Observable<String>

  /**
   *线下课栏目列表
   */
  @GET("tv/classroom/firstChannel")
  fun getOnlineClassFirstChannel():Observable<String>

  /**
   *线下课栏目banner图
   */
  @GET("tv/classroom/bannerByFirst")
  fun getOnlineClassBannerByFirst(@Query("id") id: String):Observable<String>


  /**
   *线下课二级章节列表
   */
  @GET("tv/classroom/secChannel")
  fun getOnlineClassSecChannel(@Query("id")id: String):Observable<String>

  /**
   *获取线下课二级章节文章列表
   */
  @GET("tv/classroom/articleListBySec")
  fun getOnlineClassArticleListBySec(@Query("id") id: String,@Query("curPage") curPage: Int,@Query("pageSize") pageSize: Int):Observable<String>
  /**
   *获取线下课一级章节文章列表
   */
  @GET("tv/classroom/articleListByFirst")
  fun getOnlineClassArticleListByFirst(@Query("id") id: String,@Query("curPage") curPage: Int,@Query("pageSize") pageSize: Int):Observable<String>

  /**
   *获取线下课文章详情
   */
  @GET("tv/classroom/articleDetail")
  fun getOnlineClassArticleDetail(@Query("userId") userId: String,@Query("id") id: String):Observable<String>


  /**
   *获取活动发起人电话
   */
  @GET("tv/user/getUserInfo")
  fun getRelatedData(@Query("ID") id: String):Observable<String>

  /**
   * 用户信息
   */
  @GET("tv/user/getUserInfo")
  fun getUserInfo(@Query("ID") id: String): Observable<String>

  /**
   * 首页数据
   */
  @GET
  fun getHomeData(@Url url: String): Observable<String>

  /**
   *电商平台接口
   */
  @GET
  fun getMallIndex(@Url url: String):Observable<String>

  /**
   *查看所有发布活动
   */
  @GET("tv/activityUser/list")
  fun  getActivities(@Query("userId") userId: String,@Query("curPage") curPage: Int,@Query("pageSize") pageSize: Int):Observable<String>

  /**
   *活动中心已/未报名
   */
  @GET("tv/activity/applist")
  fun getContactList(@Query("userId") userId: String,@Query("curPage") curPage: Int,@Query("pageSize") pageSize: Int):Observable<String>

  /**
   *生活馆列表
   */

  @GET("tv/life/newlist")
  fun getLivingMuseumList(@Query("curPage") curPage: Int,@Query("pageSize") pageSize: Int):Observable<String>

  /**
   *生活馆详情
   */

  @GET("tv/life/detail")
  fun getLivingMuseumDetail(@Query("ID") id: String):Observable<String>

  /**
   *我的点赞，我的收藏
   */

  @GET("tv/collect/list")
  fun getCollectionList(@Query("userId") userId: String,@Query("type") type: Int,@Query("curPage") curPage: Int,@Query("pageSize") pageSize: Int):Observable<String>

  /**
   *点赞、收藏开关
   */

  @GET("tv/collect/switch")
  fun collect(@Query("userId") userId: String,@Query("type") type: String,@Query("entityId") entityId: String):Observable<String>

  /**
   *点赞、收藏开关
   */

  @GET("tv/like/switch")
  fun like(@Query("userId") userId: String,@Query("type") type: String,@Query("entityId") entityId: String):Observable<String>


  /**
   * 评论
   *
   */
  @POST("tv/show/comment/insert")
  fun insertStarComment(@Query("userId") userId: String, @Query("showId") showId: String, @Query("parentId") parentId: String, @Query("replyContent") replyContent: String): Observable<String>

  /**
   * 评论
   *
   */
  @POST("tv/subject/comment/insert")
  fun insertSubjectComment(@Query("userId") userId: String, @Query("subjectId") subjectId: String, @Query("parentId") parentId: String, @Query("replyContent") replyContent: String): Observable<String>

  /**
   * 帮助与反馈
   */
  @GET("tv/user/help")
  fun  getHelpAndFeedback():Observable<String>

  /**
   * 旧手机号验证
   */
  @GET("tv/user/oldPhone")
  fun  oldPhone(@Query("phone") phone: String, @Query("code") code: String):Observable<String>

  /**
   * 消息 add
   */
  @GET("tv/message/add")
  fun  addSms( @Query("userId") userId: String, @Query("type") type: String,@Query("content") content: String):Observable<String>

  /**
   * 消息 list
   */
  @GET("tv/message/list")
  fun  getSmsList( @Query("userId") userId: String,@Query("curPage") curPage: Int,@Query("pageSize") pageSize: Int):Observable<String>

  /**
   * 消息 delete
   */
  @GET("tv/message/delete")
  fun  deleteSms(@Query("id") id: String):Observable<String>

  /**
   * 消息 type
   */
  @GET("tv/message/messageType")
  fun  getMessageType():Observable<String>
}
