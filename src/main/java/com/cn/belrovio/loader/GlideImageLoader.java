package com.cn.belrovio.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.cn.belrovio.utils.ContextUtils;
import com.cn.belrovio.utils.DensityUtil;

import java.io.File;

/**
 * The app's image loader, on Glide; the image picker shows its images through it too. A path is a
 * URL, a file path or a drawable resource id.
 */
public class GlideImageLoader extends ImageLoader implements com.lzy.imagepicker.loader.ImageLoader {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }

    /**
     * defaultImageId shows while loading and when the image can't be had.
     */
    @Override
    public void displayImage(Context context, Object path, ImageView imageView, int defaultImageId) {
        Glide.with(context).load(path).placeholder(defaultImageId).error(defaultImageId).dontAnimate().into(imageView);
    }

    /**
     * radius: the corner radius in dp.
     */
    @Override
    public void displayImageRound(Context context, Object path, ImageView imageView, int radius) {
        Glide.with(context).load(path)
                .transform(new CenterCrop(context), new RoundTransformation(context, DensityUtil.dip2px(context, radius)))
                .into(imageView);
    }

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(new File(path)).centerCrop().into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        Glide.get(ContextUtils.getContext()).clearMemory();
    }

    private static class RoundTransformation extends BitmapTransformation {
        private final float radius;

        RoundTransformation(Context context, float radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            return "round" + radius;
        }
    }
}
