/*
 * Sends API requests as two chained posts and also offers file downloads. postStep1 posts only the
 * interface key to the validation path on the host read from the ip string resource. A success
 * reply carries the real target url and a token, and postStep2 then posts the caller's params to
 * that url on the same FinalHttp instance, with the token added as a header. Both replies are
 * parsed into maps, and their code is compared with SUCESS_CODE. The three public post methods
 * differ only in whether the progress dialog is shown and whether a non-success step-two reply
 * still reaches the caller's onSuccess.
 */
package com.dravetro.teacher.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dravetro.teacher.R;
import com.dravetro.util.AppUtils;
import com.dravetro.util.NullStringToEmptyAdapterFactory;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class Http implements HttpConstant {

	// 需要校验介入码+token
	public static void post(final Context context, final String infkey, final AjaxParams params,
			final AjaxCallBack<Map<String,Object>> ajaxCallBack) {
		// Shows the dialog and calls onSuccess only when step two returns SUCESS_CODE.
		postStep1(context, infkey, params,ajaxCallBack,true,false);
	}
	public static void postAlwaysCallBack(Context context, String infkey,
			AjaxParams params, AjaxCallBack<Map<String, Object>> ajaxCallBack) {
		// Shows the dialog and also hands non-success step-two replies to onSuccess, so the caller
		// must check the code itself.
		postStep1(context, infkey, params,ajaxCallBack,true,true);
	}
	public static void postNoProgressDialog(final Context context, final String infkey, final AjaxParams params,
			final AjaxCallBack<Map<String,Object>> ajaxCallBack) {
		postStep1(context, infkey, params,ajaxCallBack,false,false);
	}
	private static void postStep1(final Context context, final String infkey, final AjaxParams params,
			final AjaxCallBack<Map<String,Object>> ajaxCallBack,boolean isShowDialog,final boolean isCallBack) {
		// When offline the method returns silently: no dialog, no toast and no callback of any
		// kind.
		if (!AppUtils.isNetworkConnected(context))
			return;
		// The dialog is always built, even when it is not shown; every dismiss below checks
		// isShowing first, so the hidden case causes no error.
		final 	ProgressDialog mProgressDialog = getProgressDialog(context);
		if(isShowDialog){
			mProgressDialog.show();
		}
		
		// This one instance is handed to postStep2, so the token header added after validation is
		// sent together with the base headers from initFinalHttp.
		final FinalHttp finalHttp = initFinalHttp(context);
		
		// Only infkey goes to the validation call; the caller's params are held back for step two.
		AjaxParams tempParams = new AjaxParams();
		tempParams.put("infkey", infkey);
		String validateUrl = context.getString(R.string.ip) + "/secure/valiate";
		Log.d("httpStep入参===>>>>", params+"");
		
		finalHttp.post(validateUrl, tempParams, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				ajaxCallBack.onFailure(t,errorNo,strMsg);
				// This matches only when toString is exactly the class name, which for a Throwable
				// means it has no message; a timeout that carries a message gets the generic
				// error-number toast instead.
				if (t.toString().equals("java.net.SocketTimeoutException")) {
					Tool.Toast(context, "请求超时");
				} else {
					Tool.Toast(context, errorNo+"访问异常,请检查网络或稍后再试...");
				}
			}

			@Override
			public void onSuccess(String strResult) {
				super.onSuccess(strResult);
				try {
					Gson gson = new GsonBuilder()
							.registerTypeAdapterFactory(
									new NullStringToEmptyAdapterFactory<String>())
							.create();

					// Nested JSON objects come back as maps, so msg and code are cast to String; a
					// non-string value throws ClassCastException, which lands in the catch below.
					Map<String, Object> map = gson.fromJson(strResult,
							new TypeToken<Map<String, Object>>() {
							}.getType());
					String msg = (String) map.get("msg");
					String code = (String) map.get("code");
					// Calling equals on the constant sends a missing code to the else branch
					// instead of throwing.
					if (SUCESS_CODE.equals(code)) {
						Map<String, String> body = (Map<String, String>) map
								.get("data");
						// data must be an object holding url and token; a missing data entry
						// throws NullPointerException into the catch.
						String url = body.get("url");
						String token = body.get("token");
						finalHttp.addHeader("token", token);
						// The dialog is left open here; postStep2 dismisses it when the second
						// reply arrives.
						postStep2(context, url, params,ajaxCallBack,finalHttp,mProgressDialog,isCallBack);

					} else {
						// A failed validation only shows msg; the caller's callback is not called,
						// whichever post variant was used.
						Tool.Toast(context, msg);
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Tool.Toast(context, "返回数据异常，请联系管理员");
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					// Any parse or cast error is reported to the caller with errorNo 0 and the
					// exception text as the message.
					ajaxCallBack.onFailure(e, 0, e.toString());
				}
			}
		});
	}

	/**
	 * Posts the caller's params to the validated url and routes the parsed reply. A success code
	 * goes to onSuccess; anything else shows a toast, and reaches onSuccess with the same map only
	 * when isCallBack is set.
	 */
	private static void postStep2(final Context context, String url,
			AjaxParams params,
			final AjaxCallBack<Map<String,Object>> ajaxCallBack, FinalHttp finalHttp,final ProgressDialog  mProgressDialog,final boolean isCallBack) {
		finalHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				ajaxCallBack.onFailure(t,errorNo,strMsg);
				if (t.toString().equals("java.net.SocketTimeoutException")) {
					Tool.Toast(context, "请求超时");
				} else {
					Tool.Toast(context, errorNo+"访问异常,请检查网络或稍后再试...");
				}

			}

			@Override
			public void onSuccess(String t) {
				Log.d("httpStep2===>>>>", t);
				// Dismissed before parsing, so the dialog closes whatever the reply holds.
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				try {

					Gson gson = new GsonBuilder()
							.registerTypeAdapterFactory(
									new NullStringToEmptyAdapterFactory<String>())
							.create();
					Map<String, Object> map = gson.fromJson(t,
							new TypeToken<Map<String, Object>>() {
							}.getType());
					String msg = (String) map.get("msg");
					String code = (String) map.get("code");
					if (SUCESS_CODE.equals(code)) {
						// The whole parsed map, including code and msg, is passed on.
						ajaxCallBack.onSuccess(map);
					} else {
						// Messages containing 学期 get a centered long toast that showMyToast keeps
						// on screen for 5*1000 = 5000 ms; all others use the standard toast.
						if(msg.contains("学期")){
						    Toast toast=Toast.makeText(context, msg, Toast.LENGTH_LONG);    
				            toast.setGravity(Gravity.CENTER, 0, 0);    
				            showMyToast(toast, 5*1000);
						}else{
							Tool.Toast(context, msg);
						}
						if(isCallBack){
							// With isCallBack set, the error map still reaches onSuccess, and its
							// code differs from SUCESS_CODE.
							ajaxCallBack.onSuccess(map);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Unlike step one, a parse error here only shows a toast; the caller receives
					// neither onSuccess nor onFailure.
					Tool.Toast(context, "返回数据异常，请联系管理员");
				}
			}

		});
	}

	/**
	 * 自定义下载时显示进度框
	 * @param context
	 * @param url 路径
	 * @param isResume 是否求情支持断点续传
	 * @param target 下载到本地
	 * @param ajaxCallBack 回调函数
	 */
	public static void downloadProgressDialog(final Context context, String url,
			boolean isResume, String target,
			 final AjaxCallBack<File> ajaxCallBack) {

		if (!AppUtils.isNetworkConnected(context))
			return;
		// Horizontal, non-cancelable dialog that stays until the download succeeds or fails.
		final ProgressDialog mDownloadDialog = getProgressDialogDL(context);

		mDownloadDialog.show();
		// 生成FinalHttp对象
		final FinalHttp finalHttp = getNewFinalHttp(context);
		finalHttp.download(url, target, isResume, new AjaxCallBack<File>() {
			/**
			 * 回调方法, 下载进度更新
			 */
			public void onLoading(long count,long current) {
				// 调用上一部回调方法, 计算下载比例
				ajaxCallBack.onLoading(count, current);
				// 更新进度条显示
				mDownloadDialog.setProgress((int) (100*current/count));
			};

			public void onSuccess(File t) {
				if(mDownloadDialog.isShowing()){
					mDownloadDialog.dismiss();
				}
				super.onSuccess(t);
				// The dialog is already closed when the caller's handler runs.
				ajaxCallBack.onSuccess(t);
			};

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if(mDownloadDialog.isShowing()){
					mDownloadDialog.dismiss();
				}
				super.onFailure(t, errorNo, strMsg);
				ajaxCallBack.onFailure(t, errorNo, strMsg);
			};
		});
	}

	/**
	 * Builds a FinalHttp with the same headers, timeout and retry settings as initFinalHttp, then
	 * installs the Apache default SSLSocketFactory; only the download methods use it.
	 */
	public static FinalHttp getNewFinalHttp(Context context) {
		final FinalHttp finalHttp = initFinalHttp(context);
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		finalHttp.configSSLSocketFactory(sf);
		return finalHttp;
	}
	
	/**
	 * Same download with no dialog: every callback is forwarded unchanged.
	 */
	public static void downloadNoProgressDialog(final Context context, String url,
			boolean isResume, String target, final AjaxCallBack<File> ajaxCallBack) {

		if (!AppUtils.isNetworkConnected(context))
			return;

		// 生成FinalHttp对象
		FinalHttp finalHttp = getNewFinalHttp(context);

		finalHttp.download(url, target, isResume, new AjaxCallBack<File>() {
			/**
			 * 回调方法, 下载进度更新
			 */
			public void onLoading(long count,long current) {
				
				ajaxCallBack.onLoading(count, current);
				
			};

			public void onSuccess(File t) {
				super.onSuccess(t);
				ajaxCallBack.onSuccess(t);
			};

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ajaxCallBack.onFailure(t, errorNo, strMsg);
			};
		});
	}

	private static ProgressDialog getProgressDialogDL(Context context) {
		ProgressDialog mDownloadDialog = new ProgressDialog(context);
		mDownloadDialog.setMessage("正在下载中...");
		mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadDialog.incrementProgressBy(1);
		mDownloadDialog.setCancelable(false);
		return mDownloadDialog;
	}

	/**
	 * A back press cancels only the dialog; the request goes on and its callbacks still run.
	 */
	private static  ProgressDialog getProgressDialog(Context context) {
		ProgressDialog  mProgressDialog = new ProgressDialog (
				context);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage("正在拼命加载...");
		return mProgressDialog;
	}

	/**
	 * Header values are read from UserSP and the app when the instance is built. A later change to
	 * org or account therefore reaches only instances built afterwards; each post call builds a
	 * fresh one.
	 */
	public static FinalHttp initFinalHttp(Context context) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.addHeader("orgId", UserSP.getOrgId(context));
		finalHttp.addHeader("acctid", ACCTID);
		finalHttp.addHeader("acctkey", ACCTKEY);
		// 1 * 60 * 1000 = 60,000 ms timeout, with up to three retries per request.
		finalHttp.configTimeout(1 * 60 * 1000);
		finalHttp.configRequestExecutionRetryCount(3);
		finalHttp.addHeader("Kaixue8-Version", AppUtils.getVersionName(context));
		finalHttp.addHeader("User-Agent", System.getProperty("http.agent"));
		finalHttp.addHeader("kaixue8-idfa", AppUtils.getDeviceId(context));
		finalHttp.addHeader("Kaixue8-Type", "teacher");
		finalHttp.addHeader("kaixue8-account", UserSP.getAccount(context));
		return finalHttp;
	}
	/**
	 * 
	 * @param toast
	 * @param cnt 毫秒
	 */
	public static void showMyToast(final Toast toast, final int cnt) {    
        // The first timer shows the toast at once and again every 3000 ms; the second timer
        // cancels both the toast and that timer after cnt ms. With cnt 5000, the toast is shown at
        // 0 and 3000 ms and removed at 5000 ms.
        final Timer timer = new Timer();    
        timer.schedule(new TimerTask() {    
            @Override    
            public void run() {    
                toast.show();    
            }    
        }, 0, 3000);    
        new Timer().schedule(new TimerTask() {    
            @Override    
            public void run() {    
                toast.cancel();    
                timer.cancel();    
            }    
        }, cnt );    
    }   
	
	
	
}
