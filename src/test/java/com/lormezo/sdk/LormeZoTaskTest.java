/*
 * Drives lormeZo under Robolectric by shaping the installed packages and connectivity, then checks
 * either the started intent or the latest toast. A new enough wallet gets an explicit intent with
 * renamed extras. A missing or old wallet falls back to the H5 page when h5Url is non-empty.
 * Otherwise a toast appears and nothing starts.
 */
package com.lormezo.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LormeZoTaskTest {
	/**
	 * JUnit builds a new instance per test, so each test starts with no wallet and default
	 * connectivity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Registers the wallet package with the given version code and a launcher main activity, so it
	 * counts as installed and launchable.
	 */
	private void installWallet(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.guorenbao.wallet";
		info.versionCode = versionCode;
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		packageManager.installPackage(info);
		ComponentName main = new ComponentName("com.guorenbao.wallet", "com.guorenbao.wallet.Main");
		packageManager.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(main, filter);
	}

	private Intent pay(HashMap<String, String> data) {
		new LormeZoTask(activity).lormeZo(data);
		// Returns null when lormeZo started nothing; reading it also dequeues it, so each call
		// sees only its own intent.
		return shadowOf(activity).getNextStartedActivity();
	}

	private ShadowConnectivityManager connectivity() {
		return shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	@Test
	public void paysInWallet() {
		// Version 17 is accepted, while 16 is treated as too old in the other tests.
		installWallet(17);
		HashMap<String, String> data = new HashMap<>();
		data.put("merchantId", "M1");
		data.put("appId", "A1");
		data.put("orderNo", "O1");
		data.put("gopOrderNo", "G1");
		data.put("orderDate", "20261216");
		data.put("singleNo", "S1");
		data.put("h5Url", "https://pay.example/h5");
		Intent intent = pay(data);
		assertEquals(new ComponentName("com.guorenbao.wallet",
				"com.guorenbao.wallet.lormezo.GopPayLoginActivity"), intent.getComponent());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		Bundle extras = intent.getExtras();
		assertEquals("M1", extras.getString("mercId"));
		assertEquals("A1", extras.getString("appId"));
		assertEquals("O1", extras.getString("mercOrdrNo"));
		assertEquals("G1", extras.getString("consNo"));
		assertEquals("20261216", extras.getString("ordrDate"));
		assertEquals("S1", extras.getString("singleNo"));
		// The caller's own package name goes under the key bussinessPakage, exactly as spelled.
		assertEquals(activity.getPackageName(), extras.getString("bussinessPakage"));
	}

	@Test
	public void paysOnH5PageWithoutWalletOrWithOldOne() {
		HashMap<String, String> data = new HashMap<>();
		data.put("h5Url", "https://pay.example/h5");
		Intent intent = pay(data);
		assertEquals(GoopalH5PayActivity.class.getName(), intent.getComponent().getClassName());
		// Starts the H5 page with that same intent and checks that its WebView loaded the URL.
		Activity page = Robolectric.buildActivity(GoopalH5PayActivity.class, intent).setup().get();
		ViewGroup content = page.findViewById(android.R.id.content);
		assertEquals("https://pay.example/h5",
				shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());

		// Version 16 is too old, so a non-empty h5Url still routes to the H5 page.
		installWallet(16);
		assertEquals("https://pay.example/h5", pay(data).getStringExtra("h5Url"));
	}

	@Test
	public void refusesWithToastAndStartsNothing() {
		HashMap<String, String> data = new HashMap<>();
		data.put("h5Url", "");
		// With no wallet and an empty h5Url there is no fallback, so the not-installed toast
		// shows.
		assertNull(pay(data));
		assertEquals("您的手机暂未安装示例钱包客户端\n请到应用市场下载后使用",
				ShadowToast.getTextOfLatestToast());

		// The wallet installed here stays for the rest of the test; with no h5Url at all the
		// too-old toast shows.
		installWallet(16);
		assertNull(pay(new HashMap<>()));
		assertEquals("您的示例钱包客户端版本太旧\n请尽快更新至最新版本使用该功能",
				ShadowToast.getTextOfLatestToast());

		// With the old wallet and a usable h5Url, only the inactive network blocks the H5 page.
		connectivity().setDefaultNetworkActive(false);
		data.put("h5Url", "https://pay.example/h5");
		assertNull(pay(data));
		assertEquals("当前网络状态不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkAvailableOnlyWhileConnected() {
		LormeZoTask task = new LormeZoTask(activity);
		// Robolectric's default connectivity reports a connected network.
		assertTrue(task.isNetworkAvailable());
		// 移动网络断开后只剩未连接的网络
		connectivity().setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, State.DISCONNECTED));
		// A network that exists but is not connected does not count.
		assertFalse(task.isNetworkAvailable());
	}
}
