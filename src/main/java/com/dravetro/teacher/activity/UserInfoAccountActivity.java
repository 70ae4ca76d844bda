/*
 * Shows the signed-in teacher's account details read from UserSP and routes taps to the screens
 * that change them. The right title action skips to the main screen, and the next button moves on
 * to personal info. Because onRestart rereads the details, values saved by the screens opened from
 * here appear when the user comes back.
 */
package com.dravetro.teacher.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;

public class UserInfoAccountActivity extends BaseActivity {
	

	private ImageView userinfo_imagehead;
	private TextView userinfo_accountid,userinfo_phone,userinfo_teachername,userinfo_teacheremail;
	private RelativeLayout userinfo_imagehead_rl;
	private Button userinfo_next;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfoaccount);
		initLayout();
		initda();
	}
	
	private void initLayout() {
		initTitle("账号信息", "跳过");
		// The back control is hidden, so the user leaves through skip or next.
		tvBack.setVisibility(View.GONE);
		userinfo_imagehead =(ImageView) this.findViewById(R.id.userinfo_imagehead);
		userinfo_accountid =(TextView) this.findViewById(R.id.userinfo_accountid);
		userinfo_imagehead_rl =(RelativeLayout) this.findViewById(R.id.userinfo_imagehead_rl);
		userinfo_phone =(TextView) this.findViewById(R.id.userinfo_phone);
		userinfo_teachername =(TextView) this.findViewById(R.id.userinfo_teachername);
		userinfo_teacheremail =(TextView) this.findViewById(R.id.userinfo_teacheremail);
		userinfo_next =(Button) this.findViewById(R.id.userinfo_next);
		// 设置监听
		userinfo_imagehead_rl.setOnClickListener(this);
		userinfo_phone.setOnClickListener(this);
		userinfo_teacheremail.setOnClickListener(this);
		userinfo_next.setOnClickListener(this);
		
	}
	
	
	
	/**
	 * A stored phone starting with "121" is shown as unbound; onClick uses the same rule to choose
	 * between changing and binding a phone. Name and email keep the layout's own text when their
	 * stored values are empty.
	 */
	private void initda(){
		if(!Tool.isEmpty(UserSP.getUserImage(this))){
			MyApplication.finalBitmap.display(userinfo_imagehead, UserSP.getUserImage(this));
		}
		//手机号码
		if(!TextUtils.isEmpty(UserSP.getPhone(this))&&!"121".equals(UserSP.getPhone(this).substring(0,3))){
			userinfo_phone.setText(UserSP.getPhone(this));
		}else{
			userinfo_phone.setText("未绑定");
		}
		//用户帐号
		userinfo_accountid.setText(UserSP.getAccount(this));
		//用户姓名
		if(!TextUtils.isEmpty(UserSP.getUserName(this))){
			userinfo_teachername.setText(UserSP.getUserName(this));
		}
		//用户邮箱
		if(!TextUtils.isEmpty(UserSP.getEmail(this))){
			userinfo_teacheremail.setText(UserSP.getEmail(this));
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.tv_right:
			finish();
			// The activity finishes before MainActivity opens, so this screen does not stay on the
			// back stack.
			openActivity(MainActivity.class);
			break;
		case R.id.userinfo_next:
			openActivity(UserInfoPersonActivity.class);
			break;
		case R.id.userinfo_imagehead_rl:
			//头像
			final Dialog dialog = DialogUtil.createDialogBottom(UserInfoAccountActivity.this, R.layout.dialog_select_image);
			// All three dialog entries share this listener, and each tap first dismisses the
			// dialog. Cancel has no case, so it only dismisses.
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					switch (v.getId()) {
					case R.id.tv_photo://拍照
						Bundle bundle = new Bundle();
						// The photo path passes an action_photo flag to the clip screen. The album
						// path opens its screen with no extras.
						bundle.putString("action_photo", "action_photo");
						openActivity(ClipPictrueActivity.class,bundle);
						break;
					case R.id.tv_albums://相册
						openActivity(SelectImageSingleActivity.class);
						break;
					}
				}
			};
			dialog.findViewById(R.id.tv_photo).setOnClickListener(clickListener);
			dialog.findViewById(R.id.tv_albums).setOnClickListener(clickListener);
			dialog.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
			dialog.show();
			break;
		// Uses the same bound test as initda. A stored phone not starting with "121" opens the
		// change flow with the current number; otherwise the binding screen opens.
		case R.id.userinfo_phone:
			//手机号码
			if(!TextUtils.isEmpty(UserSP.getPhone(this))&&!"121".equals(UserSP.getPhone(this).substring(0,3))){
				//手机号码已经绑定，需要修改手机号码
				Bundle b_update =new Bundle();
				b_update.putString("phonenumber", UserSP.getPhone(this));
				openActivity(UpdatePhoneActivityStep1.class,b_update);
			}else{
				//手机号码未绑定
				openActivity(BindPhoneActivity.class);
			}
			break;
		case R.id.userinfo_teacheremail:
			Bundle b_email =new Bundle();
			// Passes the displayed text, which is the layout's own text when no email is stored.
			b_email.putString("email", userinfo_teacheremail.getText().toString().trim());
			openActivity(UpdateEmailActivity.class,b_email);
			break;
		}
		
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the fields when the user returns from an editing screen.
		initda();
	}
	
}
