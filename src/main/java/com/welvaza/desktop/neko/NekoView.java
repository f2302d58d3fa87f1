/*
 * Draws every visible cat, their food dishes and a single mouse on a view sized to the display,
 * and drives their animation. createNeko or updateNeko fill the cat list from the manager and
 * start each newly loaded cat at the screen centre. Each draw lets the cats think, sorts them by
 * y, paints them with any exclamation mark and clock, advances dishes and the mouse, then posts a
 * delayed message whose handler invalidates the view again. That loop runs until removeUpdateEvent
 * or dispose drops the pending message.
 */
package com.welvaza.desktop.neko;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welvaza.desktop.clock.Clock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ネコの表示を担当するクラス。
 */
public class NekoView extends ViewGroup {
  private static final String TAG = "NEKO";
  private static final boolean DEBUG = false;

  private static final int MSG_INVALIDATE = 1234;

  /**
   * Any message only invalidates the view, which leads to another draw; draw ends by posting the
   * next message, so the two form the animation loop.
   */
  private final Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      invalidate();
    }
  };

  private NekoManager mgr;

  /** 猫のリスト */
  private List<Neko> nekos;

  private DesktopNekoService service;

  private final Paint paint = new Paint();

  /** 表示中の皿のリスト */
  private List<NekoDish> dishes = new ArrayList<NekoDish>();

  private Mouse mouse;

  private final WindowManager winMgr;

  private Bitmap exclamationBmp;

  /**
   * Orders cats by ascending y, so cats whose feet are lower on screen are drawn later and appear
   * in front; equal y returns 0 and the stable sort keeps their order.
   */
  private Comparator<Neko> comparator = new Comparator<Neko>() {
    @Override
    public int compare(Neko o1, Neko o2) {
      float a = o2.y - o1.y;
      if (a < 0) {
        return 1;
      } else if (a > 0) {
        return -1;
      }
      return 0;
    }
  };

  /**
   * Half the size of the base front image, measured once in the constructor: a 128 by 96 image
   * gives 64 and 48.
   */
  public int nekoW;
  public int nekoH;

  private int dispW;
  private int dispH;

  private int centerX;
  private int centerY;

  private Clock clock;

  public NekoView(DesktopNekoService service, NekoManager mgr) {
    super(service);
    this.service = service;
    this.mgr = mgr;

    Bitmap bitmap = mgr.getImage("character/black/base/base_front.png");
    this.nekoW = bitmap.getWidth() / 2;
    this.nekoH = bitmap.getHeight() / 2;

    exclamationBmp = BitmapFactory.decodeResource(service.getResources(), R.drawable.neko_exclamation_point);

    winMgr = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);

    setScreenSize();

    clock = new Clock(service);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // nothing to do.
  }

  /**
   * The measured size is always replaced by the display size read in setScreenSize, whatever the
   * parent's specs ask for.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(dispW, dispH);
  }

  /**
   * The centre is integer half the display, so 720 by 1280 gives 360 and 640; every newly loaded
   * cat starts there.
   */
  public void setScreenSize() {
    dispW = winMgr.getDefaultDisplay().getWidth();
    dispH = winMgr.getDefaultDisplay().getHeight();

    centerX = dispW / 2;
    centerY = dispH / 2;

    // サイズ変更を通知
    requestLayout();
  }

  /**
   * Expects createNeko to have filled the list; only cats past the right or bottom edge are moved.
   */
  public void changeOrientation() {
    setScreenSize();

    for (int i = 0; i < nekos.size(); i++) {
      Neko neko = nekos.get(i);
      neko.setDisplaySize();
      // 画面の外にネコがいる場合、新しい場所に移動させる。
      if (neko.x > dispW - (neko.width / 2) || neko.y > dispH - (neko.height / 2)) {
        neko.random();
      }
    }
  }

  public List<Neko> getNekoList() {
    return nekos;
  }

  /**
   * ネコの生成。表示するネコの画像を読み込み、画面中心から動かし始める。
   */
  public void createNeko() {
    // Replaces the list wholesale; hidden cats stay in it unloaded, so updateNeko can load them if
    // they become visible.
    nekos = mgr.getNekoList(service, false);
    for (int i = 0; i < nekos.size(); i++) {
      Neko neko = nekos.get(i);
      neko.setDisplaySize();

      if (neko.isVisible()) {
        mgr.loadXML(neko, neko.getType());
        if (neko.isTouchable()) {
          neko.setTouchView();
        }

        // XMLの読み込み後に画像のサイズを取得
        neko.width = neko.getImageData().getWidth();
        neko.height = neko.getImageData().getHeight();

        // ネコの初期表示位置を画面中心に設定し、ランダムな動作を開始する
        neko.x = centerX;
        neko.y = centerY;
        neko.random();
      }
    }
  }

  /**
   * ネコの情報の更新。設定の変更を反映し、非表示になったネコは解放する。
   */
  public void updateNeko() {
    // ネコが追加されている場合はそれを読み込む
    if (nekos.size() != mgr.getNekoCount()) {
      // A count mismatch triggers a merge by id: cats from a fresh manager list whose id is not
      // yet present are appended, so existing cats keep their state and position, and none are
      // removed here.
      List<Neko> n = mgr.getNekoList(service, false);
      for (int i = 0; i < n.size(); i++) {
        Neko neko = n.get(i);
        boolean result = true;
        for (int j = 0; j < nekos.size(); j++) {
          if (neko.getId() == nekos.get(j).getId()) {
            result = false;
            break;
          }
        }
        if (result) {
          nekos.add(neko);
        }
      }
    }

    // Every cat rereads its settings; hidden ones are disposed yet stay in the list, and a visible
    // cat without a bitmap is loaded and restarted from the centre.
    for (int i = 0; i < nekos.size(); i++) {
      Neko neko = nekos.get(i);
      neko.setDisplaySize();
      mgr.getNekoInfo(neko, neko.getId());

      if (neko.isVisible()) {
        if (!neko.hasBitmap()) {
          mgr.loadXML(neko, neko.getType());
          if (neko.isTouchable()) {
            neko.setTouchView();
          }

          // XMLの読み込み後に画像のサイズを取得
          neko.width = neko.getImageData().getWidth();
          neko.height = neko.getImageData().getHeight();

          // ネコの初期表示位置を画面中心に設定し、ランダムな動作を開始する
          neko.x = centerX;
          neko.y = centerY;
          neko.random();
        } else {
          // An already loaded cat only follows a change of its touchable setting.
          if (neko.isTouchable()) {
            neko.setTouchView();
          } else {
            neko.removeTouchView();
          }
        }
      } else {
        neko.dispose();
      }
    }

    invalidate();
  }

  /**
   * ネコのイベントをポスト
   *
   * @param delay 遅延時間 ms
   */
  public void postUpdateEvent(int delay) {
    // While a message is pending, later calls are dropped even with a shorter delay, so at most
    // one invalidation is queued.
    if (!handler.hasMessages(MSG_INVALIDATE)) {
      handler.sendEmptyMessageDelayed(MSG_INVALIDATE, delay);
    }
  }

  /**
   * 全てのネコのイベントを解除
   */
  public void removeUpdateEvent() {
    handler.removeMessages(MSG_INVALIDATE);
  }

  /**
   * 皿を置く。
   */
  public void putDish(Neko neko) {
    // Each cat holds at most one dish; calls while it has one do nothing.
    if (neko.hasNekoDish() == false) {
      NekoDish dish = new NekoDish(service);
      dish.setNeko(neko);
      neko.setNekoDish(dish);
      dishes.add(dish);
    }
  }

  public void putMouse(Neko neko) {
    // One mouse exists for the whole view; while it lives, calls for other cats are ignored.
    if (mouse == null) {
      mouse = new Mouse(service);
      mouse.setNeko(neko);
      neko.setMouse(mouse);
    }
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);

    if (nekos == null) {
      return;
    }

    paint.setStyle(Paint.Style.FILL);
    paint.setAntiAlias(true);

    // The next frame delay is the smallest think result among visible cats, capped at 200 ms:
    // results 50 and 300 give 50.
    int sleep = 200;
    for (int i = 0; i < nekos.size(); i++) {
      Neko neko = nekos.get(i);
      if (neko.isVisible()) {
        int s = neko.think();
        if (s < sleep) {
          sleep = s;
        }
      }
    }

    Collections.sort(nekos, comparator);
    Matrix matrix = new Matrix();
    for (int i = 0; i < nekos.size(); i++) {
      Neko neko = nekos.get(i);
      if (neko.isVisible()) {
        NekoImageData imgData = neko.getImageData();
        if (imgData != null) {
          // Cat coordinates mark the image's bottom centre: x 300, width 100, y 500, height 80 put
          // the top-left corner at 250, 420.
          int x = (int) (neko.x - (neko.width / 2));
          int y = (int) (neko.y - neko.height);

          matrix.reset();
          // Scaling by -1 puts the bitmap left of the origin, so the image width is added back
          // before translating and the flipped image covers the same span.
          if (imgData.isInverse()) {
            matrix.preScale(-1, 1);
            x += imgData.getWidth();
          }
          matrix.postTranslate(x, y);
          canvas.drawBitmap(imgData.getBitmap(), matrix, paint);

          if (neko.isExclamationPoint()) {
            canvas.drawBitmap(exclamationBmp, x + (exclamationBmp.getWidth() / 2), y - 10, paint);
          }
        }
        if(neko.isVisibleClock()){
          int x = (int) (neko.x - (neko.width / 2));
          int y = (int) (neko.y - neko.height);

          // Centres a clock taken as 80 px wide over the cat: a 120 px cat shifts it 20 px right.
          x += (neko.width - 80) / 2;

          // Cats in the upper half get the clock under their feet, the others 30 px above their
          // head.
          if (y < centerY) {
            y += neko.height;
          } else {
            y -= 30;
          }

          clock.draw(canvas, x, y);
        }
      }
    }

    for (int i = 0; i < dishes.size(); i++) {
      final NekoDish dish = dishes.get(i);
      // True means the dish is finished; removal is posted to run after this frame so the list is
      // not changed while it is walked.
      boolean ret = dish.execute();
      if (ret) {
        post(new Runnable() {
          @Override
          public void run() {
            dish.dispose();
            dishes.remove(dish);
          }
        });
      } else {
        // 皿の表示
        Bitmap b = dish.getBitmap();
        if (b != null) {
          int x = (int) (dish.getX() - (dish.getWidth() / 2)) - 4;
          int y = (int) dish.getY() + 4;
          canvas.drawBitmap(b, x, y, paint);
        }
      }
    }

    if (mouse != null) {
      // As with dishes, a finished mouse is released and cleared in a posted runnable, so mouse
      // stays non-null for the rest of this draw.
      boolean ret = mouse.execute();

      if (ret) {
        // 消滅
        post(new Runnable() {
          @Override
          public void run() {
            mouse.dispose();
            mouse = null;
          }
        });
      } else {
        // ネズミ表示
        Bitmap b = mouse.getBitmap();
        if (b != null) {
          int x = (int) (mouse.getX() - (mouse.getWidth() / 2));
          int y = (int) mouse.getY();
          canvas.drawBitmap(b, x, y, paint);
        }
      }
    }

    postUpdateEvent(sleep);
  }

  /**
   * ネコの解放。動作を停止させ、リソースの解放を行う。
   */
  public void dispose() {
    // Pending messages go first so no further draw is queued; nekos becomes null, which draw
    // checks for.
    removeUpdateEvent();
    for (int i = 0; i < nekos.size(); i++) {
      nekos.get(i).dispose();
    }
    nekos.clear();
    nekos = null;
    for (int i = 0; i < dishes.size(); i++) {
      dishes.get(i).dispose();
    }
    dishes.clear();
    if (mouse != null) {
      mouse.dispose();
      mouse = null;
    }
  }

}
