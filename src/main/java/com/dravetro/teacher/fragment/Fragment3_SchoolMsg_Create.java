/*
 * Composes a school notice from text, optional photos and a chosen set of receivers, then sends it
 * to the server. On submit, the input is checked first. With no photos, the message is sent at
 * once. With photos, MyThread builds multipart params on a worker thread and passes them to
 * handler, which uploads them in a batch; the returned paths are then sent along with the message
 * by createSchoolMsg. The photo and receiver pickers all return under one request code, and the
 * result code decides whether gvDatas or receivePojos gets replaced. The draft text is saved in
 * onStop under the class name and restored in onResume.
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

public class Fragment3_SchoolMsg_Create extends BaseFragment {
    /**
     * Used only to compute the remaining-count label in afterTextChanged; with 10 characters typed
     * the label reads 240.
     */
    private static final int MAXSUM = 250;
    /**
     * Shared by all three picker launches, so onActivityResult tells them apart only by result
     * code.
     */
    private static final int REQUEST_CODE = 100;
    /**
     * Also reused as the result code this fragment's activity returns after a successful send.
     */
    private static final int RESULT_CODE_PHOTO = 200;
    private static final int RESULT_CODE_CLASS = 201;
    private static final int RESULT_CODE_STUDENT = 202;
    /**
     * Selected image file paths; this same list is the grid adapter's data and is read by MyThread
     * off the main thread.
     */
    private ArrayList<String> gvDatas = new ArrayList<String>();
    private MyAdapter adapter;
    private GridView gv;
    private TextView tv_num;
    private TextView tv_receiver;
    private Button bt_class;
    private Button bt_student;
    private EditText editText;
    /**
     * Replaced as a whole on each class or student result, so only the latest selection is sent.
     */
    private List<ReceivePojo> receivePojos = new ArrayList<ReceivePojo>();

    @Override
    public int initData() {

        return R.layout.fragment_homework_create;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            DialogUtil.dismissProgress();
            AjaxParams ajaxParams = (AjaxParams) msg.obj;
            Http.post(getActivity(), getString(R.string.APP_UPLOADBATCH), ajaxParams,
                    new AjaxCallBack<Map<String, Object>>() {

                        @Override
                        public void onSuccess(Map<String, Object> t) {
                            super.onSuccess(t);
                            // The server's "data" entry is cast straight to the list of stored
                            // image paths, with no null or type check.
                            List<String> imagePaths = (List<String>) t.get("data");
                            createSchoolMsg(imagePaths);
                        }
                    });

        }
    };

    /**
     * Wraps each uploaded path in a ResInfo and sends three JSON form fields: message, receivers
     * and resources. With no photos, resInfo is sent as "[]".
     */
    private void createSchoolMsg(List<String> imagePaths) {
        Gson gson = new Gson();
        List<ResInfo> resInfos = new ArrayList<ResInfo>();
        MsgPojo msgPojo = new MsgPojo(getActivity(), Tool.getTvString(editText),
                MyApplication.MSG_SCHOOLMSG);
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
                        // Clearing before finish means onStop saves an empty draft, so a sent
                        // notice is not restored next time.
                        editText.setText("");
                        Tool.Toast(getActivity(), "创建成功!");
                        Intent intent = new Intent();
                        getActivity().setResult(RESULT_CODE_PHOTO, intent);
                        getActivity().finish();
                    }
                });
    }

    /**
     * Reads and compresses every image off the main thread; fields are named by list order, so two
     * photos become files0 and files1.
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            AjaxParams ajaxParams = new AjaxParams();
            ajaxParams.put("thumbs", "256_256,168_168");
            for (int i = 0; i < gvDatas.size(); i++) {
                String path = gvDatas.get(i);
                ajaxParams.put("files" + i, BitmapCompressor.decodeInputStreamFromImagePath(path),
                        path);
            }
            // Hands the finished params to handler so the dialog dismissal and the upload run on
            // the handler's thread, not this worker.
            Message message = handler.obtainMessage();
            message.obj = ajaxParams;
            handler.sendMessage(message);
        }
    }

    /**
     * The progress dialog shown here is dismissed by handler once the params are ready.
     */
    private void upLoadImage() {
        DialogUtil.showProgress(getActivity(), "正在处理图片...");

        new MyThread().start();
    }

    @Override
    public void initLayout() {
        // Submit, the name placeholder, and both receiver buttons are all handled in onClick.
        view.findViewById(R.id.bt_submit).setOnClickListener(this);
        tv_num = (TextView) view.findViewById(R.id.tv_num);
        tv_receiver = (TextView) view.findViewById(R.id.tv_receiver);
        editText = (EditText) view.findViewById(R.id.et_input);
        gv = (GridView) view.findViewById(R.id.gv);
        bt_class = (Button) view.findViewById(R.id.bt_class);
        bt_student = (Button) view.findViewById(R.id.bt_student);
        bt_class.setOnClickListener(this);
        bt_student.setOnClickListener(this);
        editText.setHint("请输入学校通知内容描述");
        view.findViewById(R.id.tv_stuname).setOnClickListener(this);

        // 添加加号
        gv.setAdapter(adapter = new MyAdapter(getActivity(), gvDatas));
        // Any cell, including the trailing add cell, opens the picker with the current list so
        // existing choices are passed in.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SelectImageActivity.class);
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
                // Length counts UTF-16 chars, so the label tracks the raw string length.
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
                // Drops rapid repeat taps so one notice is not submitted twice.
                if (!DateUtil.isFastDoubleClick()) {
                    String content = Tool.getTvString(editText);
                    String receiver = Tool.getTvString(tv_receiver);

                    // Needs text or at least one photo; an empty text with photos is allowed.
                    if (Tool.isEmpty(content) && gvDatas.isEmpty()) {
                        Tool.Toast(getActivity(), "请输入文字或选择照片");
                        break;
                    }
                    if (Tool.isEmpty(receiver)) {
                        Tool.Toast(getActivity(), "请选择接收对象");
                        break;
                    }
                    // Without photos, the upload step is skipped and the message goes out with an
                    // empty resource list.
                    if (gvDatas.isEmpty()) {
                        createSchoolMsg(new ArrayList<String>());
                    } else {
                        upLoadImage();
                    }
                }
                break;
            case R.id.tv_stuname:
                Editable editable = editText.getText();
                // Inserts the literal placeholder at the cursor position of the input.
                editable.insert(editText.getSelectionStart(), "%stuname%");
                break;
            case R.id.bt_class:
                // The result code the picker returns, not which button launched it, decides how
                // onActivityResult parses the data.
                Intent intent = new Intent(getActivity(), SelectionClassMultipleActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.bt_student:
                Intent intent2 = new Intent(getActivity(), SelectionClassSingleActivity.class);
                startActivityForResult(intent2, REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picker uses REQUEST_CODE, so resultCode alone picks the branch.
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                case RESULT_CODE_PHOTO:
                    // The returned list fully replaces the current photos rather than adding to
                    // them.
                    gvDatas.clear();
                    ArrayList<String> gvDataTemps = (ArrayList<String>) data
                            .getSerializableExtra("data");
                    gvDatas.addAll(gvDataTemps);
                    adapter.notifyDataSetChanged();
                    break;
                // Expects a list of group maps, each holding "classInfo" children. A child counts
                // when its "isChecked" key is present at all, whatever its value. It is labelled
                // group name plus class name and added with receiver type 3.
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
                                sb.append(groupName + Tool.getStringValue(child.get("name")) + ",");

                                ReceivePojo receivePojo = new ReceivePojo(3,
                                        Tool.getLongValue2(child.get("id")),
                                        Tool.getStringValue(child.get("name")));
                                receivePojos.add(receivePojo);
                            }
                        }
                    }
                    String receiveStr = sb.toString();
                    if (!receiveStr.isEmpty()) {
                        // Trims the trailing comma: "AB,CD," becomes "AB,CD". If nothing is
                        // checked, the label stays empty and submit will refuse.
                        tv_receiver.setText(receiveStr.substring(0, receiveStr.length() - 1));
                    }
                    break;
                // A flat list of checked entries, each added with receiver type 4 and labelled by
                // name alone.
                case RESULT_CODE_STUDENT:
                    receivePojos.clear();
                    tv_receiver.setText("");
                    StringBuffer sb1 = new StringBuffer();
                    ArrayList<HashMap<String, Object>> gvData1 = (ArrayList<HashMap<String, Object>>) data
                            .getSerializableExtra("data");
                    for (HashMap<String, Object> hashMap : gvData1) {
                        Object isChecked = hashMap.get("isChecked");
                        if (isChecked != null) {
                            sb1.append(Tool.getStringValue(hashMap.get("name")) + ",");

                            ReceivePojo receivePojo = new ReceivePojo(4,
                                    Tool.getLongValue2(hashMap.get("id")),
                                    Tool.getStringValue(hashMap.get("name")));
                            receivePojos.add(receivePojo);
                        }
                    }
                    String receiveStr1 = sb1.toString();
                    if (!receiveStr1.isEmpty()) {
                        tv_receiver.setText(receiveStr1.substring(0, receiveStr1.length() - 1));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows one cell per photo plus a final add cell, which always sits at the last position.
     */
    class MyAdapter extends MyBaseAdapter<String> {
        public MyAdapter(Context context, List<String> listDatas) {
            super(context, listDatas);
        }

        @Override
        public int getCount() {
            // Three photos give four cells, with position 3 as the add cell.
            return super.getCount() + 1;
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
            // Any position but the last is a real photo.
            if (position != getCount() - 1) {
                holder.iv_photo_delete.setVisibility(View.VISIBLE);
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String imagePath = listDatas.get(position);
                // Scans the whole external image table for the row whose DATA path equals this
                // photo's path, on every bind. The matched id is appended to the media content
                // URI. If no row matches, mImageUri stays null and only the path reaches the
                // decoder.
                Uri mUri = Uri.parse("content://media/external/images/media");
                Uri mImageUri = null;
                Cursor cursor = getActivity().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String data = cursor
                            .getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    if (imagePath.equals(data)) {
                        int imageId = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        mImageUri = Uri.withAppendedPath(mUri, "" + imageId);
                        break;
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                // Decodes a 256 by 256 target with orientation correction from the URI and path.
                holder.imageView.setImageBitmap(BitmapUl.decodeBitmapFixOrientation(context, mImageUri, imagePath, 256, 256));
                holder.iv_photo_delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Position is fixed at bind time; removing it shifts later photos down and
                        // the notify rebinds every cell.
                        gvDatas.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                // The add cell hides the delete icon and stretches the add drawable to fill.
                holder.iv_photo_delete.setVisibility(View.GONE);
                holder.imageView.setImageResource(R.drawable.addfile);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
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
        // Restores the draft onStop stored under this class name and puts the cursor at its end.
        String text = Tool.getStringByKey(getActivity(), getClass().getName());
        editText.setText(text);
        editText.setSelection(text.length());
        super.onResume();
    }

    @Override
    public void onStop() {
        // Saves the current text as a draft whenever the fragment stops, including after a send
        // that cleared it.
        String str = Tool.getTvString(editText);
        Tool.saveStringByKey(getActivity(), getClass().getName(), str);
        super.onStop();
    }
}
