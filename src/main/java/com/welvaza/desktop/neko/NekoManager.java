/*
 * Reads and writes cat records through the NekoInfo content provider, and builds cat data and
 * bitmaps from XML asset files. Each query uses PROJECTION sorted by ascending _id and reads
 * columns by position into a Neko or a flag. Each setter writes one column, and an id of -1 drops
 * the where clause so every row is affected. loadXML takes a cat's type string as an asset path
 * and fills attributes and per-state images, sharing decoded bitmaps through the cat's image
 * cache. Most failures are swallowed and turn into false, 0, null or an empty or partial list.
 */
package com.welvaza.desktop.neko;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import com.welvaza.android.util.FileUtil;
import com.welvaza.desktop.neko.provider.NekoInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NekoManager{
	private static final boolean DEBUG = false;
	private static final String TAG = "NEKO";


	// 同時に表示できる猫の最大数
	public static final int COUNT = 5;
	
	// 表示する猫の種類
	public static final String[] NEKO_TYPE = {
		"character/black/neko.xml",
		"character/white/neko.xml",
		"character/gray/neko.xml",
		"character/tabi/neko.xml",
		"character/brown/neko.xml",
		"character/siamese/neko.xml",
		"character/brown_white/neko.xml",
		"character/hachi/neko.xml",
		"character/barman/neko.xml",
		"character/mainecoon/neko.xml",
		"character/norwegian/neko.xml",
		"character/pan/neko.xml",
		"character/black-s/neko.xml",
		"character/white-s/neko.xml",
		"character/ninja-b/neko.xml",
		"character/ninja-w/neko.xml",
		"character/amesho/neko.xml",
		"character/somali/neko.xml",
		"character/somali_blue/neko.xml",
		"character/somali_rudy/neko.xml",
		"character/somali_red/neko.xml",
		"character/turkishvan/neko.xml",
		"character/mike/neko.xml",
		"character/sabasiro/neko.xml"
	};

	// アプリケーションのコンテキスト
	private Context context;

	/**
	 * コンストラクタ
	 * @param context アプリケーションのコンテキスト
	 */
	public NekoManager(Context context){
		this.context = context;
	}

	/**
	 * 指定したネコの番号を返す
	 * @param neko ネコ
	 * @return ネコ番号
	 */
	public int getNekoIndex(Neko neko){
		// Linear search by exact string match; a type that is not one of these paths yields -1.
		for(int i = 0; i < NEKO_TYPE.length; i++){
			if(neko.getType().equals(NEKO_TYPE[i])){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 指定したネコの画像を返す
	 * @param neko ネコ
	 * @return ネコの画像
	 */
	public Bitmap getNekoImage(Neko neko){
		// Translates the cat back to its asset path, so only cats whose type is a known path get
		// an image; any other type gives null.
		int index = getNekoIndex(neko);
		if(index == -1){
			return null;
		}else{
			return getNekoImage(NEKO_TYPE[index]);
		}
	}
	
	/**
	 * 指定したネコの画像を返す
	 * @param path ネコへのパス
	 * @return ネコの画像
	 */
	public Bitmap getNekoImage(String path){
		Bitmap rt = null;
		// The asset bytes become a String using the platform default charset; a parse or read
		// error is swallowed and leaves rt null, as does a null buffer.
		byte[] buf = FileUtil.readAsset(context, path);
		if(buf != null){
			try {
				rt = getNekoImage(new StringReader(new String(buf)));
			} catch (XmlPullParserException e){
			} catch (IOException e){
			}
		}
		return rt;
	}
	
	/**
	 * ネコの画像を返す
	 * @param reader ネコのデータ
	 * @return ネコの画像
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private Bitmap getNekoImage(StringReader reader) throws XmlPullParserException, IOException{
		// STATE_WAIT is the same status loadXML gives to "wait". The first image after a wait tag
		// is returned. Images before any wait tag are skipped, and null is returned if none
		// follows.
		XmlPullParser parser = Xml.newPullParser();

		parser.setInput(reader);
		
		int status = -1;
		for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()){
			if(eventType == XmlPullParser.START_TAG){
				String name = parser.getName();

				if(name.equals("wait")){
					status = Neko.STATE_WAIT;
				}else if(name.equals("image")){
					// 待機状態の最初の画像を使う
					if(status == Neko.STATE_WAIT){
						// nextText returns the image element's text, which is used as the asset
						// path of the picture.
						String path = parser.nextText();
						byte[] data = FileUtil.readAsset(context, path);
						return BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 指定したパスの画像を返す
	 * @param path パス
	 * @return 画像
	 */
	public Bitmap getImage(String path){
		// Decodes the asset as stored, with no scaling or mirroring, unlike the loadBitmap
		// variants.
		byte[] data = FileUtil.readAsset(context, path);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * ネコの情報を取得
	 * @param neko ネコ
	 * @param id ID
	 * @return true：成功
	 */
	public boolean getNekoInfo(Neko neko, int id){

		// The where clause is built by concatenating the id; -1 removes the filter, so the first
		// row in ascending _id order is loaded.
		String where = ("_id=" + id);
		if(id == -1){
			where = null;
		}

		ContentResolver resolver = context.getContentResolver();
		// The column indexes read below follow the order of PROJECTION; adding or moving a column
		// there means updating the indexes in every method.
		Cursor c = resolver.query(NekoInfo.CONTENT_URI, PROJECTION, where, null, "_id ASC");
		if(c == null){
			return false;
		}else{
			try {
				if(c.moveToFirst()){
					// Flag columns hold 1 or 0, and only the value 1 counts as true.
					neko.setId(c.getInt(0));
					neko.setType(c.getString(1));
					neko.setName(c.getString(2));
					neko.setBirthday(c.getLong(3));
					neko.setHungry(c.getInt(4));
					neko.setMood(c.getInt(5));
					neko.setVisible(c.getInt(6) == 1);
					neko.setVisibleClock(c.getInt(7) == 1);
					neko.setDoubleClick(c.getInt(8) == 1);
					neko.setLevel(c.getInt(9));
					neko.setExp(c.getInt(10));
					neko.setTouchable(c.getInt(11) == 1);
					
					// Only database fields are set here; loadXML is not called, so the cat has no
					// images or XML attributes.
					return true;
				}else{
					return false;
				}
			}catch (Exception e){
				// Setters that ran before an exception have already changed the cat, so a false
				// result can leave it partly filled.
				return false;
			}finally{
				// Runs on every path, including the returns inside the try, so the cursor is
				// closed once in each case.
				if(c != null){
					c.close();
				}
			}
		}
	}
	
	/**
	 * 猫が存在するか
	 * @return true：存在する
	 */
	public boolean hasNeko(){
		return getNekoCount() > 0;
	}
	
	/**
	 * 猫の数を取得する
	 * @return 数
	 */
	public int getNekoCount(){
		ContentResolver resolver = context.getContentResolver();
		// Fetches the full projection although only the row count is used.
		Cursor c = resolver.query(NekoInfo.CONTENT_URI, PROJECTION, null, null, "_id ASC");
		if(c == null){
			return 0;
		}else{
			try {
				return c.getCount();
			}catch (Exception e){
			}finally{
				if(c != null){
					c.close();
				}
			}
		}

		// Reached only when getCount throws, because the try otherwise returns.
		return 0;
	}
	
	/**
	 * ＩＤリストを取得する
	 * @return ＩＤリスト
	 */
	public List<Integer> getNekoIdList(){
		
		// Stays empty when the query returns null or finds no rows; an exception partway through
		// leaves the ids read so far, in ascending _id order.
		List<Integer> list = new ArrayList<Integer>();

		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(NekoInfo.CONTENT_URI, PROJECTION, null, null, "_id ASC");
		if(c != null){
			try {
				if(c.moveToFirst()){
					do{
						list.add(c.getInt(0));
					}while(c.moveToNext());
				}
			}catch (Exception e){
			}finally{
				if(c != null){
					c.close();
				}
			}
		}
		
		return list;
		
	}

	/**
	 * ネコの一覧を取得する
	 * @return リスト
	 */
	public List<Neko> getNekoList(){
		// A null service makes each Neko be built from the context instead.
		return getNekoList(null, true);
	}
	
	/**
	 * ネコの一覧を取得する
	 * @param bitmapFlag 画像生成するか
	 * @return リスト
	 */
	public List<Neko> getNekoList(boolean bitmapFlag){
		return getNekoList(null, bitmapFlag);
	}

	
	/**
	 * ネコの一覧を取得する
	 * @param service サービス
	 * @param bitmapFlag 画像生成するか
	 * @return リスト
	 */
	public List<Neko> getNekoList(DesktopNekoService service, boolean bitmapFlag){
		
		List<Neko> list = new ArrayList<Neko>();

		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(NekoInfo.CONTENT_URI, PROJECTION, null, null, "_id ASC");
		if(c != null){
			try {
				if(c.moveToFirst()){

					do{
						Neko neko;
						
						// Picks the Neko constructor: the service form when a service is given,
						// otherwise the context form.
						if(service == null){
							neko = new Neko(context);
						}else{
							neko = new Neko(service);
						}
			
						neko.setId(c.getInt(0));
						neko.setType(c.getString(1));
						neko.setName(c.getString(2));
						neko.setBirthday(c.getLong(3));
						neko.setHungry(c.getInt(4));
						neko.setMood(c.getInt(5));
						neko.setVisible(c.getInt(6) == 1);
						neko.setVisibleClock(c.getInt(7) == 1);
						neko.setDoubleClick(c.getInt(8) == 1);
						neko.setLevel(c.getInt(9));
						neko.setExp(c.getInt(10));
						neko.setTouchable(c.getInt(11) == 1);

						// The stored type is used directly as the asset path; the boolean result
						// is ignored, so a cat whose XML cannot be read is still added, with only
						// its database fields set.
						loadXML(neko, neko.getType(), bitmapFlag);
						list.add(neko);

					}while(c.moveToNext());

				}
			}catch (Exception e){
			}finally{
				if(c != null){
					c.close();
				}
			}
		}
		
		return list;
		
	}
	
	/**
	 * ネコの表示設定をする
	 * @param id ネコのＩＤ
	 * @param visible true：表示する
	 */
	public void setShowNeko(int id, boolean visible){
		ContentValues values = new ContentValues();
		// Stored as 1 or 0 so that the readers' == 1 checks work.
		values.put("show", visible ? 1 : 0);
		
		String where = ("_id=" + id);
		if(id == -1){
			where = null;
		}
		
		Uri uri = NekoInfo.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		try{
			// Any count the update returns is at least 0, including 0 when no row matched, so the
			// broadcast goes out whenever the update does not throw.
			if(resolver.update(uri, values, where, null) >= 0){

				try{
					Intent intent = new Intent();
					// Only this setter broadcasts the SETTING action; setShowClock, setDoubleClick
					// and setTouchable write without notifying.
					intent.setAction("com.welvaza.desktop.neko.SETTING");
					context.sendBroadcast(intent);
				}catch (Exception e){
					Log.e(TAG, "", e);
				}
			}
		}catch (Exception e){
		}
	}
	
	/**
	 * ネコが表示されているか
	 * @param id ネコのＩＤ
	 * @return true：表示されている
	 */
	public boolean isShownNeko(int id){
		boolean rt = false;

		String where = ("_id=" + id);
		if(id == -1){
			where = null;
		}

		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(NekoInfo.CONTENT_URI, PROJECTION, where, null, "_id ASC");
		if(c != null){
			try {
				if(c.moveToFirst()){
					// Column 6 is show; a missing row leaves false, and an id of -1 reads the
					// first row.
					rt = c.getInt(6) == 1;
				}
			}catch (Exception e){
			}finally{
				if(c != null){
					c.close();
				}
			}
		}
		
		return rt;
	}
	
	/**
	 * 新たにネコを表示させることが可能か
	 * @return true：表示する事ができる
	 */
	public boolean enableVisibleNeko(){
		// For example, with 4 visible cats this returns true, and with 5 it returns false; nothing
		// is reserved, so a caller must write its change afterward.
		return countVisibleNeko() < COUNT;
	}
	
	/**
	 * ネコが表示されているか
	 * @return true：存在する
	 */
	public boolean existVisibleNeko(){
		return countVisibleNeko() > 0;
	}
	
	/**
	 * 表示される猫の数をカウントする
	 * @return 値
	 */
	public int countVisibleNeko(){
		int count = 0;

		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(NekoInfo.CONTENT_URI, PROJECTION, null, null, "_id ASC");
		if(c != null){
			try {
				if(c.moveToFirst()){
					do{
						// Scans every row and counts those whose show column is 1; if an exception
						// occurs, the count of rows scanned so far is returned.
						if(c.getInt(6) == 1){
							count++;
						}
					}while(c.moveToNext());
				}
			}catch (Exception e){
			}finally{
				if(c != null){
					c.close();
				}
			}
		}
		
		return count;
	}
	
	/**
	 * ネコの時計表示設定をする
	 * @param id ネコのＩＤ
	 * @param visible true：表示する
	 */
	public void setShowClock(int id, boolean visible){
		
		String where = ("_id=" + id);
		if(id == -1){
			where = null;
		}

		ContentValues values = new ContentValues();
		// Column 7 in PROJECTION; with id -1 every cat's clock is changed.
		values.put("clock", visible ? 1 : 0);
		Uri uri = NekoInfo.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		try{
			resolver.update(uri, values, where, null);
		}catch (Exception e){
			
		}
	}
	
	/**
	 * ネコの時計が表示されているか
	 * @param id ネコのＩＤ
	 * @return true：表示されている
	 */
	public boolean isShowClock(int id){
		boolean rt = false;

		String where = ("_id=" + id);
		if(id == -1){
			where = null;
		}

		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(NekoInfo.CONTENT_URI, PROJECTION, where, null, "_id ASC");
		if(c != null){
			try {
				if(c.moveToFirst()){
					// Column 7 is clock; returns false when no row matches.
					rt = c.getInt(7) == 1;
				}
			}catch (Exception e){
			}finally{
				if(c != null){
					c.close();
				}
			}
		}
		
		return rt;
	}
	
	/**
	 * 猫のアクション設定をする
	 * @param id ネコのＩＤ
	 * @param active true：アクションON
	 */
	public void setDoubleClick(int id, boolean active){
		String where = ("_id=" + id);
		if(id == -1){
			where = null;
		}

		ContentValues values = new ContentValues();
		// Column 8 in PROJECTION; update failures are swallowed.
		values.put("click", active ? 1 : 0);
		Uri uri = NekoInfo.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		try{
			resolver.update(uri, values, where, null);
		}catch (Exception e){
			
		}
	}
	
	/**
	 * 猫のアクションが設定されているか
	 * @param id ネコのＩＤ
	 * @return true：アクションON
	 */
	public boolean isDoubleClick(int id){
		boolean rt = false;

		String where = ("_id=" + id);
		if(id == -1){
			where = null;
		}

		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(NekoInfo.CONTENT_URI, PROJECTION, where, null, "_id ASC");
		if(c != null){
			try {
				if(c.moveToFirst()){
					// Column 8 is click; returns false when no row matches.
					rt = c.getInt(8) == 1;
				}
			}catch (Exception e){
			}finally{
				if(c != null){
					c.close();
				}
			}
		}
		
		return rt;
	}
	
	/**
	 * ネコの設定をする
	 * @param id ネコのＩＤ
	 * @param touchable true：触る事が可能
	 */
	public void setTouchable(int id, boolean touchable){
		String where = ("_id=" + id);
		if(id == -1){
			where = null;
		}

		ContentValues values = new ContentValues();
		// Column 11 in PROJECTION; with id -1 every cat is changed.
		values.put("touch", touchable ? 1 : 0);
		Uri uri = NekoInfo.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		try{
			resolver.update(uri, values, where, null);
		}catch (Exception e){
			
		}
	}
	
	/**
	 * 猫が触る事が可能か
	 * @param id ネコのＩＤ
	 * @return true：触る事が可能
	 */
	public boolean isTouchable(int id){
		boolean rt = false;

		String where = ("_id=" + id);
		if(id == -1){
			where = null;
		}

		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(NekoInfo.CONTENT_URI, PROJECTION, where, null, "_id ASC");
		if(c != null){
			try {
				if(c.moveToFirst()){
					// Column 11 is touch; returns false when no row matches.
					rt = c.getInt(11) == 1;
				}
			}catch (Exception e){
			}finally{
				if(c != null){
					c.close();
				}
			}
		}
		
		return rt;
	}
	
	/**
	 * ネコを追加する
	 * @param name ネコの名前
	 * @param type ネコの種類
	 * @param birthday ネコ生年月日
	 * @param visible true：表示する
	 */
	public void insertNeko(String name, String type, long birthday, boolean visible){
		
		// New rows start with hungry, mood, level and exp at 0, the clock shown, click off and
		// touch on; _id is left for the provider to assign.
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("type", type);
		values.put("birthday", birthday);
		values.put("hungry", 0);
		values.put("mood", 0);
		values.put("show", visible ? 1 : 0);
		values.put("clock", 1);
		values.put("click", 0);
		values.put("level", 0);
		values.put("exp", 0);
		values.put("touch", 1);
		Uri uri = NekoInfo.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		try{
			// A failed insert is swallowed, so the caller gets no sign that no row was added.
			resolver.insert(uri, values);
		}catch (Exception e){
			
		}
	}

	/**
	 * ネコのデータを設定する
	 * @param neko ネコ
	 * @param path ネコへのパス
	 * @return true：成功
	 */
	public boolean loadXML(Neko neko, String path){
		// Loads images as well as attributes.
		return loadXML(neko, path, true);
	}
	
	/**
	 * ネコのデータを設定する
	 * @param neko ネコ
	 * @param path ネコへのパス
	 * @param bitmapFlag 画像生成するか
	 * @return true：成功
	 */
	public boolean loadXML(Neko neko, String path, boolean bitmapFlag){
		boolean rt = false;

		if(neko != null){
			byte[] buf = FileUtil.readAsset(context, path);
			if(buf != null){
				try {
					// A parse or read error gives false; a null cat or a missing asset also leaves
					// false.
					rt = loadXML(neko, new StringReader(new String(buf)), bitmapFlag);
				} catch (XmlPullParserException e){
				} catch (IOException e){
				}
			}
		}
		
		return rt;
	}

	/**
	 * ネコのデータを生成する
	 * @param neko ネコ
	 * @param reader StringReaderオブジェクト
	 * @param bitmapFlag 画像生成するか
	 * @return true：成功
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private boolean loadXML(Neko neko, StringReader reader, boolean bitmapFlag) throws XmlPullParserException, IOException{
		
		if(neko != null){

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);

			// The cache maps an image path to its decoded bitmap, so a path repeated across states
			// is decoded once per cache.
			NekoImageCache imageCache = neko.getImageCache();

			// -1 until the first state tag; an image that appears before any state tag is stored
			// under -1.
			int status = -1;
			for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()){
				if(eventType == XmlPullParser.START_TAG){
					String name = parser.getName();

					// The root element carries no data and is skipped.
					if(name.equals("neko")){

					}else if(name.equals("pedigree")){
						neko.setPedigree(parser.nextText());
					}else if(name.equals("gender")){
						try{
							// A non-numeric gender is ignored and the previous value is kept.
							neko.setGender(Integer.parseInt(parser.nextText()));
						}catch (NumberFormatException e){
						}
					}else if(name.equals("personality")){
						neko.setPersonality(parser.nextText());
					}else if(name.equals("speed")){
						try{
							neko.setSpeed(Float.parseFloat(parser.nextText()));
						}catch (NumberFormatException e){
						}
					}else if(name.equals("neru1")){
						// End tags are not tracked, so the current state stays in force until the
						// next state tag; each image is attached to whichever state tag opened
						// last.
						status = Neko.STATE_SLEEP_1;
					}else if(name.equals("neru2")){
						status = Neko.STATE_SLEEP_2;
					}else if(name.equals("neru3")){
						status = Neko.STATE_SLEEP_3;
					}else if(name.equals("neru4")){
						status = Neko.STATE_SLEEP_4;
					}else if(name.equals("nobi")){
						status = Neko.STATE_NOBI;
					}else if(name.equals("walk-left")){
						status = Neko.STATE_WALK_LEFT;
					}else if(name.equals("walk-right")){
						status = Neko.STATE_WALK_RIGHT;
					}else if(name.equals("walk-front")){
						status = Neko.STATE_WALK_FRONT;
					}else if(name.equals("walk-front-left")){
						status = Neko.STATE_WALK_FRONT_LEFT;
					}else if(name.equals("walk-front-right")){
						status = Neko.STATE_WALK_FRONT_RIGHT;
					}else if(name.equals("walk-back")){
						status = Neko.STATE_WALK_BACK;
					}else if(name.equals("walk-back-left")){
						status = Neko.STATE_WALK_BACK_LEFT;
					}else if(name.equals("walk-back-right")){
						status = Neko.STATE_WALK_BACK_RIGHT;
					}else if(name.equals("wash-left")){
						status = Neko.STATE_WASH_LEFT;
					}else if(name.equals("wash-right")){
						status = Neko.STATE_WASH_RIGHT;
					}else if(name.equals("rolling")){
						status = Neko.STATE_ROLLING;
					}else if(name.equals("wait")){
						status = Neko.STATE_WAIT;
					}else if(name.equals("keito")){
						status = Neko.STATE_KEITO;
					}else if(name.equals("nekojarashi")){
						status = Neko.STATE_JARASHI;
					}else if(name.equals("tyoutyo")){
						status = Neko.STATE_TYOUTYO;
					}else if(name.equals("eat")){
						status = Neko.STATE_EAT;
					}else if(name.equals("catch")){
						status = Neko.STATE_MOUSE;
					}else if(name.equals("image")){
						// When bitmapFlag is false, image tags are skipped without reading their
						// text, so only attributes and states are parsed.
						if(bitmapFlag){
							boolean inverse = false;
							for(int i = 0; i < parser.getAttributeCount(); i++){
								// Only the attribute's presence matters; its value is never read,
								// so inverse="false" also counts as mirrored.
								if(parser.getAttributeName(i).equals("inverse")){
									inverse = true;
									break;
								}
							}
							String path = parser.nextText();
							
							// The cache stores the unmirrored bitmap by path, and mirroring is
							// carried by the NekoImageData flag, so plain and inverse uses share
							// one bitmap.
							Bitmap image = imageCache.get(path);
							if(image == null){
								// The one-argument loadBitmap passes false, so the cached image is
								// never flipped.
								image = loadBitmap(path);
								imageCache.put(path, image);
							}
							
							NekoImageData imgData = new NekoImageData(image, inverse);
							neko.setImageData(status, imgData);
						}
					}else if(name.equals("price")){
						// Unlike gender and speed, a non-numeric price throws
						// NumberFormatException, which the asset overload does not catch, so it
						// reaches the caller; getNekoList catches it and stops its loop.
						neko.setPrice(Integer.parseInt(parser.nextText()));
					}
				}
			}
			
			// True whenever the document is parsed to the end, even if no known tag was found.
			return true;
		}
		
		return false;
	}
	
	/**
	 * 画像を生成する
	 * @param path 画像へのパス
	 * @return 画像
	 */
	private Bitmap loadBitmap(String path){
		return loadBitmap(path, false);
	}
	
	/**
	 * 画像を生成する
	 * @param path 画像へのパス
	 * @param inverse true: 反転
	 * @return 画像
	 */
	private Bitmap loadBitmap(String path, boolean inverse){
		byte[] data = FileUtil.readAsset(context, path);
		Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);

		// The full width and height are passed to createBitmap, so the whole source is
		// transformed.
		int width = image.getWidth();
		int height = image.getHeight();

		if(inverse){
			Matrix matrix = new Matrix(); 
			// A scale of -1 on x mirrors the image horizontally; for example, a 100x80 image stays
			// 100x80 but faces the other way.
			matrix.preScale(-1.0f, 1.0f);
			
			image = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
		}
		
		return image;
	}

	/**
	 * 画像を生成する
	 * @param context アプリケーションのコンテキスト
	 * @param path 画像のパス
	 * @param enlarge true: 1.5倍に拡大
	 * @return 画像
	 */
	public static Bitmap loadBitmap(Context context, String path, boolean enlarge){
		// Unlike the instance loadBitmap, the flag scales by 1.5 instead of mirroring. For
		// example, a 100x80 image becomes 150x120.
		byte[] data = FileUtil.readAsset(context, path);
		Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
		
		int width = image.getWidth();
		int height = image.getHeight();
		
		if(enlarge){
			Matrix matrix = new Matrix(); 
			matrix.preScale(1.5f, 1.5f);
			
			image = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
		}
		
		return image;
	}

    /**
     * Column order fixes the cursor indexes used throughout: 0 _id, 1 type, 2 name, 3 birthday, 4
     * hungry, 5 mood, 6 show, 7 clock, 8 click, 9 level, 10 exp, 11 touch.
     */
    private static final String[] PROJECTION = new String[] {
	    "_id",
	    "type",
	    "name",
	    "birthday",
	    "hungry",
	    "mood",
	    "show",
	    "clock",
	    "click",
	    "level",
	    "exp",
	    "touch"
	};
}
