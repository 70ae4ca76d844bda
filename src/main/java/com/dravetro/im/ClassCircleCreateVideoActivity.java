/*
 * Lets the user write a class-circle post with text and one video, then sends it. The video comes
 * from a bottom dialog offering recording (SmallRcordActivity) or picking (SelectVideoActivity),
 * and the result lands in gvDatas through onActivityResult. Sending runs in two stages. A worker
 * thread opens the first path in gvDatas and passes the params to handler on the main thread,
 * which posts them to the batch-upload URL. The returned path list goes to createMsg, which posts
 * the dynamic and finishes with result 200. Draft text is saved under the class name in onStop and
 * restored in onResume.
 */
package com.dravetro.im;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dravetro.smallvideo.SmallRcordActivity;
import com.dravetro.smallvideo.SmallVideoPlayActivity;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.MyBaseAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.activity.SelectVideoActivity;
import com.dravetro.teacher.bean.ClassInfo;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.DateUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 创建班级圈 
 */
public class ClassCircleCreateVideoActivity extends BaseActivity {

	/**
	 * SUM only feeds the remaining-character counter in afterTextChanged as 5000 minus the current
	 * length, so 12 typed characters show 4988.
	 */
	private static final int SUM = 5000; // 输入最大数
	private EditText editText;
	private TextView tv_num;
	private GridView gv;
	private MyAdapter adapter;

	/**
	 * 200 serves two roles: it is the result code that the recorder and player screens return with
	 * a path list, and the code this activity sets after a successful post.
	 */
	private static final int RESULT_CODE_PHOTO = 200;
	/**
	 * The upload, the thumbnail and the preview all read only index 0, and both video-result
	 * branches clear the list before filling it.
	 */
	private ArrayList<String> gvDatas = new ArrayList<String>();
	/**
	 * When a classId extra is given, it holds just that id and is sent unchanged; otherwise
	 * createMsg rebuilds it from sendClassInfos before every send.
	 */
	private List<String> classIds = new ArrayList<String>();
	/**
	 * Starts as every ClassInfo row in the local database, so a send without visiting the class
	 * picker targets all stored classes; a 201 result replaces the contents.
	 */
	private ArrayList<ClassInfo> sendClassInfos = new ArrayList<ClassInfo>();
	private boolean isNeedSelectClass = false;
	/**
	 * The class picker, recorder and player all share request code 100, so onActivityResult tells
	 * them apart by result code (200 or 201).
	 */
	private static final int REQUEST_CODE = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bjq_create);
		sendClassInfos.addAll(MyApplication.finalDb.findAll(ClassInfo.class));
		String classId = getIntent().getStringExtra("classId");
		// initLayout reads isNeedSelectClass, so it must be set before that call: a non-empty
		// classId hides the class row, and an empty one makes it clickable.
		if (!Tool.isEmpty(classId)) {
			classIds.add(classId);
			isNeedSelectClass = false;
		} else {
			isNeedSelectClass = true;
		}
		initLayout();
	}

	/**
	 * Second step of sending: runs after the upload returns the server-side video paths. When
	 * class selection is enabled, classIds is filled anew from sendClassInfos on each call.
	 */
	private void createMsg(List<String> imagePaths) {
		AjaxParams ajaxParams = new AjaxParams();
		if (isNeedSelectClass) {
			classIds.clear();
			for (ClassInfo classInfo : sendClassInfos) {
				classIds.add(Tool.getLongValue(classInfo.getId()));
			}
		}
		// The ids go out as a JSON array, so two selected classes produce a two-element array
		// string.
		ajaxParams.put("classIds", new Gson().toJson(classIds));
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("content", editText.getText().toString());
		ajaxParams.put("versionFlag", "2");
		ajaxParams.put("type", "1");

		// The server's upload result is forwarded unchanged as a JSON array under videoPaths.
		ajaxParams.put("videoPaths", new Gson().toJson(imagePaths));

		Http.post(this, getString(R.string.APP_CREATE_DYNAMIC), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> result) {
						super.onSuccess(result);
						// Clearing the text before finish means the onStop that follows saves an
						// empty draft, so the next visit starts blank.
						editText.setText("");
						Tool.Toast(getApplicationContext(), "创建成功!");
						Intent intent = new Intent();
						setResult(RESULT_CODE_PHOTO, intent);
						finish();
					}
				});

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog closes as soon as the params arrive, before the upload request
			// is even sent.
			DialogUtil.dismissProgress();
			AjaxParams ajaxParams = (AjaxParams) msg.obj;
			Http.post(ClassCircleCreateVideoActivity.this,
					getString(R.string.APP_UPLOADBATCH), ajaxParams,
					new AjaxCallBack<Map<String, Object>>() {
						@Override
						public void onSuccess(Map<String, Object> result) {
							super.onSuccess(result);
							// The reply's "data" is cast to a list of path strings; createMsg runs
							// only from onSuccess, so a failed upload produces no post.
							List<String> imagePaths = (List<String>) result
									.get("data");
							createMsg(imagePaths);
						}
					});
		}
	};

 
	// 上传所选视频
	private void upLoadImage() {
		DialogUtil.showProgress(this, "正在处理图片...");
		new MyThread().start();
	}

	class MyThread extends Thread {
		@Override
		public void run() {
			AjaxParams ajaxParams = new AjaxParams();
			try {
				// If the file is missing, the exception is only printed and the params are still
				// sent without a "files" entry.
				String path = gvDatas.get(0);//只用第一个
				FileInputStream inputStream = new FileInputStream(path);
				ajaxParams.put("files", inputStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Message message = handler.obtainMessage();
			message.obj = ajaxParams;
			handler.sendMessage(message);
		}
	}

	private void initLayout() {
		initTitle("说点什么", "发送");
		findViewById(R.id.rl).setVisibility(View.GONE);
		if (isNeedSelectClass) {
			findViewById(R.id.ll_selectclass).setOnClickListener(this);
		} else {
			findViewById(R.id.ll_selectclass).setVisibility(View.GONE);
		}
		tv_num = (TextView) findViewById(R.id.tv_num);
		editText = (EditText) findViewById(R.id.et_input);
		gv = (GridView) findViewById(R.id.gv);
		// The adapter is kept in a field because onActivityResult and the delete button refresh
		// it.
		gv.setAdapter(adapter = new MyAdapter(this, gvDatas));
		// 图片点击方法
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no video, the only cell is the add placeholder (see getCount), so a tap
				// opens the shot/choose dialog; otherwise the tap previews the first path in the
				// player with flag "local".
				if (gvDatas.isEmpty()) {
					action();
				} else {
					Intent intent = new Intent(ClassCircleCreateVideoActivity.this, SmallVideoPlayActivity.class);
					intent.putExtra("path", gvDatas.get(0));
					intent.putExtra("flag", "local");
					// The player shares REQUEST_CODE, so a 200 or 201 result from it goes through
					// the same branches as the recorder and the class picker.
					startActivityForResult(intent, REQUEST_CODE);
				}
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				int sum = str.length();
				tv_num.setText("还可输入" + (SUM - sum) + "字");
			}
		});
	}
	
	private void chooseVideo(){
		Intent intent = new Intent(this,SelectVideoActivity.class);
		// Request code 1 is handled in its own branch, which expects RESULT_OK and a single path
		// string under "data".
		startActivityForResult(intent, 1);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_selectclass://选择班级
			Bundle bundle = new Bundle();
			// The current selection is passed along so the picker can start from it.
			bundle.putSerializable("data", sendClassInfos);
			openActivity(SelectClassActivity.class, bundle, REQUEST_CODE);
			break;
		case R.id.tv_right: //发送
			// The fast-double-click guard stops a second tap from starting a second upload.
			if (!DateUtil.isFastDoubleClick()) {
				String content = editText.getText().toString();
				// The text is checked before the video, and both are required before the upload
				// starts.
				if (Tool.isEmpty(content)) {
					Tool.Toast(getApplicationContext(), "亲，写点什么吧...");
					return;
				}
				if (gvDatas.isEmpty()) {
					Tool.Toast(getApplicationContext(), "亲，请选择或拍摄一段视频...");
					return;
				}
				upLoadImage();
			} 
			break;
		default:
			break;
		}
	}
 
	/**
	 * 回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			switch (resultCode) {
			// A 200 result carries an ArrayList of paths under "data" that replaces gvDatas.
			case RESULT_CODE_PHOTO:
				gvDatas.clear();
				ArrayList<String> mDataTemp = (ArrayList<String>) data
						.getSerializableExtra("data");
				gvDatas.addAll(mDataTemp);
				adapter.notifyDataSetChanged();
				break;
			case 201: // 选择班级: the post goes to the classes picked
				sendClassInfos.clear();
				sendClassInfos.addAll((List<ClassInfo>) data.getSerializableExtra("data"));
				break;
			}
		} 
		
		// This check is separate from the REQUEST_CODE switch: it handles the picker started by
		// chooseVideo, which returns one path.
		if(requestCode == 1 &&  resultCode == RESULT_OK){
			gvDatas.clear();
			String videoPath = data.getStringExtra("data");
			gvDatas.add(videoPath);
			adapter.notifyDataSetChanged();
		}
	}
	
	class MyAdapter extends MyBaseAdapter<String> {

		public MyAdapter(Context context, List<String> listDatas) {
			super(context, listDatas);
		}

		@Override
		public int getCount() {
			// An empty list still reports one cell, the placeholder: 0 paths give 1 cell, and 1
			// path gives 1 cell.
			return gvDatas.isEmpty() ? super.getCount() + 1 : super.getCount();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_imageview, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.iv);
				holder.iv_photo_delete = (ImageView) convertView
						.findViewById(R.id.iv_photo_delete);
				holder.iv_video = (ImageView) convertView
						.findViewById(R.id.iv_video);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The same cell shows either the add icon with the overlays hidden, or the video
			// thumbnail with the play and delete overlays visible.
			if (gvDatas.isEmpty()) {
				holder.iv_video.setVisibility(View.GONE);
				holder.iv_photo_delete.setVisibility(View.GONE);
				holder.imageView.setImageResource(R.drawable.addfile);
			} else {
				holder.iv_video.setVisibility(View.VISIBLE);
				holder.iv_photo_delete.setVisibility(View.VISIBLE);
				Uri mediaUri = Uri.parse("file://" + gvDatas.get(0));
				Glide.with(ClassCircleCreateVideoActivity.this).load(mediaUri).into(holder.imageView);
				holder.iv_photo_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removing the entry empties the list, so after the refresh getCount
						// returns 1 and the cell redraws as the placeholder.
						gvDatas.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}

		class Holder {
			ImageView iv_photo_delete;
			ImageView imageView;
			ImageView iv_video;
		}
	}

	private void action() {
		final Dialog dialog = DialogUtil.createDialogBottom(this,
				R.layout.dialog_bjq_video_choose);
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed first for every button; cancel reaches only the default
				// case and does nothing else.
				dialog.dismiss();
				switch (v.getId()) {
				case R.id.tv_shot:
					Intent intent = new Intent(ClassCircleCreateVideoActivity.this,
							SmallRcordActivity.class);
					// The recorder shares REQUEST_CODE, so its 200 result with a path list fills
					// gvDatas through the same branch as the player.
					startActivityForResult(intent, REQUEST_CODE);
					break;

				case R.id.tv_choose:
					 chooseVideo();
					break;
				default:
					break;
				}
			}
		};
		dialog.findViewById(R.id.tv_shot).setOnClickListener(clickListener);
		dialog.findViewById(R.id.tv_choose).setOnClickListener(clickListener);
		dialog.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
		dialog.show();
	}

	@Override
	protected void onResume() {
		// 获取上次在此页面输入的文字
		String str = Tool
				.getStringByKey(getApplicationContext(), getClass().getName());
		editText.setText(str);
		editText.setSelection(str.length());
		super.onResume();
	}

	@Override
	protected void onStop() {
		// 保存当前输入的文字
		String str = Tool.getTvString(editText);
		// The draft is saved on every stop, including right after a successful send, when the text
		// has already been cleared.
		Tool.saveStringByKey(getApplicationContext(), getClass().getName(),
				str);
		super.onStop();
	}

}
