/*
 * Drives the emergency screens through their UI against the test server: the aid page's profile
 * fields, its four dial buttons, the go-home map link, the location SMS and the SMS shortcut, then
 * the template list's add, edit-mode delete, paging and send, and the contact screen. Three of the
 * tests log a user in and write profile fields with the server's updateUserInfo request before
 * opening a screen, so the screen reads them on load. aid builds that path up to an opened aid
 * page. click taps a view and returns the activity the tap started, or null. rows reads the
 * laid-out template rows, and add fills the add page.
 */
package cn.com.lorvavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.lorvavex.map.CustomLocationActivity;
import cn.com.lorvavex.ui.activity.EmergencyContactActivity;
import cn.com.lorvavex.ui.activity.EmergencySMSActivity;
import cn.com.lorvavex.ui.activity.MainActivity;

/** J12 emergency aid, J13 emergency SMS, J30 EmergencyContactActivity. */
public class EmergencyTest extends AppTest {
    /** A logged-in user with the given profile fields, on the emergency aid page opened from Home. */
    private static Activity aid(String phone, String profile) {
        // The returned id is the server's user ID; updateUserInfo always sets the nickname and
        // appends the caller's profile string as more query pairs, so profile must start with & or
        // be empty.
        String id = loggedIn(phone);
        get("tv/user/updateUserInfo?ID=" + id + "&nickName=" + enc("赵大爷") + profile);
        // MainActivity is opened only after the profile write, so the home fragment and the aid
        // page read the new fields.
        MainActivity main = main();
        idle();
        main.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.ll_emergency_aid).performClick();
        Activity aid = open(main);
        // The aid page is a generic host activity that names its fragment in the
        // param_fragment_name extra; the go-home and add pages are checked the same way.
        assertEquals("EmergencyAidFragment", aid.getIntent().getStringExtra("param_fragment_name"));
        // The profile arrives from the server after the page opens, so the nickname is awaited;
        // the callers' later text checks rely on that load having finished.
        waitFor("the user's data", () -> text(aid, R.id.tv_nick).equals("赵大爷"));
        return aid;
    }

    /**
     * Returns null when the tap started nothing, which is how the toast test tells a refused
     * shortcut.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void aidShowsTheUserCallsGoesHomeLocatesAndOpensSms() {
        // Address, contact, phone and the three health fields are all filled, so every shortcut
        // below has the data it needs.
        Activity aid = aid("13900012001", "&address=" + enc("交道口南大街1号") + "&contact=" + enc("王五")
                + "&phone=13900012999&gmy=" + enc("花粉") + "&history=" + enc("哮喘") + "&profile=" + enc("退休教师"));
        assertEquals("交道口南大街1号", text(aid, R.id.tv_address));
        assertEquals("王五:13900012999", text(aid, R.id.tv_emergency_contact_info));
        assertEquals("花粉|哮喘|退休教师", text(aid, R.id.tv_gmy) + "|" + text(aid, R.id.tv_history) + "|" + text(aid, R.id.tv_profile));

        // buttons and numbers are parallel arrays: the first-aid button must call 120, the alarm
        // 110, then 119 and 122, each with ACTION_CALL rather than a dialer.
        int[] buttons = {R.id.ll_first_aid, R.id.ll_alarm, R.id.ll_119, R.id.ll_122};
        String[] numbers = {"120", "110", "119", "122"};
        for (int i = 0; i < buttons.length; i++) {
            Intent call = click(aid, buttons[i]);
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:" + numbers[i], call.getDataString());
        }

        aid.findViewById(R.id.ll_yi_jian_go_home).performClick();
        Activity home = open(aid);
        assertEquals("YiJianGoHomeFragment", home.getIntent().getStringExtra("param_fragment_name"));
        assertEquals("交道口南大街1号", text(home, R.id.tv_home_address));
        Intent geo = click(home, R.id.btn_go_home);
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The address is put in a geo URI query with Uri.encode, so the Chinese text and spaces
        // survive; 0,0 leaves the position to the query.
        assertEquals("geo:0,0?q=" + android.net.Uri.encode("交道口南大街1号"), geo.getDataString());

        // Fine location is granted and GPS is given a last known fix at 39.94, 116.41 before the
        // location page opens, so the page has a position to put in the SMS body checked below.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.94);
        here.setLongitude(116.41);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        aid.findViewById(R.id.ll_yi_jian_location).performClick();
        Activity locate = open(aid);
        assertTrue(locate instanceof CustomLocationActivity);
        assertTrue(text(locate, R.id.tv_contact).contains("王五 13900012999"));
        Intent sms = click(locate, R.id.btn_send_location);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900012999", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("39.94"));

        // With a contact set, the SMS shortcut starts EmergencySMSActivity directly, carrying
        // contact and phone in a bundle extra named param.
        Intent toSms = click(aid, R.id.ll_emergency_sms);
        assertEquals(EmergencySMSActivity.class.getName(), toSms.getComponent().getClassName());
        assertEquals("王五", toSms.getBundleExtra("param").getString("contact"));
        assertEquals("13900012999", toSms.getBundleExtra("param").getString("phone"));
    }

    @Test
    public void aidWithoutAddressOrContactGivesTheToasts() {
        // Only a phone is written, no address or contact, so both shortcuts must start nothing and
        // leave a toast naming the missing field.
        Activity aid = aid("13900012002", "&phone=13900012998");
        assertNull(click(aid, R.id.ll_yi_jian_go_home));
        assertEquals("请完善居住地信息", ShadowToast.getTextOfLatestToast());
        assertNull(click(aid, R.id.ll_emergency_sms));
        assertEquals("请完善紧急联系人信息", ShadowToast.getTextOfLatestToast());
    }

    /** The rows of the SMS list as "type:content", laid out. */
    private static String rows(Activity sms) {
        // Reads the rows the RecyclerView has laid out as children, not the adapter count; the
        // idle first lets a just-changed list lay out, and callers also use it for that alone.
        RecyclerView list = sms.findViewById(R.id.mRecyclerView);
        idle();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            sb.append(((TextView) row.findViewById(R.id.tv_sms_name)).getText()).append(':')
                    .append(((TextView) row.findViewById(R.id.tv_sms_content)).getText()).append(';');
        }
        return sb.toString();
    }

    /** Adds one template through the add page opened from the list; type is the index in the type dialog, or -1. */
    private static void add(Activity sms, int type, String content) {
        // type indexes the items of the type dialog; -1 keeps the default 医疗急救, which the page
        // shows once its types have loaded.
        sms.findViewById(R.id.ll_add_sms).performClick();
        Activity add = open(sms);
        assertEquals("AddEmergencySmsFragment", add.getIntent().getStringExtra("param_fragment_name"));
        waitFor("the sms types", () -> text(add, R.id.tv_sms_type).equals("医疗急救"));
        if (type >= 0) {
            add.findViewById(R.id.rl_sms_type).performClick();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(type);
        }
        add.findViewById(R.id.ll_title_bar_more).performClick();
        assertEquals("请输入短信内容", ShadowToast.getTextOfLatestToast());   // an empty text is refused
        ((EditText) add.findViewById(R.id.et_emergency_sms_content)).setText(content);
        add.findViewById(R.id.ll_title_bar_more).performClick();
        // Saving finishes the add page; the caller then waits for the list to show the new
        // template.
        waitFor("the add page to close", add::isFinishing);
    }

    @Test
    public void smsTemplatesAreAddedListedDeletedAndSent() throws Exception {
        String id = loggedIn("13900013001");
        get("tv/user/updateUserInfo?ID=" + id + "&contact=" + enc("孙六") + "&phone=13900013999");
        // Here the aid page is opened through screen, with only a contact and phone set, rather
        // than through aid.
        Activity aid = screen("EmergencyAidFragment", "紧急救助");
        waitFor("the contact", () -> text(aid, R.id.tv_emergency_contact_info).equals("孙六:13900013999"));
        aid.findViewById(R.id.ll_emergency_sms).performClick();
        Activity sms = open(aid);

        // Index 1 of the type dialog is 火警, as the expected row shows; the list keeps templates in
        // the order added.
        add(sms, 1, "家里着火了");
        waitFor("the first template", () -> rows(sms).equals("火警:家里着火了;"));
        add(sms, -1, "我摔倒了");
        waitFor("both templates", () -> rows(sms).equals("火警:家里着火了;医疗急救:我摔倒了;"));

        sms.findViewById(R.id.ll_edit_sms).performClick();
        // Called only to lay the list out, so the first row's checkbox exists before it is tapped.
        rows(sms);
        ((RecyclerView) sms.findViewById(R.id.mRecyclerView)).getChildAt(0).findViewById(R.id.cb_sms_select).performClick();
        sms.findViewById(R.id.ll_delete_sms).performClick();
        waitFor("the deleted row to go", () -> rows(sms).equals("医疗急救:我摔倒了;"));
        // The server's own list confirms the delete reached it, not just the adapter: one record
        // is left, the second template.
        JSONArray left = new JSONObject(get("tv/message/list?userId=" + id + "&curPage=1&pageSize=20")).getJSONArray("object");
        assertEquals(1, left.length());
        assertEquals("我摔倒了", left.getJSONObject(0).getString("content"));

        sms.findViewById(R.id.ll_cancel_edit_sms).performClick();
        rows(sms);
        ((RecyclerView) sms.findViewById(R.id.mRecyclerView)).getChildAt(0).findViewById(R.id.fr_sms_send).performClick();
        // Sending asks for SEND_SMS; the test grants it and delivers the result by hand as the
        // system would, and only then does the confirm dialog appear.
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(sms).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        sms.onRequestPermissionsResult(shadowOf(sms).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_dialog_positive).performClick();
        // The positive button starts an SMS intent to the contact's phone with the row's template
        // as its body.
        Intent send = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("smsto:13900013999", send.getDataString());
        assertEquals("我摔倒了", send.getStringExtra("sms_body"));
    }

    @Test
    public void smsListLoadsTheNextPageNearItsEnd() {
        String id = loggedIn("13900013002");
        // 22 templates fill two pages of 20: page 1 shows 20 rows, page 2 adds the last 2.
        for (int i = 1; i <= 22; i++) get("tv/message/add?userId=" + id + "&type=1&content=" + enc("短信" + i));
        Activity sms = start(new Intent(RuntimeEnvironment.getApplication(), EmergencySMSActivity.class));
        RecyclerView list = sms.findViewById(R.id.mRecyclerView);
        waitFor("the first page", () -> count(list) == 20);
        server().failNext("tv/message/list");   // a failed page 2 is asked for again on the next scroll
        // Reaching the last row of page 1 asks for page 2, the request the server fails.
        row(list, 19);
        waitFor("the second page", () -> {
            // Each poll nudges the list one pixel and back, a fresh scroll that lets it ask for
            // page 2 again after the failure; polling ends when all 22 rows are there.
            list.scrollBy(0, -1);
            list.scrollBy(0, 1);
            return count(list) == 22;
        });
        assertTrue(texts(row(list, 21)).contains("短信22"));

        // A row checked in edit mode stays checked while its view is reused further down, and is deleted.
        sms.findViewById(R.id.ll_edit_sms).performClick();
        row(list, 0).findViewById(R.id.cb_sms_select).performClick();
        list.scrollBy(0, 100000);
        list.scrollBy(0, -100000);
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cb_sms_select)).isChecked());
        sms.findViewById(R.id.ll_delete_sms).performClick();
        waitFor("the checked row to go", () -> count(list) == 21);
        // Deleting 短信1 leaves 21 rows and moves 短信2 to the top.
        assertEquals("短信2", ((TextView) row(list, 0).findViewById(R.id.tv_sms_content)).getText().toString());
    }

    @Test
    public void contactScreenIsDeclaredAndListsWhatItsPresenterGives() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // PackageManager.getActivityInfo throws when the activity is not in the manifest, so this
        // assertion checks the declaration.
        assertNotNull(app.getPackageManager().getActivityInfo(
                new android.content.ComponentName(app, EmergencyContactActivity.class), 0));
        Activity contacts = start(new Intent(app, EmergencyContactActivity.class));
        RecyclerView list = contacts.findViewById(R.id.mRecyclerView);
        idle();
        // This screen lists its presenter's five items with no login or server data.
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(texts(contacts).contains("发送短信的内容1"));
        assertEquals("紧急短信", text(contacts, R.id.tv_title));

        // rows 2 and 5 are checked and deleted
        contacts.findViewById(R.id.ll_edit_sms).performClick();
        // Positions 1 and 4 are the second and fifth rows; deleting them leaves 3 rows, with 内容3
        // and 内容4 moved up to positions 1 and 2.
        row(list, 1).findViewById(R.id.cb_sms_select).performClick();
        row(list, 4).findViewById(R.id.cb_sms_select).performClick();
        contacts.findViewById(R.id.ll_delete_sms).performClick();
        idle();
        assertEquals(3, count(list));
        assertTrue(texts(row(list, 1)).contains("发送短信的内容3"));
        assertTrue(texts(row(list, 2)).contains("发送短信的内容4"));

        // 发送 on a row asks, then dials the contact's number
        contacts.findViewById(R.id.ll_cancel_edit_sms).performClick();
        row(list, 0).findViewById(R.id.fr_sms_send).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        contacts.onRequestPermissionsResult(shadowOf(contacts).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Unlike the template page, sending here confirms a call without a number in the text and
        // then starts ACTION_DIAL to 13000000000.
        assertTrue(dialogText().contains("确定拨打电话吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_dialog_positive).performClick();
        Intent dial = next(contacts);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13000000000", dial.getDataString());
    }
}
