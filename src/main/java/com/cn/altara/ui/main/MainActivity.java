/*
 * Runs the main screen: a home fragment, a left drawer whose menu list is loaded from the server,
 * and two sliding panes, one for a section fragment and one for the user's own page. Section
 * changes from intent data and ChangeHomeEvent go through chanLeftMenu, which also sets the
 * highlighted menu type in the adapter. onBackPressed closes the drawer, then the user pane, then
 * the section pane, and only then asks for a second press to exit. On start it loads the menus and
 * checks for an update, and on each resume it refreshes the drawer's user header and unread count.
 */
package com.cn.altara.ui.main;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.DownListener;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.listener.AnimListener;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.DensityUtil;
import com.cn.belrovio.utils.SystemUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.R;
import com.cn.altara.custom.view.TitleView;
import com.cn.altara.dialog.UpdateDialog;
import com.cn.altara.entity.CheckUpdateRes;
import com.cn.altara.entity.LeftMenusRes;
import com.cn.altara.entity.LeftUserInfoRes;
import com.cn.altara.entity.User;
import com.cn.altara.event.ChangeHomeEvent;
import com.cn.altara.event.LogoutEvent;
import com.cn.altara.event.UmengTokenEvent;
import com.cn.altara.ui.bath.BathHomeFragment;
import com.cn.altara.ui.common.WebViewActivity;
import com.cn.altara.ui.foster.FosterageFragment;
import com.cn.altara.ui.movie.CinemaFragment;
import com.cn.altara.ui.party.ActivitiesFragment;
import com.cn.altara.ui.swim.SwimHomeFragment;
import com.cn.altara.ui.train.TrainDogFragment;
import com.cn.altara.ui.user.LoginActivity;
import com.cn.altara.ui.user.MeFragment;
import com.cn.altara.utils.PageJumpUtils;
import com.cn.altara.utils.UriUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener
{

    /**
     * Set true in onResume and false in onDestroy, so it stays true while the activity is paused
     * or stopped.
     */
    public static boolean isMainActivityOpen;
    @BindView(R.id.titleView)         TitleView          titleView;
    @BindView(R.id.drawer_layout)     DrawerLayout       mDrawerLayout;
    @BindView(R.id.rv_left_menus)     RecyclerView       rvLeftMenus;
    @BindView(R.id.tv_new_msg_left)   TextView           tvNewMsgLeft;
    @BindView(R.id.iv_user_head)      CircleImageView    ivUserHead;
    @BindView(R.id.tv_user_name)      TextView           tvUserName;
    @BindView(R.id.ll_user_info)      View               llUserInfo;
    @BindView(R.id.frame_me)          FrameLayout        flMe;
    @BindView(R.id.frame_child)       FrameLayout        flChild;
    /**
     * Built on a null list so calls like setCurItemType work before the menu request returns;
     * getLeftMenus replaces this instance with one holding the real list.
     */
    private   MainLeftMenusAdapter leftMenusAdapter = new MainLeftMenusAdapter(null); // empty until the menus arrive
    private   HomeFragment         homeFragment;
    private   MeFragment           meFragment;
    private   Fragment             mChildFragment;
    private   ProgressDialog       progressDialog;
    /**
     * Unread message count shown on the drawer badge and the title bar; setNewMsg caps it at 99.
     */
    public    int                  newMsgCount      = 0;
    /**
     * While true, drawer item taps and the menu and user-info clicks are ignored so the guide
     * overlay cannot be bypassed.
     */
    public    boolean              isGuideShowing   = false;
    private   View                 rlGuide1;
    private   View                 rlGuide2;
    private   View                 ivGuide1;

    public void setTitle(String title)
    {
        titleView.setCenterText(title);
    }

    /**
     * The guide image sits 48 dp, converted to pixels by DensityUtil, plus the given offset below
     * the top; with a density of 2 and an offset of 100 px the top margin is 96 + 100 = 196 px.
     * Tapping the first overlay hides it, shows the second overlay and hands over to
     * homeFragment.showGuide2.
     */
    public void showGuide1(int ivGuide1TopMargin)
    {
        isGuideShowing = true;
        rlGuide1 = findViewById(R.id.rl_guide_home_1);
        ivGuide1 = findViewById(R.id.iv_guide_home_1);
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) ivGuide1.getLayoutParams();
        rlParams.topMargin = DensityUtil.dip2px(48) + ivGuide1TopMargin;
        ivGuide1.setLayoutParams(rlParams);
        rlGuide2 = findViewById(R.id.rl_guide_home_top_2);
        rlGuide1.setVisibility(View.VISIBLE);
        rlGuide1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rlGuide1.setVisibility(View.GONE);
                ivGuide1.setVisibility(View.GONE);
                rlGuide2.setVisibility(View.VISIBLE);
                homeFragment.showGuide2();
            }
        });
    }

    /**
     * Relies on showGuide1 having run, since rlGuide1 and rlGuide2 are only looked up there. It
     * clears isGuideShowing at once, while the final overlay stays up until tapped.
     */
    public void showGuide3()
    {
        rlGuide2.setVisibility(View.GONE);
        rlGuide1.setVisibility(View.VISIBLE);
        View ivGuide3 = findViewById(R.id.iv_guide_home_3);
        ivGuide3.setVisibility(View.VISIBLE);
        rlGuide1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rlGuide1.setVisibility(View.GONE);
            }
        });
        isGuideShowing = false;
    }

    private static final String FRAGMENT_CODE = "fragment_code";
    /**
     * Menu type from the launch bundle; -1 means none was given, so no section is opened once the
     * menus load.
     */
    private              int    type          = -1;
    private              String content;

    @Override
    protected void initIntentData(Bundle bundle)
    {
        if (bundle != null)
        {
            // Only stored here, because chanLeftMenu needs the menu adapter, which exists only
            // after the menu request succeeds.
            type = bundle.getInt("key_type", -1);
            content = bundle.getString("key_data");
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Registration must precede any posted ChangeHomeEvent, UmengTokenEvent or LogoutEvent;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Started before the RecyclerView is set up, which is fine because the adapter is attached
        // only in the response callback.
        getLeftMenus();
        homeFragment = new HomeFragment();
        pageJumpHelper.replaceFragment(R.id.frame_home, homeFragment, false);

        rvLeftMenus.setHasFixedSize(true);
        rvLeftMenus.setLayoutManager(new LinearLayoutManager(this));
        setDrawerListener();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // The update check runs once, after onCreate has finished and the layout is in place.
        checkUpdate();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isMainActivityOpen = true;
        getLeftUserInfo();
    }

    private void setUserLoginInfo()
    {
        // The head picture is loaded whether or not the user is logged in; only the name text
        // switches between the stored name, a placeholder for an empty name, and a login prompt.
        imageLoader.displayImage(getThisActivity(), spManager.getUser().headPic, ivUserHead, R.drawable.icon_default_head);
        if (spManager.isLogin())
            tvUserName.setText(TextUtils.isEmpty(spManager.getUser().name) ? "未完善" : spManager.getUser().name);
        else
            tvUserName.setText("登录/注册");
        setNewMsg();
    }

    /**
     * A count of 150 is stored and shown as 99; zero or less hides the drawer badge. The title
     * badge is only updated while the drawer is closed, because opening the drawer sets it to 0
     * and closing restores newMsgCount.
     */
    public void setNewMsg()
    {
        if (newMsgCount > 0)
        {
            if (newMsgCount > 99) newMsgCount = 99;
            tvNewMsgLeft.setText(String.valueOf(newMsgCount));
            tvNewMsgLeft.setVisibility(View.VISIBLE);
        }
        else
        {
            tvNewMsgLeft.setVisibility(View.GONE);
        }
        if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) titleView.setNewMsg(newMsgCount);
    }

    private void setDrawerListener()
    {
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerStateChanged(int newState)
            {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                // Child 0 of the DrawerLayout is the main content; moving it by drawer width times
                // offset keeps it beside the drawer, e.g. 600 px width at offset 0.5 gives 300 px.
                View mContent = mDrawerLayout.getChildAt(0);
                ViewHelper.setTranslationX(mContent, drawerView.getMeasuredWidth() * slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                titleView.setNewMsg(0);
                // Refreshes the header each time the drawer opens, so the name, picture and count
                // are current.
                if (spManager.isLogin()) getLeftUserInfo();
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                titleView.setNewMsg(newMsgCount);
            }
        });
    }

    /**
     * 展示子fragment
     */
    private void showChildFragment()
    {
        // Showing a section always closes the user pane first.
        hideMeFragment();
        if (flChild.getVisibility() != View.VISIBLE)
        {
            // The frame is set VISIBLE only when the 320 ms animation ends, so until then the
            // visibility checks here and in onBackPressed still see the old state.
            ObjectAnimator animator = ObjectAnimator.ofFloat(flChild, "translationX", 1f, 0f);
            animator.setDuration(320);
            animator.addListener(new AnimListener()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    flChild.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        }
    }

    private void hideChildFragment()
    {
        // Removing and nulling the child fragment matters because onBackPressed uses
        // mChildFragment != null to decide whether a section is open.
        if (mChildFragment != null)
        {
            pageJumpHelper.removeFragment(mChildFragment);
            mChildFragment = null;
        }
        if (flChild.getVisibility() != View.GONE)
        {
            ObjectAnimator animator = ObjectAnimator.ofFloat(flChild, "translationX", 0f, 1f);
            animator.setDuration(320);
            animator.addListener(new AnimListener()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    flChild.setVisibility(View.GONE);
                }
            });
            animator.start();
        }
    }

    public void showMeFragment()
    {
        // -1 is stored as the highlighted type while the user pane is shown; onBackPressed
        // restores a section type or 0 when the pane closes.
        leftMenusAdapter.setCurItemType(-1);
        if (flMe.getVisibility() != View.VISIBLE)
        {
            ObjectAnimator animator = ObjectAnimator.ofFloat(flMe, "translationX", 1f, 0f);
            animator.setDuration(320);
            animator.addListener(new AnimListener()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    flMe.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        }
    }

    public void hideMeFragment()
    {
        // The fragment is removed but meFragment is kept, so onClick reuses the same instance next
        // time.
        if (meFragment != null) pageJumpHelper.removeFragment(meFragment);
        if (flMe.getVisibility() != View.GONE)
        {
            ObjectAnimator animator = ObjectAnimator.ofFloat(flMe, "translationX", 0f, 1f);
            animator.setDuration(320);
            animator.addListener(new AnimListener()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    flMe.setVisibility(View.GONE);
                }
            });
            animator.start();
        }
    }

    private void getLeftUserInfo()
    {
        // Skipped for logged-out users; a success copies the picture and name into the stored
        // user, saves it, takes the unread count and redraws the header and badges.
        if (spManager.isLogin())
            HttpManager.request(UriUtils.leftUserInfo(spManager.getUser().uuid), new HttpResponseListener<LeftUserInfoRes>()
            {
                @Override
                public void onSucceed(LeftUserInfoRes response)
                {
                    User user = spManager.getUser();
                    user.headPic = response.userHeadPic;
                    user.name = response.userName;
                    spManager.saveUser(user);
                    newMsgCount = response.unReadMessageCount;
                    setUserLoginInfo();
                }
            });
    }

    private void getLeftMenus()
    {
        loadingDialog.show();
        HttpManager.request(UriUtils.leftMenus(), new HttpResponseListener<LeftMenusRes>()
        {
            @Override
            public void onSucceed(LeftMenusRes response)
            {
                // A new adapter replaces the placeholder, so the click listener must be set again
                // on it here.
                leftMenusAdapter = new MainLeftMenusAdapter(response.menuLeftList);
                leftMenusAdapter.setOnItemClickListener(MainActivity.this);
                rvLeftMenus.setAdapter(leftMenusAdapter);
                // Applies the menu type from the launch bundle once the adapter holds real items,
                // since chanLeftMenu highlights through it.
                if (type >= 0) chanLeftMenu(type, content);
            }

            @Override
            public void onFinish()
            {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position)
    {
        if (!isGuideShowing)
        {
            // The tapped item's type and content are passed on to PageJumpUtils.directJump.
            PageJumpUtils.directJump(this,
                    leftMenusAdapter.getItem(position).type, leftMenusAdapter.getItem(position).content);
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            {
                mDrawerLayout.closeDrawers();
            }
        }
    }

    /**
     * Type 0 returns to the home screen by closing both panes; type 1 opens content in
     * WebViewActivity without changing panes. Any other type opens a section, but if it is already
     * the highlighted type only the drawer closes, so the current section is not rebuilt.
     */
    public void chanLeftMenu(int leftMenuType, String content)
    {
        if (leftMenuType == 0)
        {
            setTitle("首页");
            hideMeFragment();
            hideChildFragment();
            leftMenusAdapter.setCurItemType(0);
            mDrawerLayout.closeDrawers();
        }
        else if (leftMenuType == 1)
        {
            WebViewActivity.start(this, content);
            leftMenusAdapter.setCurItemType(1);
            mDrawerLayout.closeDrawers();
        }
        else
        {
            if (leftMenusAdapter.getCurItemType() == leftMenuType)
            {
                mDrawerLayout.closeDrawers();
                return;
            }
            leftMenusAdapter.setCurItemType(leftMenuType);
            Fragment mFragment = null;
            Bundle bundle = new Bundle();
            // The type is stored in the fragment's arguments; onBackPressed reads it back to
            // restore the highlight after the user pane closes.
            bundle.putInt("key_type", leftMenuType);
            switch (leftMenuType)
            {
                // Types 3 and 4 both build a BathHomeFragment and differ only by the key_type
                // argument.
                case 3:
                    mFragment = new BathHomeFragment();
                    break;
                case 4:
                    mFragment = new BathHomeFragment();
                    break;
                case 5:
                    mFragment = new FosterageFragment();
                    break;
                case 6:
                    mFragment = new SwimHomeFragment();
                    break;
                case 7:
                    mFragment = new CinemaFragment();
                    break;
                case 8:
                    mFragment = new ActivitiesFragment();
                    break;
                case 9:
                    mFragment = new TrainDogFragment();
                    break;
            }
            // For a type with no case, such as 2, mFragment stays null and no fragment is shown,
            // though the type is still highlighted above.
            mChildFragment = mFragment;
            if (mFragment != null)
            {
                mFragment.setArguments(bundle);
                pageJumpHelper.replaceFragment(R.id.frame_child, mFragment);
                showChildFragment();
            }
            mDrawerLayout.closeDrawers();
        }


    }

    @Override
    @OnClick({R.id.ll_user_info, R.id.iv_menu})
    public void onClick(View v)
    {
        if (!isGuideShowing)
        {
            switch (v.getId())
            {
                // The menu button toggles the drawer.
                case R.id.iv_menu:
                    if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT))
                    {
                        mDrawerLayout.openDrawer(Gravity.LEFT);
                    }
                    else
                    {
                        mDrawerLayout.closeDrawers();
                    }
                    break;
                case R.id.ll_user_info:
                    mDrawerLayout.closeDrawers();
                    // Logged-in users get the user pane, with MeFragment created only on first
                    // use; others are sent to LoginActivity.
                    if (spManager.isLogin())
                    {
                        leftMenusAdapter.setCurItemType(-1);
                        if (meFragment == null)
                            meFragment = new MeFragment();
                        showMeFragment();
                        pageJumpHelper.replaceFragment(R.id.frame_me, meFragment, false);
                    }
                    else
                        pageJumpHelper.goToOthers(LoginActivity.class);
                    break;
            }
        }
    }

    /**
     * Time of the back press that showed the exit prompt; 0 until the first such press.
     */
    private long lastClickTime;

    @Override
    public void onBackPressed()
    {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
        {
            mDrawerLayout.closeDrawers();
        }
        else if (flMe.getVisibility() == View.VISIBLE)
        {
            hideMeFragment();
            if (mChildFragment != null && flChild.getVisibility() == View.VISIBLE)
            {
                // If a section is still visible under the user pane, its highlight is restored
                // from the type stored in its arguments; otherwise the screen falls back to home.
                leftMenusAdapter.setCurItemType(mChildFragment.getArguments().getInt("key_type"));
            }
            else
            {
                setTitle("首页");
                leftMenusAdapter.setCurItemType(0);
            }
        }
        else if (mChildFragment != null)
        {
            setTitle("首页");
            leftMenusAdapter.setCurItemType(0);
            hideChildFragment();
        }
        else
        {
            // Exit needs two presses within 2000 ms: a press at 10000 ms shows the prompt, and one
            // at 11500 ms (gap 1500) exits. A gap of exactly 2000 ms matches neither branch and
            // does nothing, and lastClickTime > 0 keeps the very first press from exiting.
            if (System.currentTimeMillis() - lastClickTime > 2000)
            {
                lastClickTime = System.currentTimeMillis();
                ToastUtil.toast("再按一次退出应用");
            }
            else if (lastClickTime > 0 && System.currentTimeMillis() - lastClickTime < 2000)
            {
                super.onBackPressed();
                finish();
            }
        }

    }

    @Override
    protected void onDestroy()
    {
        isMainActivityOpen = false;
        // Unregistering here stops events from reaching views of a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void uploadDevice(String deviceToken)
    {
        // Sends only when logged in and the event carried a non-empty token; the request itself
        // uses the token stored in spManager and passes null as its listener.
        if (spManager.isLogin() && !TextUtils.isEmpty(deviceToken))
            HttpManager.request(UriUtils.uploadDevice(spManager.getUser().uuid, spManager.getDeviceToken(), SystemUtil.getAppVersionName(this)), null);
    }

    private void checkUpdate()
    {
        loadingDialog.show();
        HttpManager.request(UriUtils.checkUpdate(), new HttpResponseListener<CheckUpdateRes>()
        {
            @Override
            public void onSucceed(final CheckUpdateRes response)
            {
                // The server version is a string parsed as an int, so a non-numeric value throws
                // NumberFormatException; e.g. "12" against installed code 10 shows the dialog.
                if (Integer.parseInt(response.checkV) > SystemUtil.getAppVersionCode(getThisActivity()))
                {
                    // checkF == 1 marks a forced update: that value is passed inverted as the
                    // dialog's second argument, and downloadApp gets it as isForce.
                    new UpdateDialog(getThisActivity(), response.checkF != 1, response.checkUC,
                            new OnCallBackListener<String>()
                            {
                                @Override
                                public void onCallBack(int code, String result)
                                {
                                    downloadApp(response.checkF == 1, response.checkUrl);
                                }
                            }).show();
                }
            }

            @Override
            public void onFinish()
            {
                loadingDialog.dismiss();
            }
        });
    }

    private void downloadApp(boolean isForce, String appUrl)
    {
        GetRequest<File> getRequest = OkGo.get(appUrl);
        OkDownload.request(appUrl, getRequest).register(new DownListener(appUrl)
        {
            @Override
            public void onStart(Progress progress)
            {
                // progressDialog is created here, so onProgress and onFinish rely on onStart
                // having run first.
                progressDialog = new ProgressDialog(getThisActivity());
                progressDialog.setMax(100);
                progressDialog.setMessage("正在更新...");
                progressDialog.setCancelable(!isForce);
                progressDialog.setCanceledOnTouchOutside(!isForce);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Only an optional update gets a cancel button, which cancels OkGo requests tagged
                // with the URL and closes the dialog; a forced one cannot be dismissed by back or
                // outside touches.
                if (!isForce)
                {
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            OkGo.getInstance().cancelTag(appUrl);
                            progressDialog.dismiss();
                        }
                    });
                }
                progressDialog.show();
            }

            @Override
            public void onProgress(Progress progress)
            {
                // The expression reduces to fraction × 100, truncated: a fraction of 0.456 gives
                // 45.6, shown as 45 on the 0–100 scale.
                progressDialog.setProgress((int) (progress.fraction * 100 * 100 / 100.0));
            }

            @Override
            public void onFinish(File file, Progress progress)
            {
                // When the download completes, the dialog is closed and the saved file's path is
                // handed to SystemUtil.installApp.
                progressDialog.dismiss();
                SystemUtil.installApp(getThisActivity(), file.getAbsolutePath());
            }
        }).start();
    }

    /**
     * All three handlers run on the main thread because they change views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeHomeEvent changeHomeEvent)
    {
        chanLeftMenu(changeHomeEvent.type, changeHomeEvent.content);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UmengTokenEvent umengTokenEvent)
    {
        uploadDevice(umengTokenEvent.deviceToken);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogoutEvent logoutEvent)
    {
        // Resets to the home screen after logout: clears the highlight and unread count, redraws
        // the header with the login prompt, and closes both panes.
        setTitle("首页");
        leftMenusAdapter.setCurItemType(0);
        newMsgCount = 0;
        setUserLoginInfo();
        hideMeFragment();
        hideChildFragment();
    }
}
