/*
 * Drives one desktop cat sprite: each think() call runs the behavior picked by baseState (normal
 * wandering, walking to a dish and eating, or chasing a mouse), moves x and y, then advances the
 * animation frame from per-state frame lists. Behavior is a state machine over the STATE_
 * constants, where walk() sets a heading plus a state to enter on arrival, and index counts down
 * the ticks left in a resting state. Touch input through onTouch() or onTouchEvent() can start
 * drags, walks, play animations or service menus. Other cats from the service's list are checked
 * to avoid overlapping. Until setImageData() has supplied frames, think() only returns MIN_TIME.
 */
package com.welvaza.desktop.neko;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * ねこクラス.
 *
 */
public class Neko extends NekoBase {
    private static final String TAG = "Neko";

    /** デバッグ. */
    private static final boolean DEBUG = false;

    /** ベース状態. */
    public static final int BASE_STATE_NORMAL = 0;
    /**
     * baseState takes one of these values and selects the think routine in thinkInternal().
     */
    public static final int BASE_STATE_EAT = 1;
    public static final int BASE_STATE_CHASE = 2;

    /** ねこ（雄）. */
    public static final int GENDER_MALE = 0;
    /** ねこ（雌）. */
    public static final int GENDER_FEMALE = 1;

    /** 状態. */
    public static final int STATE_SLEEP_1 = 0;
    /**
     * The four sleep states are 0 to 3 and contiguous, and isVisibleClock() relies on every
     * sleeping state being at most STATE_SLEEP_4.
     */
    public static final int STATE_SLEEP_2 = 1;
    public static final int STATE_SLEEP_3 = 2;
    public static final int STATE_SLEEP_4 = 3;
    public static final int STATE_NOBI = 4;
    public static final int STATE_WALK_LEFT = 5;
    public static final int STATE_WALK_RIGHT = 6;
    public static final int STATE_WALK_FRONT = 7;
    public static final int STATE_WALK_BACK = 8;
    public static final int STATE_WALK_BACK_LEFT = 9;
    public static final int STATE_WALK_BACK_RIGHT = 10;
    public static final int STATE_WALK_FRONT_LEFT = 11;
    public static final int STATE_WALK_FRONT_RIGHT = 12;
    public static final int STATE_WAIT = 13;
    public static final int STATE_KEITO = 14;
    public static final int STATE_JARASHI = 15;
    public static final int STATE_TYOUTYO = 16;
    public static final int STATE_EAT = 17;
    public static final int STATE_MOUSE = 18;
    public static final int STATE_WASH_LEFT = 19;
    public static final int STATE_WASH_RIGHT = 20;
    public static final int STATE_ROLLING = 21;

    /**
     * Value given to exclamation when a chase starts; think() lowers it by one per tick, and
     * thinkChase waits until it is below 5 before heading for the mouse.
     */
    public static final int EXCLAMATION_COUNT = 10;

    /** 最小のthinkの間隔. */
    static final public int MIN_TIME = 200;

    /** タッチ座標認識箇所. */
    static final public int TOUCH_VIEW_WIDTH = 90;
    /**
     * Passed with the service to the base constructor; think() and drag() keep the touch area
     * positioned 45 pixels above the cat's y.
     */
    static final public int TOUCH_VIEW_HEIGHT = 90;

    /**
     * isDoubleClick gates onDobuleTap(); isTouchable is only stored and read through its accessors
     * here.
     */
    protected boolean isDoubleClick = false;
    protected boolean isTouchable = false;

    /** 外見的な状態とインデックス. */
    protected int state = STATE_SLEEP_1;      // 今の状態.
    /**
     * nextState is entered when a walk arrives at nextX and nextY.
     */
    protected int nextState = STATE_SLEEP_1;  // 次の状態.

    protected float nextX;       // これからいく座標(X)
    protected float nextY;       // これからいく座標(Y)
    protected float dx = 8;
    /**
     * dx and dy are the per-tick step of length speed, recomputed by setNextPos() and nextStep();
     * direction holds that heading in radians from atan2, with screen y growing downward.
     */
    protected float dy = 8;
    protected float speed = 8;
    protected double direction = 0.00d;

    /**
     * Ticks left in the current resting or playing state; the think routines decrement it and pick
     * the next behavior once it reaches 0 or less.
     */
    protected int index = 0;

    private final Random rnd = new Random();
    /**
     * Time of the previous onTouchEvent() call, used to detect a second touch within 200 ms.
     */
    private long lastTouchTime = 0;

    /** 画像データ. */
    private SparseArray<List<NekoImageData>> bitmaps = new SparseArray<List<NekoImageData>>();
    /**
     * bitmaps maps a state to its frames in the order they were added; imageCache is only exposed
     * and disposed here.
     */
    private NekoImageCache imageCache = new NekoImageCache();

    /** ねこの状態. */
    private int dishCnt;
    /**
     * Last dish position seen by findDish(); -1 forces a fresh walk. dishCnt counts eating ticks
     * for the bobbing motion, and targetX and targetY play the same role as dishX and dishY for
     * the mouse.
     */
    private float dishX;
    private float dishY;
    private float targetX;
    private float targetY;

    private int startX;
    /**
     * Last touch point: onTouch() stores the raw down position, while onTouchEvent() stores y
     * shifted by half the height so that onDobuleTap() can compare against it.
     */
    private int startY;

    /** マウス. */
    private Mouse mouse;

    /** ドラッグ. */
    private boolean dragNeko = false;

    /** おやつ. */
    private NekoDish dish;

    /** お腹の減り具合（0:満腹　100:最高に腹ペコ）. */
    protected int hungry;

    /** 機嫌. */
    protected int mood;

    /** 誕生日. */
    protected long birthday;

    /** レベル. */
    protected int level;

    /** 経験値. */
    protected int exp;

    /** 購入価格. */
    protected int price;

    /**
     * check() ignores invisible cats, so they never block others.
     */
    protected boolean visible;
    protected boolean visibleClock;

    /** アニメーション. */
    private long lastAnimTime;
    /**
     * animCount indexes the current state's frame list; animTime accumulates milliseconds since
     * the last frame advance.
     */
    private int animCount;
    private long animTime;
    protected int baseState = BASE_STATE_NORMAL;
    /**
     * Surprise countdown; isExclamationPoint() reports it while above zero.
     */
    private int exclamation;

    /** ねこに関する情報. */
    protected int id;
    protected String name;
    protected String type;
    protected String pedigree;
    protected int gender;
    protected String personality;

    /** keito用. */
    private float backWidth;

    public Neko(Context context) {
    }

    public Neko(DesktopNekoService service) {
        super(service, TOUCH_VIEW_WIDTH, TOUCH_VIEW_HEIGHT);

        lastAnimTime = System.currentTimeMillis();
        // Starting at construction time means a tap released within 200 ms of creation already
        // opens the menu in onTouch().
        lastTapUpTime = lastAnimTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPedigree() {
        return pedigree;
    }

    public void setPedigree(String pedigree) {
        this.pedigree = pedigree;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPersonality() {
        return personality;
    }

    public void setPersonality(String personality) {
        this.personality = personality;
    }

    public void setSpeed(float sp) {
        speed = sp;
    }

    public int getHungry() {
        return hungry;
    }

    public void setHungry(int hungry) {
        this.hungry = hungry;
    }

    public int getMood() {
        return mood;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisibleClock() {
        // The clock shows only in the four sleep states.
        if (state > STATE_SLEEP_4) return false;
        return visibleClock;
    }

    public void setVisibleClock(boolean visibleClock) {
        this.visibleClock = visibleClock;
    }

    /**
     * ダブルタップ/シングルタップを設定する.
     *
     * @param click ダブルタップならtrue、シングルタップならfalse.
     */
    public void setDoubleClick(boolean click) {
        this.isDoubleClick = click;
    }

    public boolean isDoubleClick() {
        return isDoubleClick;
    }

    public void setTouchable(boolean touchable) {
        this.isTouchable = touchable;
    }

    public boolean isTouchable() {
        return isTouchable;
    }

    public void setImageData(int state, NekoImageData bitmap) {
        List<NekoImageData> list = bitmaps.get(state);
        if (list == null) {
            list = new ArrayList<NekoImageData>();
            bitmaps.put(state, list);
        }
        // Frames are appended in call order, which becomes animation order; duplicates are kept.
        list.add(bitmap);
    }

    public NekoImageData getImageData() {
        NekoImageData data = null;
        List<NekoImageData> list = bitmaps.get(state);
        if (list != null) {
            // A state change can leave animCount past the end of a shorter list, so it wraps to 0;
            // a state with no frames yields null.
            if (animCount >= list.size()) {
                animCount = 0;
            }
            data = list.get(animCount);
        }
        return data;
    }

    private Bitmap getSleepBitmap() {
        List<NekoImageData> list = bitmaps.get(STATE_SLEEP_1);
        // The sleep state's first frame sizes the corner targets in random().
        return (list == null) ? null : list.get(0).getBitmap();
    }

    public int getAnimCount() {
        return animCount;
    }

    public void setNekoDish(NekoDish dish) {
        this.dish = dish;
    }

    public boolean hasNekoDish() {
        return (dish != null);
    }

    public boolean isExclamationPoint() {
        return exclamation > 0;
    }

    /**
     * 状態を考えます。
     */
    public int think() {
        // Nothing moves or animates until at least one frame list exists.
        if (hasBitmap() == false) return MIN_TIME;

        if (exclamation > 0) {
            exclamation--;
        }

        // Used only if thinkInternal() throws; the finally block still advances the animation
        // before the exception propagates.
        int time = 100;
        try {
            time = thinkInternal();
        } finally {
            List<NekoImageData> list = bitmaps.get(state);

            long t = System.currentTimeMillis();
            long dt = t - lastAnimTime;
            // Elapsed time is capped at 200 ms so a long pause advances at most one frame: with
            // time 220 and animTime 150, a capped 200 gives 350, one frame forward and 130 carried
            // over.
            if (dt > 200) {
                dt = 200;
            }
            animTime += dt;
            if (animTime > time) {
                animCount++;
                animCount %= list.size();
                animTime -= time;
            }
            if (animCount >= list.size()) {
                animCount = 0;
            }
            // Width and height follow the current frame, so check(), isHit() and the corner
            // targets match what is drawn.
            width = list.get(animCount).getWidth();
            height = list.get(animCount).getHeight();
            lastAnimTime = t;

            // タッチ領域の移動
            if (touchView != null) {
                final int TOUCH_OFFSET_Y = 45;
                moveTouch((int) x, (int) (y - TOUCH_OFFSET_Y));
            }
        }
        return time;
    }

    public int thinkInternal() {
        // Subclasses can override this to replace all three behaviors while think() still handles
        // animation.
        switch (baseState) {
        case BASE_STATE_EAT:
            return thinkEat();
        case BASE_STATE_CHASE:
            return thinkChase();
        case BASE_STATE_NORMAL:
            return thinkNormal();
        default:
            // does not happen.
            Log.w(TAG, "illegal base state: " + baseState);
            return thinkNormal();
        }
    }

    /**
     * マウス.
     *
     * @param mouse
     */
    public void setMouse(Mouse mouse) {
        this.mouse = mouse;
    }

    private void findMouse() {
        // Re-targets only when the mouse has moved. updateBaseState() sets targetX and targetY to
        // -1 so the first call always walks.
        if (targetX != mouse.getX() || targetY != mouse.getY()) {
            // Aims at the mouse's x and its vertical middle.
            int xx = (int) mouse.getX();
            int yy = (int) (mouse.getY() + mouse.getHeight() / 2);
            walk(Neko.STATE_MOUSE, xx, yy);

            targetX = mouse.getX();
            targetY = mouse.getY();
        }
    }

    /**
     * マウスの捕獲可能範囲か.
     */
    private boolean isRangeMouse() {
        // The mouse must lie more than 20 pixels inside every screen edge; reach is then 250
        // pixels for a sleeping cat and 400 otherwise, compared as squared distances, so a mouse
        // 300 pixels away draws an awake cat but not a sleeping one.
        if (20 < mouse.getX() && mouse.getX() < dispW - 20 && 20 < mouse.getY() && mouse.getY() < dispH - 20) {
            int dx = (int) (mouse.getX() - x);
            int dy = (int) (mouse.getY() - y);
            int dist = dx * dx + dy * dy;
            switch (state) {
                case STATE_SLEEP_1:
                case STATE_SLEEP_2:
                case STATE_SLEEP_3:
                case STATE_SLEEP_4:
                    return dist < 250 * 250;
                default:
                    return dist < 400 * 400;
            }
        }
        return false;
    }

    // マウスチェイス
    private int thinkChase() {

        // Losing the mouse or its leaving range ends the chase and sends the cat to a random
        // corner.
        if (mouse == null || !isRangeMouse()) {
            // マウスが範囲外に
            shiftNormal();
            return 100;
        }

        switch (state) {
        // チェイス
        case STATE_WALK_RIGHT:
        case STATE_WALK_LEFT:
        case STATE_WALK_FRONT:
        case STATE_WALK_BACK:
        case STATE_WALK_BACK_LEFT:
        case STATE_WALK_BACK_RIGHT:
        case STATE_WALK_FRONT_LEFT:
        case STATE_WALK_FRONT_RIGHT:
            // マウスを探す.
            findMouse();

            // Steps straight along the dx and dy set by setNextPos(), without the avoidance that
            // nextStep() applies.
            x += dx;
            y += dy;

            // マウスに接近したら捕まえる.
            if (isNear(x, y, nextX, nextY)) {
                x = nextX;
                y = nextY;
                // nextState is STATE_MOUSE from findMouse(), so the next tick takes the caught
                // branch.
                state = nextState;
                mouse.catchMouse();
            }
            break;
        case STATE_WAIT:
            // 驚きが収まったらマウスを捉える.
            if (exclamation < 5) {
                findMouse();
            }
            break;
        case STATE_MOUSE:
            // 捕まえた.
            shiftNormal();
            mouse.delete();
            mouse = null;
            break;
        }

        return 100;
    }

    private void findDish() {
        // updateBaseState() sets dishX and dishY to -1 so the first call always walks. A moved dish
        // also restarts the bob counter.
        if (dishX != dish.getX() || dishY != dish.getY()) {
            int xx = (int) dish.getX();
            // Aims at the dish's x and its bottom edge.
            int yy = (int) (dish.getY() + dish.getHeight());
            walk(Neko.STATE_EAT, xx, yy);

            dishX = dish.getX();
            dishY = dish.getY();
            dishCnt = 0;
        }
    }

    // お皿へ移動している時
    private int thinkEat() {
        // Leaves the eating behavior when the dish is gone or its food is 0.
        if (dish == null || dish.getFood() == 0) {
            // お皿が消えたかおやつが食い尽くされた
            shiftNormal();
            return 100;
        }

        findDish();

        switch (state) {
        // お皿へ移動
        case STATE_WALK_RIGHT:
        case STATE_WALK_LEFT:
        case STATE_WALK_FRONT:
        case STATE_WALK_BACK:
        case STATE_WALK_BACK_LEFT:
        case STATE_WALK_BACK_RIGHT:
        case STATE_WALK_FRONT_LEFT:
        case STATE_WALK_FRONT_RIGHT:
            // 次の位置に移動
            nextStep();

            if (isNear(x, y, nextX, nextY)) {
                x = nextX;
                y = nextY;
                state = nextState;
            }
            break;

        // おやつを食べます
        case STATE_EAT:
            // Bobs 5 pixels down at counts 0 mod 4 and back up at 2 mod 4, so y returns to its
            // start every four ticks: counts 4, 6 and 8 give +5, -5, +5.
            dishCnt++;
            if (dishCnt % 4 == 0) {
                y = y + 5;
            } else if (dishCnt % 4 == 2) {
                y = y - 5;
            }

            dish.eat(1);
            // One unit of food per tick, down to 0.
            if (hungry > 0) {
                hungry--;
            }
            break;

        default:
            // 立ち止まっている
            index--;
            if (index <= 0) random();
            return 220;
        }

        return 100;
    }

    /**
     * まったり状態.
     */
    private int thinkNormal() {
        // Runs first so hunger rises and a dish or nearby mouse can switch baseState; the rest of
        // this tick still runs the normal switch below.
        updateBaseState();

        switch (state) {
        // 寝る
        case STATE_SLEEP_1:
        case STATE_SLEEP_2:
        case STATE_SLEEP_3:
        case STATE_SLEEP_4:
            index--;
            if (index <= 0) {
                // On waking, 40 percent stretch, then 40 percent of the rest roll (24 percent
                // overall), and the remaining 36 percent walk to a corner.
                if (rnd.nextInt(100) < 40) {
                    nobi();
                    return 220;
                }
                if (rnd.nextInt(100) < 40) {
                    rolling();
                    return 220;
                }
                random();
            }
            return 220;

        // 背伸び
        case STATE_NOBI:
            index--;
            if (index <= 0) {
                sleep();
            }
            return 220;

        // 歩く
        case STATE_WALK_LEFT: // 左
        case STATE_WALK_RIGHT: // 右
        case STATE_WALK_FRONT: // 下
        case STATE_WALK_BACK: // 上
        case STATE_WALK_BACK_LEFT: // 左上
        case STATE_WALK_BACK_RIGHT: // 右上
        case STATE_WALK_FRONT_LEFT: // 左下
        case STATE_WALK_FRONT_RIGHT: // 右下
            nextStep();
            if (isNear(x, y, nextX, nextY)) {
                x = nextX;
                y = nextY;
                state = nextState;

                // 入力待機 or つ丸まり
                if (state == STATE_WAIT) {
                    // Arrival replaces the index that walk() set: waiting lasts 20 to 99 ticks,
                    // washing 16 to 31, anything else 150 to 399.
                    index = random(20, 100);
                } else if (state == STATE_WASH_LEFT || state == STATE_WASH_RIGHT) {
                    index = random(16, 32);
                } else {
                    index = random(150, 400);
                }
            }
            break;

        case STATE_ROLLING:
            index--;
            if (index <= 0) {
                random();
            }
            return 220;

        // 入力待機
        case STATE_WAIT:
            index--;
            if (index <= 0) {
                random();
            }
            return 220;

        // つ丸まり
        case STATE_WASH_LEFT:
        case STATE_WASH_RIGHT:
            index--;
            if (index <= 0) {
                sleep();
            }
            return 220;

        case STATE_KEITO:
            index--;
            if (index <= 0) {
                // Undoes the leftward shift keito() applied before walking away.
                x += backWidth;
                random();
            }
            return 200;

        // 猫じゃらし
        case STATE_TYOUTYO:
        case STATE_JARASHI:
            index--;
            if (index <= 0) {
                random();
            }
            return 200;

        // おやつ
        case STATE_EAT:
            // An eating state left over under normal baseState is abandoned for a corner walk.
            random();
        }

        return 100;
    }

    /**
     * 障害物を回避して次のステップに行く.
     */
    private void nextStep() {
        List<Neko> list = service.getNekoList();
        // Without a cat list the cat does not move this tick.
        if (list == null) return;

        float mx = nextX - x;
        float my = nextY - y;
        double theta = Math.atan2(my, mx);
        dx = (float) (speed * Math.cos(theta));
        dy = (float) (speed * Math.sin(theta));
        direction = theta;

        float nx = x + dx;
        float ny = y + dy;

        // For each other cat whose box contains the next point, the heading becomes the straight
        // one minus 45 degrees; the turn always starts from direction, so several blockers still
        // give one 45-degree turn, and the turned point is checked only against cats later in the
        // list.
        for (int i = 0; i < list.size(); i++) {
            Neko neko = list.get(i);
            if (neko == this) continue;
            if (neko.check(nx, ny)) {
                // The constant is pi divided by 4.
                theta = direction - 0.78539816339744830961566084581988d; // 45度
                dx = (float) (speed * Math.cos(theta));
                dy = (float) (speed * Math.sin(theta));
                nx = x + dx;
                ny = y + dy;
            }
        }

        x = nx;
        y = ny;
    }

    /**
     * 指定座標に他のオブジェクトが居ないかチェック.
     *
     * @return 他のオブジェクトが居る場合はtrue.
     */
    private boolean isOccupied(float x, float y) {
        // Same box test as nextStep(), over every cat except this one.
        List<Neko> list = service.getNekoList();
        if (list == null) return false;

        for (int i = 0; i < list.size(); i++) {
            Neko neko = list.get(i);
            if (neko == this) continue;
            if (neko.check(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 指定座標に自分のオブジェクトが居ないかチェック.
     *
     * @return オブジェクトが居る場合はtrue.
     */
    private boolean check(float ex, float ey) {
        // Box centered on x and y with the current frame's size, bounds inclusive.
        return (isVisible()
                && (x - width/2 <= ex && ex <= x + width/2)
                && (y - height/2 <= ey && ey <= y + height/2));
    }

    /**
     * Parameters shadow the fields. Arrival means within the square root of 200, about 14 pixels,
     * which a straight walk at the default speed of 8 always lands inside; when another cat sits
     * on the target and this cat is within 60 pixels, the target becomes the current point, so for
     * example a cat 50 pixels short of an occupied target stops where it stands.
     */
    private boolean isNear(float x, float y, float nx, float ny) {
        float dx = nx - x;
        float dy = ny - y;
        float t = dx * dx + dy * dy;

        if (isOccupied(nx, ny) && t <= 60 * 60) {
            nextX = x;
            nextY = y;
            return true;
        } else if (t <= 200) {
            return true;
        }

        return false;
    }

    /**
     * When the cat is already at the target, atan2(0, 0) is 0, so the heading points right.
     */
    private void setNextPos(int state, int x, int y) {
        nextState = state;
        nextX = x;
        nextY = y;

        float mx = nextX - this.x;
        float my = nextY - this.y;
        double theta = Math.atan2(my, mx);
        dx = (float) (speed * Math.cos(theta));
        dy = (float) (speed * Math.sin(theta));
        direction = theta;
    }

    /**
     * 歩き状態にします.
     *
     * @param x 行きたい座標(X)
     * @param y 行きたい座標(Y)
     */
    public void walk(int x, int y) {
        // Arrival state weights: 10 percent each wash left or right (with a shorter index), 20
        // percent each of the four sleep states.
        int r = random(0, 100);
        if (r < 10) {
            walk(STATE_WASH_LEFT, x, y, random(16, 32));
        } else if (r < 20) {
            walk(STATE_WASH_RIGHT, x, y, random(16, 32));
        } else if (r < 40) {
            walk(STATE_SLEEP_1, x, y);
        } else if (r < 60) {
            walk(STATE_SLEEP_2, x, y);
        } else if (r < 80) {
            walk(STATE_SLEEP_3, x, y);
        } else {
            walk(STATE_SLEEP_4, x, y);
        }
    }

    /**
     * 歩き状態にします.
     *
     * @param nextState 次の状態インデックス
     * @param x 行きたい座標(X)
     * @param y 行きたい座標(Y)
     */
    public void walk(int nextState, int x, int y) {
        walk(nextState, x, y, random(150, 400));
    }

    /**
     * 歩き状態にします.
     *
     * @param nextState 次の状態インデックス
     * @param x 行きたい座標(X)
     * @param y 行きたい座標(Y)
     * @param index 到着後の状態の継続カウント
     */
    public void walk(int nextState, int x, int y, int index) {
        setNextPos(nextState, x, y);

        // direction
        if (dx > 2 && dy > 2) {
            state = STATE_WALK_FRONT_RIGHT;
        } else if (dx < -2 && dy > 2) {
            state = STATE_WALK_FRONT_LEFT;
        } else if (dx > 2 && dy < -2) {
            state = STATE_WALK_BACK_RIGHT;
        } else if (dx < -2 && dy < -2) {
            state = STATE_WALK_BACK_LEFT;
        } else if (Math.abs(dx) > Math.abs(dy)) {
            if (dx > 0) {
                state = STATE_WALK_RIGHT;
            } else {
                state = STATE_WALK_LEFT;
            }
        } else {
            if (dy > 0) {
                state = STATE_WALK_FRONT;
            } else {
                state = STATE_WALK_BACK;
            }
        }
        // index is meant for the arrival state, though thinkNormal replaces it on arrival.
        this.index = index;
    }

    /**
     * 寝状態にします.
     */
    public void sleep() {
        int r = random(0, 100);
        if (r < 25) {
            state = STATE_SLEEP_1;
        } else if (r < 50) {
            state = STATE_SLEEP_2;
        } else if (r < 75) {
            state = STATE_SLEEP_3;
        } else {
            state = STATE_SLEEP_4;
        }
        // Each sleep pose has a 25 percent chance and lasts 150 to 399 ticks.
        index = random(150, 400);
    }

    /**
     * 入力待機状態にします.
     */
    public void waitNeko() {
        nextState = STATE_WAIT;
        state = STATE_WAIT;
        // Both state and nextState are set so a pending walk target cannot switch the state away.
        index = random(20, 100);
    }

    /**
     * 毛糸状態にします.
     */
    public void keito() {
        state = STATE_KEITO;
        // Lasts 5 to 25 ticks in steps of 5; x moves left by half the width until thinkNormal ends
        // the state.
        index = (rnd.nextInt(5) + 1) * 5;
        backWidth = width/2;
        x = x - backWidth;
        // Every play state restarts its animation at frame 0.
        animCount = 0;
        animTime = 0;
    }

    /**
     * 猫じゃらし状態にします.
     */
    public void nekojarashi() {
        state = STATE_JARASHI;
        // Lasts 16, 20, 24 or 28 ticks.
        index = (rnd.nextInt(4) + 4) * 4;
        animCount = 0;
        animTime = 0;
    }

    /**
     * ちょうちょう状態にします.
     */
    public void tyoutyo() {
        state = STATE_TYOUTYO;
        // Lasts 20 to 35 ticks in steps of 5.
        index = (rnd.nextInt(4) + 4) * 5;
        animCount = 0;
        animTime = 0;
    }

    public void nobi() {
        state = STATE_NOBI;
        // Lasts 8 to 14 ticks in steps of 2.
        index = (rnd.nextInt(4) + 4) * 2;
        animCount = 0;
        animTime = 0;
    }

    public void wash() {
        state = STATE_WASH_LEFT;
        index = (rnd.nextInt(4) + 4) * 2;
        animCount = 0;
        animTime = 0;
    }

    public void rolling() {
        state = STATE_ROLLING;
        // Lasts 20 to 35 ticks in steps of 5.
        index = (rnd.nextInt(4) + 4) * 5;
        animCount = 0;
        animTime = 0;
    }

    /**
     * 入力待機中（遊ぶ）.
     */
    public void play() {
        int r = random(0, 100);
        // 40 percent yarn, 40 percent cat teaser, 20 percent butterfly.
        if (r < 40) {
            keito();
        } else if (r < 80) {
            nekojarashi();
        } else {
            tyoutyo();
        }
    }

    /**
     * 引っ越し.
     */
    public void move() {
        // direction
        int px;
        int py;
        // Picks the corner clockwise from the cat's quadrant: top-left goes to top-right,
        // top-right to bottom-right, bottom-right to bottom-left, and anything else, including a
        // cat exactly on a center line, goes to top-left.
        if (x < centerX && y < centerY) {
            px = dispW - width/2 - 10;
            py = height + 10;
        } else if (x > centerX && y < centerY) {
            px = dispW - width/2 - 10;
            py = dispH - 120;
        } else if (x > centerX && y > centerY) {
            px = width/2 + 10;
            py = dispH - 120;
        } else {
            px = width / 2 + 10;
            py = height + 10;
        }
        walk(px, py);
    }

    public void move(float x, float y) {
        // Only sleeping, stretching, straight-walking or waiting cats walk to the point; diagonal
        // walks, washing, rolling and play states ignore it.
        switch (state) {
        case STATE_SLEEP_1:
        case STATE_SLEEP_2:
        case STATE_SLEEP_3:
        case STATE_SLEEP_4:
        case STATE_NOBI:
        case STATE_WALK_LEFT:
        case STATE_WALK_RIGHT:
        case STATE_WALK_FRONT:
        case STATE_WALK_BACK:
        case STATE_WAIT:
            walk(Neko.STATE_WAIT, (int) x, (int) y);
            break;
        }
    }

    public void updateBaseState() {
        // Hunger rises by one per normal tick, capped at 100.
        hungry++;
        if (hungry > 100) {
            hungry = 100;
        }

        // おやつ
        if (dish != null) {
            // A dish takes precedence over a mouse; the -1 values make the first findDish() call
            // start a walk.
            baseState = BASE_STATE_EAT;
            dishX = -1;
            dishY = -1;
        }
        // マウス
        else if (mouse != null && isRangeMouse()) {
            // r is uniform over 0 to hungry minus 1, so a chase needs hungry of at least 82; at
            // 100 the chance per tick is 19 in 100.
            int r = rnd.nextInt(hungry);
            if (r > 80) {
                exclamation = EXCLAMATION_COUNT;
                baseState = BASE_STATE_CHASE;
                targetX = -1;
                targetY = -1;
                // The cat freezes in the wait state for the surprise before walking toward the
                // mouse.
                state = STATE_WAIT;
                nextState = STATE_WAIT;
            }
        }
    }


    public void random() {
        int width = this.width;
        int height = this.height;
        // Corner targets use the first sleep frame's size when available, so the cat fits where it
        // will lie down.
        Bitmap b = getSleepBitmap();
        if (b != null) {
            width = b.getWidth();
            height = b.getHeight();
        }

        // Applies move()'s corner mapping to a random point instead of the cat's position, so the
        // destination corner is random.
        int x = rnd.nextInt(dispW);
        int y = rnd.nextInt(dispH);

        int px;
        int py;

        // direction
        if (x < centerX && y < centerY) {
            px = dispW - width / 2 - 10;
            py = height + 10;
        } else if (x > centerX && y < centerY) {
            px = dispW - width / 2 - 10;
            py = dispH - 120;
        } else if (x > centerX && y > centerY) {
            px = width / 2 + 10;
            py = dispH - 120;
        } else {
            px = width / 2 + 10;
            py = height + 10;
        }

        walk(px, py);
    }

    public void shiftNormal() {
        baseState = BASE_STATE_NORMAL;
        random();
        // Clearing exclamation makes isExclamationPoint() false immediately.
        exclamation = 0;
    }

    /**
     * 指定の範囲でランダムな値を取得する.
     *
     * @param min 最小値
     * @param max 最大値
     * @return ランダムな値
     */
    private int random(int min, int max) {
        // Returns min to max minus 1; max must exceed min or Random.nextInt throws
        // IllegalArgumentException.
        return rnd.nextInt(max - min) + min;
    }

    // 当たり判定
    public boolean isHit(float ex, float ey) {
        // Here y is the cat's bottom edge: the box spans y minus height to y, with exclusive
        // bounds.
        if (x - width/2 < ex && ex < x + width/2 && y - height < ey && ey < y) {
            return true;
        }
        return false;
    }

    private boolean onDobuleTap(MotionEvent event) {
        if (isDoubleClick == false) return false;

        if (hasNekoDish()) return false;

        int x = (int) event.getX();
        // The y shift by half the height matches the startY stored by onTouchEvent().
        int y = (int) event.getY() + height / 2;
        int dx = x - startX;
        int dy = y - startY;

        // The second tap must land within 25 pixels of the first.
        if (dx * dx + dy * dy > 25 * 25) {
            return false;
        }

        // Listed states walk to the tap and wait; in play or eating states nothing changes, but
        // the tap is still reported as handled.
        switch (state) {
        case STATE_SLEEP_1:
        case STATE_SLEEP_2:
        case STATE_SLEEP_3:
        case STATE_SLEEP_4:
        case STATE_NOBI:
        case STATE_WALK_LEFT:
        case STATE_WALK_RIGHT:
        case STATE_WALK_FRONT:
        case STATE_WALK_BACK:
        case STATE_WALK_BACK_LEFT:
        case STATE_WALK_BACK_RIGHT:
        case STATE_WALK_FRONT_LEFT:
        case STATE_WALK_FRONT_RIGHT:
        case STATE_WAIT:
        case STATE_WASH_LEFT:
        case STATE_WASH_RIGHT:
        case STATE_ROLLING:
            walk(Neko.STATE_WAIT, x, y);
            break;
        }
        return true;
    }

    private boolean onSingleTap(MotionEvent event) {
        int ex = (int)event.getX();
        int ey = (int)event.getY();
        // Same hit box as isHit(); taps outside it are not handled.
        if (!(x - width / 2 < ex && ex < x + width / 2
                && y - height < ey && ey < y)) {
            return false;
        }

        switch (state) {
        case STATE_SLEEP_1:
        case STATE_SLEEP_2:
        case STATE_SLEEP_3:
        case STATE_SLEEP_4:
        case STATE_NOBI:
        case STATE_WASH_LEFT:
        case STATE_WASH_RIGHT:
        case STATE_ROLLING:
            move();
            break;
        case STATE_WAIT:
            // Play
            play();
            break;
        }

        return true;
    }

    private long lastTapUpTime;
    /**
     * タッチイベント.
     *
     * @param event MotionEvent
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean isDoubleTap = false;
        // A touch less than 200 ms after the previous one counts as a double tap.
        if (System.currentTimeMillis() - lastTouchTime < 200) {
            isDoubleTap = true;
        }
        lastTouchTime = System.currentTimeMillis();

        boolean result = false;
        if (isDoubleTap) {
            result = onDobuleTap(event);
        } else {
            result = onSingleTap(event);
        }

        // Recorded after dispatch so the next tap is compared against this one.
        startX = (int) event.getX();
        startY = (int) event.getY() + height / 2;
        return result;
    }

    public boolean hasBitmap() {
        return bitmaps.size() != 0;
    }

    @Override
    public void dispose() {
        // Clearing frames makes hasBitmap() false, so think() only returns MIN_TIME afterwards.
        super.dispose();
        imageCache.dispose();
        bitmaps.clear();
    }

    public NekoImageCache getImageCache() {
        return imageCache;
    }

    public boolean isDragNeko() {
        return dragNeko;
    }

    private void drag(int dx, int dy) {
        x += dx;
        y += dy;
        final int TOUCH_OFFSET_Y = 45;
        // Keeps the touch area on the cat with the same 45-pixel offset as think().
        moveTouch((int) x, (int) (y - TOUCH_OFFSET_Y));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // touch down
            startX = (int) event.getX();
            startY = (int) event.getY();
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // touch up
            if (dragNeko) {
                // Ending a drag leaves the cat waiting where it was dropped.
                waitNeko();
                dragNeko = false;
            } else {
                float dx = event.getX() - startX;
                float dy = event.getY() - startY;
                float dist = dx * dx + dy * dy;
                // A release more than 20 pixels from the down point opens the shortcut, under 15
                // counts as a tap, and between 15 and 20 does nothing.
                if (dist > 20 * 20) {
                    service.showShortcut();
                } else if (dist < 15 * 15) {
                    long t = System.currentTimeMillis() - lastTapUpTime;
                    lastTapUpTime = System.currentTimeMillis();
                    // Two tap releases within 200 ms open this cat's menu; otherwise the cat
                    // reacts as in onSingleTap(), without the hit box test.
                    if (t < 200) {
                        service.showMenu(this);
                    } else {

                        switch (state) {
                        case STATE_SLEEP_1:
                        case STATE_SLEEP_2:
                        case STATE_SLEEP_3:
                        case STATE_SLEEP_4:
                        case STATE_NOBI:
                        case STATE_WASH_LEFT:
                        case STATE_WASH_RIGHT:
                        case STATE_ROLLING:
                            move();
                            break;
                        case STATE_WAIT:
                            // Play
                            play();
                            break;
                        }
                    }
                }
            }
            break;

        case MotionEvent.ACTION_MOVE:
            // touch move
            float dx = event.getX() - startX;
            float dy = event.getY() - startY;
            if (!dragNeko) {
                // 長押しでドラッグ開始
                if (event.getEventTime() - event.getDownTime() > 300) {
                    dragNeko = true;
                    vibrator.vibrate(60);
                    state = STATE_WAIT;
                }
            } else {
                // The offset is measured from the down point, not from the previous move event.
                drag((int) dx, (int) dy);
                v.invalidate();
            }
            break;

        default:
            break;
        }

        // Every event is consumed.
        return true;
    }
}
