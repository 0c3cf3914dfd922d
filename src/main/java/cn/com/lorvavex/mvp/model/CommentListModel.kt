/*
 * Reads and writes comments on a subject: requestCommentList fetches one page for subjectId, and
 * insertComment posts a reply under parentId, both as String Observables.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class CommentListModel {

    fun requestCommentList(subjectId: String, pageNo: Int, pageSize: Int): Observable<String> {

        return RetrofitManager.service
                .getSubjectCommentList(subjectId, pageNo, pageSize)
                .compose(SchedulerUtils.ioToMain())
    }


    /**
     * All four values are forwarded unchanged, so empty ids or empty content reach the service as
     * given.
     */
    fun insertComment(userId: String, subjectId: String, parentId: String, replyContent: String): Observable<String> {

        return RetrofitManager.service
                .insertSubjectComment(userId, subjectId, parentId, replyContent)
                .compose(SchedulerUtils.ioToMain())
    }
}
