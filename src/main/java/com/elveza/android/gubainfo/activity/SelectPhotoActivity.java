package com.elveza.android.gubainfo.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.gubainfo.photo.PhotoManager;
import com.elveza.android.gubainfo.ui.GTitleBar;
import com.elveza.android.gubalib.R;
import com.elveza.android.util.BitmapUtils;
import com.elveza.service.guba.event.GubaEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Picks pictures from the phone's album (newest first), or takes one with the camera. The first
 * cell is the camera; the others are marked in the order picked, up to the number allowed.
 *
 * Extras: "maxCount" (how many may be picked; by default what the post still has room for: 9
 * pictures for a post, 20 for a blog post) and "tempFilePath" (where the camera writes its photo).
 * Where the picked pictures go: to the caller as result {@link #RESULT_PICKED} with the paths in
 * "list" when started for a result; to a blog post as a {@link GubaEvent} of code 0 whose data is
 * the paths; otherwise added to the post's pictures ({@link PhotoManager#drr}).
 */
public class SelectPhotoActivity extends BaseActivity {

    public static final int RESULT_PICKED = 8;
    private static final int REQUEST_CAMERA = 1;

    private final List<String> album = new ArrayList<>();
    private final ArrayList<String> picked = new ArrayList<>();
    private int maxCount;
    private String tempFilePath;
    private GTitleBar titleBar;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gubainfo_select_photo);
        tempFilePath = getIntent().getStringExtra("tempFilePath");
        maxCount = getIntent().getIntExtra("maxCount", defaultMaxCount());
        titleBar = (GTitleBar) findViewById(R.id.select_photo_title);
        titleBar.setActivity(this);
        titleBar.setTitleName(getString(R.string.guba_select_photo_title));
        titleBar.setCustomRightText(getResources().getColor(R.color.guba_title_text), "", 15, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver(new ArrayList<>(picked));
            }
        });
        loadAlbum();
        GridView grid = (GridView) findViewById(R.id.grid_select_photo);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    openCamera();
                } else {
                    toggle(album.get(position - 1));
                }
            }
        });
        findViewById(R.id.txt_select_photo_empty).setVisibility(album.isEmpty() ? View.VISIBLE : View.GONE);
        showCount();
    }

    /** What the post being written still has room for. */
    private static int defaultMaxCount() {
        return PhotoManager.isBlog ? Math.max(0, 20 - PhotoManager.sBlogImgTotal.get())
                : Math.max(0, 9 - PhotoManager.drr.size());
    }

    /** The album's pictures whose files are there, newest first. */
    private void loadAlbum() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    album.add(path);
                }
            }
        } catch (RuntimeException e) {
            // No album to read (no permission or no storage): only the camera is offered.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Picks the picture, or unpicks it if it was picked. */
    void toggle(String path) {
        if (picked.remove(path)) {
            adapter.notifyDataSetChanged();
        } else if (picked.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.guba_select_photo_limit, maxCount), Toast.LENGTH_SHORT).show();
        } else {
            picked.add(path);
            adapter.notifyDataSetChanged();
        }
        showCount();
    }

    private void showCount() {
        titleBar.mRightButton.setText(getString(R.string.guba_select_photo_done, picked.size(), maxCount));
        titleBar.setCustomRightButtonENable(!picked.isEmpty());
    }

    private void openCamera() {
        if (picked.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.guba_select_photo_limit, maxCount), Toast.LENGTH_SHORT).show();
            return;
        }
        if (tempFilePath == null) {
            tempFilePath = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
                    "guba_" + System.currentTimeMillis() + ".jpg").getPath();
        }
        File file = new File(tempFilePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (RuntimeException e) {
            Toast.makeText(this, getString(R.string.guba_input_camera), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && tempFilePath != null
                && new File(tempFilePath).exists()) {
            ArrayList<String> photos = new ArrayList<>(picked);
            photos.add(tempFilePath);
            deliver(photos);
        }
    }

    /** Hands the pictures to whoever asked for them (see the class comment) and closes. */
    void deliver(ArrayList<String> photos) {
        if (getCallingActivity() != null) {
            Intent result = new Intent();
            result.putExtra("list", photos);
            setResult(RESULT_PICKED, result);
        } else if (PhotoManager.isBlog) {
            GubaEvent event = new GubaEvent();
            event.setCode(0);
            event.data(photos);
            EventBus.getDefault().post(event);
        } else {
            // The camera's photo at tempFilePath is added by the post screen itself when it comes back.
            photos.remove(getIntent().getStringExtra("tempFilePath"));
            if (!photos.isEmpty()) {
                PhotoManager.startChanged = PhotoManager.drr.size();
                PhotoManager.drr.addAll(photos);
            }
        }
        finish();
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return album.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : album.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_gubainfo_select_photo, parent, false);
            ImageView image = (ImageView) view.findViewById(R.id.img_select_photo);
            TextView mark = (TextView) view.findViewById(R.id.txt_select_photo_mark);
            if (position == 0) {
                image.setImageResource(R.drawable.guba_add_picture);
                image.setScaleType(ImageView.ScaleType.CENTER);
                mark.setVisibility(View.GONE);
            } else {
                String path = album.get(position - 1);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapUtils.displayImage(new File(path), image);
                int order = picked.indexOf(path);
                mark.setVisibility(View.VISIBLE);
                mark.setText(order >= 0 ? String.valueOf(order + 1) : "");
                mark.setBackgroundResource(order >= 0 ? R.drawable.guba_circle_btn_selected
                        : R.drawable.guba_circle_btn_unselect);
            }
            return view;
        }
    }
}
