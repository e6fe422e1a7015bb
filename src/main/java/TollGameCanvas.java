/*
 * Runs a tile-map driving game on a 176x220 MIDP canvas. The constructor starts a thread whose run
 * loop advances the screen named by gameState, repaints, sleeps about 50 ms and then applies a
 * once-per-second clock. paint draws the same state, and keyPressed/keyReleased change shared
 * fields on the event thread; there is no synchronization between the two threads. A level is
 * built over several ticks of STATE_LEVEL_TRANSITION by initLevel, keyed on counter, then a
 * map-preview scroll runs before play starts. During play the player car, roaming obstacles, timed
 * pickups and a toll gate all meet through the mapCollision grid and the scroll offsets, and
 * reaching the gate with enough money advances the level.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TollGameCanvas
  extends Canvas
  implements Runnable
{
  /**
   * Screen codes compared against gameState. Three more codes appear only as literals: 140 is the
   * in-game menu that paint draws with drawPauseMenu; 150 shares the volume drawing and keys with
   * STATE_VOLUME but returns to 140 on key 7; 230 shows the payment-failed text.
   */
  private static final int STATE_INTRO = 10;

  private static final int STATE_MENU = 20;

  private static final int STATE_GAME = 30;

  private static final int STATE_GAME_OVER = 40;

  private static final int STATE_GAME_FINAL = 60;

  private static final int STATE_LEVEL_TRANSITION = 80;

  private static final int STATE_VOLUME = 90;

  private static final int STATE_RANKING = 130;

  private static final int STATE_MODE = 180;

  //关卡信息选择界面
  private static final int STATE_GAME_LOOKMAP = 210;

  private static final int STATE_CONTINUE = 220;

  /**
   * One hundred tile images, "1.png" to "100.png" from dataCacheE, indexed by tile value minus
   * one. loadMap fills the array only while it is null, so nulling it (as releaseMenuResources and
   * level 1 step 2 do) forces a reload on the next map.
   */
  private Image[] mapTiles = null;

  public Image[] carFrames;

  public Image[] manFrames;

  public Image[] policeCarFrames;

  public Image fairyImage;

  public Image logoImage;

  public Image[] huangcheFrames;

  public Image panelImage;

  /**
   * Ten 4x7 glyphs cut side by side from fairyImage at x = digit * 4 during level 1 step 8. Score,
   * time and lives are all drawn from them, so any drawn value must stay within 0 to 9 per digit.
   */
  public Image[] digitImages;

  /**
   * Eleven images loaded at the end of each level transition: [0] is the level panel background
   * and [1]..[10] show the digits 0..9, which is why drawLevelPanel indexes with digit + 1. The
   * array is dropped once the intro panel closes.
   */
  public Image[] tollgateImages;

  public Image[] explosionFrames;

  public Image overImage;

  public Image[] propImages; //道具图片集

  public Image[] menuImages;

  public Image[] modeImages;

  public Image winImage;

  public Image loseImage;

  public Image[] lookmapImages;

  public Image winEndImage;

  public Image rankImage;

  public Image[] loadingImages;

  public Image backBuffer;

  /**
   * Gate graphics drawn on the map by drawTollgate. Level 1 holds gateTileCount 16x16 cells cut
   * from one sheet; most later levels replace it with a single image; initLevel nulls it at the
   * start of every load.
   */
  public Image[] tollGateImages;

  /**
   * Set by keyPressed in STATE_CONTINUE and consumed by run, so the message send happens on the
   * game thread instead of the key-event thread.
   */
  public boolean pendingCheck;

  /**
   * Number of successful sends. Below 2 the continue screen shows the charging text; at 2 a key
   * press saves and starts the level transition.
   */
  public short continueCount;

  public SmsSender licenseChecker = null;

  public short gameState = 0;

  public long startTime;

  /**
   * Money that must be held when the car reaches the gate; it is subtracted from money when the
   * level advances. Level 5 sets it to 0.
   */
  public int targetScore;

  public int elapsedScore;

  public int gateTileCount;

  public Graphics backGraphics;

  /**
   * When false, drawMap repaints the visible tiles into backBuffer before blitting. Scrolling
   * clears it after shifting backBuffer so the newly exposed strip is filled; full redraws and key
   * release set it back to true.
   */
  public boolean mapDrawn;

  /**
   * X coordinate of the loading animation. It grows by 8 on each of the last 20 transition ticks,
   * so the sprite ends 160 pixels from where it started.
   */
  public int loadingProgress;

  /**
   * Phase of the map preview scroll: 0 moves the view right, 1 down, 2 back left and 3 back up,
   * after which play begins.
   */
  public int scrollPos;

  /**
   * Volume level 0 to 100 in steps of 10; the volume screen also uses it directly as the bar width
   * in pixels.
   */
  public int volumeCount;

  /**
   * Start of the play clock, taken when the level intro panel closes; run counts whole seconds
   * from it.
   */
  public long timerBase;

  /**
   * Last whole-second count seen by run; a change in that count is one clock tick.
   */
  public long timerSecond;

  /**
   * Seconds remaining, reset to maxTime by each level load and decremented on every clock tick
   * during play, whatever the game mode.
   */
  public int timeLeft;

  public int maxTime;

  /**
   * Time digits with the ones digit at index 0; index 2 is only written when timeLeft exceeds 99.
   */
  public int[] timeDigits;

  /**
   * Current level. Levels 1 to 8 have load scripts; 9 and 10 appear only in progression and
   * time-out checks.
   */
  public short level = 1;

  public int money = 0;

  /**
   * Money held when the current level began; a time-out restart restores it, and a successful gate
   * deducts the target then copies money here.
   */
  public int lastMoney = 0;

  /**
   * Five scores drawn on the ranking screen from index 4 at y 70 down to index 0 at y 150.
   */
  public int[] rankScores = new int[5];

  /**
   * Money digits with ones at index 0. Entries above the current magnitude may keep old values,
   * but drawScore reads only as many digits as money currently has.
   */
  public int[] scoreDigits = new int[5];

  public int[] levelDigits = new int[2];

  /**
   * Map size in tiles, read from the first two bytes of the map file.
   */
  public int mapWidth;

  public int mapHeight;

  /**
   * Pixel offset of the map relative to the screen, zero or negative; screen coordinate = map
   * coordinate + offset, and map coordinate = screen coordinate - offset throughout the collision
   * code.
   */
  public int offsetX; //整个地图偏移

  public int offsetY; //整个地图偏移

  /**
   * Tile edge in pixels. Many sprite sizes and probe distances are written as literal 16, so this
   * value and those literals must change together.
   */
  public int tileSize = 16;

  /**
   * Visible tile rectangle computed by updateViewBounds; rows run from viewTopRow up to but
   * excluding viewBottomRow, and columns likewise.
   */
  public int viewTopRow;

  public int viewBottomRow;

  public int viewLeftCol;

  public int viewRightCol;

  /**
   * Graphic tile per cell, row-major as [row][column]; 0 means draw nothing, any other value v
   * draws mapTiles[v - 1].
   */
  public int[][] mapTypes;

  /**
   * Collision code per cell. In this class 0 is open, 40 is passable, 42 is the boundary that
   * turns obstacles and stops bullets, 6 is the gate trigger, and 24 or 25 add an overlay tile in
   * drawMap; any other non-zero value blocks movement.
   */
  public int[][] mapCollision;

  /**
   * Filled with the same values as mapCollision when a map is loaded.
   */
  public int[][] mapCopy;

  /**
   * Level dialogs: row level - 1 holds that level's lines; every row has one line, so dialogLine
   * stays 0.
   */
  public String[][] dialogTexts;

  /**
   * Frame for the dialog box: each value indexes lookmapImages and each cell is 20 pixels, giving
   * a 140x160 box centered on the screen.
   */
  public int[][] dialogLayout;

  public int dialogIndex;

  /**
   * Index of the first character of the current line that drawDialog draws; reset to 0 whenever
   * the line changes.
   */
  public int dialogCharIndex;

  /**
   * Characters per dialog row, recomputed from the font on every dialog draw.
   */
  public int charsPerLine;

  public int dialogLine;

  //车血的长度
  public int carSpeedBarLength;

  /**
   * Number of entries used in both props and carAnims: 6 through level 5, 11 from level 6 on.
   */
  public int propTotal;

  /**
   * Number of pickups in traps, fixed at 7 by level 1.
   */
  public int trapTotal;

  /**
   * Shared tick counter reused by several states: intro frames, the level-load step, the intro
   * panel delay and the final screen. Each state change resets it.
   */
  public int counter;

  /**
   * Counts 8-pixel steps since the last accepted direction. A tile is 16 pixels, so an even count
   * means the car sits on a tile boundary; run only stops the car, and processPlayerInput only
   * accepts a new direction, when the count is even.
   */
  public short pressCounter;

  public boolean levelWon;

  public boolean timeUp;

  /**
   * Counts painted frames while the win or lose image shows; run acts when it reaches exactly 10,
   * so the result image stays up for about ten repaints.
   */
  public short resultCounter;

  /**
   * True while the level number panel is up; run closes it after 11 game ticks and only then
   * starts the clock.
   */
  public boolean introShowing;

  /**
   * True once a direction has been accepted, making moveCar count steps in pressCounter.
   */
  public boolean released;

  /**
   * Cleared on direction-key release; run then stops the car at the next even step and sets it
   * true again so new input is accepted.
   */
  public boolean pressed;

  /**
   * Crash in progress while the car had no power-up; the car respawns at startX/startY when
   * hitDelay reaches 15.
   */
  public boolean hitNormal;

  /**
   * Crash in progress while the car was powered; at hitDelay 15 the car also gets its saved power
   * state back through restoreCarState.
   */
  public boolean hitArmed;

  public boolean dialogShowing;

  /**
   * Set to 5 when the boss is hit and decremented by moveProps; the boss is drawn only on even
   * values, which makes it flicker.
   */
  public short shakeTimer;

  public boolean bossDead;

  /**
   * Frame of the boss explosion, advanced once per paint while bossDead holds.
   */
  public int explosionFrame;

  /**
   * Frames since a crash, advanced by paint. Up to 14 the car and explosions show, from 16 to 29
   * the car blinks, and above 30 the crash flags clear.
   */
  public short hitDelay;

  /**
   * Absolute value of the last key code. Directions are 1 to 4 or the keypad codes 50, 56, 52 and
   * 54 (keys 2, 8, 4, 6).
   */
  public int pKeyCode;

  /**
   * Set by any key press during play and cleared only when processPlayerInput accepts it, so a
   * press made mid-step is retried on later ticks.
   */
  public boolean keysPressed;

  /**
   * Direction being tested by canMove: 1 up, 2 down, 3 left, 4 right.
   */
  public int pDirec;

  /**
   * Clip width that drawClipped restores after each call.
   */
  public static int clipWidth = 192;

  public boolean menuUpPressed;

  public boolean menuDownPressed;

  /**
   * 1 or 2, chosen on the mode screen. Time-outs and the on-screen clock apply only in mode 2 (or
   * level 9); the two modes also finish the game differently at the gate.
   */
  public int gameMode;

  /**
   * Y position of the mode cursor, 55 or 101, which also serves as the selected option.
   */
  public int modeCursor;

  /**
   * Respawn point in screen coordinates; crashes put the car back here with both offsets at 0.
   */
  public int startX;

  public int startY;

  /**
   * Snapshot of the car's lives, power frames and timers, taken when a power-up is collected or
   * expires, and restored after an armed crash.
   */
  public short savedLives;

  /**
   * Lives the car starts the next load with: 5 after mode selection, otherwise carried from the
   * previous level.
   */
  public short startLives;

  public int[] savedFrames;

  /**
   * Last direction moveCar handled; it chooses the explosion layout and the direction replayed by
   * restoreCarState.
   */
  public short lastDir;

  public int[] savedTimers;

  /**
   * Scratch tile coordinates shared by canMove, moveCar, moveProps and hitsWall. Each caller
   * overwrites them, so a value must be read before the next of these calls.
   */
  public int tileRowA;

  public int tileRowB;

  public int tileColA;

  public int tileColB;

  public Font font;

  public Random random;

  public Thread gameThread;

  /**
   * Created only for a single load or save and nulled right after.
   */
  public SaveManager loader;

  /**
   * Seven resource packs named by letter. In this class a holds menus, screens and loading frames,
   * b car sprites, c panel, pickup, explosion and result images, d walker frames, e map tiles, f
   * animation and map streams, and g gate images.
   */
  public ResourcePack dataCacheF;

  public ResourcePack dataCacheE;

  public ResourcePack dataCacheD;

  public ResourcePack dataCacheC;

  public ResourcePack dataCacheB;

  public ResourcePack dataCacheA;

  public ResourcePack dataCacheG;

  public SpriteAnimator loadingPlayer;

  public SpriteAnimator bombAnim;

  /**
   * Animator for each obstacle: carAnims[k] draws props[k], so the sprite sets must be created in
   * the same order as the obstacles.
   */
  public SpriteAnimator[] carAnims;

  public SpriteAnimator playerAnim;

  public AnimationData loadingAnimData;

  public AnimationData explosionAnimData;

  public AnimationData[] carAnimData;

  public AnimationData huangcheAnimData;

  /**
   * Roaming obstacles. Their kind decides behaviour in this class: 1 costs money instead of
   * crashing, 3 and 5 fire shots, 6 chases the car and 7 is the boss with bullets and health.
   */
  public Obstacle[] props;

  /**
   * The player car. frames[0] holds a power mode (0, 1 or 2) and frames[1] a pickup effect; timers
   * holds the seconds left for each.
   */
  public PlayerActor playerCar;

  /**
   * Pickups placed on the map; the clock toggles them on and off.
   */
  public Pickup[] traps;

  public Background menuScreen;

  /**
   * Shared cache for flipped images, capacity 140, keyed by "TI" plus the caller's key.
   */
  private static LruCache imageCache = new LruCache(140);

  public Bean_Midlet midlet;

  /**
   * Builds the dialog data and resource packs, loads any save, creates the 176x220 back buffer and
   * starts the game thread in the intro state.
   */
  public TollGameCanvas(Bean_Midlet midlet)
  {
    //开场剧情文本（未被使用）
    String[] introTexts = {"身无分文的水岛独自在上海的夜幕中徘徊，他甚至连住宿饭店的名称都不知道",
        "正在这时，一辆计程车意外地打断了他的思绪，开车的是一位女司机林夕。林夕为自己的莽撞驾驶向水岛道歉",
        "一场奇妙的言语不通的冒险旅程就这样开始了....."};
    // One single-line dialog per level, selected in paint as level - 1.
    dialogTexts = new String[][]
	{{"Lin xi get you get wrong way go back you lost 1000 gold"},
	    {"At night you live in hose you lost 2000 gold"},
	    {"Lin xi repair car dong dong do it lost 3000 dold"},
	    {"Lin xi and bing dao lost way you get male lost 4000 gold"},
	    {"Male get you do to wory way you no\u2019t go ousaide"},
	    {"lin xi get fall in a faint man go to hospital,lost 4500 gold"},
	    {"you fine bing dao\u2019s home but you letar lost 5000 dold"},
	    {"Bing dao get news,ask him go back they get here but they need pass check lost 6000 gold"}};
    //对话文本（未被使用）
    String[] npcTexts = {"收费站:您好,请缴纳高速公路养路费1000元",
        "收费站:你好,您的费用还没有缴齐,无法通过",
        "收费站:您好,您的费用已经缴齐,请通过",
        "侍者:欢迎光临我们酒店,我们酒店服务一流,价格合理,请先预付住宿费1500元",
        "侍者:我们这里可是五星级酒店,您要是没有预付住宿费无法入住",
        "侍者:您的住宿费已经交齐,欢迎入住我们酒店",
        "林夕:冬冬,帮我看看我的车,好像有点问题",
        "冬冬:你的车坏的好厉害呀!算了,算了,找到我算你走运.只要你帮我找齐工具,我就帮你把车修好",
        "冬冬:还没有帮我找齐工具吗?快点!快点",
        "冬冬:好了,我现在马上帮你把车修好",
        "林夕:婆婆请问这是哪里?我们好像迷路了   婆婆:我这儿有这里的地图,可以送给你们,不过你们先要帮我找到小白 林夕:\"小白\"?   婆婆:小白是我那只可爱的小猫的名字",
        "婆婆:你还没有找到我可爱的小猫吗",
        "婆婆:谢谢你们,这是地图",
        "小猫:小猫只是失望的摇了摇头,转身走开了",
        "小猫:小猫非常高兴地跟在你后面",
        "宠物店老板:我们的猫粮是这里最出名的,2000元一袋",
        "宠物店老板:对不起,我们的猫粮不二价",
        "宠物店老板:这是您的猫粮,请拿好,谢谢惠顾"};
    //对话框边框拼图的图块编号
    dialogLayout = new int[][] {
        {0, 1, 1, 1, 1, 1, 2},
        {3, 4, 4, 4, 4, 4, 5},
        {3, 4, 4, 4, 4, 4, 5},
        {3, 4, 4, 4, 4, 4, 5},
        {3, 4, 4, 4, 4, 4, 5},
        {3, 4, 4, 4, 4, 4, 5},
        {3, 4, 4, 4, 4, 4, 5},
        {6, 7, 7, 7, 7, 7, 8}};
    // 55 is the y of the first mode option, so the cursor starts on mode 1.
    modeCursor = 55;
    savedFrames = new int[2];
    savedTimers = new int[2];
    volumeCount = 50;
    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    // The packs must exist before any image is loaded; pack a supplies the logo drawn by the intro
    // state.
    dataCacheG = new ResourcePack('g', 30);
    dataCacheF = new ResourcePack('f', 30);
    dataCacheE = new ResourcePack('e', 30);
    dataCacheD = new ResourcePack('d', 30);
    dataCacheC = new ResourcePack('c', 30);
    dataCacheB = new ResourcePack('b', 30);
    dataCacheA = new ResourcePack('a', 30);
    logoImage = dataCacheA.getImage("log1.png");
    this.midlet = midlet;//取得主程序对象
    this.timeDigits = new int[3];
    this.random = new Random();
    this.digitImages = new Image[10];
    setFullScreenMode(true);
    //加载存档数据
    loader = new SaveManager(this);
    // Loads saved data only when SaveManager reports that it exists.
    if (loader.hasSavedData()) {
      loader.load();
    }
    // Every layout constant in the class assumes this 176x220 buffer and screen.
    backBuffer = Image.createImage(176, 220);
    backGraphics = backBuffer.getGraphics();
    loader = null;
    gameState = STATE_INTRO;
    // The thread starts last, so run sees gameState and the other fields already set.
    startThread();//开始画面刷新
  }

  /**
   * Runs run on a new thread; the loop never exits.
   */
  private void startThread()
  {
    gameThread = new Thread(this);
    gameThread.start();
  }

  /**
   * Drops menu, level and sprite data and clears packs a to f before collecting garbage. After it,
   * only a full level 1 load rebuilds the arrays that initLevel for other levels expects to exist.
   */
  private void releaseMenuResources()
  {
    mapTiles = null;
    carFrames = null;
    manFrames = null;
    policeCarFrames = null;
    fairyImage = null;
    huangcheFrames = null;
    panelImage = null;
    tollgateImages = null;
    propImages = null;
    menuImages = null;
    modeImages = null;
    lookmapImages = null;
    rankImage = null;
    carAnims = null;
    playerAnim = null;
    explosionAnimData = null;
    carAnimData = null;
    huangcheAnimData = null;
    props = null;
    traps = null;
    dataCacheA.clearCache();
    dataCacheB.clearCache();
    dataCacheC.clearCache();
    dataCacheD.clearCache();
    dataCacheE.clearCache();
    dataCacheF.clearCache();
    // Asks the VM to reclaim the dropped images at once, which matters on low-memory phones.
    System.gc();
  }

  /**
   * Frees memory before a time-out restart of the current level. Level 1 releases everything
   * because its load rebuilds it all; level 6 drops props and carAnims because its load allocates
   * eleven new ones; other levels keep their objects and only reposition them.
   */
  private void releaseByLevel()
  {
    switch (level) {
    case 1:
      releaseMenuResources();
      return;
    case 6:
      props = null;
      carAnims = null;
      System.gc();
      break;
    }
  }

  //分步载入关卡，counter 为当前载入步骤
  private void initLevel()
  {
    // Work shared by every load runs once, on step 0, before the level-specific step 0. The
    // transition calls this method with counter 0 to 35, but only steps 0, 2, 5, 8 and 10 do
    // anything, so the heavy loads are spread over separate ticks while the loading animation
    // keeps moving.
    if (counter == 0) {
      elapsedScore = 0;
      gateTileCount = 0;
      tollGateImages = null;
      dataCacheG.clearCache();
      System.gc();
      dialogLine = 0;
      dialogCharIndex = 0;
      resultCounter = 0;
      levelWon = false;
      timeUp = false;
      hitNormal = false;
      hitArmed = false;
      hitDelay = 0;
      introShowing = true;
      carSpeedBarLength = 60;
      offsetX = 0;
      offsetY = 0;
      pressed = true;
      released = false;
      pressCounter = 0;
      pKeyCode = 0;
      updateLevelDigits();
      money = lastMoney;
      huangcheAnimData = new AnimationData();
      // A new car is built on each load at screen (32, 128), so power-ups never survive a level
      // change; levels other than 1 then move it.
      playerCar = new PlayerActor(this, 32, 128);
      huangcheFrames = null;
      dataCacheB.clearCache();
      System.gc();
      //第一幅载入图片是玩家的车辆
      huangcheAnimData.load(dataCacheF.getStream("huangche.ani"));
      huangcheFrames = new Image[huangcheAnimData.imageCount];
      for (int j = 0; j < huangcheAnimData.imageCount; j++) {
        huangcheFrames[j] = dataCacheB.getImage(huangcheAnimData.imageNames[j]);
      }
      playerCar.frames[0] = 0;
      playerCar.frames[1] = 0;
      playerAnim = new SpriteAnimator(huangcheAnimData, huangcheFrames, 0);
      // startLives carries lives across levels and restarts.
      playerCar.lives = startLives;
      startX = playerCar.posX;
      startY = playerCar.posY;
      // Runs updateState once as if heading down, then clears the state so the car stands still.
      playerCar.state = 2;
      playerCar.updateState();
      playerCar.state = 0;
    }
    //剧情控制
    switch (level) {
    // Level 1 builds every shared object that later levels reuse: pickups, obstacles, animation
    // data, digits and the gate tiles.
    case 1:
      switch (counter) {
      case 0:
        targetScore = 1000;
        explosionFrame = 0;
        bossDead = false;
        dialogShowing = true;
        // Two gate cells are cut from the gate sheet at step 8.
        gateTileCount = 2;
        propTotal = 6;
        trapTotal = 7;
        // Arrays are sized here but filled at steps 2, 5, 8 and 10.
        traps = new Pickup[trapTotal];
        props = new Obstacle[propTotal];
        carAnims = new SpriteAnimator[propTotal];
        carAnimData = new AnimationData[3];
        explosionAnimData = new AnimationData();
        maxTime = 60;
        timeLeft = maxTime;
        lastMoney = 0;
        money = 0;
        break;
      case 2:
        // Clears mapTiles so loadMap at step 10 reloads the tiles even after an earlier game.
        mapTiles = null;
        carAnimData[0] = new AnimationData();
        carAnimData[1] = new AnimationData();
        carAnimData[2] = new AnimationData();
        fairyImage = dataCacheC.getImage("fairy03.png");
        carAnimData[0].load(dataCacheF.getStream("hongche.ani"));
        carAnimData[1].load(dataCacheF.getStream("man01.ani"));
        carAnimData[2].load(dataCacheF.getStream("jingche.ani"));
        carFrames = new Image[carAnimData[0].imageCount];
        manFrames = new Image[carAnimData[1].imageCount];
        policeCarFrames = new Image[carAnimData[2].imageCount];
        explosionAnimData.load(dataCacheF.getStream("baozha.ani"));
        explosionFrames = new Image[explosionAnimData.imageCount];
        propImages = new Image[3];
        tollGateImages = new Image[gateTileCount];
        break;
      case 5:
        // Frame arrays sized at step 2 are filled here from packs b, d and c.
        overImage = dataCacheA.getImage("over.png");
        for (int j = 0; j < carAnimData[0].imageCount; j++) {
          carFrames[j] = dataCacheB.getImage(carAnimData[0].imageNames[j]);
        }
        for (int j = 0; j < carAnimData[1].imageCount; j++) {
          manFrames[j] = dataCacheD.getImage(carAnimData[1].imageNames[j]);
        }
        for (int j = 0; j < carAnimData[2].imageCount; j++) {
          policeCarFrames[j] = dataCacheB.getImage(carAnimData[2].imageNames[j]);
        }
        for (int j = 0; j < explosionAnimData.imageCount; j++) {
          explosionFrames[j] = dataCacheC.getImage(explosionAnimData.imageNames[j]);
        }
        winImage = dataCacheC.getImage("win.png");
        loseImage = dataCacheC.getImage("voer.png");
        break;
      case 8:
        // Digit c is the 4x7 region at x = c * 4 of fairyImage; for example digit 7 spans x 28 to
        // 31.
        for (int c = 0; c < 10; c++) {
          digitImages[c] = Image.createImage(fairyImage, c * 4, 0, 4, 7, 0);
        }
        try {
          for (int j = 0; j < 3; j++) {
            propImages[j] = dataCacheC.getImage("prop_" + (j + 1) + ".png");
          }
        } catch (Exception e) {
          System.out.println("load prop");
        }
        try {
          panelImage = dataCacheC.getImage("fairy01.png");
        } catch (Exception e) {
          System.out.println("load panel");
        }
        // Cell j is cut from a 32-cell-wide sheet at (j % 32 * 16, j / 32 * 16): with two cells
        // these are (0, 0) and (16, 0).
        for (int j = 0; j < gateTileCount; j++) {
          tollGateImages[j] = Image.createImage(dataCacheG.getImage("tollGate_1_1.png"),
              j % 32 * 16, j / 32 * 16, 16, 16, 0);
        }
        break;
      case 10:
        // Two animators use the first sprite set, three the second and one the third, matching the
        // order of props[0..5] below.
        carAnims[0] = new SpriteAnimator(carAnimData[0], carFrames, 0);
        carAnims[1] = new SpriteAnimator(carAnimData[0], carFrames, 0);
        carAnims[2] = new SpriteAnimator(carAnimData[1], manFrames, 0);
        carAnims[3] = new SpriteAnimator(carAnimData[1], manFrames, 0);
        carAnims[4] = new SpriteAnimator(carAnimData[1], manFrames, 0);
        carAnims[5] = new SpriteAnimator(carAnimData[2], policeCarFrames, 0);
        bombAnim = new SpriteAnimator(explosionAnimData, explosionFrames, 0);
        // Seven pickups at fixed map positions; the third argument differs only for the last two.
        traps[0] = new Pickup(this, propImages[0], 1, true, 16, 32);
        traps[1] = new Pickup(this, propImages[0], 1, true, 32, 160);
        traps[2] = new Pickup(this, propImages[0], 1, true, 16, 288);
        traps[3] = new Pickup(this, propImages[0], 1, true, 80, 192);
        traps[4] = new Pickup(this, propImages[0], 1, true, 256, 240);
        traps[5] = new Pickup(this, propImages[1], 2, true, 80, 176);
        traps[6] = new Pickup(this, propImages[2], 3, true, 144, 144);
        props[0] = new Obstacle(this, 2, 32, 256, 0);
        props[1] = new Obstacle(this, 2, 256, 32, 1);
        props[2] = new Obstacle(this, 1, 144, 160, 2);
        props[3] = new Obstacle(this, 1, 32, 128, 3);
        props[4] = new Obstacle(this, 1, 288, 160, 4);
        props[5] = new Obstacle(this, 3, 256, 256, 5);
        // Reads map_0_1.m and, because mapTiles was cleared, the tile images as well.
        loadMap(0, 1, 1);
        break;
      }
      break;

    // Levels 2 to 8 (except 6) reuse level 1's objects: step 0 sets the target and gate image and
    // restarts every pickup timer, step 2 the time limit, step 5 revives and moves obstacles, step
    // 8 moves the car and pickups, step 10 loads the map.
    case 2:
      switch (counter) {
      case 0:
        targetScore = 2000;
        dialogShowing = true;
        tollGateImages = new Image[1];
        tollGateImages[0] = dataCacheG.getImage("tollGate_2_1.png");
        for (int i = 0; i < trapTotal; i++) {
          // Restarts each pickup's on/off timer from its full cycle.
          traps[i].ticksLeft = traps[i].cycleTicks;
        }
        break;
      case 2:
        maxTime = 120;
        timeLeft = maxTime;
        break;
      case 5:
        for (int i = 0; i < propTotal; i++) {
          // Reactivates obstacles destroyed or hidden in the previous level before giving them new
          // positions.
          props[i].active = true;
        }
        props[0].originX = 144; props[0].originY = 160;
        props[1].originX = 32; props[1].originY = 128;
        props[2].originX = 288; props[2].originY = 288;
        props[3].originX = 32; props[3].originY = 256;
        props[4].originX = 256; props[4].originY = 32;
        props[5].originX = 240; props[5].originY = 256;
        break;
      case 8:
        // New start and respawn point for this level.
        playerCar.posX = 144; playerCar.posY = 48;
        startX = playerCar.posX; startY = playerCar.posY;
        playerCar.frames[0] = 0; playerCar.frames[1] = 0;
        for (int i = 0; i < trapTotal; i++) {
          traps[i].active = true;
        }
        traps[0].x = 16; traps[0].y = 32;
        traps[1].x = 32; traps[1].y = 160;
        traps[2].x = 16; traps[2].y = 288;
        traps[3].x = 80; traps[3].y = 192;
        traps[4].x = 240; traps[4].y = 256;
        traps[5].x = 80; traps[5].y = 176;
        traps[6].x = 144; traps[6].y = 144;
        break;
      case 10:
        loadMap(0, 2, 1);
        break;
      }
      break;

    case 3:
      switch (counter) {
      case 0:
        targetScore = 3000;
        dialogShowing = true;
        tollGateImages = new Image[1];
        tollGateImages[0] = dataCacheG.getImage("tollGate_3_1.png");
        for (int i = 0; i < trapTotal; i++) {
          traps[i].ticksLeft = traps[i].cycleTicks;
        }
        break;
      case 2:
        maxTime = 180;
        timeLeft = maxTime;
        break;
      case 5:
        for (int i = 0; i < propTotal; i++) {
          props[i].active = true;
        }
        props[0].originX = 160; props[0].originY = 128;
        props[1].originX = 32; props[1].originY = 128;
        props[2].originX = 224; props[2].originY = 240;
        props[3].originX = 32; props[3].originY = 256;
        props[4].originX = 240; props[4].originY = 160;
        props[5].originX = 320; props[5].originY = 320;
        break;
      case 8:
        playerCar.posX = 32; playerCar.posY = 48;
        startX = playerCar.posX; startY = playerCar.posY;
        playerCar.frames[0] = 0; playerCar.frames[1] = 0;
        for (int i = 0; i < trapTotal; i++) {
          traps[i].active = true;
        }
        traps[0].x = 16; traps[0].y = 32;
        traps[1].x = 32; traps[1].y = 160;
        traps[2].x = 16; traps[2].y = 288;
        traps[3].x = 48; traps[3].y = 224;
        traps[4].x = 240; traps[4].y = 336;
        traps[5].x = 80; traps[5].y = 224;
        traps[6].x = 128; traps[6].y = 128;
        break;
      case 10:
        loadMap(0, 3, 1);
        break;
      }
      break;

    case 4:
      switch (counter) {
      case 0:
        targetScore = 4000;
        dialogShowing = true;
        tollGateImages = new Image[1];
        tollGateImages[0] = dataCacheG.getImage("tollGate_4_4.png");
        for (int i = 0; i < trapTotal; i++) {
          traps[i].ticksLeft = traps[i].cycleTicks;
        }
        break;
      case 2:
        maxTime = 240;
        timeLeft = maxTime;
        break;
      case 5:
        for (int i = 0; i < propTotal; i++) {
          props[i].active = true;
        }
        props[0].originX = 160; props[0].originY = 128;
        props[1].originX = 32; props[1].originY = 320;
        props[2].originX = 240; props[2].originY = 240;
        props[3].originX = 32; props[3].originY = 256;
        props[4].originX = 336; props[4].originY = 304;
        props[5].originX = 320; props[5].originY = 320;
        break;
      case 8:
        playerCar.posX = 144; playerCar.posY = 96;
        startX = playerCar.posX; startY = playerCar.posY;
        playerCar.frames[0] = 0; playerCar.frames[1] = 0;
        for (int i = 0; i < trapTotal; i++) {
          traps[i].active = true;
        }
        traps[0].x = 16; traps[0].y = 80;
        traps[1].x = 32; traps[1].y = 160;
        traps[2].x = 16; traps[2].y = 288;
        traps[3].x = 48; traps[3].y = 384;
        traps[4].x = 240; traps[4].y = 320;
        traps[5].x = 80; traps[5].y = 80;
        traps[6].x = 160; traps[6].y = 160;
        break;
      case 10:
        loadMap(0, 4, 1);
        break;
      }
      break;

    // Level 5 has a zero target and no gate image (step 0 nulled it); drawTollgate has no case for
    // it.
    case 5:
      switch (counter) {
      case 0:
        targetScore = 0;
        dialogShowing = true;
        for (int i = 0; i < trapTotal; i++) {
          traps[i].ticksLeft = traps[i].cycleTicks;
        }
        break;
      case 2:
        maxTime = 30;
        timeLeft = maxTime;
        break;
      case 5:
        for (int i = 0; i < propTotal; i++) {
          props[i].active = true;
        }
        props[0].originX = 128; props[0].originY = 128;
        props[1].originX = 160; props[1].originY = 448;
        props[2].originX = 400; props[2].originY = 160;
        props[3].originX = 160; props[3].originY = 320;
        props[4].originX = 361; props[4].originY = 361;
        props[5].originX = 400; props[5].originY = 32;
        break;
      case 8:
        playerCar.posX = 128; playerCar.posY = 32;
        startX = playerCar.posX; startY = playerCar.posY;
        playerCar.frames[0] = 0; playerCar.frames[1] = 0;
        for (int i = 0; i < trapTotal; i++) {
          traps[i].active = true;
        }
        traps[0].x = 112; traps[0].y = 16;
        traps[1].x = 112; traps[1].y = 160;
        traps[2].x = 240; traps[2].y = 400;
        traps[3].x = 256; traps[3].y = 160;
        traps[4].x = 496; traps[4].y = 400;
        traps[5].x = 80; traps[5].y = 80;
        traps[6].x = 240; traps[6].y = 128;
        break;
      case 10:
        loadMap(0, 5, 1);
        break;
      }
      break;

    // Level 6 replaces the six obstacles with eleven; until step 8 props holds nulls, which is
    // acceptable because only the transition state runs between these steps.
    case 6:
      switch (counter) {
      case 0:
        tollGateImages = new Image[1];
        tollGateImages[0] = dataCacheG.getImage("tollGate_6_2.png");
        targetScore = 4500;
        dialogShowing = true;
        props = null;
        carAnims = null;
        System.gc();
        break;
      case 2:
        // propTotal grows to 11 here and stays 11 for levels 7 and 8, which reposition these same
        // objects.
        propTotal = 11;
        props = new Obstacle[propTotal];
        carAnims = new SpriteAnimator[propTotal];
        playerCar.state = 0;
        maxTime = 270;
        timeLeft = maxTime;
        break;
      case 5:
        carAnims[0] = new SpriteAnimator(carAnimData[0], carFrames, 0);
        carAnims[1] = new SpriteAnimator(carAnimData[0], carFrames, 0);
        carAnims[2] = new SpriteAnimator(carAnimData[0], carFrames, 0);
        carAnims[3] = new SpriteAnimator(carAnimData[1], manFrames, 0);
        carAnims[4] = new SpriteAnimator(carAnimData[1], manFrames, 0);
        carAnims[5] = new SpriteAnimator(carAnimData[1], manFrames, 0);
        carAnims[6] = new SpriteAnimator(carAnimData[1], manFrames, 0);
        carAnims[7] = new SpriteAnimator(carAnimData[1], manFrames, 0);
        carAnims[8] = new SpriteAnimator(carAnimData[1], manFrames, 0);
        carAnims[9] = new SpriteAnimator(carAnimData[2], policeCarFrames, 0);
        carAnims[10] = new SpriteAnimator(carAnimData[2], policeCarFrames, 0);
        break;
      case 8:
        props[0] = new Obstacle(this, 2, 128, 128, 0);
        props[1] = new Obstacle(this, 2, 304, 304, 1);
        props[2] = new Obstacle(this, 2, 320, 512, 2);
        props[3] = new Obstacle(this, 1, 160, 128, 3);
        props[4] = new Obstacle(this, 1, 32, 288, 4);
        props[5] = new Obstacle(this, 1, 224, 224, 5);
        props[6] = new Obstacle(this, 1, 400, 224, 6);
        props[7] = new Obstacle(this, 1, 480, 400, 7);
        props[8] = new Obstacle(this, 1, 176, 400, 8);
        props[9] = new Obstacle(this, 3, 320, 320, 9);
        props[10] = new Obstacle(this, 3, 160, 400, 10);
        break;
      case 10:
        for (int i = 0; i < trapTotal; i++) {
          traps[i].active = true;
        }
        traps[0].x = 16; traps[0].y = 80;
        traps[1].x = 32; traps[1].y = 224;
        traps[2].x = 16; traps[2].y = 288;
        traps[3].x = 48; traps[3].y = 400;
        traps[4].x = 240; traps[4].y = 384;
        traps[5].x = 384; traps[5].y = 80;
        traps[6].x = 416; traps[6].y = 416;
        playerCar.posX = 32; playerCar.posY = 32;
        startX = playerCar.posX; startY = playerCar.posY;
        playerCar.frames[0] = 0; playerCar.frames[1] = 0;
        loadMap(0, 6, 1);
        break;
      }
      break;

    // Levels 7 and 8 move props[6] to props[10], which exist only after level 6 created them.
    case 7:
      switch (counter) {
      case 0:
        targetScore = 5000;
        dialogShowing = true;
        tollGateImages = new Image[1];
        tollGateImages[0] = dataCacheG.getImage("tollGate_7_1.png");
        for (int i = 0; i < trapTotal; i++) {
          traps[i].ticksLeft = traps[i].cycleTicks;
        }
        break;
      case 2:
        maxTime = 300;
        timeLeft = maxTime;
        break;
      case 5:
        for (int i = 0; i < propTotal; i++) {
          props[i].active = true;
        }
        props[0].originX = 240; props[0].originY = 160;
        props[1].originX = 400; props[1].originY = 320;
        props[2].originX = 512; props[2].originY = 512;
        props[3].originX = 160; props[3].originY = 160;
        props[4].originX = 32; props[4].originY = 288;
        props[5].originX = 256; props[5].originY = 256;
        props[6].originX = 400; props[6].originY = 400;
        props[7].originX = 512; props[7].originY = 400;
        props[8].originX = 176; props[8].originY = 480;
        props[9].originX = 272; props[9].originY = 272;
        props[10].originX = 160; props[10].originY = 256;
        break;
      case 8:
        playerCar.posX = 32; playerCar.posY = 32;
        startX = playerCar.posX; startY = playerCar.posY;
        playerCar.frames[0] = 0; playerCar.frames[1] = 0;
        for (int i = 0; i < trapTotal; i++) {
          traps[i].active = true;
        }
        traps[0].x = 16; traps[0].y = 80;
        traps[1].x = 32; traps[1].y = 256;
        traps[2].x = 16; traps[2].y = 288;
        traps[3].x = 48; traps[3].y = 416;
        traps[4].x = 240; traps[4].y = 512;
        traps[5].x = 432; traps[5].y = 400;
        traps[6].x = 192; traps[6].y = 400;
        break;
      case 10:
        loadMap(0, 7, 1);
        break;
      }
      break;

    case 8:
      switch (counter) {
      case 0:
        targetScore = 6000;
        dialogShowing = true;
        tollGateImages = new Image[1];
        tollGateImages[0] = dataCacheG.getImage("tollGate_4_4.png");
        for (int i = 0; i < trapTotal; i++) {
          traps[i].ticksLeft = traps[i].cycleTicks;
        }
        break;
      case 2:
        maxTime = 360;
        timeLeft = maxTime;
        break;
      case 5:
        for (int i = 0; i < propTotal; i++) {
          props[i].active = true;
        }
        props[0].originX = 240; props[0].originY = 400;
        props[1].originX = 560; props[1].originY = 400;
        props[2].originX = 560; props[2].originY = 560;
        props[3].originX = 160; props[3].originY = 160;
        props[4].originX = 32; props[4].originY = 288;
        props[5].originX = 176; props[5].originY = 320;
        props[6].originX = 368; props[6].originY = 400;
        props[7].originX = 512; props[7].originY = 464;
        props[8].originX = 176; props[8].originY = 464;
        props[9].originX = 160; props[9].originY = 560;
        props[10].originX = 400; props[10].originY = 560;
        break;
      case 8:
        playerCar.posX = 32; playerCar.posY = 32;
        startX = playerCar.posX; startY = playerCar.posY;
        playerCar.frames[0] = 0; playerCar.frames[1] = 0;
        for (int i = 0; i < trapTotal; i++) {
          traps[i].active = true;
        }
        traps[0].x = 16; traps[0].y = 80;
        traps[1].x = 32; traps[1].y = 256;
        traps[2].x = 16; traps[2].y = 288;
        traps[3].x = 48; traps[3].y = 560;
        traps[4].x = 240; traps[4].y = 432;
        traps[5].x = 480; traps[5].y = 320;
        traps[6].x = 160; traps[6].y = 400;
        break;
      case 10:
        loadMap(0, 8, 1);
        break;
      }
      break;
    }
    // The final step draws the visible map into backBuffer at offset 0 and marks it drawn, so the
    // preview starts from a complete image.
    if (counter == 10) {
      updateViewBounds();
      playerCar.frames[0] = 0;
      playerCar.frames[1] = 0;
      playerCar.state = 2;
      playerCar.updateState();
      playerCar.state = 0;
      for (int j = viewTopRow; j < viewBottomRow; j++) { //从上至下
        for (int k = viewLeftCol; k < viewRightCol; k++) {
          if (mapTypes[j][k] != 0) {
            backGraphics.drawImage(mapTiles[mapTypes[j][k] - 1],
                k * tileSize + offsetX, j * tileSize + offsetY, 0);
          }
        }
      }
      mapDrawn = true;
    }
  }

  /**
   * Paints the screen black and resets the clip, because drawClipped and the scroll code leave
   * narrower clips behind.
   */
  private static void clearScreen(Graphics gc) {
    gc.setColor(0);
    gc.fillRect(0, 0, 176, 220);
    gc.setClip(0, 0, 176, 220);
  }

  /**
   * Reads map_<container>_<level>.m from pack f: one byte of width, one of height, width*height
   * graphic bytes, then as many collision bytes, each row-major. Tiles are loaded only when limit
   * is 1 and mapTiles is null.
   */
  private void loadMap(int container, int level, int limit) {
    try {
      DataInputStream dis = dataCacheF.getStream("map_" + container + "_" + level + ".m");
      // Dimensions are read as signed bytes, so the format holds at most 127 tiles per side.
      mapWidth = dis.readByte();
      mapHeight = dis.readByte();
      System.out.println("w" + mapWidth + ",h" + mapHeight);
      mapTypes = new int[mapHeight][mapWidth];
      for (int y = 0; y < mapHeight; y++) {
        for (int x = 0; x < mapWidth; x++) {
          // Masking with 0xFF turns each signed byte into a tile value from 0 to 255.
          mapTypes[y][x] = 0xFF & dis.readByte();
        }
      }
      mapCollision = new int[mapHeight][mapWidth];
      mapCopy = new int[mapHeight][mapWidth];
      for (int y = 0; y < mapHeight; y++) {
        for (int x = 0; x < mapWidth; x++) {
          mapCollision[y][x] = 0xFF & dis.readByte();
          mapCopy[y][x] = mapCollision[y][x];
        }
      }
      // On any exception the method prints a message and returns with whatever fields were already
      // assigned.
      if (mapTiles == null && limit == 1) {
        mapTiles = new Image[100];
        for (int i = 0; i < 100; i++) {
          mapTiles[i] = dataCacheE.getImage((i + 1) + ".png");
        }
      }
    } catch (Exception ioe) {
      System.out.println("Load Map");
    }
  }

  //计算屏幕内可见的地图行列范围
  private void updateViewBounds() {
    // Converts the offsets to visible tiles. With offsetY -32 the bottom row is (220 + 32) / 16 +
    // 1 = 16 and the top is 16 - 14 = 2; with offsetX 0 the columns are 0 to 12.
    viewBottomRow = (220 - offsetY) / tileSize + 1;
    viewTopRow = viewBottomRow - 14;
    viewRightCol = (176 - offsetX) / tileSize + 1;
    viewLeftCol = viewRightCol - 12;

    // Widens the range by one row or column around the car's heading so tiles about to scroll in
    // are included.
    switch (playerCar.state) {
    case 1:
      viewBottomRow++;
      break;
    case 2:
      viewTopRow--;
      viewBottomRow++;
      break;
    case 3:
      viewRightCol++;
      break;
    case 4:
      viewLeftCol--;
      viewRightCol++;
      break;
    }

    // Clamps to the map so the drawing loops never index past the arrays.
    if (viewBottomRow > mapHeight) {
      viewBottomRow = mapHeight;
    }
    if (viewTopRow < 0) {
      viewTopRow = 0;
    }
    if (viewRightCol > mapWidth) {
      viewRightCol = mapWidth;
    }
    if (viewLeftCol < 0) {
      viewLeftCol = 0;
    }
  }

  /**
   * Splits level into two digits: level 3 gives [1] = 0 and [0] = 3.
   */
  private void updateLevelDigits() {
    levelDigits[1] = (level / 10);
    levelDigits[0] = (level % 10);
  }

  /**
   * Splits money into digits with ones at index 0. For 12345: [4] = 1, [3] = (12345 - 10000) /
   * 1000 = 2, [2] = (2345 - 2000) / 100 = 3, [1] = 45 / 10 = 4, [0] = 5.
   */
  private void updateScoreDigits() {
    if (money > 9999) {
      scoreDigits[4] = (money / 10000);
      scoreDigits[3] = (money - scoreDigits[4] * 10000) / 1000;
      scoreDigits[2] = (money - scoreDigits[4] * 10000 - scoreDigits[3] * 1000) / 100;
      scoreDigits[1] = (money - scoreDigits[4] * 10000 - scoreDigits[3] * 1000 - scoreDigits[2] * 100) / 10;
      scoreDigits[0] = (money % 10);
    } else if (money > 999) {
      scoreDigits[3] = (money / 1000);
      scoreDigits[2] = (money - scoreDigits[3] * 1000) / 100;
      scoreDigits[1] = (money - scoreDigits[3] * 1000 - scoreDigits[2] * 100) / 10;
      scoreDigits[0] = (money % 10);
    } else if (money > 99) {
      scoreDigits[2] = (money / 100);
      scoreDigits[1] = (money - scoreDigits[2] * 100) / 10;
      scoreDigits[0] = (money % 10);
    } else {
      scoreDigits[1] = (money / 10);
      scoreDigits[0] = (money % 10);
    }

    // Same split for the clock: 125 gives [2] = 1, [1] = 2, [0] = 5; values of 99 or less leave
    // [2] as it was.
    if (timeLeft > 99) {
      timeDigits[2] = (timeLeft / 100);
      timeDigits[1] = (timeLeft - timeDigits[2] * 100) / 10;
      timeDigits[0] = (timeLeft % 10);
      return;
    }
    timeDigits[1] = (timeLeft / 10);
    timeDigits[0] = (timeLeft % 10);
  }

  /**
   * Puts back the power state saved by the last snapshot, then runs updateState once in the last
   * direction before clearing the state.
   */
  private void restoreCarState() {
    playerCar.lives = savedLives;
    playerCar.frames[0] = savedFrames[0];
    playerCar.frames[1] = savedFrames[1];
    playerCar.timers[0] = savedTimers[0];
    playerCar.timers[1] = savedTimers[1];
    playerCar.state = lastDir;
    playerCar.updateState();
    playerCar.state = 0;
  }

  /**
   * nextInt() % 101 lies in -100..100, so the absolute value is in 0..100.
   */
  public final int randomPercent() {
    return Math.abs(random.nextInt() % 101);
  }

  //收费站
  private void drawTollgate(Graphics gc)
  {
    // Draws the gate in map coordinates shifted by the offsets. Level 1 always draws its end cell
    // at (288, 288) and adds two barrier cells at x 272 and 256.
    switch (level) {
    case 1:
      gc.drawImage(tollGateImages[1], 288 + offsetX, 288 + offsetY, 0);
      // Skips the barrier when elapsedScore has reached targetScore and the tile just below the
      // car is the gate code 6.
      if (elapsedScore >= targetScore
          && mapCollision[(playerCar.posY - offsetY + 16) / tileSize][(playerCar.posX - offsetX) / tileSize] == 6) {
        break;
      }
      for (int j = 1; j < 3; j++) {
        gc.drawImage(tollGateImages[0], 288 - j * 16 + offsetX, 288 + offsetY, 0);
      }
      return;
    case 2:
      gc.drawImage(tollGateImages[0], 176 + offsetX, 320 + offsetY, 0);
      return;
    case 3:
      gc.drawImage(tollGateImages[0], 176 + offsetX, 320 + offsetY, 0);
      return;
    case 4:
      gc.drawImage(tollGateImages[0], 292 + offsetX, 292 + offsetY, 0);
      return;
    case 6:
      gc.drawImage(tollGateImages[0], 416 + offsetX, 368 + offsetY, 0);
      return;
    case 7:
      gc.drawImage(tollGateImages[0], 272 + offsetX, 384 + offsetY, 0);
      return;
    case 8:
      gc.drawImage(tollGateImages[0], 304 + offsetX, 384 + offsetY, 0);
      break;
    }
  }

  /**
   * Draws the dialog frame from lookmapImages, then the current line one character at a time. The
   * 7x8 grid of 20-pixel cells is centered at (88, 110), so its corner is at (18, 30).
   */
  private void drawDialog(Graphics gc) {
    int k;
    int line;

    for (k = 0; k < dialogLayout.length; k++) {
      for (int col = 0; col < dialogLayout[k].length; col++) {
        gc.drawImage(lookmapImages[dialogLayout[k][col]],
            col * 20 + 88 - 20 * dialogLayout[k].length / 2,
            k * 20 + 110 - 20 * dialogLayout.length / 2, 0);
      }
    }

    gc.setColor(0);
    // With an 'o' width of 7 this is 176 / 7 - 9 = 16 characters per row.
    charsPerLine = 176 / font.charWidth('o') - 9;

    line = 0;

    // Wrapping counts characters from the start of the line, and x repeats every charsPerLine
    // characters; text starts 10 pixels right of and 20 below the frame corner.
    for (k = dialogCharIndex; k < dialogTexts[dialogIndex][dialogLine].length(); k++) {
      if (k % charsPerLine == 0 && k != 0) {
        line++;
      }
      gc.drawString(new StringBuffer().append(dialogTexts[dialogIndex][dialogLine].charAt(k)).toString(),
          k % charsPerLine * font.charWidth('o') + 88 - 20 * dialogLayout[0].length / 2 + 10,
          line * font.getHeight() + 110 - 20 * dialogLayout.length / 2 + 20, 0);
    }
  }

  /**
   * Three colour bands at x 37 (rows 2, 3 to 5, and 6) that share the same length.
   */
  private void drawSpeedBar(Graphics gc) //血
  {
    gc.setColor(14105635);
    gc.fillRect(37, 3, carSpeedBarLength, 3);

    gc.setColor(16621199);
    gc.fillRect(37, 2, carSpeedBarLength, 1);

    gc.setColor(10562843);
    gc.fillRect(37, 6, carSpeedBarLength, 1);
  }

  /**
   * Lives index the digit glyphs directly, so they must stay between 0 and 9.
   */
  private void drawLives(Graphics gc) {
    gc.drawImage(digitImages[playerCar.lives], 45, 10, 0);
  }

  /**
   * Centers the panel and draws the tens digit at x 91 and the ones at x 100, each as glyph value
   * + 1.
   */
  private void drawLevelPanel(Graphics gc)//进入每一关选关背景
  {
    gc.drawImage(tollgateImages[0],
        88 - tollgateImages[0].getWidth() / 2,
        110 - tollgateImages[0].getHeight() / 2, 0);
    gc.drawImage(tollgateImages[levelDigits[1] + 1], 91, 104, 0);
    gc.drawImage(tollgateImages[levelDigits[0] + 1], 100, 104, 0);
  }

  /**
   * Draws money right-aligned at x 145, one digit every 5 pixels to the left; 1234 draws 4 at 145,
   * 3 at 140, 2 at 135, 1 at 130.
   */
  private void drawScore(Graphics gc)
  {
    if (money > 9999) {
      for (int j = 0; j < 5; j++) {
        gc.drawImage(digitImages[scoreDigits[j]], 145 - j * 5, 12, 0);
      }
    } else if (money > 999) {
      for (int j = 0; j < 4; j++) {
        gc.drawImage(digitImages[scoreDigits[j]], 145 - j * 5, 12, 0);
      }
    } else if (money > 99) {
      for (int j = 0; j < 3; j++) {
        gc.drawImage(digitImages[scoreDigits[j]], 145 - j * 5, 12, 0);
      }
    } else if (money > 9) {
      for (int j = 0; j < 2; j++) {
        gc.drawImage(digitImages[scoreDigits[j]], 145 - j * 5, 12, 0);
      }
    } else {
      gc.drawImage(digitImages[scoreDigits[0]], 145, 12, 0);
    }

    // The clock is shown at y 4 only in mode 2 or on level 9, and never during the map preview.
    if ((gameMode == 2 || level == 9) && gameState != STATE_GAME_LOOKMAP) {
      if (timeLeft > 99) {
        for (int j = 0; j < 3; j++) {
          gc.drawImage(digitImages[timeDigits[j]], 145 - j * 5, 4, 0);
        }
        return;
      }
      if (timeLeft > 9) {
        for (int j = 0; j < 2; j++) {
          gc.drawImage(digitImages[timeDigits[j]], 145 - j * 5, 4, 0);
        }
        return;
      }
      gc.drawImage(digitImages[timeDigits[0]], 145, 4, 0);
    }
  }

  /**
   * Repaints the visible tiles into backBuffer only when a scroll marked it stale, then copies the
   * buffer to the screen.
   */
  private void drawMap(Graphics gc) {
    if (!mapDrawn) {
      for (int j1 = viewTopRow; j1 < viewBottomRow; j1++) {
        for (int k1 = viewLeftCol; k1 < viewRightCol; k1++) {
          if (mapTypes[j1][k1] != 0) {
            backGraphics.drawImage(mapTiles[mapTypes[j1][k1] - 1],
                k1 * tileSize + offsetX, j1 * tileSize + offsetY, 0);
            // Cells with collision code 24 or 25 get a second tile, mapTiles[23] or [24], drawn
            // over the ground.
            if (mapCollision[j1][k1] == 24 || mapCollision[j1][k1] == 25) {
              backGraphics.drawImage(mapTiles[mapCollision[j1][k1] - 1],
                  k1 * tileSize + offsetX, j1 * tileSize + offsetY, 0);
            }
          }
        }
      }
    }
    gc.drawImage(backBuffer, 0, 0, 0);
  }

  /**
   * Paints the current state. The playing states stack map, gate, pickups, car, obstacles, panel,
   * result overlays, boss explosion and dialog in that order; other states draw a single screen.
   */
  public final void paint(Graphics gc)
  {
    int k;
    clearScreen(gc);

    gc.setFont(font);

    switch (gameState) {
    // The intro shows the logo centered on white.
    case STATE_INTRO:
      gc.setColor(16777215);
      gc.fillRect(0, 0, 176, 220);
      gc.drawImage(logoImage, (176 - logoImage.getWidth()) / 2,
          110 - logoImage.getHeight() / 2, 0);
      return;

    case STATE_MENU:
      menuScreen.drawScene(gc);
      return;

    // Play, the in-game menu (140) and the map preview share this drawing; the car itself is drawn
    // only during play.
    case STATE_GAME:
    case 140:
    case STATE_GAME_LOOKMAP:
      drawMap(gc);
      drawTollgate(gc);

      // Draws a pickup only when the absolute values of its screen x and y fall within 176 and
      // 220.
      for (k = 0; k < trapTotal; k++) {
        if (traps[k].active && Math.abs(traps[k].x + offsetX) >= 0
            && Math.abs(traps[k].x + offsetX) <= 176
            && Math.abs(traps[k].y + offsetY) >= 0
            && Math.abs(traps[k].y + offsetY) <= 220) {
          traps[k].draw(gc);
        }
      }

      // Without a crash the car is drawn 4 pixels above its position during play only.
      if (!hitNormal && !hitArmed) {
        if (gameState == STATE_GAME) {
          playerAnim.render(gc, playerCar.posX + playerCar.offsetX, playerCar.posY + playerCar.offsetY - 4);
        }
      } else {
        //撞车后闪烁并播放爆炸
        hitDelay++;
        // Thresholds: above 30 the crash ends; from 16 to 29 the car shows on every third frame;
        // below 15 it shows with explosions. At exactly 15 and 30 nothing is drawn, which hides
        // the respawn jump made by run at 15.
        if (hitDelay > 30) {
          hitNormal = false;
          hitArmed = false;
          hitDelay = 0;
        } else if (hitDelay > 15 && hitDelay < 30) {
          if (hitDelay % 3 == 0) {
            playerAnim.render(gc, playerCar.posX + playerCar.offsetX, playerCar.posY + playerCar.offsetY - 4);
          }
        } else if (hitDelay < 15) {
          playerAnim.render(gc, playerCar.posX + playerCar.offsetX, playerCar.posY + playerCar.offsetY - 4);
          // The explosion layout follows the last direction: two fixed bursts for up or down, and
          // four bursts stepping every 4 frames beside the car for left or right.
          switch (lastDir) {
          case 1:
            bombAnim.render(gc, playerCar.posX, playerCar.posY - 5);
            bombAnim.render(gc, playerCar.posX, playerCar.posY + 5);
            break;
          case 2:
            bombAnim.render(gc, playerCar.posX, playerCar.posY);
            bombAnim.render(gc, playerCar.posX, playerCar.posY - 16);
            break;
          case 3:
            if (hitDelay < 4) {
              bombAnim.render(gc, playerCar.posX, playerCar.posY);
            } else if (hitDelay < 8) {
              bombAnim.render(gc, playerCar.posX, playerCar.posY - 16);
            } else if (hitDelay < 12) {
              bombAnim.render(gc, playerCar.posX + 16, playerCar.posY);
            } else if (hitDelay < 15) {
              bombAnim.render(gc, playerCar.posX + 16, playerCar.posY - 16);
            }
            break;
          case 4:
            if (hitDelay < 4) {
              bombAnim.render(gc, playerCar.posX, playerCar.posY);
            } else if (hitDelay < 8) {
              bombAnim.render(gc, playerCar.posX, playerCar.posY - 16);
            } else if (hitDelay < 12) {
              bombAnim.render(gc, playerCar.posX - 16, playerCar.posY);
            } else if (hitDelay < 15) {
              bombAnim.render(gc, playerCar.posX - 16, playerCar.posY - 16);
            }
            break;
          }
        }
      }

      gc.setColor(16777215);

      // Obstacles use the same screen window as pickups; their drawn position adds the animation
      // offset and lifts the sprite 4 pixels.
      for (k = 0; k < propTotal; k++) {
        if (props[k].active && Math.abs(props[k].originX + offsetX) >= 0
            && Math.abs(props[k].originX + offsetX) <= 176
            && Math.abs(props[k].originY + offsetY) >= 0
            && Math.abs(props[k].originY + offsetY) <= 220) {
          // The boss is drawn only on even shakeTimer values, so after a hit it blinks for five
          // frames.
          if (shakeTimer % 2 == 0 && props[k].kind == 7) {
            carAnims[k].render(gc, props[k].originX + props[k].offsetX + offsetX, props[k].originY + props[k].offsetY + offsetY - 4);
          } else if (props[k].kind != 7) {
            carAnims[k].render(gc, props[k].originX + props[k].offsetX + offsetX, props[k].originY + props[k].offsetY + offsetY - 4);
          }
        }
      }

      // The panel covers the top of the screen, so the bar, score and lives are drawn after it.
      gc.drawImage(panelImage, 0, 0, 0);

      if (playerCar.frames[0] == 1 || playerCar.frames[0] == 2) {
        drawSpeedBar(gc);
      }

      drawScore(gc);
      drawLives(gc);

      // The intro panel takes priority over the win and lose images; resultCounter counts only
      // frames in which one of those two is painted.
      if (introShowing) {
        drawLevelPanel(gc);
      } else if (levelWon) {
        gc.drawImage(winImage, 88 - winImage.getWidth() / 2,
            110 - winImage.getHeight() / 2, 0);
        resultCounter++;
      } else if (timeUp) {
        gc.drawImage(loseImage, 88 - loseImage.getWidth() / 2,
            110 - loseImage.getHeight() / 2, 0);
        resultCounter++;
      }

      // Flashes are centered on props[5] whatever obstacle set bossDead: small circles on frames
      // 0, 4, 8, 12, large ones on 1, 5, 9, 13, and a full white screen on 15, which also removes
      // that obstacle.
      if (bossDead) { //爆炸
        gc.setColor(16777215);

        switch (explosionFrame) {
        case 0:
        case 4:
        case 8:
        case 12:
          gc.fillArc(props[5].originX + 12 + offsetX, props[5].originY + 12 + offsetY, 24, 24, 0, 360);
          break;
        case 1:
        case 5:
        case 9:
        case 13:
          gc.fillArc(props[5].originX + offsetX, props[5].originY + offsetY, 48, 48, 0, 360);
          break;
        case 15:
          gc.fillRect(0, 0, 176, 220);
          props[5].active = false;
          break;
        }

        explosionFrame++;
      }

      // Maps level 1 to 8 to dialog row level - 1; other levels keep the previous index.
      if (dialogShowing) {
        switch (level) {
        case 1:
          dialogIndex = 0;
          break;
        case 2:
          dialogIndex = 1;
          break;
        case 3:
          dialogIndex = 2;
          break;
        case 4:
          dialogIndex = 3;
          break;
        case 5:
          dialogIndex = 4;
          break;
        case 6:
          dialogIndex = 5;
          break;
        case 7:
          dialogIndex = 6;
          break;
        case 8:
          dialogIndex = 7;
          break;
        }
        drawDialog(gc);
      }

      // The in-game menu is drawn over the frozen game picture.
      if (gameState == 140) {
        menuScreen.drawPauseMenu(gc);
        return;
      }
      break;

    case STATE_GAME_OVER:
      System.out.println("" + (220 - loseImage.getHeight()) / 2);
      gc.drawImage(overImage, (176 - overImage.getWidth()) / 2,
          (220 - overImage.getHeight()) / 2, 0);
      return;

    case STATE_GAME_FINAL:
      gc.drawImage(winEndImage, 0, 0, 0);
      return;

    // Only the loading sprite is drawn, at the current progress x and y 112.
    case STATE_LEVEL_TRANSITION:
      loadingPlayer.render(gc, loadingProgress, 112);
      return;

    // Red bar at x 38 whose width is the volume value.
    case STATE_VOLUME:
    case 150:
      gc.setColor(0);
      gc.fillRect(0, 0, 176, 220);
      gc.setColor(16777215);
      gc.drawString("音量大小", 63, 80, 0);
      gc.setColor(255, 0, 0);
      gc.fillRect(38, 100, volumeCount, 20);
      return;

    // Prints and draws the five scores in black over the ranking image.
    case STATE_RANKING:
      gc.drawImage(rankImage, 0, 0, 0);
      gc.setColor(0);
      for (k = 4; k >= 0; k--) {
        System.out.println("R     " + rankScores[k]);
        gc.drawString("" + rankScores[k], 88, 150 - k * 20, 0);
      }
      return;

    // Background, two options at y 66 and 111, and the cursor at modeCursor.
    case STATE_MODE:
      gc.drawImage(modeImages[0], 0, 0, 0);
      for (k = 1; k < 3; k++) {
        gc.drawImage(modeImages[k], 66, 66 + (k - 1) * 45, 0);
      }
      gc.drawImage(modeImages[3], 22, modeCursor, 0);
      return;

    // With continueCount below 2 this shows the charge notice and the sends remaining (2 when the
    // count is 0); at 2 it shows the success text.
    case STATE_CONTINUE:
      gc.setColor(16777215);
      if (continueCount != 2) {
        // Centering treats each character as wide as the glyph '神'; if that glyph were 12 pixels,
        // 8 characters would start at (176 - 96) / 2 = 40.
        gc.drawString("本游戏收费为4元", (176 - font.charWidth('神') * 8) / 2, 80, 0);
        gc.drawString("每次收2元", (176 - font.charWidth('神') * 5) / 2, 100, 0);
        if (continueCount == 0) {
          gc.drawString("还有2次", (176 - font.charWidth('神') * 4) / 2, 120, 0);
        } else {
          gc.drawString("还有" + continueCount + "次", (176 - font.charWidth('神') * 4) / 2, 120, 0);
        }
        gc.drawString("按任意键继续", (176 - font.charWidth('神') * 6) / 2, 140, 0);
        return;
      }
      gc.drawString("您好，您此次交费", (176 - font.charWidth('神') * 8) / 2, 80, 0);
      gc.drawString("成功", (176 - font.charWidth('神') * 2) / 2, 100, 0);
      gc.drawString("按任意键继续游戏", (176 - font.charWidth('神') * 8) / 2, 120, 0);
      gc.drawString("祝您游戏愉快", (176 - font.charWidth('神') * 6) / 2, 140, 0);
      return;

    case 230:
      gc.setColor(16777215);
      gc.drawString("您缴费失败", (176 - font.charWidth('神') * 5) / 2, 100, 0);
      gc.drawString("按任意键返回菜单", (176 - font.charWidth('神') * 8) / 2, 120, 0);
      break;
    }
  }

  /**
   * Main loop: advance the current state, repaint, sleep 50 ms, then apply the per-second clock
   * during play. It never exits.
   */
  public final void run() {
    while (true) {
      startTime = System.currentTimeMillis();

      switch (gameState) {
      // After 31 ticks the logo is dropped and the seven menu images are loaded before the menu
      // state starts.
      case STATE_INTRO:
        counter++;
        if (counter > 30) {
          logoImage = null;
          menuImages = new Image[7];
          int menuRow = 0;
          try {
            for (; menuRow < menuImages.length; menuRow++) {
              menuImages[menuRow] = dataCacheA.getImage("menu_" + (menuRow + 1) + ".png");
            }
          } catch (Exception ioe1) {
            System.out.println("load menuImg");
          }
          menuScreen = new Background(this);
          counter = 0;
          gameState = STATE_MENU;
        }
        break;

      // Cycles counter through 0 to 5 while the menu is shown.
      case STATE_MENU:
        counter++;
        if (counter > 5) {
          counter = 0;
        }
        break;

      case STATE_GAME:
        // After a key release the car keeps going until pressCounter is even, i.e. until it sits
        // on a tile boundary, and only then stops.
        if (!pressed && pressCounter % 2 == 0) {
          pressed = true;
          released = false;
          playerCar.state = 0;
          pDirec = 0;
        }

        // Input is applied before movement so a direction accepted on this tick moves the car on
        // the same tick.
        if (keysPressed) {
          processPlayerInput();
        }

        // Car and obstacles move only while nothing has ended the level and no crash is in its
        // first 15 frames.
        if (!bossDead && !timeUp && !levelWon
            && (!hitNormal && !hitArmed || hitDelay > 15)) {
          moveCar();
          moveProps();
          playerCar.updateState();
        }

        // Obstacle animations run even while movement is paused, but not after the boss dies.
        if (!bossDead) {
          for (int i = 0; i < propTotal; i++) {
            props[i].updatePhase();
            carAnims[i].update();
          }
        }

        if (hitNormal || hitArmed) { //发生爆炸
          bombAnim.update();

          // Halfway through a crash the car returns to the start, the view resets to offset 0 and
          // backBuffer is redrawn for that view.
          if (hitDelay == 15) {
            //回到出生点并重画地图
            playerCar.facingRight = true;
            playerCar.posX = startX;
            playerCar.posY = startY;
            offsetX = 0;
            offsetY = 0;
            playerCar.frames[0] = 0;
            playerCar.frames[1] = 0;
            playerCar.state = 2;
            playerCar.updateState();
            playerCar.state = 0;
            updateViewBounds();
            for (int j = viewTopRow; j < viewBottomRow; j++) {
              for (int k = viewLeftCol; k < viewRightCol; k++) {
                if (mapTypes[j][k] != 0) {
                  backGraphics.drawImage(mapTiles[mapTypes[j][k] - 1],
                      k * tileSize + offsetX, j * tileSize + offsetY, 0);
                }
              }
            }
            mapDrawn = true;
          }

          // An armed crash also restores the last saved power state.
          if (hitArmed && hitDelay == 15) {
            restoreCarState();
          }
        }
        // Bounds are refreshed every tick because movement may have changed the offsets.
        updateViewBounds();
        playerAnim.update();
        updateScoreDigits();

        //到达收费站
        if (timeLeft < maxTime - 10
            && (mapCollision[(playerCar.posY - offsetY + 16) / tileSize][(playerCar.posX - offsetX) / tileSize] == 6
            || mapCollision[(playerCar.posY - offsetY - 16) / tileSize][(playerCar.posX - offsetX) / tileSize] == 6)) {
          // The enclosing check needs at least ten seconds played (with maxTime 60, timeLeft 49 or
          // less) and a gate tile directly below or above the car. In mode 1 the win image shows,
          // and after 10 frames of it the target is paid and the level advances; past level 8 the
          // game saves and shows the final screen.
          if (gameMode == 1) {
            if (money >= targetScore) {
              levelWon = true;
              // Advancing resets counter to 0, which the transition uses as its load step.
              if (resultCounter == 10) {
                counter = 0;
                money -= targetScore;
                lastMoney = money;
                startLives = playerCar.lives;
                level++;
                // Every transition loads the loading animation from pack f and its frames from
                // pack a before the state runs.
                if (level < 9) {
                  loadingProgress = 0;
                  gameState = STATE_LEVEL_TRANSITION;
                  loadingAnimData = new AnimationData();
                  loadingAnimData.load(dataCacheF.getStream("loading.ani"));
                  loadingImages = new Image[loadingAnimData.imageCount];
                  for (int i = 0; i < loadingAnimData.imageCount; i++) {
                    loadingImages[i] = dataCacheA.getImage(loadingAnimData.imageNames[i]);
                  }
                  loadingPlayer = new SpriteAnimator(loadingAnimData, loadingImages, 0);
                } else {
                  loader = new SaveManager(this);
                  loader.save();
                  loader = null;
                  gameState = STATE_GAME_FINAL;
                  winEndImage = dataCacheA.getImage("win.png");
                }
              }
            }
          } else if (money >= targetScore && level < 8) {
            // Mode 2 advances the same way for levels 1 to 7.
            levelWon = true;
            if (resultCounter == 10) {
              counter = 0;
              money -= targetScore;
              lastMoney = money;
              startLives = playerCar.lives;
              level++;
              loadingProgress = 0;
              gameState = STATE_LEVEL_TRANSITION;
              loadingAnimData = new AnimationData();
              loadingAnimData.load(dataCacheF.getStream("loading.ani"));
              loadingImages = new Image[loadingAnimData.imageCount];
              for (int i = 0; i < loadingAnimData.imageCount; i++) {
                loadingImages[i] = dataCacheA.getImage(loadingAnimData.imageNames[i]);
              }
              loadingPlayer = new SpriteAnimator(loadingAnimData, loadingImages, 0);
            }
          } else if (money >= targetScore && level == 8) {
            // In mode 2 reaching the gate on level 8 with enough money saves and ends at once,
            // without the win image.
            loader = new SaveManager(this);
            loader.save();
            loader = null;
            gameState = STATE_GAME_FINAL;
            winEndImage = dataCacheA.getImage("win.png");
          }
        }

        // Losing the last life saves, resets money and level, and shows the game-over screen.
        if (playerCar.lives == 0) {
          loader = new SaveManager(this);
          loader.save();
          loader = null;
          money = 0;
          lastMoney = 0;
          level = 1;
          gameState = STATE_GAME_OVER;
        } else if (timeLeft == 0 && (gameMode == 2 || level == 9)) {
          // On level 9 a time-out advances to level 10 instead of costing a life.
          if (level == 9) {
            lastMoney = money;
            counter = 0;
            level++;
            startLives = playerCar.lives;
            loadingProgress = 0;
            gameState = STATE_LEVEL_TRANSITION;
            loadingAnimData = new AnimationData();
            loadingAnimData.load(dataCacheF.getStream("loading.ani"));
            loadingImages = new Image[loadingAnimData.imageCount];
            for (int i = 0; i < loadingAnimData.imageCount; i++) {
              loadingImages[i] = dataCacheA.getImage(loadingAnimData.imageNames[i]);
            }
            loadingPlayer = new SpriteAnimator(loadingAnimData, loadingImages, 0);
          } else {
            // Otherwise the lose image shows; after 10 frames of it the level restarts with the
            // money it began with and one life fewer, after releaseByLevel frees what the reload
            // will rebuild.
            timeUp = true;
            if (resultCounter == 10) {
              money = lastMoney;
              counter = 0;
              playerCar.lives--;
              startLives = playerCar.lives;
              loadingProgress = 0;
              gameState = STATE_LEVEL_TRANSITION;
              releaseByLevel();
              loadingAnimData = new AnimationData();
              loadingAnimData.load(dataCacheF.getStream("loading.ani"));
              loadingImages = new Image[loadingAnimData.imageCount];
              for (int i = 0; i < loadingAnimData.imageCount; i++) {
                loadingImages[i] = dataCacheA.getImage(loadingAnimData.imageNames[i]);
              }
              loadingPlayer = new SpriteAnimator(loadingAnimData, loadingImages, 0);
            }
          }
        }

        // An expired power mode ends only when the car is on a 16-pixel grid point in map
        // coordinates; the snapshot is retaken so a later armed crash restores the unpowered car.
        if (playerCar.timers[0] == 0
            && (playerCar.frames[0] == 1 || playerCar.frames[0] == 2)
            && Math.abs(playerCar.posX - offsetX) % 16 == 0
            && Math.abs(playerCar.posY - offsetY) % 16 == 0) {
          playerCar.facingRight = true;
          playerCar.frames[0] = 0;
          savedLives = playerCar.lives;
          savedFrames[0] = playerCar.frames[0];
          savedFrames[1] = playerCar.frames[1];
          savedTimers[0] = playerCar.timers[0];
          savedTimers[1] = playerCar.timers[1];
        } else if (playerCar.timers[1] == 0 && playerCar.frames[1] != 0) {
          playerCar.frames[1] = 0;
        }

        // The level panel stays for 11 ticks; closing it starts the clock and frees the panel
        // images.
        if (introShowing) {
          counter++;
          if (counter > 10) {
            counter = 0;
            timerBase = System.currentTimeMillis();
            introShowing = false;
            tollgateImages = null;
            dataCacheA.clearCache();
            System.gc();
          }
        }
        break;

      // After 61 ticks the win picture gives way to a rebuilt main menu with the first entry
      // selected.
      case STATE_GAME_FINAL:
        counter++;
        if (counter > 60) {
          menuImages = new Image[7];
          int menuRow = 0;
          try {
            for (; menuRow < menuImages.length; menuRow++) {
              menuImages[menuRow] = dataCacheA.getImage("menu_" + (menuRow + 1) + ".png");
            }
          } catch (Exception ioe1) {
            System.out.println("load menuImg");
          }
          menuScreen = new Background(this);
          winEndImage = null;
          dataCacheC.clearCache();
          System.gc();
          counter = 0;
          menuScreen.scrollY = 99;
          gameState = STATE_MENU;
        }
        break;

      // Each tick runs one load step. The load steps use counter values 0 to 35; once the counter
      // reaches 36 the transition ends, and the sprite advances on the last 20 ticks, 160 pixels
      // in total.
      case STATE_LEVEL_TRANSITION: {
        initLevel();
        loadingPlayer.update();
        counter++;
        if (counter < 36) {
          if (counter > 15) {
            loadingProgress += 8;
          }
          break;
        }
        // Loading assets and stream data are released before the preview images are loaded.
        loadingAnimData = null;
        loadingImages = null;
        loadingPlayer = null;
        dataCacheF.clearCache();
        dataCacheA.clearCache();
        System.gc();
        counter = 0;
        lookmapImages = new Image[9];
        int mapId = 0;
        try {
          for (; mapId < 9; mapId++) {
            lookmapImages[mapId] = dataCacheA.getImage("lookmap_" + (mapId + 1) + ".png");
          }
        } catch (Exception ioe3) {
          System.out.println("load lookmapImg");
        }
        tollgateImages = new Image[11];
        int gateId = 0;
        try {
          for (; gateId < 11; gateId++) {
            tollgateImages[gateId] = dataCacheA.getImage("tollgate_" + (gateId + 1) + ".png");
          }
        } catch (Exception ioe3) {
          System.out.println("load tollgateImg");
        }
        // The nine lookmap images serve as the dialog frame pieces and the eleven gate images as
        // the level panel.
        gameState = STATE_GAME_LOOKMAP;
        loadingProgress = 0;
        counter = 0;
        updateScoreDigits();
        // A time-out that used the last life lands here and goes to game over instead of the
        // preview.
        if (playerCar.lives == 0) {//车没血了
          loader = new SaveManager(this);
          loader.save();
          loader = null;
          money = 0;
          level = 1;
          gameState = STATE_GAME_OVER;
        }
        break;
      }

      case STATE_GAME_LOOKMAP:
        //对话关闭后卷动一圈展示地图
        if (!dialogShowing) {
          // Scrolls only after the dialog is closed; each phase moves 8 pixels per tick and shifts
          // backBuffer so drawMap only fills the exposed strip.
          switch (scrollPos) {
          case 0:
            // For a 22-tile-wide map the target is 176 - 352 = -176, reached after 22 steps.
            if (offsetX >= 176 - mapWidth * tileSize) {
              offsetX -= 8;
              mapDrawn = false;
              backGraphics.drawImage(backBuffer, -8, 0, 0);
            }
            if (offsetX == 176 - mapWidth * tileSize) {
              scrollPos = 1;
            }
            break;

          case 1:
            if (offsetY >= 220 - mapHeight * tileSize) {
              offsetY -= 8;
              mapDrawn = false;
              backGraphics.drawImage(backBuffer, 0, -8, 0);
            }
            // The -4 matches the 8-pixel grid: with 20 rows the limit is -100, steps pass -96 and
            // stop at -104, which equals -100 - 4.
            if (offsetY == 220 - mapHeight * tileSize - 4) {
              scrollPos = 2;
            }
            break;

          case 2:
            if (offsetX <= 0) {
              offsetX += 8;
              mapDrawn = false;
              // Shifting right copies the buffer onto itself in 8-pixel strips from the right edge
              // inward, so each strip reads source pixels that have not yet been overwritten.
              for (int i = 1; i < 22; i++) {
                backGraphics.setClip(176 - i * 8, 0, 8, 220);
                backGraphics.drawImage(backBuffer, 8, 0, 0);
              }
              backGraphics.setClip(0, 0, 176, 220);
            }
            if (offsetX == 0) {
              scrollPos = 3;
            }
            break;

          case 3:
            if (offsetY <= 0) {
              offsetY += 8;
              mapDrawn = false;
              for (int i = 1; i < 26; i++) {
                backGraphics.setClip(0, 220 - i * 8, 176, 8);
                backGraphics.drawImage(backBuffer, 0, 8, 0);
              }
              backGraphics.setClip(0, 0, 176, 220);
            }
            // When the view is back at the origin, play starts with no pending key and the preview
            // images are freed.
            if (offsetY == 0) {
              scrollPos = 0;
              pKeyCode = 0;
              gameState = STATE_GAME;
              lookmapImages = null;
              dataCacheA.clearCache();
              System.gc();
            }
            break;
          }
        }
        // Recomputed every tick so drawMap covers the area the scroll exposed.
        updateViewBounds();
        break;

      case STATE_CONTINUE:
        // Performs a requested send once: success increments continueCount, failure switches to
        // state 230.
        if (pendingCheck) {
          if (SmsSender.sendSms("00000", "SERVICE_ID_PLACEHOLDER")) {
            continueCount++;
            pendingCheck = false;
            break;
          }
          pendingCheck = false;
          gameState = 230;
        }
        break;
      }
      // Requests a repaint; paint runs on the event thread and reads the same fields.
      repaint();

      try {
        // Fixes the loop at roughly 20 ticks per second plus the time the tick's work takes.
        Thread.sleep(50L);
      } catch (InterruptedException ie) {
        ie.printStackTrace();
      }

      //定时器：约每秒一次
      long second = (System.currentTimeMillis() - timerBase) / 1000L;
      // A clock tick happens when the whole-second count since timerBase changes, and only during
      // unfinished play.
      if (gameState == STATE_GAME && !timeUp && !levelWon
          && second != timerSecond) {
        timerSecond = second;
        timeLeft--;
        for (int i = 0; i < 2; i++) {
          if (playerCar.frames[i] != 0 && playerCar.timers[i] != 0) {
            if (playerCar.frames[i] == 1) {
              // Sets the bar from the timer before decrementing it: 12 seconds left gives 24
              // pixels.
              carSpeedBarLength = playerCar.timers[i] * 60 / 30;
            } else if (playerCar.frames[i] == 2) {
              carSpeedBarLength = playerCar.timers[i] * 60 / 30;
            }
            playerCar.timers[i]--;
          }
        }
        // Pickups flip between shown and hidden. A timer reaching 0 flips the pickup and reloads
        // the full cycle before the decrement, so with a cycle of 5 the flips fall on ticks 6, 11,
        // 16 and so on.
        if (level != 9) {
          for (int k = 0; k < trapTotal; k++) {
            if (traps[k].ticksLeft == 0) {
              if (traps[k].active) {
                traps[k].active = false;
                traps[k].ticksLeft = traps[k].cycleTicks;
              } else if (!traps[k].active) {
                traps[k].active = true;
                traps[k].ticksLeft = traps[k].cycleTicks;
              }
            }
            traps[k].ticksLeft--;
          }

          // Hidden obstacles other than chasers count elapsed down and reappear when it hits 0.
          for (int k = 0; k < propTotal; k++) {
            if (props[k].kind != 6) {
              if (!props[k].active) {
                props[k].elapsed--;
                if (props[k].elapsed == 0) {
                  props[k].active = true;
                }
              }
            } else {
              // Chasers (kind 6) keep counting: they appear at 0, vanish at -30 and reload delay,
              // so each stays 30 seconds and is then absent for delay seconds.
              props[k].elapsed--;
              if (props[k].elapsed == 0) {
                props[k].active = true;
              } else if (props[k].elapsed == -30) {
                props[k].active = false;
                props[k].elapsed = props[k].delay;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Turns a pending direction key into a car state when movement may start; effect 6 on frames[1]
   * swaps up with down and left with right.
   */
  private void processPlayerInput() {
    // A new direction is accepted only on a tile boundary (even pressCounter) while keys are not
    // being held over from an unfinished step.
    if (pressed && pressCounter % 2 == 0) {
      //道具6使方向键反转
      switch (pKeyCode) {
      case 1:
      case 50:
        if (playerCar.frames[1] != 6) {
          pDirec = 1;
          if (canMove()) {
            released = true;
            pressCounter = 0;
            playerCar.state = 1;
          }
          break;
        }
        pDirec = 2;
        if (canMove()) {
          released = true;
          pressCounter = 0;
          playerCar.state = 2;
        }
        break;

      case 2:
      case 56:
        if (playerCar.frames[1] != 6) {
          pDirec = 2;
          if (canMove()) {
            released = true;
            pressCounter = 0;
            playerCar.state = 2;
          }
          break;
        }
        pDirec = 1;
        if (canMove()) {
          released = true;
          pressCounter = 0;
          playerCar.state = 1;
        }
        break;

      case 3:
      case 52:
        if (playerCar.frames[1] != 6) {
          pDirec = 3;
          if (canMove()) {
            released = true;
            pressCounter = 0;
            playerCar.state = 3;
          }
          break;
        }
        pDirec = 4;
        if (canMove()) {
          released = true;
          pressCounter = 0;
          playerCar.state = 4;
        }
        break;

      case 4:
      case 54:
        if (playerCar.frames[1] != 6) {
          pDirec = 4;
          if (canMove()) {
            released = true;
            pressCounter = 0;
            playerCar.state = 4;
          }
          break;
        }
        pDirec = 3;
        if (canMove()) {
          released = true;
          pressCounter = 0;
          playerCar.state = 3;
        }
        break;
      }

      // Cleared only when input was processed, so a key pressed mid-step is applied once the car
      // reaches the boundary.
      keysPressed = false;
    }
  }

  /**
   * Tests the tiles the car would enter in direction pDirec, converting screen to map coordinates
   * with the offsets. Code 0 is open and 40 passable; anything else blocks.
   */
  private boolean canMove() //方向
  {
    switch (pDirec) {
    case 1:
      tileRowA = (playerCar.posY - offsetY - 8) / tileSize;
      tileColA = (playerCar.posX - offsetX) / tileSize;
      tileColB = (playerCar.posX + 16 - offsetX) / tileSize;
      if (tileRowA < 0) {
        tileRowA = 0;
      }
      if (tileColA < 0) {
        tileColA = 0;
      }
      if (tileColB > mapWidth - 1) {
        tileColB = mapWidth - 1;
      }

      // Aligned with a column the car covers one tile; otherwise it straddles two, and it may pass
      // if both are open or either is 40. At map x 40 it covers columns 40 / 16 = 2 and 56 / 16 =
      // 3.
      if ((playerCar.posX - offsetX) % tileSize == 0) {
        if (mapCollision[tileRowA][tileColA] == 0
            || mapCollision[tileRowA][tileColA] == 40) {//障碍
          return true;
        }
        return false;
      }
      if ((mapCollision[tileRowA][tileColA] == 0
          && mapCollision[tileRowA][tileColB] == 0)
          || (mapCollision[tileRowA][tileColA] == 40)
          || (mapCollision[tileRowA][tileColB] == 40)) {
        return true;
      }
      return false;

    case 2:
      tileRowA = (playerCar.posY - offsetY + 16) / tileSize;
      tileColA = (playerCar.posX - offsetX) / tileSize;
      tileColB = (playerCar.posX + 16 - offsetX) / tileSize;
      if (tileRowA > mapHeight - 1) {
        tileRowA = mapHeight - 1;
      }
      if (tileColA < 0) {
        tileColA = 0;
      }
      if (tileColB > mapWidth - 1) {
        tileColB = mapWidth - 1;
      }

      if ((playerCar.posX - offsetX) % tileSize == 0) {
        if (mapCollision[tileRowA][tileColA] == 0
            || mapCollision[tileRowA][tileColA] == 40) {
          return true;
        }
        return false;
      }
      if ((mapCollision[tileRowA][tileColA] == 0
          && mapCollision[tileRowA][tileColB] == 0)
          || (mapCollision[tileRowA][tileColA] == 40)
          || (mapCollision[tileRowA][tileColB] == 40)) {
        return true;
      }
      return false;

    case 3:
      tileRowA = (playerCar.posY - offsetY) / tileSize;
      tileRowB = (playerCar.posY + 16 - offsetY) / tileSize;
      tileColA = (playerCar.posX - 8 - offsetX) / tileSize;
      if (tileColA < 0) {
        tileColA = 0;
      }
      if (tileRowA < 0) {
        tileRowA = 0;
      }
      if (tileRowB > mapHeight - 1) {
        tileRowB = mapHeight - 1;
      }

      if ((playerCar.posY - offsetY) % tileSize == 0) {
        if (mapCollision[tileRowA][tileColA] == 0
            || mapCollision[tileRowA][tileColA] == 40) {
          return true;
        }
        return false;
      }
      if ((mapCollision[tileRowA][tileColA] == 0
          && mapCollision[tileRowB][tileColA] == 0)
          || (mapCollision[tileRowB][tileColA] == 40)
          || (mapCollision[tileRowA][tileColA] == 40)) {
        return true;
      }
      return false;

    case 4:
      tileRowA = (playerCar.posY - offsetY) / tileSize;
      tileRowB = (playerCar.posY + 16 - offsetY) / tileSize;
      tileColA = (playerCar.posX + 16 - offsetX) / tileSize;
      if (tileRowA < 0) {
        tileRowA = 0;
      }
      if (tileRowB > mapHeight - 1) {
        tileRowB = mapHeight - 1;
      }
      if (tileColA > mapWidth - 1) {
        tileColA = mapWidth - 1;
      }

      if ((playerCar.posY - offsetY) % tileSize == 0) {
        if (mapCollision[tileRowA][tileColA] == 0
            || mapCollision[tileRowA][tileColA] == 40) {
          return true;
        }
        return false;
      }
      if ((mapCollision[tileRowA][tileColA] == 0
          && mapCollision[tileRowB][tileColA] == 0)
          || (mapCollision[tileRowB][tileColA] == 40)
          || (mapCollision[tileRowA][tileColA] == 40)) {
        return true;
      }
      return false;
    }

    // Any other direction value counts as movable.
    return true;
  }

  //移动玩家车辆并处理与障碍物、道具的碰撞
  private void moveCar() {
    // Moves the car 8 pixels in its current direction, by the same open/40 rule as canMove. In the
    // middle half of the screen the map scrolls instead of the car, so the car stays near the
    // center until the map edge is reached.
    switch (playerCar.state) {
    case 1:
      tileRowA = (playerCar.posY - offsetY - 8) / tileSize;
      tileColA = (playerCar.posX - offsetX) / tileSize;
      tileColB = (playerCar.posX + 16 - offsetX) / tileSize;
      if (tileRowA < 0) {
        tileRowA = 0;
      }
      if (tileColA < 0) {
        tileColA = 0;
      }
      if (tileColB > mapWidth - 1) {
        tileColB = mapWidth - 1;
      }

      if ((playerCar.posX - offsetX) % tileSize == 0) {
        if (mapCollision[tileRowA][tileColA] == 0
            || mapCollision[tileRowA][tileColA] == 40) {
          // In the upper half of the screen, and while the map is not at its top, the map scrolls
          // down by 8; otherwise the car moves if it is at least 8 pixels from the top.
          if ((playerCar.posY <= 110) && (offsetY < 0)) {
            // Under effect 7 a step is skipped whenever the coordinate it would change lies on the
            // 8-pixel grid.
            if (playerCar.frames[1] != 7 || offsetY % 8 != 0) {
              offsetY += 8;
              mapDrawn = false;
              // Shifting down copies backBuffer onto itself in 8-pixel rows from the bottom up, so
              // each row reads pixels not yet overwritten.
              for (int i = 1; i < 26; i++) {
                backGraphics.setClip(0, 220 - i * 8, 176, 8);
                backGraphics.drawImage(backBuffer, 0, 8, 0);
              }
              backGraphics.setClip(0, 0, 176, 220);
            }
          } else if (playerCar.posY >= 8
              && (playerCar.frames[1] != 7 || playerCar.posY % 8 != 0)) {
            playerCar.posY -= 8;
          }
        }
      } else if ((mapCollision[tileRowA][tileColA] == 0 && mapCollision[tileRowA][tileColB] == 0)
          || (mapCollision[tileRowA][tileColA] == 40)
          || (mapCollision[tileRowA][tileColB] == 40)) {
        // When the car straddles two columns the offset changes without shifting backBuffer or
        // clearing mapDrawn.
        if ((playerCar.posY <= 110) && (offsetY < 0)) {
          if (playerCar.frames[1] != 7 || offsetY % 8 != 0) {
            offsetY += 8;
          }
        } else if (playerCar.posY >= 8
            && (playerCar.frames[1] != 7 || playerCar.posY % 8 != 0)) {
          playerCar.posY -= 8;
        }
      }
      // Recorded for the explosion layout and for restoring after an armed crash.
      lastDir = playerCar.state;
      break;

    case 2:
      tileRowA = (playerCar.posY - offsetY + 16) / tileSize;
      tileColA = (playerCar.posX - offsetX) / tileSize;
      tileColB = (playerCar.posX + 16 - offsetX) / tileSize;
      if (tileRowA > mapHeight - 1) {
        tileRowA = mapHeight - 1;
      }
      if (tileColA < 0) {
        tileColA = 0;
      }
      if (tileColB > mapWidth - 1) {
        tileColB = mapWidth - 1;
      }

      if ((playerCar.posX - offsetX) % tileSize == 0) {
        if (mapCollision[tileRowA][tileColA] == 0
            || mapCollision[tileRowA][tileColA] == 40) {
          // With 20 rows the map scrolls until offsetY reaches -96; after that the car moves down
          // until its y is 204.
          if ((playerCar.posY >= 110)
              && (offsetY > (220 - mapHeight * tileSize + 4))) {
            if (playerCar.frames[1] != 7 || offsetY % 8 != 0) {
              offsetY -= 8;
              mapDrawn = false;
              backGraphics.drawImage(backBuffer, 0, -8, 0);
            }
          } else if (playerCar.posY <= (212 - tileSize)
              && (playerCar.frames[1] != 7 || playerCar.posY % 8 != 0)) {
            playerCar.posY += 8;
          }
        }
      } else if ((mapCollision[tileRowA][tileColA] == 0 && mapCollision[tileRowA][tileColB] == 0)
          || (mapCollision[tileRowA][tileColA] == 40)
          || (mapCollision[tileRowA][tileColB] == 40)) {
        if ((playerCar.posY >= 110)
            && (offsetY > (220 - mapHeight * tileSize))) {
          if (playerCar.frames[1] != 7 || offsetY % 8 != 0) {
            offsetY -= 8;
          }
        } else if (playerCar.posY <= (212 - tileSize)
            && (playerCar.frames[1] != 7 || playerCar.posY % 8 != 0)) {
          playerCar.posY += 8;
        }
      }
      lastDir = playerCar.state;
      break;

    case 3:
      tileRowA = (playerCar.posY - offsetY) / tileSize;
      tileRowB = (playerCar.posY + 16 - offsetY) / tileSize;
      tileColA = (playerCar.posX - 8 - offsetX) / tileSize;
      if (tileColA < 0) {
        tileColA = 0;
      }
      if (tileRowA < 0) {
        tileRowA = 0;
      }
      if (tileRowB > mapHeight - 1) {
        tileRowB = mapHeight - 1;
      }

      if ((playerCar.posY - offsetY) % tileSize == 0) {
        if (mapCollision[tileRowA][tileColA] == 0
            || mapCollision[tileRowA][tileColA] == 40) {
          // Left mirrors up: the map scrolls right while the car is in the left half and offsetX
          // is negative.
          if ((playerCar.posX <= 88) && (offsetX < 0)) {
            if (playerCar.frames[1] != 7 || offsetX % 8 != 0) {
              offsetX += 8;
              mapDrawn = false;
              for (int i = 1; i < 22; i++) {
                backGraphics.setClip(176 - i * 8, 0, 8, 220);
                backGraphics.drawImage(backBuffer, 8, 0, 0);
              }
              backGraphics.setClip(0, 0, 176, 220);
            }
          } else if (playerCar.posX >= 8
              && (playerCar.frames[1] != 7 || playerCar.posX % 8 != 0)) {
            playerCar.posX -= 8;
          }
        }
      } else if ((mapCollision[tileRowA][tileColA] == 0 && mapCollision[tileRowB][tileColA] == 0)
          || (mapCollision[tileRowB][tileColA] == 40)
          || (mapCollision[tileRowA][tileColA] == 40)) {
        if ((playerCar.posX <= 88) && (offsetX < 0)) {
          if (playerCar.frames[1] != 7 || offsetX % 8 != 0) {
            offsetX += 8;
          }
        } else if (playerCar.posX >= 8
            && (playerCar.frames[1] != 7 || playerCar.posX % 8 != 0)) {
          playerCar.posX -= 8;
        }
      }
      lastDir = playerCar.state;
      break;

    case 4:
      tileRowA = (playerCar.posY - offsetY) / tileSize;
      tileRowB = (playerCar.posY + 16 - offsetY) / tileSize;
      tileColA = (playerCar.posX + 16 - offsetX) / tileSize;
      if (tileRowA < 0) {
        tileRowA = 0;
      }
      if (tileRowB > mapHeight - 1) {
        tileRowB = mapHeight - 1;
      }
      if (tileColA > mapWidth - 1) {
        tileColA = mapWidth - 1;
      }

      if ((playerCar.posY - offsetY) % tileSize == 0) {
        if (mapCollision[tileRowA][tileColA] == 0
            || mapCollision[tileRowA][tileColA] == 40) {
          // Scrolling right continues while offsetX is above 176 - mapWidth * 16; after that the
          // car moves right until x 160.
          if ((playerCar.posX >= 88)
              && (offsetX > (176 - mapWidth * tileSize))) {
            if (playerCar.frames[1] != 7 || offsetX % 8 != 0) {
              mapDrawn = false;
              backGraphics.drawImage(backBuffer, -8, 0, 0);
              offsetX -= 8;
            }
          } else if (playerCar.posX <= 168 - tileSize
              && (playerCar.frames[1] != 7 || playerCar.posX % 8 != 0)) {
            playerCar.posX += 8;
          }
        }
      } else if ((mapCollision[tileRowA][tileColA] == 0 && mapCollision[tileRowB][tileColA] == 0)
          || (mapCollision[tileRowB][tileColA] == 40)
          || (mapCollision[tileRowA][tileColA] == 40)) {
        if ((playerCar.posX >= 88)
            && (offsetX > (176 - mapWidth * tileSize))) {
          if (playerCar.frames[1] != 7 || offsetX % 8 != 0) {
            offsetX -= 8;
          }
        } else if (playerCar.posX <= 168 - tileSize
            && (playerCar.frames[1] != 7 || playerCar.posX % 8 != 0)) {
          playerCar.posX += 8;
        }
      }
      lastDir = playerCar.state;
      break;
    }

    //障碍物碰撞
    for (int j = 0; j < propTotal; j++) {
      // Hidden obstacles neither collide nor score.
      if (props[j].active) {
        if (props[j].kind != 6 && props[j].kind != 7) {
          // Compares centers in map coordinates; an overlap needs both distances under 16. A car
          // at map (32, 32) and an obstacle at (40, 40) are 8 apart on each axis, so they touch.
          int x = Math.abs(Math.abs(playerCar.posX - offsetX + tileSize / 2)
              - Math.abs(props[j].originX + tileSize / 2));
          int y = Math.abs(Math.abs(playerCar.posY - offsetY + tileSize / 2)
              - Math.abs(props[j].originY + tileSize / 2));

          if (x < tileSize && y < tileSize) {
            // Outside power mode 2, touching any obstacle except kind 1 crashes the car: one life
            // lost (never below 0), and only if no crash is already running.
            if (playerCar.frames[0] != 2 && props[j].kind != 1) {
              if (!hitNormal && !hitArmed) {
                if (playerCar.lives > 0) {
                  playerCar.lives--;
                }
                if (!hitNormal) {
                  hitDelay = 0;
                }
                hitNormal = true;
              }
            } else {
              // A kind 1 obstacle never crashes the car: touching it outside mode 2 hides it for
              // delay seconds and takes its value when money is at least 50.
              if (props[j].kind == 1 && playerCar.frames[0] != 2) {
                props[j].active = false;
                props[j].moving = true;
                props[j].elapsed = props[j].delay;
                if (money >= 50) {
                  money -= props[j].value;
                }
              }
              // With frames[0] 1, kinds other than 2, 4 and 5 are removed and settled like the
              // mode 2 case below; kinds 2, 4 and 5 cause an armed crash.
              if (playerCar.frames[0] == 1) {
                if (props[j].kind != 2 && props[j].kind != 4 && props[j].kind != 5) {
                  props[j].active = false;
                  props[j].moving = true;
                  props[j].elapsed = props[j].delay;
                  if (props[j].kind == 1 && playerCar.frames[1] != 4 && money >= 50) {
                    money -= props[j].value;
                  } else {
                    money += props[j].value;
                  }
                } else if (!hitNormal && !hitArmed) {
                  if (playerCar.lives > 0) {
                    playerCar.lives--;
                  }
                  if (!hitArmed) {
                    hitDelay = 0;
                  }
                  hitArmed = true;
                }
              } else if (playerCar.frames[0] == 2) {
                // In mode 2 the car smashes everything except kind 3, earning its value; kind 1
                // instead costs its value unless effect 4 is active or money is below 50. Kind 3
                // causes an armed crash.
                if (props[j].kind != 3) {
                  props[j].active = false;
                  props[j].moving = true;
                  props[j].elapsed = props[j].delay;
                  if (props[j].kind == 1 && playerCar.frames[1] != 4 && money >= 50) {
                    money -= props[j].value;
                  } else {
                    money += props[j].value;
                  }
                } else if (!hitNormal && !hitArmed) {
                  if (playerCar.lives > 0) {
                    playerCar.lives--;
                  }
                  if (!hitArmed) {
                    hitDelay = 0;
                  }
                  hitArmed = true;
                }
              }
            }
          }

          // In mode 2, when not facing right, a second 10-pixel box at the car's draw point plus
          // hit size also smashes obstacles for their value.
          if (playerCar.frames[0] == 2 && !playerCar.facingRight) {
            x = Math.abs(Math.abs(props[j].originX + tileSize / 2)
                - Math.abs(playerCar.drawX + playerCar.hitWidth - offsetX + 4));
            y = Math.abs(Math.abs(props[j].originY + tileSize / 2)
                - Math.abs(playerCar.drawY + playerCar.hitHeight - offsetY + 4));

            if (x < 10 && y < 10) {
              props[j].active = false;
              props[j].moving = true;
              props[j].elapsed = props[j].delay;
              money += props[j].value;
            }
          }
        } else if (props[j].kind == 6) {
          // A chaser is 32 pixels wide, so its center is origin + 16 and contact is within 24; any
          // contact hides it, and the crash is armed if the car was powered.
          int x = Math.abs(Math.abs(playerCar.posX - offsetX + tileSize / 2)
              - Math.abs(props[j].originX + 16));
          int y = Math.abs(Math.abs(playerCar.posY - offsetY + tileSize / 2)
              - Math.abs(props[j].originY + 16));

          if (x < 24 && y < 24) {
            props[j].active = false;
            props[j].elapsed = props[j].delay;
            if (!hitNormal && !hitArmed) {
              if (playerCar.lives > 0) {
                playerCar.lives--;
              }
              if (!hitArmed) {
                hitDelay = 0;
              }
              if (playerCar.frames[0] != 1 && playerCar.frames[0] != 2) {
                hitNormal = true;
              } else {
                hitArmed = true;
              }
            }
          }
        } else if (props[j].kind == 7) {
          // The boss is 48 pixels wide, so its center is origin + 24 and the body hits within 32.
          int x = Math.abs(Math.abs(playerCar.posX - offsetX + tileSize / 2)
              - Math.abs(props[j].originX + 24));
          int y = Math.abs(Math.abs(playerCar.posY - offsetY + tileSize / 2)
              - Math.abs(props[j].originY + 24));

          if (x < 32 && y < 32 && !hitNormal && !hitArmed) {
            if (playerCar.lives > 0) {
              playerCar.lives--;
            }
            if (!hitArmed) {
              hitDelay = 0;
            }
            if (playerCar.frames[0] != 1 && playerCar.frames[0] != 2) {
              hitNormal = true;
            } else {
              hitArmed = true;
            }
          }

          // Each live bullet sits at positionsX + positionsY (base plus travelled offset) plus 4
          // and hits within 12; effect 5 makes the car immune to bullets.
          for (int k = 0; k < 12; k += 2) {
            if (props[j].flagsB[k / 2] && playerCar.frames[1] != 5) {
              x = Math.abs(Math.abs(playerCar.posX - offsetX + tileSize / 2)
                  - Math.abs(props[j].positionsX[k] + props[j].positionsY[k] + 4));
              y = Math.abs(Math.abs(playerCar.posY - offsetY + tileSize / 2)
                  - Math.abs(props[j].positionsX[k + 1] + props[j].positionsY[k + 1] + 4));

              if (x < 12 && y < 12 && !hitNormal && !hitArmed) {
                if (playerCar.lives > 0) {
                  playerCar.lives--;
                }
                if (!hitArmed) {
                  hitDelay = 0;
                }
                if (playerCar.frames[0] != 1 && playerCar.frames[0] != 2) {
                  hitNormal = true;
                } else {
                  hitArmed = true;
                }
                props[j].moving = true;
              }
            }
          }

          // A mode 2 rear hit within 28 pixels of the boss center costs it 5 health and starts the
          // flicker; health at or below 0 sets bossDead.
          if (playerCar.frames[0] == 2 && !playerCar.facingRight) {
            x = Math.abs(Math.abs(props[j].originX + 24)
                - Math.abs(playerCar.drawX + playerCar.hitWidth - offsetX + 4));
            y = Math.abs(Math.abs(props[j].originY + 24)
                - Math.abs(playerCar.drawY + playerCar.hitHeight - offsetY + 4));

            if (x < 28 && y < 28) {
              props[j].health -= 5;
              shakeTimer = 5;
              if (props[j].health <= 0) {
                bossDead = true;
              }
            }
          }
        }
      }
    }

    //拾取道具
    for (int k = 0; k < trapTotal; k++) {
      // Pickups use the same 16-pixel center test, but most take effect only when the car is
      // exactly on the pickup's position.
      if (traps[k].active) {
        int x = Math.abs(Math.abs(playerCar.posX - offsetX + tileSize / 2)
            - Math.abs(traps[k].x + tileSize / 2));
        int y = Math.abs(Math.abs(playerCar.posY - offsetY + tileSize / 2)
            - Math.abs(traps[k].y + tileSize / 2));
        if (x < tileSize && y < tileSize) {
          if (traps[k].kind != 6 && traps[k].kind != 9) {
            if (playerCar.posX - offsetX == traps[k].x
                && playerCar.posY - offsetY == traps[k].y) {
              // Kind 1 adds 100 money; kind 2 starts power mode 2 for the pickup's duration,
              // snapshots the car and refills the bar; other kinds become the frames[1] effect.
              if (traps[k].kind != 1 && traps[k].kind != 2) {
                playerCar.frames[1] = traps[k].kind;
                traps[k].active = false;
                playerCar.timers[1] = traps[k].duration;
              } else {
                traps[k].active = false;
                if (traps[k].kind == 1) {
                  money += 100;
                } else if (traps[k].kind == 2) {
                  playerCar.frames[0] = traps[k].kind;
                  playerCar.timers[0] = traps[k].duration;
                  savedFrames[0] = playerCar.frames[0];
                  savedFrames[1] = playerCar.frames[1];
                  savedTimers[0] = playerCar.timers[0];
                  savedTimers[1] = playerCar.timers[1];
                  savedLives = playerCar.lives;
                  carSpeedBarLength = 60;
                }
              }
            }
          } else if (playerCar.frames[0] == 1
              && traps[k].kind != 1 && traps[k].kind != 2) {
            // In power mode 1, kinds 6 and 9 are taken on any overlap as effects.
            playerCar.frames[1] = traps[k].kind;
            traps[k].active = false;
            playerCar.timers[1] = traps[k].duration;
          } else if (traps[k].kind == 6) {
            if (playerCar.posX - offsetX == traps[k].x
                && playerCar.posY - offsetY == traps[k].y) {
              playerCar.frames[1] = traps[k].kind;
              traps[k].active = false;
              playerCar.timers[1] = traps[k].duration;
            }
          } else if (traps[k].kind == 9
              && playerCar.posX - offsetX == traps[k].x
              && playerCar.posY - offsetY == traps[k].y
              && (playerCar.frames[0] == 1 || playerCar.frames[0] == 2
              || playerCar.frames[1] == 3 || playerCar.frames[1] == 5)) {
            // Kind 9 is taken only when the car has a power mode or effect 3 or 5; it clears them
            // and snapshots the cleared state.
            if (playerCar.frames[0] != 0) {
              playerCar.frames[0] = 0;
              playerCar.frames[1] = 0;
              savedFrames[0] = playerCar.frames[0];
              savedFrames[1] = playerCar.frames[1];
              savedTimers[0] = 0;
              savedTimers[1] = 0;
              savedLives = playerCar.lives;
            }
            playerCar.frames[1] = 0;
            traps[k].active = false;
          }

          // Any overlap, whether or not the pickup was taken, restarts its visibility timer, and
          // kinds above 2 are rerolled.
          traps[k].ticksLeft = traps[k].cycleTicks;
          if (traps[k].kind > 2) {
            traps[k].reroll();
          }
        }
      }
    }
    // Counts one 8-pixel step toward the next tile boundary.
    if (released) {
      pressCounter++;
    }
  }

  /**
   * Moves every obstacle one tick by kind: roamers follow the map and turn at junctions or walls,
   * shooters also fire, chasers head for the car and the boss patrols while firing bullets.
   */
  private void moveProps() {
    if (shakeTimer != 0) {
      shakeTimer--;
    }

    for (int k = 0; k < propTotal; k++) {
      if (props[k].kind != 6 && props[k].kind != 7) {
        boolean blocked = false;

        // Random turns are considered only on exact tile grid points.
        if (props[k].originX % tileSize == 0 && props[k].originY % tileSize == 0) {
          updateProp(k);
        }

        // Effect 3 on the car freezes roaming movement; firing continues.
        if (playerCar.frames[1] != 3) {
          switch (props[k].phase) {
          // up
          case 1:
            tileRowA = (props[k].originY - props[k].speed) / tileSize;
            tileColA = props[k].originX / tileSize;
            tileColB = (props[k].originX + 16) / tileSize;
            if (tileRowA < 0) {
              tileRowA = 0;
            }
            if (tileColA < 0) {
              tileColA = 0;
            }
            if (tileColB > mapWidth - 1) {
              tileColB = mapWidth - 1;
            }

            // Same open/40 passing rule as the car, but the step is the obstacle's own speed.
            if (props[k].originX % tileSize == 0) {
              if (mapCollision[tileRowA][tileColA] != 0
                  && mapCollision[tileRowA][tileColA] != 40) {
                blocked = true;
                break;
              }
              props[k].originY -= props[k].speed;
              break;
            }
            if ((mapCollision[tileRowA][tileColA] == 0
                && mapCollision[tileRowA][tileColB] == 0)
                || (mapCollision[tileRowA][tileColA] == 40)
                || (mapCollision[tileRowA][tileColB] == 40)) {
              props[k].originY -= props[k].speed;
              break;
            }
            blocked = true;
            break;
          // down
          case 2:
            tileRowA = (props[k].originY + 16) / tileSize;
            tileColA = props[k].originX / tileSize;
            tileColB = (props[k].originX + 16) / tileSize;
            if (tileRowA > mapHeight - 1) {
              tileRowA = mapHeight - 1;
            }
            if (tileColA < 0) {
              tileColA = 0;
            }
            if (tileColB > mapWidth - 1) {
              tileColB = mapWidth - 1;
            }

            if (props[k].originX % tileSize == 0) {
              if (mapCollision[tileRowA][tileColA] != 0
                  && mapCollision[tileRowA][tileColA] != 40) {
                blocked = true;
                break;
              }
              props[k].originY += props[k].speed;
              break;
            }
            if ((mapCollision[tileRowA][tileColA] == 0
                && mapCollision[tileRowA][tileColB] == 0)
                || (mapCollision[tileRowA][tileColA] == 40)
                || (mapCollision[tileRowA][tileColB] == 40)) {
              props[k].originY += props[k].speed;
              break;
            }
            blocked = true;
            break;
          // left
          case 3:
            tileRowA = props[k].originY / tileSize;
            tileRowB = (props[k].originY + 16) / tileSize;
            tileColA = (props[k].originX - props[k].speed) / tileSize;
            if (tileColA < 0) {
              tileColA = 0;
            }
            if (tileRowA < 0) {
              tileRowA = 0;
            }
            if (tileRowB > mapHeight - 1) {
              tileRowB = mapHeight - 1;
            }

            if (props[k].originY % tileSize == 0) {
              if (mapCollision[tileRowA][tileColA] != 0
                  && mapCollision[tileRowA][tileColA] != 40) {
                blocked = true;
                break;
              }
              props[k].originX -= props[k].speed;
              break;
            }
            if ((mapCollision[tileRowA][tileColA] == 0
                && mapCollision[tileRowB][tileColA] == 0)
                || (mapCollision[tileRowA][tileColA] == 40)
                || (mapCollision[tileRowB][tileColA] == 40)) {
              props[k].originX -= props[k].speed;
              break;
            }
            blocked = true;
            break;
          // right
          case 4:
            tileRowA = props[k].originY / tileSize;
            tileRowB = (props[k].originY + 16) / tileSize;
            tileColA = (props[k].originX + 16) / tileSize;
            if (tileRowA < 0) {
              tileRowA = 0;
            }
            if (tileRowB > mapHeight - 1) {
              tileRowB = mapHeight - 1;
            }
            if (tileColA > mapWidth - 1) {
              tileColA = mapWidth - 1;
            }

            if (props[k].originY % tileSize == 0) {
              if (mapCollision[tileRowA][tileColA] != 0
                  && mapCollision[tileRowA][tileColA] != 40) {
                blocked = true;
                break;
              }
              props[k].originX += props[k].speed;
              break;
            }
            if ((mapCollision[tileRowA][tileColA] == 0
                && mapCollision[tileRowB][tileColA] == 0)
                || (mapCollision[tileRowA][tileColA] == 40)
                || (mapCollision[tileRowB][tileColA] == 40)) {
              props[k].originX += props[k].speed;
              break;
            }
            blocked = true;
            break;
          }
        }

        // A blocked roamer picks a new direction instead of waiting.
        if (blocked && props[k].kind != 6) {
          updateCarDirection(props[k].phase, k);
        }

        //发射子弹
        if ((props[k].kind == 3 || props[k].kind == 5) && props[k].active) {
          // Kinds 3 and 5 fire one shot at a time. moving true means ready: the shot starts 4
          // pixels inside the obstacle in its current direction with zero travel.
          if (props[k].moving) {
            props[k].moving = false;
            props[k].targetX = props[k].originX + 4;
            props[k].targetY = props[k].originY + 4;
            props[k].stepIndex = props[k].phase;
            props[k].startX = 0;
            props[k].startY = 0;
          } else {
            // Each tick the shot travels 8 pixels; the probe looks at the tile under its leading
            // edge.
            switch (props[k].stepIndex) {
            case 1:
              props[k].startY -= 8;
              tileRowA = Math.abs(props[k].targetY + props[k].startY - 4) / tileSize;
              tileColA = Math.abs(props[k].targetX + props[k].startX - 4) / tileSize;
              break;
            case 2:
              props[k].startY += 8;
              tileRowA = Math.abs(props[k].targetY + props[k].startY + 4) / tileSize;
              tileColA = Math.abs(props[k].targetX + props[k].startX - 4) / tileSize;
              break;
            case 3:
              props[k].startX -= 8;
              tileRowA = Math.abs(props[k].targetY + props[k].startY - 4) / tileSize;
              tileColA = Math.abs(props[k].targetX + props[k].startX - 4) / tileSize;
              break;
            case 4:
              props[k].startX += 8;
              tileRowA = Math.abs(props[k].targetY + props[k].startY - 4) / tileSize;
              tileColA = Math.abs(props[k].targetX + props[k].startX + 8) / tileSize;
              break;
            }
            if (tileRowA < 0) {
              tileRowA = 0;
            } else if (tileRowA > mapHeight - 1) {
              tileRowA = mapHeight - 1;
            }

            if (tileColA > mapWidth - 1) {
              tileColA = mapWidth - 1;
            } else if (tileColA < 0) {
              tileColA = 0;
            }

            // A shot ends past range in any axis or on a boundary tile, and setting moving re-arms
            // the shooter.
            if (props[k].startY < -props[k].range
                || props[k].startY > props[k].range
                || props[k].startX < -props[k].range
                || props[k].startX > props[k].range
                || mapCollision[tileRowA][tileColA] == 42) {
              props[k].moving = true;
            }
          }
        }
      } else if (props[k].kind == 6 && props[k].active) {
        //追踪玩家
        props[k].chaseX = playerCar.posX - offsetX;
        props[k].chaseY = playerCar.posY - offsetY;
        // Chasers close the vertical gap first, then the horizontal one, at 2 pixels per tick;
        // when both match, the phase stays as it was.
        if (props[k].originY > props[k].chaseY) {
          props[k].phase = 1;
        } else if (props[k].originY < props[k].chaseY) {
          props[k].phase = 2;
        } else if (props[k].originX > props[k].chaseX) {
          props[k].phase = 3;
        } else if (props[k].originX < props[k].chaseX) {
          props[k].phase = 4;
        }

        switch (props[k].phase) {
        case 1:
          props[k].originY -= 2;
          break;
        case 2:
          props[k].originY += 2;
          break;
        case 3:
          props[k].originX -= 2;
          break;
        case 4:
          props[k].originX += 2;
          break;
        }
      } else if (props[k].kind == 7) {
        //首领左右往返并发射弹幕
        if (props[k].originX <= 112) {
          props[k].phase = 4;
        } else if (props[k].originX >= 496) {
          props[k].phase = 3;
        }

        // The boss patrols between x 112 and 496 at 2 pixels per tick, turning at each end.
        switch (props[k].phase) {
        case 3:
          props[k].originX -= 2;
          break;
        case 4:
          props[k].originX += 2;
          break;
        }

        // Ten bullets, one per pair of array slots: positionsX holds the firing point and
        // positionsY the offset travelled; flagsA marks a bullet waiting to be fired and flagsB
        // one in flight.
        for (int i = 0; i < 20; i += 2) {
          // A waiting bullet is placed at the front of the boss (x + 4 moving left, x + 40
          // otherwise) and y + 16 with zero travel.
          if (props[k].flagsA[i / 2]) {
            props[k].flagsA[i / 2] = false;
            if (3 == props[k].phase) {
              props[k].positionsX[i] = props[k].originX + 4;
            } else {
              props[k].positionsX[i] = props[k].originX + 40;
            }
            props[k].positionsX[i + 1] = props[k].originY + 16;
            props[k].positionsY[i] = 0;
            props[k].positionsY[i + 1] = 0;
          } else if (props[k].flagsB[i / 2]) {
            // Paths repeat for bullets 0-4 and 5-9: diagonally down-left, straight down,
            // diagonally down-right, left and right, 4 pixels per axis per tick.
            if (i == 0 || i == 10) {
              props[k].positionsY[i] -= 4;
              props[k].positionsY[i + 1] += 4;
              tileRowB = Math.abs(props[k].positionsX[i + 1] + props[k].positionsY[i + 1] - 4) / tileSize;
              tileColB = Math.abs(props[k].positionsX[i] + props[k].positionsY[i] - 4) / tileSize;
            } else if (i == 2 || i == 12) {
              props[k].positionsY[i + 1] += 4;
            } else if (i == 4 || i == 14) {
              props[k].positionsY[i] += 4;
              props[k].positionsY[i + 1] += 4;
              tileRowB = Math.abs(props[k].positionsX[i + 1] + props[k].positionsY[i + 1] - 4) / tileSize;
              tileColB = Math.abs(props[k].positionsX[i] + props[k].positionsY[i] + 8) / tileSize;
            } else if (i == 6 || i == 16) {
              props[k].positionsY[i] -= 4;
              tileColB = Math.abs(props[k].positionsX[i] + props[k].positionsY[i] - 4) / tileSize;
            } else if (i == 8 || i == 18) {
              props[k].positionsY[i] += 4;
              tileColB = Math.abs(props[k].positionsX[i] + props[k].positionsY[i] + 8) / tileSize;
            }
            // The tile probe uses the bullet's current position, base plus travel.
            tileRowA = Math.abs(props[k].positionsX[i + 1] + props[k].positionsY[i + 1] + 4) / tileSize;
            tileColA = Math.abs(props[k].positionsX[i] + props[k].positionsY[i] - 4) / tileSize;

            if (i == 2 || i == 12) {
              if (tileRowA < 0) {
                tileRowA = 0;
              } else if (tileRowA > mapHeight - 1) {
                tileRowA = mapHeight - 1;
              }
              if (tileColA > mapWidth - 1) {
                tileColA = mapWidth - 1;
              } else if (tileColA < 0) {
                tileColA = 0;
              }
              // A bullet ends and goes back to waiting past its range or on a boundary tile.
              if (props[k].positionsY[i + 1] > props[k].range
                  || mapCollision[tileRowA][tileColA] == 42) {
                props[k].flagsA[i / 2] = true;
                props[k].flagsB[i / 2] = false;
              }
            } else if (i == 6 || i == 16 || i == 8 || i == 18) {
              if (tileRowA < 0) {
                tileRowA = 0;
              } else if (tileRowA > mapHeight - 1) {
                tileRowA = mapHeight - 1;
              }
              if (tileColB > mapWidth - 1) {
                tileColB = mapWidth - 1;
              } else if (tileColB < 0) {
                tileColB = 0;
              }
              if (props[k].positionsY[i] > props[k].range
                  || props[k].positionsY[i] < -props[k].range
                  || mapCollision[tileRowA][tileColB] == 42) {
                props[k].flagsA[i / 2] = true;
                props[k].flagsB[i / 2] = false;
              }
            } else {
              if (tileRowA < 0) {
                tileRowA = 0;
              } else if (tileRowA > mapHeight - 1) {
                tileRowA = mapHeight - 1;
              }
              if (tileColA > mapWidth - 1) {
                tileColA = mapWidth - 1;
              } else if (tileColA < 0) {
                tileColA = 0;
              }
              if (tileRowB < 0) {
                tileRowB = 0;
              } else if (tileRowB > mapHeight - 1) {
                tileRowB = mapHeight - 1;
              }
              if (tileColB < 0) {
                tileColB = 0;
              } else if (tileColB > mapWidth - 1) {
                tileColB = mapWidth - 1;
              }
              if (props[k].positionsY[i + 1] >= props[k].range
                  || mapCollision[tileRowA][tileColA] == 42
                  || mapCollision[tileRowB][tileColB] == 42) {
                props[k].flagsA[i / 2] = true;
                props[k].flagsB[i / 2] = false;
              }
            }

            // Volleys alternate: when any of bullets 0-2 has travelled 40 pixels down the second
            // group is launched, and bullets 5-7 at 40 relaunch the first.
            if (props[k].positionsY[1] == 40
                || props[k].positionsY[3] == 40
                || props[k].positionsY[5] == 40) {
              props[k].flagsB[5] = true;
              props[k].flagsB[6] = true;
              props[k].flagsB[7] = true;
              props[k].flagsB[8] = true;
              props[k].flagsB[9] = true;
            } else if (props[k].positionsY[11] == 40
                || props[k].positionsY[13] == 40
                || props[k].positionsY[15] == 40) {
              props[k].flagsB[0] = true;
              props[k].flagsB[1] = true;
              props[k].flagsB[2] = true;
              props[k].flagsB[3] = true;
              props[k].flagsB[4] = true;
            }
          }
        }
      }
    }
  }

  //判断障碍物在指定方向上是否碰到边界块(42)
  private boolean hitsWall(int direction, int index) {
    // True only when the tile ahead is the boundary code 42. Up and left probe 8 pixels ahead;
    // when the obstacle straddles two cells, both must be 42.
    boolean blocked = false;
    switch (direction) {
    // up
    case 1:
      tileRowA = (props[index].originY - 8) / tileSize;
      tileColA = props[index].originX / tileSize;
      tileColB = (props[index].originX + 16) / tileSize;
      if (tileRowA < 0) {
        tileRowA = 0;
      }
      if (tileColA < 0) {
        tileColA = 0;
      }
      if (tileColB > mapWidth - 1) {
        tileColB = mapWidth - 1;
      }

      if (props[index].originX % tileSize == 0) {
        if (mapCollision[tileRowA][tileColA] == 42) {
          blocked = true;
        }
        break;
      }
      if (mapCollision[tileRowA][tileColA] == 42
          && mapCollision[tileRowA][tileColB] == 42) {
        blocked = true;
      }
      break;
    // down
    case 2:
      tileRowA = (props[index].originY + 16) / tileSize;
      tileColA = props[index].originX / tileSize;
      tileColB = (props[index].originX + 16) / tileSize;
      if (tileRowA > mapHeight - 1) {
        tileRowA = mapHeight - 1;
      }
      if (tileColA < 0) {
        tileColA = 0;
      }
      if (tileColB > mapWidth - 1) {
        tileColB = mapWidth - 1;
      }

      if (props[index].originX % tileSize == 0) {
        if (mapCollision[tileRowA][tileColA] == 42) {
          blocked = true;
        }
        break;
      }
      if (mapCollision[tileRowA][tileColA] == 42
          && mapCollision[tileRowA][tileColB] == 42) {
        blocked = true;
      }
      break;
    // left
    case 3:
      tileRowA = props[index].originY / tileSize;
      tileRowB = (props[index].originY + 16) / tileSize;
      tileColA = (props[index].originX - 8) / tileSize;
      if (tileColA < 0) {
        tileColA = 0;
      }
      if (tileRowA < 0) {
        tileRowA = 0;
      }
      if (tileRowB > mapHeight - 1) {
        tileRowB = mapHeight - 1;
      }

      if (props[index].originY % tileSize == 0) {
        if (mapCollision[tileRowA][tileColA] == 42) {
          blocked = true;
        }
        break;
      }
      if (mapCollision[tileRowA][tileColA] == 42
          && mapCollision[tileRowB][tileColA] == 42) {
        blocked = true;
      }
      break;
    // right
    case 4:
      tileRowA = props[index].originY / tileSize;
      tileRowB = (props[index].originY + 16) / tileSize;
      tileColA = (props[index].originX + 16) / tileSize;
      if (tileRowA < 0) {
        tileRowA = 0;
      }
      if (tileRowB > mapHeight - 1) {
        tileRowB = mapHeight - 1;
      }
      if (tileColA > mapWidth - 1) {
        tileColA = mapWidth - 1;
      }

      if (props[index].originY % tileSize == 0) {
        if (mapCollision[tileRowA][tileColA] == 42) {
          blocked = true;
        }
        break;
      }
      if (mapCollision[tileRowA][tileColA] == 42
          && mapCollision[tileRowB][tileColA] == 42) {
        blocked = true;
      }
      break;
    }

    return blocked;
  }

  /**
   * Turns a blocked obstacle to a perpendicular direction chosen at random, tries the other
   * perpendicular if that has a boundary, and reverses if both do.
   */
  private void updateCarDirection(int currentPhase, int index) {
    // nextInt() % 2 + 1 lies in 0..2 after the absolute value; for 0 neither case runs and the
    // phase stays.
    int moveDirection = Math.abs(random.nextInt() % 2 + 1);

    switch (currentPhase) {
    // up
    case 1:
      // Because hitsWall checks only code 42, the new direction may still be blocked by another
      // code and the turn repeats on a later tick.
      switch (moveDirection) {
      case 1:
        props[index].phase = 3;
        if (hitsWall(props[index].phase, index)) {
          props[index].phase = 4;
          if (hitsWall(props[index].phase, index)) {
            props[index].phase = 2;
          }
        }
        break;
      case 2:
        props[index].phase = 4;
        if (hitsWall(props[index].phase, index)) {
          props[index].phase = 3;
          if (hitsWall(props[index].phase, index)) {
            props[index].phase = 2;
          }
        }
        break;
      }
      break;
    // down
    case 2:
      switch (moveDirection) {
      case 1:
        props[index].phase = 3;
        if (hitsWall(props[index].phase, index)) {
          props[index].phase = 4;
          if (hitsWall(props[index].phase, index)) {
            props[index].phase = 1;
          }
        }
        break;
      case 2:
        props[index].phase = 4;
        if (hitsWall(props[index].phase, index)) {
          props[index].phase = 3;
          if (hitsWall(props[index].phase, index)) {
            props[index].phase = 1;
          }
        }
        break;
      }
      break;
    // left
    case 3:
      switch (moveDirection) {
      case 1:
        props[index].phase = 1;
        if (hitsWall(props[index].phase, index)) {
          props[index].phase = 2;
          if (hitsWall(props[index].phase, index)) {
            props[index].phase = 4;
          }
        }
        break;
      case 2:
        props[index].phase = 2;
        if (hitsWall(props[index].phase, index)) {
          props[index].phase = 1;
          if (hitsWall(props[index].phase, index)) {
            props[index].phase = 4;
          }
        }
        break;
      }
      break;
    // right
    case 4:
      switch (moveDirection) {
      case 1:
        props[index].phase = 2;
        if (hitsWall(props[index].phase, index)) {
          props[index].phase = 1;
          if (hitsWall(props[index].phase, index)) {
            props[index].phase = 3;
          }
        }
        break;
      case 2:
        props[index].phase = 1;
        if (hitsWall(props[index].phase, index)) {
          props[index].phase = 2;
          if (hitsWall(props[index].phase, index)) {
            props[index].phase = 3;
          }
        }
        break;
      }
      break;
    }
  }

  /**
   * Picks a random new direction only when none of the four directions has a boundary tile ahead;
   * the first boundary found ends the method.
   */
  private void updateProp(int index) {
    for (short i = 1; i < 5; i++) {
      if (hitsWall(i, index)) {
        return;
      }
      if (i == 4) {
        // nextInt() % 3 + 1 lies in -1..3, so the absolute value is 0..3, and 1 occurs for two of
        // the five remainders; 0 keeps the phase.
        int moveDirection = Math.abs(random.nextInt() % 3 + 1);
        // The choices never reverse the obstacle: it keeps going or turns to one side.
        switch (props[index].phase) {
        case 1:
          switch (moveDirection) {
          case 1:
            props[index].phase = 1;
            break;
          case 2:
            props[index].phase = 3;
            break;
          case 3:
            props[index].phase = 4;
            break;
          }
          break;

        case 2:
          switch (moveDirection) {
          case 1:
            props[index].phase = 2;
            break;
          case 2:
            props[index].phase = 3;
            break;
          case 3:
            props[index].phase = 4;
            break;
          }
          break;

        case 3:
          switch (moveDirection) {
          case 1:
            props[index].phase = 1;
            break;
          case 2:
            props[index].phase = 2;
            break;
          case 3:
            props[index].phase = 3;
            break;
          }
          break;

        case 4:
          switch (moveDirection) {
          case 1:
            props[index].phase = 1;
            break;
          case 2:
            props[index].phase = 2;
            break;
          case 3:
            props[index].phase = 4;
            break;
          }
          break;
        }
      }
    }
  }

  /**
   * Draws the width x height region starting at (srcX, srcY) of the image at (x, y) by clipping to
   * the target and shifting the whole image, then resets the clip to clipWidth x 220.
   */
  public static void drawClipped(Graphics g, Image image, int x, int y,
      int srcX, int srcY, int width, int height) {
    g.setClip(x, y, width, height);
    g.drawImage(image, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
    g.setClip(0, 0, clipWidth, 220);
  }

  //水平翻转图像的一部分并缓存结果
  public static Image flipCachedImage(Image sourceImage, int offsetX,
      int offsetY, int imageWidth, int imageHeight, String cacheKey) {
    // Returns a mirrored copy of a region, cached under "TI" plus cacheKey, so repeated calls with
    // one key reuse the first result whatever the other arguments.
    Image resultImage = (Image) imageCache.get(new StringBuffer("TI").append(cacheKey).toString());
    if (resultImage != null) {
      return resultImage;
    }

    try {
      int[] pixels = new int[imageWidth * imageHeight];
      sourceImage.getRGB(pixels, 0, imageWidth, offsetX, offsetY, imageWidth, imageHeight);
      int temp = 0;
      // Swaps pixels across the middle of each row; with width 5, columns 0 and 4 and columns 1
      // and 3 trade places while column 2 stays.
      for (int y = 0; y < imageHeight; y++) {
        for (int x = 0; x < imageWidth / 2; x++) {
          temp = pixels[y * imageWidth + x];
          pixels[y * imageWidth + x] = pixels[y * imageWidth + (imageWidth - x) - 1];
          pixels[y * imageWidth + (imageWidth - x) - 1] = temp;
        }
      }

      // The copy keeps alpha, so transparent pixels stay transparent.
      Image flipped = Image.createRGBImage(pixels, imageWidth, imageHeight, true);
      imageCache.put(flipped, new StringBuffer("TI").append(cacheKey).toString());
      return flipped;
    } catch (Exception e) {
      // On failure nothing is cached and null is returned.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Handles keys on the event thread by changing state fields that run and paint read.
   */
  public final void keyPressed(int keyCode) {
    pKeyCode = Math.abs(keyCode);

    // During play any key only flags input; key 6 instead opens the in-game menu with its six
    // images and the first entry selected.
    if (gameState == STATE_GAME) {
      keysPressed = true;
      if (pKeyCode == 6) {
        menuImages = new Image[6];
        int menuRow = 0;
        try {
          for (; menuRow < menuImages.length; menuRow++) {
            menuImages[menuRow] = dataCacheA.getImage("menu_" + (menuRow + 1) + ".png");
          }
        } catch (Exception ioe1) {
          System.out.println("load menuImg");
        }
        menuScreen = new Background(this);
        menuScreen.scrollY = 62;
        gameState = 140;
        return;
      }
      return;
    }

    // On the payment-failed screen any key returns to the main menu with level reset to 1.
    if (gameState == 230) {
      level = 1;
      menuImages = new Image[7];
      int menuRow = 0;
      try {
        for (; menuRow < menuImages.length; menuRow++) {
          menuImages[menuRow] = dataCacheA.getImage("menu_" + (menuRow + 1) + ".png");
        }
      } catch (Exception ioe1) {
        System.out.println("load menuImg");
      }
      menuScreen = new Background(this);
      menuScreen.scrollY = 99;
      gameState = STATE_MENU;
      return;
    }

    // On the continue screen a key either finishes (after two sends: save and start loading) or
    // asks run to send; the key is then also handled by the switch below.
    if (gameState == STATE_CONTINUE) {
      if (continueCount == 2) {
        loader = new SaveManager(this);
        loader.save();
        loader = null;
        gameState = STATE_LEVEL_TRANSITION;
        loadingProgress = 0;
        loadingAnimData = new AnimationData();
        loadingAnimData.load(dataCacheF.getStream("loading.ani"));
        loadingImages = new Image[loadingAnimData.imageCount];
        for (int i = 0; i < loadingAnimData.imageCount; i++) {
          loadingImages[i] = dataCacheA.getImage(loadingAnimData.imageNames[i]);
        }
        loadingPlayer = new SpriteAnimator(loadingAnimData, loadingImages, 0);
      } else {
        pendingCheck = true;
      }
    }

    // Up and down keys move the selection in menus, the mode cursor or the dialog line, depending
    // on the state.
    switch (pKeyCode) {
    case 1:
    case 50:
      switch (gameState) {
      case STATE_MENU:
        if (!menuUpPressed) {
          menuUpPressed = true;
        }
        break;
      case 140:
        // The in-game menu has four entries at y 62, 83, 104 and 125; moving past either end wraps
        // around.
        menuScreen.scrollY -= 21;
        if (menuScreen.scrollY < 62) {
          menuScreen.scrollY = 125;
        }
        break;
      case STATE_MODE:
        modeCursor = 55;
        break;
      case STATE_GAME_LOOKMAP:
        // Changing the line restarts its text at the first character.
        if (dialogLine > 0) {
          dialogLine--;
          dialogCharIndex = 0;
        }
        break;
      }
      return;

    case 2:
    case 56:
      switch (gameState) {
      case STATE_MENU:
        if (!menuDownPressed) {
          menuDownPressed = true;
        }
        break;
      case 140:
        menuScreen.scrollY += 21;
        if (menuScreen.scrollY > 125) {
          menuScreen.scrollY = 62;
        }
        break;
      case STATE_MODE:
        modeCursor = 101;
        break;
      case STATE_GAME_LOOKMAP:
        if (dialogLine < dialogTexts[dialogIndex].length - 1) {
          dialogLine++;
          dialogCharIndex = 0;
        }
        break;
      }
      return;

    case 3:
    case 52:
      switch (gameState) {
      case STATE_VOLUME:
      case 150:
        // Left and right change the volume by 10 within 0 to 100.
        if (volumeCount > 0) {
          volumeCount -= 10;
        }
        break;
      }
      return;

    case 4:
    case 54:
      switch (gameState) {
      case STATE_VOLUME:
      case 150:
        if (volumeCount < 100) {
          volumeCount += 10;
        }
        break;
      }
      return;

    // Keys 5, 6 and 53 (keypad 5) select.
    case 5:
    case 6:
    case 53:
      switch (gameState) {
      case STATE_MENU:
        // Main menu entries sit at y 99, 113, 127, 141 and 155: start, ranking, then three calls
        // handed to the MIDlet.
        switch (menuScreen.scrollY) {
        case 99: {
          // Starting a game frees menu data, resets to level 1 and shows the mode choice.
          releaseMenuResources();
          counter = 0;
          level = 1;
          gameState = STATE_MODE;
          modeImages = new Image[4];
          int menuRow = 0;
          try {
            for (; menuRow < modeImages.length; menuRow++) {
              modeImages[menuRow] = dataCacheA.getImage("mode_" + (menuRow + 1) + ".png");
            }
          } catch (Exception ioe1) {
            System.out.println("load modeImg");
          }
          menuImages = null;
          menuScreen = null;
          dataCacheA.clearCache();
          System.gc();
          return;
        }
        case 113:
          // Ranking reloads saved data when present before showing the scores.
          rankImage = dataCacheA.getImage("paiheng.png");
          loader = new SaveManager(this);
          if (loader.hasSavedData()) {
            loader.load();
          }
          loader = null;
          gameState = STATE_RANKING;
          return;
        case 127:
          midlet.showHelp();
          return;
        case 141:
          midlet.showAbout();
          return;
        case 155:
          midlet.showEndAd();
          break;
        }
        return;

      // In-game menu: 62 resumes play after freeing the menu images, 83 returns to the main menu,
      // 104 and 125 call the MIDlet; these choices then fall through and close the dialog flag.
      case 140:
        switch (menuScreen.scrollY) {
        case 62:
          menuImages = null;
          menuScreen = null;
          dataCacheA.clearCache();
          System.gc();
          gameState = STATE_GAME;
          break;
        case 83:
          counter = 0;
          menuScreen.scrollY = 99;
          gameState = STATE_MENU;
          break;
        case 104:
          midlet.showHelp();
          break;
        case 125:
          midlet.showEndAd();
          break;
        }
        break;

      // Both modes start with 5 lives; the choice stores gameMode, prepares the loading animation
      // and starts the level 1 load.
      case STATE_MODE:
        switch (modeCursor) {
        case 55:
          gameMode = 1;
          startLives = 5;
          break;
        case 101:
          gameMode = 2;
          startLives = 5;
          break;
        }
        modeImages = null;
        dataCacheA.clearCache();
        System.gc();
        loadingProgress = 0;
        loadingAnimData = new AnimationData();
        loadingAnimData.load(dataCacheF.getStream("loading.ani"));
        loadingImages = new Image[loadingAnimData.imageCount];
        for (int i = 0; i < loadingAnimData.imageCount; i++) {
          loadingImages[i] = dataCacheA.getImage(loadingAnimData.imageNames[i]);
        }
        loadingPlayer = new SpriteAnimator(loadingAnimData, loadingImages, 0);
        gameState = STATE_LEVEL_TRANSITION;
        return;

      // In the map preview, select falls through to close the dialog, which lets the scroll start.
      case STATE_GAME_LOOKMAP:
        break;

      default:
        return;
      }
      //关闭关卡对话
      dialogShowing = false;
      return;

    // Key 7 backs out: game over and ranking go to the menu, volume goes to the menu and 150 goes
    // to the in-game menu.
    case 7:
      switch (gameState) {
      case STATE_GAME_OVER: {
        level = 1;
        menuImages = new Image[7];
        int menuRow = 0;
        try {
          for (; menuRow < menuImages.length; menuRow++) {
            menuImages[menuRow] = dataCacheA.getImage("menu_" + (menuRow + 1) + ".png");
          }
        } catch (Exception ioe1) {
          System.out.println("load menuImg");
        }
        menuScreen = new Background(this);
        dataCacheA.clearCache();
        System.gc();
        menuScreen.scrollY = 99;
        gameState = STATE_MENU;
        break;
      }
      case STATE_VOLUME:
      case STATE_RANKING:
        rankImage = null;
        dataCacheA.clearCache();
        System.gc();
        gameState = STATE_MENU;
        return;
      case 150:
        gameState = 140;
        return;
      }
      break;
    }
  }

  /**
   * Direction releases during play clear pressed so run stops the car at the next tile boundary;
   * other keys and states are ignored.
   */
  public final void keyReleased(int keyCode) {
    pKeyCode = Math.abs(keyCode);

    if (gameState == STATE_GAME) {
      switch (pKeyCode) {
      // 方向键松开
      case 1:
      case 2:
      case 3:
      case 4:
      case 50:
      case 52:
      case 54:
      case 56:
        // Marking the buffer drawn skips the tile repaint until the next scroll clears the flag.
        pressed = false;
        pKeyCode = 0;
        mapDrawn = true;
        break;
      }
    }
  }
}
