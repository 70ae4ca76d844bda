/*
 * Binds every settings row to one click handler. ROWS and SCREENS line up by index for the first
 * six rows, so each of those rows opens the screen at its index. The seventh row, tv_logout, has
 * no screen; it asks for confirmation, then logs out through MyApplication.
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.UserSP;
import com.easemob.EMCallBack;

/**
 * 设置: about us, FAQ, send feedback, module and app management, share the app, and log out.
 */
public class SettingActivity extends BaseActivity {
	/**
	 * Keep in step with SCREENS: row i opens SCREENS[i], and tv_logout must stay last, past the
	 * end of SCREENS.
	 */
	private static final int[] ROWS = { R.id.tv_about, R.id.tv_help, R.id.tv_feedback, R.id.tv_module, R.id.tv_apps, R.id.tv_share,
			R.id.tv_logout };
	private static final Class<?>[] SCREENS = { AboutUsActivity.class, HelpActivity.class, FeekbackActivity.class,
			AppManagementActivity.class, AppManagementActivity2.class, ShareActivity.class };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initTitle("设置");
		for (int row : ROWS) findViewById(row).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Bounded by SCREENS.length, so tv_logout never indexes past the end of SCREENS.
		for (int i = 0; i < SCREENS.length; i++) {
			if (v.getId() == ROWS[i]) openActivity(SCREENS[i]);
		}
		if (v.getId() == R.id.tv_logout) {
			DialogUtil.showDialog(this, "确定退出登录吗？", new View.OnClickListener() {
				public void onClick(View v) {
					logout();
				}
			});
		}
	}

	/** Logs out of chat too; the next start shows the login screen. */
	private void logout() {
		// Everything happens only on success: the chat flag is cleared, auto-login is turned off,
		// and the task is cleared so Back cannot return here. On error nothing changes on this
		// screen.
		MyApplication.getInstance().logout(false, new EMCallBack() {
			public void onSuccess() {
				MyApplication.getInstance().setHXLogined(false);
				UserSP.setLoginModeAotu(SettingActivity.this, false);
				Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
	}
}
