package com.lzy.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the ImagePicker library's settings singleton. The settings last across launches of
 * ImageGridActivity; cropping cuts the centre of the image in the frame's proportions and scales it
 * to the output size.
 */
public class ImagePicker {

    private static final ImagePicker INSTANCE = new ImagePicker();

    private ImageLoader imageLoader;
    private boolean showCamera;
    private int selectLimit = 9;
    private boolean multiMode = true;
    private boolean crop;
    private int focusWidth = 1, focusHeight = 1;
    private int outPutX, outPutY;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    /** Only the rectangle style exists here, so the crop is always saved as a rectangle. */
    public void setSaveRectangle(boolean saveRectangle) {
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setStyle(CropImageView.Style style) {
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    /**
     * The picked image as the caller gets it: in single mode with cropping on, a new file in the
     * cache folder holding the crop; else the file itself. Null when the file is no image.
     */
    public ImageItem pick(Context context, String path) throws IOException {
        ImageItem item = new ImageItem();
        item.path = path;
        if (multiMode || !crop) {
            return item;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        int width = options.outWidth, height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        // the largest centred region in the frame's proportions, read at the coarsest sampling
        // that still covers the output size
        int w = Math.min(width, height * focusWidth / focusHeight);
        int h = Math.min(height, width * focusHeight / focusWidth);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (w / (options.inSampleSize * 2) >= outPutX && h / (options.inSampleSize * 2) >= outPutY) {
            options.inSampleSize *= 2;
        }
        Bitmap source = decode(path, options);
        if (source == null) {
            return null;
        }
        float scale = (float) source.getWidth() / width;
        int left = (int) ((width - w) / 2 * scale), top = (int) ((height - h) / 2 * scale);
        Bitmap out = Bitmap.createBitmap(outPutX, outPutY, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(source, new Rect(left, top, left + (int) (w * scale), top + (int) (h * scale)),
                new Rect(0, 0, outPutX, outPutY), new Paint(Paint.FILTER_BITMAP_FLAG));
        File file = new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = new FileOutputStream(file);
        try {
            out.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } finally {
            stream.close();
        }
        item.path = file.getAbsolutePath();
        return item;
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
