/*
 * Robolectric tests that reach account screens from the Me tab as a user would, then check both
 * what the screens show and what the test server stores. Server answers arrive asynchronously, so
 * each tap that starts a request is followed by a waitFor on a visible result. The signed-in
 * account is read back from the stored SP_USER_ID to look up its server record. Each test opens Me
 * with its own phone number, so its server account shares no state with another test's account.
 * The upload tests also fetch fixture images from the server's files path.
 */
package cn.com.lorvavex;

import static cn.com.lorvavex.LoginTest.code;
import static cn.com.lorvavex.LoginTest.toast;
import static cn.com.lorvavex.LoginTest.type;
import static cn.com.lorvavex.LoginTest.user;
import static cn.com.lorvavex.LoginTest.weChatAnswers;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import cn.com.lorvavex.ui.activity.EditAccountActivity;
import cn.com.lorvavex.ui.activity.EditMyInfoActivity;
import cn.com.lorvavex.ui.activity.MainActivity;
import cn.com.lorvavex.ui.activity.PhotoViewActivity;
import cn.com.lorvavex.ui.activity.SettingsActivity;
import cn.com.lorvavex.ui.activity.StarPhotoTextDetailActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * J6 settings, J7 personal info, J8 the avatar and the image preview, J9 the phone change: each
 * opened from the Me tab as the user opens it.
 */
public class AccountTest extends AppTest {
    /** Me -> 设置 */
    private static Activity settings(MainActivity main) {
        main.findViewById(R.id.rl_my_settings).performClick();
        return open(main);
    }

    /**
     * Fetches a fixture file from the server's /files/ path; its bytes are used both as upload
     * content and as the reference that stored files are compared with.
     */
    private static byte[] served(String file) throws Exception {
        try (InputStream in = new URL(server().url() + "/files/" + file).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void settingsOpensItsPagesAndBindsWeChat() throws Exception {
        String phone = "13900000941";
        Activity settings = settings(AppStartTest.meTab(phone));
        // A fresh account has no WeChat yet: Me passes an empty openId, and the row offers
        // binding.
        assertEquals("", settings.getIntent().getStringExtra("openId"));
        assertEquals("绑定微信", text(settings, R.id.tv_account_bind_wechat));
        settings.findViewById(R.id.rl_personal_information_editor).performClick();
        assertEquals(EditMyInfoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.rl_account_security_settings).performClick();
        assertEquals(EditAccountActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        View loading = settings.findViewById(R.id.layout_loading);
        settings.findViewById(R.id.rl_account_bind_wechat).performClick();
        // The loading layer shows while the WeChat answer is pending.
        assertEquals(View.VISIBLE, loading.getVisibility());
        // A cancelled answer must hide the loading layer again and bind nothing.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        waitFor("loading hidden after the cancel", () -> loading.getVisibility() == View.GONE);
        settings.findViewById(R.id.rl_account_bind_wechat).performClick();
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-941");
        // After a successful answer the label turns to the rebinding text and the loading layer is
        // gone.
        waitFor("the binding", () -> text(settings, R.id.tv_account_bind_wechat).equals("换绑微信"));
        assertEquals(View.GONE, loading.getVisibility());
        String id = prefs().getString(Constants.SP_USER_ID, "");
        // The wxId stored by the first binding, kept so the rebinding can be shown to replace it.
        String first = user(id).getString("wxId");

        // Me now knows the WeChat: settings offer the rebinding
        Activity again = settings(AppStartTest.meTab(phone));
        // A new Me tab now passes the bound wxId as openId, and settings switch to rebinding.
        assertEquals(first, again.getIntent().getStringExtra("openId"));
        assertEquals("换绑微信", text(again, R.id.tv_account_bind_wechat));
        again.findViewById(R.id.rl_account_bind_wechat).performClick();
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-942");
        // Rebinding with a different code must leave a different wxId on the server.
        waitFor("the rebinding", () -> !user(id).optString("wxId").equals(first));

        // another account cannot take that WeChat
        Activity other = settings(AppStartTest.meTab("13900000943"));
        other.findViewById(R.id.rl_account_bind_wechat).performClick();
        // This code is by now bound to the earlier account, so the second account is refused: the
        // toast shows, the label is unchanged, and its record gets no wxId.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-942");
        toast("该微信已绑定其他账号");
        assertEquals("绑定微信", text(other, R.id.tv_account_bind_wechat));
        assertFalse(user(prefs().getString(Constants.SP_USER_ID, "")).has("wxId"));

        // started without the openId extra, settings offer the binding
        Activity bare = start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        assertEquals("绑定微信", text(bare, R.id.tv_account_bind_wechat));
    }

    @Test
    public void aWeChatAnswerAfterSettingsClosedIsDropped() throws Exception {
        Activity settings = settings(AppStartTest.meTab("13900000944"));
        settings.findViewById(R.id.rl_account_bind_wechat).performClick();
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-944");
        settings.finish();   // the user leaves before WeChat's answer is in
        // The condition only becomes true 2000 ms from now, so this waitFor is a two-second pause
        // in which a late answer would have reached the server.
        long until = System.currentTimeMillis() + 2000;
        waitFor("WeChat's late answer", () -> System.currentTimeMillis() > until);
        // The answer came after the screen closed, so the account must still have no wxId.
        assertFalse(user(prefs().getString(Constants.SP_USER_ID, "")).has("wxId"));
    }

    /** Opens the text dialog of row, types text and confirms; returns the dialog. */
    private static Dialog input(Activity a, int row, String text) {
        a.findViewById(row).performClick();
        // The newest dialog is the one the row's click just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_input_text_dialog_content)).setText(text);
        d.findViewById(R.id.tv_input_text_dialog_positive).performClick();
        return d;
    }

    @Test
    public void personalInfoEditsEachFieldAndSaves() throws Exception {
        MainActivity main = AppStartTest.meTab("13900000951");
        Activity settings = settings(main);
        settings.findViewById(R.id.rl_personal_information_editor).performClick();
        Activity edit = open(settings);
        // Waits for the account loaded from the server before any field is edited.
        waitFor("the user", () -> text(edit, R.id.tv_name).equals("用户0951"));

        Dialog name = input(edit, R.id.rl_name, "张");
        // A single character is refused: the too-short toast shows and the dialog stays open for
        // another try.
        assertEquals("输入内容太少!", ShadowToast.getTextOfLatestToast());
        assertTrue(name.isShowing());
        ((TextView) name.findViewById(R.id.et_input_text_dialog_content)).setText("张  三丰");
        name.findViewById(R.id.tv_input_text_dialog_positive).performClick();
        assertFalse(name.isShowing());
        // The two spaces typed in "张  三丰" come back as one, both on screen and later on the
        // server.
        assertEquals("张 三丰", text(edit, R.id.tv_name));
        edit.findViewById(R.id.rl_blood).performClick();
        // The third item in the blood-type dialog is AB.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_item3).performClick();
        assertEquals("AB", text(edit, R.id.tv_blood));
        // An empty address still closes the dialog and puts the placeholder text on the screen.
        assertFalse(input(edit, R.id.rl_address, "").isShowing());   // an empty text takes the placeholder
        assertEquals("暂时不写", text(edit, R.id.tv_address));
        input(edit, R.id.rl_address, "东城区东四十条");
        input(edit, R.id.rl_gmy, "花粉");
        input(edit, R.id.ll_history, "无");
        input(edit, R.id.ll_profile, "喜欢京剧");
        type(edit, R.id.et_age, "35");
        ((RadioButton) edit.findViewById(R.id.rb_male)).setChecked(true);
        type(edit, R.id.et_emergency_contact, "李四");
        // Spaces typed in the phone number are dropped: "139 0000 9999" is stored as 13900009999.
        type(edit, R.id.et_emergency_contact_phone, "139 0000 9999");
        edit.findViewById(R.id.ll_title_bar_more).performClick();
        // The screen finishing is the sign that the save is done.
        waitFor("the save", edit::isFinishing);

        JSONObject u = user(prefs().getString(Constants.SP_USER_ID, ""));
        JSONObject info = u.getJSONObject("userInfo");
        assertEquals("张 三丰", u.getString("nickName"));
        // All nine userInfo fields are joined in a fixed order, so a mismatch shows the whole
        // stored record at once.
        assertEquals("AB|man|35|东城区东四十条|花粉|无|喜欢京剧|李四|13900009999", String.join("|", info.getString("blood"),
                info.getString("sex"), info.getString("age"), info.getString("address"), info.getString("gmy"),
                info.getString("history"), info.getString("profile"), info.getString("contact"), info.getString("phone")));
        // Me and the name card show the change
        waitFor("Me refreshed", () -> texts(main).contains("张 三丰 | 东城区东四十条"));
        main.findViewById(R.id.rl_electronic_name_card).performClick();
        Activity card = open(main);
        waitFor("the name card", () -> texts(card).contains("张 三丰"));
        String shown = texts(card);
        // The card joins age and blood type ("35岁  AB型血") and puts the contact's name and phone on
        // one line.
        for (String s : new String[]{"35岁  AB型血", "东城区东四十条", "李四 13900009999", "花粉", "喜欢京剧"})
            assertTrue(shown, shown.contains(s));
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        // Before the UI flow, avatar.png is uploaded straight to the photo endpoint, so the
        // account has an old photo that must change.
        String id = serverUser("13900000961");
        new OkHttpClient().newCall(new Request.Builder().url(server().url() + "/meepo_salt/tv/user/updateUserPhoto")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("ID", id)
                        .addFormDataPart("file", "a.png", RequestBody.create(MediaType.parse("image/png"), served("avatar.png")))
                        .build()).build()).execute().close();
        String oldPhoto = user(id).getJSONObject("userInfo").getString("photo");
        Uri picture = galleryPicture();

        MainActivity main = AppStartTest.meTab("13900000961");
        main.findViewById(R.id.iv_avatar).performClick();
        PhotoViewActivity photo = open(main);
        // The preview receives the current photo URL as param_data inside param_bundle.
        assertEquals(oldPhoto, photo.getIntent().getBundleExtra("param_bundle").getString("param_data"));
        assertEquals("头像预览", text(photo, R.id.tv_title));
        // In avatar mode the avatar view is visible and the bar offers the 修改 action.
        assertEquals(View.VISIBLE, photo.findViewById(R.id.iv_avatar).getVisibility());
        assertEquals("修改", text(photo, R.id.tv_title_bar_more));
        photo.findViewById(R.id.ll_title_bar_more).performClick();
        // A permission result with empty arrays, as when the request is interrupted; the flow must
        // get past it and still act on the real result that follows.
        photo.onRequestPermissionsResult(101, new String[0], new int[0]);   // an interrupted request: no results
        String newPhoto = pickCropAndUpload(photo, picture, id);
        assertNotEquals(oldPhoto, newPhoto);
        meShows(main, newPhoto);
    }

    /** The screen shows the cropped file through ImageView.setImageURI, which decodes it natively. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromPersonalInfoIsUploadedAndShownOnMe() throws Exception {
        Uri picture = galleryPicture();
        MainActivity main = AppStartTest.meTab("13900000962");
        Activity settings = settings(main);
        settings.findViewById(R.id.rl_personal_information_editor).performClick();
        Activity edit = open(settings);
        waitFor("the user", () -> text(edit, R.id.tv_name).equals("用户0962"));
        edit.findViewById(R.id.iv_avatar).performClick();
        // Same pick, crop and upload as the avatar test, reached here from personal info; the
        // upload is checked against the signed-in account's id.
        String newPhoto = pickCropAndUpload(edit, picture, prefs().getString(Constants.SP_USER_ID, ""));
        // back sends 1007: Me fetches the user again
        edit.findViewById(R.id.ll_title_bar_back).performClick();
        meShows(main, newPhoto);
    }

    /** A picture in the gallery; returns its content Uri. */
    private static Uri galleryPicture() throws Exception {
        // Inserts a gallery row, then writes a real PNG to the file path MediaStore returns for
        // it, so the picture selector has one decodable image.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "park.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri picture = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        String path;
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(picture, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        // The folder of the DATA path may not exist yet, so it is created before writing.
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), served("banner.png"));
        return picture;
    }

    /**
     * From the avatar tap on host: allows storage, picks the picture, answers uCrop with a cropped file, waits
     * for the upload; returns the photo the server then holds for the user id, checked to be that file.
     */
    private static String pickCropAndUpload(Activity host, Uri picture, String id) throws Exception {
        // the host asks for the storage permission; the user allows it
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(host).getNextStartedActivity();
        // Granted on the application so later permission checks pass, then delivered with request
        // code 101, the same code as the interrupted call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Peeked rather than taken, so open can start the selector while the same intent stays at
        // hand for receiveResult.
        Intent pick = shadowOf(host).peekNextStartedActivity();
        Activity selector = open(host);
        GridView grid = selector.findViewById(R.id.gv_images);
        // Only the one picture added by galleryPicture is listed.
        assertEquals(1, grid.getCount());
        grid.performItemClick(null, 0, 0);
        assertTrue(selector.isFinishing());
        // The selector's result code and data go back to the host as the answer to the pick
        // intent.
        shadowOf(host).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        // uCrop gets the picture's content Uri; it answers with the cropped file
        Intent crop = shadowOf(host).getNextStartedActivity();
        // The crop intent must carry the same content Uri that galleryPicture returned.
        assertEquals(picture, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        byte[] cropped = served("cover.png");
        // cover.png's bytes are written to the output path the crop intent names, and a RESULT_OK
        // answer for a square 100 by 100 image is delivered.
        Files.write(new File(out.getPath()).toPath(), cropped);
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out)
                .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, 1f)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 100).putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 100));
        toast("上传成功");
        String newPhoto = user(id).getJSONObject("userInfo").getString("photo");
        // The stored photo URL's last segment names the served file, so ".../files/x.png" gives
        // "x.png", and its bytes must equal the cropped bytes.
        assertArrayEquals(cropped, served(newPhoto.substring(newPhoto.lastIndexOf('/') + 1)));
        return newPhoto;
    }

    /** Me fetched the user again and shows the new avatar: tapping it previews the new photo. */
    private static void meShows(MainActivity main, String newPhoto) {
        // Each try taps the avatar and takes the intent it started; no start, or an older photo,
        // fails this try and waitFor tries again.
        waitFor("Me with the new avatar", () -> {
            main.findViewById(R.id.iv_avatar).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            return next != null && newPhoto.equals(next.getBundleExtra("param_bundle").getString("param_data"));
        });
    }

    @Test
    public void photoPreviewShowsTheImage() throws Exception {
        // Star detail ST4 is built directly; tapping its cover opens the preview screen in plain
        // image mode.
        Activity star = Robolectric.buildActivity(StarPhotoTextDetailActivity.class,
                new Intent().putExtra(Constants.BUNDLE_STAR_ID, "ST4")).setup().get();
        waitFor("the star", () -> texts(star).contains("民星风采4"));
        star.findViewById(R.id.iv_star_photo_text_cover).performClick();
        Activity preview = open(star);
        Bundle b = preview.getIntent().getBundleExtra("param_bundle");
        assertTrue(b.getString("param_data").endsWith("/files/cover.png"));
        assertEquals("图片预览", text(preview, R.id.tv_title));
        // In image mode the avatar view is hidden and the bar action is not visible.
        assertEquals(View.GONE, preview.findViewById(R.id.iv_avatar).getVisibility());
        assertNotEquals(View.VISIBLE, preview.findViewById(R.id.ll_title_bar_more).getVisibility());
        SubsamplingScaleImageView image = preview.findViewById(R.id.subsamplingScaleImageView);
        assertEquals(View.VISIBLE, image.getVisibility());
        // hasImage turns true once the subsampling view has decoded the served cover.
        waitFor("the image", image::hasImage);
    }

    @Test
    public void phoneChangeChecksBothNumbers() throws Exception {
        String old = "13900000971", fresh = "13900000972";
        Activity settings = settings(AppStartTest.meTab(old));
        String id = prefs().getString(Constants.SP_USER_ID, "");
        settings.findViewById(R.id.rl_account_security_settings).performClick();
        Activity edit = open(settings);
        waitFor("the old number panel", () -> edit.findViewById(R.id.ll_old_account).getVisibility() == View.VISIBLE);
        assertEquals("修改手机号", text(edit, R.id.tv_title));
        assertEquals(View.GONE, edit.findViewById(R.id.ll_new_account).getVisibility());
        String code = code(edit, R.id.xet_old_account, R.id.tv_old_reg_getcode, old);
        // The wrong code always differs from the real one: "1111" when the real code is "0000",
        // otherwise "0000".
        type(edit, R.id.xet_old_reg_code, code.equals("0000") ? "1111" : "0000");
        edit.findViewById(R.id.btn_submit_old).performClick();
        toast("验证码错误");
        // A wrong code keeps the old-number panel on screen.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_old_account).getVisibility());
        type(edit, R.id.xet_old_reg_code, code);
        edit.findViewById(R.id.btn_submit_old).performClick();
        waitFor("the new number panel", () -> edit.findViewById(R.id.ll_new_account).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, edit.findViewById(R.id.ll_old_account).getVisibility());

        // The new number needs its own code, fetched for it the same way.
        type(edit, R.id.xet_new_reg_code, code(edit, R.id.xet_new_account, R.id.tv_new_reg_getcode, fresh));
        edit.findViewById(R.id.btn_submit_new).performClick();
        waitFor("the change", edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The account keeps its id: the server now lists the new number as its username and maps
        // that number to the same id.
        assertEquals(fresh, user(id).getString("username"));
        assertEquals(id, serverUser(fresh));
    }
}
