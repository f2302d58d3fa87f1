/*
 * Wraps the Tapjoy SDK for one context: init connects once and fetches the point total, award adds
 * points and buy spends them, each storing the total the SDK reports in a cached field. Results
 * reach callers asynchronously through the three listener interfaces as OK or NG with an error
 * message. show opens the offer wall. award, buy and show go straight to the SDK instance and do
 * not consult the connect flag.
 */
package com.welvaza.desktop.neko;

import android.content.Context;
import android.util.Log;

import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.Hashtable;

/**
 * Tapjoyの管理クラス
 *
 */
public class TapjoyManager {
  private static final String TAG = "tapjoy";
  private static final boolean DEBUG = false;

  private static final String APP_ID = "YOUR_TAPJOY_APP_ID";
  private static final String SCERET_KEY = "YOUR_TAPJOY_SECRET_KEY";

  /**
   * Result codes passed to every listener: OK on success, NG on any failure.
   */
  public static final int OK = 1;
  public static final int NG = 2;

  private boolean connectTapjoyFlag;
  /**
   * Last point total reported by the SDK; stays 0 until a fetch, award or spend succeeds.
   */
  private int currency;
  private Context context;

  public TapjoyManager(Context context) {
    this.context = context;
  }

  public void init(final TapjoyListener listener) {
    // The flag is set as soon as a connect is requested and cleared if it fails. While it is set,
    // later calls skip the connect and only fetch points.
    if (!connectTapjoyFlag) {
      connectTapjoyFlag = true;

      Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
      // The connect call returns at once; on success the SDK callback continues in initInternal,
      // so the listener fires only after points arrive.
      TapjoyConnect.requestTapjoyConnect(context, APP_ID, SCERET_KEY, connectFlags, new TapjoyConnectNotifier() {
        @Override
        public void connectSuccess() {
          initInternal(listener);
        }

        @Override
        public void connectFail() {
          connectTapjoyFlag = false;
          if (listener != null) {
            // A failed connect ends here. initInternal is not called, so the cached currency is
            // not updated; the next init connects again.
            listener.onTapjoyInit(NG, "Failed to connect to tapjoy.");
          }
        }
      });
    } else {
      initInternal(listener);
    }
  }

  private void initInternal(final TapjoyListener listener) {
    // On success the cached total is replaced and the listener gets OK with a null message; on
    // failure the cache keeps its old value and the listener gets NG with the SDK's error text.
    TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier() {
      @Override
      public void getUpdatePoints(String currencyName, int pointTotal) {
        setCurrency(pointTotal);

        if (listener != null) {
          listener.onTapjoyInit(OK, null);
        }
      }

      @Override
      public void getUpdatePointsFailed(String error) {
        // 失败时的处理
        if (listener != null) {
          listener.onTapjoyInit(NG, error);
        }
      }
    });

    TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(new TapjoyEarnedPointsNotifier() {
      @Override
      public void earnedTapPoints(int amount) {
      }
    });
  }

  public Context getContext() {
    return context;
  }

  public void setCurrency(int currency) {
    this.currency = currency;
  }

  public int getCurrency() {
    return currency;
  }

  /**
   * Tapjoyのオファーを表示する。
   */
  public void show() {
    try {
      // Any exception from the SDK is logged and not rethrown, so callers never see a failure
      // here.
      TapjoyConnect.getTapjoyConnectInstance().showOffers();
    } catch (Exception e) {
      Log.e(TAG, "", e);
    }
  }

  public void award(int value, final TapjoyAwardListener listener) {
    // The reported total overwrites the cache rather than adding value to it: if the SDK reports
    // 120 after awarding 20 to 100, the cache becomes 120.
    TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(value, new TapjoyAwardPointsNotifier() {
      @Override
      public void getAwardPointsResponse(String currencyName, int pointTotal) {
        setCurrency(pointTotal);

        if (listener != null) {
          listener.onAward(OK, null);
        }
      }

      @Override
      public void getAwardPointsResponseFailed(String error) {
        // error handling
        if (listener != null) {
          listener.onAward(NG, error);
        }
      }
    });
  }

  public void buy(int value, final TapjoyBuyListener listener) {
    // Works like award: the total reported after the spend replaces the cache, and on failure the
    // cache is left as it was.
    TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(value, new TapjoySpendPointsNotifier() {
      @Override
      public void getSpendPointsResponse(String currencyName, int pointTotal) {
        setCurrency(pointTotal);

        if (listener != null) {
          listener.onBuy(OK, null);
        }
      }

      @Override
      public void getSpendPointsResponseFailed(String error) {
        // Error handler
        if (listener != null) {
          listener.onBuy(NG, error);
        }
      }
    });
  }

  /////////////////////////////////////////////////////////////////////
  // Listener

  public interface TapjoyListener {
    /**
     * ret is OK or NG; errorMessage is null whenever ret is OK.
     */
    void onTapjoyInit(int ret, String errorMessage);
  }

  public interface TapjoyAwardListener {
    void onAward(int ret, String errorMessage);
  }

  public interface TapjoyBuyListener {
    void onBuy(int ret, String errorMessage);
  }
}
