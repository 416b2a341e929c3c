/*
 * Drives the pet screens under Robolectric, logged in as u1. Each test opens activities with
 * Robolectric's builders and taps views through click and pick, which idle the main looper after
 * every tap. Results pass between screens by hand: opened reads the intent a screen started for a
 * result, and receiveResult feeds the child screen's answer back to the screen that started it.
 * Tests check the screens' text and toasts, and also the records the inherited server keeps,
 * through pet (u1's pets searched by name) and server.calls. mePage and petInfo bring a screen to
 * a loaded state before a test acts on it, waiting with idleUntil until known names appear.
 */
package com.cn.altara.ui.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.altara.R;
import com.cn.altara.StandInTest;
import com.cn.altara.entity.PetKind;
import com.cn.altara.ui.common.SelPhotosActivity;
import com.cn.altara.ui.common.VideoPlayActivity;
import com.cn.altara.ui.main.MainActivity;
import com.cn.altara.utils.PageJumpUtils;
import com.cn.belrovio.manager.SpManager;
import com.cn.belrovio.utils.DateUtil;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.upyun.upplayer.widget.UpVideoView;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The pet jobs (L1–L5, A11) through their screens against the stand-in, and the type-2 jump. */
public class PetTest extends StandInTest {

    /**
     * Runs before each test, so every test here starts logged in as u1, whose pets the server
     * lists.
     */
    @Before
    public void login() {
        login("u1", null);
    }

    /** A tap; ButterKnife takes one click a frame. */
    private static void click(View view) {
        view.performClick();
        // Idling the main looper after the click lets posted work run, so a following tap on a
        // click-throttled view is taken rather than dropped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a picker by its field and confirms the option at index. */
    private static void pick(Activity screen, int field, int index) {
        click(screen.findViewById(field));
        // The picker is a dialog, so the latest dialog is the one the field's click just opened.
        // Its first wheel takes a zero-based index: weight index 7 is later stored as 8.0.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.options1)).setValue(index);
        click(picker.findViewById(R.id.btnSubmit));
    }

    /** The main screen with the Me page opened from the drawer's header, and that page once loaded. */
    private static View mePage(ActivityController<MainActivity> main) throws Exception {
        // Saved before setup creates the activity, so the main screen starts as though its home
        // guide had already been shown.
        SpManager.getInstance(RuntimeEnvironment.getApplication()).saveBoolean("key_has_show_home_guide", true);
        main.setup();
        // The header is tapped only after the user's name has loaded, because the Me page is
        // opened from it.
        idleUntil(() -> text(main.get(), R.id.tv_user_name).equals("小明")); // the drawer's header
        click(main.get().findViewById(R.id.ll_user_info));
        // The Me page lives in frame_me of the same activity. The wait covers both the pet list
        // being inflated and the user's name being filled in.
        View me = main.get().findViewById(R.id.frame_me);
        idleUntil(() -> me.findViewById(R.id.rv_pets) != null && text(me, R.id.tv_user_name).equals("小明"));
        return me;
    }

    /**
     * Counts the Me page's pet tiles including the trailing add tile, so two pets give 3.
     */
    private static int tiles(View me) {
        return ((RecyclerView) me.findViewById(R.id.rv_pets)).getAdapter().getItemCount();
    }

    /** The activity started for a result by from, started with its intent. */
    private static ShadowActivity.IntentForResult opened(Activity from, Class<?> type) {
        // Each call takes the next recorded start. The intent in the record is what receiveResult
        // later matches to route the answer back.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    private List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object row : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            // Each row, whatever its class, is turned to JSON by fastjson and its name field read,
            // so the list can be compared in order.
            names.add(((JSONObject) JSON.toJSON(row)).getString("name"));
        }
        return names;
    }

    /**
     * Searches u1's pets on the server by name and returns null when none matches, which the
     * delete test relies on.
     */
    private JSONObject pet(String name) {
        for (JSONObject pet : server.list("pets", "u1")) {
            if (pet.getString("name").equals(name)) {
                return pet;
            }
        }
        return null;
    }

    /** Picks the breed of letter T (below the first screenful) in the breed screen the screen opened, and hands it back. */
    private PetKind pickBreed(Activity from) throws Exception {
        ShadowActivity.IntentForResult asked = opened(from, SelPetKindActivity.class);
        Activity kinds = Robolectric.buildActivity(SelPetKindActivity.class, asked.intent).setup().get();
        RecyclerView list = kinds.findViewById(R.id.recycler_view);
        // Waits until all 9 breed rows are loaded. Position 7 must start outside the visible rows,
        // so reaching it proves the side bar scrolled the list.
        idleUntil(() -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 9);
        View bar = kinds.findViewById(R.id.sideBar);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        assertTrue(rows.findLastVisibleItemPosition() < 7);
        // The bar is split into 27 equal slots, A to Z then #. T has index 19, so 19.5 of 27
        // touches the middle of its slot: a 270-pixel bar gives y = 195.
        float y = bar.getHeight() * 19.5f / 27; // T, the twentieth of A..Z#
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Lets the touch's letter pop-up and the scroll it causes settle before the header is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("T", text(kinds, R.id.tv_header_dialog));
        // Row 7 is the T group; the first child of its breed container is the breed that gets
        // picked.
        LinearLayout group = rows.findViewByPosition(7).findViewById(R.id.ll_pet_kind);
        click(group.getChildAt(0));
        assertTrue(kinds.isFinishing());
        Intent result = shadowOf(kinds).getResultIntent();
        // The breed screen's code and intent are delivered to from by hand, since the two
        // activities were built separately.
        shadowOf(from).receiveResult(asked.intent, shadowOf(kinds).getResultCode(), result);
        // The chosen breed comes back under key_data as a serialized PetKind.
        return (PetKind) result.getSerializableExtra("key_data");
    }

    @Test
    public void addPetNeedsEveryFieldAndThenShowsInTheListAndOnTheMePage() throws Exception {
        // Built without setup, so mePage can save the guide flag before the activity is created.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        View me = mePage(main);
        assertEquals(3, tiles(me)); // 2 pets and "+"
        click(me.findViewById(R.id.tv_all_pets));
        // A plain start, not one for a result, so it is read with getNextStartedActivity.
        Intent all = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PetListActivity.class.getName(), all.getComponent().getClassName());
        PetListActivity petList = Robolectric.buildActivity(PetListActivity.class, all).setup().get();
        RecyclerView list = petList.findViewById(R.id.recycler_view);
        // Waits for the two existing pets before adding a third.
        idleUntil(() -> names(list).size() == 2);
        click(petList.findViewById(R.id.tv_right_title));
        ShadowActivity.IntentForResult add = opened(petList, AddPetActivity.class);
        AddPetActivity screen = Robolectric.buildActivity(AddPetActivity.class, add.intent).setup().get();

        ((EditText) screen.findViewById(R.id.et_name)).setText("豆豆");
        // The date dialog is confirmed unchanged, so the birthday is whatever date it opens on.
        // The end of the test compares that shown date with the stored one instead of a fixed
        // value.
        click(screen.findViewById(R.id.tv_birth));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit));
        // Sex index 1 is stored on the server as sex 2.
        pick(screen, R.id.tv_sex, 1);
        click(screen.findViewById(R.id.tv_kind));
        assertEquals("泰迪", pickBreed(screen).name);
        // Weight index 7 ends up as 8.0, and shoulder-height index 2 as 50.0, in the saved pet.
        pick(screen, R.id.tv_weight, 7);
        pick(screen, R.id.tv_sterilization, 1);
        pick(screen, R.id.tv_shoulder_height, 2);
        click(screen.findViewById(R.id.tv_submit)); // no head yet
        // Every field except the head is filled, so this toast shows that a missing head alone
        // blocks submitting.
        assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());

        click(screen.findViewById(R.id.rl_head));
        // The head choice is a list dialog with camera at 0 and album at 1, as head below also
        // uses.
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choose.getListView()).performItemClick(1); // 相册
        ShadowActivity.IntentForResult photos = opened(screen, SelPhotosActivity.class);
        // A three-byte temp file serves as the picked image; only its path is set on the
        // ImageItem.
        File image = File.createTempFile("pet", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        ImageItem item = new ImageItem();
        item.path = image.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Returned as the album screen's OK result under key_result_items, the extra
        // SelPhotosActivity also returns in the multi-photo test.
        shadowOf(screen).receiveResult(photos.intent, Activity.RESULT_OK, new Intent().putExtra("key_result_items", items));
        // Picking a head must not add the pet; the add request goes out only on submit.
        assertTrue(server.calls.stream().noneMatch(c -> c.path.endsWith("addUserPet.html")));

        click(screen.findViewById(R.id.tv_submit));
        // The upload and the add run asynchronously, so the test waits for the screen to finish
        // before reading the toast and the server.
        idleUntil(screen::isFinishing);
        assertEquals("添加宠物成功", ShadowToast.getTextOfLatestToast());
        JSONObject pet = pet("豆豆");
        assertEquals("泰迪", pet.getString("bloodLine"));
        assertEquals(2, pet.getIntValue("sex"));
        assertEquals(8.0, pet.getDoubleValue("weight"), 0);
        assertEquals(1, pet.getIntValue("sterilized"));
        assertEquals(50.0, pet.getDoubleValue("height"), 0);
        // The head was saved under a .jpg name even though the picked file is .png.
        assertTrue(pet.getString("headPic").endsWith(".jpg"));
        // The stored birthday is a millisecond timestamp; formatted back, it must match the date
        // the field showed.
        assertEquals(text(screen, R.id.tv_birth), DateUtil.format2YearMonthDay(pet.getLongValue("birthday")));

        // The add screen's result code is forwarded with no data, and the list reloads in
        // response.
        shadowOf(petList).receiveResult(add.intent, shadowOf(screen).getResultCode(), null);
        idleUntil(() -> names(list).contains("豆豆"));
        assertEquals("[旺财, 咪咪, 豆豆]", names(list).toString());
        main.pause().resume(); // back on the Me page
        // Three pets plus the add tile.
        idleUntil(() -> tiles(me) == 4);
        main.pause().stop().destroy();
    }

    /** Pet 11's info screen, loaded. */
    private static PetInfoActivity petInfo() throws Exception {
        // The id is wrapped in a Bundle under intentData, not put as a direct extra; pet 11 is the
        // one the server names 旺财.
        Bundle id = new Bundle();
        id.putInt("key_id", 11);
        PetInfoActivity screen = Robolectric.buildActivity(PetInfoActivity.class,
                new Intent().putExtra("intentData", id)).setup().get();
        // The screen counts as loaded once the name field shows the server's name.
        idleUntil(() -> text(screen, R.id.et_name).equals("旺财"));
        return screen;
    }

    /** The head's choice tapped on the screen (0 camera, 1 album): the photo screen it asked for. */
    private static ShadowActivity.IntentForResult head(Activity screen, int choice) {
        click(screen.findViewById(R.id.rl_head));
        // The photo screen is started for a result whichever choice is tapped.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(choice);
        return opened(screen, SelPhotosActivity.class);
    }

    @Test
    public void petInfoSavesEachChangeAndDeletesAfterConfirming() throws Exception {
        PetInfoActivity screen = petInfo();
        assertEquals("柯基", text(screen, R.id.tv_kind));
        assertEquals("36cm～45cm", text(screen, R.id.tv_shoulder_height));

        EditText name = screen.findViewById(R.id.et_name);
        name.setText("");
        // Done on an empty name sends no update, which the count of two updates below confirms.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE); // sends nothing
        name.setText("大黄");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idleUntil(() -> pet("大黄") != null);
        // Weight index 14 is saved as 15.0.
        pick(screen, R.id.tv_weight, 14);
        idleUntil(() -> pet("大黄").getDoubleValue("weight") == 15.0);
        // The toast is waited for separately, because the server can hold the new weight before
        // the app has handled the reply.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null); // the app has the answer too
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // After a saved change the screen has set RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Exactly two updates: the new name and the new weight.
        assertEquals(2, server.calls.stream().filter(c -> c.path.endsWith("updateUserPet.html")).count());

        click(screen.findViewById(R.id.tv_right_title));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除宠物信息?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The positive button confirms the delete.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(screen::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(null, pet("大黄"));
        // u1 started with two pets, so one is left.
        assertEquals(1, server.list("pets", "u1").size());
    }

    @Test
    public void headWhoseUploadFailsLeavesThePetAsItWas() throws Exception {
        PetInfoActivity screen = petInfo();
        // Kept so the head can be shown unchanged after the failed upload.
        String headPic = pet("旺财").getString("headPic");
        ImageItem item = new ImageItem();
        item.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath(); // no longer there
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        shadowOf(screen).receiveResult(head(screen, 1).intent, Activity.RESULT_OK, new Intent().putExtra("key_result_items", items));
        // Nothing on screen or on the server changes to wait on, so the loop idles about half a
        // second (50 × 10 ms) while the failed upload is handled.
        for (int i = 0; i < 50; i++) { // the upload's answer
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(headPic, pet("旺财").getString("headPic"));
        // A failed upload must send no pet update at all.
        assertTrue(server.calls.stream().noneMatch(c -> c.path.endsWith("updateUserPet.html")));
    }

    @Test
    public void cameraRefusedOnceClosesThePhotoScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true); // not "never ask again"
        // Choice 0 asks for the camera, so the photo screen starts the permission screen, which is
        // built next from the intent it started.
        Activity photos = Robolectric.buildActivity(SelPhotosActivity.class, head(petInfo(), 0).intent).setup().get();
        Intent asked = shadowOf(photos).getNextStartedActivity();
        Activity permission = Robolectric.buildActivity(PermissionActivity.class, asked).setup().get();
        // A denial under request code 1 while a rationale would be shown is a plain refusal, and
        // the photo screen closes on it.
        permission.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(photos.isFinishing());
    }

    @Test
    public void severalPhotosArePickedAfterACroppedHead() throws Exception {
        PetInfoActivity screen = petInfo();
        // Started first so that the multi-select below runs after a cropping photo screen has been
        // set up.
        Robolectric.buildActivity(SelPhotosActivity.class, head(screen, 1).intent).setup(); // crops to 160 by 160
        // Two small images in the public Pictures folder give the picker's grid two cells.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Files.write(new File(pictures, "a.png").toPath(), new byte[]{1});
        Files.write(new File(pictures, "b.png").toPath(), new byte[]{2});

        SelPhotosActivity.multiSelImage(screen, 1002, 9);
        // multiSelImage starts the photo screen for a result, which in turn starts the image grid
        // for a result.
        Activity photos = Robolectric.buildActivity(SelPhotosActivity.class, opened(screen, SelPhotosActivity.class).intent).setup().get();
        ShadowActivity.IntentForResult grid = shadowOf(photos).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(ImageGridActivity.class, grid.intent).setup().get();
        // The picker's views are reached by position: child 0 of its root is tapped as 完成, and
        // child 1 is the grid.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView cells = (GridView) root.getChildAt(1);
        cells.performItemClick(null, 0, 0);
        cells.performItemClick(null, 1, 1);
        root.getChildAt(0).performClick(); // 完成
        // The grid's answer is handed back to the photo screen, which passes it on as its own
        // result.
        shadowOf(photos).receiveResult(grid.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
        // Both selected images come back.
        assertEquals(2, ((List<?>) shadowOf(photos).getResultIntent().getSerializableExtra("key_result_items")).size());
    }

    @Test
    public void liveCameraPlaysItsStreamAndClosesItWhenLeft() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        click(mePage(main).findViewById(R.id.rl_live));
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PetsLiveActivity.class.getName(), opened.getComponent().getClassName());
        // The main screen is torn down once it has started the live list, which is then built on
        // its own.
        main.pause().stop().destroy();
        PetsLiveActivity lives = Robolectric.buildActivity(PetsLiveActivity.class, opened).setup().get();
        LinearLayout rows = lives.findViewById(R.id.ll_pets);
        // u1 has one camera, so one row.
        idleUntil(() -> rows.getChildCount() == 1);
        assertEquals("旺财", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        click(rows.getChildAt(0));
        idleUntil(() -> shadowOf(lives).peekNextStartedActivity() != null);
        Intent intent = shadowOf(lives).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Tapping the row has already marked the stream open on the server before the detail
        // screen is built.
        JSONObject live = server.db.getJSONArray("lives").getJSONObject(0);
        assertEquals(1, live.getIntValue("open"));

        ActivityController<LiveDetailActivity> detail = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup();
        ShadowVideoView player = shadowOf((UpVideoView) detail.get().findViewById(R.id.uvv_vido));
        // Advances 3.6 seconds of looper time so the delayed stream start can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertEquals(live.getString("url"), player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        detail.pause().stop();
        // Leaving the screen sets the stream's open flag back to 0 on the server.
        idleUntil(() -> live.getIntValue("open") == 0);

        ActivityController<LiveDetailActivity> left = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup();
        left.get().onBackPressed(); // at once, before the stream starts
        left.pause().stop().destroy();
        // After the same 3.6 seconds, a screen left at once must still have no video path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertNull(shadowOf((UpVideoView) left.get().findViewById(R.id.uvv_vido)).getVideoPath());

        // u2 has no camera, so the live list shows its empty view.
        login("u2", null); // no camera
        Activity none = Robolectric.setupActivity(PetsLiveActivity.class);
        idleUntil(() -> none.findViewById(R.id.tv_null).isShown());
    }

    @Test
    public void jumpOfType2PlaysTheVideo() {
        Activity from = Robolectric.setupActivity(Activity.class);
        String url = server.base() + "static/video.mp4";
        // Type 2 is the video jump; the url is served by the inherited server.
        PageJumpUtils.directJump(from, 2, url);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Other starts may come before the video screen, so they are skipped until it appears.
        while (!intent.getComponent().getClassName().equals(VideoPlayActivity.class.getName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        Activity video = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        ShadowVideoView player = shadowOf((UpVideoView) video.findViewById(R.id.uvv_vido));
        assertEquals(url, player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }
}
