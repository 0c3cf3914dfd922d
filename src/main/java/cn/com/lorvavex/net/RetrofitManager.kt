/*
 * Builds one Retrofit-backed ApiService when the object is first used and shares it through
 * service and getService. The Scalars converter is tried first, so String return types arrive as
 * raw text, and the RxJava 2 call adapter lets methods return Rx types.
 */
package cn.com.lorvavex.net

import cn.com.lorvavex.api.ApiService
import cn.com.lorvavex.api.UriConstant

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

import java.util.concurrent.TimeUnit

/**
 * 网络请求：Retrofit + OkHttp，返回的 JSON 文本由各 Presenter 自己解析
 */
object RetrofitManager {

  @JvmField
  val service: ApiService = getRetrofit().create(ApiService::class.java)

  fun getService(): ApiService = service

  private fun getRetrofit(): Retrofit = Retrofit.Builder()
      .baseUrl(UriConstant.BASE_URL)
      .client(getOkHttpClient())
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      // String 类型的返回值先由 Scalars 处理，其余交给 Gson
      .addConverterFactory(ScalarsConverterFactory.create())
      .addConverterFactory(GsonConverterFactory.create())
      .build()

  /**
   * Connecting, reading and writing each get sixty seconds before OkHttp fails the call with a
   * timeout.
   */
  private fun getOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
      .connectTimeout(60L, TimeUnit.SECONDS)
      .readTimeout(60L, TimeUnit.SECONDS)
      .writeTimeout(60L, TimeUnit.SECONDS)
      .build()
}
