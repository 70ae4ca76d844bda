/*
 * Shows an attachment's name and size, downloads it on request, then opens the saved file in
 * MuPDFActivity. The name, size and URL come from the launching intent as resName, fileSize and
 * imgUrl. The HttpHandler of the running download and the bool_download flag are shared by the
 * cancel button, the back paths and the failure callback, so a download the user stopped does not
 * raise the error dialog.
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.util.AppUtils;
import com.dravetro.util.FileUtils;
import com.dravetro.util.SubStrUtil;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class DownloadEnclosureActivity extends BaseActivity {

	private TextView tv_title, tv_notice, tv_progress; // 文件名、超出可读限制提示、下载进度
	private Button btn_download; // 继续下载按钮
	private RelativeLayout rl_progress; // 进度布局
	private FinalHttp finalHttp;
	private ProgressBar download_enclosure_progressbar;
	private ImageView iv_progress_delete;
	private HttpHandler hHandler;
	/**
	 * Cleared whenever the user stops the download and set again when a new one starts; onFailure
	 * shows its dialog only while this is true.
	 */
	private boolean bool_download = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_enclosure);
		findviewid();
		initview();
	}

	private void findviewid() {
		tv_title = (TextView) findViewById(R.id.tv_title);// 头部文件名
		tv_notice = (TextView) findViewById(R.id.tv_notice);// 超出可读限制
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		btn_download = (Button) findViewById(R.id.btn_download);
		download_enclosure_progressbar = (ProgressBar) findViewById(R.id.download_enclosure_progressbar);
		iv_progress_delete = (ImageView) findViewById(R.id.iv_progress_delete);// 删除按钮
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		btn_download.setOnClickListener(this);
		iv_progress_delete.setOnClickListener(this);
	}

	private void initview() {
		initTitle(getIntent().getStringExtra("resName"));
		tv_title.setText(getIntent().getStringExtra("resName"));
		// The notice stays visible unless AppUtils reports APN type 1.
		if (AppUtils.getAPNType(this) == 1) {
			tv_notice.setVisibility(View.GONE);
		}
		// fileSize is multiplied by 1024 before formatting, so 300.5 becomes 307712; a missing
		// extra defaults to 1, which gives 1024.
		btn_download.setText("下载(" + FileUtils.formatFileSize((long) (getIntent().getDoubleExtra("fileSize", 1) * 1024)) + ")");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_download:// 下载
			if (AppUtils.isNetworkConnected(this)) {
				bool_download = true;
				rl_progress.setVisibility(View.VISIBLE);
				btn_download.setVisibility(View.GONE);
				if (!Tool.isEmpty(getIntent().getStringExtra("imgUrl"))) {
					// Saved under a dayangres folder on the storage path, named with the full name
					// SubStrUtil takes from imgUrl.
					final String target = FileUtils.getSDPath() + File.separator + "dayangres" + File.separator + new SubStrUtil(getIntent().getStringExtra("imgUrl")).getFullName();
					finalHttp = Http.initFinalHttp(this);
					// Data is written to a name with a fixed suffix and renamed to target only in
					// onSuccess.
					hHandler = finalHttp.download(getIntent().getStringExtra("imgUrl"), target + "@@@@@@######", true, new AjaxCallBack<File>() {
						@Override
						public void onSuccess(File t) {
							super.onSuccess(t);
							t.renameTo(new File(target));
							Uri uri = Uri.parse(target);
							Intent intent = new Intent(DownloadEnclosureActivity.this, MuPDFActivity.class);
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(uri);
							startActivity(intent);
							  finish(); 
							overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (bool_download) {
								showMessageDialog();
							}
						}

						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
							tv_progress.setText("下载中...(" + FileUtils.formatFileSize(current) + "/" + FileUtils.formatFileSize(count) + ")");
							// Percent done: 512 of 2048 bytes gives 25.
							download_enclosure_progressbar.setProgress((int) (current * 100 / count));
						}
					});
				} else {
					showMessageDialog();
				}
			}
			break;
		case R.id.iv_progress_delete:// 删除进度按钮
			// After a stop the button comes back labeled to continue, and pressing it runs the
			// whole download branch again.
			if (hHandler != null) {
				hHandler.stop();
				bool_download = false;
			}
			btn_download.setText("继续下载");
			btn_download.setVisibility(View.VISIBLE);
			rl_progress.setVisibility(View.GONE);
			break;

		case R.id.tvBack:
			back();
			break;

		default:
			break;
		}
	}

	/**
	 * 返回
	 */
	private void back() {
		// Shared by the title back button, the dialog button and the back key, so each one stops a
		// running download before finishing.
		if (hHandler != null) {
			hHandler.stop();
			bool_download = false;
		}
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	/**
	 * 当文件地址找不到时显示弹出框
	 */
	private void showMessageDialog() {
		// Used when imgUrl is empty and when a download fails while still wanted; the dialog's
		// button leaves the screen.
		btn_download.setVisibility(View.GONE);
		rl_progress.setVisibility(View.GONE);
		DialogUtil.showComementStatusDialog(this, "您的手机暂不支持查看该附件，请移步人人通空间查看哦！", "知道了", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
		}
		return false;
	}

}
