/*
 * Maps a numeric jump type and its content string to the page that should open, and opens it. jump
 * builds an explicit Intent to a page, puts the content into a Bundle stored under the extra
 * "intentData", and returns it, or returns null. For home types while MainActivity is open, jump
 * posts a ChangeHomeEvent on the default EventBus instead of building an intent. directJump and
 * the notification handler both call jump, then start MainActivity beneath the target when
 * MainActivity.isMainActivityOpen is false and the target is not MainActivity. Calling jump
 * therefore has a side effect and depends on that shared static flag.
 */
package com.cn.altara.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cn.altara.event.ChangeHomeEvent;
import com.cn.altara.ui.card.CardDetailActivity;
import com.cn.altara.ui.common.VideoPlayActivity;
import com.cn.altara.ui.common.WebViewActivity;
import com.cn.altara.ui.foster.FoodsHomeActivity;
import com.cn.altara.ui.main.MainActivity;
import com.cn.altara.ui.movie.MovieDetailActivity;
import com.cn.altara.ui.order.OrderDetailActivity;
import com.cn.altara.ui.party.ActDetailActivity;
import com.cn.altara.ui.user.MyCardListActivity;

import org.greenrobot.eventbus.EventBus;

public class PageJumpUtils {
    /**
     * Unlike the notification handler, no FLAG_ACTIVITY_NEW_TASK is added here, so the context
     * must be able to start activities without it, such as an Activity. MainActivity is started
     * first when it is not open so the target page stacks on top, unless the target is
     * MainActivity itself, with its data, as for the home types.
     */
    public static void directJump(Context context, int type, String content) {
        // jump may already have posted a ChangeHomeEvent here, when the type is a home type and
        // MainActivity is open.
        Intent clickIntent = jump(context, type, content);
        // Worked cases. With type 11 and MainActivity closed, the plain MainActivity starts and
        // then the movie page. With type 0 and MainActivity closed, the returned intent opens
        // MainActivity with data, so it starts only once. With type 0 and MainActivity open, the
        // event was posted and nothing starts. With type 13 and MainActivity closed, only the
        // plain MainActivity starts.
        if (!MainActivity.isMainActivityOpen && (clickIntent == null || !opensMainActivity(clickIntent))) {
            Intent openIntent = new Intent(context, MainActivity.class);
            context.startActivity(openIntent);
        }
        // A null intent means either that an event was posted or that the type has no case in
        // jump.
        if (clickIntent != null) {
            context.startActivity(clickIntent);
        }
    }

    /** Whether a jump's intent opens MainActivity itself, which then needs no plain MainActivity under it. */
    public static boolean opensMainActivity(Intent clickIntent) {
        // jump builds each intent from a Context and an Activity class, so the component is set
        // and its class name can be compared. An intent with no component would throw here.
        return MainActivity.class.getName().equals(clickIntent.getComponent().getClassName());
    }

    /**
     * 0、3-9，首页
     * 1、14-16，外链
     * 2，视频连接
     * 11，电影详情
     * 12，订单解析（去订单详情页）
     * 出错时回到首页
     */
    public static Intent jump(Context context, int type, String content) {
        // One Bundle is shared by every case, but each case fills it only for its own target.
        Bundle bundle = new Bundle();
        Intent clickIntent = null;
        // Types with no case, such as 10, 13, any value above 20 or any negative value, leave
        // clickIntent null.
        switch (type) {
            case 0:
                try {
                    // While MainActivity is open, the home switch is delivered by event and no new
                    // activity is started.
                    if (MainActivity.isMainActivityOpen) {
                        EventBus.getDefault().post(new ChangeHomeEvent(type, content));
                    } else {
                        // The type and content travel to a fresh MainActivity in the bundle, and
                        // opensMainActivity then stops callers from starting a second, plain
                        // MainActivity under it.
                        clickIntent = new Intent(context, MainActivity.class);
                        bundle.putInt(ConstantsUtil.KEY_TYPE, type);
                        bundle.putString(ConstantsUtil.KEY_DATA, content);
                        clickIntent.putExtra("intentData", bundle);
                    }
                } catch (Exception e) {
                    // On failure the fallback is a bare MainActivity with no bundle, so the home
                    // type and content are lost.
                    clickIntent = new Intent(context, MainActivity.class);
                }
                break;
            case 1:
            case 14:
            case 15:
            case 16:
                try {
                    clickIntent = new Intent(context, WebViewActivity.class);
                    bundle.putString("webUrl", content);
                    // Web pages opened from a jump are always built with sharing switched off.
                    bundle.putBoolean("canShare", false);
                    clickIntent.putExtra("intentData", bundle);
                } catch (Exception e) {
                    clickIntent = new Intent(context, MainActivity.class);
                }
                break;
            case 2:
                try {
                    clickIntent = new Intent(context, VideoPlayActivity.class);
                    bundle.putString(ConstantsUtil.KEY_DATA, content);
                    clickIntent.putExtra("intentData", bundle);
                } catch (Exception e) {
                    clickIntent = new Intent(context, MainActivity.class);
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                try {
                    if (MainActivity.isMainActivityOpen) {
                        EventBus.getDefault().post(new ChangeHomeEvent(type, content));
                    } else {
                        clickIntent = new Intent(context, MainActivity.class);
                        bundle.putInt(ConstantsUtil.KEY_TYPE, type);
                        bundle.putString(ConstantsUtil.KEY_DATA, content);
                        clickIntent.putExtra("intentData", bundle);
                    }
                } catch (Exception e) {
                    clickIntent = new Intent(context, MainActivity.class);
                }
                break;
            case 11:
                try {
                    clickIntent = new Intent(context, MovieDetailActivity.class);
                    // The movie, order and activity pages (types 11, 12 and 20) all read the
                    // content as an id under KEY_ID.
                    bundle.putString(ConstantsUtil.KEY_ID, content);
                    clickIntent.putExtra("intentData", bundle);
                } catch (Exception e) {
                    clickIntent = new Intent(context, MainActivity.class);
                }
                break;
            case 12:
                try {
                    clickIntent = new Intent(context, OrderDetailActivity.class);
                    bundle.putString(ConstantsUtil.KEY_ID, content);
                    clickIntent.putExtra("intentData", bundle);
                } catch (Exception e) {
                    clickIntent = new Intent(context, MainActivity.class);
                }
                break;
            case 17:
                try {
                    clickIntent = new Intent(context, CardDetailActivity.class);
                    // Here the content goes under KEY_TYPE as a String, not as an id.
                    bundle.putString(ConstantsUtil.KEY_TYPE, content);
                    clickIntent.putExtra("intentData", bundle);
                } catch (Exception e) {
                    clickIntent = new Intent(context, MainActivity.class);
                }
                break;
            case 18:
                try {
                    // Types 18 and 19 open their page with no extras, so content is ignored.
                    clickIntent = new Intent(context, FoodsHomeActivity.class);
                } catch (Exception e) {
                    clickIntent = new Intent(context, MainActivity.class);
                }
                break;
            case 19:
                try {
                    clickIntent = new Intent(context, MyCardListActivity.class);
                } catch (Exception e) {
                    clickIntent = new Intent(context, MainActivity.class);
                }
                break;
            case 20:
                try {
                    clickIntent = new Intent(context, ActDetailActivity.class);
                    bundle.putString(ConstantsUtil.KEY_ID, content);
                    clickIntent.putExtra("intentData", bundle);
                } catch (Exception e) {
                    clickIntent = new Intent(context, MainActivity.class);
                }
                break;
        }
        // Null unless a case built an intent; callers must check for null before starting it.
        return clickIntent;
    }

}
