/*
 * Screen for writing and publishing an article with a title field, a rich-text body and a chosen
 * article type. On creation it asks the server for the type list and defaults to the first entry,
 * then wires the editor and the title field to one shared label that shows how many characters
 * remain. The type picker and the image picker are launched with one request code, and
 * onActivityResult tells their replies apart by result code, either updating the selected type or
 * inserting an image into the body. Publishing checks that the title and body are non-empty, posts
 * them with the selected type id and account id, and closes the screen on success.
 */
package com.dravetro.im;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.activity.SelectImageSingleActivity;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.ScreenUtils;
import com.dravetro.widget.RichEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 写文章
 */
public class ArticleCreateActivity extends BaseActivity {

	/**
	 * Result code from the image picker; onActivityResult treats its data as an image path to
	 * insert into the body.
	 */
	private static final int RESULT_CODE_PHOTO = 200;

	/**
	 * Result code from the type picker, whose reply carries the chosen id and display name.
	 */
	private static final int RESULT_CODE_ARTICLE_TYPE = 201;

	/**
	 * Shared by both pickers, so only the result code distinguishes their replies.
	 */
	private static final int REQUEST_CODE = 100;

	/**
	 * Type entries from the server, each a map read for "id" and "name"; refilled by
	 * queryArticleClassify and passed whole to the type picker.
	 */
	private ArrayList<Map<String, Object>> articleTypes = new ArrayList<Map<String, Object>>();

	/**
	 * Selected type id, sent as classifyId when publishing; set from the first queried type or
	 * from the picker's reply.
	 */
	private String currentTypeId = "";

	private TextView tv_article_type;

	private RichEditor mEditor;

	private EditText et_input;

	/**
	 * Assigned only inside controlKeyboardLayout, before its layout listener reads it.
	 */
	InputMethodManager imm;

	/**
	 * Body limit in visible characters, kept by rolling the editor back to lastHtml when exceeded.
	 */
	private static final int SUM = 5000;

	/**
	 * Title limit, used only to compute the remaining-count label.
	 */
	private static final int TITLE_SUM = 100;

	private String lastText = "";
	private String lastHtml = "";
	
	private TextView tv_num;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_create);
		queryArticleClassify();
		initLayout();
	}

	private void initLayout() {
		initTitle("写文章", "发表");
		// 10 dp converted to pixels; at density 3 this gives 30 px of padding and a 300 px editor
		// height.
		int padding = (int) (10 * (ScreenUtils.getScreenDensity(getApplicationContext())));
		mEditor = (RichEditor) findViewById(R.id.editor);
		mEditor.setEditorHeight(padding * 10);
		mEditor.setEditorFontSize(40);
		mEditor.setEditorFontColor(Color.BLACK);
		mEditor.setPadding(padding, padding, padding, padding);
		mEditor.setPlaceholder("写点什么吧");
		mEditor.setTextColor(Color.BLACK);
		tv_num = (TextView) findViewById(R.id.tv_num);
		et_input = (EditText) findViewById(R.id.et_input);
		et_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					String str = Tool.getTvString(et_input);
					// Refreshes the shared label when focus moves to the title, so a 12-character
					// title shows 88 remaining.
					tv_num.setText("还能输入" + (TITLE_SUM - str.length()) + "字");
				}
			}
		});
		mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Uses lastText, the last accepted body text, because the editor's content is
					// not read here.
					tv_num.setText("还能输入" + (SUM - lastText.length()) + "字");
				}
			}
		});

		et_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				int sum = str.length();
				// Recomputed from the whole title after every edit, so a 30-character title shows
				// 70.
				tv_num.setText("还可输入" + (TITLE_SUM - sum) + "字");

			}
		});
		mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
			
			@Override
			public void onTextChange(String text) {
				// Tags are stripped before counting, so the 5000 limit counts only visible text.
				// lastText holds this stripped form, lastHtml the HTML it came from.
				String s = text.replaceAll("</?[^>]+>", "").replaceAll("<a>\\s*|\t|\r|\n</a>", "");
				
				if(s.length() > SUM){
					// When the limit is exceeded the editor is reset to the last accepted text, with
					// its images and formatting, and lastText stays unchanged, so it never holds
					// more than SUM characters.
					mEditor.setHtml(lastHtml);
				}else{
					lastText = s;
					lastHtml = text;
				}
				
				// Runs on both branches, so after a rejected edit it shows the count for the
				// restored text; 4990 accepted characters shows 10 remaining.
				tv_num.setText("还能输入" + (SUM - lastText.length()) + "字");
			}
		});
		
		findViewById(R.id.iv_photo).setOnClickListener(this);
		findViewById(R.id.iv_face).setOnClickListener(this);

		// 文章类型
		tv_article_type = (TextView) findViewById(R.id.tv_article_type);
		tv_article_type.setOnClickListener(this);
		

		// Makes the window resize when the soft keyboard opens, so the content is laid out in the
		// space above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	/**
	 * Scrolls root so that the bottom of scrollToView lines up with the bottom of the visible
	 * window area each time layout changes.
	 */
	private void controlKeyboardLayout(final View root, final View scrollToView) {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				// 获取root在窗体的可视区域
				root.getWindowVisibleDisplayFrame(rect);
				// 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
				int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
				if (imm.isActive()) {
					int[] location = new int[2];
					// 获取scrollToView在窗体的坐标
					scrollToView.getLocationInWindow(location);
					// 计算root滚动高度，使scrollToView在可见区域的底部
					int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
					// If the view ends at y 1500 and the visible frame ends at 1200, root scrolls
					// by 300; a view already inside the frame gives a negative value, clamped to
					// 0.
					srollHeight = Math.max(0, srollHeight);
					root.scrollTo(0, srollHeight);
				} else {
					// 键盘隐藏
					root.scrollTo(0, 0);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// tv_right is the publish action; each check runs before any request, and a failing one
		// shows a toast and returns without posting.
		switch (v.getId()) {
		case R.id.tv_article_type:
			Bundle b = new Bundle();
			// Passes the whole type list and the current id so the picker has both the choices and
			// the present selection.
			b.putSerializable("data", articleTypes);
			b.putSerializable("currentTypeId", currentTypeId);
			openActivity(SelectArticleTypeActivity.class, b, REQUEST_CODE);
			break;
		case R.id.iv_face:
			mEditor.insertImage("http://static.example/img/c205c375/6f7279832796281440471e39465258c994e12277.jpg",
					"文章图片");
			break;
		case R.id.tv_right:
			String title = Tool.getTvString(et_input);
			String content = mEditor.getHtml();
			if (Tool.isEmpty(title)) {
				Tool.Toast(getApplicationContext(), "请输入文章标题");
				return;
			}

			if (Tool.isEmpty(content)) {
				Tool.Toast(getApplicationContext(), "请输入文章内容");
				return;
			}

			createBlogInfo(title, content);

			break;
		case R.id.iv_photo:
			Bundle b1 = new Bundle();
			b1.putString("flag", "yes");
			openActivity(SelectImageSingleActivity.class, b1, REQUEST_CODE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only replies to REQUEST_CODE are handled, and result codes other than the two picker
		// codes leave the screen unchanged.
		if (requestCode == REQUEST_CODE) {
			switch (resultCode) {
			case RESULT_CODE_ARTICLE_TYPE:
				currentTypeId = data.getStringExtra("currentTypeId");
				tv_article_type.setText(data.getStringExtra("currentName"));
				System.out.println("fanhui ===" + currentTypeId);
				break;
			case RESULT_CODE_PHOTO:
				String imgUrl = data.getStringExtra("imgUrl");
				// The returned path is appended to the img_ip string resource with a slash to form
				// the image URL.
				mEditor.insertImage(getString(R.string.img_ip) + "/" + imgUrl, "文章图片");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 创建文章
	 */
	private void createBlogInfo(String title, String content) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("classifyId", currentTypeId);
		ajaxParams.put("title", title);
		// content is the editor's HTML, with its tags and inserted images, not the stripped text
		// that was counted against SUM.
		ajaxParams.put("content", content);
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("versionFlag", "2");
		Http.post(this, getString(R.string.PUBLISH_ARTICLE_INFO), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> data) {
				super.onSuccess(data);
				Tool.Toast(getApplicationContext(), "发表成功");
				Intent i = new Intent();
				// The caller receives RESULT_CODE_PHOTO with an empty intent, then this screen
				// closes.
				setResult(RESULT_CODE_PHOTO, i);
				finish();
			}
		});
	}

	/**
	 * 查询文章类型
	 */
	private void queryArticleClassify() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		Http.post(this, getString(R.string.QUERY_ARTICLE_CLASSIFY), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Map<String, Object> data) {
						super.onSuccess(data);
						List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("data");
						// Clearing first makes a repeated query replace the list rather than
						// append to it.
						articleTypes.clear();
						articleTypes.addAll(list);
						// With no types returned, the previous id and label stay as they were.
						if (articleTypes.isEmpty()) {
							return;
						}
						// Defaults the selection to the first type; its id goes through
						// Tool.getLongValue into the string kept in currentTypeId.
						currentTypeId = Tool.getLongValue(articleTypes.get(0).get("id"));
						tv_article_type.setText(Tool.getStringValue(articleTypes.get(0).get("name")));
					}
				});
	}

}
