/*
 * Shows every stored cat as a list row with an icon, name, birthday and visibility switch, and
 * opens DesktopNekoActivity with the tapped cat's id. The id list is fetched once in onCreate.
 * Each getView reloads that cat's row and wait image through NekoManager, so onResume refreshes
 * the shown data, but cats added or removed later appear only when the activity is created again.
 * The switch enforces the visible-cat limit through enableVisibleNeko before it writes with
 * setShowNeko.
 */
package com.welvaza.desktop.neko;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaza.android.ui.SwitchView;

import java.util.Date;
import java.util.List;

public class NekoSelectActivity extends Activity{

	private static final boolean DEBUG = false;
	private static final String TAG = "NEKO";


	private NekoManager mgr;
	/**
	 * The adapter and the click listener both index this list by row position.
	 */
	private List<Integer> list;

	/**
	 * ネコ選択のアダプタクラス
	 */
	private class NekoSelectAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		
		/**
		 * コンストラクタ
		 * @param context アプリケーションのコンテキスト
		 */
		NekoSelectAdapter(Context context){
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		}


		@Override
		public int getCount(){
			return list.size();
		}

		@Override
		public Object getItem(int position){
			return list.get(position);
		}

		@Override
		public long getItemId(int position){
			// The position serves as the row id; the click listener looks the cat id up in list
			// instead of using this value.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View v = convertView;
			
			if(v == null){
				v = inflater.inflate(R.layout.neko_select_item, null);
			}

			Integer id = list.get(position);

			// Only database fields are filled by getNekoInfo, with no XML loaded; the icon comes
			// separately from getNekoImage, which needs just the type.
			final Neko neko = new Neko((Context)null);
			mgr.getNekoInfo(neko, id);
			
			ImageView iv = (ImageView)v.findViewById(R.id.icon);
			iv.setImageBitmap(mgr.getNekoImage(neko));

			TextView tv = (TextView)v.findViewById(R.id.name);
			tv.setText(neko.getName());
			
			long time = neko.getBirthday();
			Date date = new Date(time);
			
			// Date.getYear counts from 1900 and getMonth is zero-based, so both are adjusted
			// before formatting; the fields use the default time zone.
			int year = date.getYear() + 1900;
			int month = date.getMonth() + 1;
			int day = date.getDate();
			
			TextView birthdayTV = (TextView)v.findViewById(R.id.birthday);
			birthdayTV.setText(getString(R.string.birthday, year, month, day));

			final SwitchView sv = (SwitchView)v.findViewById(R.id.visible);
			// A new listener is attached on each bind, so a recycled view acts on the cat of its
			// current row.
			sv.setOnSwitchListener(new SwitchView.OnSwitchListener(){

				@Override
				public void onChanged(boolean value){
					if(value){
						// When the limit is already reached, the change is refused, a message is
						// shown and the switch is turned back off; turning a cat off is always
						// written.
						if(!mgr.enableVisibleNeko()){
							Toast.makeText(NekoSelectActivity.this, R.string.cat_show_error, Toast.LENGTH_SHORT).show();
							sv.setChecked(false);
						}else{
							mgr.setShowNeko(neko.getId(), value);
						}
					}else{
						mgr.setShowNeko(neko.getId(), value);
					}
				}
			});
			sv.setChecked(neko.isVisible());
			
			return v;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.neko_select_main);
		
		mgr = new NekoManager(this);
		list = mgr.getNekoIdList();
		
		ListView listview = (ListView)findViewById(R.id.listview);
		listview.setAdapter(new NekoSelectAdapter(this));
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){

				Intent intent = new Intent();
				intent.setClass(NekoSelectActivity.this, DesktopNekoActivity.class);
				// Required when starting an activity from outside an activity context, and it sets
				// how the target is placed among tasks.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("neko_id", list.get(position));

				startActivity(intent);

			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		ListView listview = (ListView)findViewById(R.id.listview);
		if(listview != null){
			NekoSelectAdapter adapter = (NekoSelectAdapter)listview.getAdapter();
			if(adapter != null){
				// Rebinding makes getView query each cat again, so changes made elsewhere show up;
				// the id list itself is not fetched again.
				adapter.notifyDataSetChanged();
			}
			
			listview.invalidateViews();
		}
	}


}
