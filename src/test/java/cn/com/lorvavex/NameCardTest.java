/*
 * Checks the electronic name card end to end. Each test stores profile fields on the server
 * through tv/user/updateUserInfo, opens the card and compares each view with what was stored. The
 * first test also opens the editor from the title bar, changes the server record and sends 1007 on
 * RxBus, which must make the already open card fetch again. The second test covers fields left
 * unset.
 */
package cn.com.lorvavex;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;

import cn.com.lorvavex.rxbus.RxBus;
import cn.com.lorvavex.ui.activity.EditMyInfoActivity;
import cn.com.lorvavex.ui.activity.MainActivity;

/** J11: the electronic name card from tv/user/getUserInfo, its edit entry and the 1007 reload. */
public class NameCardTest extends AppTest {
    @Test
    public void cardShowsTheUserOpensTheEditorAndReloadsOn1007() {
        String id = loggedIn("13900011001");
        get("tv/user/updateUserInfo?ID=" + id + "&nickName=" + enc("李大姐") + "&age=30&blood=A&address=" + enc("西四北三条")
                + "&contact=" + enc("李强") + "&phone=13900011999&gmy=" + enc("青霉素") + "&history=" + enc("高血压")
                + "&profile=" + enc("爱唱京剧"));
        MainActivity main = main();
        meTab(main).findViewById(R.id.rl_electronic_name_card).performClick();
        Activity card = open(main);
        waitFor("the card", () -> text(card, R.id.tv_nick).equals("李大姐"));
        // Age and blood type share one view, joined by two spaces: "30岁" plus "A型血".
        assertEquals("30岁  A型血", text(card, R.id.tv_personal_infomation));
        assertEquals("西四北三条", text(card, R.id.tv_address));
        assertEquals("李强 13900011999", text(card, R.id.tv_emergency_contact));
        assertEquals("青霉素", text(card, R.id.tv_gmy));
        assertEquals("高血压", text(card, R.id.tv_history));
        assertEquals("爱唱京剧", text(card, R.id.tv_profile));

        card.findViewById(R.id.ll_title_bar_more).performClick();
        Activity edit = open(card);
        assertTrue(edit instanceof EditMyInfoActivity);
        waitFor("the editor", () -> texts(edit).contains("李大姐"));

        get("tv/user/updateUserInfo?ID=" + id + "&nickName=" + enc("李二姐") + "&blood=B");
        // Nothing else tells the open card to fetch again; without this event it keeps 李大姐 and the
        // wait below times out.
        RxBus.get().send(1007);
        waitFor("the reloaded card", () -> text(card, R.id.tv_nick).equals("李二姐"));
        assertEquals("30岁  B型血", text(card, R.id.tv_personal_infomation));
    }

    @Test
    public void missingBloodTypeAndContactNameShowWhatIsThere() {
        String id = loggedIn("13900011002");
        get("tv/user/updateUserInfo?ID=" + id + "&age=62&phone=13900011998");
        Activity card = screen("ElectronicNameCardFragment", "电子名片");
        // With no blood type the line is just "62岁", with no trailing separator; with no contact
        // name the contact line is only the phone number.
        waitFor("the card", () -> text(card, R.id.tv_personal_infomation).equals("62岁"));
        assertEquals("13900011998", text(card, R.id.tv_emergency_contact));
    }
}
