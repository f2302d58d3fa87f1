/*
 * Shows one cat's profile, chosen by the neko_id extra, and lets the user change that cat's
 * visibility, clock, double-click and touch settings, each saved through NekoManager. onCreate
 * builds the manager and fills the layout, then adds a bottom banner ad to the root FrameLayout;
 * the lifecycle callbacks pause, resume and destroy that banner. Each radio-group change also
 * sends the SETTING broadcast so other components can pick up the new values.
 */
package com.welvaza.desktop.neko;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaza.android.ui.SwitchView;
import com.welvaza.util.AdmobUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;

public class DesktopNekoActivity extends Activity {
	private static final String TAG = "NEKO";

	private static final boolean DEBUG = BuildConfig.DEBUG;

	/** 猫ID識別キー */
	public static final String NEKO_ID = "neko_id";

	/** 猫ID */
	private int nekoId = -1;

	/** 猫情報マネージャ */
	private NekoManager mgr;

	/** Banner, paused while the screen is not shown and destroyed with it. */
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			// Without the extra, nekoId stays -1 and is passed to NekoManager unchanged.
			nekoId = intent.getIntExtra(NEKO_ID, -1);
		}
		mgr = new NekoManager(this);
		showNekoProfile();

		// This must follow showNekoProfile, which sets the content view; before that, R.id.root
		// cannot be found.
		addAdMob();
	}

	@Override
	protected void onPause() {
		// adView is created in onCreate, so it is already set when this and the other lifecycle
		// callbacks run.
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * AdMob表示設定
	 */
	private void addAdMob() {
		// The banner keeps its natural size and is anchored bottom-center in the root FrameLayout.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
				| Gravity.CENTER);
		adView = new AdView(this);
		adView.setAdUnitId(AdmobUtil.getPublisherId(this));
		adView.setAdSize(AdSize.BANNER);
		FrameLayout root = (FrameLayout) findViewById(R.id.root);
		root.addView(adView, params);

		AdRequest.Builder builder = new AdRequest.Builder();
		AdRequest request = builder.build();
		// The request carries no extra options, and the ad loads asynchronously.
		adView.loadAd(request);
	}

	private void showNekoProfile() {
		setContentView(R.layout.neko_profile_main);
		
		Neko neko = new Neko(this);
		// getNekoInfo fills the new Neko for nekoId, and loadXML then reads the type it filled in,
		// so the two calls must stay in this order.
		mgr.getNekoInfo(neko, nekoId);
		mgr.loadXML(neko ,neko.getType() ,false);

		ImageView img = (ImageView) findViewById(R.id.neko_image);
		// The image and birthday views are null-checked, so the layout may leave them out.
		if (img != null) {
			Bitmap bitmap = mgr.getNekoImage(neko);
			img.setImageBitmap(bitmap);
		}

		// 名前
		TextView nameTV = (TextView) findViewById(R.id.name);
		nameTV.setText(neko.getName());

		// 種別
		TextView pedigreeTV = (TextView) findViewById(R.id.pedigree);
		pedigreeTV.setText(neko.getPedigree());

		// 性別
		TextView genderTV = (TextView) findViewById(R.id.gender);
		// GENDER_MALE is shown as male; any other value is shown as female.
		if (neko.getGender() == Neko.GENDER_MALE) {
			genderTV.setText(getString(R.string.text_male));
		} else {
			genderTV.setText(getString(R.string.text_female));
		}

		// 表示
		final SwitchView switchView = (SwitchView) findViewById(R.id.neko_visible_switch);
		switchView.setOnSwitchListener(new SwitchView.OnSwitchListener() {

			@Override
			public void onChanged(boolean flag) {
				// Turning on is refused when enableVisibleNeko returns false: a toast is shown and
				// the switch goes back off without saving. Every other change, including turning
				// off, is saved.
				if (flag && !mgr.enableVisibleNeko()) {
					Toast.makeText(DesktopNekoActivity.this, R.string.cat_show_error, Toast.LENGTH_SHORT).show();
					switchView.setChecked(false);
				} else {
					mgr.setShowNeko(nekoId, flag);
				}
			}
		});
		switchView.setChecked(mgr.isShownNeko(nekoId));

		// 誕生日
		long time = neko.getBirthday();
		final Date date = new Date(time);
		// Date counts years from 1900 and months from 0, so both are shifted before formatting;
		// all fields use the device's local time zone.
		int year = date.getYear() + 1900;
		int month = date.getMonth() + 1;
		int day = date.getDate();
		final String b = getString(R.string.birthday, year, month, day);
		
		TextView birthdayTV = (TextView) findViewById(R.id.birthday);
		if (birthdayTV != null) {
			birthdayTV.setText(b);
		}
		
		// 時計
		final RadioGroup rg = (RadioGroup) findViewById(R.id.clock_settings);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only clock_show counts as on; any other checked id, including clock_hide, saves
				// false.
				mgr.setShowClock(nekoId, (checkedId == R.id.clock_show));
				Intent intent = new Intent();
				intent.setAction("com.welvaza.desktop.neko.SETTING");
				sendBroadcast(intent);
			}
		});
		// The listener is already attached, so if hide was not already checked, check() fires it
		// and saves false again along with a broadcast. When the clock is shown, the group keeps
		// whatever the layout selects.
		if (!mgr.isShowClock(nekoId)) {
			rg.check(R.id.clock_hide);
		}
		
		// クリック
		final RadioGroup clickRG = (RadioGroup) findViewById(R.id.click_settings);
		clickRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// click_show saves true and anything else saves false, then the broadcast follows.
				mgr.setDoubleClick(nekoId, (checkedId == R.id.click_show));
				Intent intent = new Intent();
				intent.setAction("com.welvaza.desktop.neko.SETTING");
				sendBroadcast(intent);
			}
		});
		// As with the clock group, this initial check runs the listener.
		if (!mgr.isDoubleClick(nekoId)) {
			clickRG.check(R.id.click_hide);
		}
		
		// タッチ
		final RadioGroup touchRG = (RadioGroup) findViewById(R.id.touch_settings);
		touchRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// touch_show saves true and anything else saves false before broadcasting.
				mgr.setTouchable(nekoId, (checkedId == R.id.touch_show));
				Intent intent = new Intent();
				intent.setAction("com.welvaza.desktop.neko.SETTING");
				sendBroadcast(intent);
			}
		});
		if (!mgr.isTouchable(nekoId)) {
			touchRG.check(R.id.touch_hide);
		}
	}
}
