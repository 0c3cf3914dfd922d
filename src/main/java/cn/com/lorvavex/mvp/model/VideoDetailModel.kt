/*
 * Gathers the calls a video detail screen uses: star detail, collect and like actions, plus the
 * star comment list and comment submission, each a stateless pass-through to
 * RetrofitManager.service with SchedulerUtils.ioToMain() applied.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class VideoDetailModel {
    /**
     * Takes userId before id and hands them to getStarDetail positionally; both are String, so
     * swapped arguments at a call site still compile.
     */
    fun getStarDetail(userId: String, id: String): Observable<String> =
            RetrofitManager.service.getStarDetail(userId, id)
                    .compose(SchedulerUtils.ioToMain())

    fun collect(userId: String, type: String, id: String): Observable<String> =
            RetrofitManager.service.collect(userId, type, id)
                    .compose(SchedulerUtils.ioToMain())

    fun like(userId: String, type: String, id: String): Observable<String> =
            RetrofitManager.service.like(userId, type, id)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * 请求评论列表
     */
    fun requestCommentList(subjectId: String, pageNo: Int, pageSize: Int): Observable<String> =
            RetrofitManager.service.getStarCommentList(subjectId, pageNo, pageSize)
                    .compose(SchedulerUtils.ioToMain())


    /**
     * 提交评论
     */
    fun insertComment(userId: String, subjectId: String, parentId: String, replyContent: String): Observable<String> =
            RetrofitManager.service.insertStarComment(userId, subjectId, parentId, replyContent)
                    .compose(SchedulerUtils.ioToMain())
}
