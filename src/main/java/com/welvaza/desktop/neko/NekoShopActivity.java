/*
 * Shows a grid of neko types for sale and lets the user buy one with points held by a
 * TapjoyManager. Each grid cell loads a Neko from NekoManager to draw its image and a price built
 * from digit images. Tapping a cell opens a dialog with pedigree, gender, today's date as birthday
 * and a name field. Yes spends the price through tapjoy.buy, and on success NekoManager.insertNeko
 * stores the new neko. The currency label is refreshed after onCreate, on every onResume and after
 * each purchase attempt.
 */
package com.welvaza.desktop.neko;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class NekoShopActivity extends Activity{
	
	private final static String TAG = "NEKO";

	private LayoutInflater inflater;
	
	private NekoManager mgr;
	/**
	 * Created lazily by initTapjoy; showBuyNeko reads it, so onCreate must call initTapjoy before
	 * any grid tap can open a dialog.
	 */
	private TapjoyManager tapjoy;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Nothing in this class sets another result, so callers always get RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        
        // Must exist before the adapter is set, since NekoAdapter.getView calls mgr.loadXML and
        // mgr.getNekoImage.
        mgr = new NekoManager(this);
        
        setContentView(R.layout.neko_shop_main);
        
        GridView nekoGallery = (GridView)findViewById(R.id.neko_gallery);
        nekoGallery.setAdapter(new NekoAdapter());
        
        nekoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
        	public void onItemClick(AdapterView<?> parent, View v,
        			int position, long id) {
        		showBuyNeko(position);
        	}
        });
        
        ImageButton iconBtn = (ImageButton)findViewById(R.id.neko_get_point_icon);
        iconBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent();
            	intent.setClass(NekoShopActivity.this, NekoChargeActivity.class);
            	startActivity(intent);
            }
        });
        
        // onResume also calls initTapjoy, so the first launch runs init twice, and returning from
        // NekoChargeActivity refreshes the balance.
        initTapjoy();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		initTapjoy();
	}
	
	/**
	 * Posting to the view queues setText on the view's thread, so listener callbacks can update
	 * the label from any thread.
	 */
	private void setCurrency(final String message) {
		final TextView tv = (TextView)findViewById(R.id.neko_currency);
		tv.post(new Runnable() {

			@Override
			public void run() {
				tv.setText(message);
			}
		});
	}
	
	/**
	 * Appends the localized currency word, e.g. 120 becomes "120 " plus R.string.currency, the
	 * same format as the init success path.
	 */
	private void setCurrency(final int currency) {
		final String txt = getResources().getString(R.string.currency);
		final TextView tv = (TextView)findViewById(R.id.neko_currency);
		tv.post(new Runnable() {

			@Override
			public void run() {
				tv.setText(currency + " " + txt);
			}
		});
	}
	
	/**
	 * position indexes NEKO_TYPE in the same order NekoAdapter uses, so a grid cell maps straight
	 * to its type.
	 */
	private void showBuyNeko(final int position) {

		final Neko neko = new Neko(this);
		// Fills the Neko's price, pedigree and gender, which the dialog and the buy step read
		// below.
		mgr.loadXML(neko, NekoManager.NEKO_TYPE[position], false);
		final Dialog dialog = new Dialog(this, R.style.Theme_CustomDialog);
		dialog.setContentView(R.layout.main);

		dialog.show();
		final ImageView img =
			(ImageView)dialog.findViewById(R.id.neko_image);
		if (img != null) {
			Bitmap bitmap = mgr.getNekoImage(NekoManager.NEKO_TYPE[position]);
			img.setImageBitmap(bitmap);
		}
		
		final EditText nameET = (EditText)dialog.findViewById(R.id.name);
		// Returns true only for an Enter key-down, which hides the soft keyboard and consumes the
		// key; every other key keeps its default handling.
		nameET.setOnKeyListener(new View.OnKeyListener() {
        	@Override
        	public boolean onKey(View v, int keyCode, KeyEvent event) {
        		boolean ret = false;
        		if (event.getAction() == KeyEvent.ACTION_DOWN) {
        			switch (keyCode) {
        			case KeyEvent.KEYCODE_ENTER:
        				InputMethodManager inputMethodManager =
        					(InputMethodManager) NekoShopActivity.this.getSystemService(
        						Context.INPUT_METHOD_SERVICE);
        				inputMethodManager.hideSoftInputFromWindow(
        					v.getWindowToken(), 0);
        				ret = true;
        				break;
        			}
        		}
        		return ret;
        	}
		});

		final TextView pedigreeTV = (TextView)dialog.findViewById(R.id.pedigree);
		pedigreeTV.setText(neko.getPedigree());
		
		final TextView genderTV = (TextView)dialog.findViewById(R.id.gender);
		// GENDER_MALE shows male; any other value shows female.
		if (neko.getGender() == Neko.GENDER_MALE) {
			genderTV.setText(getString(R.string.text_male));
		} else {
			genderTV.setText(getString(R.string.text_female));
		}

		// Captured once when the dialog opens; the same value is shown as the birthday and passed
		// to insertNeko, so the stored time matches the displayed date even if the purchase
		// finishes later.
		final long time = System.currentTimeMillis();
		Date date = new Date(time);
		// Date.getYear counts from 1900 and getMonth starts at 0, so both are offset to calendar
		// values in the local time zone.
		int year = date.getYear() + 1900;
		int month = date.getMonth() + 1;
		int day = date.getDate();
		
		String birthday = getString(R.string.birthday, year, month, day);
		TextView birthdayTV =
			(TextView)dialog.findViewById(R.id.birthday);
		if (birthdayTV != null) {
			birthdayTV.setText(birthday);
		}

		final Button yesBtn =
			(Button)dialog.findViewById(R.id.yes_button);
		if (yesBtn != null) {
			yesBtn.setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ends up true only when mgr.hasNeko() is false, so just the first neko
						// owned is flagged.
						final boolean first = true;
						final String name = nameET.getText().toString();
						// An empty name leaves the dialog open and only shows a toast.
						if (TextUtils.isEmpty(name)) {
							Toast.makeText(
								NekoShopActivity.this,
								R.string.shop_no_name,
								Toast.LENGTH_LONG).show();
						} else {
							// The dialog is dismissed before the purchase starts, so the buy
							// callback never touches it.
							dialog.dismiss();
							tapjoy.buy(neko.getPrice(), new TapjoyManager.TapjoyBuyListener() {
								@Override
								public void onBuy(int buy, String message) {
						    		// The balance label is refreshed whether the buy succeeded or
						    		// not.
						    		setCurrency(tapjoy.getCurrency());
									// Only 1 counts as success; any other value shows the failure
									// alert and stores nothing.
									if (buy == 1){
										mgr.insertNeko(
											name,
											NekoManager.NEKO_TYPE[position],
											time,
											mgr.hasNeko() ? false : first);
									} else {
										showBuyFailed();
									}
								}
				    		});
						}
					}
				}
			);
			
			// Compares against the balance as it stands when the dialog opens; if short, both the
			// button and the name field are disabled and the hint explains why.
			if (neko.getPrice() > tapjoy.getCurrency()) {
				yesBtn.setEnabled(false);
				nameET.setEnabled(false);
				nameET.setHint(R.string.point_not_enough);
			}
		}
		final Button noBtn =
			(Button)dialog.findViewById(R.id.no_button);
		if (noBtn != null) {
			noBtn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * Gives one cell per NEKO_TYPE entry; every getView builds a fresh Neko just to read its
	 * price.
	 */
	private class NekoAdapter extends BaseAdapter {
		/**
		 * Indexed by a single decimal digit 0–9, so entry p draws digit p.
		 */
		int[] digitImages = {
	            R.drawable.neko_num00,
	            R.drawable.neko_num01,
	            R.drawable.neko_num02,
	            R.drawable.neko_num03,
	            R.drawable.neko_num04,
	            R.drawable.neko_num05,
	            R.drawable.neko_num06,
	            R.drawable.neko_num07,
	            R.drawable.neko_num08,
	            R.drawable.neko_num09,
	        };
		
		public NekoAdapter() {
		}

		@Override
		public int getCount() {
			return NekoManager.NEKO_TYPE.length;
		}

		@Override
		public Object getItem(int position) {
			return NekoManager.NEKO_TYPE[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused, and their price layout is cleared below before redrawing.
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.neko_shop_item, null);
			}
			Neko neko = new Neko(NekoShopActivity.this);
			mgr.loadXML(neko, NekoManager.NEKO_TYPE[position], false);
			
			ImageView img =
				(ImageView)view.findViewById(R.id.neko_image);
			if (img != null) {
				Bitmap bitmap = NekoShopActivity.this.mgr.getNekoImage(NekoManager.NEKO_TYPE[position]);
				img.setImageBitmap(bitmap);
			}
			
			LinearLayout layout =
				(LinearLayout)view.findViewById(R.id.price);
			if (layout != null) {
				// Without this, a recycled cell would keep the digits of the type it showed
				// before.
				layout.removeAllViews();
				// price drawn digit by digit, most significant first
				int price = neko.getPrice();
				// do-while so a price of 0 still draws one "0" digit. Expects a non-negative
				// price, because digitImages is indexed by the remainder.
				do {
					// Trace for 305: p=5 and price 30, then p=0 and price 3, then p=3 and price 0;
					// each image is inserted at index 0, giving 3,0,5.
					int p = price % 10;
					price = price / 10;
					ImageView image = new ImageView(NekoShopActivity.this);
					image.setImageResource(digitImages[p]);
					layout.addView(image,0);
				} while (price > 0);
			}
			return view;
		}
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.neko_shop_item, null);
			}
	        
	        return view;
		}
	}
	
	/**
	 * Keeps one manager across calls; each call re-runs init with a new listener, which rewrites
	 * the currency label.
	 */
	private void initTapjoy() {
        if (tapjoy == null) {
        	tapjoy = new TapjoyManager(this);
        }
        tapjoy.init(new TapjoyManager.TapjoyListener() {
			@Override
			public void onTapjoyInit(int result, String message) {
				// OK means init succeeded; anything else shows the message as an error.
				if (result == TapjoyManager.OK) {
					String txt = getResources().getString(R.string.currency);
					setCurrency(tapjoy.getCurrency() + " " + txt);
				} else {
		    		// On failure the label shows the manager's message in brackets instead of a
		    		// balance.
		    		setCurrency("Error[" + message + "]");
				}
			}
        });
	}
	
	/**
	 * Any exception from startService is caught and ignored, so the caller gets no signal of
	 * failure.
	 */
	private void startNeko() {
		try {
			Intent intent = new Intent(this, DesktopNekoService.class);
			startService(intent);
		} catch (Exception ex) {
		}
	}
	
	private void sendBoradcast() {
		try {
			Intent intent = new Intent();
			// Only receivers registered for this exact action string get the broadcast; exceptions
			// are swallowed as in startNeko.
			intent.setAction("com.welvaza.desktop.neko.SHORTCUT");
			sendBroadcast(intent);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * One-button alert whose listener is empty, so pressing the button just closes the dialog.
	 */
	private void showNotEnough() {
		// AlertDialog を生成
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// タイトルの設定
		builder.setTitle(R.string.shop_money_not_enough_title);

		// 内容の設定
		builder.setMessage(R.string.shop_money_not_enough_message);


		builder.setPositiveButton(R.string.shortcut_delete_ok, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
			  }});

		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Uses the same title, message and button strings as showNotEnough, so a failed purchase reads
	 * as too few points.
	 */
	private void showBuyFailed() {
		// AlertDialog を生成
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// タイトルの設定
		builder.setTitle(R.string.shop_money_not_enough_title);

		// 内容の設定
		builder.setMessage(R.string.shop_money_not_enough_message);


		builder.setPositiveButton(R.string.shortcut_delete_ok, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
			  }});

		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
