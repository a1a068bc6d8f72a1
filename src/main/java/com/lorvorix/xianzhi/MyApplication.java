/*
 * Sets up process-wide services when the app process starts. onCreate stores the instance and the
 * Context in static fields, builds the temp directory path, initialises the user manager, the
 * Fresco image pipeline, the OkHttpFinal client and the Rong IM SDK, and then registers a
 * connectivity receiver. The static fields are only filled during onCreate, so code that reads
 * them earlier sees null.
 */
package com.lorvorix.xianzhi;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.finalteam.okhttpfinal.OkHttpFinal;
import cn.finalteam.okhttpfinal.OkHttpFinalConfiguration;
import cn.finalteam.okhttpfinal.Part;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lorvorix.xianzhi.entity.RYSendInfo;
import com.lorvorix.xianzhi.receiver.NetworkReceiver;
import com.lorvorix.xianzhi.userinfo.UserManage;

import indi.shengl.util.BaseCommon;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.Interceptor;

public class MyApplication extends Application {
	/**
	 * 定义缓存路径
	 */
	public static String FILE_PATH_TEMP;
	/**
	 * Set in onCreate and returned by getAppContext, which therefore returns null until the
	 * Application has been created.
	 */
	private static MyApplication instance;
	public RYSendInfo rySendInfo;
	public static Context applicationContext;


	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any other setup, so code reached from the init calls below can already
		// use getAppContext.
		instance = this;
		// Runs first so that FILE_PATH_TEMP is set before any later component might write temp
		// files.
		init_app_path();
		UserManage.getUserManage(MyApplication.this);
		Fresco.initialize(MyApplication.this);
		initOkHttpFinal();

		applicationContext = MyApplication.this;
		/**
		 * 完成融云SDK的初始化
		 */
		RongIM.init(this);
		registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * 初始化okHttpFinal,设置请求公共参数
	 */
	private void initOkHttpFinal() {
		//设置公共参数
		List<Part> commonParams = new ArrayList<>();

		//设置公共头
		Headers commonHeaders = new Headers.Builder().build();

		//设置拦截器
		List<Interceptor> interceptorList = new ArrayList<>();

		//全局的请求参数和请求头
		OkHttpFinalConfiguration.Builder builder = new OkHttpFinalConfiguration.Builder()
				.setCommenParams(commonParams)
				.setCommenHeaders(commonHeaders)
				.setTimeout(10000)
				.setInterceptors(interceptorList)
				.setDebug(BuildConfig.DEBUG);

		// Every list and header set passed here is empty, so requests get no shared parameters,
		// headers or interceptors; debug logging follows BuildConfig.DEBUG.
		OkHttpFinal.getInstance().init(builder.build());
	}

	/**
	 * Uses the SD card base path when a card exists, otherwise the app's own path, and appends
	 * "temp/" directly, so the base path must end with a separator; the directory tree is created
	 * only if it is missing.
	 */
	public void init_app_path() {
		String filePath = "";
		if (BaseCommon.isSDcardExist()) {
			filePath = BaseCommon.getSDFilePath();
		} else {
			filePath = BaseCommon.getAppPath(getApplicationContext());
		}
		FILE_PATH_TEMP = filePath + "temp/";
		File isPath = new File(FILE_PATH_TEMP);
		if (!isPath.exists()) {
			isPath.mkdirs();
		}
	}

	//单例
	public static MyApplication getAppContext() {
		return instance;
	}
}
