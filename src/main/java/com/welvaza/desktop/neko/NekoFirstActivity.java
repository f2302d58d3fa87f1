/*
 * First-run screen that presents a candidate cat type from NekoManager.NEKO_TYPE, with its image,
 * pedigree, gender and today's date as birthday, and asks for a name. Next switches between the
 * first two types by rebuilding the screen. Yes stores the cat with its name, type and the shown
 * time, starts DesktopNekoService and closes.
 */
package com.welvaza.desktop.neko;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaza.util.AdmobUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;

public class NekoFirstActivity extends Activity {

	private static final boolean DEBUG = false;
	private static final String TAG = "NEKO";

	private NekoManager mgr;
	/**
	 * Index into NEKO_TYPE, kept at 0 or 1 by the Next button.
	 */
	private int index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.neko_first_main);

		// NekoManager class instance
		mgr = new NekoManager(this);

		showNekoProfile();
	}

	/**
	 * Adds an AdMob banner at the bottom center of the screen.
	 */
	private void addAdMob() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER | Gravity.BOTTOM);

		AdView adView = new AdView(this);
		adView.setAdUnitId(AdmobUtil.getPublisherId(this));
		adView.setAdSize(AdSize.BANNER);

		FrameLayout layout = (FrameLayout) findViewById(R.id.root);
		layout.addView(adView, params);
		AdRequest.Builder builder = new AdRequest.Builder();
		adView.loadAd(builder.build());
	}

	private void showNekoProfile() {

		// to get neko status
		setContentView(R.layout.neko_first_main);

		final Neko neko = new Neko(this);
		// A temporary Neko receives the chosen type's data only so its pedigree and gender can be
		// displayed.
		mgr.loadXML(neko, NekoManager.NEKO_TYPE[index], false);

		// to set status to UI
		ImageView img = (ImageView) findViewById(R.id.neko_image);
		if (img != null) {
			Bitmap bitmap = mgr.getNekoImage(NekoManager.NEKO_TYPE[index]);
			img.setImageBitmap(bitmap);
		}

		// neko name text
		final EditText nameET = (EditText) findViewById(R.id.name);
		nameET.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Only Enter's key-down hides the keyboard and is consumed; other keys go on to
				// the text field.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

						inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

						handled = true;
					}
				}
				return handled;
			}
		});

		// pedigree information text
		TextView pedigreeTV = (TextView) findViewById(R.id.pedigree);
		pedigreeTV.setText(neko.getPedigree());

		// gender information text
		TextView genderTV = (TextView) findViewById(R.id.gender);
		if (neko.getGender() == Neko.GENDER_MALE) {
			genderTV.setText(getString(R.string.text_male));
		} else {
			genderTV.setText(getString(R.string.text_female));
		}

		// birthday information text
		final long time = System.currentTimeMillis();
		Date date = new Date(time);
		// Date keeps the year minus 1900 and a zero-based month, hence the adjustments.
		int year = date.getYear() + 1900;
		int month = date.getMonth() + 1;
		int day = date.getDate();
		String birthdayText = getString(R.string.birthday, year, month, day);

		TextView birthdayTV = (TextView) findViewById(R.id.birthday);
		if (birthdayTV != null) {
			birthdayTV.setText(birthdayText);
		}

		// yes button
		Button yesBtn = (Button) findViewById(R.id.yes_button);
		yesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = nameET.getText().toString();
				// An empty name shows a toast and keeps the screen open.
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(NekoFirstActivity.this, R.string.shop_no_name, Toast.LENGTH_LONG).show();
				} else {
					// the first registered neko becomes the default one
					mgr.insertNeko(name, NekoManager.NEKO_TYPE[index], time, !mgr.hasNeko());

					startNeko();

					finish();
				}
			}
		});

		// next button
		Button nextBtn = (Button) findViewById(R.id.next_button);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: index 1 becomes 2, then 0 after the modulo.
				index++;
				index = index % 2;
				// Rebuilding the layout discards any name already typed.
				showNekoProfile();
			}
		});
	}

	private void startNeko() {
		// A failure to start the service is swallowed, and finish still runs.
		try {
			Intent intent = new Intent(this, DesktopNekoService.class);
			startService(intent);
		} catch (Exception e) {
		}
	}
}
