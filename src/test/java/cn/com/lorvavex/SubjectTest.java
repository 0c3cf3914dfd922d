/*
 * Covers 热门话题, the second tab of the activities screen: a paged topic list, the topic detail with
 * comments and replies, and the all-comments screen whose input bar posts and reloads. The first
 * test walks through all of it logged in. The second checks the login redirect and the refusal of
 * empty or too-short comments, and confirms that nothing was stored.
 */
package cn.com.lorvavex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.lorvavex.mvp.model.bean.CommentBean;
import cn.com.lorvavex.ui.activity.MainActivity;
import cn.com.lorvavex.ui.activity.SubjectDetailActivity;

/** J21: 热门话题 (SubjectListFragment), the topic detail, comments, replies and all comments with paging. */
public class SubjectTest extends ContentTest {

    /**
     * Text of the comment list as one string, so waits can look for a comment by its words.
     */
    private static String comments(Activity a) {
        return texts(a.findViewById(R.id.lv_comment));
    }

    /**
     * Fills the bottom input of the all-comments screen and presses send.
     */
    private static void send(Activity a, String text) {
        ((TextView) a.findViewById(R.id.message_input_text)).setText(text);
        a.findViewById(R.id.message_send_button).performClick();
    }

    @Test
    public void listPagesAndDetailTakesCommentReplyAndAllComments() {
        String user = loggedIn("13900001108");
        MainActivity main = activitiesTab();
        tab(main, R.id.tl_5, 1);
        waitFor("the topics", () -> texts(main).contains("我家门口的变化"));
        Fragment topics = child(main.getSupportFragmentManager().findFragmentByTag("activities"), 1);
        // Page 1 of topics is five rows with no banner row; page 2 adds one, making 6.
        assertEquals(5, count(topics.getView().findViewById(R.id.mRecyclerView)));
        pullUpAfterAFailure(main, topics.getView().findViewById(R.id.mRefreshLayout), "tv/subject/list");
        waitFor("page 2", () -> count(topics.getView().findViewById(R.id.mRecyclerView)) == 6);
        // The last topic, which no one has joined yet, shows no count, not that of the row it reuses.
        RecyclerView first = topics.getView().findViewById(R.id.mRecyclerView);
        first.scrollBy(0, 100000);
        assertEquals("", ((TextView) row(first, 5).findViewById(R.id.tv_jion_num)).getText().toString());
        recreateView(topics);   // a new view shows the loaded rows again
        RecyclerView list = topics.getView().findViewById(R.id.mRecyclerView);
        // Six rows in the new view mean it shows both loaded pages again, not only page 1.
        waitFor("the rows again", () -> count(list) == 6 && texts(list).contains("开始"));

        tapRow(list, "我家门口的变化");
        Activity detail = open(main);
        waitFor("the topic and its comments", () -> comments(detail).contains("门口新修了花园"));
        assertTrue(texts(detail).contains("说说你家门口这些年的变化"));
        detail.findViewById(R.id.rl_my_commet).performClick();
        answer(R.id.et_comment_dialog_content, "门前种了一排银杏", R.id.tv_comment_dialog_positive);
        waitFor("the new comment", () -> comments(detail).contains("门前种了一排银杏"));
        ((ListView) detail.findViewById(R.id.lv_comment)).getChildAt(0).findViewById(R.id.rl_user_info).performClick();
        answer(R.id.et_comment_dialog_content, "秋天一定很美", R.id.tv_comment_dialog_positive);
        waitFor("the reply", () -> comments(detail).contains("秋天一定很美"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.tv_comment_more).performClick();
        Activity all = open(detail);
        ListView lv = all.findViewById(R.id.lv_comment);
        waitFor("all comments", () -> lv.getCount() == 10);
        assertTrue(texts(all).contains("话题评论"));
        pullUpAfterAFailure(all, all.findViewById(R.id.mRefreshLayout), "tv/subject/comment/show/SJ1");
        // Ten comments on page 1 and four on page 2 make 14.
        waitFor("page 2 of the comments", () -> lv.getCount() == 14);
        send(all, "我也来说两句");
        // Sending reloads from page 1: back to ten rows, with the new comment first and the
        // earlier reply second.
        waitFor("the list again from page 1", () -> lv.getCount() == 10
                && "我也来说两句".equals(((CommentBean) lv.getItemAtPosition(0)).getReplyContent()));
        CommentBean reply = (CommentBean) lv.getItemAtPosition(1);
        assertEquals("秋天一定很美 用户1108", reply.getReplyContent() + " " + reply.getRzUser().getNickName());
        // With a page size of three, the user's id must be among the first stored comments, so the
        // post reached the server.
        assertTrue(get("tv/subject/comment/show/SJ1?curPage=1&pageSize=3").contains(user));
    }

    @Test
    public void anEmptyOrShortCommentIsRefusedAndLoggedOutGoesToLogin() {
        Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), SubjectDetailActivity.class)
                .putExtra("param_title", "热门话题").putExtra("param_type", 0).putExtra("param_url", "SJ2"));
        waitFor("the topic", () -> texts(detail).contains("大家来聊聊话题2"));
        detail.findViewById(R.id.rl_my_commet).performClick();
        // Logged out, the comment entry starts LoginActivity instead of opening the dialog.
        assertEquals("LoginActivity", target(next(detail)));

        loggedIn("13900001109");
        detail.findViewById(R.id.rl_my_commet).performClick();
        answer(R.id.et_comment_dialog_content, "", R.id.tv_comment_dialog_positive);
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.tv_comment_more).performClick();
        Activity all = open(detail);
        send(all, "嗯嗯");
        // Two characters are too few on this screen as well, and the server's comment list for SJ2
        // stays empty.
        assertEquals("内容太少!", ShadowToast.getTextOfLatestToast());
        waitFor("requests done", () -> true);
        assertTrue(get("tv/subject/comment/show/SJ2?curPage=1&pageSize=10").contains("\"object\":[]"));
    }
}
