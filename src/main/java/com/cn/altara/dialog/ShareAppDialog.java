/*
 * Shares a fixed web page to WeChat through the WeChat open SDK, either to a chat or to the
 * timeline. A click on one of the two share buttons calls shareWx with flag 1 or 2, which builds a
 * WXMediaMessage and hands it to share2. share2 converts a launcher drawable to PNG bytes for the
 * thumbnail and sends the request through the IWXAPI created in the constructor.
 */
package com.cn.altara.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.utils.UIUtils;
import com.cn.altara.R;
import com.cn.altara.pay.wx.Constants;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class ShareAppDialog extends Dialog implements View.OnClickListener {


    private BaseActivity context;
    private IWXAPI api;
    private final String webUrl = "http://app.example/static/share.html";

    public ShareAppDialog(BaseActivity context) {
        super(context, R.style.dialog_common);

        // Registered with the app id from Constants; every share request goes through this
        // instance.
        api= WXAPIFactory.createWXAPI(context, Constants.APP_ID);
        setContentView(R.layout.dialog_share_app);
        setCanceledOnTouchOutside(false);

        this.context = context;
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_share_wx).setOnClickListener(this);
        findViewById(R.id.tv_share_pyq).setOnClickListener(this);
    }


    /**
     * 微信图文分享
     */
    private void shareWx(int flag) {

        dismiss();

        //需要分享的地址
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        WXMediaMessage wxmsg = new WXMediaMessage(webpage);

        // Flag 1 sends a title and a description with the launcher icon; any other flag sends only
        // a title with a different icon.
        if (flag == 1) {
            wxmsg.title = "示例App";
            wxmsg.description = "点击预约示例公司旗下宠物一站式酒店";
            share2(flag, wxmsg, drawableToBitmap(UIUtils.getDrawable(R.drawable.ic_launcher)));
        } else {
            wxmsg.title = "点击预约示例公司旗下宠物一站式酒店";
            share2(flag, wxmsg, drawableToBitmap(UIUtils.getDrawable(R.drawable.icon_120)));
        }
    }


    //drawable 转bitmap
    public Bitmap drawableToBitmap(Drawable drawable)
    {
        // The drawable must be a BitmapDrawable, otherwise the cast throws ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    //bitmap 转byte[]
    public  byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // share2 passes false, so the bitmap taken from the drawable is left usable.
        if (needRecycle)
        {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try
        {
            output.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    private void share2(int flag, WXMediaMessage wxmsg,Bitmap bitmap) {

        // The whole icon is encoded at full size as the thumbnail.
        wxmsg.thumbData = bmpToByteArray (bitmap, false);  //设置缩略图

        SendMessageToWX.Req req=new SendMessageToWX.Req();

        // The timestamp makes each request's transaction string distinct, as long as shares are
        // not made within the same millisecond.
        req.transaction ="webpage"+System.currentTimeMillis();
        req.message = wxmsg;
        // Flag 1 targets a chat and 2 the timeline; any other value leaves scene at the SDK
        // default.
        if(1 == flag)
        {
            req.scene = SendMessageToWX.Req.WXSceneSession;

        }else if(2 == flag)
        {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_share_wx:
                shareWx(1);
                dismiss();
                break;
            case R.id.tv_share_pyq:
                shareWx(2);
                dismiss();
                break;
        }
    }
}
