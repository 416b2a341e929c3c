/*
 * Drives the account screens with Robolectric against the HTTP server from StandInTest, then
 * checks both the widgets and what the server and SpManager hold afterwards. Each test builds a
 * screen through open(), fills fields with type() and taps with click(), which idles the main
 * looper after every tap so the next tap is taken; idleUntil holds a test until a response has
 * shown up on screen. A screen started for a result is built from the recorded Intent, and its
 * result is delivered back by handBack, so a chain of such screens is unwound innermost first.
 * Verification codes, users and orders are read from server.codes, server.list and server.user.
 */
package com.cn.altara.ui.user;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSONObject;
import com.cn.altara.R;
import com.cn.altara.StandInTest;
import com.cn.altara.dialog.VipPayDialog;
import com.cn.altara.ui.common.SelPhotosActivity;
import com.cn.altara.ui.main.MainActivity;
import com.cn.altara.ui.setting.SettingActivity;
import com.cn.belrovio.manager.SpManager;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;

/** The account jobs through their screens against the stand-in: register, log in, reset, profile, Me, log out, SMS. */
public class AccountTest extends StandInTest {
    /**
     * U1 is the phone of the existing user u1, the phone login("u1", U1) pairs with that uuid; NEW
     * has no account, which is why logging in with it leads to the register prompt.
     */
    private static final String U1 = "13800138000", NEW = "13700137000";

    /**
     * Runs before every test so any screen that listens for incoming SMS holds the permission; the
     * SMS test depends on it.
     */
    @Before
    public void smsAllowed() {
        shadowOf(app()).grantPermissions("android.permission.RECEIVE_SMS", "android.permission.READ_SMS");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The same SpManager the app uses, so a test sees the login state and cached user the screens
     * saved.
     */
    private static SpManager sp() {
        return SpManager.getInstance(app());
    }

    /**
     * setup() takes the activity through create, start and resume; a null Intent makes Robolectric
     * use a default one for that class.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Sets the text directly, which still fires the field's text watchers, so buttons whose
     * enabled state follows the input update at once.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A tap; then a frame passes (ButterKnife takes one click a frame). */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Searches the decor view so any view in the activity's window is found.
     */
    private static void click(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
    }

    /**
     * The picker is whatever dialog was shown last; column 0 keeps the current selection,
     * otherwise the NumberPicker with that id is set first. For example confirm(R.id.options1, 1)
     * picks the second entry of the first column, which the registration test later finds stored
     * as sex 2.
     */
    private static void confirm(int column, int value) {
        Dialog picker = ShadowDialog.getLatestDialog();
        if (column != 0) {
            ((NumberPicker) picker.findViewById(column)).setValue(value);
        }
        // Going through btnSubmit's root view makes click() search the dialog's window, not an
        // activity's.
        click(picker.findViewById(R.id.btnSubmit).getRootView(), R.id.btnSubmit);
    }

    /**
     * Waits rather than asserts, since the toast only appears once the server's answer is handled.
     */
    private static void toastIs(String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The last code the stand-in sent to phone for this SMS type. */
    private String code(String phone, int type) {
        // Keys have the form phone/type/ with an empty last part, so code(NEW, 1) reads
        // "13700137000/1/"; it returns null when no code of that type was sent, which the login
        // test relies on.
        return server.codes.get(phone + "/" + type + "/");
    }

    /**
     * Scans the server's users by phone and returns null when none matches.
     */
    private JSONObject user(String phone) {
        return server.list("users").stream().filter(u -> phone.equals(u.getString("phone"))).findFirst().orElse(null);
    }

    /** The result screen gave back to the one that started it for that result. */
    private static void handBack(Activity to, IntentForResult started, Activity screen) {
        // Passes the Intent that started the screen, so Robolectric matches it to the request code
        // and calls the starter's onActivityResult with the finished screen's code and data.
        shadowOf(to).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void registerThenCompleteTheProfileWithAPicturePickedAndUploaded() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        type(register, R.id.et_phone, NEW);
        click(register, R.id.tv_send_code);
        // The countdown only starts once sending succeeded, so by then the code is stored and the
        // next line can read it.
        idleUntil(() -> text(register, R.id.tv_send_code).equals("重新获取(59s)"));
        // Codes sent from the register screen are stored under type 1.
        type(register, R.id.et_code, code(NEW, 1));
        type(register, R.id.et_psw, "abc123");
        click(register, R.id.btv_submit);
        idleUntil(register::isFinishing);
        toastIs("注册成功");
        // The server holds the password exactly as typed, and the uuid saved locally shows the new
        // user is logged in.
        assertEquals("abc123", user(NEW).getString("password"));
        assertEquals(user(NEW).getString("uuid"), sp().getUser().uuid);

        // Built from the Intent register started, so the profile screen gets the extras it was
        // given.
        FirstCompleteInfoActivity info = open(FirstCompleteInfoActivity.class, shadowOf(register).getNextStartedActivity());
        // A 320x320 PNG in the public pictures folder gives the image grid one picture to list at
        // position 0.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "head.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(info, R.id.iv_head);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 相册
        // The profile screen starts SelPhotosActivity for a result, which in turn starts
        // ImageGridActivity for a result.
        IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        SelPhotosActivity photos = open(SelPhotosActivity.class, pick.intent);
        IntentForResult grid = shadowOf(photos).getNextStartedActivityForResult();
        ImageGridActivity picker = open(ImageGridActivity.class, grid.intent);
        // The AdapterView is the second child of the grid screen's layout root; tapping position 0
        // picks the one picture written above.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((AdapterView<?>) root.getChildAt(1)).performItemClick(null, 0, 0);
        // Innermost first, so the photo screen has its result set before the profile screen
        // receives it.
        handBack(photos, grid, picker);
        handBack(info, pick, photos);

        click(info, R.id.tv_birth);
        confirm(0, 0); // 1990-08-08, where it opens
        click(info, R.id.tv_sex);
        confirm(R.id.options1, 1); // 女
        click(info, R.id.tv_address);
        confirm(0, 0); // the first of each column
        // The screen joins province, city and district with no separator; the slashes at the store
        // check are added by the assertion itself.
        assertEquals("北京市北京市东城区", text(info, R.id.tv_address));
        type(info, R.id.tv_name, "小红"); // the name last
        // Checked only now that every field, the name included, has a value.
        assertTrue(info.findViewById(R.id.btv_submit).isEnabled());
        click(info, R.id.btv_submit);
        idleUntil(info::isFinishing);
        toastIs("完善信息成功");

        JSONObject stored = user(NEW);
        assertEquals("小红", stored.getString("name"));
        // Option index 1 in the sex column is stored as 2.
        assertEquals(2, stored.getIntValue("sex"));
        // GregorianCalendar months start at 0, so month 7 is August: local midnight of 1990-08-08
        // in milliseconds.
        assertEquals(new GregorianCalendar(1990, 7, 8).getTimeInMillis(), stored.getLongValue("birthday"));
        assertEquals("北京市/北京市/东城区", stored.getString("provinceName") + "/" + stored.getString("cityName") + "/" + stored.getString("areName"));
        String head = stored.getString("headPic");
        assertTrue(head, head.startsWith("http://images.example/"));
        assertTrue(new File(System.getProperty("java.io.tmpdir"), "upyun" + head.substring("http://images.example".length())).isFile());
    }

    @Test
    public void passwordLoginShowsTheStandInsMessageWhenWrong() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.et_phone, U1);
        // Switches the form to password login before the password field is filled.
        click(login, R.id.tv_login_psw);
        type(login, R.id.et_psw, "654321");
        click(login, R.id.btv_login);
        // The toast carries the server's own error text; the screen stays open and nothing is
        // saved.
        toastIs("密码错误");
        assertFalse(login.isFinishing());
        assertFalse(sp().isLogin());

        type(login, R.id.et_psw, "123456");
        click(login, R.id.btv_login);
        idleUntil(login::isFinishing);
        toastIs("登录成功");
        assertEquals("u1", sp().getUser().uuid);
        // RESULT_OK is what the screen that opened login receives.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void codeLoginAndANewPhoneLedToRegister() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.et_phone, U1);
        click(login, R.id.tv_send_code);
        idleUntil(() -> text(login, R.id.tv_send_code).equals("重新获取(59s)"));
        // Codes sent from the login screen are stored under type 2.
        type(login, R.id.et_code, code(U1, 2));
        click(login, R.id.btv_login);
        idleUntil(login::isFinishing);
        assertEquals("u1", sp().getUser().uuid);

        LoginActivity again = open(LoginActivity.class, null);
        type(again, R.id.et_phone, NEW);
        click(again, R.id.tv_send_code);
        // For a phone with no account, sending a code starts GuideLogRegActivity for a result
        // instead; peek waits for it without consuming it.
        idleUntil(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
        IntentForResult guide = shadowOf(again).getNextStartedActivityForResult();
        GuideLogRegActivity prompt = open(GuideLogRegActivity.class, guide.intent);
        assertEquals("你想注册此用户？", text(prompt, R.id.tv_title));
        assertEquals(NEW, text(prompt, R.id.tv_content));
        // No login code was stored for NEW, so no SMS went out.
        assertEquals(null, code(NEW, 2));
        click(prompt, R.id.btv_next);
        // Going on from the prompt opens RegisterActivity with the phone already filled in.
        Intent register = shadowOf(prompt).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(NEW, text(open(RegisterActivity.class, register), R.id.et_phone));
        // Handing the prompt's result back makes the login screen finish.
        handBack(again, guide, prompt);
        assertTrue(again.isFinishing());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_forget_psw);
        ForgetPswActivity forget = open(ForgetPswActivity.class, shadowOf(login).getNextStartedActivity());
        type(forget, R.id.et_phone, U1);
        click(forget, R.id.tv_send_code);
        // Waits on the server's record, since this screen's countdown isn't checked; reset codes
        // are stored under type 3.
        idleUntil(() -> code(U1, 3) != null);
        type(forget, R.id.et_code, code(U1, 3));
        type(forget, R.id.et_psw, "n3wpass");
        type(forget, R.id.et_psw_2, "n3wpass");
        click(forget, R.id.btv_submit);
        idleUntil(forget::isFinishing);
        toastIs("密码修改成功");

        // Back on the login screen opened at the start, which stayed open under the reset screen.
        type(login, R.id.et_phone, U1);
        click(login, R.id.tv_login_psw);
        type(login, R.id.et_psw, "n3wpass");
        click(login, R.id.btv_login);
        idleUntil(login::isFinishing);
        assertEquals("u1", sp().getUser().uuid);
    }

    @Test
    public void nameEditedInTheProfileIsSavedAtOnceAndSoIsAChangeBack() throws Exception {
        login("u1", U1);
        UserDetailActivity detail = open(UserDetailActivity.class, null);
        EditText name = detail.findViewById(R.id.et_name);
        // The name arrives with the profile response, so the test waits for it.
        idleUntil(() -> name.getText().toString().equals("小明"));
        // The phone is masked keeping its first three and last two digits: 13800138000 becomes
        // 138******00.
        assertEquals("138******00", text(detail, R.id.tv_phone));
        name.setText("大明");
        // The Done action submits the name at once; there is no save button.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        toastIs("修改成功");
        assertEquals("大明", server.user("u1").getString("name"));
        // Both the server and the locally cached user hold the new name.
        assertEquals("大明", sp().getUser().name);

        name.setText("小明"); // and back
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The toast text would match the earlier one and pass at once, so the wait is on the
        // server's stored name instead.
        idleUntil(() -> "小明".equals(server.user("u1").getString("name")));
    }

    /** The main screen of user u1 with the Me page opened from the drawer's header, and that page. */
    private View meOpened(ActivityController<MainActivity> main) throws Exception {
        // With this key true, the home guide counts as already shown.
        sp().saveBoolean("key_has_show_home_guide", true);
        main.setup();
        idleUntil(() -> text(main.get(), R.id.tv_user_name).equals("小明")); // the drawer's header
        click(main.get(), R.id.ll_user_info);
        View me = main.get().findViewById(R.id.frame_me);
        // Waits until the Me page has inflated its views and loaded the user's name.
        idleUntil(() -> me.findViewById(R.id.tv_overage_number) != null && text(me, R.id.tv_user_name).equals("小明"));
        return me;
    }

    @Test
    public void mePageShowsTheStoredProfileBalanceOrdersAndPets() throws Exception {
        login("u1", U1);
        // The balance is stored in hundredths: 12345 is shown as 123.45元.
        server.user("u1").put("balance", 12345);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        View me = meOpened(main);
        assertEquals("当前余额: 123.45元", text(me, R.id.tv_overage_number));
        assertEquals("金卡会员", text(me, R.id.tv_user_vip));
        // The expected count is taken from the server's orders of u1 with paymentStatus 0, so the
        // check follows whatever data the server holds.
        long unpaid = server.list("orders", "u1").stream().filter(o -> o.getIntValue("paymentStatus") == 0).count();
        assertEquals(String.valueOf(unpaid), text(me, R.id.btv_order_number));
        assertEquals(3, ((RecyclerView) me.findViewById(R.id.rv_pets)).getAdapter().getItemCount()); // 2 pets and "+"

        click(me, R.id.tv_user_name);
        Intent detail = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(View.VISIBLE, open(UserDetailActivity.class, detail).findViewById(R.id.tv_vip_info).getVisibility());
        // Tears MainActivity down so it does not outlive the test.
        main.pause().stop().destroy();
    }

    @Test
    public void logOutFromSettingsResetsTheDrawersHeader() throws Exception {
        login("u1", U1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        View me = meOpened(main);
        click(me, R.id.rl_setting);
        SettingActivity settings = open(SettingActivity.class, shadowOf(main.get()).getNextStartedActivity());
        // Waits until OkGo has no calls running, so nothing started by the settings screen is
        // still in flight when logging out.
        idleUntil(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        click(settings, R.id.btv_logout);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确认退出登录？", text(ask.getWindow().getDecorView(), R.id.tv_content));
        click(ask.getWindow().getDecorView(), R.id.tv_submit);
        // Confirming closes settings, clears the login, and MainActivity's drawer header goes back
        // to the logged-out text.
        assertTrue(settings.isFinishing());
        assertFalse(sp().isLogin());
        assertEquals("登录/注册", text(main.get(), R.id.tv_user_name));
        main.pause().stop().destroy();
    }

    @Test
    public void smsWithTheAppsCodeFillsTheCodeField() throws Exception {
        login("u1", U1);
        LoginActivity login = open(LoginActivity.class, null);
        RegisterActivity register = open(RegisterActivity.class, null);
        // With the pay dialog showing, three places are listening: login, register and the dialog.
        VipPayDialog pay = new VipPayDialog(login, "SW0001", null);
        pay.show("SW0001");
        app().sendBroadcast(sms("您的验证码是135790"));
        shadowOf(getMainLooper()).idle();
        // A message without the app's bracketed signature is ignored, and the field stays empty.
        assertEquals("", text(login, R.id.et_code));

        app().sendBroadcast(sms("【示例应用】您的验证码是246810，5分钟内有效"));
        shadowOf(getMainLooper()).idle();
        // With the signature, the six digits are taken and filled into every listening code field.
        assertEquals("246810", text(login, R.id.et_code));
        assertEquals("246810", text(register, R.id.et_code));
        assertEquals("246810", text(pay.getWindow().getDecorView(), R.id.et_code));
    }

    @Test
    public void screensCheckThePhoneTheAgreementAndTheRepeatedPassword() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        View send = login.findViewById(R.id.tv_send_code);
        // Ten digits: sending stays disabled.
        type(login, R.id.et_phone, "1380013800");
        assertFalse(send.isEnabled());
        // Eleven digits but starting with 2: still disabled; U1 with eleven digits starting with 1
        // enables it.
        type(login, R.id.et_phone, "23800138000");
        assertFalse(send.isEnabled());
        type(login, R.id.et_phone, U1);
        assertTrue(send.isEnabled());

        RegisterActivity register = open(RegisterActivity.class, null);
        type(register, R.id.et_phone, NEW);
        type(register, R.id.et_code, "123456");
        type(register, R.id.et_psw, "abc123");
        // After this tap the agreement is not accepted, so submitting is refused with a toast.
        click(register, R.id.iv_register);
        click(register, R.id.btv_submit);
        assertEquals("请同意相关用户协议哦！", ShadowToast.getTextOfLatestToast());

        ForgetPswActivity forget = open(ForgetPswActivity.class, null);
        type(forget, R.id.et_phone, U1);
        type(forget, R.id.et_code, "123456");
        type(forget, R.id.et_psw, "abc123");
        // The repeated password differs in its last character.
        type(forget, R.id.et_psw_2, "abc124");
        click(forget, R.id.btv_submit);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // None of the refused inputs reached the server.
        assertTrue(server.calls.isEmpty());
    }
}
