/*
 * Builds the grid by walking the Pictures folder on external storage for files with image
 * extensions. The library's picker instead queries the device's media store and offers a folder
 * list and a preview screen, which this activity lacks. Taps toggle selection in place, and a
 * single pick or a camera shot ends the activity through finishWith.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the ImagePicker library's picker screen: a grid of the image files in the device's
 * Pictures folder, newest first (a camera cell first when the picker shows the camera). Single mode
 * returns the tapped image, multi mode the images ticked up to the limit once "完成" is tapped. The
 * extra "TAKE" opens the camera at once. The result is the list under "extra_result_items".
 */
public class ImageGridActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final int REQUEST_CAMERA = 1;

    private final ImagePicker picker = ImagePicker.getInstance();
    private final List<File> images = new ArrayList<>();
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    private BaseAdapter adapter;
    private TextView tvDone;
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("TAKE", false)) {
            takePicture();
            return;
        }
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        tvDone = new TextView(this);
        tvDone.setGravity(Gravity.CENTER);
        tvDone.setPadding(0, cellSize / 8, 0, cellSize / 8);
        tvDone.setOnClickListener(this);
        tvDone.setVisibility(picker.isMultiMode() ? View.VISIBLE : View.GONE);
        root.addView(tvDone);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setOnItemClickListener(this);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size() + (picker.isShowCamera() ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = new ImageView(ImageGridActivity.this);
                iv.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                File image = imageAt(position);
                if (image == null) {
                    iv.setScaleType(ImageView.ScaleType.CENTER);
                    iv.setImageResource(android.R.drawable.ic_menu_camera);
                } else {
                    picker.getImageLoader().displayImage(ImageGridActivity.this, image.getAbsolutePath(), iv, cellSize, cellSize);
                    if (indexOf(image) >= 0) {
                        iv.setColorFilter(0x8033B5E5);
                    }
                }
                return iv;
            }
        };
        grid.setAdapter(adapter);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showCount();
    }

    private void addImages(File dir) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                addImages(file);
            } else if (file.getName().toLowerCase().matches(".+\\.(jpe?g|png|gif|webp|bmp)")) {
                images.add(file);
            }
        }
    }

    /** The image of a grid cell; null for the camera cell. */
    private File imageAt(int position) {
        return picker.isShowCamera() ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
    }

    private int indexOf(File image) {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).path.equals(image.getAbsolutePath())) {
                return i;
            }
        }
        return -1;
    }

    private void showCount() {
        tvDone.setText("完成(" + selected.size() + "/" + picker.getSelectLimit() + ")");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File image = imageAt(position);
        if (image == null) {
            takePicture();
        } else if (!picker.isMultiMode()) {
            // In single mode, ImagePicker.pick crops the image silently with no crop screen,
            // whereas the library opens its crop activity first when cropping is on.
            finishWith(image.getAbsolutePath());
        } else if (indexOf(image) >= 0) {
            selected.remove(indexOf(image));
        } else if (selected.size() < picker.getSelectLimit()) {
            ImageItem item = new ImageItem();
            item.path = image.getAbsolutePath();
            selected.add(item);
        } else {
            Toast.makeText(this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            showCount();
        }
    }

    @Override
    public void onClick(View v) {
        if (!selected.isEmpty()) {
            setResult(RESULT_OK, new Intent().putExtra("extra_result_items", selected));
        }
        finish();
    }

    private void takePicture() {
        // No EXTRA_OUTPUT is passed, so the camera app returns only a small thumbnail bitmap in
        // the "data" extra. The library's picker hands the camera a file to write the full-size
        // photo to.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    /** The camera's picture is saved in the Pictures folder, then returned like a picked one. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap photo = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        if (photo != null) {
            try {
                dir.mkdirs();
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                } finally {
                    stream.close();
                }
                finishWith(file.getAbsolutePath());
                return;
            } catch (IOException e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        if (adapter == null) {
            finish();
        }
    }

    private void finishWith(String path) {
        ImageItem item;
        try {
            item = picker.pick(this, path);
        } catch (IOException e) {
            item = null;
        }
        if (item == null) {
            Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
            if (adapter == null) {
                finish();
            }
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("extra_result_items", new ArrayList<>(Arrays.asList(item))));
        finish();
    }
}
