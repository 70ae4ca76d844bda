/*
 * Shows one contact's name, phone, relation and avatar from the intent extras right away, then
 * refreshes them from the server by accountId. The header row opens the contact's photo page only
 * when the caller tagged itself "ContactFragment", and otherwise closes the screen. The chat
 * button opens ChatActivity with the account as userId, after checking that IM login succeeded and
 * that the contact is not the user's own account. The server reply updates account, phone, avatar
 * and up to three photo thumbnails.
 */
package com.dravetro.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.activity.LoginActivity;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.ViewUtil;
import com.dravetro.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 联系人详情界面
 */
public class ContactInfoActivity extends BaseActivity {
	private String phone;
	private String name;
	/**
	 * The caller's tag; it decides whether the header row opens the photo page or simply closes
	 * this screen.
	 */
	private String from;
	/**
	 * Starts from the intent extra and is replaced by the server's value; it serves as the chat
	 * userId and for the self-chat check.
	 */
	private String account;
	private String accountId;
	private String relation;
	private ImageView iv_1, iv_2, iv_3;

	private CircleImageView iv_teacher_icon;//头像

	private TextView tv_name, tv_relation, tv_phone;// 姓名 关系 电话
	/**
	 * Refilled on every reply; only the first three entries are ever displayed.
	 */
	private List<Map<String, String>> photos = new ArrayList<Map<String, String>>();
	private String face;// 头像

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactinfo);
		initLayout();
		initData();
	}

	private void initData() {
		iv_teacher_icon = (CircleImageView) findViewById(R.id.iv_teacher_icon);
		iv_1 = (ImageView) findViewById(R.id.iv_1);
		iv_2 = (ImageView) findViewById(R.id.iv_2);
		iv_3 = (ImageView) findViewById(R.id.iv_3);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_relation = (TextView) findViewById(R.id.tv_relation);
		tv_phone = (TextView) findViewById(R.id.tv_phone);

		findViewById(R.id.ll).setOnClickListener(this);
		findViewById(R.id.bt_chat).setOnClickListener(this);
		account = getIntent().getStringExtra("account");
		accountId = getIntent().getStringExtra("accountId");
		name = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		from = getIntent().getStringExtra("from");
		face = getIntent().getStringExtra("face");
		relation = getIntent().getStringExtra("relation");
		tv_name.setText(name);
		tv_phone.setText(phone);
		ViewUtil.setNoUnderline(tv_phone); // 去掉下划线
		// The avatar is set only when a face URL exists, so the view keeps its default image
		// otherwise.
		if (!Tool.isEmpty(face)) {
			iv_teacher_icon.setImageURL(face);
		}

		if (!Tool.isEmpty(relation)) {
			tv_relation.setVisibility(View.VISIBLE);
			tv_relation.setText(getIntent().getStringExtra("relation"));
		}
		// The details from the extras are already on screen before this request, so the page is
		// not blank while it waits.
		getUseInfoByAccId(accountId);
	}

	private void initLayout() {
		initTitle("详细资料");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll:
			// Calling equals on the constant keeps a missing "from" extra from throwing and sends
			// it to finish.
			if ("ContactFragment".equals(from)) {
				Intent intent = new Intent(ContactInfoActivity.this,
						FriendPhotoActivity.class);
				intent.putExtra("accountId", accountId);
				// The photo page title is the name followed by the relation, with the relation run
				// through Tool.getStringValue.
				intent.putExtra("name", name + Tool.getStringValue(relation));
				startActivity(intent);
			} else {
				finish();
			}
			break;
		case R.id.bt_chat: // 跳转到聊天界面
			// Without an IM login, the dialog offers a jump to LoginActivity and the chat does not
			// open.
			if (!MyApplication.getInstance().isHXLogined()) {
				DialogUtil.showDeleteClassCircle(ContactInfoActivity.this,
						"即时通讯登陆失败,是否重新登录?", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Tool.Jump(ContactInfoActivity.this,
										LoginActivity.class);
							}
						});
				return;
			}
			// The comparison uses the account field, which the server reply may already have
			// replaced.
			if (UserSP.getAccount(this).equals(account)) {
				Tool.Toast(this, "不能和自己聊天");
				return;
			}
			Intent intent = new Intent(ContactInfoActivity.this,
					ChatActivity.class);
			intent.putExtra("userId", account);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/***
	 * name，刷新界面时不能重新赋值
	 * 
	 * @param accountId
	 */
	private void getUseInfoByAccId(String accountId) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", accountId);
		Http.post(this, getString(R.string.APP_QUERYUSERINFO_ACCTID),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> result) {
						super.onSuccess(result);
						Map<String, Object> map = (Map<String, Object>) result
								.get("data");
						account = Tool.getStringValue(map.get("account"));
						phone = Tool.getStringValue(map.get("phone"));
						face = Tool.getStringValue(map.get("face"));
						// Name and relation from the server are used only when no name came in the
						// intent, and they are taken together, so a caller-supplied name keeps its
						// caller-supplied relation.
						if (Tool.isEmpty(name)) {
							name = Tool.getStringValue(map.get("name"));
							relation = Tool.getStringValue(map.get("relation"));
						}
						List<Map<String, String>> list = (List<Map<String, String>>) map
								.get("photos");

						photos.clear();
						photos.addAll(list);

						tv_name.setText(name);
						tv_phone.setText(phone);
						ViewUtil.setNoUnderline(tv_phone); // 去掉下划线
						if (!Tool.isEmpty(face)) {
							iv_teacher_icon.setImageURL(face);
						}

						// The relation label is still driven by the intent extra, so a relation
						// that came only from the server updates the field without showing the
						// label.
						if (!Tool.isEmpty(getIntent()
								.getStringExtra("relation"))) {
							tv_relation.setVisibility(View.VISIBLE);
							tv_relation.setText(getIntent().getStringExtra(
									"relation"));
						}

						// Indexes 0 to 2 fill iv_1 to iv_3; extra photos fall into default and are
						// ignored, and with fewer photos the remaining views keep their previous
						// image.
						for (int i = 0; i < photos.size(); i++) {
							Map<String, String> photo = photos.get(i);
							switch (i) {
							case 0:
								MyApplication.finalBitmap.display(iv_1,
										photo.get("url"));
								break;
							case 1:
								MyApplication.finalBitmap.display(iv_2,
										photo.get("url"));
								break;
							case 2:
								MyApplication.finalBitmap.display(iv_3,
										photo.get("url"));
								break;
							default:
								break;
							}
						}
					}
				});
	}
}
