/*
 * Pages through the comment list of a star subject and submits new comments, both through
 * RetrofitManager.service with SchedulerUtils.ioToMain() applied.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

/**
 * VideoDetailModel makes these same two service calls, so a change to either endpoint affects both
 * classes.
 */
class StarCommentListModel {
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
