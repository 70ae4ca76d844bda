/*
 * Lets the user pick one local MP4 video and returns its path to the caller. A background thread
 * queries the media store for videos only to learn which folders hold them, and records each
 * folder once in mImageFloders. When the thread is done it posts to mHandler, which on the main
 * thread dismisses the progress dialog and calls selected(). selected() lists every .mp4 file in
 * those folders, sorts them newest first and fills datas, which backs the grid adapter. Tapping a
 * thumbnail finishes the activity with the path when the file is under 50 MB, and otherwise shows
 * a toast.
 */
package com.dravetro.teacher.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.ListImageDirPopupWindow;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.bean.ImageFloder;
import com.dravetro.teacher.util.Tool;
import com.dravetro.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectVideoActivity extends BaseActivity implements
        ListImageDirPopupWindow.OnImageDirSelected {
    private GridView mGirdView;
    private MyAdapter mAdapter;
    /**
     * One map per listed file, with "videoPath" as a String and "videoSize" as a byte length; the
     * adapter reads this same list, which is only changed in selected() on the main thread.
     */
    private List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
    /**
     * Folders already recorded, so later media rows from the same folder are skipped; the scan
     * sets this to null when it finishes.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();
    private ProgressDialog mProgressDialog;
    /**
     * Filled by the scan thread with one entry per distinct folder, and read by selected() only
     * after the scan's message arrives.
     */
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
    /**
     * Sum of the per-folder .mp4 counts found by the scan.
     */
    int totalCount = 0;
    /**
     * Largest single-folder .mp4 count found by the scan.
     */
    private int mPicsSize;

    /**
     * Created as a field while the activity is constructed on the main thread, so it delivers
     * there and handleMessage may touch views; a message with any what value ends the loading
     * state.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (isDestroyed()) return; // the scan outlived the screen
            mProgressDialog.dismiss();
            selected();
        }

    };
    String flag = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_photo);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // mGirdView is assigned before the scan starts, because the scan ends in selected(), which
        // needs it.
        initView();
        getImages();
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        flag = getIntent().getStringExtra("flag");

    }

    /**
     * 利用ContentProvider扫描手机中的视频文件，在子线程中扫描
     */
    private void getImages() {
        // When storage is not mounted the method returns before showing the dialog or starting the
        // thread, so no message is sent and the grid stays empty.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        // 显示进度条
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

        // The fields written here are read on the main thread only after the message sent at the
        // end of run(), once all writes are done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = SelectVideoActivity.this
                        .getContentResolver();
                // Null projection, selection and sort order return every column of every external
                // video row, in the provider's default order.
                Cursor mCursor = mContentResolver.query(mImageUri, null, null,
                        null, null);
                Log.e("TAG", mCursor.getCount() + "");
                String firstImage = null;
                // Each row contributes only its parent folder; selected() later lists the folder
                // contents directly, so files outside the media store still appear.
                while (mCursor.moveToNext()) {
                    // 获取视频的路径
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    Long video_size = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    if (path == null) {
                        continue;
                    }
                    Log.e("TAG", path);
                    if (firstImage == null) {
                        firstImage = path;
                    }
                    int picSize = 0;
                    // 获取该视频的父路径名
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    ImageFloder imageFloder = null;
                    // 利用一个HashSet防止多次扫描同一个文件夹
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        mDirPaths.add(dirPath);
                        // 初始化imageFloder
                        imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        // The first media row seen for a folder supplies its cover path, and that
                        // row's file may have any extension.
                        imageFloder.setFirstImagePath(path);
                    }
                    // Matches the exact lower-case suffix ".mp4", so a folder holding a.mp4 and
                    // b.MP4 gets a count of 1, while filefiter in selected() lists both files.
                    String[] file = (parentFile).list(new FilenameFilter() {

                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".mp4")) {
                                return true;
                            }
                            return false;
                        }
                    });
                    // list() returns null for a folder that cannot be read, which leaves the count
                    // at 0.
                    if (file != null) {
                        picSize = file.length;
                    }

                    totalCount += picSize;

                    imageFloder.setCount(picSize);
                    mImageFloders.add(imageFloder);

                    if (picSize > mPicsSize) {
                        mPicsSize = picSize;
                    }
                }
                mCursor.close();

                // 扫描完成，辅助的HashSet也就可以释放内存了
                mDirPaths = null;

                // 通知Handler扫描视频完成
                mHandler.sendEmptyMessage(0x110);

            }
        }).start();

    }


    private void initView() {
        initTitle("选择视频");
        mGirdView = (GridView) findViewById(R.id.imageGrid);
    }


    /**
     * 选中显示
     */
    public void selected() {
        // Folders are listed again here, so the list reflects the disk at this moment and the
        // per-folder counts from the scan are not used.
        Iterator<ImageFloder> iterator = mImageFloders.iterator();
        while (iterator.hasNext()) {
            ImageFloder i = iterator.next();

            File albumdir = new File(i.getDir());
            // listFiles returns null for a missing or unreadable folder, and that folder is
            // skipped.
            File[] imgfile = albumdir.listFiles(filefiter);
            if (imgfile != null) {
                int len = imgfile.length;
                for (int j = 0; j < len; j++) {
                    mList.add(imgfile[j]);
                }
            }
        }

        // 按最后修改时间排序，新的在前
        Collections.sort(mList, new FileComparator());

        Iterator<File> fileIterator = mList.iterator();
        while (fileIterator.hasNext()) {
            File file = fileIterator.next();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("videoPath", file.getPath());
            // The length is read now, giving the byte size used for both the size label and the 50
            // MB limit.
            map.put("videoSize", file.length());
            datas.add(map);
        }

        // The adapter is created on the first call and only refreshed after that; mList and datas
        // are appended to and never cleared here.
        if (mAdapter == null) {
            mAdapter = new MyAdapter(getApplicationContext(), datas, R.layout.grid_item);
            mGirdView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 过滤文件类型，只保留mp4文件
     */
    private FileFilter filefiter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            // The name is lower-cased first, so .mp4, .MP4 and .Mp4 all pass.
            String tmp = pathname.getName().toLowerCase();
            if (tmp.endsWith(".mp4")) {
                return true;
            }
            return false;

        }
    };

    /**
     * 所有列表文件
     */
    private ArrayList<File> mList = new ArrayList<File>();

    /**
     * 文件排序
     */
    private class FileComparator implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            // Returns 1 when lhs is older, so newer files sort first, and equal times fall back to
            // a case-insensitive name order; lhs at 1000 ms and rhs at 2000 ms gives 1, placing
            // rhs first.
            return lhs.lastModified() == rhs.lastModified() ? lhs.getName()
                    .compareToIgnoreCase(rhs.getName()) : lhs.lastModified() < rhs
                    .lastModified() ? 1 : -1;
        }
    }

    /**
     * Binds one map from datas to a grid cell, reusing the photo grid item with its select marker
     * hidden and its video panel shown.
     */
    class MyAdapter extends CommonAdapter<Map<String, Object>> {
        public MyAdapter(Context context, List<Map<String, Object>> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, Map<String, Object> item, int position) {
            final String videoPath = Tool.getStringValue(item.get("videoPath"));
            final Long size = Tool.getLongValue2(item.get("videoSize"));
            helper.getView(R.id.id_item_select).setVisibility(View.GONE);
            helper.getView(R.id.ll_video).setVisibility(View.VISIBLE);

            helper.setText(R.id.tv_video_size, FileUtils.formatFileSize(size));
            ImageView mImageView = helper.getView(R.id.id_item_image);
            // 用Glide加载视频缩略图
            Uri mediaUri = Uri.parse("file://" + videoPath);
            Glide.with(SelectVideoActivity.this).load(mediaUri).into(mImageView);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The limit is 1024 * 1024 * 50 = 52,428,800 bytes with a strict less-than, so
                    // a file of exactly that size is refused.
                    if (size < 1024 * 1024 * 50) {
                        Intent intent = new Intent();
                        intent.putExtra("data", videoPath);
                        // The caller gets the path under "data" with RESULT_OK; the toast branch
                        // leaves the activity open.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Tool.Toast(getApplication(), "请选择小于50M的视频");
                    }
                }
            });
        }
    }
}
