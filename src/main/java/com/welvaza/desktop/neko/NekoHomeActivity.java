/*
 * Home screen for the desktop cat: it builds a row of app shortcut slots, a gallery of related
 * apps, two looping hint animations, a banner ad and switches that start or stop
 * DesktopNekoService and its notification. onCreate wires everything after setContentView, because
 * each step looks its views up by id, and shortcutMgr is created first because createShortcut
 * reads it. Shortcut edits go through ShortcutManager: they are saved, the row is rebuilt and a
 * broadcast tells other components. onResume refreshes the point balance through TapjoyManager,
 * and a first run with no cat opens NekoFirstActivity.
 */
package com.welvaza.desktop.neko;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaza.android.ui.SwitchView;
import com.welvaza.desktop.shortcut.Shortcut;
import com.welvaza.desktop.shortcut.ShortcutAdapter;
import com.welvaza.desktop.shortcut.ShortcutManager;
import com.welvaza.util.AdmobUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class NekoHomeActivity extends Activity {
	private static final String TAG = "NEKO";
    private static final boolean DEBUG = false;
    private ShortcutManager shortcutMgr;
    private NekoManager nekoMgr;
    /**
     * True from the moment openAppList starts until its picker dialog is dismissed, so repeated
     * taps open only one picker.
     */
    private boolean isOpenAppList;
    /**
     * Shortcut picker shown by openAppList; set back to null when it is dismissed.
     */
    private Dialog dialog;
    /**
     * Created on the first onResume and reused afterwards.
     */
    private TapjoyManager tapjoy;
    /**
     * Gallery images; index i pairs with pkgNames[i]. There are six images but five package names,
     * so the sixth entry has no app to open.
     */
    private int[] ids = {R.drawable.cm6, 
    		             R.drawable.cm5, 
    		             R.drawable.cm1, 
    		             R.drawable.cm2, 
    		             R.drawable.cm4,
    		             R.drawable.cm_comingsoon_ios};
    /**
     * Package opened for the gallery item at the same position, or looked up on the store if it is
     * not installed.
     */
    private String[] pkgNames = {"com.welvaza.necoin", "com.welvaza.ochineko", "com.welvaza.nekonin", "com.welvaza.nekoaqua", "com.welvaza.nekonin.sora"};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        
        shortcutMgr = new ShortcutManager(this);
        
        setContentView(R.layout.neko_home_main);
        registEvent();
        createWelvazaApp();
        createShortcut();
        startFingerAnimation();
        startMenuAnimation();
        nekoMgr = new NekoManager(this);
        // When there is no cat, NekoFirstActivity is started on top of this screen, and this
        // screen still finishes its own setup, including the ad.
        if( !nekoMgr.hasNeko() ){
        	Intent intent = new Intent();
            intent.setClass(this, NekoFirstActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        addAdMob();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// The manager is built once, but init runs on every resume, so the balance label is
    	// refreshed whenever the user comes back, for example from NekoChargeActivity.
    	if( tapjoy == null ){
    		tapjoy = new TapjoyManager(this);
    	}
    	initTapjoy();
    }
    
    private void addAdMob(){
        // Banner ad pinned to the bottom centre of the root view; R.id.root must be a FrameLayout,
        // or the cast below throws ClassCastException.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER);
        AdView adView = new AdView(this);
        adView.setAdUnitId(AdmobUtil.getPublisherId(this));
        adView.setAdSize(AdSize.BANNER);
        FrameLayout layout = (FrameLayout) findViewById(R.id.root);
        layout.addView(adView, params);
        AdRequest.Builder builder = new AdRequest.Builder();
        adView.loadAd(builder.build());
    }
    
	private void registEvent(){
		ImageButton selectBtn = (ImageButton)findViewById(R.id.neko_home_btn01);
		selectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//ねこ選択画面へ
				Intent intent = new Intent();
		        intent.setClass(NekoHomeActivity.this, NekoSelectActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(intent);
			}
		});
		ImageButton shopBtn = (ImageButton)findViewById(R.id.neko_home_btn02);
		shopBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//ねこ購入画面へ
				Intent intent = new Intent();
		        intent.setClass(NekoHomeActivity.this, NekoShopActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(intent);
			}
		});
		final SwitchView switchView = (SwitchView)findViewById(R.id.neko_visible_switch);
		final SwitchView notificationView = (SwitchView)findViewById(R.id.neko_notification_switch);
		// Turning the cat off stops the service and also forces the notification switch off,
		// matching the rule in the second listener that notifications need the cat.
		switchView.setOnSwitchListener(new SwitchView.OnSwitchListener() {
			@Override
			public void onChanged(boolean isOn) {
				if( isOn ){
					//ねこを出す。
					startNeko();
				}else{
					//ねこを消す
					stopNeko();
					notificationView.setChecked(false);
				}
			}
		});
		// Both switches start from whether DesktopNekoService is running right now.
		switchView.setChecked(isLaunchService());
		notificationView.setOnSwitchListener(new SwitchView.OnSwitchListener() {
			@Override
			public void onChanged(boolean isOn) {
				// Show and hide broadcasts are sent only while the cat switch is on; an attempt to
				// turn notifications on while the cat is off is undone at once.
				if(switchView.isChecked()){
					if(isOn){
						sendShowNotification();
					}else{
						sendHideNotification();
					}
				}else{
					//表示されていなければfalse固定
					if(isOn){
						notificationView.setChecked(false);
					}
				}
			}
		});
		notificationView.setChecked(isLaunchService());
		ImageButton tweetBtn = (ImageButton)findViewById(R.id.neko_home_btn03);
		tweetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//ツイート画面へ移動
				openTwitterActivity();
			}
		});
		
		ImageButton buyBtn = (ImageButton)findViewById(R.id.neko_get_point_icon);
		buyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setClass(NekoHomeActivity.this, NekoChargeActivity.class);
		        startActivity(intent);
			}
		});
	}
	
	/**
	 * Posting to the TextView runs the update on the UI thread, so this can be called from
	 * callbacks on any thread.
	 */
	private void setCurrency(final String message){
        final TextView tv = (TextView)findViewById(R.id.neko_currency);
        tv.post(new Runnable() {
			@Override
			public void run() {
				tv.setText(message);				
			}
        });
	}
	
	/**
	 * Rebuilds the shortcut row from shortcutMgr. Each saved shortcut gets a 72x72 slot showing
	 * its icon, with tap to replace and long press to delete; after that, a single placeholder
	 * slot is added and the loop stops. With two saved shortcuts, slots 0 and 1 show icons, slot 2
	 * shows the pulsing placeholder, and nothing more is added. With six or more, only the first
	 * six appear and there is no placeholder.
	 */
	private void createShortcut(){
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout)this.findViewById(R.id.shortcut_layout);
		// Animations on the old children are cleared before the views are removed, so the old
		// placeholder's pulse is cleared from the view being dropped.
		for(int i = 0; i < layout.getChildCount(); ++i){
			View v = layout.getChildAt(i);
			v.clearAnimation();
		}
		layout.removeAllViews();
		List<Shortcut> list = shortcutMgr.getShortcutList();
		for(int i = 0; i < 6; ++i){
			// Captured so that each listener edits the slot it was created for.
			final int index = i;
			final LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(72, 72);
			View view;
			if(i < list.size()){
				view = inflater.inflate(R.layout.shortcut_item, null);
				ImageView iv = (ImageView)view.findViewById(R.id.imageview);
				iv.setImageBitmap(list.get(i).bitmap);
				layout.addView(view,l);
			}else{
				final ImageView iv = new ImageView(this);
				iv.setImageResource(R.drawable.a);
				layout.addView(iv, l);
				view = iv;
				
				startClickAnimation(view);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops the placeholder pulse before the picker opens; index is the slot that
					// will receive the chosen app.
					v.clearAnimation();
					openAppList(index);
				}
			});
			if(i < list.size()){
				view.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						v.clearAnimation();
						confirmDeleteShortcut(index);
						return true;
					}
				});
			}else{
				break;
			}
		}
	}
	
	
	/**
	 * Endless pulse: the view grows from 80% to 100% over one second, shrinks back over one
	 * second, then this method calls itself again. Each cycle takes two seconds and the pulse runs
	 * until clearAnimation is called on the view. The pivot 36,36 is the centre of the 72x72 slot.
	 */
	private void startClickAnimation(final View v){
		ScaleAnimation scale = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, 36, 36);
		scale.setDuration(1000);
		scale.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				ScaleAnimation scale = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, 36, 36);
				scale.setDuration(1000);
				scale.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						startClickAnimation(v);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				v.startAnimation(scale);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		v.startAnimation(scale);
	}
	
	/**
	 * Hint loop: the finger slides 50 px right in 500 ms while the preview is hidden. Then the
	 * preview returns and the same animation restarts after 2000 ms, so one cycle takes about 2.5
	 * seconds.
	 */
	private void startFingerAnimation(){
		final View preview = findViewById(R.id.preview);
		final View fingerView = findViewById(R.id.finger);
		final TranslateAnimation translate = new TranslateAnimation(0,50,0,0);
		translate.setDuration(500);
		translate.setInterpolator(new LinearInterpolator());
		translate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				preview.setVisibility(View.INVISIBLE);
				fingerView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				preview.setVisibility(View.VISIBLE);
				fingerView.setVisibility(View.INVISIBLE);
				preview.postDelayed(new Runnable() {
					@Override
					public void run() {
						fingerView.startAnimation(translate);
					}
				}, 2000);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		fingerView.startAnimation(translate);
	}
	
	/**
	 * Same pattern as startFingerAnimation, but a 10 px downward tap: 200 ms played three times
	 * (repeat count 2), giving 600 ms of motion and then a 2000 ms pause before the next round.
	 */
	private void startMenuAnimation(){
		final View preview = findViewById(R.id.preview2);
		final View fingerView = findViewById(R.id.finger2);
		final TranslateAnimation translate = new TranslateAnimation(0,0,0,10);
		translate.setDuration(200);
		translate.setRepeatCount(2);
		translate.setInterpolator(new AccelerateInterpolator());
		translate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				preview.setVisibility(View.INVISIBLE);
				fingerView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				preview.setVisibility(View.VISIBLE);
				fingerView.setVisibility(View.INVISIBLE);
				fingerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						fingerView.startAnimation(translate);
					}
				}, 2000);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		fingerView.startAnimation(translate);
	}
	
	private void openTwitterActivity(){
		Intent intent = new Intent();
        intent.setClass(NekoHomeActivity.this, NekoTwitterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}
	
	/**
	 * Loads installed apps off the UI thread behind a spinner that can't be cancelled, then shows
	 * them in a grid. Picking one stores it in slot index, saves, rebuilds the row and broadcasts
	 * the change.
	 */
	private void openAppList(final int index){
		if(isOpenAppList){
			return;
		}
		isOpenAppList = true;
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
			private List<Shortcut> list;
			private ProgressDialog progressDialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = new ProgressDialog(NekoHomeActivity.this);
	            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            progressDialog.setMessage(getString(R.string.open_applist));
	            progressDialog.setCancelable(false);
	            progressDialog.show();
			}
			@Override
			protected Void doInBackground(Void... arg0) {
				// Runs on a background thread; list is read only later, in onPostExecute on the UI
				// thread.
				list = shortcutMgr.getAppList();
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				dialog = new Dialog(NekoHomeActivity.this);
				dialog.setTitle(R.string.shortcut_title);
				dialog.setContentView(R.layout.shortcut);
				GridView gridview = (GridView) dialog.findViewById(R.id.gridview);
			    gridview.setClickable(true);
			    gridview.setAdapter(new ShortcutAdapter(NekoHomeActivity.this, R.layout.shortcut_item, list));
			    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        @Override
			        public void onItemClick(AdapterView<?> parent, View v, int position, long id){
			        	dialog.dismiss();				        	
			        	shortcutMgr.set(index, list.get(position));
			        	shortcutMgr.save();
			        	createShortcut();
			        	notiyUpdateShortcut();
			        }
			    });
			    // Any dismissal, by picking an app or by backing out, clears the guard so that a
			    // new picker can be opened.
			    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						NekoHomeActivity.this.dialog = null;
						isOpenAppList = false;
					}
				});
				dialog.show();			
			}
		};
		task.execute();
	}
	
	/**
	 * Broadcast telling receivers of this action to reload the shortcuts; any exception from
	 * sending is ignored, so the saved change stands even if the broadcast fails.
	 */
	private void notiyUpdateShortcut(){
		try {
			Intent intent = new Intent();
			intent.setAction("com.welvaza.desktop.neko.SHORTCUT");
			sendBroadcast(intent);
		} catch (Exception e) {}
	}
	
	/**
	 * Yes removes the shortcut in slot index, saves, rebuilds the row and broadcasts; No only
	 * closes the dialog.
	 */
	private void confirmDeleteShortcut(final int index){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.shortcut_delete_title);
		builder.setMessage(R.string.shortcut_delete_message);
		builder.setPositiveButton(R.string.shortcut_delete_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				shortcutMgr.remove(index);
	        	shortcutMgr.save();
	        	createShortcut();
	        	notiyUpdateShortcut();
			}
		});
		builder.setNegativeButton(R.string.shortcut_delete_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
			}
		});
		AlertDialog alertDialog = builder.create();
        alertDialog.show();
	}
	
	/**
	 * Exceptions from starting or stopping the service are ignored, and the switch stays in its
	 * new position.
	 */
	private void startNeko(){
		try {
			Intent intent = new Intent(this, DesktopNekoService.class);
			startService(intent);
		} catch (Exception e) {}
	}
	
	private void stopNeko(){
		try {
			Intent intent = new Intent(this, DesktopNekoService.class);
			stopService(intent);
		} catch (Exception e) {}
	}
	
	/**
	 * The two notification actions are plain broadcasts, and only receivers registered for these
	 * actions react to them.
	 */
	private void sendShowNotification(){
		Intent intent = new Intent();
		intent.setAction("com.welvaza.desktop.neko.notification.SHOW");
		sendBroadcast(intent);
	}
	
	private void sendHideNotification(){
		Intent intent = new Intent();
		intent.setAction("com.welvaza.desktop.neko.notification.HIDE");
		sendBroadcast(intent);
	}

	/**
	 * Asks ActivityManager for up to 128 running services and returns true when one of them is
	 * DesktopNekoService, matched by full class name; a null list counts as not running.
	 */
	private boolean isLaunchService() {
		boolean isLaunch = false;
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = am.getRunningServices(128);
		if( runningService != null ){
			for(ActivityManager.RunningServiceInfo srvInfo : runningService){
				if(srvInfo.service.getClassName().equals(DesktopNekoService.class.getName())){
					isLaunch = true;
					break;
				}
			}
		}
		return isLaunch;
	}
	
	/**
	 * Gallery of the images in ids. A tap plays a short pulse and only then launches the package
	 * at that position, or opens its store page when launchApp finds no launcher activity for it.
	 */
	private void createWelvazaApp(){
        Gallery nekoGallery = (Gallery)findViewById(R.id.neko_app_gallery);
        nekoGallery.setAdapter(new ImageAdapter(this));
        nekoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				startScaleAnimation(v, new OnAnimationListener() {
					@Override
					public void onFinish() {
						// Any exception here, such as no activity handling the market URI, is
						// swallowed, and the tap then does nothing.
						try {
							// Position 5, the sixth image, has no package name, so tapping it only
							// plays the pulse.
							if( pkgNames.length > position ){
								if( !launchApp(pkgNames[position]) ){
									//アンインストールされてたらマーケットを開く
						    		Uri uri = Uri.parse("market://details?id=" + pkgNames[position]);
						    		Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(marketIntent);
								}
							}
						} catch (Exception e) {
						}
					}
				});
			}
		});
	}
	

	/**
	 * Callback run when startScaleAnimation ends.
	 */
	private interface OnAnimationListener {
		void onFinish();
	}
	/**
	 * Grows the view to 110% for 100 ms and back for 100 ms around its measured centre, then calls
	 * l if it is not null, so the callback comes 200 ms after the tap. For example, a 120x80 view
	 * pivots on (60, 40).
	 */
	private void startScaleAnimation(final View v, final OnAnimationListener l){
		final float w = v.getMeasuredWidth() / 2f;
		final float h = v.getMeasuredHeight() / 2f;
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, ScaleAnimation.ABSOLUTE, w, ScaleAnimation.ABSOLUTE, h);
		animation.setDuration(100);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				ScaleAnimation shrink = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, ScaleAnimation.ABSOLUTE, w, ScaleAnimation.ABSOLUTE, h);
				shrink.setDuration(100);
				shrink.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						if( l != null ) l.onFinish();
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				v.startAnimation(shrink);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		v.startAnimation(animation);
	}
	
	private void initTapjoy(){
		// Each call registers a fresh listener, which overwrites the label with either the balance
		// or an error.
		tapjoy.init(new TapjoyManager.TapjoyListener(){
			@Override
			public void onTapjoyInit(int status, String message) {
				// Status OK shows the balance with the currency label; any other status shows the
				// message as Error[...].
				if( status == TapjoyManager.OK ){
					//ポイント取得
					String txt = getResources().getString(R.string.currency);
					setCurrency(tapjoy.getCurrency()+" "+txt);
				}else{
					setCurrency("Error["+message+"]");
				}
			}
		});
	}
	   
    /**
     * Supplies the gallery images; getItem and getItemId both return the position. Recycled
     * ImageViews are reused, and each image is shown at its natural size with ScaleType.CENTER.
     */
    private class ImageAdapter extends BaseAdapter {
        private Context context;
        
        public ImageAdapter(Context c) {
            context = c;
        }
 
        @Override
        public int getCount() {
            return ids.length;
        }
 
        @Override
        public Object getItem(int position) {
            return position;
        }
 
        @Override
        public long getItemId(int position) {
            return position;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView v = (ImageView)convertView;
            if (v == null) {
                v = new ImageView(context);               
            }
            v.setImageResource(ids[position]);
            v.setScaleType(ImageView.ScaleType.CENTER);
            return v;
        }
    }
    
    /**
     * Scans every launcher activity and starts, by explicit class, the first one whose package
     * equals packageName; returns false when none matches. An error on one entry, including
     * OutOfMemoryError while loading its label, skips that entry and the scan goes on.
     */
    public boolean launchApp(String packageName){
    	boolean isLaunch = false;
		PackageManager pm = getPackageManager();
		Intent intent = new Intent( Intent.ACTION_MAIN ) ;
		intent.addCategory( Intent.CATEGORY_LAUNCHER ) ;
		//インテントに該当するアクティビティ一覧を取得します。
	    List<ResolveInfo> list = pm.queryIntentActivities( intent, 0 ) ;
	    for ( ResolveInfo info : list ) {
	    	try {
	    		Shortcut s = new Shortcut();
	        	s.title = info.loadLabel(pm).toString() ;
	        	s.pkgName = info.activityInfo.packageName ;
	        	s.activityName = info.activityInfo.name ;	        	
	        	if(s.pkgName.equals(packageName)){
	        		//起動
	        		Intent i = new Intent( Intent.ACTION_MAIN ) ;
	        		i.setClassName( s.pkgName, s.activityName ) ;
	        		startActivity( i ) ;
	        		isLaunch = true;
	        		break;
	        	}
	    	} catch (OutOfMemoryError | Exception e) {
			}
		}
		return isLaunch;
	}
    
}
