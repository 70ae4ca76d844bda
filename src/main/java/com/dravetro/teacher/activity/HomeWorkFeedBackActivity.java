/*
 * Lets the user write a text reply or review for a message, optionally with picked images, and
 * posts it to the server. Typing updates a remaining-character counter, and the image grid opens
 * SelectImageActivity, whose result replaces gvDatas. On send with no images, createMsg posts at
 * once; otherwise upLoadImage starts MyThread, which reads each image off the main thread and
 * hands the upload parameters to handler, and the uploaded paths feed createMsg. A successful post
 * returns the server response as JSON and closes the screen, while the typed draft is saved in
 * onStop and restored in onResume under the class name.
 */
package com.dravetro.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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
import com.google.gson.GsonBuilder;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.MyBaseAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.bean.FeedBackImagePojo;
import com.dravetro.teacher.bean.FeedBackPojo;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.util.BitmapCompressor;
import com.dravetro.util.BitmapUl;
import com.dravetro.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HomeWorkFeedBackActivity extends BaseActivity
{
	private EditText hw_feedback_et;
	private GridView hw_feedback_gv;
	private TextView hw_feedback_tvnum;
	private MyAdapter adapter;
	private Button hw_feedback_send;
	/**
	 * Message bean from the "message" extra; its id is sent with every reply built in createMsg.
	 */
	private com.dravetro.teacher.bean.Message message;
	/**
	 * Picked image paths in grid order, shared by the adapter, the picker intent, the delete
	 * buttons and the upload thread.
	 */
	private ArrayList<String> gvDatas = new ArrayList<String>();
 
	@Override
	public void onCreate( Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homeworkfeedback);
		findviewid();
		initview();
	}

	 
	public void findviewid()
	{
		hw_feedback_tvnum = (TextView) findViewById(R.id.hw_feedback_tvnum);
		hw_feedback_et = (EditText) findViewById(R.id.hw_feedback_et);
		hw_feedback_send = (Button) findViewById(R.id.hw_feedback_send);
		hw_feedback_gv = (GridView) findViewById(R.id.hw_feedback_gv);
		hw_feedback_send.setOnClickListener(this);
	}

	public void initview()
	{
		message = (com.dravetro.teacher.bean.Message) getIntent().getSerializableExtra("message");
		// Only the exact value "feedback" selects feedback mode; any other value or a missing
		// extra selects review mode, which also changes the hint.
		if ("feedback".equals(getIntent().getStringExtra("feedback")))
		{
			initTitle("写反馈");
		} else
		{
			initTitle("写点评");
			hw_feedback_et.setHint("写点评...");
		}
		hw_feedback_et.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String str = s.toString();
				int sum = str.length();
				// Shows SUM minus the typed length, e.g. 35 characters gives 还可输入165字.
				hw_feedback_tvnum.setText("还可输入" + (SUM - sum) + "字");
			}
		});
		// The adapter holds gvDatas itself, so list edits appear after notifyDataSetChanged.
		hw_feedback_gv.setAdapter(adapter = new MyAdapter(this, gvDatas));
		hw_feedback_gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Any cell, image or add cell, opens the picker with the current selection and a
				// num of 3.
				Intent intent = new Intent(HomeWorkFeedBackActivity.this,
						SelectImageActivity.class);
				intent.putExtra("num", 3);
				intent.putExtra("data", gvDatas);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.hw_feedback_send:
			// Ignores a second tap in quick succession so one reply is not posted twice.
			if (!DateUtil.isFastDoubleClick())
			{
				String content = Tool.getTvString(hw_feedback_et);
				// At least text or one image is required; blank text with images still sends.
				if (Tool.isEmpty(content) && gvDatas.isEmpty())
				{
					Tool.Toast(getApplicationContext(), "请输入文字或选择照片");
				} else
				{
					if (gvDatas.isEmpty())
					{
						// No images means no upload step, so the reply carries an empty image
						// list.
						createMsg(new ArrayList<String>());
					} else
					{

						upLoadImage();
					}
				}
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE)
		{

			switch (resultCode)
			{
			case RESULT_CODE_PHOTO:

				// The picker returns the whole selection, so the list is replaced, not appended.
				gvDatas.clear();
				ArrayList<String> mDataTemp = (ArrayList<String>) data
						.getSerializableExtra("data");
				gvDatas.addAll(mDataTemp);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		}

	}
	/**
	 * Request code for the picker; RESULT_CODE_PHOTO is the result code that carries a new
	 * selection.
	 */
	private static final int REQUEST_CODE = 100;
	private static final int RESULT_CODE_PHOTO = 200;
 
	@SuppressLint("SimpleDateFormat")
	private void createMsg(List<String> imagePaths)
	{

		Gson gson = new Gson();

		List<FeedBackImagePojo> resInfos = new ArrayList<FeedBackImagePojo>();
		for (String imagePath : imagePaths)
		{

			// Each image is paired with a millisecond timestamp string taken as it is added.
			FeedBackImagePojo imagepojo = new FeedBackImagePojo(new SimpleDateFormat(
					"yyyyMMddHHmmssSSS").format(new Date()), imagePath);

			resInfos.add(imagepojo);

		}
		String INFKEY = getString(R.string.APP_ADD_TEAREPLY);
		FeedBackPojo backpojo;

		// Feedback mode sends 0 for both ids; review mode uses the "id" and "commentId" extras,
		// each falling back to 1 when absent.
		if ("feedback".equals(getIntent().getStringExtra("feedback")))
		{
			backpojo = new FeedBackPojo(this, message.getId(), 0, 0,
					Tool.getTvString(hw_feedback_et), resInfos);
		}

		else
		{
			backpojo = new FeedBackPojo(this, message.getId(), getIntent()
					.getLongExtra("id", 1), getIntent().getLongExtra(
					"commentId", 1), Tool.getTvString(hw_feedback_et), resInfos);
		}

		AjaxParams ajaxParams = new AjaxParams();

		// The whole reply travels as one JSON string under replyPojo.
		ajaxParams.put("replyPojo", gson.toJson(backpojo));
		Http.post(this, INFKEY, ajaxParams, new AjaxCallBack<Map<String, Object>>()
		{

			@Override
			public void onSuccess(Map<String, Object> t)
			{
				super.onSuccess(t);
				// Clearing the text first makes onStop store an empty draft, so a sent reply is
				// not restored later.
				hw_feedback_et.setText("");
				Tool.Toast(getApplicationContext(), "创建成功!");

				// The response map is turned back into JSON and returned with result code 200
				// under "messagereply".
				Gson gson = new GsonBuilder()
						.enableComplexMapKeySerialization().create();
				String strJson = gson.toJson(t);

				Intent intent = new Intent();
				intent.putExtra("messagereply", strJson);
				setResult(200, intent);
				HomeWorkFeedBackActivity.this.finish();
			}
		});
	}

	private void upLoadImage()
	{
		// The progress dialog stays up until handler receives the prepared parameters.
		DialogUtil.showProgress(this, "正在处理图片...");

		new MyThread().start();

	}

	/**
	 * Builds upload parameters off the main thread: one file entry per path, keyed files0, files1
	 * and so on, then posts them to handler.
	 */
	class MyThread extends Thread
	{
		@Override
		public void run()
		{
			AjaxParams ajaxParams = new AjaxParams();
			// Sent to the upload endpoint as given.
			ajaxParams.put("thumbs", "256_256,168_168");
			for (int i = 0; i < gvDatas.size(); i++)
			{
				String path = gvDatas.get(i);
				ajaxParams.put("files" + i,
						BitmapCompressor.decodeInputStreamFromImagePath(path),
						path);
			}
			// Here Message is android.os.Message, shadowing the bean field of the same name.
			Message message = handler.obtainMessage();
			message.obj = ajaxParams;
			handler.sendMessage(message);
		}
	}
	private static final int SUM = 200;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and start the
	 * upload post.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			DialogUtil.dismissProgress();
			// 处理图片，返回处理后的图片列表

			AjaxParams ajaxParams = (AjaxParams) msg.obj;

			Http.post(HomeWorkFeedBackActivity.this,
					HomeWorkFeedBackActivity.this
							.getString(R.string.APP_UPLOADBATCH), ajaxParams,
					new AjaxCallBack<Map<String, Object>>()
					{

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(Map<String, Object> t)
						{

							super.onSuccess(t);
							// The upload response's "data" list holds the uploaded paths, passed
							// on as the reply's images.
							List<String> imagePaths = (List<String>) t
									.get("data");
							createMsg(imagePaths);

						}

					});

		};
	};
 
	/** 自定义适配器 **/
	class MyAdapter extends MyBaseAdapter<String>
	{
		public MyAdapter(Context context, List<String> listDatas)
		{
			super(context, listDatas);
		}

		@Override
		public int getCount()
		{
			// One extra cell for the add button: two images give a count of 3, with position 2 as
			// the add cell.
			return super.getCount() + 1;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			Holder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_imageview, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.iv);
				holder.iv_photo_delete = (ImageView) convertView
						.findViewById(R.id.iv_photo_delete);
				convertView.setTag(holder);
			} else
			{
				holder = (Holder) convertView.getTag();
			}

			// Every position but the last shows a picked image with a delete button.
			if (position != getCount() - 1)
			{
				holder.iv_photo_delete.setVisibility(View.VISIBLE);
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String imagePath = listDatas.get(position);

				Uri mUri = Uri.parse("content://media/external/images/media");
				Uri mImageUri = null;

				// Scans the media store for the row whose file path equals imagePath to build its
				// content URI; with no match, mImageUri stays null.
				Cursor cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
						null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					String data = cursor.getString(cursor
							.getColumnIndex(MediaStore.MediaColumns.DATA));
					if (imagePath.equals(data))
					{
						int imageId = cursor.getInt(cursor
								.getColumnIndex(MediaStore.MediaColumns._ID));
						mImageUri = Uri.withAppendedPath(mUri, ""
								+ imageId);
						break;
					}
					cursor.moveToNext();
				}
				cursor.close();
				// Decodes at 256x256, passing both the URI and the path.
				holder.imageView
						.setImageBitmap(BitmapUl.decodeBitmapFixOrientation(
								context, mImageUri, imagePath, 256, 256));

				holder.iv_photo_delete.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Removes the image at this cell's position and redraws the grid.
						gvDatas.remove(position);
						adapter.notifyDataSetChanged();

					}
				});

			} else
			{
				holder.iv_photo_delete.setVisibility(View.GONE);
				holder.imageView.setImageResource(R.drawable.addfile);
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			return convertView;
		}

		class Holder
		{
			ImageView imageView;
			ImageView iv_photo_delete;
		}
	}
	 
	@Override
	protected void onResume()
	{
		// Restores the draft saved in onStop and puts the cursor at its end.
		String text = Tool.getStringByKey(getApplicationContext(), getClass()
				.getName());
		hw_feedback_et.setText(text);
		hw_feedback_et.setSelection(text.length());
		super.onResume();

	}

	@Override
	protected void onStop()
	{
		// Saves the current text, empty after a successful send, under the class name.
		String str = Tool.getTvString(hw_feedback_et);
		Tool.saveStringByKey(getApplicationContext(), getClass().getName(), str);
		super.onStop();
	};
}
