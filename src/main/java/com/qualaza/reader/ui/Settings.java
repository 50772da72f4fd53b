/*
 * Runs the settings screen: font size choice, share account management, cache clearing, an email
 * feedback draft and an update check. Each row click goes through onClick to one helper. The cache
 * size comes back asynchronously: getApkInfo asks the PackageManager by reflection,
 * APKSizeObserver forwards the stats to mHandler, and mHandler formats them into cache_number
 * through formatFileSize. formatFileSize also stores its result in the static cacheResult, which
 * the clear-cache click reads. The update check runs on DoGetThread and returns through handler to
 * showVersionInfo.
 */
package com.qualaza.reader.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.qualaza.reader.R;
import com.qualaza.reader.db.DBManager;
import com.qualaza.reader.thread.DoGetThread;
import com.qualaza.reader.utils.DataCleanManager;
import com.qualaza.reader.utils.JsonHandler;
import com.qualaza.reader.utils.NetworkControl;
import com.qualaza.reader.utils.PhoneInfo;
import com.qualaza.reader.utils.PreferenceUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class Settings extends Activity implements View.OnClickListener {

	public ImageView backBt = null;
	public LinearLayout fontSize = null;
	public LinearLayout share_set = null;
	public RelativeLayout clear_cache = null;
	public LinearLayout feedback = null;
	public LinearLayout check_update = null;
	/**
	 * Holds the last text built by formatFileSize and is shared by every instance. It stays null
	 * until the first stats arrive, so an early clear-cache tap opens the dialog instead of the
	 * empty-cache toast.
	 */
	public static String cacheResult = null;
	public TextView cache_number = null;
	private PreferenceUtil preUtil = null;
	private String fontStr;
	private int font;
	private int fontSizes;
	private AlertDialog fontDialog = null;
	private final String FONTSIZE_PREFERENCE = "fontSize";
	private ProgressDialog pd;
	private String versionName = "";
	private PhoneInfo phoneInfo;
	private LinearLayout backgroud_image = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		init();
	}

	private void init() {
		preUtil = new PreferenceUtil(Settings.this);
		backgroud_image = (LinearLayout) findViewById(R.id.backgroud_image);
		backBt = (ImageView) findViewById(R.id.backBt);
		fontSize = (LinearLayout) findViewById(R.id.fontSize);
		clear_cache = (RelativeLayout) findViewById(R.id.clear_cache);
		feedback = (LinearLayout) findViewById(R.id.feedback);
		check_update = (LinearLayout) findViewById(R.id.check_update);
		share_set = (LinearLayout) findViewById(R.id.share_set);
		cache_number = (TextView) findViewById(R.id.cache_number);

		String theme = preUtil.getPreferenceStr(getString(R.string.theme_key));
		if ("".equals(theme)) {
			theme = "dayTheme";
		}
		if ("nightTheme".equals(theme)) {
			backgroud_image.setVisibility(View.VISIBLE);
		} else if ("dayTheme".equals(theme)) {
			backgroud_image.setVisibility(View.INVISIBLE);
		}
		backBt.setOnClickListener(this);
		fontSize.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		feedback.setOnClickListener(this);
		check_update.setOnClickListener(this);
		share_set.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			// 在结束aty之前调setResult函数向上一级Activity传值
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		case R.id.fontSize:
			showSetFontDialog();
			break;
		case R.id.share_set:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(Settings.this, ShareManage.class);
			startActivity(intent);
			break;
		case R.id.clear_cache:
			// "0B" is exactly what formatFileSize returns for a size of zero, so that case shows a
			// toast and skips the dialog.
			if ("0B".equals(cacheResult)) {
				showMsg("当前没有缓存数据...");
			} else {
				showClearCacheDialog();
			}
			break;
		case R.id.feedback:
			sendFeedBack();
			break;
		case R.id.check_update:
			checkUpdate();
			break;
		default:
			break;
		}
	}

	private void showSetFontDialog() {
		// getPreferenceInt gives 0 when nothing is saved, and 0 is treated as the medium size of
		// 18.
		fontSizes = preUtil.getPreferenceInt(FONTSIZE_PREFERENCE);
		if (fontSizes == 0) {
			fontSizes = 18; // 默认值为中等
		}
		int checked = 0;
		// Maps the saved size to a dialog row: 24 to row 0, 21 to 1, 18 to 2, 15 to 3. Any other
		// saved number falls back to row 0.
		switch (fontSizes) {
		case 24:
			checked = 0;
			break;
		case 21:
			checked = 1;
			break;
		case 18:
			checked = 2;
			break;
		case 15:
			checked = 3;
			break;
		}
		final CharSequence[] dialogItems = { "超大", "较大", "中等", "较小" };
		// 未重新选择时按当前选中项保存
		fontStr = dialogItems[checked].toString();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("字体大小");
		builder.setSingleChoiceItems(dialogItems, checked,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 获取选择字体大小
						fontStr = dialogItems[which].toString();
					}
				});
		// Turns the chosen label back into a size: 24, 21 or 18, and anything else, meaning the
		// smallest label, into 15. Nothing is saved unless this button is pressed.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 按照选择设置字体大小
				if ("超大".equals(fontStr)) {
					font = 24;
				} else if ("较大".equals(fontStr)) {
					font = 21;
				} else if ("中等".equals(fontStr)) {
					font = 18;
				} else
					font = 15;
				preUtil.savePreferenceInt(FONTSIZE_PREFERENCE, font);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 点击“取消”不作任何操作
			}
		});
		fontDialog = builder.create();
		fontDialog.show();
	}

	private static final String ATTR_PACKAGE_STATS = "PackageStats";
	/**
	 * Receives what == 1 from APKSizeObserver. The update runs on the thread that created this
	 * handler, the activity's thread, so cache_number can be changed here. When the stats are null
	 * the label is set to an empty string. The progress dialog from a cache clear is dismissed in
	 * either case.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String infoString = "";
				PackageStats newPs = (PackageStats) msg.getData()
						.getParcelable(ATTR_PACKAGE_STATS);
				if (newPs != null) {
					infoString += "当前缓存为: " + formatFileSize(newPs.cacheSize);
				}

				cache_number.setText(infoString);
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The stats callback does not touch views. It packs the PackageStats into a Bundle under
	 * ATTR_PACKAGE_STATS and posts message 1 to mHandler, ignoring the succeeded flag.
	 */
	class APKSizeObserver extends IPackageStatsObserver.Stub {
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
				throws RemoteException {
			Message msg = mHandler.obtainMessage(1);
			Bundle data = new Bundle();
			data.putParcelable(ATTR_PACKAGE_STATS, pStats);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}

	public void getApkInfo(String packageName) {
		PackageManager pm = getPackageManager();
		try {
			// getPackageSizeInfo is looked up by name on the PackageManager at runtime. If the
			// lookup or the call throws, no stats arrive, so the progress dialog is dismissed here
			// to keep it from staying up.
			Method getPackageSizeInfo = pm.getClass().getMethod(
					"getPackageSizeInfo", String.class, IPackageStatsObserver.class);
			getPackageSizeInfo.invoke(pm, packageName, new APKSizeObserver());

		} catch (Exception e) {
			e.printStackTrace();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	/**
	 * Divides by the largest unit the size reaches, pads the float text with "000" and keeps two
	 * digits after the point. Example: 1536 gives 1.5f, then "1.5000", the point at index 1,
	 * substring(0, 4) "1.50", result "1.50KB". Sizes under 1024 print as whole bytes, such as
	 * "0B".
	 */
	public static String formatFileSize(long size) {
		int lastIndex = 0;
		if (size >= 1073741824) {
			String sizeString = String.valueOf((float) size / 1073741824);
			lastIndex = sizeString.indexOf(".");
			cacheResult = sizeString + "000";
			cacheResult = cacheResult.substring(0, lastIndex + 3);
			cacheResult += "GB";
		} else if (size >= 1048576) {
			String sizeString = String.valueOf((float) size / 1048576);
			lastIndex = sizeString.indexOf(".");
			cacheResult = sizeString + "000";
			cacheResult = cacheResult.substring(0, lastIndex + 3);
			cacheResult += "MB";
		} else if (size >= 1024) {
			String sizeString = String.valueOf((float) size / 1024);
			lastIndex = sizeString.indexOf(".");
			cacheResult = sizeString + "000";
			cacheResult = cacheResult.substring(0, lastIndex + 3);
			cacheResult += "KB";
		} else if (size < 1024) {
			cacheResult = Long.toString(size);
			cacheResult += "B";
		}
		return cacheResult;
	}

	private void showClearCacheDialog() {
		new AlertDialog.Builder(Settings.this)
				.setTitle("提示").setMessage("是否清除缓存?")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Shown before the clearing starts and not cancelable by an outside touch.
						// It is dismissed only by mHandler once new stats arrive, or by getApkInfo
						// when the request fails.
						pd = ProgressDialog.show(Settings.this, null, "正在清除...");
						pd.setCanceledOnTouchOutside(false);

						clearCacheFolder(getCacheDir(),
								System.currentTimeMillis());
						DataCleanManager.cleanInternalCache(Settings.this);

						// 清除WebView缓存
						deleteDatabase("webview.db");
						deleteDatabase("webviewCache.db");

						// 清除离线缓存的新闻
						DBManager dm = new DBManager(Settings.this);
						dm.deleteTableNewsByFavorites();
						dm.closeDB();

						// Asks for the size again after clearing so the label shows the new cache
						// size.
						getApkInfo("com.qualaza.reader");
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private int deletedFiles;

	private int clearCacheFolder(File dir, long numDays) {

		// Each child directory is handled before its own delete is tried, so its files are removed
		// first; File.delete only succeeds on a directory once it is empty.
		deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			for (File child : dir.listFiles()) {

				if (child.isDirectory()) {
					deletedFiles += clearCacheFolder(child, numDays);
				}
				if (child.lastModified() < numDays) {
					if (child.delete()) {
						deletedFiles++;
					}
				}
			}
		}
		return deletedFiles;
	}

	private void sendFeedBack() {

		phoneInfo = new PhoneInfo(Settings.this);
		String phoneModel = phoneInfo.getMODEL();
		String phonePlat = phoneInfo.getPlatform();
		String networkType = phoneInfo.getNetworkType();
		// A connected Wi-Fi link replaces whatever network type PhoneInfo reported.
		if (NetworkControl.isWifiConnected(this)) {
			networkType = "WIFI";
		}
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
			// The "V" prefix is added only when a version name was found, so the subject can read
			// just name plus label.
			if (!"".equals(versionName)) {
				versionName = "V" + versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		// 设置收件人
		String[] tos = { "feedback@reader.example" };
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);

		intent.putExtra(
				android.content.Intent.EXTRA_TEXT,
				"阅读器产品部：\n\n" + "\n-----------" + "\n设备信息(请保留，用以帮助我们更好地诊断错误):"
						+ "\n设备型号:" + phoneModel + "\n系统版本:" + phonePlat
						+ "\n使用网络:" + networkType);

		// 设置主题
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "新闻阅读器"
				+ versionName + "意见反馈");

		intent.setType("plain/text");
		startActivity(Intent.createChooser(intent, "Choose Email Client"));
	}

	private void checkUpdate() {

		String urlStr = "http://app.reader.example/reader/versionInfo.json";
		// Runs the request off the UI thread; the reply is handled by handler, case 1, which
		// matches the 1 passed here.
		DoGetThread doGet = new DoGetThread(Settings.this, handler, urlStr,
				null, 1);
		doGet.start();
	}

	// 接收服务器返回的版本信息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String returnJson = (String) msg.obj;
				Map<String, String> map = JsonHandler.getVersionInfo(returnJson);
				showVersionInfo(map);
				break;
			}
		}
	};

	private void showVersionInfo(Map<String, String> map) {
		// 获取当前时间(作为上次检查更新时间保存在偏好设置中)
		long nowTime = System.currentTimeMillis();
		//创建偏好设置
		PreferenceUtil preUtil=new PreferenceUtil(Settings.this);
		//保存上次检查更新时间
		preUtil.savePreferenceLong(getString(R.string.check_update_key), nowTime);
		if (map != null) {
			// 获取到版本信息
			try {
				// 旧版本号
				int oldVersionCode = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;
				// 服务器返回版本号
				int newVersionCode = Integer
						.parseInt(map.get("versionCode"));
				// 若返回版本号大于当前安装版本号
				if (newVersionCode > oldVersionCode) {
					// 版本描述信息|替换为换行符
					String description = map.get("description")
							.replace("|", "\n");
					String downloadUrl = map.get("downloadUrl");
					showNewVersionInfo(description, downloadUrl);
				} else {
					// 不存在新版本
					showMsg("已经是最新的版本...");
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			// 不存在新版本
			showMsg("未检测到新的版本...");
		}
	}

	/**
	 * 显示升级信息
	 * 
	 * @param versionDescription
	 *            版本升级描述信息
	 * @param downloadUrl
	 *            apk下载地址
	 */
	private void showNewVersionInfo(String versionDescription,
			final String downloadUrl) {

		new AlertDialog.Builder(this)
				.setTitle("发现新版本")
				.setMessage(versionDescription)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadAPK(downloadUrl);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void downloadAPK(String url) {
		// 交给外部应用打开下载地址
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
		// Closes the settings screen after handing the download link to an outside app.
		finish();
	}

	private void showMsg(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so the cache label is refreshed each time.
		getApkInfo("com.qualaza.reader");
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
