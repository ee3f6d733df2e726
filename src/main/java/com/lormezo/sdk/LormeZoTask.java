/*
 * Starts a payment for the host app, either by handing order data to an installed wallet client or
 * by opening an in-app web page. lormeZo first checks connectivity through isNetworkAvailable. It
 * then looks up the wallet's launch intent and version code, and does one of three things: shows a
 * toast, starts GoopalH5PayActivity with the "h5Url" entry, or starts the wallet's login activity
 * with a bundle of order fields. The context given to the constructor is used for every lookup,
 * toast and launch.
 */
package com.lormezo.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

public class LormeZoTask {
	private Context context;

	public LormeZoTask(Context context) {
		this.context = context;
	}

	/**
	 * Reads the keys h5Url, merchantId, appId, orderNo, gopOrderNo, orderDate and singleNo from
	 * data, casting each value to a string type, so a non-string value throws ClassCastException.
	 */
	public void lormeZo(HashMap data) {

		// 检测网络是否可用
		if (!isNetworkAvailable()) {
			Toast.makeText(context.getApplicationContext(), "当前网络状态不可用",
					Toast.LENGTH_LONG).show();
			return;
		}

		// 获取客户端的启动信息
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
				"com.guorenbao.wallet");

		// 1.跳转H5支付时，提示信息和对应的处理逻辑
		if (launchIntent == null) { // 如果没有安装客户端时，则进入对应的H5页面

			// Without a web fallback URL the user only gets a toast and nothing is launched.
			if (TextUtils.isEmpty((CharSequence) data.get("h5Url"))) {
				Toast.makeText(context.getApplicationContext(),
						"您的手机暂未安装示例钱包客户端\n请到应用市场下载后使用", Toast.LENGTH_LONG)
						.show();
				return;
			}
			Intent intent = new Intent(context, GoopalH5PayActivity.class);
			intent.putExtra("h5Url", (String) data.get("h5Url"));
			context.startActivity(intent);

			return;
		}

		
		//2.客户端支付时，提示信息和对应的处理逻辑
		PackageManager pm = context.getPackageManager();
		// Stays 0 if the package lookup fails, which sends the flow into the too-old branch below.
		int version = 0;
		try {
			// 获取客户端的版本号
			PackageInfo pinfo = pm.getPackageInfo("com.guorenbao.wallet", 0);
			version = pinfo.versionCode;
			Log.i("version----------------", String.valueOf(version));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		

		
		// 处理客户端太老的提示
		if (version < 17) {
			if (TextUtils.isEmpty((CharSequence) data.get("h5Url"))) {
				Toast.makeText(context.getApplicationContext(),
						"您的示例钱包客户端版本太旧\n请尽快更新至最新版本使用该功能",
						Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(context, GoopalH5PayActivity.class);
			intent.putExtra("h5Url", (String) data.get("h5Url"));
			context.startActivity(intent);
			return;
		}

		// 正常使用客户端支付流程
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.guorenbao.wallet",
				"com.guorenbao.wallet.lormezo.GopPayLoginActivity")); // 客户端指定的支付登录页面
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		Bundle bundle = new Bundle();
		bundle.putString("mercId", (String) data.get("merchantId")); // 商户Id
		bundle.putString("appId", (String) data.get("appId")); // 商户的appId
		bundle.putString("mercOrdrNo", (String) data.get("orderNo")); // 商户订单号
		bundle.putString("consNo", (String) data.get("gopOrderNo")); // 支付平台订单号
		bundle.putString("ordrDate", (String) data.get("orderDate")); // 订单日期
		bundle.putString("singleNo", (String) data.get("singleNo"));
		bundle.putString("bussinessPakage", context.getPackageName());// 商家app对应的的包名

		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	// 判断网络是否可用
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			// Returns true as soon as any network reports CONNECTED; a null or empty array yields
			// false.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
