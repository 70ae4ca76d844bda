/*
 * Lets a teacher compose a school notice from text, photos and a set of receivers, then sends it
 * to the server. Photo paths from SelectImageActivity live in gvDatas and drive the grid adapter.
 * Receivers picked in the department or teacher screens fill receivePojos and the receiver label.
 * On submit, a notice with no photos is sent at once; otherwise MyThread compresses the photos off
 * the main thread, the handler uploads them in one batch, and the returned paths go into
 * createSchoolNotice. The draft text is saved on stop and restored on resume under a key built
 * from the class name.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.MyBaseAdapter;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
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

/**
 * 创建校内通知
 */
public class CreateSchoolNoticeActivity extends BaseActivity {
    private TextView tv_num;
    /**
     * Local paths of the chosen photos, in grid order; the adapter, the picker intent, the delete
     * buttons and the upload thread all share this list.
     */
    private ArrayList<String> gvDatas = new ArrayList<String>();
    /**
     * Used only for the remaining-characters label: typing 10 characters shows 240 left.
     */
    private static final int MAXSUM = 250;
    /**
     * Result codes the pickers send back. All three pickers are launched with REQUEST_CODE, so
     * onActivityResult tells them apart by these values. 200 is also the result this screen
     * returns after a successful send.
     */
    private static final int RESULT_CODE_PHOTO = 200;
    private static final int RESULT_CODE_DEPT = 201;
    private static final int RESULT_CODE_TEACHER = 202;
    private MyAdapter adapter;
    private GridView gv;
    private static final int REQUEST_CODE = 100;
    private TextView tv_receiver;
    private EditText et_content;
    /**
     * Receivers sent with the notice; each department or teacher pick replaces the whole list
     * instead of adding to it.
     */
    private List<ReceivePojo> receivePojos = new ArrayList<ReceivePojo>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes the progress dialog opened by upLoadImage before the network upload starts.
            DialogUtil.dismissProgress();
            AjaxParams ajaxParams = (AjaxParams) msg.obj;
            Http.post(CreateSchoolNoticeActivity.this, getString(R.string.APP_UPLOADBATCH), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> t) {
                    super.onSuccess(t);
                    // The upload reply's data entry is read as the server-side paths of the
                    // uploaded images, which are passed on to build the notice.
                    List<String> imagePaths = (List<String>) t.get("data");
                    createSchoolNotice(imagePaths);
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_school_notice);
        initLayout();
        initTitle("创建校内通知");
    }

    /**
     * Builds the send request from the current text, the receivers and one ResInfo per uploaded
     * image path; an empty list gives an empty resInfo array for text-only notices.
     */
    private void createSchoolNotice(List<String> imagePaths) {
        Gson gson = new Gson();
        List<ResInfo> resInfos = new ArrayList<ResInfo>();
        MsgPojo msgPojo = new MsgPojo(this, Tool.getTvString(et_content), MyApplication.MSG_SCHOOLNOTICE);
        for (String imagePath : imagePaths) {
            ResInfo resInfo = new ResInfo(imagePath);
            resInfos.add(resInfo);
        }
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("msgPojo", gson.toJson(msgPojo));
        // Serialized as set in onActivityResult; submit does not reach this point while the
        // receiver label is empty.
        ajaxParams.put("receivePojo", gson.toJson(receivePojos));
        ajaxParams.put("resInfo", gson.toJson(resInfos));
        Http.post(this, getString(R.string.APP_SENDMSG), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> t) {
                super.onSuccess(t);
                // Clearing the field before finish makes onStop store an empty draft, so the sent
                // text is not restored next time.
                et_content.setText("");
                Tool.Toast(getApplicationContext(),"创建成功!");
                Intent intent = new Intent();
                setResult(RESULT_CODE_PHOTO, intent);
                finish();
            }
        });
    }

    /**
     * The progress dialog stays up until the handler receives MyThread's message.
     */
    private void upLoadImage() {
        DialogUtil.showProgress(this, "正在处理图片...");
        new MyThread().start();
    }

    private void initLayout() {
        findViewById(R.id.bt_submit).setOnClickListener(this);
        tv_num = (TextView) this.findViewById(R.id.tv_num);
        tv_receiver = (TextView) findViewById(R.id.tv_receiver);
        et_content = (EditText) findViewById(R.id.et_input);
        gv = (GridView) findViewById(R.id.gv);
        findViewById(R.id.bt_dept).setOnClickListener(this);
        findViewById(R.id.bt_teacher).setOnClickListener(this);
        findViewById(R.id.tv_stuname).setOnClickListener(this);
        // The adapter wraps gvDatas itself, so changes to that list appear after
        // notifyDataSetChanged.
        gv.setAdapter(adapter = new MyAdapter(this, gvDatas));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any cell, photo or add tile, opens the picker with the current selection; the
                // picker's result then replaces gvDatas.
                Intent intent = new Intent(CreateSchoolNoticeActivity.this, SelectImageActivity.class);
                intent.putExtra("data", gvDatas);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        et_content.addTextChangedListener(new TextWatcher() {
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
                tv_num.setText("还可输入" + (MAXSUM - sum) + "字");
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_submit: // 确定
                // isFastDoubleClick stops rapid taps from sending the same notice twice.
                if (!DateUtil.isFastDoubleClick()) {
                    String content = Tool.getTvString(et_content);
                    String receiver = Tool.getTvString(tv_receiver);
                    // A notice needs text or at least one photo, and a receiver label that is not
                    // empty.
                    if (Tool.isEmpty(content) && gvDatas.isEmpty()) {
                        Tool.Toast(this, "请输入文字或选择照片");
                    } else if (Tool.isEmpty(receiver)) {
                        Tool.Toast(this, "请选择接收对象");
                    } else {
                        if (gvDatas.isEmpty()) {
                            createSchoolNotice(new ArrayList<String>());
                        }else {
                            upLoadImage();
                        }
                    }
                }
                break;
            case R.id.tv_stuname:
                Editable editable = et_content.getText();
                // Inserts the literal token %teaname% at the cursor position in the text.
                editable.insert(et_content.getSelectionStart(), "%teaname%");
                break;
            case R.id.bt_dept: //部门
                Intent intent = new Intent(this, SelectDeptActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.bt_teacher: //老师
                Intent intent2 = new Intent(this, SelectDeptSingleActivity.class);
                startActivityForResult(intent2, REQUEST_CODE);
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE: {
                switch (resultCode) {
                    case RESULT_CODE_PHOTO: {
                        // The picker returns the full selection, so the old list is cleared rather
                        // than appended to.
                        gvDatas.clear();
                        @SuppressWarnings("unchecked")
                        ArrayList<String> mDataTemp = (ArrayList<String>) data.getSerializableExtra("data");
                        gvDatas.addAll(mDataTemp);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                    case RESULT_CODE_DEPT: { //部门
                        receivePojos.clear();
                        tv_receiver.setText("");
                        StringBuffer sb = new StringBuffer();
                        @SuppressWarnings("unchecked")
                        ArrayList<HashMap<String, Object>> gvData = (ArrayList<HashMap<String, Object>>) data.getSerializableExtra("data");
                        // Only entries with an isChecked key become receivers, each with type 5,
                        // its id and its department name. For picks A and B the label builds as
                        // "A,B," and the trailing comma is cut, giving "A,B".
                        for (HashMap<String, Object> hashMap : gvData) {
                            Object isChecked = hashMap.get("isChecked");
                            if (isChecked != null) {
                                sb.append(Tool.getStringValue(hashMap.get("deptName")) + ",");
                                ReceivePojo receivePojo = new ReceivePojo(5, Tool.getLongValue2(hashMap.get("id")), Tool.getStringValue(hashMap.get("deptName")));
                                receivePojos.add(receivePojo);
                            }
                        }
                        String receiveStr = sb.toString();
                        // With no checked entries the label stays empty, which blocks submit.
                        if (!receiveStr.isEmpty()) {
                            String receiver = receiveStr.substring(0, receiveStr.length() - 1);
                            tv_receiver.setText(receiver);
                        }
                    }
                    break;
                    case RESULT_CODE_TEACHER: { //老师
                        receivePojos.clear();
                        tv_receiver.setText("");
                        StringBuffer sb = new StringBuffer();
                        @SuppressWarnings("unchecked")
                        ArrayList<HashMap<String, Object>> gvData = (ArrayList<HashMap<String, Object>>) data.getSerializableExtra("data");
                        String deptName = data.getStringExtra("deptName");
                        // All teacher picks share one department name, so with department X and
                        // teachers Li and Wang the label reads "X-Li,X-Wang"; each receiver gets
                        // type 6.
                        for (HashMap<String, Object> hashMap : gvData) {
                            Object isChecked = hashMap.get("isChecked");
                            if (isChecked != null) {
                                sb.append(deptName + "-" + Tool.getStringValue(hashMap.get("name")) + ",");
                                ReceivePojo receivePojo = new ReceivePojo(6, Tool.getLongValue2(hashMap.get("id")), Tool.getStringValue(hashMap.get("name") ));
                                receivePojos.add(receivePojo);
                            }
                        }
                        String receiveStr = sb.toString();
                        if (!receiveStr.isEmpty()) {
                            String receiver = receiveStr.substring(0, receiveStr.length() - 1);
                            tv_receiver.setText(receiver);
                        }
                    }
                    break;
                }
            }
            break;
        }
    }

    /**
     * Shows one cell per chosen photo plus a trailing add tile.
     */
    class MyAdapter extends MyBaseAdapter<String> {

        public MyAdapter(Context context, List<String> listDatas) {
            super(context, listDatas);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_imageview, null);
                holder = new Holder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv);
                holder.iv_photo_delete = (ImageView) convertView.findViewById(R.id.iv_photo_delete);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // With 3 photos getCount is 4: positions 0 to 2 are photos with a delete button, and
            // position 3 is the add tile.
            if (position != getCount() - 1) { //图片
                holder.iv_photo_delete.setVisibility(View.VISIBLE);
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String imagePath = listDatas.get(position);
                Uri mUri = Uri.parse("content://media/external/images/media");
                Uri mImageUri = null;
                // Scans the external image store for the row whose file path equals this photo's
                // path and builds a content URI from its id. If no row matches, the URI stays null
                // and only the path goes to the decoder.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    if (imagePath.equals(data)) {
                        int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        mImageUri = Uri.withAppendedPath(mUri, "" + imageId);
                        break;
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                // Decoded at 256 by 256, with orientation fixed by BitmapUl.
                holder.imageView.setImageBitmap(BitmapUl.decodeBitmapFixOrientation(context, mImageUri, imagePath, 256, 256));
                holder.iv_photo_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the view is bound; the notify rebinds every
                        // cell, so later cells get listeners with their new positions.
                        gvDatas.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                holder.iv_photo_delete.setVisibility(View.GONE);
                holder.imageView.setImageResource(R.drawable.addfile);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // One extra cell for the add tile.
            return super.getCount() + 1;
        }

        class Holder {
            ImageView imageView;
            ImageView iv_photo_delete;
        }
    }

    /**
     * Runs on a background thread to read and compress each photo, then hands the filled
     * parameters to handler.
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            AjaxParams ajaxParams = new AjaxParams();
            // The thumbs value is sent to the upload endpoint as it stands.
            ajaxParams.put("thumbs", "256_256,168_168");
            for (int i = 0; i < gvDatas.size(); i++) {
                String path = gvDatas.get(i);
                // Each photo becomes a multipart part named files0, files1 and so on, in gvDatas
                // order, with its path as the file name.
                ajaxParams.put("files" + i, BitmapCompressor.decodeInputStreamFromImagePath(path), path);
            }
            Message message = handler.obtainMessage();
            message.obj = ajaxParams;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onResume() {
        // The key is the class name plus et_content. onResume runs after onCreate and again on
        // return from a picker, each time restoring what onStop last saved.
        String key = getClass().getName() + "et_content";
        String text = Tool.getStringByKey(getApplicationContext(), key);
        et_content.setText(text);
        et_content.setSelection(text.length());
        super.onResume();
    }

    @Override
    public void onStop() {
        String key =getClass().getName() + "et_content";
        String text = Tool.getTvString(et_content);
        Tool.saveStringByKey(getApplicationContext(), key, text);
        super.onStop();
    }

}
