/*
 * Runs the desktop cat as a long-lived service that draws into system windows rather than an
 * activity. onCreate sets up the managers, posts the cat overlay's creation to the main looper and
 * registers a receiver for screen, orientation and app broadcasts that forwards them to the view,
 * the shortcut manager or the notification. The shortcut grid and the cat menu are extra windows
 * added on demand. Their layout fields act as shown markers: non-null while attached, reset to
 * null on removal. onDestroy removes whatever windows are still attached and unregisters the
 * receiver.
 */
package com.welvaza.desktop.neko;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvaza.desktop.shortcut.Shortcut;
import com.welvaza.desktop.shortcut.ShortcutAdapter;
import com.welvaza.desktop.shortcut.ShortcutManager;

import java.util.ArrayList;
import java.util.List;

public class DesktopNekoService extends Service {
	public final static String TAG = "NEKO";
    public final static boolean DEBUG = false;

    public static final String ACTION_UPDATE_SHORTCUT = "com.welvaza.desktop.neko.SHORTCUT";
    public static final String ACTION_UPDATE_SETTING = "com.welvaza.desktop.neko.SETTING";
    public static final String ACTION_UPDATE_NOTIFICATION = "com.welvaza.desktop.neko.NOTIFICATION";
    public static final String ACTION_SHOW_NOTIFICATION = "com.welvaza.desktop.neko.notification.SHOW";
    public static final String ACTION_HIDE_NOTIFICATION = "com.welvaza.desktop.neko.notification.HIDE";
    public static final String ACTION_UPDATE_WIDGET = "com.welvaza.desktop.neko.widget.UPDATE";

	private WindowManager windowmanager;
	private NekoView nekoView;
	/**
	 * Set while the shortcut window is attached and reset to null when it is removed, so
	 * showShortcut adds it only while this is null.
	 */
	private FrameLayout shortcutLayout;
	/**
	 * menuLayout and touchLayout are added and removed as a pair; only menuLayout is tested as the
	 * marker that the menu is showing.
	 */
	private LinearLayout menuLayout;
	private FrameLayout touchLayout;
	private LayoutInflater inflater;
	private BroadcastReceiver receiver;
	private NekoManager mgr;
	private ShortcutManager shortcutMgr;
	/**
	 * Filled lazily on the first isHomeApp call and never refreshed afterwards.
	 */
	private List<String> homeApps;

    /**
     * Shared by startForeground in showNotification, so each call replaces the one ongoing
     * notification.
     */
    private final static int FORGROUND_ID = 101;

    @Override
	public void onCreate() {
		super.onCreate();
		windowmanager = (WindowManager)getSystemService( Context.WINDOW_SERVICE );
		inflater=(LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// The null checks keep existing managers if onCreate runs with the fields already set.
		if (mgr == null) {
			mgr = new NekoManager(this);
		}
		if (shortcutMgr == null) {
			shortcutMgr = new ShortcutManager(this);
		}

		if (nekoView == null) {
            //must run on UI-Thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Any exception while building or adding the overlay is logged and reported
                    // with a toast instead of stopping the service.
                    try {
                        createNekoView();
                    } catch (Exception e) {
                        showUnsupport();
                        Log.e(TAG, "", e);
                    }
                }
            });
		}
        //register receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ACTION_UPDATE_SHORTCUT);
        filter.addAction(ACTION_UPDATE_SETTING);
        filter.addAction(ACTION_SHOW_NOTIFICATION);
        filter.addAction(ACTION_HIDE_NOTIFICATION);
        filter.addAction(ACTION_UPDATE_WIDGET);
        // The receiver is registered at once while nekoView is only created by the posted task, so
        // broadcasts can arrive before the view exists; every receiver branch checks for null for
        // that reason.
        receiver = new ScreenStatusReceiver();
        registerReceiver(receiver, filter);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (nekoView != null) {
			nekoView.dispose();
			windowmanager.removeView(nekoView);
		}
		if (shortcutLayout != null) {
			windowmanager.removeView(shortcutLayout);
		}
		if (menuLayout != null) {
			windowmanager.removeView(touchLayout);
			windowmanager.removeView(menuLayout);
		}
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
		receiver = null;
		nekoView = null;
		shortcutLayout = null;
		menuLayout = null;
		System.gc();
		System.runFinalization();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

    /**
     * The text is the name string plus the first cat's name, or the name string alone when there
     * are no cats or the cat view is not made yet. Reusing FORGROUND_ID means later calls replace
     * the same notification.
     */
    private void showNotification() {
        CharSequence name = getText(R.string.name);
        CharSequence text = name.toString();
        List<Neko> list = nekoView != null ? nekoView.getNekoList() : null;
        if (list != null && list.size() > 0) {
            text = text + list.get(0).getName();
        }
        @SuppressWarnings("deprecation")
        Notification notification = new Notification(R.drawable.icon06, getText(R.string.app_name), System.currentTimeMillis());
        Intent intent = new Intent(this, NekoHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification opens NekoHomeActivity in a new task.
        PendingIntent pit = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this,
                getText(R.string.app_name), text, pit);
        startForeground(FORGROUND_ID, notification);
    }

    /**
     * stopForeground(true) also removes the notification. Failures are only logged, so a hide
     * request never stops the receiver.
     */
    private void hideNotification() {
        try {
            stopForeground(true);
        } catch (Exception e) {
            Log.e(TAG, "hideNotification", e);
        }
    }

	/**
	 * Asks for up to three running tasks but checks only the first. It is true when that task's
	 * top activity class name is one of the cached HOME activity class names.
	 */
	public boolean isHomeApp() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasktop = am.getRunningTasks(3);
		String className = tasktop.get(0).topActivity.getClassName();
		boolean launcherFlag = false;
		if (homeApps == null) {
			homeApps = getHomeLauncher();
		}
		for (int i = 0; i < homeApps.size(); i++) {
			if (className.equals(homeApps.get(i))) {
				launcherFlag = true;
				break;
			}
		}
		return launcherFlag;
	}

	/**
	 * Compares the package of the first running task's top activity with a fixed browser package
	 * name.
	 */
	public boolean isBrowserApp() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasktop = am.getRunningTasks(3);
		String name = tasktop.get(0).topActivity.getPackageName();
		return (name != null && name.equals("com.android.browser"));
	}

	/**
	 * True while the keyguard restricts input, which is how a locked screen shows up here.
	 */
	public boolean isLockScreen() {
		KeyguardManager kgmgr = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		boolean phoneLocked = kgmgr.inKeyguardRestrictedInputMode();
		return phoneLocked;
	}

	/**
	 * Lists the class names, not package names, of every activity that answers MAIN with the HOME
	 * category. isHomeApp compares against class names for that reason.
	 */
	private List<String> getHomeLauncher() {
		PackageManager pm = getPackageManager();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<String> list = new ArrayList<String>();
		List<ResolveInfo> appInfoList = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo ri : appInfoList) {
			list.add(ri.activityInfo.name);
		}
		return list;
	}

	/**
	 * Unlike showNotification, this does not check nekoView for null, so it may only be called
	 * after the posted creation has run.
	 */
	public List<Neko> getNekoList() {
		return nekoView.getNekoList();
	}

	private class ScreenStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only landscape and portrait reorient the cat. Any other orientation value is logged
            // and ignored.
            if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                Configuration config = context.getResources().getConfiguration();
                switch (config.orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                    case Configuration.ORIENTATION_PORTRAIT:
                        if (nekoView != null) {
                            nekoView.changeOrientation();
                        }
                        break;
                    default:
                        Log.e(TAG, "error: nekoView can not rotation.");
                        break;
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // Screen on posts the view's update event again, and screen off removes it, so
                // updates stop while the screen is dark.
                if (nekoView != null) {
                    nekoView.postUpdateEvent(10);
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (nekoView != null) {
                    nekoView.removeUpdateEvent();
                }
            } else if (action.equals(ACTION_UPDATE_SHORTCUT)) {
                // Makes the manager re-read shortcuts. A grid that is already open keeps the list
                // it was built with.
                if (shortcutMgr != null) {
                    shortcutMgr.load();
                }
            } else if (action.equals(ACTION_UPDATE_SETTING)) {
                if (nekoView != null) {
                    nekoView.updateNeko();
                }
            } else if (action.equals(ACTION_SHOW_NOTIFICATION)) {
                showNotification();
            } else if (action.equals(ACTION_HIDE_NOTIFICATION)) {
                hideNotification();
            } else if (action.equals(ACTION_UPDATE_NOTIFICATION)) {
            } else if (action.equals(ACTION_UPDATE_WIDGET)) {
            }
		}
	}

	/**
	 * Must run on the main thread. Together, FLAG_NOT_FOCUSABLE, NOT_TOUCH_MODAL and
	 * WATCH_OUTSIDE_TOUCH keep the overlay from taking key focus, let touches outside its bounds
	 * reach the windows below, and still report them to the view as outside events.
	 */
	private void createNekoView() {
		nekoView = new NekoView(this, mgr);
		nekoView.setClickable(true);
		nekoView.createNeko();
		WindowManager.LayoutParams l = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
			WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
			WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
			PixelFormat.TRANSLUCENT);
		windowmanager.addView(nekoView,l);
	}

	/**
	 * Does nothing while the grid is already shown. The adapter is built from getShortcutList, but
	 * a click looks the shortcut up with shortcutMgr.get(position), so both must index the same
	 * order.
	 */
	public void showShortcut() {
		if (shortcutLayout == null) {
			final List<Shortcut> list = shortcutMgr.getShortcutList();
			shortcutLayout = (FrameLayout)inflater.inflate(R.layout.shortcut, null);
			GridView gridview = (GridView) shortcutLayout.findViewById(R.id.gridview);
			ShortcutAdapter adapter = new ShortcutAdapter(this, R.layout.shortcut_item, list);
			gridview.setAdapter(adapter);
			gridview.setClickable(true);
			gridview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View v,int position, long id) {
					// The window is closed and the field cleared before the launch, so the grid is
					// gone even if starting the activity fails.
					windowmanager.removeView(shortcutLayout);
					shortcutLayout = null;
					Shortcut s = shortcutMgr.get(position);
					if (s != null) {
						try {
							Intent intent = new Intent();
							// Launches by explicit package and activity name. A missing target
							// throws, and the catch turns that into a toast.
							intent.setClassName(s.pkgName, s.activityName);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							startActivity(intent);
						} catch (Exception e) {
							CharSequence text = getText(R.string.shortcut_not_found);
							Toast.makeText(DesktopNekoService.this, text.toString(), Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			// A press that reaches the frame's own listener closes the grid. Returning false
			// leaves the event unconsumed.
			shortcutLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						closeShortcutLayout();
						break;
					}
					return false;
				}
			});
			// Full screen so the frame can catch presses anywhere. It lacks FLAG_NOT_FOCUSABLE,
			// unlike the other windows here.
			WindowManager.LayoutParams l = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);
			windowmanager.addView(shortcutLayout, l);
		}
	}

	/**
	 * Does nothing while a menu is showing. It shows a transparent full-screen catcher plus the
	 * small button panel, and every exit path removes both windows and clears menuLayout so the
	 * next call can rebuild them.
	 */
	public void showMenu(final Neko neko) {
		if (menuLayout == null) {
			menuLayout = (LinearLayout)inflater.inflate(R.layout.neko_menu, null);
			touchLayout = new FrameLayout(this);

			ImageButton playBtn = (ImageButton)menuLayout.findViewById(R.id.btn_play);
			playBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Play only starts when this cat has no dish out. The menu closes either way.
					if (nekoView != null && !neko.hasNekoDish()) {
						neko.nekojarashi();
						nekoView.putMouse(neko);
					}
					windowmanager.removeView(touchLayout);
					windowmanager.removeView(menuLayout);
					menuLayout = null;
				}
			});

			ImageButton foodBtn = (ImageButton)menuLayout.findViewById(R.id.btn_food);
			foodBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					windowmanager.removeView(touchLayout);
					windowmanager.removeView(menuLayout);
					menuLayout = null;
					if (nekoView != null) {
						nekoView.putDish(neko);
					}
				}
			});

			ImageButton settingBtn = (ImageButton)menuLayout.findViewById(R.id.btn_settings);
			settingBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					windowmanager.removeView(touchLayout);
					windowmanager.removeView(menuLayout);
					menuLayout = null;
					try {
						Intent intent = new Intent();
						intent.setClass(DesktopNekoService.this, NekoHomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
			// A press on the catcher, that is anywhere outside the panel above it, dismisses the
			// menu. Exceptions are swallowed in case the windows were already removed.
			touchLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						try {
							windowmanager.removeView(touchLayout);
							windowmanager.removeView(menuLayout);
							menuLayout = null;
						} catch (Exception e) {
						}
						break;
					}
					return false;
				}
			});
			WindowManager.LayoutParams l = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);
			// The catcher is added before the panel so the panel lies above it and receives its
			// own taps.
			windowmanager.addView(touchLayout, l);

			WindowManager.LayoutParams l2 = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
			windowmanager.addView(menuLayout, l2);

			// With NO_GRAVITY the code positions the panel by offsets from the screen center. For
			// example, on a 480x800 display with the cat at (300, 645): y = 600, lp.x = 300 - 240
			// = 60, lp.y = 600 - 400 = 200. Because 600 > 400 the cat's height is subtracted,
			// moving the panel up. In the upper half it is added instead, moving the panel down.
			int dispW = windowmanager.getDefaultDisplay().getWidth();
			int dispH = windowmanager.getDefaultDisplay().getHeight();
			int centerX = dispW / 2;
			int centerY = dispH / 2;
			int x = (int)neko.getX();
			int y = (int)(neko.getY() - 45.0f);
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams)menuLayout.getLayoutParams();
			lp.x = x - centerX;
			lp.y = y - centerY;
			if (y > centerY) {
				lp.y -= neko.getHeight();
			} else {
				lp.y += neko.getHeight();
			}
			lp.gravity = Gravity.NO_GRAVITY;
			windowmanager.updateViewLayout(menuLayout,lp);
		}
	}

	/**
	 * The field is cleared in finally, so the grid counts as closed even when removeView throws
	 * because the window is already gone.
	 */
	private void closeShortcutLayoutInternal() {
		try {
			windowmanager.removeView(shortcutLayout);
		} catch (Exception e) {
			Log.e(TAG, "shortcutLayout", e);
		} finally {
			shortcutLayout = null;
		}
	}

	/**
	 * Removal is posted to the layout's queue so it runs after the current touch dispatch rather
	 * than inside it.
	 */
	private void closeShortcutLayout() {
		if (shortcutLayout != null) {
			shortcutLayout.post(new Runnable(){
				@Override
				public void run() {
					closeShortcutLayoutInternal();
				}
			});
		}
	}

	private void showUnsupport() {
		CharSequence text = getText(R.string.cat_unsupport);
		Toast.makeText(this, text.toString(), Toast.LENGTH_LONG).show();
	}
}
