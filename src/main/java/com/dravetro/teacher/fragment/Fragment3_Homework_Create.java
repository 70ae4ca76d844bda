/*
 * Runs a screen for composing homework from text, optional images and chosen recipients, then
 * sends it to the server. Two other activities fill the shared lists through onActivityResult: one
 * fills gvDatas with image paths, the other fills receivePojos with recipients. On submit, a
 * homework with no images is posted at once. With images, MyThread packs the files off the UI
 * thread and hands them to handler, which uploads them and passes the returned paths to
 * createHomework. The draft text is saved under the class name in onStop and restored in onResume.
 */
package com.dravetro.teacher.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravetro.teacher.BaseFragment;
import com.dravetro.teacher.MyBaseAdapter;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.activity.SelectImageActivity;
import com.dravetro.teacher.activity.SelectionClassMultipleActivity;
import com.dravetro.teacher.activity.SelectionClassSingleActivity;
import com.dravetro.teacher.bean.MsgPojo;
import com.dravetro.teacher.bean.ReceivePojo;
import com.dravetro.teacher.bean.ResInfo;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.util.BitmapCompressor;
import com.dravetro.util.BitmapUl;
import com.dravetro.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

//新建作业
public class Fragment3_Homework_Create extends BaseFragment {
	/**
	 * All three picker activities are started with this one request code, so onActivityResult
	 * tells them apart only by result code; RESULT_CODE_PHOTO is also what a successful send
	 * returns to the host activity.
	 */
	private static final int REQUEST_CODE = 100;
	private static final int RESULT_CODE_PHOTO = 200;
	private static final int RESULT_CODE_CLASS = 201;
	private static final int RESULT_CODE_STUDENT = 202;
	private EditText editText;
	private TextView tv_num;
	private TextView tv_receiver;
	private GridView gv;
	private Button bt_class;
	private Button bt_student;
	private MyAdapter adapter;
	/**
	 * Selected image paths, shown by the grid; the adapter always adds one extra "add" cell after
	 * them.
	 */
	private ArrayList<String> gvDatas = new ArrayList<String>();
	/**
	 * Recipients, replaced as a whole on each class or student pick, and sent as JSON by
	 * createHomework.
	 */
	private List<ReceivePojo> receivePojos = new ArrayList<ReceivePojo>();
	/**
	 * Used only to compute the remaining-count label.
	 */
	private static final int MAXSUM = 250;

	@Override
	public int initData() {
		return R.layout.fragment_homework_create;
	}

	/**
	 * Sends three JSON fields: the message text with the homework type, the recipient list, and
	 * one ResInfo per uploaded path; with no images resInfo is an empty JSON array.
	 */
	private void createHomework(List<String> imagePaths) {
		Gson gson = new Gson();
		List<ResInfo> resInfos = new ArrayList<ResInfo>();
		MsgPojo msgPojo = new MsgPojo(getActivity(), Tool.getTvString(editText),
				MyApplication.MSG_HOMEWORK);
		// 插图片信息
		for (String imagePath : imagePaths) {
			ResInfo resInfo = new ResInfo(imagePath);
			resInfos.add(resInfo);
		}

		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("msgPojo", gson.toJson(msgPojo));
		ajaxParams.put("receivePojo", gson.toJson(receivePojos));
		ajaxParams.put("resInfo", gson.toJson(resInfos));
		Http.post(getActivity(), getString(R.string.APP_SENDMSG), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {

					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);


						// Clearing the text before finishing means onStop saves an empty draft, so
						// the next visit starts blank.
						editText.setText("");
						Tool.Toast(getActivity(), "创建成功!");
						Intent intent = new Intent();
						getActivity().setResult(RESULT_CODE_PHOTO, intent);
						getActivity().finish();

					}
				});
	}

	/**
	 * Gets the packed params from MyThread, closes the progress dialog opened by upLoadImage, then
	 * runs the batch upload; the response's "data" entry is taken as the list of stored image
	 * paths.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissProgress();
			AjaxParams ajaxParams = (AjaxParams) msg.obj;
			Http.post(getActivity(), getString(R.string.APP_UPLOADBATCH),
					ajaxParams, new AjaxCallBack<Map<String, Object>>() {
						@Override
						public void onSuccess(Map<String, Object> t) {
							super.onSuccess(t);
							List<String> imagePaths = (List<String>) t
									.get("data");

							createHomework(imagePaths);

						}
					});
		}
	};

	/**
	 * Reads the image files away from the UI thread. Each file goes under its own key, so three
	 * images give files0, files1 and files2, plus one "thumbs" field listing two sizes.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("thumbs", "256_256,168_168");
			for (int i = 0; i < gvDatas.size(); i++) {
				String path = gvDatas.get(i);
				ajaxParams.put("files" + i, BitmapCompressor
						.decodeInputStreamFromImagePath(path), path);
			}
			Message message = handler.obtainMessage();
			message.obj = ajaxParams;
			handler.sendMessage(message);
		}
	}

	/**
	 * The dialog stays up while images are packed and is closed in handler just before the upload
	 * request starts.
	 */
	private void upLoadImage() {
		DialogUtil.showProgress(getActivity(), "正在处理图片...");
		new MyThread().start();
	}

	@Override
	public void initLayout() {
		view.findViewById(R.id.bt_submit).setOnClickListener(this);
		tv_num = (TextView) view.findViewById(R.id.tv_num);
		tv_receiver = (TextView) view.findViewById(R.id.tv_receiver);
		editText = (EditText) view.findViewById(R.id.et_input);
		gv = (GridView) view.findViewById(R.id.gv);
		bt_class = (Button) view.findViewById(R.id.bt_class);
		bt_student = (Button) view.findViewById(R.id.bt_student);
		bt_class.setOnClickListener(this);
		bt_student.setOnClickListener(this);

		view.findViewById(R.id.tv_stuname).setOnClickListener(this);
		// The adapter is kept in a field so that delete clicks and picker results can refresh the
		// grid.
		gv.setAdapter(adapter = new MyAdapter(getActivity(), gvDatas));

		// Any cell, including the add cell, opens the picker with the current paths, so it starts
		// from the existing selection; its result replaces gvDatas.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						SelectImageActivity.class);
				intent.putExtra("data", gvDatas);
				startActivityForResult(intent, REQUEST_CODE);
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

			// Shows how many characters are left: 240 typed shows 10 left, and past 250 the number
			// goes negative.
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				int sum = str.length();
				tv_num.setText("还可输入" + (MAXSUM - sum) + "字");
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_submit:

			// Ignores a second tap that comes too quickly, so one press sends one homework.
			if (!DateUtil.isFastDoubleClick()) {
				String content = Tool.getTvString(editText);
				String receiver = Tool.getTvString(tv_receiver);
				// Needs either text or at least one image, and a non-empty receiver label; the
				// label is set only when at least one recipient was checked.
				if (Tool.isEmpty(content) && gvDatas.isEmpty()) {
					Tool.Toast(getActivity(), "请输入文字或选择照片");
				} else if (Tool.isEmpty(receiver)) {
					Tool.Toast(getActivity(), "请选择接收对象");
				} else {
					if (gvDatas.isEmpty()) {
						createHomework(new ArrayList<String>());
					} else {
						upLoadImage();
					}
				}
			}
			break;
		case R.id.bt_class:
			Intent intent = new Intent(getActivity(),
					SelectionClassMultipleActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.bt_student:
			Intent intent1 = new Intent(getActivity(),
					SelectionClassSingleActivity.class);
			startActivityForResult(intent1, REQUEST_CODE);
			break;
		// Puts the literal placeholder at the cursor position in the text.
		case R.id.tv_stuname:
			Editable editable = editText.getText();
			int selectionStart = editText.getSelectionStart();
			editable.insert(selectionStart, "%stuname%");
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			switch (resultCode) {
			// The picker returns the full selection, so the list is replaced rather than added to.
			case RESULT_CODE_PHOTO:
				gvDatas.clear();
				@SuppressWarnings("unchecked")
				ArrayList<String> mDataTemp = (ArrayList<String>) data
						.getSerializableExtra("data");
				gvDatas.addAll(mDataTemp);
				adapter.notifyDataSetChanged();
				break;
			// Each group carries a "classInfo" list of classes. A class counts as chosen if its
			// "isChecked" key exists, whatever its value, and it becomes a type 3 recipient
			// labelled "group-class,".
			case RESULT_CODE_CLASS:
				receivePojos.clear();
				tv_receiver.setText("");
				StringBuffer sb = new StringBuffer();
				ArrayList<HashMap<String, Object>> edlvData = (ArrayList<HashMap<String, Object>>) data
						.getSerializableExtra("data");
				for (HashMap<String, Object> hashMap : edlvData) {
					List<Map<String, Object>> childs = (List<Map<String, Object>>) hashMap
							.get("classInfo");
					String groupName = Tool.getStringValue(hashMap.get("name"));
					for (Map<String, Object> child : childs) {
						Object isChecked = child.get("isChecked");
						if (isChecked != null) {
							sb.append(groupName
									+ "-"
									+ Tool.getStringValue(child.get("name"))
									+ ",");
							ReceivePojo receivePojo = new ReceivePojo(3,
									Tool.getLongValue2(child.get("id")),
									Tool.getStringValue(child.get("name")));
							receivePojos.add(receivePojo);
						}
					}
				}
				// Drops the final comma, so "G1-A,G1-B," becomes "G1-A,G1-B"; if nothing was
				// checked, the label stays empty.
				String receiveStr = sb.toString();
				if (!receiveStr.isEmpty()) {
					String receiver = receiveStr.substring(0,
							receiveStr.length() - 1);
					tv_receiver.setText(receiver);
				}

				break;
			// Returns the students of one class plus the class name; each checked student becomes
			// a type 4 recipient.
			case RESULT_CODE_STUDENT:
				receivePojos.clear();
				tv_receiver.setText("");
				StringBuffer sb1 = new StringBuffer();
				ArrayList<HashMap<String, Object>> gvData = (ArrayList<HashMap<String, Object>>) data
						.getSerializableExtra("data");
				String className = data.getStringExtra("className");
				for (HashMap<String, Object> hashMap : gvData) {
					Object isChecked = hashMap.get("isChecked");
					if (isChecked != null) {
						sb1.append(className + "-"
								+ Tool.getStringValue(hashMap.get("name"))
								+ ",");

						ReceivePojo receivePojo = new ReceivePojo(4,
								Tool.getLongValue2(hashMap.get("id")),
								Tool.getStringValue(hashMap.get("name")));
						receivePojos.add(receivePojo);
					}
				}
				String receiveStr1 = sb1.toString();
				if (!receiveStr1.isEmpty()) {
					String receiver = receiveStr1.substring(0,
							receiveStr1.length() - 1);
					tv_receiver.setText(receiver);
				}
				break;
			}
		}
	}

	/**
	 * The count is the number of images plus one, so for n images position n is the add cell.
	 */
	class MyAdapter extends MyBaseAdapter<String> {

		public MyAdapter(Context context, List<String> listDatas) {
			super(context, listDatas);
		}

		@Override
		public int getCount() {
			return super.getCount() + 1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_imageview, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.iv);
				holder.iv_photo_delete = (ImageView) convertView
						.findViewById(R.id.iv_photo_delete);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The add cell shows the add icon with no delete button and stretches the icon to
			// fill.
			if (position == getCount() - 1) {// 最后一个
				holder.iv_photo_delete.setVisibility(View.GONE);
				holder.imageView.setImageResource(R.drawable.addfile);
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				holder.iv_photo_delete.setVisibility(View.VISIBLE);
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String imagePath = listDatas.get(position);
				// On every bind, the code queries the whole external image table and scans for a
				// row whose DATA matches this path, to build its content Uri. If no row matches,
				// mImageUri stays null and the decoder gets only the path.
				Uri mUri = Uri.parse("content://media/external/images/media");
				Uri mImageUri = null;
				Cursor mCursor = getActivity().getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
						null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					String data = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.MediaColumns.DATA));
					if (imagePath.equals(data)) {
						int imageId = mCursor.getInt(mCursor
								.getColumnIndex(MediaStore.MediaColumns._ID));
						mImageUri = Uri.withAppendedPath(mUri, "" + imageId);
						break;
					}
					mCursor.moveToNext();
				}
				mCursor.close();
				holder.imageView.setImageBitmap(BitmapUl
						.decodeBitmapFixOrientation(context, // 上下文
								mImageUri,// 图片的Uri
								imagePath,// 图片的path路径
								256, 256));// 目标宽高
				holder.iv_photo_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Removing an item shifts the later ones down; notifyDataSetChanged
						// rebinds every cell, so each listener captures its new position.
						gvDatas.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}

		class Holder {
			ImageView imageView;
			ImageView iv_photo_delete;
		}

	}

	@Override
	public void onResume() {
		// Restores the draft saved by onStop under this class's name and puts the cursor at its
		// end.
		String text = Tool.getStringByKey(getActivity(), getClass().getName());
		editText.setText(text);
		editText.setSelection(text.length());
		super.onResume();
	}

	@Override
	public void onStop() {
		String str = Tool.getTvString(editText);
		Tool.saveStringByKey(getActivity(), getClass().getName(), str);
		super.onStop();
	}

}
