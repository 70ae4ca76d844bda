/*
 * Lets a teacher compose a class-circle post from text, images picked in SelectImageActivity, an
 * optional voice clip and a set of target classes. A voice clip is uploaded as soon as recording
 * ends, and its returned paths and length are kept for the post. On send, the image files are
 * compressed on a background thread into one multipart request and handed to the main thread
 * through the handler. The handler batch-uploads them, and the returned server paths go to
 * createMsg, which posts the dynamic. Draft text is saved under the class name in onStop and
 * restored in onResume.
 */
package com.dravetro.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.MyBaseAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.activity.SelectImageActivity;
import com.dravetro.teacher.bean.ClassInfo;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.teacher.webview.AudioRecorder;
import com.dravetro.teacher.webview.RecordButton;
import com.dravetro.teacher.webview.RecordButton.RecordListener;
import com.dravetro.util.BitmapCompressor;
import com.dravetro.util.DateUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 创建班级圈note界面
 */
public class ClassCircleCreateActivity extends BaseActivity {

	private EditText editText;
	private GridView gv;
	private TextView tv_state, tv_num, tv_select_class;
	/**
	 * Local paths of the chosen images; the adapter wraps this same list, so notifyDataSetChanged
	 * after changing it refreshes the grid.
	 */
	private ArrayList<String> gvDatas = new ArrayList<String>();
	private MyAdapter adapter;
	private static final int SUM = 5000;// 总共可以输入的字数
	private static final int REQUEST_CODE = 100; // 请求码
	private static final int RESULT_CODE_PHOTO = 200;// 相册
	private static final int RESULT_CODE_SELECT_CLASS = 201; // 选择班级
	/**
	 * Number of classes in the local database when the screen opens; onActivityResult compares the
	 * selection size with it to show "全部".
	 */
	private int CLASS_SIZE;

	/**
	 * In fixed-class mode this holds only the intent's classId; in picker mode createMsg rebuilds
	 * it from sendClassInfos.
	 */
	private List<String> classIds = new ArrayList<String>();

	/**
	 * Starts with every stored class, so a post made without opening the class picker targets all
	 * of them.
	 */
	private ArrayList<ClassInfo> sendClassInfos = new ArrayList<ClassInfo>();

	private boolean isNeedSelectClass = false;

	private TextView tv_record_content;
	private View iv_record_content;
	private View iv_record_delete;
	private RecordButton recordButton;
	/**
	 * Server paths returned by the voice upload; null until an upload succeeds.
	 */
	private List<String> recordUrls;
	private MediaPlayer player;
	/**
	 * Clip length in seconds; sent as duration only while recordUrls is non-empty.
	 */
	private int recodeTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bjq_create);
		// Loads all classes before the intent is read, so CLASS_SIZE counts the full set.
		sendClassInfos.addAll(MyApplication.finalDb.findAll(ClassInfo.class));
		CLASS_SIZE = sendClassInfos.size();
		String classId = getIntent().getStringExtra("classId");
		if (!Tool.isEmpty(classId)) {
			classIds.add(classId);
			isNeedSelectClass = false;
		} else {
			isNeedSelectClass = true;
		}

		initLayout();
	}

	/**
	 * imagePaths may be an empty list, which Gson encodes as "[]"; the post request is sent only
	 * after any image upload has finished.
	 */
	private void createMsg(List<String> imagePaths) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("type", "0");
		// A deleted clip leaves an empty list, so this check drops duration and mediaPaths.
		if (recordUrls !=null && !recordUrls.isEmpty()) {
			ajaxParams.put("duration", "" + recodeTime);
			ajaxParams.put("mediaPaths", new Gson().toJson(recordUrls));
		}
		// In picker mode classIds is filled anew here from the current selection each time the post
		// is sent.
		if(isNeedSelectClass){
			classIds.clear();
			for (ClassInfo classInfo : sendClassInfos) {
				classIds.add(Tool.getLongValue(classInfo.getId()));
			}	
		}
		ajaxParams.put("classIds", new Gson().toJson(classIds));
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("content", editText.getText().toString());
		ajaxParams.put("imagePaths", new Gson().toJson(imagePaths));
		ajaxParams.put("versionFlag", "2");
		Http.post(this, getString(R.string.APP_CREATE_DYNAMIC), ajaxParams, new AjaxCallBack<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				// Clearing the text before finish makes onStop save an empty draft, so the sent
				// post is not restored next time.
				editText.setText("");
				Tool.Toast(getApplicationContext(), "创建成功!");
				Intent intent = new Intent();
				setResult(RESULT_CODE_PHOTO, intent);
				finish();
			}

		});
	}

	/**
	 * Built on the main thread, so handleMessage runs there; it receives the params MyThread
	 * built, closes the progress dialog, uploads them, and passes the response's "data" paths to
	 * createMsg.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissProgress();
			AjaxParams ajaxParams = (AjaxParams) msg.obj;
			Http.post(ClassCircleCreateActivity.this, getString(R.string.APP_UPLOADBATCH), ajaxParams,
					new AjaxCallBack<Map<String, Object>>() {

						@Override
						public void onSuccess(Map<String, Object> t) {
							super.onSuccess(t);
							List<String> imagePaths = (List<String>) t.get("data");
							createMsg(imagePaths);
						}

					});
		}
	};

	/**
	 * Compresses each image off the UI thread; three images become parts files0, files1 and
	 * files2, plus a request for two thumbnail sizes.
	 */
	class MyThread extends Thread {
		public void run() {
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("thumbs", "256_256,168_168");
			for (int i = 0; i < gvDatas.size(); i++) {
				String path = gvDatas.get(i);
				ajaxParams.put("files" + i, BitmapCompressor.decodeInputStreamFromImagePath(path), path);
			}
			Message message = handler.obtainMessage();
			message.obj = ajaxParams;
			handler.sendMessage(message);
		}

	}

	/**
	 * The progress dialog shown here is dismissed by the handler once compression is done, before
	 * the upload.
	 */
	private void upLoadImage() {
		DialogUtil.showProgress(ClassCircleCreateActivity.this, "正在处理图片...");
		new MyThread().start();
	}

	private void initLayout() {
		
		initTitle("说点什么", "发送");
		
		tv_record_content = (TextView) findViewById(R.id.tv_record_content);
		iv_record_content = findViewById(R.id.iv_record_content);
		iv_record_delete = findViewById(R.id.iv_record_delete);
		iv_record_content.setOnClickListener(this);
		iv_record_delete.setOnClickListener(this);
		recordButton = (RecordButton) findViewById(R.id.btn_record);
		recordButton.setAudioRecord(new AudioRecorder());
		recordButton.setRecordListener(new RecordListener() {

			@Override
			public void recordEnd(final String filePath, final int time) {
				uploadRecord(filePath, time);
				tv_record_content.setText(time + "s");
			}

		});
		if (player != null) player.release(); // the clip recorded before
		player = new MediaPlayer();
		player.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

			}
		});

		// With a classId from the intent the class row is hidden, so the target cannot be changed.
		if (isNeedSelectClass) {
			findViewById(R.id.ll_selectclass).setOnClickListener(this);
		} else {
			findViewById(R.id.ll_selectclass).setVisibility(View.GONE);
		}

		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_select_class = (TextView) findViewById(R.id.tv_select_class);
		tv_num = (TextView) findViewById(R.id.tv_num);

		editText = (EditText) findViewById(R.id.et_input);
		gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(adapter = new MyAdapter(this, gvDatas));
		// Any cell, image or add button, opens the picker with the current list; the result
		// replaces gvDatas in onActivityResult.
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ClassCircleCreateActivity.this, SelectImageActivity.class);
				intent.putExtra("data", gvDatas);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				int sum = str.length(); // 已输入字数
				// For example, 4990 typed characters gives 5000 - 4990 = 10 and shows "还可输入10字".
				int residue = SUM - sum;
				tv_num.setText("还可输入" + residue + "字");
			}
		});
	}

	/**
	 * A new clip's paths replace the previous ones on success; if the file cannot be opened, the
	 * stack trace is printed and nothing is uploaded.
	 */
	private void uploadRecord(final String filePath, final int time) {
		try {
			FileInputStream fis = new FileInputStream(filePath);
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("files", fis, filePath);
			Http.post(this, getString(R.string.APP_UPLOADBATCH), ajaxParams, new AjaxCallBack<Map<String, Object>>() {

				@Override
				public void onSuccess(Map<String, Object> t) {
					super.onSuccess(t);
					recordUrls = (List<String>) t.get("data");
					recodeTime = time;
					iv_record_content.setVisibility(View.VISIBLE);
				}

			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_record_content:
			// Plays the first uploaded clip at the address the upload gave.
			playVoice(recordUrls.get(0));
			break;
		// Empties the list rather than nulling it, so createMsg leaves out the clip.
		case R.id.iv_record_delete:
			recordUrls.clear();
			recodeTime = 0;
			iv_record_content.setVisibility(View.GONE);
			break;
		case R.id.ll_selectclass:
			// Passes the current selection so the picker can start from it; its result comes back
			// under the same REQUEST_CODE with result code 201.
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", sendClassInfos);
			openActivity(SelectClassActivity.class, bundle, REQUEST_CODE);
			break;
		case R.id.tv_right:
			// Ignores a second quick tap so one post is not sent twice.
			if(DateUtil.isFastDoubleClick()){
				return;
			}
			String content = Tool.getTvString(editText);
			if (Tool.isEmpty(content)) {
				Tool.Toast(getApplicationContext(), "亲，写点什么吧...");
				return;
			}
			// With no images the upload step is skipped and the post is made directly with an
			// empty path list.
			if (gvDatas.isEmpty()) {
				createMsg(new ArrayList<String>());
				return;
			}
			// 开始进行批量上传操作
			upLoadImage();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pickers use REQUEST_CODE 100 and are told apart by result code: 200 for images, 201
		// for classes; other codes change nothing.
		if (requestCode == REQUEST_CODE) {
			switch (resultCode) {
			case RESULT_CODE_PHOTO:
				gvDatas.clear();
				@SuppressWarnings("unchecked")
				ArrayList<String> mDataTemp = (ArrayList<String>) data.getSerializableExtra("data");
				gvDatas.addAll(mDataTemp);
				adapter.notifyDataSetChanged();
				break;
				
			case RESULT_CODE_SELECT_CLASS:
				@SuppressWarnings("unchecked")
				List<ClassInfo> datas = (List<ClassInfo>) data.getSerializableExtra("data");
				sendClassInfos.clear();
				sendClassInfos.addAll(datas);
				// Only the counts are compared: selecting all stored classes shows "全部"; otherwise
				// names are joined, e.g. two classes A and B show "A,B".
				if(CLASS_SIZE == sendClassInfos.size()){
					tv_select_class.setText("全部");
					tv_select_class.setTextColor(getResources().getColor(R.color.gray_font_light));
					tv_state.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_public, 0, 0, 0);
				}else{
					tv_select_class.setTextColor(getResources().getColor(R.color.red_pre));
					StringBuilder stringBuilder = new StringBuilder();
					for (ClassInfo classInfo : sendClassInfos) {
						if(stringBuilder.length()>0){
							stringBuilder.append("," + classInfo.getName());
						}else{
							stringBuilder.append(classInfo.getName());
						}
					}
					tv_select_class.setText(stringBuilder.toString());
					tv_state.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_public_blue, 0, 0, 0);
				}
				break;
			}
		}
	}

	/**
	 * Shows one cell per chosen image plus a trailing add cell.
	 */
	class MyAdapter extends MyBaseAdapter<String> {

		public MyAdapter(Context context, List<String> listDatas) {
			super(context, listDatas);
		}

		@Override
		public int getCount() {
			return super.getCount() + 1;// 多出来的一个用于显示"添加按钮"
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_imageview, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv);
				holder.iv_photo_delete = (ImageView) convertView.findViewById(R.id.iv_photo_delete);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// With two images getCount is 3: positions 0 and 1 show images, position 2 is the add
			// button.
			if (position == getCount() - 1) {
				// 设置"添加按钮"
				holder.iv_photo_delete.setVisibility(View.GONE);
				holder.imageView.setImageResource(R.drawable.addfile);
				holder.imageView.setScaleType(ScaleType.FIT_XY);
			} else {
				holder.iv_photo_delete.setVisibility(View.VISIBLE);
				holder.imageView.setScaleType(ScaleType.CENTER_CROP);
				String imagePath = listDatas.get(position);
				MyApplication.finalBitmap.display(holder.imageView, imagePath);

				holder.iv_photo_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes by the position this cell was bound with, then redraws the grid.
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
		}
	}

	@Override
	protected void onResume() {
		// Restores the saved draft on every resume, replacing the current text, and moves the
		// cursor to its end.
		String text = Tool.getStringByKey(getApplicationContext(), getClass().getName());
		editText.setText(text);
		editText.setSelection(text.length());
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Saves the draft under the same key onResume reads.
		String str = Tool.getTvString(editText);
		Tool.saveStringByKey(getApplicationContext(), getClass().getName(), str);
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Stops playback when the screen leaves the foreground.
		stopVoice();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Frees the single player created in initLayout.
		if (player != null) player.release();
		super.onDestroy();
	}

	/**
	 * reset clears the previous source so the one player can be reused; playback starts in
	 * onPrepared once async preparation finishes, and any exception is only printed.
	 */
	private void playVoice(String url) {
		try {
			player.reset();
			player.setDataSource(url);
			player.prepareAsync();
			player.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopVoice() {
		// Acts only while playing; rewinds to the start before stopping.
		if (player != null && player.isPlaying()) {
			player.seekTo(0);
			player.stop();
		}
	}

}
