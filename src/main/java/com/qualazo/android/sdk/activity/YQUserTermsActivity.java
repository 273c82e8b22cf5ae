/*
 * Shows either the user terms or the privacy policy in a WebView, with two tabs to switch between
 * them. The static openUserTerms and openPolicy check whether the cached text from QGDataManager
 * starts with "http": if so they start this activity in URL mode with a "url" extra, otherwise in
 * data mode with only the title and isPolicy. onCreate reads those extras, highlights the matching
 * tab, and either loads the URL or calls loadData. loadData uses the cached strings or fetches
 * them once from "/api/system/protocol", storing "user" through setUserTerms and "privacy"
 * through setPrivacyPolicy, before showData renders the chosen one as HTML.
 */
package com.qualazo.android.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.SdkCore;
import com.qualazo.android.sdk.base.BaseActivity;

import heartbeat.ApiException;
import heartbeat.HttpUtils;
import heartbeat.ResultCallback;

import session.QGDataManager;

import org.json.JSONObject;

public class YQUserTermsActivity extends BaseActivity {

	private static final String TAG = "YQUserTermsActivity";
	private TextView userTermsBtn, policyBtn;
	private ProgressBar loading;
	private WebView webView;
	private boolean isPolicy = false;

	
	private void initView() {
		initTitleBar();
		// This replaces the close listener that initTitleBar just set, so close here only finishes
		// and posts no event; it must stay after initTitleBar to take effect.
		findViewById(R.id.ib_close).setOnClickListener(v -> finish());

		webView = findViewById(R.id.web_view);
		userTermsBtn = findViewById(R.id.userTermsBtn);
		policyBtn = findViewById(R.id.policyBtn);
		loading = findViewById(R.id.loading);

		// Likewise overrides the title bar's back listener, so the back button finishes directly
		// instead of going through onBackPressed.
		findViewById(R.id.ib_back).setOnClickListener(v -> finish());

		// Tab clicks re-render from the cached QGDataManager strings without any request; if they
		// are still empty the page stays blank.
		userTermsBtn.setOnClickListener(v -> {
			selectTerms();
			webView.loadDataWithBaseURL("", QGDataManager.INSTANCE.getUserTerms(), "text/html", "utf-8", "");

		});
		policyBtn.setOnClickListener(v -> {
			selectPolicy();
			webView.loadDataWithBaseURL("", QGDataManager.INSTANCE.getPrivacyPolicy(), "text/html", "utf-8", "");
		});
	}


	/**
	 * 配置WebView设置并设置WebViewClient
	 */
	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// LOAD_NO_CACHE makes every load go to the network rather than reuse cached pages.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setLoadWithOverviewMode(false);
		settings.setUseWideViewPort(false);
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		settings.setBlockNetworkImage(false);
		// The suffix is appended to, not replacing, the default user agent.
		settings.setUserAgentString(settings.getUserAgentString() +  ",QuickGameAndroid");
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		webView.setWebViewClient(new ExternalLinkClient(this));
	}


	static class ExternalLinkClient extends WebViewClient {

		private Context context;

		ExternalLinkClient(Context context) {
			this.context = context;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any URL beginning with "http" (which also covers "https") is left to the WebView.
			if (url.startsWith("http") || url.startsWith("https")) {
				return super.shouldOverrideUrlLoading(view, url);
			} else {
				// 新建Activity或使用外部浏览器访问该网址
				try {
					// Other schemes are handed to whatever app handles ACTION_VIEW; if none can,
					// the exception is swallowed, and returning true stops the WebView from trying
					// to load the URL itself.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					context.startActivity(intent);
				} catch (Exception ignore) {
				}
				return true;
			}

		}
	}

	/**
	 * 加载网络数据
	 */
	private void loadData() {

		// Only the policy text is checked: when it is non-empty both texts are assumed cached and
		// no request is made.
		if (!TextUtils.isEmpty(QGDataManager.INSTANCE.getPrivacyPolicy())) {
			showData();
			return;
		}

		HttpUtils.postAsync("/api/system/protocol", null, new ResultCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject data) {
				// If the response has no "data" object nothing is stored and the loading indicator
				// stays visible; on failure the indicator is hidden and the error shown.
				JSONObject protocolData = data.optJSONObject("data");
				if (protocolData != null) {
					QGDataManager.INSTANCE.setUserTerms(protocolData.optString("user"));
					QGDataManager.INSTANCE.setPrivacyPolicy(protocolData.optString("privacy"));
					// The callback may not run on the main thread, and the WebView and ProgressBar
					// must be touched there.
					runOnUiThread(YQUserTermsActivity.this::showData);
				}
			}

			@Override
			public void onFailed(ApiException e) {
				Log.e("QGUserController", "get agreement error " + e.getMessage());
				runOnUiThread(() -> {
					loading.setVisibility(View.GONE);
					showToast(e.getMessage());
				});
			}
		});
	}

	private static void openActivityByData(Activity activity, String title, boolean isPolicy) {
		Intent intent = new Intent(activity, YQUserTermsActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("isPolicy", isPolicy);
		activity.startActivity(intent);

	}

	private static void openActivityByUrl(Activity activity, String title, String url, boolean isPolicy) {
		Intent intent = new Intent(activity, YQUserTermsActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("isPolicy", isPolicy);
		activity.startActivity(intent);

	}

	public static void openPolicy(Activity activity) {

		if (QGDataManager.INSTANCE.getPrivacyPolicy().startsWith("http")) {
			openActivityByUrl(activity, activity.getString(R.string.qg_agreement_policy), QGDataManager.INSTANCE.getPrivacyPolicy(), true);
		} else {
			openActivityByData(activity, activity.getString(R.string.qg_agreement_policy), true);

		}

	}

	public static void openUserTerms(Activity activity) {

		if (QGDataManager.INSTANCE.getUserTerms().startsWith("http")) {
			openActivityByUrl(activity, activity.getString(R.string.qg_agreement_service), QGDataManager.INSTANCE.getUserTerms(), false);
		} else {
			openActivityByData(activity, activity.getString(R.string.qg_agreement_service), false);

		}
	}

	private void selectPolicy() {
		userTermsBtn.setSelected(false);
		policyBtn.setSelected(true);
		userTermsBtn.setTextColor(getResources().getColor(R.color.hw_black));
		policyBtn.setTextColor(getResources().getColor(R.color.hw_white));
	}

	private void selectTerms() {
		userTermsBtn.setSelected(true);
		policyBtn.setSelected(false);
		userTermsBtn.setTextColor(getResources().getColor(R.color.hw_white));
		policyBtn.setTextColor(getResources().getColor(R.color.hw_black));
	}

	private void showData() {
		loading.setVisibility(View.GONE);
		// isPolicy picks the source: true reads getPrivacyPolicy (the "privacy" value), false reads
		// getUserTerms (the "user" value). A link is loaded, any other text shown as HTML.
		String data = isPolicy ? QGDataManager.INSTANCE.getPrivacyPolicy() : QGDataManager.INSTANCE.getUserTerms();
		if (data.startsWith("http")) {
			webView.loadUrl(data);
			return;
		}
		webView.loadDataWithBaseURL("", data, "text/html", "utf-8", "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yq_activity_user_terms);
		initView();
		initWebView();

		final String url = getIntent().getStringExtra("url");

		final String title = getIntent().getStringExtra("title");


		// A missing extra defaults to false, so the terms tab is shown.
		isPolicy = getIntent().getBooleanExtra("isPolicy", false);

		if (isPolicy) {
			selectPolicy();
		} else {
			selectTerms();
		}

		if (!TextUtils.isEmpty(title)) {
			setTitleTv(title);
		}

		// A non-empty url means URL mode; only data mode fetches or renders cached text and
		// registers this activity with SdkCore.
		if (!TextUtils.isEmpty(url)) {
			Log.d(TAG, "load url: " + url);
			webView.loadUrl(url);
		} else {
			loadData();
			SdkCore.getInstance().register(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SdkCore.getInstance().unregister(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first steps back through the WebView's history and only closes the activity
		// once there is nothing left to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
