/*
 * Supports a subject detail screen by loading the detail for a subject id and user id, paging
 * through that subject's comments and submitting comments, all via RetrofitManager.service with
 * SchedulerUtils.ioToMain().
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

/**
 * Arguments reach the service positionally, so their order must match the service's parameters;
 * since id and userId are both String, swapping them compiles.
 */
class SubjectDetailModel {
    /**
     * 请求专题详情
     */
    fun requestSubjectDetailt(id: String, userId: String): Observable<String> =
            RetrofitManager.service.getSubjectDetail(id, userId)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * 请求评论列表
     */
    fun requestCommentList(subjectId: String, pageNo: Int, pageSize: Int): Observable<String> =
            RetrofitManager.service.getSubjectCommentList(subjectId, pageNo, pageSize)
                    .compose(SchedulerUtils.ioToMain())


    /**
     * 提交评论
     */
    fun insertComment(userId: String, subjectId: String, parentId: String, replyContent: String): Observable<String> =
            RetrofitManager.service.insertSubjectComment(userId, subjectId, parentId, replyContent)
                    .compose(SchedulerUtils.ioToMain())
}
