/*
 * Runs the game's main canvas. One shared instance drives a background thread that turns queued
 * key events into a key bitmask, advances the current stage and repaints. The stages run in order:
 * logo splash, intro animation, then the scene chosen by setScene. Key callbacks only append
 * signed key bits to a 16-slot queue; each loop tick applies what was queued so far, updates, then
 * clears released bits. Painting layers 2D screens, a loading progress bar and an M3G full-screen
 * colour overlay whose fade startTransition, finishFade and showFlash drive. initGame loads the
 * fonts, strings, sprites and overlay that painting reads; releaseResources undoes it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.World;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends javax.microedition.lcdui.game.GameCanvas implements Runnable
{

    /**
     * Bits of the keys currently held, set from the queue in run: digits 0–9 are 1..512, '#' is
     * 1024 and '*' is 2048. Fire is 0x1000, up 0x2000, down 0x4000, left 0x8000 and right 0x10000;
     * keys -6, -7 and -8 are 0x20000, 0x40000 and 0x80000.
     */
    public static int keyMask = 0;
    /**
     * Value reported by the last press of key -6, -7 or -8: cursorX, cursorY or 8. It is zeroed
     * when any of those three keys is released.
     */
    public static int actionMask = 0;
    /**
     * Pending key events, oldest first: a positive entry is a press of that bit and a negative
     * entry its release. Events that arrive while all 16 slots are in use are dropped.
     */
    private int[] inputQueue;
    private int inputCount;
    /**
     * Key bits reported through actionMask by keys -6 and -7; setSoftKey writes them, and
     * drawControls labels cursorX on the left and cursorY on the right.
     */
    public int cursorX;
    public int cursorY;
    private Thread gameThread;
    public static BoxingMIDlet midlet;
    private boolean running;
    private GameLoop currentScene;
    /**
     * Id passed to the last setScene; only 0, 1, 6 and 7 create a scene, and -1 means none yet.
     */
    private int sceneId = -1;
    /**
     * When set, run's loop exits after its current tick; showNotify clears it through resumeGame
     * and starts a fresh thread.
     */
    public boolean paused;
    public int scratchValue;
    public static Random random;
    public static boolean needsRedraw;
    private CarActor fighterA = null;
    private CarActor fighterB = null;
    private World backgroundWorld = null;
    /**
     * Milliseconds accumulated by updateScene; every full second both it and frameCount, which
     * paint increments, drop back to zero.
     */
    private long idleTime;
    private int frameCount;
    private char textChars[];
    private int textIndex[];
    /**
     * Line count of the last wrapStringId or loadTextFrom; wrapText leaves it unchanged.
     */
    public int wrappedLineCount;
    /**
     * String id whose wrapped lines are in currentLines, or -1 when they came from elsewhere;
     * drawWrappedText compares against it to skip rewrapping.
     */
    public int currentStringId;
    /**
     * 248 rows of 85 chars used by copyTextTo and loadTextFrom to save and restore wrapped lines.
     */
    public char textBuffer[][];
    public BitmapFont smallFont;
    public BitmapFont bigFont;
    public BitmapFont labelFont;
    public BitmapFont digitFont;
    /**
     * Shared loaders created once in the constructor; other code reaches them through these
     * statics.
     */
    public static AssetLoader stringBankRef = null;
    public static AnimationSequence sceneRef = null;
    public static RecordLoader roster = null;
    public static SceneData models = null;
    public static AudioPlayer effectsPlayer = null;
    public SaveData profile;
    public MenuScreen infoPanel;
    private boolean firstLaunch;
    /**
     * M3G overlay built by buildIntroWorld: a 1x1 image on a full-screen sprite, whose colour and
     * blending are rewritten before each render3D.
     */
    private World introWorld = null;
    private Image2D fadeImage = null;
    private CompositingMode fadeMode = null;
    public RenderState loader = new RenderState();
    /**
     * Set by setBusy(false); run calls System.gc at the end of its next tick and clears it.
     */
    private static boolean gcPending;
    
	private Effects cameraRig;
    /**
     * Set once drawFightHud has rendered both fighters for the current scene 1; setScene(1) clears
     * it.
     */
    private boolean arenaReady;
    private boolean errorShown = false;
    /**
     * Sole instance, made by createInstance; the three static accessors return it, or null before
     * that.
     */
    private static GameCanvas instance = null;
    public static String currentLines[];
    public static Image logoImage;
    public static Image logoImageAlt;
    public int idleCounter;
    /**
     * Per the MIDP constants: system face, plain style, small size. drawText and both wrap methods
     * measure with it.
     */
    public static Font defaultFont = Font.getFont(0, 0, 8);
    /**
     * Scratch vectors for updateCamera; they are static, so calls from several threads would share
     * them.
     */
    private static int positionBuffer[] = new int[2];
    private static int velocityBuffer[] = new int[2];
    private static int offsetBuffer[] = new int[2];
    /**
     * Intro length in milliseconds. initGame sets it to 0 in debug mode, so the intro ends on its
     * first tick.
     */
    private static int transitionTime = 5000;
    private boolean introActive = false;
    private boolean splashActive = false;
    private int splashElapsed = 0;
    /**
     * 1 shows logoImage, 2 shows logoImageAlt, -1 means no splash.
     */
    public int splashStage = -1;
    /**
     * Milliseconds spent in the intro so far; drawFadeOut and updateIntro read it.
     */
    private long stageElapsed = 0L;
    private boolean musicStarted = false;
    /**
     * Overlay colour now, its goal, and the signed per-paint step of each channel; the bytes are
     * read as unsigned through & 0xff.
     */
    private byte fadeCurrent[] = new byte[3];
    private byte fadeTarget[] = new byte[3];
    private short fadeStep[] = new short[3];
    /**
     * M3G CompositingMode blending for the overlay; 65 is ALPHA_ADD, under which black adds
     * nothing and white whitens.
     */
    private int fadeBlend;
    /**
     * While set, each paint draws the overlay and steps it toward fadeTarget; it also keeps
     * showPanel from opening the panel.
     */
    public boolean locked;
    private boolean fadeDone;
    /**
     * Set for fades that unlock the overlay on reaching their target rather than holding it.
     */
    private boolean fadeReverse;
    public boolean stopRequested;
    private boolean quitPending = false;
    private boolean quitConfirmed = false;
    /**
     * Number of lines loadStrings reads into stringTable; valid getString keys are 0 to 160.
     */
    public static int stringCount = 161;
	public static String stringTable[] = new String[stringCount];



/**
 * Must be called before any static accessor, all of which dereference or return instance.
 */
public static final void createInstance(BoxingMIDlet midlet)
{
    instance = new GameCanvas(midlet);
}

/**
 * getInstance, getCanvas and ui all return the same instance.
 */
public static final GameCanvas getInstance()
{
    return instance;
}

public static final GameCanvas getCanvas()
{
    return instance;
}

public static final GameCanvas ui()
{
    return instance;
}

/**
 * Creates the shared loaders, save and panel objects but loads nothing; running stays false until
 * run starts.
 */
private GameCanvas(BoxingMIDlet midlet)
{
    super(false);
    GameCanvas.midlet = midlet;
    running = false;
    
    idleTime = 0L;
    frameCount = 0;
    inputQueue = new int[16];
    inputCount = 0;
    currentStringId = -1;
    gcPending = false;
    stringBankRef = new AssetLoader("/");
    sceneRef = new AnimationSequence();
    roster = new RecordLoader();
    models = new SceneData();
    effectsPlayer = new AudioPlayer();
    profile = new SaveData();
    infoPanel = new MenuScreen();
    random = new Random();
    needsRedraw = true;
    firstLaunch = true;
    textBuffer = new char[248][85];
}

/**
 * Loads the data tables, profile, fonts, string table, overlay world and UI sprites, then picks
 * the first stage. Each number is a resource id in stringBankRef.
 */
public final void initGame()
{
    errorShown = false;
    sceneRef.loadAnimationTable(stringBankRef.openStream(1094));
    sceneRef.loadFrameTable(stringBankRef.openStream(1095));
    roster.load(stringBankRef.openStream(1093));
    models.load(stringBankRef.openStream(1097));
    profile.load();
    int style = 0;
    Object typeIcons = null;
    int flags = 0;
    // Debug mode adds flag bit 2 to what the info panel receives.
    if(BoxingMIDlet.debugMode)
        flags |= 2;
    String versionText;
    versionText = null;
    // The property may be missing; any exception just leaves versionText null.
    try
    {
        versionText = ((MIDlet) (midlet)).getAppProperty("MIDlet-Version");
    }
    catch(Exception exception) { }
    smallFont = BitmapFont.loadFont(stringBankRef, 1098, 1);
    BitmapFont fallback = BitmapFont.loadFont(stringBankRef, 1102, 1);
    // smallFont and digitFont each get a second font assigned as fallback.
    smallFont.fallback = fallback;
    bigFont = BitmapFont.loadFont(stringBankRef, 1100, 1);
    labelFont = BitmapFont.loadFont(stringBankRef, 1099, 1);
    digitFont = BitmapFont.loadProportionalFont(stringBankRef, 1101, 0, true);
    BitmapFont fallbackDigit = BitmapFont.loadFont(stringBankRef, 1103, 1);
    digitFont.fallback = fallbackDigit;
    loadTextData(stringBankRef.openStream(1096));
    loadStrings();
    infoPanel.setLink(flags, null, versionText, firstLaunch);
    // The overlay must exist before any fade or intro paint uses fadeImage and fadeMode.
    buildIntroWorld();
    // These thirteen sprites stay loaded until releaseResources unloads them in reverse order.
    sceneRef.loadSprite(stringBankRef, 44, true);
    sceneRef.loadSprite(stringBankRef, 37, true);
    sceneRef.loadSprite(stringBankRef, 38, true);
	sceneRef.loadSprite(stringBankRef, 1, true);
    sceneRef.loadSprite(stringBankRef, 35, true);
    sceneRef.loadSprite(stringBankRef, 34, true);
    sceneRef.loadSprite(stringBankRef, 36, true);
    sceneRef.loadSprite(stringBankRef, 25, true);
    sceneRef.loadSprite(stringBankRef, 26, true);
    sceneRef.loadSprite(stringBankRef, 29, true);
    sceneRef.loadSprite(stringBankRef, 30, true);
    sceneRef.loadSprite(stringBankRef, 32, true);
    sceneRef.loadSprite(stringBankRef, 33, true);
    // The sound player follows the saved sound setting, the one the options menu switches.
    effectsPlayer.setEnabled(profile.soundOn);
    // Normally the splash starts at stage 1. Debug mode skips it with the same intro setup
    // updateSplash performs at its end, plus a zero intro length.
    if(!BoxingMIDlet.debugMode)
    {
        loadLogos();
        splashActive = true;
        splashStage = 1;
    } else
    {
        transitionTime = 0;
        sceneRef.loadAnimation(stringBankRef, 13);
        introActive = true;
        musicStarted = false;
        stageElapsed = 0L;
        sceneRef.startAnimation(13, true, false);
        cameraRig = new Effects();
        cameraRig.camera = new Camera();
        paused = false;
    }
}

/**
 * Loads each logo only while its field is null. An IOException on the first image skips the
 * second; the trace is printed and no exception leaves the method.
 */
public static final void loadLogos()
{
    try
    {
        if(GameCanvas.logoImage == null)
            GameCanvas.logoImage = Image.createImage("/logo1.png");
        if(GameCanvas.logoImageAlt == null)
        {
            GameCanvas.logoImageAlt = Image.createImage("/logo2.png");
            return;
        }
    }
    catch(IOException exception) 
    {
        exception.printStackTrace();
    }
}


/**
 * Clears the loop flag and polls every 20 ms until the scene's finished flag is set; any exception
 * during the wait ends it. Then it pauses the scene, unloads the sprites initGame loaded and saves
 * the profile. run calls this when its loop ends with running false.
 */
public final void releaseResources()
{
    running = false;
    if(currentScene != null)
    {
        for(boolean flag = !currentScene.finished; flag;)
            try
            {
                Thread.sleep(20L);
                flag = !currentScene.finished;
            }
            catch(Exception exception)
            {
                flag = false;
            }

        currentScene.onPause();
    }
    sceneRef.releaseAll();
    sceneRef.unloadSprite(33);
    sceneRef.unloadSprite(32);
    sceneRef.unloadSprite(30);
    sceneRef.unloadSprite(29);
    sceneRef.unloadSprite(26);
    sceneRef.unloadSprite(25);
    sceneRef.unloadSprite(36);
    sceneRef.unloadSprite(34);
    sceneRef.unloadSprite(35);
	sceneRef.unloadSprite(1);
    sceneRef.unloadSprite(38);
    sceneRef.unloadSprite(37);
    sceneRef.unloadSprite(44);
    profile.save();
}

/**
 * MIDP calls this when the canvas becomes visible; only a paused game is resumed and given a new
 * loop thread.
 */
public final void showNotify()
{
    if(paused)
    {
        resumeGame();
        startThread();
    }
}

/**
 * MIDP calls this when the canvas is hidden. Any exception is swallowed so hiding never throws.
 */
public final void hideNotify()
{
    try
    {
        pauseGame();
        profile.save();
    }
    catch(Exception exception) { }
}

/**
 * Does nothing while the previous loop thread is alive. Priority 5 is Thread.NORM_PRIORITY.
 */
public final void startThread()
{
    try
    {
        if(gameThread != null && gameThread.isAlive())
        {
            return;
        }
        gameThread = new Thread(this);
        gameThread.setPriority(5);
        gameThread.start();
        gameThread.setPriority(5);
    }
    catch(Exception exception) { }
}

/**
 * Game loop. Each tick sleeps 10 ms, applies queued input, updates the active stage, drops
 * released keys, runs a pending gc and sleeps 40 ms. elapsedMs is the wall time of the whole
 * previous tick, so after the first tick it is at least about 50 ms.
 */
public final void run()
{
    long timeNow = System.currentTimeMillis();
    long elapsedMs = 0L;
    running = true;
    // Counts thread starts that find the game paused; resumeGame replays audio once this reaches
    // 4000. In that case the loop body never runs, and since running stays true nothing is
    // released.
    if(paused)
        idleCounter++;
    try
    {
        while(running && !paused)
        {
            try
            {
                Thread.sleep(10L);
                Thread.yield();
            }
            catch(Exception exception) { }
            // queued releases are negative key bits, presses positive
            int i;
            // Only the events queued so far belong to this tick; presses that arrive during the
            // update wait for the next one.
            int queued = inputCount;
            // Releases are applied before presses, so a key pressed and released within one tick
            // still reads as held during this tick's update. For a queue of [32, -32], bit 32 is
            // cleared and then set again.
            for(i = queued - 1; i >= 0; i--)
                if(inputQueue[i] < 0)
                {
                    keyMask &= ~-inputQueue[i];
                    if(-inputQueue[i] == 0x20000 || -inputQueue[i] == 0x40000 || -inputQueue[i] == 0x80000)
                    {
                        actionMask = 0;
                    }
                }

            for(i = queued - 1; i >= 0; i--)
                if(inputQueue[i] > 0)
                {
                    keyMask |= inputQueue[i];
                    if(inputQueue[i] == 0x20000)
                        actionMask = cursorX;
                    else
                    if(inputQueue[i] == 0x40000)
                        actionMask = cursorY;
                    else
                    if(inputQueue[i] == 0x80000)
                        actionMask = 8;
                }

            // Once an error is on screen, any held key or soft key ends the game.
            if(errorShown)
            {
                if(keyMask != 0 || actionMask != 0)
                    stopGame();
            } else
            if(introActive)
                updateIntro(elapsedMs);
            else
            if(splashActive)
                updateSplash(elapsedMs);
            else
            {
                // Only scenes get a repaint here; the splash and intro request their own.
                updateScene(elapsedMs);
                
                repaint();
            }
            // After the update, bits whose release was queued this tick are cleared from keyMask
            // and this tick's slots are zeroed; what was queued since moves to the front.
            int releasedKeys = 0;
            // Gathers the release bits queued this tick into releasedKeys and zeroes those slots.
            // The slots are all zero after the first pass, so later passes add nothing. For [32,
            // -32], releasedKeys ends as 32, and consumeKey drops the tapped key after its single
            // update.
            for(int bit = 1; bit <= 18; bit++)
            {
                for(int idx = 0; idx < queued; idx++)
                {
                    if(inputQueue[idx] < 0)
                        releasedKeys |= -inputQueue[idx];
                    else
                    if(releasedKeys == 1 << bit && inputQueue[idx] > 0)
                        releasedKeys &= ~inputQueue[idx];
                    inputQueue[idx] = 0;
                }

            }

            consumeKey(releasedKeys);
            // Events queued during the update move to the front. For example, inputCount 5 with
            // queued 3 leaves two entries in slots 0 and 1.
            System.arraycopy(inputQueue, queued, inputQueue, 0, inputCount - queued);
            inputCount -= queued;
            if(gcPending)
            {
                System.gc();
                gcPending = false;
            }
            try
            {
                Thread.sleep(40L);
            }
            catch(InterruptedException interruptedexception) { }
            elapsedMs = System.currentTimeMillis() - timeNow;
            timeNow = System.currentTimeMillis();
        }
    }
    catch(Exception exception) { }
    // A loop ended by pausing keeps running true and releases nothing; one ended by stopGame or
    // releaseResources frees everything.
    if(!running)
        try
        {
            releaseResources();
        }
        
        catch(Exception exception1) { }
}

/**
 * Stops the game and hands the URL to the platform. The MIDlet is destroyed in the finally block
 * even when the request throws.
 */
public final void launchUrl(String url)
{
    try
    {
        stopGame();
        ((MIDlet) (midlet)).platformRequest(url);
    }
    catch(Exception exception) { }
    finally
    {
        ((MIDlet) (midlet)).notifyDestroyed();
    }
}

/**
 * run's loop ends after its current tick and then releases resources.
 */
public final void stopGame()
{
    effectsPlayer.release();
    running = false;
}


/**
 * Wraps the message into currentLines, which paint draws under "Error"; run stops the game on the
 * next key.
 */
public final void showErrorMessage(String message)
{
    wrapText(message, smallFont, getWidth() - 2);
    errorShown = true;
}


/**
 * Empties input, stops and releases audio and calls the scene's onComplete before setting paused,
 * which ends run's loop. Exceptions are swallowed, so hideNotify cannot fail here.
 */
public final void pauseGame()
{
    try
    {
        clearActionState();
        clearKeyState();
        effectsPlayer.stop();
        effectsPlayer.release();
        if(currentScene != null)
            currentScene.onComplete();
        paused = true;
    }
    catch(Exception exception) { }
}

/**
 * Reopens the info panel when the scene's finished flag is set and no intro is running, except for
 * scene 0 in states 0, 16 or 17. Scene 1 reopens it whenever its flag is set. The queue is
 * emptied, so keys pressed while hidden are dropped.
 */
public final void resumeGame()
{
    if(currentScene != null && currentScene.finished && (!introActive && (sceneId != 0 || currentScene.state != 0) && (sceneId != 0 || currentScene.state != 16) && (sceneId != 0 || currentScene.state != 17) || sceneId == 1))
        showPanel();
    needsRedraw = true;
    if(idleCounter >= 4000)
    {
        effectsPlayer.replay();
        idleCounter = 0;
    }
    clearActionState();
    clearKeyState();
    inputCount = 0;
    paused = false;
}


public final boolean isCancelled()
{
    if(running)
        return false;
    else
        return true;
}

public final boolean isReady()
{
    if(stopRequested)
        return true;
    if(loader != null)
        return loader.isRaceOver();
    else
        return false;
}

public final void vibrate2()
{
    // Vibrates 500 ms, only while profile.enabled is set.
    if(profile.enabled)
        try
        {
            Display.getDisplay(midlet).vibrate(500);
        }
        catch(Exception exception) { }
}

/**
 * Caps the step at 100 ms, so a 700 ms stall advances a scene by only 100 ms. Nothing gets input
 * until the scene's finished flag is set; while the info panel is open, it gets the input and
 * update instead of the scene.
 */
private final void updateScene(long deltaMs)
{
    try
    {
        if(deltaMs > 100L)
            deltaMs = 100L;
        idleTime += deltaMs;
        if(idleTime > 1000L)
        {
            idleTime = 0L;
            frameCount = 0;
        }
        if(currentScene == null)
            return;
        if(!currentScene.finished)
            return;
        if(infoPanel.active)
        {
            infoPanel.handleKey(keyMask, actionMask);
            infoPanel.update(deltaMs);
            return;
        }
        currentScene.handleKey(keyMask, actionMask);
        currentScene.update(deltaMs);
    }
    catch(Exception exception) { }
}

/**
 * Draws one stage: error text, intro, splash, or the scene (its loading HUD until finished). Then,
 * while a fade is locked, it renders the overlay and steps each channel toward its target,
 * snapping when the gap is below the step. For example, current 250, target 255 and step 32 snap
 * to 255. The info panel is drawn last, above the overlay.
 */
public final void paint(Graphics g)
{
    try
    {
        if(errorShown)
        {
            g.setColor(0);
            smallFont.drawString(g, "Error", 1, 1, 20);
            drawWrappedLines(g, smallFont, -1, 1, 10, 20);
            return;
        }
        
        if(introActive)
        {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            drawFadeOut(g);
        } else
        if(splashActive)
        {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            drawSplashLogo(g);
        } else
        if(currentScene != null && running)
        {
            if(!currentScene.finished)
                drawFightHud(g);
            else
                currentScene.render(g);
        }
        frameCount++;
        if(locked)
        {
            fadeImage.set(0, 0, 1, 1, fadeCurrent);
            fadeMode.setBlending(fadeBlend);
            render3D(g);
            // A match on all three channels ends the fade: a reverse fade unlocks the overlay, and
            // a forward fade stays locked at its colour with fadeDone set.
            if(fadeCurrent[0] == fadeTarget[0] && fadeCurrent[1] == fadeTarget[1] && fadeCurrent[2] == fadeTarget[2])
            {
                if(fadeReverse)
                {
                    locked = false;
                    fadeReverse = false;
                } else
                {
                    fadeDone = true;
                }
                notifyAll();
                return;
            }
            // Reverse fades negate the stored steps, so finishFade walks back along the slope the
            // forward fade came by.
            int sign = 1;
            if(fadeReverse)
                sign = -1;
            for(int i = 0; i < 3; i++)
            {
                int j = sign * (int)fadeStep[i];
                int k = fadeTarget[i] & 0xff;
                int l = fadeCurrent[i] & 0xff;
                if(j > 0 && k - l < j || j < 0 && l - k < -j)
                    fadeCurrent[i] = fadeTarget[i];
                else
                    fadeCurrent[i] = (byte)(l + j & 0xff);
            }
        }
        if(infoPanel.active && currentScene.finished)
            infoPanel.paint(g);
        needsRedraw = false;
    }
    catch(Exception exception) { }
}

/**
 * Loading screen, drawn while the scene's finished flag is clear. In scene 1 it draws the backdrop
 * and labels with each fighter's name and description, and renders the two fighters from loader
 * facing each other at x ±0.5, repeating each frame until both actors are ready. Every scene then
 * gets a progress bar filled from currentScene.counter as a percentage.
 */
public final void drawFightHud(Graphics g)
{
    if(sceneId == 1 && !arenaReady && currentScene != null)
    {
        sceneRef.drawFrame(g, 1, 0, 0, 0);
        CarActor actorA = loader.acquireFirst(currentScene);
        CarActor actorB = loader.acquireSecond(currentScene);
        Group groupA = null;
        Group groupB = null;
        if(actorA != null)
            groupA = actorA.getNode();
        if(actorB != null)
            groupB = actorB.getNode();
        if(actorA != null && actorB != null && groupA != null && groupB != null && groupA.isRenderingEnabled() && groupB.isRenderingEnabled() && actorA.ready && actorB.ready)
        {
            Graphics3D r;
            (r = Graphics3D.getInstance()).bindTarget(g);
            r.setViewport(0, 0, getWidth(), getHeight());
            // 40 degree vertical field of view with near and far planes at 6 and 85.
            cameraRig.camera.setPerspective(40F, (float)getWidth() / (float)getHeight(), 6F, 85F);
            int j1 = 0;
            int k = 0;
            int k1 = 0;
            int l1 = 0;
            int i2 = 0;
            int j2 = 0;
            int k2 = 0;
            int l2 = 0;
            cameraRig.setTarget(0x20000, 0x50000, 0xa0000, 0x20000, 0x68000, k2);
            actorA.playSequence(k2, true, false);
            actorA.updatePose();
            actorB.playSequence(k2, true, false);
            actorB.updatePose();
            k2 = 0;
            groupA.setOrientation(90, 0.0F, 1.0F, 0.0F);
            groupA.setTranslation(-0.5F, 0.0F, 0.0F);
            groupA.setRenderingEnable(true);
            fighterA.render(r, cameraRig.camera);
            cameraRig.setTarget(-0x20000, 0x50000, 0xa0000, -0x20000, 0x68000, k2);
            k2 = 0;
            groupB.setOrientation(-90, 0.0F, 1.0F, 0.0F);
            groupB.setTranslation(0.5F, 0.0F, 0.0F);
            groupB.setRenderingEnable(true);
            fighterB.render(r, cameraRig.camera);
            r.releaseTarget();
            arenaReady = true;
        }
        int cx = getWidth() >> 1;
        String labelA = (new StringBuffer(String.valueOf(loader.primaryTarget.getName()))).append(" ").append(loader.primaryTarget.getDescription()).toString();
        String labelB = (new StringBuffer(String.valueOf(loader.secondaryTarget.getName()))).append(" ").append(loader.secondaryTarget.getDescription()).toString();
        drawText(g, 126, smallFont, cx, 4, 17);
        digitFont.drawString(g, labelA, cx, 23, 17);
        drawText(g, 127, smallFont, cx, 38, 17);
        digitFont.drawString(g, labelB, cx, 57, 17);
    }
    // On a 240x320 screen, baseY is 240, barX 60 and barY 250; a counter of 50 fills 60 of the 120
    // pixels. Scene 1 clears only the bar area, so the rendered fighters stay visible.
    int baseY = getHeight() * 3 >> 2;
    int iconX = 0;
    int iconCount = 0;
    int iconSize = 0;
    int barX = (getWidth() >> 1) - 60;
    int barY = (baseY + 15) - 5;
    g.setColor(0);
    if(sceneId != 1)
    {
        g.fillRect(0, 0, getWidth(), getHeight());
    } else
    {
        g.fillRect(barX, barY, 120, 15);
    }
    int progress = currentScene.counter;
    int width = (120 * progress) / 100;
    g.setColor(255);
    g.fillRect(barX, barY, width, 15);
    g.setColor(0xffffff);
    g.drawRect(barX - 2, barY - 2, 123, 18);
    drawText(g, 24, smallFont, getWidth() >> 1, baseY, 3);
    // The label is the counter followed by string 39.
    String label = (new StringBuffer(String.valueOf(progress))).append(getString(39)).toString();
    smallFont.drawString(g, label, getWidth() >> 1, baseY + 19, 3);
    // The label is drawn again in black bigFont, clipped to the filled part, so text over the
    // filled bar contrasts with it.
    g.setColor(0);
    g.setClip(barX, barY, width, 15);
    bigFont.drawString(g, label, getWidth() >> 1, baseY + 19, 3);
}

/**
 * Draws frame 0 of sprite 44 at y equal to the screen height and the labels of both soft-key bits,
 * vertically centred at k, half a frame above the bottom. Anchors 6 and 10 are LEFT|VCENTER and
 * RIGHT|VCENTER. A bit without a glyph draws no label.
 */
public final void drawControls(Graphics g)
{
    int glyphUp = keyBitToGlyph(cursorY);
    int glyphDown = keyBitToGlyph(cursorX);
    int j = sceneRef.getFrameHeight(44, 0);
    int k = getHeight() - (j >> 1);
    if(sceneId == 0 || sceneId == 6)
    {
        sceneRef.drawFrame(g, 44, 0, 0, getHeight());
        int baseline = 0;
        if(glyphDown >= 0)
            drawText(g, glyphDown, smallFont, 5, k + 1, 6);
        if(glyphUp >= 0)
            drawText(g, glyphUp, smallFont, getWidth() - 5, k + 1, 10);
    } else
    {
        sceneRef.drawFrame(g, 44, 0, 0, getHeight());
        int baseline = 0;
        if(glyphDown >= 0)
            drawText(g, glyphDown, smallFont, 5, k + 1, 6);
        if(glyphUp >= 0)
            drawText(g, glyphUp, smallFont, getWidth() - 5, k + 1, 10);
    }
}

/**
 * The overlay world's background clears neither colour nor depth, so the sprite composites over
 * the 2D drawing already on screen.
 */
public final void render3D(Graphics g)
{
    Graphics3D render = Graphics3D.getInstance();
    render.bindTarget(g);
    render.setViewport(0, 0, getWidth(), getHeight());
    render.render(introWorld);
    render.releaseTarget();
}

/**
 * Runs on the UI thread and only queues; the loop thread applies the bit. Keys 48–57, 42 and 35
 * are MIDP's KEY_NUM0..KEY_NUM9, KEY_STAR and KEY_POUND.
 */
public final void keyPressed(int key)
{
    int action;
    // Key -10 is ignored, and key -8 counts only while the current scene's width is 15;
    // with no scene yet it is ignored too.
    if(key == -10)
        return;
    if(key == -8 && (currentScene == null || currentScene.state != 15))
        return;
    // A full queue drops the press; its later release can still be queued, which only clears a
    // bit.
    if(inputCount >= inputQueue.length)
        return;
    switch(key)
    {
    case -6: 
        inputQueue[inputCount++] = 0x20000;
        return;

    case -7: 
        inputQueue[inputCount++] = 0x40000;
        return;

    case -8: 
        inputQueue[inputCount++] = 0x80000;
        return;

    case 48: 
        inputQueue[inputCount++] = 1;
        return;

    case 49: 
        inputQueue[inputCount++] = 2;
        return;

    case 50: 
        inputQueue[inputCount++] = 4;
        return;

    case 51: 
        inputQueue[inputCount++] = 8;
        return;

    case 52: 
        inputQueue[inputCount++] = 16;
        return;

    case 53: 
        inputQueue[inputCount++] = 32;
        return;

    case 54: 
        inputQueue[inputCount++] = 64;
        return;

    case 55: 
        inputQueue[inputCount++] = 128;
        return;

    case 56: 
        inputQueue[inputCount++] = 256;
        return;

    case 57: 
        inputQueue[inputCount++] = 512;
        return;

    case 42: 
        inputQueue[inputCount++] = 2048;
        return;

    case 35: 
        inputQueue[inputCount++] = 1024;
        return;
    }
    // MIDP game actions: 6 is DOWN, 1 UP, 5 RIGHT, 2 LEFT and 8 FIRE.
    switch(action = getGameAction(key))
    {
    case 6: // '\006'
        inputQueue[inputCount++] = 0x4000;
        return;

    case 1: // '\001'
        inputQueue[inputCount++] = 0x2000;
        return;

    case 5: // '\005'
        inputQueue[inputCount++] = 0x10000;
        break;

    case 2: // '\002'
        inputQueue[inputCount++] = 0x8000;
        return;

    case 8: // '\b'
        inputQueue[inputCount++] = 0x1000;
        return;
    }
}

/**
 * Queues the negation of the bit keyPressed queues for the same key. Releases of -8 are queued
 * without the scene-state check presses get.
 */
public final void keyReleased(int key)
{
    int action;
    if(inputCount >= inputQueue.length)
        return;
    switch(key)
    {
    case -6: 
        inputQueue[inputCount++] = -131072;
        return;

    case -7: 
        inputQueue[inputCount++] = -262144;
        return;

    case -8: 
        inputQueue[inputCount++] = -524288;
        return;

    case 48: 
        inputQueue[inputCount++] = -1;
        return;

    case 49: 
        inputQueue[inputCount++] = -2;
        return;

    case 50: 
        inputQueue[inputCount++] = -4;
        return;

    case 51: 
        inputQueue[inputCount++] = -8;
        return;

    case 52: 
        inputQueue[inputCount++] = -16;
        return;

    case 53: 
        inputQueue[inputCount++] = -32;
        return;

    case 54: 
        inputQueue[inputCount++] = -64;
        return;

    case 55: 
        inputQueue[inputCount++] = -128;
        return;

    case 56: 
        inputQueue[inputCount++] = -256;
        return;

    case 57: 
        inputQueue[inputCount++] = -512;
        return;

    case 42: 
        inputQueue[inputCount++] = -2048;
        return;

    case 35: 
        inputQueue[inputCount++] = -1024;
        return;
    }
    switch(action = getGameAction(key))
    {
    case 6: // '\006'
        inputQueue[inputCount++] = -16384;
        return;

    case 1: // '\001'
        inputQueue[inputCount++] = -8192;
        return;

    case 5: // '\005'
        inputQueue[inputCount++] = -65536;
        break;

    case 2: // '\002'
        inputQueue[inputCount++] = -32768;
        return;

    case 8: // '\b'
        inputQueue[inputCount++] = -4096;
        return;
    }
}

/**
 * The bit stays clear until the key's next press is queued, so a scene can treat a held key as
 * handled.
 */
public final void consumeKey(int keys)
{
    keyMask &= ~keys;
}

/**
 * Only clears the given bits from keyMask, exactly as consumeKey does.
 */
public final void playSound(int keys)
{
    consumeKey(keys);
}

public final void clearKeyState()
{
    keyMask = 0;
}

public final void clearKeys()
{
    clearKeyState();
    clearActionState();
}

public final void clearActionState()
{
    actionMask = 0;
}

/**
 * Sets the bits that keys -6 and -7 report through actionMask and that drawControls labels.
 */
public final void setSoftKey(int col, int row)
{
    if(col != cursorX)
        cursorX = col;
    if(row != cursorY)
        cursorY = row;
}

public final void post(int left, int right)
{
    setSoftKey(left, right);
}

/**
 * Maps a key bit to the stringTable id of its label: 60 for bit 1 up to 70 for 1024, and 71 for
 * 4096. Any other value, including 0 and 2048, gives -1, which drawControls skips.
 */
private int keyBitToGlyph(int i)
{
    switch(i)
    {
    default:
        return -1;

    case 1: // '\001'
        return 60;

    case 2: // '\002'
        return 61;

    case 4: // '\004'
        return 62;

    case 8: // '\b'
        return 63;

    case 16: // '\020'
        return 64;

    case 32: // ' '
        return 65;

    case 64: // '@'
        return 66;

    case 128: 
        return 67;

    case 256: 
        return 68;

    case 512: 
        return 69;

    case 1024: 
        return 70;

    case 4096: 
        return 71;
    }
}

/**
 * Layout: two skipped bytes, then two little-endian 16-bit counts, for index entries and for
 * characters. Each entry is four bytes held as two little-endian 16-bit values in textIndex[2i]
 * and [2i+1], and each character is one byte. Bytes 0x34 0x12 give 0x1234.
 */
private void loadTextData(InputStream in)
{
    try
    {
        int low = in.read();
        int high = in.read();
        int seedA = in.read() | (in.read() << 8);
        int seedB = in.read() | (in.read() << 8);
        textIndex = new int[seedA << 1];
        for(int i = 0; i < (seedA << 1); i += 2)
        {
            int stringIdx = in.read();
            int startOffset = in.read();
            textIndex[i] = stringIdx | (startOffset << 8);
            int endIdx = in.read();
            int lengthFace = in.read();
            textIndex[i + 1] = endIdx | (lengthFace << 8);
        }

        textChars = new char[seedB];
        for(int idx = 0; idx < textChars.length; idx++)
            textChars[idx] = (char)in.read();

        in.close();
    }
    catch(IOException exception) { }
}

/**
 * No bounds check: keys outside 0..160 throw, and a line missing from the text file reads as null.
 */
public final String getString(int key)
{
    return stringTable[key];
}

/**
 * Always draws with defaultFont in white, whatever font is passed, so the font argument changes
 * nothing. Align 3 with a font 14 high and text 40 wide at (120, 100) draws at (100, 91): half the
 * height and width are taken off, then 2 more from y.
 */
public final void drawText(Graphics g, int key, BitmapFont font, int x, int y, int align)
{
    g.setFont(defaultFont);
    g.setColor(0xffffff);
    if((align & 2) != 0)
        y -= defaultFont.getHeight() / 2;
    else
    if((align & 0x20) != 0)
        y -= defaultFont.getHeight();
    if((align & 1) != 0)
        x -= defaultFont.stringWidth(stringTable[key]) / 2;
    else
    if((align & 8) != 0)
        x -= defaultFont.stringWidth(stringTable[key]);
    g.drawString(stringTable[key], x, y - 2, 0);
}

/**
 * Draws every entry of currentLines with the given font, moving y by spacing per line; align bit 1
 * centres and bit 8 right-aligns, both measured with defaultFont. currentLines must not be null.
 */
public final void drawWrappedLines(Graphics g, BitmapFont font, int spacing, int x, int y, int align)
{
    for(int i = 0; i < currentLines.length; i++)
    {
        int dx = x;
        if((align & 1) != 0)
            dx = x - defaultFont.stringWidth(currentLines[i]) / 2;
        if((align & 8) != 0)
            dx = x - defaultFont.stringWidth(currentLines[i]);
        font.drawString(g, currentLines[i], dx, y, 0);
        y += spacing;
    }

}

/**
 * Rewraps only when key differs from the cached id, so a second call with the same key but another
 * width reuses the old lines.
 */
public final void drawWrappedText(Graphics g, int key, BitmapFont font, int maxWidth, int spacing, int x, int y, int align)
{
    if(currentStringId != key)
        wrapStringId(key, font, maxWidth);
    drawWrappedLines(g, font, spacing, x, y, align);
}

/**
 * Prefers the length of currentLines and falls back to the stored count only when no lines exist.
 */
public final int getLineCount()
{
    if(currentLines != null)
        return currentLines.length;
    else
        return wrappedLineCount;
}

/**
 * Lines longer than 85 chars are cut to 85, and at most 248 are copied. dest must be at least 248
 * by 85; rows past the current lines keep whatever textBuffer already held.
 */
public final void copyTextTo(char dest[][])
{
    // The wrapped lines are kept in textBuffer as rows of characters, '\0' past each line's end.
    for(int i = 0; currentLines != null && i < currentLines.length && i < 248; i++)
    {
        textBuffer[i] = new char[85];
        currentLines[i].getChars(0, Math.min(85, currentLines[i].length()), textBuffer[i], 0);
    }
    for(int i = 0; i < 248; i++)
    {
        for(int j = 0; j < 85; j++)
            dest[i][j] = textBuffer[i][j];

    }

}

/**
 * Restores lines saved by copyTextTo. It does nothing until some text has been wrapped, and
 * lineCount must not exceed 248. Setting the id to -1 makes the next drawWrappedText rewrap its
 * string.
 */
public final void loadTextFrom(char src[][], int lineCount)
{
    if(currentLines == null)
        return;
    int k = 0;
    for(int i = 0; i < 248; i++)
    {
        int j = 0;
        for(int idx = 0; idx < 85; idx++)
            textBuffer[i][idx] = src[i][idx];

    }

    currentLines = new String[lineCount];
    for(int i = 0; i < lineCount; i++)
    {
        // Each line ends at its first '\0' or after 85 chars.
        for(k = 0; k < 85 && textBuffer[i][k] != '\0'; k++);
        currentLines[i] = new String(textBuffer[i], 0, k);
    }
    currentStringId = -1;
    wrappedLineCount = lineCount;
}

/**
 * Wraps with defaultFont whatever font is passed; an empty result leaves currentStringId
 * unchanged.
 */
public final int wrapStringId(int stringId, BitmapFont font, int maxWidth)
{
    currentLines = TextWrapper.wrapText(stringTable[stringId], defaultFont, maxWidth);
    wrappedLineCount = currentLines.length;
    if(wrappedLineCount > 0)
        currentStringId = stringId;
    return wrappedLineCount;
}

/**
 * Replaces currentLines but leaves currentStringId and wrappedLineCount unchanged.
 */
public final int wrapText(String s, BitmapFont font, int maxWidth)
{
    currentLines = TextWrapper.wrapText(s, defaultFont, maxWidth);
    return currentLines.length;
}

/**
 * Turns option string ids into text and draws them with drawDialogLines.
 */
public final void drawDialog(Graphics g, char mode, int dialogW, int titleKey, int options[], int selectedIndex, int bodyKey)
{
    String transHelp[] = (String[])null;
    if(options != null)
    {
        transHelp = new String[options.length];
        for(int idx = 0; idx < options.length; idx++)
        {
            int key = options[idx];
            transHelp[idx] = getString(key);
        }

    }
    drawDialogLines(g, mode, dialogW, titleKey, transHelp, selectedIndex, bodyKey);
}

/**
 * Centred dialog. Modes 0 and 2 show the wrapped body; modes 1 and 3 show only the title and
 * options, and any other mode draws nothing. A negative selectedIndex means no options; with
 * options, an out-of-range index draws nothing.
 */
public final void drawDialogLines(Graphics g, char mode, int dialogW, int titleKey, String options[], int selectedIndex, 
        int bodyKey)
{
    boolean hasOptions = true;
    if(selectedIndex < 0)
        hasOptions = false;
    else
    if(options.length <= 0 || selectedIndex < 0 || selectedIndex >= options.length)
        return;
    if(mode != 0 && mode != 1 && mode != 2 && mode != 3)
        return;
    int k = 0;
    int l = 0;
    int i1 = 0;
    int j1 = 0;
    int k1 = 0;
    int l1 = 0;
    int i2 = 0;
    int j2 = getWidth() >> 1;
    int k2 = getHeight() >> 1;
    if((mode == 0 || mode == 2) && bodyKey != -1)
    {
        System.out.println("okokokok");
        wrapStringId(bodyKey, smallFont, dialogW - 10);
    }
    int maxLines = 0;
    if(mode == 0 || mode == 2)
        maxLines = wrappedLineCount;
    System.out.println((new StringBuffer("mNumWrappedLines")).append(wrappedLineCount).toString());
    // With a line height of 14, three body lines give 28 + 40 + 14 = 82, and two options add 10 +
    // 20 + 14 for 126. With no body lines, 20 is taken off instead.
    int boxH = 28 + (maxLines - 1) * 20 + smallFont.getLineHeight();
    if(hasOptions)
        boxH += (maxLines != 0 ? 10 : 7) + (options.length - 1) * 20 + smallFont.getLineHeight();
    int x = j2 - (dialogW >> 1);
    int y = k2 - (boxH >> 1);
    drawPanel(g, mode, x, y, dialogW, boxH, titleKey);
    if(mode == 0 || mode == 2)
    {
        int lineY = y + 3 + 12 + 5;
        drawWrappedLines(g, smallFont, 20, j2, lineY, 17);
    }
    if(hasOptions)
    {
        // Finds the longest option by character count and sizes the highlight from it, capped to
        // the dialog's inner width.
        int maxLen = 0;
        for(int idx = 0; idx < options.length; idx++)
            if(options[idx].length() > options[maxLen].length())
                maxLen = idx;

        int selW = 10 + smallFont.getStringWidth(options[maxLen]);
        if(selW > dialogW - 6 - 10)
            selW = dialogW - 6 - 10;
        // Baseline of the first option; anchor 33 is HCENTER|BOTTOM, and options sit 20 pixels
        // apart, with the highlight at the same step.
        int optTop = y + 3 + 12 + 5 + (maxLines - 1) * 20 + smallFont.getLineHeight() + 
            (maxLines != 0 ? 10 : 7) + smallFont.getLineHeight();
        int sel = 0;
        g.setColor(5404562);
        g.fillRect(j2 - (selW >> 1), optTop - smallFont.getLineHeight() - 1 + selectedIndex * 20, selW, smallFont.getLineHeight() - 2);
        for(int idx3 = 0; idx3 < options.length; idx3++)
            smallFont.drawString(g, options[idx3], j2, optTop + idx3 * 20, 33);

    }
}

/**
 * Frame with three nested outlines, a body filled by clipping frame 0 of sprite 1 to the area
 * below the 16-pixel title bar, and a four-line gradient title bar between cap sprites 34 and 36.
 * Styles 0 and 1 put sprite 35 at the top-left, others sprite 34. The title is drawn only when key
 * is 0 or more.
 */
public final void drawPanel(Graphics g, char style, int x, int y, int w, int h, int key)
{
    int k = 0;
    int l = 0;
    int i1 = 0;
    int j1 = 0;
    int k1 = 0;
    int l1 = 0;
    sceneRef.getFrameWidth(35, k);
    int i2 = sceneRef.getFrameWidth(34, k);
    int j2 = sceneRef.getFrameWidth(36, k);
    int k2 = x + (w >> 1);
    g.setColor(4291232);
    g.drawRect(x, y, w - 1, h - 1);
    g.setColor(7253203);
    g.drawRect(x + 1, y + 1, w - 3, h - 3);
    g.setColor(4291232);
    g.drawRect(x + 2, y + 2, w - 5, h - 5);
    int l2 = g.getClipX();
    int i3 = g.getClipY();
    int j3 = g.getClipWidth();
    int k3 = g.getClipHeight();
    // The previous clip is saved and restored so the body fill cannot spill over the frame or
    // title.
    g.setClip(x + 3, y + 3 + 16, w - 6, h - 16 - 6);
    sceneRef.drawFrame(g, 1, k, 0, 0);
    g.setClip(l2, i3, j3, k3);
    int l3 = i2;
    g.setColor(8169128);
    g.fillRect(x + 3 + l3, y + 3 + 4, (w - 6 - l3) - j2, 12);
    g.setColor(1665436);
    g.drawLine(x + 3 + l3, y + 3, (x + w - 3) - j2, y + 3);
    g.setColor(3307679);
    g.drawLine(x + 3 + l3, y + 3 + 1, (x + w - 3) - j2, y + 3 + 1);
    g.setColor(4884386);
    g.drawLine(x + 3 + l3, y + 3 + 2, (x + w - 3) - j2, y + 3 + 2);
    g.setColor(6526885);
    g.drawLine(x + 3 + l3, y + 3 + 3, (x + w - 3) - j2, y + 3 + 3);
    if(style == 0 || style == 1)
    {
        sceneRef.drawFrame(g, 34, k, x + 3, y + 3 + 4);
        sceneRef.drawFrame(g, 35, k, x + 3, y + 3);
    } else
    {
        sceneRef.drawFrame(g, 34, k, x + 3, y + 3 + 4);
        sceneRef.drawFrame(g, 34, k, x + 3, y + 3);
    }
    sceneRef.drawFrame(g, 36, k, (x + w) - 3 - j2, y + 3 + 4);
    sceneRef.drawFrame(g, 36, k, (x + w) - 3 - j2, y + 3);
    if(key >= 0)
        drawText(g, key, smallFont, k2, y + 3 + 8 + 2, 3);
}

/**
 * Types 0 and 1 only. Draws a bar w minus the cap width long (never negative), then cap sprite 25
 * or 26 at its right end; the bar height comes from that cap.
 */
public final void drawHighlight(Graphics g, int x, int y, int w, int type)
{
    if(type != 0 && type != 1)
        return;
    int k = sceneRef.getFrameWidth(25, 0);
    int l = type == 0 ? sceneRef.getFrameHeight(25, 0) : sceneRef.getFrameHeight(26, 0);
    int i1 = w - k;
    if(i1 < 0)
        i1 = 0;
    int j1 = 0;
    int k1 = 0;
    g.setColor(7375500);
    g.drawRect(x, y, i1, l - 1);
    g.setColor(8169128);
    g.fillRect(x + 1, y + 1, i1 - 1, l - 2);
    int id = type == 0 ? 25 : 26;
    sceneRef.drawFrame(g, id, 0, x + i1, y);
}

/**
 * Created on first use; if the other fighter exists, its node is passed in. Exceptions are
 * swallowed, so this can return null.
 */
public static final CarActor getFighterA()
{
    try
    {
        if(instance.fighterA == null)
        {
            if(instance.fighterB == null)
                instance.fighterA = new CarActor(-1, null);
            else
                instance.fighterA = new CarActor(-1, instance.fighterB.getNode());
            instance.fighterA.run();
        }
    }
    catch(Exception exception) { }
    return instance.fighterA;
}

/**
 * Mirror of getFighterA with the roles swapped.
 */
public static final CarActor getFighterB()
{
    try
    {
        if(instance.fighterB == null)
        {
            if(instance.fighterA == null)
                instance.fighterB = new CarActor(-1, null);
            else
                instance.fighterB = new CarActor(-1, instance.fighterA.getNode());
            instance.fighterB.run();
        }
    }
    catch(Exception exception) { }
    return instance.fighterB;
}

/**
 * Loads world 1015 once, moves the first child of world 1043 into it and adds a background that
 * clears depth but not colour. A null world is not cached, so a later call tries again.
 */
public static final World getBackgroundWorld()
{
    if(instance.backgroundWorld == null)
    {
        Object3D worldObjs[] = stringBankRef.loadObject3Ds(1015);
        World world = (World)worldObjs[0];
        if(world != null)
        {
            Object3D sceneObjs[] = stringBankRef.loadObject3Ds(1043);
            World sceneObj = (World)sceneObjs[0];
            if(sceneObj != null)
            {
                Node child = sceneObj.getChild(0);
                if(child != null)
                {
                    sceneObj.removeChild(child);
                    world.addChild(child);
                }
            }
            Background bg = new Background();
            bg.setColor(0);
            bg.setColorClearEnable(false);
            world.setBackground(bg);
            instance.backgroundWorld = world;
        }
    }
    return instance.backgroundWorld;
}

public final void requestScreen(int toColor, int duration, int blendMode)
{
    startTransition(toColor, duration, blendMode);
}

/**
 * Starts a forward fade from black under blend 65, white otherwise, to toColor, with a step of the
 * gap over duration paints, clamped to ±127. From 0 to 0x808080 over 4, the step is 32, and the
 * fifth paint sees the match. Duration 0 jumps straight to the target.
 */
public final void startTransition(int toColor, int duration, int blendMode)
{
    // Asking again for the colour a running fade already heads to does not restart it.
    if(locked && toColor == MathUtils.unpackRgb24(fadeTarget))
        return;
    fadeBlend = blendMode;
    if(fadeBlend == 65)
    {
        fadeCurrent[0] = 0;
        fadeCurrent[1] = 0;
        fadeCurrent[2] = 0;
    } else
    {
        fadeCurrent[0] = -1;
        fadeCurrent[1] = -1;
        fadeCurrent[2] = -1;
    }
    MathUtils.packRgb24(fadeTarget, toColor);
    if(duration > 0)
    {
        for(int i = 0; i < 3; i++)
        {
            int j = (fadeTarget[i] & 0xff) - (fadeCurrent[i] & 0xff);
            int k = j / duration;
            if(k > 127)
                k = 127;
            if(k < -127)
                k = -127;
            fadeStep[i] = (short)k;
        }

    } else
    {
        fadeCurrent[0] = fadeTarget[0];
        fadeCurrent[1] = fadeTarget[1];
        fadeCurrent[2] = fadeTarget[2];
        fadeStep[0] = 0;
        fadeStep[1] = 0;
        fadeStep[2] = 0;
    }
    fadeReverse = false;
    fadeDone = false;
    locked = true;
}

/**
 * Puts the overlay straight at fromColor, targets the neutral colour for the blend and marks the
 * fade reverse, so paint unlocks it on reaching the target. Duration 0 unlocks on the next paint.
 */
public final void showFlash(int fromColor, int duration, int blendMode)
{
    fadeBlend = blendMode;
    MathUtils.packRgb24(fadeCurrent, fromColor);
    if(fadeBlend == 65)
    {
        fadeTarget[0] = 0;
        fadeTarget[1] = 0;
        fadeTarget[2] = 0;
    } else
    {
        fadeTarget[0] = -1;
        fadeTarget[1] = -1;
        fadeTarget[2] = -1;
    }
    if(duration > 0)
    {
        for(int i = 0; i < 3; i++)
        {
            int j = (fadeTarget[i] & 0xff) - (fadeCurrent[i] & 0xff);
            int k = j / duration;
            if(k > 127)
                k = 127;
            if(k < -127)
                k = -127;
            fadeStep[i] = (short)k;
        }

    } else
    {
        fadeCurrent[0] = fadeTarget[0];
        fadeCurrent[1] = fadeTarget[1];
        fadeCurrent[2] = fadeTarget[2];
        fadeStep[0] = 0;
        fadeStep[1] = 0;
        fadeStep[2] = 0;
    }
    fadeDone = false;
    fadeReverse = true;
    locked = true;
}

/**
 * Turns a locked forward fade back toward its neutral start colour, reusing its steps negated; it
 * does nothing when no fade is locked.
 */
public final void finishFade()
{
    if(locked)
    {
        if(fadeBlend == 65)
        {
            fadeTarget[0] = 0;
            fadeTarget[1] = 0;
            fadeTarget[2] = 0;
        } else
        {
            fadeTarget[0] = -1;
            fadeTarget[1] = -1;
            fadeTarget[2] = -1;
        }
        fadeDone = false;
        fadeReverse = true;
    }
}

/**
 * Builds the overlay world: a depth-ignoring sprite under a parallel camera, over a background
 * that clears nothing.
 */
private void buildIntroWorld()
{
    Appearance app = new Appearance();
    fadeMode = new CompositingMode();
    fadeMode.setDepthTestEnable(false);
    fadeMode.setDepthWriteEnable(false);
    app.setCompositingMode(fadeMode);
    // 99 is Image2D.RGB; the 1x1 image is opaque, and its single pixel sets the overlay colour.
    fadeImage = new Image2D(99, 1, 1);
    Sprite3D sprite = new Sprite3D(true, fadeImage, app);
    sprite.setScale(100F, 100F, 1.0F);
    introWorld = new World();
    Camera camera = new Camera();
    introWorld.addChild(camera);
    introWorld.setActiveCamera(camera);
    Background bg = new Background();
    introWorld.setBackground(bg);
    introWorld.addChild(sprite);
    // Parallel view 90 units tall, aspect 1, depth -1 to 1; the sprite scaled by 100 covers all of
    // it.
    camera.setParallel(90F, 1.0F, -1F, 1.0F);
    bg.setDepthClearEnable(false);
    bg.setColorClearEnable(false);
}

/**
 * Stage 1 shows the first logo and any other stage the second, centred by anchor 3,
 * HCENTER|VCENTER.
 */
private void drawSplashLogo(Graphics g)
{
    g.setColor(0xffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    if(splashStage == 1)
        g.drawImage(logoImage, getWidth() / 2, getHeight() / 2, 3);
    else
        g.drawImage(logoImageAlt, getWidth() / 2, getHeight() / 2, 3);
}

/**
 * Draws intro animation 13 on white, then adds white that fades over 700 ms. At 350 ms the level
 * is (700 − 350) × 255 / 700 = 127, and from 700 ms on it is 0.
 */
private void drawFadeOut(Graphics g)
{
    g.setColor(0xffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    int drawX = getWidth() >> 1;
    int drawY = getHeight() >> 1;
    sceneRef.drawAnimation(g, 13, drawX, drawY);
    long dispBeeTime = 700L - stageElapsed;
    long alpha = (dispBeeTime * 255L) / 700L;
    if(alpha > 255L)
        alpha = 255L;
    else
    if(alpha < 0L)
        alpha = 0L;
    byte rgb[] = new byte[3];
    rgb[0] = (byte)(int)alpha;
    rgb[1] = (byte)(int)alpha;
    rgb[2] = (byte)(int)alpha;
    fadeImage.set(0, 0, 1, 1, rgb);
    fadeMode.setBlending(65);
    render3D(g);
}

/**
 * Each logo stays 3000 ms; leaving stage 2 starts the intro just as initGame's debug path does.
 */
public final void updateSplash(long dt)
{
    splashElapsed += dt;
    if(splashElapsed >= 3000)
    {
        splashElapsed = 0;
        splashStage++;
        if(splashStage > 2)
        {
            sceneRef.loadAnimation(stringBankRef, 13);
            introActive = true;
            musicStarted = false;
            stageElapsed = 0L;
            sceneRef.startAnimation(13, true, false);
            cameraRig = new Effects();
            cameraRig.camera = new Camera();
            paused = false;
            splashActive = false;
            splashStage = -1;
            return;
        }
    }
    repaint();
}

/**
 * Runs the intro, starting sound 1039 at 200 ms, and switches to scene 0 at transitionTime.
 */
public final void updateIntro(long dt)
{
    // A held key skips to the end, but only after 3000 ms.
    if(keyMask != 0 && stageElapsed < (long)transitionTime && stageElapsed >= 3000L)
        stageElapsed = transitionTime;
    sceneRef.update(dt);
    stageElapsed += dt;
    if(!musicStarted && stageElapsed >= 200L)
    {
        effectsPlayer.play(1039);
        musicStarted = true;
    }
    if(stageElapsed >= (long)transitionTime)
    {
        // Input is cleared both before and after setScene so no key from the intro reaches scene
        // 0.
        clearKeyState();
        clearActionState();
        introActive = false;
        sceneRef.unloadSprite(13);
        setBusy(false);
        setScene(0, 0);
        clearKeyState();
        clearActionState();
        return;
    } else
    {
        // Waits for pending paints before asking for the next one.
        serviceRepaints();
        repaint();
        return;
    }
}

/**
 * Returns null and creates nothing when world is null.
 */
public static final Background addBackground(World world, boolean clearDepth, boolean clearColor)
{
    Background bg = null;
    if(world != null)
    {
        bg = new Background();
        bg.setDepthClearEnable(clearDepth);
        bg.setColorClearEnable(clearColor);
        world.setBackground(bg);
    }
    return bg;
}

/**
 * Returns null and creates nothing when world is null.
 */
public static final Sprite3D addSprite(World world, Image2D img, boolean depthWrite, boolean depthTest, int blendMode)
{
    Sprite3D spr = null;
    if(world != null)
    {
        CompositingMode mode = new CompositingMode();
        Appearance app = new Appearance();
        mode.setBlending(blendMode);
        mode.setDepthWriteEnable(depthWrite);
        mode.setDepthTestEnable(depthTest);
        app.setCompositingMode(mode);
        spr = new Sprite3D(true, img, app);
        world.addChild(spr);
    }
    return spr;
}

/**
 * Places the camera in 16.16 fixed point, as the << 16 division shows. It looks at A's position
 * plus l2 times A's centre vector: 0.5, or 0.25 while A is active, or 0.75 while B is. The eye
 * sits 0.875 along the perpendicular, at height 7.1875 against a target at 6.5.
 */
public static final void updateCamera(boolean immediate, CarActor actorA, CarActor actorB, Effects camera)
{
    int k2 = 0xe000;
    actorA.getPosition(positionBuffer);
    actorA.getCenter(velocityBuffer);
    int l2 = 0x8000;
    if(actorA.isActive())
        l2 = 0x4000;
    else
    if(actorB.isActive())
        l2 = 49152;
    int cx = positionBuffer[0] + MathUtils.fixedMultiply(l2, velocityBuffer[0]);
    int cy = 0x68000;
    int cz = positionBuffer[1] + MathUtils.fixedMultiply(l2, velocityBuffer[1]);
    actorA.getSize(offsetBuffer);
    int speed = MathUtils.sqrtFixed(MathUtils.fixedMultiply(velocityBuffer[0], velocityBuffer[0]) + MathUtils.fixedMultiply(velocityBuffer[1], velocityBuffer[1]));
    int minPrefetch = actorA.getRadius() + actorB.getRadius();
    // A vector shorter than the two radii summed is stretched to that length: length 1.0 with
    // radii summing to 2.0 gives a factor of 2.0.
    if(speed > 0 && speed < minPrefetch)
    {
        int k3 = (int)(((long)minPrefetch << 16) / (long)speed);
        velocityBuffer[0] = MathUtils.fixedMultiply(velocityBuffer[0], k3);
        velocityBuffer[1] = MathUtils.fixedMultiply(velocityBuffer[1], k3);
    }
    int eye_x = cx - MathUtils.fixedMultiply(k2, velocityBuffer[1] + MathUtils.fixedMultiply(actorA.getRadius(), offsetBuffer[1]) + MathUtils.fixedMultiply(actorB.getRadius(), offsetBuffer[1]));
    int eye_y = 0x73000;
    int eye_z = cz + MathUtils.fixedMultiply(k2, velocityBuffer[0] + MathUtils.fixedMultiply(actorA.getRadius(), offsetBuffer[0]) + MathUtils.fixedMultiply(actorB.getRadius(), offsetBuffer[0]));
    // immediate snaps the camera; otherwise it moves over 150 ms.
    if(immediate)
        camera.setTarget(eye_x, eye_y, eye_z, cx, cy, cz);
    else
        camera.moveTo(eye_x, eye_y, eye_z, cx, cy, cz, 150L, 150L);
}

/**
 * Opens the info panel in the current scene's mode, but not while a fade holds the overlay.
 */
public final void showPanel()
{
    if(!locked)
    {
        infoPanel.setMode(sceneId);
        infoPanel.open();
    }
}

/**
 * Tears down the current scene, forces a gc, then creates scene 0, 1, 6 or 7 and starts it in the
 * given mode. Any other id leaves currentScene null, and sceneId is stored either way.
 */
public final void setScene(int scene, int mode)
{
    if(currentScene != null)
    {
        currentScene.onPause();
        if(fighterA != null)
            fighterA.owner = null;
        if(fighterB != null)
            fighterB.owner = null;
        sceneRef.releaseAll();
    }
    currentScene = null;
    effectsPlayer.stop();
    setBusy(true);
    switch(scene)
    {
    case 1: // '\001'
        currentScene = new BattleScreen();
        currentScene.start(mode);
        break;

    case 0: // '\0'
        currentScene = new RaceScene();
        currentScene.start(mode);
        break;

    case 7: // '\007'
        currentScene = new CareerScene(sceneRef);
        currentScene.start(mode);
        break;

    case 6: // '\006'
        currentScene = new CareerScreen();
        currentScene.start(mode);
        break;
    }
    sceneId = scene;
    if(sceneId == 1)
        arenaReady = false;
    repaint();
}

/**
 * Whole seconds only: 125000 ms gives "2:05", 59999 gives "0:59", and zero or less gives "0:00".
 */
public static final String formatTime(long ms)
{
    if(ms <= 0L)
        return "0:00";
    long totalSec = ms / 1000L;
    long mins = 0L;
    if(totalSec >= 60L)
    {
        mins = totalSec / 60L;
        totalSec %= 60L;
    }
    String ms_s = String.valueOf(mins);
    String ss_s = String.valueOf(totalSec);
    if(totalSec < 10L)
        return (new StringBuffer(String.valueOf(ms_s))).append(":0").append(ss_s).toString();
    else
        return (new StringBuffer(String.valueOf(ms_s))).append(":").append(ss_s).toString();
}

/**
 * true collects garbage now; false defers it to the end of run's next tick.
 */
public static final void setBusy(boolean force)
{
    if(force)
    {
        System.gc();
        gcPending = false;
    }
    else
    {
        gcPending = true;
    }
}

public final boolean isFadeDone()
{
    // True only for a forward fade held at its target; reverse fades clear locked instead.
    if(locked && fadeDone)
        return true;
    else
        return false;
}

/**
 * Latches once; further calls change nothing.
 */
public final void requestQuit()
{
    if(quitPending)
        return;
    else
        quitPending = true;
}

/**
 * Latches once; further calls change nothing.
 */
public final void confirmQuit()
{
    if(quitConfirmed)
        return;
    else
        quitConfirmed = true;
}

// Hooks a scene calls around its heaviest loading step; nothing needs doing there on this platform.
public final void beginLoading()
{
}

public final void endLoading()
{
}

/**
 * Reads lines of "/cn.txt" into stringTable as UTF-8. If the file runs short, the remaining
 * entries become null; errors are printed, not thrown.
 */
public static final void loadStrings()
{
    try
    {
        String fn = "/cn.txt";
        InputStream in = GameCanvas.class.getResourceAsStream(fn);
        // the first line is skipped
        readLine(in);
        for(int i = 0; i < stringCount; i++)
        {
            String readStr = readLine(in);
            stringTable[i] = readStr;
            
        }
        in.close();

    }
    catch(Exception exception)
    {
        exception.printStackTrace();
    }
}

// Reads the stream to its end, however many reads it takes.
public static final byte[] readAll(InputStream in)
    throws IOException
{
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    for(int b; (b = in.read()) != -1;)
        bos.write(b);
    return bos.toByteArray();
}

/**
 * Reads up to '\n', dropping every '\r'. It returns null at end of stream with no bytes read, ""
 * for a blank line, and "x" if reading or decoding throws.
 */
public static final String readLine(InputStream in)
    throws IOException
{
    String result = null;
    try
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int red = 0;
        while((red = in.read()) != -1 && red != '\n') 
        {
        	if (red != '\r')
        		bos.write(red);
        }
        bos.close();
		byte[] b = bos.toByteArray();
        if (b.length > 0)
        {	
            result = decodeUtf(b);
        }
        else if (red != -1)
        	result = "";	
    }
    catch(Exception e)
    {
        result = "x";
    }
    
    return result;
}


/**
 * Decodes with DataInputStream.readUTF, which expects a two-byte big-endian length before the
 * bytes; it returns null when decoding throws.
 */
public static final String decodeUtf(byte sourceBytes[])
{
    if(sourceBytes == null)
        return null;
    try
    {
        // prepend the two-byte length expected by readUTF
        int length = sourceBytes.length;
        byte tempBuffer[] = new byte[length + 2];
        tempBuffer[0] = (byte)(length >>> 8);
        tempBuffer[1] = (byte)(length & 0xff);
        System.arraycopy(sourceBytes, 0, tempBuffer, 2, length);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(tempBuffer);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        return dataInputStream.readUTF();
    }
    catch(Exception e)
    {        
    }
    return null;
}
}
