/*
 * Runs one two-fighter battle. initialize loads both actors, the loaded M3G world, the hit-flash
 * and marker sprites, an overlay world and an intro-sprite world, raising counter as progress and
 * repainting between steps. After loading, update(dt) adds dt to lastTime and hands off to one
 * per-state updater, and render(g) draws the 3D scene through renderScene and then the HUD,
 * border, meter or stats layer picked by state and prevState. In this file state is assigned only
 * inside setState, which also resets shared flags, places actors and queues camera moves on
 * motion, with positions in 16.16 fixed point (65536 is 1.0). handleKey maps key bitmasks to
 * playerA actions per state, and onPause drops every scene reference.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

/**
 * Inherits state, prevState, lastTime, counter, finished, paused and started from GameLoop.
 * lastTime is set to zero by setState and by updateIntro, and update adds dt to it, so most timers
 * here count from the start of the current state or intro mode.
 */
public final class BattleScreen extends GameLoop {

    /**
     * State ids passed to setState and tested by update, render and handleKey. Several places use
     * the raw numbers (3, 4, 6, 7, 8, 9, 15, 18, 21) instead of these names, and setState also
     * handles 32, which has no constant.
     */
    private static final int STATE_INTRO = 2;
    private static final int STATE_FIGHT = 3;
    private static final int STATE_HURT = 4;
    private static final int STATE_HIT2 = 5;
    private static final int STATE_TARGET = 6;
    private static final int STATE_DAMAGE = 7;
    private static final int STATE_FATAL = 8;
    private static final int STATE_NEXT = 9;
    private static final int STATE_LEAVE = 15;
    private static final int STATE_CLEAR = 16;
    private static final int STATE_CONFIRM = 18;
    private static final int STATE_COMPEND = 20;
    private static final int STATE_NEWGAME = 21;
    private static final int STATE_LOADY = 23;
    private static final int STATE_CLOSE = 24;
    private static final int STATE_HIGH = 28;

    /**
     * Ten sound ids for effectsPlayer, indexed by introStep: updateCamera plays keyCodes[introStep
     * - 1] right after incrementing introStep, and updateTarget plays keyCodes[introStep] halfway
     * through each countdown step.
     */
    private final int[] keyCodes;

    /**
     * Two-element buffer that renderScene passes to getPosition for both players; it is static, so
     * every instance shares it.
     */
    private static int[] scratch = new int[2];

    /**
     * Counts drawTimer calls so the clock area is repainted on every fourth call, unless a full
     * redraw is flagged.
     */
    private int frameCounter = 0;

    /**
     * Set to -1 in the constructor and read by the STATE_COMPEND case of setState to choose the
     * menu row and selection handed to setScene.
     */
    private int stage;

    /**
     * Zero-based round index. drawLapCounter shows lap + 1, updateLose compares lap with
     * loader.total - 1 to end the match, and updateNextLap and handleKey in state 9 advance it.
     */
    private byte lap;
    /**
     * Remaining round time in real milliseconds. It is set to 60000 when STATE_FIGHT is entered
     * from state 21, counted down by updateFight and updatePause, and multiplied by three when
     * displayed.
     */
    private long timeLeft;
    /**
     * Set once the low-time sound has played in a round, so it plays once; entering STATE_FIGHT
     * clears it.
     */
    private boolean warned;

    /**
     * Rounds credited to playerA. pickWinner compares it with half of loader.total, and drawStats
     * shows it next to lap + 1 - winsA.
     */
    private byte winsA;
    /**
     * Counts finished replays in state 5: updateAttackPhase restarts the replay from a new camera
     * at 1 and 2 and fades to STATE_TARGET at 3.
     */
    private byte offset;
    /**
     * Milliseconds left before updateTarget switches to state 15 after the countdown ends. Zero or
     * less means the wait has not started, and the first such call sets it to 1000.
     */
    private int waitTimer;
    /**
     * Hit-flash sprite in the foreground world. onHit places and shows it, and animateFlash swaps
     * its image through frames as countdown falls.
     */
    private Sprite3D sfx;
    /**
     * Hit-flash lifetime in ms, started at 160 by onHit; -1 means no flash is running, and
     * setState sets it to -1 on every change.
     */
    private int countdown;
    /**
     * The four hit-flash images loaded in initialize; animateFlash shows frames[4 - phase] for
     * phase 1 to 3, and onHit starts with frames[0].
     */
    private Image2D[] frames = new Image2D[4];

    /**
     * Overlay world with its own camera and the two sprites built by buildOverlay; renderScene
     * draws it over the scene while an actor is airborne or the bob runs.
     */
    private World hudWorld;
    private Camera hudCamera;
    private Sprite3D hudTop;
    private Sprite3D hudBottom;

    /**
     * Player-controlled actor: handleKey drives it, and its meters are drawn from the left edge.
     */
    private CarActor playerA;
    /**
     * Second actor, moved by updateAi in updateFight; its meters are drawn from the right edge.
     */
    private CarActor playerB;
    /**
     * Actor shown in a hit or knockdown sequence. updateFight sets it to whichever actor reports
     * isBusy (playerA first), and several paths set it back to null before returning to the fight.
     */
    private CarActor target;

    private Background background;
    private Camera camera;
    private World foreground;

    /**
     * Sprite that spawnMarker places at a random spot around the arena and that tickMarker hides
     * again.
     */
    private Sprite3D markerSprite;
    private int markerTimer;
    /**
     * Exclusive upper bound for the random marker height. It is -1 until initialize sets 100, and
     * spawnMarker does nothing while it is zero or less, since nextInt needs a positive bound.
     */
    private int markerRange;

    /**
     * Children 1 and 0 of the loaded world. Several cutscenes hide and show them together with the
     * actors.
     */
    private Node actorA;
    private Node actorB;

    /**
     * Camera-effects controller shared by every camera helper. Its camera field must point at the
     * current camera, so it is reassigned whenever camera is replaced.
     */
    private Effects motion;
    /**
     * Intro sub-phase in updateIntro and render: 0 shows playerA, 1 is a pause on a black screen,
     * 2 shows playerB.
     */
    private int mode;
    /**
     * Milliseconds since the current intro mode began; drawTopBorders multiplies it by path to
     * slide a name across the screen.
     */
    private long modeTime;
    /**
     * Fixed-point rate for the intro name slide. It is 65536 (1.0) from the constructor and
     * resetAll, and 13107 (about 0.2) after entering STATE_INTRO.
     */
    private int path;
    /**
     * Milliseconds of camera shake left; onHeavyHit sets 500, and update shakes the camera while
     * it is positive.
     */
    private int shakeTimer;

    /**
     * Heights of sceneRef frames 23 and 38, clamped at zero. They are used as the top and bottom
     * HUD band heights that shrink the 3D viewport and bound the black fills.
     */
    private int hudBottom1;
    private int hudBottom2;
    /**
     * Incremented once per completed render call.
     */
    private int frameTick;

    /**
     * Actor featured at the end of a round or match. pickWinner or the countdown in updateTarget
     * picks it, and it drives the end camera and the win or loss branch of STATE_LEAVE.
     */
    private CarActor focus;
    /**
     * True when STATE_LEAVE was entered with focus already chosen. render then draws frame 27
     * instead of the wrapped text, and a match win then also adds a medal.
     */
    private boolean showingMenu;
    /**
     * True while the confirm keys stay held after starting action 0 or 1. dragTime counts how
     * long, and releasing the keys or the action finishing starts a follow-up action.
     */
    private boolean dragging;
    private long dragTime;

    /**
     * State to enter once a requested screen fade completes; update applies it when isFadeDone
     * reports true.
     */
    private int nextState;
    /**
     * Scene arguments chosen in STATE_COMPEND and passed to setScene in STATE_LOADY, where a
     * menuRow of -1 is passed as -1.
     */
    private int menuSel;
    private int menuRow;

    /**
     * Asks for a full HUD repaint. update turns it into needsRedraw once the canvas is not locked,
     * and while it is set handleKey still runs during a lock.
     */
    private boolean redraw;
    /**
     * Overlay slide amount. It grows by bobStep per fight tick while bobPending, and renderScene
     * divides it by 65536, so the sprites move only slightly.
     */
    private int bobOffset;
    private int bobStep;
    private boolean bobPending;

    /**
     * Reticle position for the minigame in 24.8 fixed point, so the pixel is the value >> 8.
     * updateCamera moves it and drawArena draws frame 41 there.
     */
    private int camX;
    private int camY;
    /**
     * Steering direction from handleKey in state 6: -1, 0 or 1 on each axis.
     */
    private int steerX;
    private int steerY;
    /**
     * Drift speed from playerA.computeSpeed while the reticle is outside the circle; steering
     * speed is 50 - orbit, so faster drift means weaker steering.
     */
    private int orbit;
    /**
     * lastTime mark of the last countdown step in updateCamera; -1 after STATE_TARGET resets it.
     */
    private long lastSpawn;

    /**
     * Milliseconds into the current countdown step and the step index; they drive both the playerA
     * minigame count and the playerB intro-frame countdown.
     */
    private int introTimer;
    private int introStep;

    /**
     * Six camera values, all -65536 at construction, handed to motion.setLimits by applyMotion and
     * later used by updateMotion as the end point of the second move.
     */
    private int[] limits;
    /**
     * Duration of the second camera move that applyMotion queues; -1 means none is queued.
     */
    private long transitionDelay;
    /**
     * While true, update only advances the camera through updateMotion and runs no state logic.
     */
    private boolean pending;
    /**
     * Arms the landing camera. It is cleared when one actor is airborne and the other has not
     * landed, and applyMotionSetup sets it again, so the landing camera starts once per landing.
     */
    private boolean inputRight;
    /**
     * Set when a landing camera starts. Once neither actor is airborne, updateFight clears it and
     * may start the overlay bob.
     */
    private boolean finishing;

    /**
     * Ten countdown images shown one per step on introSprite by updateTarget; onPause sets the
     * array to null, so initialize allocates a new one.
     */
    private Image2D[] introFrames = new Image2D[10];
    private Sprite3D introSprite;
    private World introWorld;
    private Camera introCamera;

    /**
     * Punch profile of the attacker captured by onKnockdown; its blocking flag picks the hit
     * height in updateAttack and the attacker's closing row.
     */
    private PunchProfile lead;
    /**
     * Attacker X, Z, sequence row and time captured by onKnockdown, so onTargetSetup can restart
     * the exchange from that point.
     */
    private int pendingA;
    private int pendingB;
    private int targetRow;
    private long hurtTime;

    /**
     * Defender X, Z and sequence row captured by onKnockdown.
     */
    private int trackedTime;
    private int impSide;
    private int imp;
    /**
     * Defender cornered flag and time from onKnockdown; the flag is also passed as the third
     * argument of playSequence when the defender's row imp starts.
     */
    private boolean airborne;
    private long targetTimer;
    /**
     * hitRow is the defender's row once the hit lands. altRow 0 with pathTime set means the
     * defender first plays row 0 and switches to imp pathTime ms into the replay, and -1 for both
     * means the defender starts on imp.
     */
    private int hitRow;
    private int altRow;
    private long pathTime;

    /**
     * X and Z of both actors saved by onTargetSetup before each replay and restored on entering
     * STATE_TARGET.
     */
    private int hpA;
    private int staminaA;
    private int hpB;
    private int staminaB;

    /**
     * Makes drawHud repaint the static HUD background and names; drawHud clears it after each
     * call.
     */
    private boolean needsRedraw;

    /**
     * Sets sentinel values before initialize: markerRange -1 disables markers, lastSpawn and
     * transitionDelay -1 mean unset, and path 65536 is 1.0.
     */
    public BattleScreen() {
        stage = -1;
        markerRange = -1;
        mode = 0;
        motion = new Effects();
        path = 65536;
        lastSpawn = -1;
        transitionDelay = -1;
        needsRedraw = true;
        showingMenu = false;

        // Creates a camera so motion has one before initialize runs; initialize replaces both the
        // camera and motion's reference to it.
        camera = new Camera();
        motion.camera = camera;

        // The ten sound ids for the countdown steps, in step order.
        keyCodes = new int[10];
        keyCodes[0] = 1033; keyCodes[1] = 1005; keyCodes[2] = 1044; keyCodes[3] = 1071; keyCodes[4] = 1042;
        keyCodes[5] = 1031; keyCodes[6] = 1022; keyCodes[7] = 1048; keyCodes[8] = 1009; keyCodes[9] = 1034;

        for (int i = 3; i >= 0; i--)
            frames[i] = null;

        for (int i = 9; i >= 0; i--)
            introFrames[i] = null;

        // All six limits start at -65536 (-1.0).
        limits = new int[6];
        for (int i = limits.length - 1; i >= 0; i--)
            limits[i] = 65536 * -1;
    }

    /**
     * Loads the battle one step at a time, raising counter toward 100 and repainting between steps
     * so a loading screen can show progress. After each major step it checks isCancelled; if set
     * it marks finished and returns, leaving the later fields null. It ends by entering
     * STATE_INTRO and setting paused true and started false, and update and render run only while
     * paused is true.
     */
    public final void initialize() {
        GameCanvas game = GameCanvas.getCanvas();
        counter = 0;
        background = new Background();
        camera = new Camera();
        // motion still points at the constructor's camera, so it must be moved to the new one.
        motion.camera = camera;
        // onPause sets introFrames to null, so it is allocated again before the frames are loaded
        // below.
        introFrames = new Image2D[10];

        counter = 5;
        ((Canvas) game).repaint();

        // The loader supplies both actors; each one is initialized and reset before its animation
        // state is reset and it is marked ready.
        playerA = game.loader.acquireFirst(this);
        playerA.initialize();
        playerA.reset();
        counter = 10;
        if (game.isCancelled()) {
            finished = true;
            return;
        }

        ((Canvas) game).repaint();
        playerA.resetAnim();
        playerA.ready = true;
        counter = 15;

        playerB = game.loader.acquireSecond(this);
        playerB.initialize();
        playerB.reset();
        counter = 16;
        if (game.isCancelled()) {
            finished = true;
            return;
        }

        ((Canvas) game).repaint();
        playerB.resetAnim();
        playerB.ready = true;
        counter = 20;

        // The loaded world's original children are read by index before the actor nodes are added,
        // so indices 0 and 1 refer to those world children and not to the actors.
        foreground = game.loader.getWorld();

        actorB = ((Group) foreground).getChild(0);
        ((Transformable) actorB).setOrientation(0, 0, 0, 0);

        actorA = ((Group) foreground).getChild(1);
        ((Transformable) actorA).setOrientation(0, 0, 0, 0);

        counter = 25;
        if (game.isCancelled()) {
            finished = true;
            return;
        }

        ((Canvas) game).repaint();
        // Turns markers on; spawnMarker returns early while markerRange is -1.
        markerRange = 100;

        // Preloads the sceneRef animations that render, drawHud, drawArena and drawStats draw
        // later by the same ids.
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 27);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 39);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 40);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 41);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 42);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 23);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 19);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 20);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 21);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 22);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 14);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 45);

        counter = 28;
        if (game.isCancelled()) {
            finished = true;
            return;
        }

        // The four hit-flash images, in the order animateFlash shows them.
        frames[0] = (Image2D) GameCanvas.stringBankRef.loadObject3Ds(1003)[0];
        frames[1] = (Image2D) GameCanvas.stringBankRef.loadObject3Ds(1062)[0];
        frames[2] = (Image2D) GameCanvas.stringBankRef.loadObject3Ds(1051)[0];
        frames[3] = (Image2D) GameCanvas.stringBankRef.loadObject3Ds(1038)[0];

        counter = 40;
        if (game.isCancelled()) {
            finished = true;
            return;
        }

        ((Canvas) game).repaint();

        // Each actor's opponent points at the other. updateAttack, onKnockdown, onTargetSetup and
        // the end-of-match cameras all reach the second actor through this link.
        playerA.opponent = playerB;
        playerB.opponent = playerA;

        counter = 45;
        // Both actor nodes start at the origin; setOffset below positions them.
        Node nodeOfA = playerA.getNode();
        ((Transformable) nodeOfA).setTranslation(0f, 0f, 0f);

        Node nodeOfB = playerB.getNode();
        ((Transformable) nodeOfB).setTranslation(0f, 0f, 0f);

        counter = 55;
        if (game.isCancelled()) {
            finished = true;
            return;
        }

        ((Canvas) game).repaint();
        ((Transformable) camera).setTranslation(0f, 10f, 20f);
        // The background is attached here; renderScene turns off its colour clear each frame so
        // the 2D fills drawn before it stay visible.
        foreground.setBackground(background);

        counter = 60;
        // playerA and playerB are placed mirror-wise (90 and -90 in the one-argument setOffset, -5
        // and 5 on X), using the same values as syncCamera except the X offsets of ±5 instead of
        // ±4.
        playerA.setOffset(90 * 65536);
        playerA.setOffset(-5 * 65536, 0);
        nodeOfA.setRenderingEnable(true);
        ((Group) foreground).addChild(nodeOfA);

        playerB.setOffset(-90 * 65536);
        playerB.setOffset(5 * 65536, 0);
        nodeOfB.setRenderingEnable(true);
        ((Group) foreground).addChild(nodeOfB);
        counter = 65;
        if (game.isCancelled()) {
            finished = true;
            return;
        }

        ((Canvas) game).repaint();
        ((Group) foreground).removeChild(actorA);
        ((Group) foreground).removeChild(actorB);

        ((Group) foreground).addChild(actorA);
        // actorA and actorB were removed and added again just above, which puts them after the two
        // actor nodes in the world's child list; actorB is re-added only when non-null.
        if (actorB != null)
            ((Group) foreground).addChild(actorB);

        // Flash and marker sprites are created in the foreground world and hidden until onHit and
        // spawnMarker show them.
        sfx = GameCanvas.addSprite(foreground, frames[0], false, true, 65);
        Image2D image = (Image2D) GameCanvas.stringBankRef.loadObject3Ds(1055)[0];
        markerSprite = GameCanvas.addSprite(foreground, image, true, true, 65);

        sfx.setRenderingEnable(false);
        markerSprite.setRenderingEnable(false);

        counter = 75;
        if (game.isCancelled()) {
            finished = true;
            return;
        }

        ((Canvas) game).repaint();
        // Builds the overlay world before the intro assets load.
        buildOverlay();

        // beginLoading and endLoading bracket this step for the canvas.
        GameCanvas.getCanvas().beginLoading();
        counter = 90;

        GameCanvas.getCanvas().endLoading();
        if (game.isCancelled()) {
            finished = true;
            return;
        }

        ((Canvas) game).repaint();
        // Resource ids of the ten countdown images, stored by step index.
        int[] ids = {1073, 1059, 1045, 1030, 1018, 1004, 1064, 1052, 1040, 1023};
        for (int i = 9; i >= 0; i--)
            introFrames[i] = (Image2D) GameCanvas.stringBankRef.loadObject3Ds(ids[i])[0];

        counter = 95;
        // The intro world has its own background and camera, so it can be rendered on top of the
        // scene in state 6.
        introWorld = new World();
        GameCanvas.addBackground(introWorld, false, false);

        introCamera = new Camera();
        CompositingMode compMode = new CompositingMode();
        Appearance appearance = new Appearance();
        // Depth writes and depth tests are off, so the intro sprite draws over the scene already
        // in the buffer whatever its depth.
        compMode.setBlending(67);
        compMode.setDepthWriteEnable(false);
        compMode.setDepthTestEnable(false);
        appearance.setCompositingMode(compMode);

        // The sprite is scaled and starts on countdown frame 0; updateTarget swaps the image and
        // moves it along Z.
        introSprite = new Sprite3D(true, introFrames[0], appearance);
        ((Node) introSprite).setRenderingEnable(true);

        ((Group) introWorld).addChild(introCamera);
        introWorld.setActiveCamera(introCamera);
        ((Group) introWorld).addChild(introSprite);
        ((Node) introWorld).setRenderingEnable(false);

        // Negative heights are clamped to zero because these values size the viewport and the
        // black fills.
        hudBottom1 = GameCanvas.sceneRef.getFrameHeight(23, 0);
        if (hudBottom1 < 0) hudBottom1 = 0;

        hudBottom2 = GameCanvas.sceneRef.getFrameHeight(38, 0);
        if (hudBottom2 < 0) hudBottom2 = 0;

        // Clears any pending camera move so update runs state logic from the first frame.
        pending = false;
        counter = 100;
        if (game.isCancelled()) {
            finished = true;
            return;
        }

        ((Canvas) game).repaint();
        // setState(STATE_INTRO) places the actors and starts the first intro camera move.
        setState(STATE_INTRO);

        finished = true;
        paused = true;
        started = false;

        GameCanvas.setBusy(false);
    }

    /**
     * Shows the info panel if it is not already up and forces a full HUD repaint.
     */
    public final void onComplete() {
        if (!GameCanvas.getCanvas().infoPanel.active)
            GameCanvas.getCanvas().showPanel();

        needsRedraw = true;
    }

    /**
     * Releases the battle. paused is cleared first, so update and render return at once from then
     * on. The actors are disposed and the flash, marker, overlay and intro sprites are detached
     * from their worlds before every reference is set to null, so the whole scene can be
     * collected; started is set true at the end.
     */
    public final void onPause() {
        paused = false;

        if (playerA != null)
            playerA.dispose();

        if (playerB != null)
            playerB.dispose();

        if (foreground != null) {
            ((Group) foreground).removeChild(sfx);
            ((Group) foreground).removeChild(markerSprite);
        }

        foreground = null;

        playerA = null;
        playerB = null;
        target = null;
        focus = null;
        camera = null;
        background = null;

        for (int i = 3; i >= 0; i--)
            frames[i] = null;

        actorA = null;
        actorB = null;
        markerSprite = null;
        sfx = null;

        // The overlay sprites are detached only when the overlay world exists, that is when
        // initialize got as far as buildOverlay.
        if (hudWorld != null) {
            ((Group) hudWorld).removeChild(hudTop);
            ((Group) hudWorld).removeChild(hudBottom);
        }

        hudWorld = null;
        hudCamera = null;
        hudTop = null;
        hudBottom = null;

        if (introWorld != null)
            ((Group) introWorld).removeChild(introSprite);

        for (int i = 9; i >= 0; i--)
            introFrames[i] = null;

        introFrames = null;
        introSprite = null;
        introWorld = null;
        introCamera = null;

        started = true;
        GameCanvas.setBusy(false);
    }

    /**
     * Builds the overlay world with its own camera and two sprites scaled 2.0 by 0.7. The
     * translations set here are overwritten in renderScene before each overlay render, which
     * places the sprites at ±0.7 plus the bob offset.
     */
    private void buildOverlay() {
        hudWorld = new World();
        GameCanvas.addBackground(hudWorld, false, false);

        hudCamera = new Camera();
        ((Group) hudWorld).addChild(hudCamera);
        hudWorld.setActiveCamera(hudCamera);

        Image2D topImage = (Image2D) GameCanvas.stringBankRef.loadObject3Ds(1000)[0];
        hudTop = GameCanvas.addSprite(hudWorld, topImage, false, false, 66);

        Image2D bottomImage = (Image2D) GameCanvas.stringBankRef.loadObject3Ds(1027)[0];
        hudBottom = GameCanvas.addSprite(hudWorld, bottomImage, false, false, 66);

        ((Transformable) hudTop).setScale(2.0f, 0.7f, 1.0f);
        ((Transformable) hudTop).setTranslation(0f, 0.42f, 0f);

        ((Transformable) hudBottom).setScale(2.0f, 0.7f, 1.0f);
        ((Transformable) hudBottom).setTranslation(0f, -0.892f, 0f);

        // Each bob tick in updateFight moves the overlay one step.
        bobStep = 1;
    }

    /**
     * Starts 500 ms of camera shake, counted down in update, and vibrates the device.
     */
    public final void onHeavyHit() {
        shakeTimer = 500;
        GameCanvas.getCanvas().vibrate2();
    }

    /**
     * Shows the hit flash at a point given in 16.16 units, jittered on X and Y. nextInt(20) gives
     * 0 to 19, so the jitter is from 0*1638 - 16384 = -16384 to 19*1638 - 16384 = 14738, about
     * -0.25 to +0.22 units.
     */
    public final void onHit(int posX, int posY, int posZ) {
        int dx = GameCanvas.random.nextInt(20) * 1638 - 16384;
        int dy = GameCanvas.random.nextInt(20) * 1638 - 16384;

        // The sprite is moved and shown on every hit, even while an earlier flash is still
        // running.
        if (sfx != null) {
            ((Transformable) sfx).setTranslation((posX + dx) / 65536.0f, (posY + dy) / 65536.0f, posZ / 65536.0f);
            ((Transformable) sfx).setScale(3.0f, 3.0f, 1.0f);
            ((Node) sfx).setRenderingEnable(true);
        }

        // A running flash keeps its image and timer; only a finished one (countdown zero or less)
        // restarts at frames[0] with 160 ms for animateFlash.
        if (countdown <= 0) {
            if (sfx != null)
                sfx.setImage(frames[0]);

            countdown = 160;
        }
    }

    /**
     * Places the marker at a random spot on one of four walls 20 units from the centre, facing
     * inward.
     */
    public final void spawnMarker() {
        if (markerSprite == null || markerRange <= 0)
            return;

        // nextInt(300) / 10 gives 0 to 29, so x is -15 to 14 along the wall.
        int x = GameCanvas.random.nextInt(300) / 10 - 15;
        // With markerRange 100, h is 0..99 / 10 + 1, that is 1 to 10, and the marker stands at
        // height 1 + h.
        int h = GameCanvas.random.nextInt(markerRange) / 10 + 1;
        // Integer division makes the scale 5 for h = 1, 3 for h = 2, 2 for h = 3 or 4, and 1 from
        // h = 5 up, so low markers are drawn larger.
        float scale = (4 / h) + 1;

        // Each case puts the marker on a different wall and rotates it 0, 90, 180 or 270 degrees
        // about Y to match.
        switch (GameCanvas.random.nextInt(4)) {
            case 0:
            default:
                ((Transformable) markerSprite).setTranslation(x, 1 + h, -20f);
                ((Transformable) markerSprite).setOrientation(0, 0f, 1f, 0f);
                break;

            case 1:
                ((Transformable) markerSprite).setTranslation(20f, 1 + h, x);
                ((Transformable) markerSprite).setOrientation(90, 0f, 1f, 0f);
                break;

            case 2:
                ((Transformable) markerSprite).setTranslation(x, 1 + h, 20f);
                ((Transformable) markerSprite).setOrientation(180, 0f, 1f, 0f);
                break;

            case 3:
                ((Transformable) markerSprite).setTranslation(-20f, 1 + h, x);
                ((Transformable) markerSprite).setOrientation(270, 0f, 1f, 0f);
                break;
        }

        ((Transformable) markerSprite).setScale(scale, scale, 1.0f);
        // The marker then waits 0 to 599 ms before the next respawn.
        markerTimer = GameCanvas.random.nextInt(600);
        ((Node) markerSprite).setRenderingEnable(true);
    }

    /**
     * Counts markerTimer down by dt. When it runs out, spawnMarker moves and shows the marker with
     * a new timer; on later calls with time left the marker is hidden. If spawnMarker returns
     * early, the timer stays at zero or less and a respawn is tried on every call.
     */
    private void tickMarker(long dt) {
        markerTimer -= dt;
        if (markerTimer <= 0) {
            spawnMarker();
        } else {
            if (markerSprite != null)
                ((Node) markerSprite).setRenderingEnable(false);
        }
    }

    /**
     * Steps the hit flash down through frames. countdown -1 takes the else branch and keeps the
     * sprite hidden.
     */
    private void animateFlash(long dt) {
        if (sfx == null) return;

        int phase = 0;

        if (countdown >= 0) {
            // At most 40 ms is taken per call, so one long frame cannot skip an image.
            if (dt > 40) {
                countdown -= 40;
            } else {
                countdown -= dt;
            }

            if (countdown < 0) {
                countdown = -1;
                ((Node) sfx).setRenderingEnable(false);
                return;
            }

            // Example: countdown 160..120 gives phase 5..4, so frames[0] from onHit stays.
            // 119..80 gives phase 3 and frames[1]. 79..40 gives frames[2]. 39..0 gives frames[3].
            // A negative countdown hides the sprite.
            phase = (countdown / 40) + 1;
            // Phases 4 and 5 keep frames[0] from onHit, so only phases 1 to 3 swap the image.
            if (phase < 4)
                sfx.setImage(frames[4 - phase]);
        } else {
            ((Node) sfx).setRenderingEnable(false);
        }
    }

    /**
     * Captures both actors when the replay-triggering event happens so onTargetSetup and
     * updateAttack can replay it. useA picks the defender and its opponent is the attacker.
     * Example: attacker time 900, defender time 400, not cornered gives pathTime 500 and altRow 0,
     * so the replay starts the defender on row 0 and switches it to imp 500 ms in. A cornered
     * defender, or one whose time is at least 900, gets -1 for both and starts on imp.
     */
    public final void onKnockdown(boolean useA, int row) {
        CarActor car = useA ? playerA : playerB;
        CarActor other = car.opponent;

        // Attacker state: punch profile, position, row and time.
        lead = other.punch;
        pendingA = other.getX();
        pendingB = other.getZ();
        targetRow = other.getRow();
        hurtTime = other.getTime();

        // Defender state: position and row; hitRow is the row it plays once the hit lands.
        trackedTime = car.getX();
        impSide = car.getZ();
        imp = car.getRow();

        airborne = car.isCornered();
        targetTimer = car.getTime();
        hitRow = row;

        if (airborne || targetTimer >= hurtTime) {
            pathTime = -1;
            altRow = -1;
        } else {
            pathTime = hurtTime - targetTimer;
            altRow = 0;
        }
    }

    /**
     * Rewinds both actors for a replay, and does nothing without a target. Current X and Z go into
     * hpA..staminaB for STATE_TARGET to restore, both actors move back to the captured positions
     * and face each other, and each restarts its captured row.
     */
    private void onTargetSetup() {
        if (target == null) return;

        CarActor other = target.opponent;

        // Both actors get animation 63 before their rows are restarted.
        playerA.setAnim(63);
        playerB.setAnim(63);

        hpA = playerA.getX();
        staminaA = playerA.getZ();

        hpB = playerB.getX();
        staminaB = playerB.getZ();

        other.setOffset(pendingA, pendingB);
        target.setOffset(trackedTime, impSide);

        other.alignFacing();
        target.alignFacing();

        other.playSequence(targetRow, true, false);

        // With altRow 0 the defender begins on row 0 and updateAttack switches it to imp later.
        if (altRow >= 0) {
            target.playSequence(altRow, true, true);
        } else {
            target.playSequence(imp, true, airborne);

            // A defender that was ahead of the attacker is moved forward by the difference so both
            // clocks match the original exchange.
            if (targetTimer > hurtTime)
                target.setTimer(targetTimer - hurtTime);
        }
    }

    /**
     * Advances one replay frame and returns true once the defender is on hitRow and has stopped,
     * or when there is no target. The attacker is always updated first, because its time decides
     * when the hit fires and when the defender changes rows.
     */
    private boolean updateAttack(long dt) {
        if (target == null) return true;

        CarActor other = target.opponent;
        if (other.action != 23 && other.action != 22) {
            other.update(dt);
        } else {
            other.update(dt);
        }

        // The hit fires when the attacker's time reaches hurtTime or it reaches frame 0, and only
        // while the defender is not yet on hitRow, so the flash, the attacker's push-back and the
        // flash sprite start once per replay.
        if (hurtTime >= 0 && (other.getTime() >= hurtTime || other.reachedFrame(0)) && target.getRow() != hitRow) {
            redraw = true;

            GameCanvas.getCanvas().showFlash(0xFFFFFF, 10, 65);
            other.applyImpulse(-2 * 65536);

            if (lead.blocking) {
                // The flash appears at 26 * 16384 (6.5 units) high when the attacker's profile is
                // blocking, otherwise at 18 * 16384 (4.5 units).
                onHit(target.getX(), 26 * 16384, target.getZ());
            } else {
                onHit(target.getX(), 18 * 16384, target.getZ());
            }

            target.playSequence(hitRow, true, false);
        } else if (altRow >= 0 && other.getTime() >= pathTime && target.getRow() != imp && target.getRow() != hitRow) {
            target.playSequence(imp, true, airborne);
        }

        target.update(dt);

        // When the attacker has stopped in its captured row, it settles into row 0 or row 2
        // according to blocking. Otherwise, once lastTime is past half the defender's duration,
        // row 48 starts on the defender's opponent.
        if (other.getRow() == targetRow) {
            if (!other.isMoving()) {
                if (lead.blocking) {
                    other.playSequence(0, false, true);
                } else {
                    other.playSequence(2, false, true);
                }
            }
        } else if ((lastTime << 1) > target.getDuration()) {
            target.opponent.playSequence(48, false, false);
        }

        // Done only when the defender has reached hitRow and stopped moving.
        if (!target.isMoving() && target.getRow() == hitRow)
            return true;

        return false;
    }

    /**
     * Builds the landing camera after a jump. It re-arms inputRight, then computes an eye point
     * beside playerA and a look point on whichever actor landed, and hands both to applyMotion as
     * a 500 ms move followed by an 1100 ms move to limits.
     */
    private void applyMotionSetup() {
        inputRight = true;

        // All six origin values are -65536, so applyMotion skips setTarget (from[0] < 0) and the
        // move starts from where the camera is.
        int[] originMin = new int[6];
        for (int i = originMin.length - 1; i >= 0; i--)
            originMin[i] = 65536 * -1;

        int[] boundingBox = new int[6];

        // 37683 is about 0.575 in 16.16 and scales how far the eye sits from the centre point.
        int targetPitch = 37683;

        int[] aPosition = new int[2];
        playerA.getPosition(aPosition);

        int[] aCenter = new int[2];
        playerA.getCenter(aCenter);

        int[] aSize = new int[2];
        playerA.getSize(aSize);

        // The centre point is playerA's position plus half of its getCenter vector; for example,
        // position 4.0 and centre 2.0 give 5.0.
        int cx = aPosition[0] + (aCenter[0] >> 1);
        int cz = aPosition[1] + (aCenter[1] >> 1);

        // The eye is pushed sideways, across the centre vector, by targetPitch times the centre
        // length plus both actors' radii scaled by getSize; X uses the negated Z component and Z
        // uses the X component.
        boundingBox[0] = cx
                - MathUtils.fixedMultiply(targetPitch,
                aCenter[1]
                        + MathUtils.fixedMultiply(playerA.getRadius(), aSize[1])
                        + MathUtils.fixedMultiply(playerB.getRadius(), aSize[1]));

        // Eye height 471859, about 7.2 units.
        boundingBox[1] = 471859;

        boundingBox[2] = cz + MathUtils.fixedMultiply(targetPitch,
                aCenter[0]
                        + MathUtils.fixedMultiply(playerA.getRadius(), aSize[0])
                        + MathUtils.fixedMultiply(playerB.getRadius(), aSize[0]));

        // The look point is the landed actor. Its height is 498074 (about 7.6) when the other
        // actor's punch profile is blocking, otherwise 393216 (6.0), and the speed sign (-10 or
        // +10) depends on which actor landed.
        if (playerA.landed) {
            boundingBox[3] = playerA.getX();

            if (playerB.punch.blocking) {
                boundingBox[4] = 498074;
            } else {
                boundingBox[4] = 393216;
            }

            boundingBox[5] = playerA.getZ();
            motion.setSpeed(-10 * 65536, 500);
        } else {
            boundingBox[3] = playerB.getX();

            if (playerA.punch.blocking) {
                boundingBox[4] = 498074;
            } else {
                boundingBox[4] = 393216;
            }

            boundingBox[5] = playerB.getZ();
            motion.setSpeed(10 * 65536, 500);
        }

        // Sets pending, so update runs only updateMotion until both moves finish.
        applyMotion(originMin, boundingBox, 500, 1100);
    }

    /**
     * Runs the minigame shown when playerA is the target in state 6. The reticle at camX, camY is
     * pulled into the circle drawn as frame 42 when inside it and drifts outward when outside,
     * while steering pushes it. Landing exactly on the centre pixel ends with setState(7) and
     * target null. Letting the ten-step count run out ends with setState(7) after focus is set to
     * playerB.
     */
    private void updateCamera(long dt) {
        // During the first second lastSpawn tracks lastTime, so the first step comes one second
        // after that.
        if (lastTime < 1000) {
            lastSpawn = lastTime;
            introStep = 0;
        } else if (lastTime > lastSpawn + 1000) {
            // Each second after that adds one step and plays its sound; after the tenth, lastSpawn
            // is set 80001 ms behind lastTime, so the timeout check below passes in this same
            // call.
            if (introStep < 10) {
                ++introStep;
                lastSpawn = lastSpawn + 1000;
                GameCanvas.effectsPlayer.play(keyCodes[introStep - 1]);
            } else {
                lastSpawn = lastTime - 80001;
            }
        }

        // Circle radius is half of frame 42's width and the centre is the screen centre; x and y
        // point from the reticle to the centre in whole pixels.
        int radius = GameCanvas.sceneRef.getFrameWidth(42, 0) >> 1;
        int centerX = ((Displayable) GameCanvas.getCanvas()).getWidth() >> 1;
        int centerY = ((Displayable) GameCanvas.getCanvas()).getHeight() >> 1;
        int x = centerX - (camX >> 8);
        int y = centerY - (camY >> 8);
        int distSq = x * x + y * y;

        // Inside the circle each axis moves 50 * dt units of 1/256 pixel toward the centre and
        // snaps to it when it would overshoot; dt 40 moves 2000 units, about 7.8 pixels.
        if (distSq < radius * radius) {
            if (camX >> 8 > centerX) {
                camX = (int) (camX - dt * 50);
                if (camX >> 8 < centerX) {
                    camX = centerX << 8;
                }
            } else if (camX >> 8 < centerX) {
                camX = (int) (camX + dt * 50);
                if (camX >> 8 > centerX) {
                    camX = centerX << 8;
                }
            }

            if (camY >> 8 > centerY) {
                camY = (int) (camY - dt * 50);
                if (camY >> 8 < centerY) {
                    camY = centerY << 8;
                }
            } else if (camY >> 8 < centerY) {
                camY = (int) (camY + dt * 50);
                if (camY >> 8 > centerY) {
                    camY = centerY << 8;
                }
            }
        } else {
            // Outside the circle the drift speed comes from computeSpeed with the radius and the
            // squared distance.
            orbit = playerA.computeSpeed(50, radius, distSq);

            // drift away from the centre along the larger axis
            int stepX;
            int stepY;
            // Example with orbit 8, x = 40, y = -10: the X axis is larger, so stepX = 8 and stepY
            // = 8 * -10 / 40 = -2, keeping the drift on the line through the centre. Division by
            // zero cannot happen here, because the axis divided by is the one with the larger
            // magnitude and the reticle is outside the circle.
            if (Math.abs(y) > Math.abs(x)) {
                stepY = orbit;
                if (y < 0) {
                    stepY = -stepY;
                }
                stepX = stepY * x / y;
            } else {
                stepX = orbit;
                if (x < 0) {
                    stepX = -stepX;
                }
                stepY = stepX * y / x;
            }

            // Steering replaces the drift on that axis, at 50 - orbit units per ms in the chosen
            // direction.
            if (steerX != 0) {
                camX = (int) (camX + steerX * (50 - orbit) * dt);
            } else {
                camX = (int) (camX - stepX * dt);
            }

            if (steerY != 0) {
                camY = (int) (camY + steerY * (50 - orbit) * dt);
            } else {
                camY = (int) (camY - stepY * dt);
            }

            // Random jitter of -256 to +255, about one pixel, each tick outside the circle.
            camX += GameCanvas.random.nextInt(512) - 256;
            camY += GameCanvas.random.nextInt(512) - 256;
        }

        // The reticle is kept on screen, inset by half of frame 41's width, and above the bottom
        // HUD band of frame 38's height.
        int border = GameCanvas.sceneRef.getFrameWidth(41, 0) >> 1;
        int bottomLimit = ((Displayable) GameCanvas.getCanvas()).getHeight() - GameCanvas.sceneRef.getFrameHeight(38, 0);
        if (camX >> 8 < border) {
            camX = border << 8;
        } else if (camX >> 8 > ((Displayable) GameCanvas.getCanvas()).getWidth() - border) {
            camX = ((Displayable) GameCanvas.getCanvas()).getWidth() - border << 8;
        }

        if (camY >> 8 < 0 + border) {
            camY = 0 + border << 8;
        } else if (camY >> 8 > bottomLimit - border) {
            camY = bottomLimit - border << 8;
        }

        x = (camX >> 8) - centerX;
        y = (camY >> 8) - centerY;
        // Success needs the reticle exactly on the centre pixel, which the snap inside the circle
        // allows.
        if (x * x + y * y == 0) {
            playerA.stopMove();
            playerA.setAnim(0);
            target = null;
            setState(7);
        } else {
            // Timeout path: focus goes to playerB, which plays animation 30, and the state becomes
            // 7.
            if (lastTime - lastSpawn > 10000) {
                if (playerA.getStat(-1, 6) > playerA.getMaxHp() * 2 || playerA.rating > 2) {
                    playerA.setAnim(27);
                }

                focus = playerB;
                focus.setAnim(30);
                focus.idle = false;
                GameCanvas.effectsPlayer.play(1053);
                setState(7);
            }
        }
    }

    /**
     * Runs while pending. When the first move ends and a second is queued, it starts the move
     * toward limits over transitionDelay ms with zero speed and clears the delay; when that move
     * ends too, pending clears and update returns to state logic.
     */
    private void updateMotion(long dt) {
        motion.tick(dt);
        if (motion.done) {
            if (transitionDelay > 0) {
                motion.setSpeed(0, transitionDelay);
                motion.moveTo(limits[0], limits[1], limits[2], limits[3], limits[4], limits[5], transitionDelay, transitionDelay);
                transitionDelay = -1;
            } else {
                pending = false;
            }
        }
    }

    /**
     * Intro for state 2. Mode 0 follows playerA along the camera move set by
     * setState(STATE_INTRO). Mode 1 hides both actors and the world children behind a flash for
     * 1500 ms. Mode 2 follows playerB along a mirrored move and then enters state 21. The camera
     * is ticked at the end for every mode.
     */
    private void updateIntro(long dt) {
        if (playerA == null || playerB == null) return;
        modeTime += dt;

        switch (mode) {
            case 0:
                tickMarker(dt);
                playerA.update(dt);

                // The first move lasts playerA's duration, so mode 0 ends when playerA's intro
                // animation has run its length.
                if (motion.done) {
                    mode = 1;
                    modeTime = 0;

                    playerA.setActive(false);
                    playerB.setActive(false);

                    if (actorB != null)
                        actorB.setRenderingEnable(false);
                    actorA.setRenderingEnable(false);

                    // lastTime is reset so mode 1 measures its 1500 ms from here.
                    lastTime = 0;
                    redraw = true;

                    GameCanvas.getCanvas().showFlash(16777215, 5, 65);
                }
                break;

            case 1:
                if (markerSprite != null)
                    ((Node) markerSprite).setRenderingEnable(false);

                if (lastTime > 1500) {
                    mode = 2;
                    modeTime = 0;

                    playerB.setActive(true);

                    if (actorB != null)
                        actorB.setRenderingEnable(true);

                    actorA.setRenderingEnable(true);

                    // The mode 2 camera path mirrors the STATE_INTRO one on X (positive instead of
                    // negative) and lasts playerB's duration.
                    motion.setTarget(4 * 65536, 6 * 65536, -4 * 65536, 10 * 65536, 6 * 65536, -10 * 65536);
                    motion.moveTo(8 * 65536, 163840, 2 * 65536, 8 * 65536, 6 * 65536, -8 * 65536, playerB.getDuration(), playerB.getDuration());
                }
                break;

            case 2:
                tickMarker(dt);
                playerB.update(dt);

                // Both actors return to animation 0 before state 21 waits for them to stop.
                if (motion.done) {
                    playerA.setAnim(0);
                    playerB.setAnim(0);
                    setState(21);
                }
                break;
        }

        motion.tick(dt);
    }

    /**
     * State 21: updates both actors until neither is moving, then starts the fight.
     */
    private final void updateFinish(long dt) {
        tickMarker(dt);

        playerA.update(dt);
        playerB.update(dt);

        if (!playerA.isMoving() && !playerB.isMoving()) {
            setState(3);
        }
    }

    /**
     * Main tick for state 3. In order, it handles a held charge, updates the scene and effects,
     * ends the round on a knockout, switches to STATE_HURT when an actor turns busy, updates both
     * actors, starts landing cameras, runs the overlay bob and camera, and counts down the clock.
     */
    private final void updateFight(long dt) {
        if (state != 3) return;

        if (dragging) {
            dragTime += dt;

            // After 600 ms of holding, playerA switches to animation 40 from action 1 or 42 from
            // action 0, unless it can chain or has no stamina left.
            if (dragTime > 600 && !playerA.canChain() && playerA.stamina > 0) {
                if (playerA.action == 1) {
                    playerA.setAnim(40);
                } else if (playerA.action == 0) {
                    playerA.setAnim(42);
                }
            }

            // If the charged action ends while still held, it is released as action 7 or 9 without
            // waiting for key release.
            if (playerA.isFinished()) {
                dragging = false;

                if (playerA.action == 43) {
                    playerA.startAction((byte) 7, playerA.getStrength(), true);
                } else {
                    playerA.startAction((byte) 9, playerA.getStrength(), true);
                }
            }
        }

        // Each isCancelled check stops the tick as soon as loading is cancelled, since the
        // following steps touch scene objects.
        if (GameCanvas.getCanvas().isCancelled()) return;

        GameCanvas.sceneRef.update(dt);
        animateFlash(dt);
        tickMarker(dt);

        if (GameCanvas.getCanvas().isCancelled()) return;

        // An actor in phase 3 or more ends the round. locked means a screen transition is running,
        // so the fade is requested only when none is, and update applies nextState when the fade
        // completes.
        if (playerA != null && playerA.phase >= 3) {
            target = null;
            nextState = STATE_LEAVE;

            if (!GameCanvas.getCanvas().locked) {
                GameCanvas.getCanvas().requestScreen(0, 8, 66);
            }
        } else if (playerB != null && playerB.phase >= 3) {
            target = null;
            nextState = STATE_LEAVE;

            if (!GameCanvas.getCanvas().locked) {
                GameCanvas.getCanvas().requestScreen(0, 8, 66);
            }
        } else {
            // playerA is checked first, so when both are busy playerA becomes the target.
            if (playerA != null && playerA.isBusy()) {
                target = playerA;
            } else if (playerB != null && playerB.isBusy()) {
                target = playerB;
            }

            if (target != null) {
                setState(4);
                return;
            }

            if (playerA != null) {
                playerA.update(dt);

                // When an actor has landed while inputRight is cleared, the landing camera starts
                // and the tick ends; applyMotionSetup re-arms inputRight, so it starts once per
                // landing.
                if (playerA.landed) {
                    if (!inputRight) {
                        bobPending = false;
                        finishing = true;
                        bobOffset = 0;
                        applyMotionSetup();
                        return;
                    }
                } else if (playerA.isAirborne() && !playerB.landed && inputRight) {
                    // Going airborne while the other actor has not landed disarms inputRight,
                    // which lets the next landing start the camera.
                    inputRight = false;
                }

                if (playerA.getNode() != null) {
                    ((Node) playerA.getNode()).setRenderingEnable(true);
                }
            }

            if (GameCanvas.getCanvas().isCancelled()) return;

            // playerB gets its AI step before its normal update.
            if (playerB != null) {
                playerB.updateAi(dt);
                playerB.update(dt);

                if (playerB.landed) {
                    if (!inputRight) {
                        bobPending = false;
                        finishing = true;
                        bobOffset = 0;
                        applyMotionSetup();
                        return;
                    }
                } else if (playerB.isAirborne() && !playerA.landed && inputRight) {
                    inputRight = false;
                }

                Node node;
                if ((node = playerB.getNode()) != null) {
                    node.setRenderingEnable(true);
                }
            }

            if (GameCanvas.getCanvas().isCancelled()) return;

            // Once neither actor is airborne the landing is over; the bob starts only if neither
            // actor is busy.
            if (finishing && !playerA.isAirborne() && !playerB.isAirborne()) {
                needsRedraw = true;
                if (!playerA.isBusy() && !playerB.isBusy())
                    bobPending = true;
                finishing = false;
            }

            if (GameCanvas.getCanvas().isCancelled()) return;

            // bobOffset grows by bobStep (1) per tick and stops after passing 5, that is after six
            // ticks reaching 1 to 6; at other times it stays 0.
            if (bobPending) {
                needsRedraw = true;
                bobOffset += bobStep;
                if (bobOffset > 5)
                    bobPending = false;
            } else {
                bobOffset = 0;
            }

            if (GameCanvas.getCanvas().isCancelled()) return;

            // The fight camera follows both actors through motion and is then ticked.
            GameCanvas.updateCamera(false, playerA, playerB, motion);

            motion.tick(dt);

            if (GameCanvas.getCanvas().isCancelled()) return;

            timeLeft -= dt;

            // the displayed clock runs three times faster than real time
            long seconds = timeLeft / 1000L;
            // seconds * 180 / 60 * 1000 is the displayed time from whole real seconds. timeLeft
            // 3999 gives 3 seconds and 9000, which triggers the warning, while 4000 gives 12000,
            // so the sound plays below 4000 real ms.
            if (seconds * 180L / 60L * 1000L < 10000L && timeLeft > 0L && !warned) {
                GameCanvas.effectsPlayer.play(1049);
                warned = true;
            } else {
                // Time out sends the round to STATE_FATAL with both actors reset to animation 0,
                // unless either actor is in action 28.
                if (timeLeft < 0L && playerA.action != 28 && playerB.action != 28) {
                    playerA.setAnim(0);
                    playerB.setAnim(0);
                    timeLeft = 0L;
                    setState(8);
                }

            }
        }
    }

    /**
     * State 4, the slowed view after a hit: effects, markers and the clock keep running and both
     * actors update. When the target has stopped, 1500 ms have passed beyond its duration and no
     * transition is running, a fade to STATE_HIT2 is requested.
     */
    private final void updatePause(long dt) {
        if (state != 4) return;
        animateFlash(dt);
        tickMarker(dt);
        timeLeft -= dt;

        if (!target.isMoving() && lastTime > target.getDuration() + 1500 && !GameCanvas.getCanvas().locked) {
            nextState = STATE_HIT2;
            GameCanvas.getCanvas().requestScreen(0, 8, 66);
        } else {
            // Past the target's duration its opponent starts row 48.
            if (lastTime > target.getDuration()) {
                target.opponent.playSequence(48, false, false);
            }

            target.update(dt);
            target.opponent.update(dt);

            // The camera runs at three quarters speed: dt 40 gives 30.
            motion.tick(dt * 3L >> 2);
        }

    }

    /**
     * State 5, the replay. After one second the effects and the replay run at quarter speed while
     * the camera runs at full speed. Each time updateAttack reports done, offset counts up: at 1
     * and 2 the replay restarts from a new camera angle, and at 3 a fade to STATE_TARGET is
     * requested.
     */
    private final void updateAttackPhase(long dt) {
        boolean done = false;
        if (lastTime > 1000) {
            long step;
            // dt >> 2 is at least 1, so a very short frame still advances the replay: dt 40 gives
            // 10 and dt 3 gives 1.
            if ((step = dt >> 2) < 1L) {
                step = 1L;
            }

            animateFlash(step);
            tickMarker(step);
            done = updateAttack(step);
            motion.tick(dt);
        }

        if (done) {
            // offset is set to 0 on entering STATE_HIT2, so the first completed replay gives 1.
            if (++offset < 3) {
                switch (offset) {
                    case 1:
                        queueCamera(target, 655360, 0, 425984, target.getX(), 294912, target.getZ());
                        queueCameraTimed(target, 524288, -131072, 557056, target.getX(), 98304, target.getZ(), 7000, 12000);
                        break;
                    case 2:
                        queueCamera(target, -524288, 131072, 622592, target.getX(), 294912, target.getZ());
                        queueCameraTimed(target, -262144, -655360, 229376, target.getX(), 98304, target.getZ(), 4000, 12000);
                        break;
                    default:
                        queueCamera(target.opponent, 262144, -131072, 622592, target.getX(), 294912, target.getZ());
                }

                // Both actors are rewound to the captured exchange for the next pass.
                onTargetSetup();
            } else if (!GameCanvas.getCanvas().locked) {
                // The fade is requested only while no transition runs, so this branch is retried
                // on later frames.
                nextState = STATE_TARGET;
                GameCanvas.getCanvas().requestScreen(0, 8, 66);
            }
        }
    }

    /**
     * State 6 after the replays. With no target it returns to the fight once unlocked. With
     * playerA as target it runs the minigame in updateCamera. With playerB as target it shows the
     * countdown in the intro world, then picks focus and moves to state 15.
     */
    private final void updateTarget(long dt) {
        if (state != 6) return;
        tickMarker(dt);

        if (target == null) {
            focus = null;
            if (!GameCanvas.getCanvas().locked) {
                setState(3);
            }
        } else if (target == playerA) {
            // playerA is updated at sixteen times speed (dt << 4) during the minigame.
            playerA.update(dt << 4);
            playerB.update(dt);
            updateCamera(dt);
        } else if (target == playerB) {
            if (target != null && target.isBusy()) {
                // Inside the outer check this condition holds while lastTime is at most 12000 ms,
                // so the countdown runs for that long.
                if (target == null || !target.isBusy() || !(lastTime > 12000)) {
                    playerA.update(dt);
                    playerB.update(dt);
                    motion.setTime(lastTime);
                    if (lastTime >= 1000) {
                        // After the first second playerB's delay follows lastTime and the intro
                        // world is drawn.
                        playerB.setDelay(lastTime - 1000L);
                        ((Node) introWorld).setRenderingEnable(true);
                        if (introTimer <= 1000) {
                            // The step sound plays once, on the tick that crosses 500 ms into the
                            // step.
                            if (introTimer < 500 && introTimer + dt >= 500L) {
                                GameCanvas.effectsPlayer.play(keyCodes[introStep]);
                            }

                            introTimer = (int) (introTimer + dt);
                            // After 1000 ms the next step starts with its image and the sprite
                            // back at z = -10; after step 9 introStep reaches 10 and the animation
                            // stops.
                            if (introTimer > 1000) {
                                ++introStep;
                                if (introStep < 10) {
                                    ((Transformable) introSprite).setTranslation(0f, 0f, -10f);
                                    introTimer = 0;
                                    introSprite.setImage(introFrames[introStep]);
                                }
                            } else {
                                // In the first 800 ms of a step the sprite slides from z = -10 by
                                // eased * 8.
                                float eased = MathUtils.smoothStep(0f, 800f, introTimer);
                                float shift = (float) (eased * 8.0);
                                ((Transformable) introSprite).setTranslation(0f, 0f, -10f + shift);
                            }
                        }
                    }
                } else if (waitTimer <= 0) {
                    // First tick after 12000 ms: the sound plays, focus goes to the target's
                    // opponent, playerA gets a round win if it is that opponent, and a 1000 ms
                    // wait starts.
                    GameCanvas.effectsPlayer.play(1053);
                    focus = target.opponent;
                    if (focus == playerA) {
                        winsA = (byte) (winsA + 1);
                    }

                    waitTimer = 1000;
                } else if (waitTimer - dt <= 0L) {
                    // When the wait would reach zero, playerA is reactivated, focus (playerA if
                    // unset) plays animation 30 and state 15 starts.
                    playerA.setActive(true);
                    if (focus == null) {
                        focus = playerA;
                    }

                    focus.setAnim(30);
                    focus.idle = false;
                    setState(15);
                } else {
                    waitTimer = (int) (waitTimer - dt);
                }
            } else if (!GameCanvas.getCanvas().locked) {
                // A target that is no longer busy goes back to the fight through a fade.
                target = null;
                nextState = STATE_FIGHT;
                GameCanvas.getCanvas().requestScreen(0, 8, 66);
            }

        }
    }

    /**
     * State 7. Once unlocked, a busy playerA restores the arena and both actors and moves to state
     * 15; otherwise a fade back to the fight is requested.
     */
    private final void updateWin(long dt) {
        if (!GameCanvas.getCanvas().locked) {
            if (playerA.isBusy()) {
                background.setImage((Image2D) null);
                actorA.setRenderingEnable(true);
                if (actorB != null) {
                    actorB.setRenderingEnable(true);
                }

                playerA.setActive(true);
                playerB.setActive(true);
                setState(15);
            } else {
                nextState = STATE_FIGHT;
                GameCanvas.getCanvas().requestScreen(0, 8, 66);
            }

        }
    }

    /**
     * State 8, after time ran out: both actors animate for 2400 ms. On the last lap the match ends
     * in state 15, otherwise a fade to state 9 is requested.
     */
    private final void updateLose(long dt) {
        tickMarker(dt);

        playerA.update(dt);
        playerB.update(dt);
        if (lastTime > 2400L) {
            if (lap == GameCanvas.getCanvas().loader.total - 1) {
                setState(15);
            } else if (!GameCanvas.getCanvas().locked) {
                nextState = 9;
                GameCanvas.getCanvas().requestScreen(0, 8, 66);
            }

        }
    }

    /**
     * State 9: waits for the camera move set by STATE_NEXT, then advances lap and requests a fade
     * to state 21.
     */
    private final void updateNextLap(long dt) {
        tickMarker(dt);
        motion.tick(dt);
        if (motion.done && !GameCanvas.getCanvas().locked) {
            ++lap;
            tickMarker(dt);
            playerA.update(dt);
            nextState = 21;
            GameCanvas.getCanvas().requestScreen(0, 8, 66);
        } else {
            tickMarker(dt);
            playerA.update(dt);
        }

    }

    /**
     * State 15: markers and camera keep running, and both actors animate once focus is set.
     */
    private final void updatePause2(long dt) {
        tickMarker(dt);
        motion.tick(dt);
        if (focus != null) {
            tickMarker(dt);
            playerA.update(dt);
            playerB.update(dt);
        }

    }

    /**
     * State 18: playerA moves along with the camera until it stops, then a single white flash
     * marks the end.
     */
    private final void updateAfterDeath(long dt) {
        if (playerA.isMoving()) {
            tickMarker(dt);
            motion.tick(dt);
            playerA.update(dt);
            if (!playerA.isMoving()) {
                redraw = true;
                GameCanvas.getCanvas().showFlash(16777215, 5, 65);
            }
        }

    }

    /**
     * Per-frame entry, skipped while paused is false. While a camera move is pending only the
     * camera advances and lastTime stands still. Otherwise lastTime grows, shake and redraw flags
     * are handled, a finished fade applies nextState, and the per-state updater runs. Exceptions
     * thrown in here are caught and dropped.
     */
    public final void update(long dt) {
        if (!paused) return;

        try {
            if (pending) {
                updateMotion(dt);
                return;
            }

            lastTime += dt;
            if (shakeTimer > 0) {
                // Shake value from -32768 to 32767 (about ±0.5 units), passed in the fifth slot of
                // motion.shake.
                int shake = GameCanvas.random.nextInt(65536) - 32768;
                if (shakeTimer <= 0) {
                    shake = 0;
                }

                // When the shake time is used up, motion.reset runs and the timer stays at 0.
                motion.shake(0, 0, 0, 0, shake, 0);
                shakeTimer -= dt;
            } else {
                motion.reset();
                shakeTimer = 0;
            }

            // A redraw request is held until the canvas unlocks, and every frame during a lock
            // repaints the HUD.
            if (redraw && !GameCanvas.getCanvas().locked) {
                redraw = false;
                needsRedraw = true;
            } else if (GameCanvas.getCanvas().locked) {
                needsRedraw = true;
            }

            // When a requested fade finishes, the queued nextState is entered before this frame's
            // update.
            if (GameCanvas.getCanvas().isFadeDone()) {
                GameCanvas.getCanvas().finishFade();
                setState(nextState);
            }

            switch (state) {
                case 2:
                    updateIntro(dt);
                    break;
                case 3:
                    updateFight(dt);
                    break;
                case 4:
                    updatePause(dt);
                    break;
                case 5:
                    updateAttackPhase(dt);
                    break;
                case 6:
                    updateTarget(dt);
                    break;
                case 7:
                    updateWin(dt);
                    break;
                case 8:
                    updateLose(dt);
                    break;
                case 9:
                    updateNextLap(dt);
                    break;
                case 15:
                    updatePause2(dt);
                    break;
                case 18:
                    updateAfterDeath(dt);
                    break;
                case 21:
                    updateFinish(dt);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Draws the 3D layers: the arena world through the main camera, then the overlay world while
     * an actor is airborne or the bob runs, then the intro world in state 6. The target is always
     * released, including on early return.
     */
    private final void renderScene(Graphics g) {
        Graphics3D g3d = Graphics3D.getInstance();
        // The viewport starts at 0 instead of below the top band in the minigame and win views:
        // state or prevState 6 with playerA busy, or state or prevState 7.
        int top = hudBottom1;
        if (playerA != null && playerA.isBusy() && (state == 6 || prevState == 6) || state == 7 || prevState == 7) {
            top = 0;
        }

        int viewWidth = ((Displayable) GameCanvas.getCanvas()).getWidth();
        // Viewport height is the screen height minus both bands; for example, 320 - 40 - 30 = 250.
        int viewHeight = ((Displayable) GameCanvas.getCanvas()).getHeight() - top - hudBottom2;

        // bindTarget throws IllegalStateException when a target is still bound, so it is released
        // and bound again.
        try {
            g3d.bindTarget(g);
        } catch (IllegalStateException e) {
            g3d.releaseTarget();
            g3d.bindTarget(g);
        }

        try {
            g3d.setViewport(0, top, viewWidth, viewHeight);

            background.setColor(0);
            // The background does not clear colour, so the black fills and frame 45 drawn by
            // render before this stay under the 3D scene.
            background.setColorClearEnable(false);
            // Close-up views use near and far planes 0.5 and 20; the arena uses 3 and 85.
            if (playerA != null && playerA.isBusy() && (state == 6 || prevState == 6) || state == 7 || prevState == 7) {
                camera.setPerspective(45.0f, (float) viewWidth / viewHeight, 0.5f, 20.0f);
            } else {
                camera.setPerspective(45.0f, (float) viewWidth / viewHeight, 3.0f, 85.0f);
            }

            playerA.getPosition(scratch);
            playerB.getPosition(scratch);

            ((Group) foreground).addChild(camera);
            // The camera is added to the world only for this render and removed right after.
            foreground.setActiveCamera(camera);
            g3d.render(foreground);

            ((Group) foreground).removeChild(camera);
            if (GameCanvas.getCanvas().isCancelled()) {
                g3d.releaseTarget();
                return;
            }

            // Overlay sprites are placed at ±0.7 plus the bob shift just before rendering them.
            if (hudWorld != null && hudCamera != null && (playerA.isAirborne() || playerB.isAirborne() || bobPending)) {
                ((Transformable) hudTop).setTranslation(0f, 0.7f + bobOffset / 65536.0f, 0f);
                ((Transformable) hudBottom).setTranslation(0f, -0.7f - bobOffset / 65536.0f, 0f);
                g3d.render(hudWorld);
            }

            if (GameCanvas.getCanvas().isCancelled()) {
                g3d.releaseTarget();
                return;
            }

            // The intro camera sits at the origin with a square aspect, matching the sprite placed
            // at z = -10 + shift.
            if (state == 6) {
                ((Transformable) introCamera).setTranslation(0f, 0f, 0f);
                introCamera.setPerspective(45.0f, 1.0f, 0.5f, 10.0f);
                g3d.render(introWorld);
            }
        } finally {
            g3d.releaseTarget();
        }
    }

    /**
     * Black bands of hudBottom1 height at top and bottom with white edge lines, and during the
     * intro a sliding name: mode 0 moves playerA's name in from the left and stops 5 pixels from
     * the right edge, and mode 2 moves playerB's name from the right and stops at x = 5.
     */
    private final void drawTopBorders(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, ((Displayable) GameCanvas.getCanvas()).getWidth(), hudBottom1);
        g.fillRect(0, ((Displayable) GameCanvas.getCanvas()).getHeight() - hudBottom1 - 3, ((Displayable) GameCanvas.getCanvas()).getWidth(), hudBottom1);
        g.setColor(16777215);
        g.fillRect(0, hudBottom1 - 1, ((Displayable) GameCanvas.getCanvas()).getWidth(), 3);
        g.fillRect(0, ((Displayable) GameCanvas.getCanvas()).getHeight() - hudBottom1 - 3, ((Displayable) GameCanvas.getCanvas()).getWidth(), 2);
        if (state == 2) {
            if (mode == 0) {
                int textX;
                // The slide distance grows with modeTime at rate path and is clamped so the text
                // stays on screen.
                if ((textX = MathUtils.fixedMultiply(path, (int) modeTime)) > ((Displayable) GameCanvas.getCanvas()).getWidth() - 5) {
                    textX = ((Displayable) GameCanvas.getCanvas()).getWidth() - 5;
                }

                GameCanvas.getCanvas().smallFont.drawString(g, playerA.getTitle(), textX, 150, 24);
            } else if (mode == 2) {
                int textX;
                if ((textX = ((Displayable) GameCanvas.getCanvas()).getWidth() - MathUtils.fixedMultiply(path, (int) modeTime)) < 5) {
                    textX = 5;
                }

                GameCanvas.getCanvas().smallFont.drawString(g, playerB.getTitle(), textX, 150, 20);
            }
        }

    }

    /**
     * State 18 overlay: two texts slide in from opposite sides as progress rises over playerA's
     * duration, computed by smoothStepFixed from lastTime.
     */
    private final void drawMeters(Graphics g) {
        int progress = MathUtils.smoothStepFixed(0, (int) playerA.getDuration(), (int) lastTime);
        int half = ((Displayable) GameCanvas.getCanvas()).getWidth() >> 1;
        int labelX;
        // At progress 0 the label sits half + 1000 pixels right of the centre, off screen, and it
        // is clamped so it stops at the centre.
        if ((labelX = half + MathUtils.fixedMultiply(65536 - progress, half + 1000)) < ((Displayable) GameCanvas.getCanvas()).getWidth() >> 1) {
            labelX = ((Displayable) GameCanvas.getCanvas()).getWidth() >> 1;
        }

        GameCanvas.getCanvas().drawText(g, 73, GameCanvas.getCanvas().smallFont, labelX, 10, 17);
        int valueX;
        // The wrapped lines start at x = -2000 and move right, stopping at the centre.
        if ((valueX = MathUtils.fixedMultiply(progress, half + 2000) - 2000) > ((Displayable) GameCanvas.getCanvas()).getWidth() >> 1) {
            valueX = ((Displayable) GameCanvas.getCanvas()).getWidth() >> 1;
        }

        GameCanvas.getCanvas().drawWrappedLines(g, GameCanvas.getCanvas().smallFont, -1, valueX, ((Displayable) GameCanvas.getCanvas()).getHeight() - hudBottom1 - 2, 33);
    }

    /**
     * Draws one frame in layers: a black or framed 2D base for some states, the 3D scene, then the
     * HUD or intro borders, a state overlay, a dialog for states 28, 24 and 32, and the on-screen
     * controls. Exceptions are caught so a failed frame draws nothing more.
     */
    public final void render(Graphics g) {
        if (!paused) return;

        try {
            // Intro mode 1 shows frame 45 centred on black between the bands.
            if (state == 2 && mode == 1) {
                g.setColor(0);
                g.fillRect(0, hudBottom1 + 1, ((Displayable) GameCanvas.getCanvas()).getWidth(), ((Displayable) GameCanvas.getCanvas()).getHeight() - hudBottom1 - hudBottom2 - 2);
                GameCanvas.sceneRef.drawFrame(g, 45, 0, ((Displayable) GameCanvas.getCanvas()).getWidth() >> 1, ((Displayable) GameCanvas.getCanvas()).getHeight() >> 1);
            } else if (state == 6 && target == playerA || state == 7) {
                // The minigame and win views start from black, which renderScene does not clear.
                g.setColor(0);
                g.fillRect(0, hudBottom1 + 1, ((Displayable) GameCanvas.getCanvas()).getWidth(), ((Displayable) GameCanvas.getCanvas()).getHeight() - hudBottom1 - hudBottom2 - 2);
            }

            if (GameCanvas.getCanvas().isCancelled()) {
                return;
            }

            renderScene(g);
            if (GameCanvas.getCanvas().isCancelled()) {
                return;
            }
            // The HUD is drawn except around the intro, next-lap and state 18 views, checked on
            // both state and prevState so it stays off during the transition.
            if (state != 2 && prevState != 2 && state != 9 && prevState != 9 && state != 18 && prevState != 18) {
                // State 15 shows either frame 27 with a black rule under it or the wrapped result
                // text, and then the HUD.
                if (state == 15) {
                    if (showingMenu) {
                        GameCanvas.sceneRef.drawFrame(g, 27, 0, 0, hudBottom1);
                        g.setColor(0);
                        g.fillRect(0, hudBottom1 + GameCanvas.sceneRef.getFrameHeight(27, 0), ((Displayable) GameCanvas.getCanvas()).getWidth(), 3);
                    } else if (!GameCanvas.getCanvas().infoPanel.active) {
                        GameCanvas.getCanvas().drawWrappedLines(g, GameCanvas.getCanvas().smallFont, 20, ((Displayable) GameCanvas.getCanvas()).getWidth() >> 1, ((Displayable) GameCanvas.getCanvas()).getHeight() >> 1, 3);
                    }

                    drawHud(g);
                } else if (!CarActor.isOffscreen(playerA) && state != 7) {
                    drawHud(g);
                }
            } else {
                drawTopBorders(g);
            }

            if (GameCanvas.getCanvas().isCancelled()) {
                return;
            }

            if (state == 7 || prevState == 7) {
                // For the first 800 ms of the win view, a busy playerA gets frames 39 (index 9)
                // and 42 centred, otherwise animation 40 plays.
                if (lastTime < 800) {
                    if (playerA.isBusy()) {
                        GameCanvas.sceneRef.drawFrame(g, 39, 9, ((Displayable) GameCanvas.getCanvas()).getWidth() >> 1, ((Displayable) GameCanvas.getCanvas()).getHeight() >> 1);
                        GameCanvas.sceneRef.drawFrame(g, 42, 0, ((Displayable) GameCanvas.getCanvas()).getWidth() >> 1, ((Displayable) GameCanvas.getCanvas()).getHeight() >> 1);
                    } else {
                        GameCanvas.sceneRef.drawAnimation(g, 40, ((Displayable) GameCanvas.getCanvas()).getWidth() >> 1, ((Displayable) GameCanvas.getCanvas()).getHeight() >> 1);
                    }
                }
            } else if (state == 6 || prevState == 6) {
                if (target == playerA) {
                    drawArena(g);
                }
            } else if (state == 16) {
                drawStats(g);
            } else if (state == 18 && !GameCanvas.getCanvas().infoPanel.active) {
                drawMeters(g);
            }

            if (GameCanvas.getCanvas().isCancelled()) {
                return;
            }

            // States 28, 24 and 32 show a dialog by string id.
            if (state == 28) {
                drawTitle(g, 135);
            } else if (state == 24) {
                drawTitle(g, 101);
            } else if (state == 32) {
                drawTitle(g, 101);
            }

            GameCanvas.getCanvas().drawControls(g);
            ++frameTick;

            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Handles input. keys is a bitmask of held keys and code an event code. Bits are tested in
     * groups such as 0x1020, so either key of a group starts the same action, and each state has
     * its own mapping.
     */
    public final void handleKey(int keys, int code) {
        // During a screen transition input is ignored unless a redraw is pending.
        if (GameCanvas.getCanvas().locked && !redraw) {
            return;
        }

        // Event code 64 opens the info panel in any state.
        if (code == 64) {
            GameCanvas.getCanvas().showPanel();
            GameCanvas.getCanvas().clearKeys();
        } else if (state == 2) {
            // In the intro either key of 0x1020 skips to state 21 with both actors reset.
            if ((keys & 0x1000) > 0 || (keys & 0x0020) > 0) {
                playerA.setAnim(0);
                playerB.setAnim(0);
                setState(21);
                GameCanvas.getCanvas().playSound(4128);
            }
        } else if (state == 3 && playerA != null && !playerA.isDown() && playerA.action != 53 && playerA.action != 59 && playerA.action != 60) {
            // Fight input, only when playerA is not down and not in action 53, 59 or 60. While
            // charging, releasing both confirm keys releases the charge: strong gives action 7 or
            // 9, otherwise 6 or 8, depending on the charge animation.
            if (dragging) {
                if ((keys & 0x1020) == 0) {
                    dragging = false;
                    if (playerA.canChain()) {
                        if (playerA.isStrong()) {
                            if (playerA.action == 43) {
                                playerA.startAction((byte) 7, playerA.getStrength(), true);
                            } else {
                                playerA.startAction((byte) 9, playerA.getStrength(), true);
                            }
                        } else if (playerA.action == 42) {
                            playerA.startAction((byte) 6, playerA.getStrength(), true);
                        } else {
                            playerA.startAction((byte) 8, playerA.getStrength(), true);
                        }
                    }
                }
            } else if (playerA.action == 1 || playerA.action == 0) {
                // New moves start only from action 0 or 1. The else-if order means one move per
                // call, with the confirm keys first.
                if ((keys & 0x1020) != 0) {
                    // Against playerB in action 61, playerA switches to mode 3 before starting the
                    // charge.
                    if (playerB.action == 61) {
                        playerA.setMode(3);
                    }

                    if (playerA.action == 1) {
                        playerA.startAction((byte) 1, playerA.getStrength(), true);
                    } else if (playerA.action == 0) {
                        playerA.startAction((byte) 0, playerA.getStrength(), true);
                    }

                    dragging = true;
                    dragTime = 0;
                    GameCanvas.getCanvas().playSound(3723);
                } else if ((keys & 2) != 0) {
                    playerA.startAction((byte) 7, playerA.getStrength(), true);
                    GameCanvas.getCanvas().playSound(3723);
                } else if ((keys & 0x80) != 0) {
                    playerA.startAction((byte) 9, playerA.getStrength(), true);
                    GameCanvas.getCanvas().playSound(3723);
                } else if ((keys & 8) != 0) {
                    playerA.startAction((byte) 6, playerA.getStrength(), true);
                    GameCanvas.getCanvas().playSound(3723);
                } else if ((keys & 0x200) != 0) {
                    playerA.startAction((byte) 8, playerA.getStrength(), true);
                    GameCanvas.getCanvas().playSound(3723);
                } else if ((keys & 0x800) != 0) {
                    playerA.setAnim(62);
                    GameCanvas.getCanvas().playSound(3723);
                } else if ((keys & 0x400) != 0) {
                    if (playerB.canJump()) {
                        playerA.startAction((byte) 13, playerA.getStrength(), true);
                    } else {
                        playerA.startAction((byte) 12, playerA.getStrength(), true);
                    }

                    GameCanvas.getCanvas().playSound(3723);
                } else if ((keys & 1) != 0) {
                    playerA.startStrike();
                    GameCanvas.getCanvas().playSound(3723);
                } else if ((keys & 0x8010) != 0) {
                    playerA.startGuard();
                } else if ((keys & 0x10040) != 0) {
                    playerA.startDodge();
                }
            }

            if (GameCanvas.getCanvas().isCancelled()) {
                return;
            }

            // The 0x2004 and 0x4100 groups are handled separately from the chain above, so they
            // can act in the same call.
            if ((keys & 0x2004) != 0) {
                if (playerA.canJump()) {
                    if (playerA.action == 0 || playerA.action == 2) {
                        playerA.setAnim(59);
                    }
                } else {
                    playerA.startSpin();
                }

                GameCanvas.getCanvas().playSound(8196);
            } else if ((keys & 0x4100) != 0) {
                if (playerA.canRoll()) {
                    if (playerA.action == 1 || playerA.action == 3) {
                        playerA.setAnim(59);
                    }
                } else {
                    playerA.startRoll();
                }

                GameCanvas.getCanvas().playSound(16640);
            }

            if (GameCanvas.getCanvas().isCancelled()) {
                return;
            }

            // Guard and idle are cleared whenever their key groups are not held.
            if (playerA != null && (keys & 0x10040) == 0) {
                playerA.guard = false;
            }

            if (playerA != null && (keys & 0x8010) == 0) {
                playerA.idle = false;
            }
        } else if (state == 5) {
            // In the replay either confirm key or code 2 skips straight to STATE_TARGET.
            if (((keys & 0x1020) != 0 || code == 2) && !GameCanvas.getCanvas().locked) {
                nextState = STATE_TARGET;
                GameCanvas.getCanvas().requestScreen(0, 8, 66);
                return;
            }
        } else if (state == 6) {
            // Minigame steering: the first group steers left or up (-1), the second right or down
            // (+1), and no key gives 0.
            if ((keys & 0x8092) != 0) {
                steerX = -1;
            } else if ((keys & 0x10248) != 0) {
                steerX = 1;
            } else {
                steerX = 0;
            }

            if ((keys & 0x200e) != 0) {
                steerY = -1;
            } else if ((keys & 0x4380) != 0) {
                steerY = 1;
            } else {
                steerY = 0;
            }
        } else if (state != 15 && state != 18) {
            // On the stats screen confirm works only after one second and goes to STATE_COMPEND or
            // state 28, depending on isReady.
            if (state == 16) {
                if ((keys & 0x1020) != 0 || code == 2) {
                    if (lastTime > 1000) {
                        if (GameCanvas.getCanvas().isReady()) {
                            setState(20);
                        } else {
                            setState(28);
                        }
                    }
                }
            } else if (state == 28) {
                // In state 28 code 16 starts a rematch through resetAll and code 32 leaves through
                // STATE_COMPEND with menu 0, 0.
                if (code == 16) {
                    GameCanvas.getCanvas().playSound(4128);
                    GameCanvas.getCanvas().clearKeys();
                    resetAll();
                } else if (code == 32) {
                    GameCanvas.getCanvas().playSound(4128);
                    GameCanvas.getCanvas().clearKeys();
                    menuSel = 0;
                    menuRow = 0;
                    setState(20);
                }
            } else if (state == 9 && ((keys & 0x1020) != 0 || code == 2) && !GameCanvas.getCanvas().locked) {
                // In state 9 confirm also advances lap and requests the next round.
                ++lap;
                nextState = 21;
                GameCanvas.getCanvas().requestScreen(0, 8, 66);
            }
        } else if (((keys & 0x1020) != 0 || code == 2) && !GameCanvas.getCanvas().locked) {
            // In states 15 and 18 confirm moves on: to state 18 after a loader win with playerA as
            // focus, otherwise to the stats screen.
            if (state == 15 && GameCanvas.getCanvas().loader.isWin() && focus == playerA) {
                nextState = 18;
            } else {
                nextState = STATE_CLEAR;
            }

            GameCanvas.getCanvas().requestScreen(0, 8, 66);
        }

        if (GameCanvas.getCanvas().isCancelled()) {
            return;
        }
    }

    /**
     * Lets the canvas force a state through the same path as internal changes.
     */
    public final void onKey(int newState) {
        setState(newState);
    }

    /**
     * The single entry for state changes. Inside the switch, state still holds the old value, so
     * cases can test where they came from. Every call ends a charge left in state 3, repaints the
     * HUD, resets scene animations, shows the world and kills the hit flash. STATE_COMPEND and
     * STATE_LOADY return early and leave state, lastTime and the keys as they were; all other
     * targets end by setting state, zeroing lastTime and clearing keys.
     */
    public final void setState(int newState) {
        if (state == 3) {
            dragging = false;
            dragTime = 0;
        }

        needsRedraw = true;
        GameCanvas.sceneRef.reset();
        ((Node) foreground).setRenderingEnable(true);
        // Any flash in progress is dropped, so a new state never inherits one.
        countdown = -1;
        if (sfx != null) {
            ((Node) sfx).setRenderingEnable(false);
        }

        Node node;
        switch (newState) {
            // playerA is shown on its intro mark while playerB stays hidden until intro mode 2;
            // the camera path then follows playerA's animation.
            case STATE_INTRO:
                GameCanvas.getCanvas().post(-1, 64);
                if (playerA != null && (node = playerA.getNode()) != null) {
                    playerA.setAnim(31);
                    node.setRenderingEnable(true);
                    playerA.setOffset(45 * 65536);
                    playerA.setOffset(-8 * 65536, -8 * 65536);
                }

                if (playerB != null && (node = playerB.getNode()) != null) {
                    playerB.setAnim(31);
                    node.setRenderingEnable(false);
                    playerB.setOffset(-45 * 65536);
                    playerB.setOffset(8 * 65536, -8 * 65536);
                }

                mode = 0;
                modeTime = 0;
                path = 13107;
                // Camera start and end for mode 0; updateIntro mirrors these on X for mode 2.
                motion.setTarget(-(4 * 65536), 6 * 65536, -(4 * 65536), -(10 * 65536), 6 * 65536, -(10 * 65536));
                motion.moveTo(-(8 * 65536), 163840, 2 * 65536, -(8 * 65536), 6 * 65536, -(8 * 65536), playerA.getDuration(), playerA.getDuration());
                break;
            case STATE_FIGHT:
                bobPending = false;
                bobOffset = 0;
                warned = false;
                dragging = false;
                dragTime = 0;
                GameCanvas.getCanvas().post(-1, 64);
                // Coming from state 21 starts a new round: 60000 ms on the clock and both actors'
                // stats and positions reset.
                if (state == 21) {
                    timeLeft = 60000;
                    playerA.resetStats();
                    playerB.resetStats();
                    playerA.reset();
                    playerB.reset();
                }

                // Coming back from state 6 or 7 restores the arena, the start positions and the
                // idle animations.
                if (state == 6 || state == 7) {
                    background.setImage((Image2D) null);
                    actorA.setRenderingEnable(true);
                    if (actorB != null) {
                        actorB.setRenderingEnable(true);
                    }

                    syncCamera();
                    playerA.setAnim(0);
                    playerB.setAnim(0);
                }

                dragging = false;
                dragTime = 0;
                // state is also set here, before the common tail sets it again.
                state = newState;
                break;
            // Hit view: a white flash, a push-back on the attacker, and a camera chosen by the
            // target's facing flags. The eye is ±5 units forward, 0 or 2 to the side, at 5.5 high,
            // looking at a point offset by 2.5 or -0.5 times the target's size vector. The move
            // lasts the target's duration plus 1500 ms.
            case STATE_HURT:
                redraw = true;
                GameCanvas.getCanvas().showFlash(16777215, 5, 65);
                if (target != null) {
                    target.opponent.applyImpulse(-2 * 65536);
                    int[] dir = new int[2];
                    target.getSize(dir);
                    if (target.facingLeft) {
                        if (target.isFacingRight()) {
                            queueCameraTimed(target, 5 * 65536, 0, 360448, target.getX() + (dir[0] * 5 >> 1), 65536, target.getZ() + (dir[1] * 5 >> 1), target.getDuration() + 1500, target.getDuration() >> 1);
                        } else {
                            queueCameraTimed(target, 5 * 65536, 2 * 65536, 360448, target.getX() - (dir[0] >> 1), 65536, target.getZ() - (dir[1] >> 1), target.getDuration() + 1500, target.getDuration() >> 1);
                        }
                    } else if (target.isFacingRight()) {
                        queueCameraTimed(target, -(5 * 65536), 0, 360448, target.getX() + (dir[0] * 5 >> 1), 65536, target.getZ() + (dir[1] * 5 >> 1), target.getDuration() + 1500, target.getDuration() >> 1);
                    } else {
                        queueCameraTimed(target, -(5 * 65536), 2 * 65536, 360448, target.getX() - (dir[0] >> 1), 65536, target.getZ() - (dir[1] >> 1), target.getDuration() + 1500, target.getDuration() >> 1);
                    }

                    // offset is reset, so the replay count starts at zero.
                    target.opponent.setAnim(52);
                    offset = 0;
                }

                GameCanvas.getCanvas().post(-1, 64);
                finishing = false;
                break;
            // First replay pass: actors are rewound and the camera starts behind the attacker.
            case STATE_HIT2:
                GameCanvas.getCanvas().post(-1, 64);
                offset = 0;
                onTargetSetup();
                queueCamera(target.opponent, 4 * 65536, -2 * 65536, 622592, target.getX(), 72 * 4096, target.getZ());
                queueCameraTimed(target.opponent, 4 * 65536, -65536, 720896, target.getX(), 40 * 4096, target.getZ(), 8000, 12000);
                break;
            case STATE_TARGET:
                GameCanvas.getCanvas().post(-1, 64);
                // Restores the positions saved by onTargetSetup before the replays.
                playerA.setOffset(hpA, staminaA);
                playerB.setOffset(hpB, staminaB);
                if (target != null) {
                    target.setAnim(26);
                    target.opponent.setAnim(0);
                    target.opponent.idle = false;
                    // For playerA the minigame is set up: the reticle starts within radius *
                    // rating of the centre on each axis but at least radius away, both actors and
                    // world children are hidden, and the count is reset.
                    if (target == playerA) {
                        int radius = GameCanvas.sceneRef.getFrameWidth(42, 0) >> 1;
                        steerX = 0;
                        // Example with width 240, radius 20, rating 2: nextInt(80) + 120 - 40
                        // gives 80 to 159. A value from 101 to 120 moves down by 20 and one from
                        // 121 to 139 moves up by 20, so the start is at least 20 pixels from the
                        // centre before the shift to 24.8 fixed point.
                        camX = GameCanvas.random.nextInt(radius * playerA.rating * 2);
                        camX += (((Displayable) GameCanvas.getCanvas()).getWidth() >> 1) - radius * playerA.rating;
                        if (camX > (((Displayable) GameCanvas.getCanvas()).getWidth() >> 1) - radius && camX <= ((Displayable) GameCanvas.getCanvas()).getWidth() >> 1) {
                            camX -= radius;
                        } else if (camX < (((Displayable) GameCanvas.getCanvas()).getWidth() >> 1) + radius && camX >= ((Displayable) GameCanvas.getCanvas()).getWidth() >> 1) {
                            camX += radius;
                        }

                        camX <<= 8;
                        steerY = 0;
                        camY = GameCanvas.random.nextInt(radius * playerA.rating * 2);
                        camY += (((Displayable) GameCanvas.getCanvas()).getHeight() >> 1) - radius * playerA.rating;
                        if (camY > (((Displayable) GameCanvas.getCanvas()).getHeight() >> 1) - radius && camY <= ((Displayable) GameCanvas.getCanvas()).getHeight() >> 1) {
                            camY -= radius;
                        } else if (camY < (((Displayable) GameCanvas.getCanvas()).getHeight() >> 1) + radius && camY >= ((Displayable) GameCanvas.getCanvas()).getHeight() >> 1) {
                            camY += radius;
                        }

                        camY <<= 8;
                        orbit = 0;
                        lastSpawn = -1;
                        if ((node = playerA.getNode()) != null) {
                            node.setRenderingEnable(false);
                        }

                        if ((node = playerB.getNode()) != null) {
                            node.setRenderingEnable(false);
                        }

                        actorA.setRenderingEnable(false);
                        if (actorB != null) {
                            actorB.setRenderingEnable(false);
                        }

                        motion.setTarget(163840, 65536, 49152, -65536, 393216, -212992);
                        // introStep -1 means no count frame is drawn until updateCamera starts the
                        // first step.
                        introStep = -1;
                        ((Node) introWorld).setRenderingEnable(false);
                    } else {
                        if ((node = playerA.getNode()) != null) {
                            node.setRenderingEnable(false);
                        }

                        // For playerB the countdown starts at frame 0 with the intro world hidden
                        // for its first second, and the camera moves around the target over 5000
                        // ms.
                        introStep = 0;
                        introTimer = 0;
                        introSprite.setImage(introFrames[0]);
                        ((Transformable) introSprite).setScale(1.0F, 1.0F, 1.0F);
                        ((Node) introWorld).setRenderingEnable(false);
                        int[] dir = new int[2];
                        target.opponent.getSize(dir);
                        target.setAnim(26);
                        queueCamera(target, -458752, 851968, 372736, target.getX(), 98304, target.getZ());
                        queueCameraTimed(target, -294912, 720896, 360448, target.getX(), 245760, target.getZ(), 5000, 5000);
                    }
                }
                break;
            // Animation 40 is started for the win view that render draws in state 7.
            case STATE_DAMAGE:
                GameCanvas.getCanvas().post(-1, 64);
                GameCanvas.sceneRef.startAnimation(40, true, false);
                break;
            case STATE_FATAL:
                // When time runs out, playerA gets the round if its getStat(-1, 6) is lower than
                // playerB's.
                if (playerA.getStat(-1, 6) < playerB.getStat(-1, 6)) {
                    winsA = (byte) (winsA + 1);
                }

                GameCanvas.effectsPlayer.play(1060);
                bobPending = false;
                playerA.setAnim(49);
                playerB.setAnim(49);
                GameCanvas.getCanvas().post(-1, 64);
                break;
            // playerB is hidden while playerA and the camera move off over 4000 ms.
            case STATE_NEXT:
                ((Node) playerB.getNode()).setRenderingEnable(false);
                playerA.setVelocity(10 * 65536, -(10 * 65536));
                motion.setTarget(-2 * 65536, 2 * 65536, -9 * 65536, 10 * 65536, 6 * 65536, -(10 * 65536));
                motion.moveTo(3 * 65536, 9 * 32768, -7 * 65536, 10 * 65536, 5 * 65536, -(10 * 65536), 4000, 4000);
                GameCanvas.getCanvas().post(-1, 64);
                break;
            // End of match. Without focus, pickWinner decides and the winner is centred with a
            // closing camera; with focus already set by the countdown, showingMenu is set and the
            // camera frames both actors. If the loader reports the race over, the profile is then
            // updated for a playerA win or loss.
            case STATE_LEAVE:
                ((Node) sfx).setRenderingEnable(false);

                showingMenu = false;
                GameCanvas.getCanvas().post(2, 64);
                // Locked on this object while focus is tested and set.
                synchronized (this) {
                    if (focus == null) {
                        // pickWinner assigns focus on every branch, so the focus calls below have
                        // a value.
                        pickWinner();
                        showingMenu = false;
                        playerA.setOffset(-10 * 65536, 10 * 65536);
                        playerA.setOffset(135 * 65536);
                        playerB.setOffset(10 * 65536, -(10 * 65536));
                        playerB.setOffset(-45 * 65536);
                        focus.setOffset(0, 0);
                        focus.setOffset(0);
                        focus.setAnim(30);
                        queueCamera(focus, -65536, 10 * 65536, 229376, focus.getX(), 458752, focus.getZ());
                        queueCameraTimed(focus, 65536, 10 * 65536, 229376, focus.getX(), 458752, focus.getZ(), focus.getDuration() + 1200L, focus.getDuration() + 1200L);
                    } else {
                        showingMenu = true;
                        redraw = true;
                        GameCanvas.getCanvas().showFlash(16777215, 5, 65);
                        // An opponent in action 26 is moved back to the start marks first.
                        if (focus.opponent.action == 26) {
                            focus.setOffset(0, 0);
                            focus.setOffset(45 * 65536);
                            focus.opponent.setOffset(8 * 65536, -8 * 65536);
                            focus.opponent.setOffset(-45 * 65536);
                        }

                        queueCamera(focus, 8 * 65536, -65536, 589824, focus.opponent.getX(), 98304, focus.opponent.getZ());
                        if (focus.opponent.action == 26) {
                            queueCameraTimed(focus, 3 * 65536, 10 * 65536, 262144, focus.getX(), 393216, focus.getZ(), focus.getDuration() + 1200L, focus.getDuration() + 1200L);
                        } else {
                            queueCameraTimed(focus, 65536, 458752, 229376, focus.getX(), 458752, focus.getZ(), focus.getDuration() * 7L >> 3, focus.getDuration() + 1200L);
                        }
                    }

                }

                if (GameCanvas.getCanvas().loader.isRaceOver()) {
                    // playerA win: gold, a medal when showingMenu, prize added to exp and score,
                    // rank lowered to loader.rank if that is smaller, and mode flags changed by
                    // loader.kind on a loader win.
                    if (focus == playerA) {
                        GameCanvas.getCanvas().profile.ready = true;
                        ++GameCanvas.getCanvas().profile.gold;
                        if (showingMenu) {
                            ++GameCanvas.getCanvas().profile.medals;
                        }

                        if (GameCanvas.getCanvas().profile.rank > GameCanvas.getCanvas().loader.rank) {
                            GameCanvas.getCanvas().profile.rank = GameCanvas.getCanvas().loader.rank;
                        }

                        GameCanvas.getCanvas().profile.exp += GameCanvas.getCanvas().loader.prize;
                        GameCanvas.getCanvas().profile.addScore(GameCanvas.getCanvas().loader.prize);
                        if (GameCanvas.getCanvas().loader.isWin()) {
                            if (GameCanvas.getCanvas().loader.kind == 1) {
                                GameCanvas.getCanvas().profile.rankedMode = true;
                                GameCanvas.getCanvas().profile.rank = 999;
                            } else if (GameCanvas.getCanvas().loader.kind == 2) {
                                GameCanvas.getCanvas().profile.defenseMode = true;
                                GameCanvas.getCanvas().profile.clearFlags();
                            } else if (GameCanvas.getCanvas().loader.kind == 4) {
                                GameCanvas.getCanvas().profile.freeMode = true;
                                GameCanvas.getCanvas().profile.clearFlags();
                            }
                        } else if (GameCanvas.getCanvas().loader.kind == 4) {
                            GameCanvas.getCanvas().profile.setFlag(GameCanvas.getCanvas().profile.selected);
                        }
                    } else {
                        // playerA loss: rank rises unless freeMode, ammo is added, and mode flags
                        // are rolled back by loader.kind.
                        if (!GameCanvas.getCanvas().profile.freeMode) {
                            ++GameCanvas.getCanvas().profile.rank;
                        }

                        GameCanvas.getCanvas().profile.ready = false;
                        ++GameCanvas.getCanvas().profile.ammo;
                        if (GameCanvas.getCanvas().loader.kind == 4) {
                            GameCanvas.getCanvas().profile.defenseMode = false;
                            GameCanvas.getCanvas().profile.rank = 2;
                            GameCanvas.getCanvas().profile.clearFlags();
                        } else if (GameCanvas.getCanvas().loader.isWin()) {
                            if (GameCanvas.getCanvas().loader.kind == 1) {
                                if (GameCanvas.getCanvas().profile.rankedMode) {
                                    GameCanvas.getCanvas().profile.rankedMode = false;
                                    GameCanvas.getCanvas().profile.rank = 2;
                                }
                            } else if (GameCanvas.getCanvas().loader.kind == 2 && GameCanvas.getCanvas().profile.defenseMode) {
                                GameCanvas.getCanvas().profile.defenseMode = false;
                                GameCanvas.getCanvas().profile.rank = 4;
                            }
                        }
                    }

                    // Set on both outcomes once the race is over.
                    GameCanvas.getCanvas().profile.attacking = true;
                }
                break;
            // Hides the 3D world; render draws the stats table in state 16.
            case STATE_CLEAR:
                ((Node) foreground).setRenderingEnable(false);
                GameCanvas.getCanvas().post(2, 64);
                break;
            // playerB is hidden and playerA is centred with animation 51, a text chosen by
            // loader.kind and a 3000 ms camera sweep.
            case STATE_CONFIRM:
                GameCanvas.getCanvas().post(2, 64);
                ((Node) playerB.getNode()).setRenderingEnable(false);
                playerA.setAnim(51);
                playerA.setOffset(0, 0);
                playerA.setOffset(0);
                int textId = 144;
                if (GameCanvas.getCanvas().loader.kind == 1) {
                    textId = 143;
                } else if (GameCanvas.getCanvas().loader.kind == 4) {
                    textId = 145;
                }

                GameCanvas.getCanvas().wrapStringId(textId, GameCanvas.getCanvas().smallFont, ((Displayable) GameCanvas.getCanvas()).getWidth());
                queueCamera(playerA, 3 * 65536, 4 * 65536, 393216, playerA.getX(), 458752, playerA.getZ());
                queueCameraTimed(playerA, -3 * 65536, 8 * 65536, 458752, playerA.getX(), 393216, playerA.getZ(), 3000, 3000);
                break;
            // Chooses the next scene from stage, saves the profile where needed (adding playerA's
            // six-by-three stat table in two of the cases), and requests a fade to STATE_LOADY. It
            // returns without changing state.
            case STATE_COMPEND:
                if (stage == 0) {
                    menuRow = 7;
                    menuSel = 0;
                } else if (stage == 1) {
                    int[][] stats = new int[6][3];
                    playerA.exportStats(stats);
                    GameCanvas.getCanvas().profile.addStatTable(stats);
                    GameCanvas.getCanvas().profile.save();
                    GameCanvas.getCanvas().loader.kind = 0;
                    menuRow = -1;
                    menuSel = 6;
                } else if (stage == 5) {
                    menuRow = -1;
                    menuSel = 7;
                } else if (GameCanvas.getCanvas().isReady()) {
                    int[][] stats = new int[6][3];
                    playerA.exportStats(stats);
                    GameCanvas.getCanvas().profile.addStatTable(stats);
                    GameCanvas.getCanvas().profile.save();
                    GameCanvas.getCanvas().loader.kind = 0;
                    menuRow = 7;
                    menuSel = 6;
                } else {
                    GameCanvas.getCanvas().profile.save();
                    menuRow = 7;
                    menuSel = 0;
                }

                // Both post arguments are -1 for this change.
                GameCanvas.getCanvas().post(-1, -1);
                nextState = STATE_LOADY;
                GameCanvas.getCanvas().requestScreen(0, 8, 66);
                return;
            // Round start: both actors back on their start marks with the camera snapped;
            // updateFinish then waits for them to settle.
            case STATE_NEWGAME:
                finishing = false;
                background.setImage((Image2D) null);
                syncCamera();
                playerA.prepareRound();
                playerA.clearBlock();
                playerB.prepareRound();
                playerB.clearBlock();
                if (actorB != null) {
                    actorB.setRenderingEnable(true);
                }

                actorA.setRenderingEnable(true);
                GameCanvas.effectsPlayer.play(1060);
                GameCanvas.getCanvas().post(-1, 64);
                break;
            // Hands control to another scene and returns without the common tail.
            case STATE_LOADY:
                if (menuRow != -1) {
                    GameCanvas.getCanvas().setScene(menuSel, menuRow);
                } else {
                    GameCanvas.getCanvas().setScene(menuSel, -1);
                }

                return;
            // Dialog states; the text is wrapped 166 pixels wide in labelFont.
            case STATE_CLOSE:
                GameCanvas.getCanvas().post(-1, 32);
                GameCanvas.getCanvas().wrapStringId(25, GameCanvas.getCanvas().labelFont, 166);
                break;
            case STATE_HIGH:
                GameCanvas.getCanvas().post(16, 32);
                GameCanvas.getCanvas().wrapStringId(28, GameCanvas.getCanvas().labelFont, 166);
                break;
            case 32:
                GameCanvas.getCanvas().post(16, 32);
                GameCanvas.getCanvas().wrapStringId(27, GameCanvas.getCanvas().labelFont, 166);
                break;
            default:
                break;
        }

        // Common tail: the new state starts with lastTime 0 and no pending actions or keys.
        state = newState;
        lastTime = 0;
        GameCanvas.getCanvas().clearActionState();
        GameCanvas.getCanvas().clearKeys();
        GameCanvas.setBusy(false);
    }

    /**
     * Chooses focus for the end of the match and wraps the result text. A knocked-out playerA
     * loses, then a knocked-out playerB. Otherwise winsA is compared with half of loader.total,
     * then the lower score takes focus, then the lower getStat(-1, 6), with ties going to playerA.
     * Example: total 3 gives half 1, so winsA 2 picks playerA, 0 picks playerB and 1 falls through
     * to score.
     */
    private void pickWinner() {
        // The knocked-out actor is moved aside with animation 49, and the winner is centred at
        // height 1.0.
        if (playerA.phase >= 3) {
            playerA.setOffset(10 * 65536, -10 * 65536);
            playerA.setOffset(-45 * 65536);
            playerA.setAnim(49);

            String text = playerB.getLabel()
                    + GameCanvas.getCanvas().getString(120) + playerA.getLabel() + GameCanvas.getCanvas().getString(121);
            GameCanvas.getCanvas().wrapText(text, GameCanvas.getCanvas().smallFont, ((Displayable) GameCanvas.getCanvas()).getWidth() - 40);

            playerB.setOffset(0, 0);
            playerB.setPosition(0, 65536);
            focus = playerB;
        } else if (playerB.phase >= 3) {
            playerB.setOffset(-10 * 65536, 10 * 65536);
            playerB.setOffset(135 * 65536);
            playerB.setAnim(49);

            String text = playerA.getLabel() + GameCanvas.getCanvas().getString(120) + playerB.getLabel() + GameCanvas.getCanvas().getString(121);
            GameCanvas.getCanvas().wrapText(text, GameCanvas.getCanvas().smallFont, ((Displayable) GameCanvas.getCanvas()).getWidth() - 40);

            playerA.setOffset(0, 0);
            playerA.setPosition(0, 65536);
            focus = playerA;

            // Shields are added only for a knockout win by playerA once the race is over; potions
            // are added on the other playerA wins.
            if (GameCanvas.getCanvas().loader.isRaceOver()) {
                ++GameCanvas.getCanvas().profile.shields;
            }
        } else if (winsA > GameCanvas.getCanvas().loader.total >> 1) {
            focus = playerA;

            String text = playerA.getLabel() + GameCanvas.getCanvas().getString(122);
            GameCanvas.getCanvas().wrapText(text, GameCanvas.getCanvas().smallFont, ((Displayable) GameCanvas.getCanvas()).getWidth() - 40);

            target = null;

            if (GameCanvas.getCanvas().loader.isRaceOver()) {
                ++GameCanvas.getCanvas().profile.potions;
            }
        } else {
            String text;
            if (winsA < GameCanvas.getCanvas().loader.total >> 1) {
                focus = playerB;

                text = playerB.getLabel() + GameCanvas.getCanvas().getString(122);
                GameCanvas.getCanvas().wrapText(text, GameCanvas.getCanvas().smallFont, ((Displayable) GameCanvas.getCanvas()).getWidth() - 40);

                target = null;
            } else if (playerA.score < playerB.score) {
                focus = playerA;

                text = playerA.getLabel() + GameCanvas.getCanvas().getString(122);
                GameCanvas.getCanvas().wrapText(text, GameCanvas.getCanvas().smallFont, ((Displayable) GameCanvas.getCanvas()).getWidth() - 40);

                target = null;

                if (GameCanvas.getCanvas().loader.isRaceOver()) {
                    ++GameCanvas.getCanvas().profile.potions;
                }
            } else if (playerA.score > playerB.score) {
                focus = playerB;

                text = playerB.getLabel() + GameCanvas.getCanvas().getString(122);
                GameCanvas.getCanvas().wrapText(text, GameCanvas.getCanvas().smallFont, ((Displayable) GameCanvas.getCanvas()).getWidth() - 40);

                target = null;
            } else if (playerA.getStat(-1, 6) > playerB.getStat(-1, 6)) {
                focus = playerB;

                text = playerB.getLabel() + GameCanvas.getCanvas().getString(122);
                GameCanvas.getCanvas().wrapText(text, GameCanvas.getCanvas().smallFont, ((Displayable) GameCanvas.getCanvas()).getWidth() - 40);

                target = null;
            } else {
                focus = playerA;

                text = playerA.getLabel() + GameCanvas.getCanvas().getString(122);
                GameCanvas.getCanvas().wrapText(text, GameCanvas.getCanvas().smallFont, ((Displayable) GameCanvas.getCanvas()).getWidth() - 40);

                target = null;

                if (GameCanvas.getCanvas().loader.isRaceOver()) {
                    ++GameCanvas.getCanvas().profile.potions;
                }
            }
        }

    }

    /**
     * Minigame view: fills the screen with the current colour, draws frame 41 at the reticle and
     * frame 42 at the centre, and once the count has started adds count frame introStep - 1 of
     * animation 39.
     */
    private void drawArena(Graphics g) {
        g.fillRect(0, 0, ((Displayable) GameCanvas.getCanvas()).getWidth(), ((Displayable) GameCanvas.getCanvas()).getHeight());
        GameCanvas.sceneRef.drawFrame(g, 41, 0, camX >> 8, camY >> 8);
        GameCanvas.sceneRef.drawFrame(g, 42, 0, ((Displayable) GameCanvas.getCanvas()).getWidth() >> 1, ((Displayable) GameCanvas.getCanvas()).getHeight() >> 1);
        if (introStep > 0) {
            GameCanvas.sceneRef.drawFrame(g, 39, introStep - 1, ((Displayable) GameCanvas.getCanvas()).getWidth() >> 1, ((Displayable) GameCanvas.getCanvas()).getHeight() >> 1);
        }

    }

    /**
     * Draws the fight HUD. The background frame, bottom band and names are drawn only when a
     * repaint is flagged, while the meters, clock and lap are drawn every call. The caller's clip
     * is restored at the end because drawTimer and drawLapCounter change it.
     */
    private void drawHud(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        if (needsRedraw || GameCanvas.needsRedraw) {
            GameCanvas.sceneRef.drawFrame(g, 23, 0, 0, 0);
            g.setColor(0);
            g.fillRect(0, ((Displayable) GameCanvas.getCanvas()).getHeight() - hudBottom2, ((Displayable) GameCanvas.getCanvas()).getWidth(), hudBottom2);
            drawNames(g);
        }

        drawHealthA(g);
        drawStaminaA(g);
        drawMetersB(g);
        drawStaminaB(g);
        drawTimer(g);
        drawLapCounter(g);
        needsRedraw = false;
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void drawNames(Graphics g) {
        int right = ((Displayable) GameCanvas.getCanvas()).getWidth() - 2;
        if (playerA != null) {
            GameCanvas.getCanvas().labelFont.drawString(g, playerA.getLabel(), 2, 9, 20);
        }

        if (playerB != null) {
            GameCanvas.getCanvas().labelFont.drawString(g, playerB.getLabel(), right, 9, 24);
        }

    }

    /**
     * playerA's top bar, 92 pixels from the left: the current value, then the gap to the trail
     * value in a second colour, then black for the rest. Example: max 200, hp 50, trail 120 give
     * 23 pixels, then 55 - 23 = 32 pixels, then 37 black.
     */
    private void drawHealthA(Graphics g) {
        int hp = playerA.getHp();
        int trail = playerA.getTrailHp();
        int max = playerA.getMaxHp();
        // A negative value is clamped so the bar width is not negative.
        if (hp < 0) {
            hp = 0;
        }

        int hpWidth = hp * 92 / max;
        g.setColor(2772479);
        g.fillRect(0, 3, hpWidth, 4);
        if (hpWidth < 92) {
            int trailWidth = trail * 92 / max;
            g.setColor(1452165);
            g.fillRect(0 + hpWidth, 3, trailWidth - hpWidth, 4);
            if (trailWidth < 92) {
                g.setColor(0);
                g.fillRect(0 + trailWidth, 3, 92 - trailWidth, 4);
            }
        }

    }

    /**
     * playerA's lower bar at y 27, same three-part layout from stamina and hp over getMaxStamina.
     */
    private void drawStaminaA(Graphics g) {
        int stamina = playerA.stamina;
        int trail = playerA.hp;
        int max = playerA.getMaxStamina();
        if (stamina < 0) {
            stamina = 0;
        }

        int staminaWidth = stamina * 92 / max;
        // While isFlashing, the second half of every 200 ms period (lastTime % 200 above 100) uses
        // the lighter colour, so the bar blinks five times a second.
        if (playerA.isFlashing() && lastTime % 200L > 100L) {
            g.setColor(16773824);
        } else {
            g.setColor(16305701);
        }
        g.fillRect(0, 27, staminaWidth, 4);
        if (staminaWidth < 92) {
            int trailWidth = trail * 92 / max;
            g.setColor(8810012);
            g.fillRect(0 + staminaWidth, 27, trailWidth - staminaWidth, 4);
            if (trailWidth < 92) {
                g.setColor(0);
                g.fillRect(0 + trailWidth, 27, 92 - trailWidth, 4);
            }
        }

    }

    /**
     * playerB's top bar, mirrored: 93 pixels growing leftward from the right edge, with the black
     * remainder filled from width - 93.
     */
    private void drawMetersB(Graphics g) {
        int hp = playerB.getHp();
        int trail = playerB.getTrailHp();
        int max = playerB.getMaxHp();
        if (hp < 0) {
            hp = 0;
        }

        int hpWidth = hp * 93 / max;
        g.setColor(16651264);
        g.fillRect(((Displayable) GameCanvas.getCanvas()).getWidth() - 0 - hpWidth, 3, hpWidth, 4);
        if (hpWidth < 93) {
            int trailWidth = trail * 93 / max;
            g.setColor(9246477);
            g.fillRect(((Displayable) GameCanvas.getCanvas()).getWidth() - 0 - trailWidth, 3, trailWidth - hpWidth, 4);
            if (trailWidth < 93) {
                g.setColor(0);
                g.fillRect(((Displayable) GameCanvas.getCanvas()).getWidth() - 0 - 93, 3, 93 - trailWidth, 4);
            }
        }

    }

    /**
     * playerB's lower bar, mirrored like drawMetersB and blinking like drawStaminaA.
     */
    private void drawStaminaB(Graphics g) {
        int stamina = playerB.stamina;
        int trail = playerB.hp;
        int max = playerB.getMaxStamina();
        if (stamina < 0) {
            stamina = 0;
        }

        int staminaWidth = stamina * 93 / max;
        if (playerB.isFlashing() && lastTime % 200L > 100L) {
            g.setColor(16773824);
        } else {
            g.setColor(16305701);
        }
        g.fillRect(((Displayable) GameCanvas.getCanvas()).getWidth() - 0 - staminaWidth, 27, staminaWidth, 4);
        if (staminaWidth < 93) {
            int trailWidth = trail * 93 / max;
            g.setColor(8810012);
            g.fillRect(((Displayable) GameCanvas.getCanvas()).getWidth() - 0 - trailWidth, 27, trailWidth - staminaWidth, 4);
            if (trailWidth < 93) {
                g.setColor(0);
                g.fillRect(((Displayable) GameCanvas.getCanvas()).getWidth() - 0 - 93, 27, 93 - trailWidth, 4);
            }
        }

    }

    /**
     * Redraws the clock inside a 40 by 30 clip at x 100 every fourth call or on a forced repaint,
     * converting real time to displayed time at three to one.
     */
    private void drawTimer(Graphics g) {
        ++frameCounter;

        if (frameCounter > 3 || needsRedraw || GameCanvas.needsRedraw) {
            frameCounter = 0;

            int ww0, hh0;
            ww0 = 104;
            hh0 = 0;
            int w = 40;
            int h = 30;
            g.setClip(ww0 - 4, hh0, w, h);
            g.setColor(0);
            g.fillRect(ww0 - 4, hh0, w, h);

            int bY = 15;
            int bH = 14;
            g.setColor(0xcccccc);
            g.drawRect(ww0 - 1, bY, w - 6, bH);

            // one real second counts as three match seconds
            long seconds = timeLeft / 1000L;

            long millis = timeLeft % 1000L;

            seconds = seconds * 180L / 60L;

            // Example: timeLeft 12345 gives 12 s and 345 ms, so 36 + 345 * 180 / 60000 = 36 + 1 =
            // 37 displayed seconds, formatted from 37000 ms.
            seconds = seconds + millis * 180L / 60000L;

            long ms = seconds * 1000L;
            String s = GameCanvas.formatTime(ms);
            GameCanvas.getCanvas().digitFont.drawString(g, s, ww0, hh0, 20);
        }
    }

    /**
     * Shows lap + 1 centred at x 120; the clip set and restored here is a fixed 240 by 320 area.
     */
    private void drawLapCounter(Graphics g) {
        g.setClip(0, 15, 240, 30);

        g.setColor(0xffffff);
        GameCanvas.getCanvas().labelFont.drawString(g, Integer.toString(lap + 1), 120, 15, 17);

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Stats screen for state 16: a striped six-row table of playerA's stats, then playerB's score,
     * rounds won and rounds lost, and gold and ammo once the race is over.
     */
    private void drawStats(Graphics g) {
        GameCanvas.sceneRef.drawFrame(g, 1, 0, 0, 0);
        g.setColor(0);
        g.fillRect(2, 33, 236, 250);
        g.setColor(12682593);
        g.fillRect(8, 30, 229, 250);
        g.setClip(10, 38, 225, 234);

        // alternating row stripes
        for (int rowY = 40; rowY - 38 < 234; rowY += 18) {
            // Each loop pass draws two 18-pixel stripes and advances 36 pixels in total (18 in the
            // body, 18 in the update), so dark and black rows alternate.
            g.setColor(3088921);
            g.fillRect(10, rowY, 225, 18);
            rowY += 18;
            g.setColor(0);
            g.fillRect(10, rowY, 225, 18);
        }

        // The header row is drawn over the first stripe.
        g.setColor(9791567);
        g.fillRect(11, 39, 223, 18);
        g.setClip(0, 0, 240, 320);
        GameCanvas.sceneRef.drawFrame(g, 14, 0, 2, 29 - GameCanvas.sceneRef.getFrameHeight(14, 0));

        int[] labelIds = {49, 50, 51, 52, 53, 54};
        GameCanvas.getCanvas().drawText(g, 113, GameCanvas.getCanvas().smallFont, 169, 15, 17);
        int right = ((Displayable) GameCanvas.getCanvas()).getWidth() - 11;
        // With width 240 the columns sit at 99, 159 and 219.
        int col3 = ((Displayable) GameCanvas.getCanvas()).getWidth() - 21;
        int col2 = col3 - 60;
        int col1 = col2 - 60;
        GameCanvas.getCanvas().drawText(g, 35, GameCanvas.getCanvas().labelFont, col1, 41, 17);
        GameCanvas.getCanvas().drawText(g, 36, GameCanvas.getCanvas().labelFont, col2, 41, 17);
        GameCanvas.getCanvas().drawText(g, 34, GameCanvas.getCanvas().labelFont, col3, 41, 17);

        for (int row = 0; row < 6; row++) {
            int rowY = 59 + row * 18;
            GameCanvas.getCanvas().drawText(g, labelIds[row], GameCanvas.getCanvas().labelFont, 15, rowY, 20);
            int value;
            // Counts are capped at 9999 to fit the columns; the third column shows getStat(row, 4)
            // with a percent sign.
            if ((value = playerA.getStat(row, 0)) > 9999) {
                value = 9999;
            }

            GameCanvas.getCanvas().labelFont.drawString(g, Integer.toString(value), col1, rowY, 17);
            if ((value = playerA.getStat(row, 1)) > 9999) {
                value = 9999;
            }

            GameCanvas.getCanvas().labelFont.drawString(g, Integer.toString(value), col2, rowY, 17);
            String percent = String.valueOf(playerA.getStat(row, 4)) + "%";
            GameCanvas.getCanvas().labelFont.drawString(g, percent, col3, rowY, 17);
        }

        GameCanvas.getCanvas().drawText(g, 40, GameCanvas.getCanvas().labelFont, 15, 185, 20);
        GameCanvas.getCanvas().labelFont.drawString(g, Integer.toString(playerB.score), right, 185, 24);
        GameCanvas.getCanvas().drawText(g, 41, GameCanvas.getCanvas().labelFont, 15, 203, 20);
        GameCanvas.getCanvas().labelFont.drawString(g, Integer.toString(winsA), right, 203, 24);
        GameCanvas.getCanvas().drawText(g, 42, GameCanvas.getCanvas().labelFont, 15, 221, 20);
        // Rounds lost are the rounds played, lap + 1, minus rounds won.
        GameCanvas.getCanvas().labelFont.drawString(g, Integer.toString(lap + 1 - winsA), right, 221, 24);
        if (GameCanvas.getCanvas().loader.isRaceOver()) {
            GameCanvas.getCanvas().drawText(g, 43, GameCanvas.getCanvas().labelFont, 76, 239, 24);
            GameCanvas.getCanvas().drawText(g, 44, GameCanvas.getCanvas().labelFont, 178, 239, 24);
            GameCanvas.getCanvas().labelFont.drawString(g, Integer.toString(GameCanvas.getCanvas().profile.gold), 78, 239, 20);
            GameCanvas.getCanvas().labelFont.drawString(g, Integer.toString(GameCanvas.getCanvas().profile.ammo), 180, 239, 20);
        }

    }

    /**
     * Shows a dialog only while the info panel is closed.
     */
    private void drawTitle(Graphics g, int titleId) {
        if (!GameCanvas.getCanvas().infoPanel.active) {
            GameCanvas.getCanvas().drawDialogLines(g, (char) 0, 180, titleId, (String[]) null, -1, -1);
        }
    }

    // camera placed relative to the car's facing, looking at the given point
    private void queueCamera(CarActor car, int forward, int side, int height, int lookX, int lookY, int lookZ) {
        // The two getSize values serve as the car's direction. The eye moves forward along
        // (-dir[1], dir[0]) and sideways along (dir[0], dir[1]) from the car; height is absolute,
        // and setTarget places the camera at once.
        int carX = car.getX();
        int carZ = car.getZ();
        int[] dir = new int[2];
        car.getSize(dir);
        int[] eye = new int[3];

        eye[0] = carX - MathUtils.fixedMultiply(forward, dir[1])
                + MathUtils.fixedMultiply(side, dir[0]);

        eye[1] = height;

        eye[2] = carZ + MathUtils.fixedMultiply(forward, dir[0])
                + MathUtils.fixedMultiply(side, dir[1]);

        motion.setTarget(eye[0], eye[1], eye[2], lookX, lookY, lookZ);
    }

    /**
     * Same eye point as queueCamera, but moveTo animates the eye over moveTime and the look point
     * over lookTime from the current camera.
     */
    private void queueCameraTimed(CarActor car, int forward, int side, int height, int lookX, int lookY, int lookZ, long moveTime, long lookTime) {
        int carX = car.getX();
        int carZ = car.getZ();
        int[] dir = new int[2];
        car.getSize(dir);
        int[] eye = new int[3];
        eye[0] = carX - MathUtils.fixedMultiply(forward, dir[1]) + MathUtils.fixedMultiply(side, dir[0]);
        eye[1] = height;
        eye[2] = carZ + MathUtils.fixedMultiply(forward, dir[0]) + MathUtils.fixedMultiply(side, dir[1]);
        motion.moveTo(eye[0], eye[1], eye[2], lookX, lookY, lookZ, moveTime, lookTime);
    }

    /**
     * Starts a camera move from from to to over dt ms, skipping setTarget when from[0] is negative
     * so the move starts from the current camera. A positive blend hands limits to motion and
     * queues a second move of that length for updateMotion. Only arrays where at least one has
     * length 6 are accepted.
     */
    private void applyMotion(int[] from, int[] to, long dt, long blend) {
        if (from.length == 6 || to.length == 6) {
            if (from[0] >= 0) {
                motion.setTarget(from[0], from[1], from[2], from[3], from[4], from[5]);
            }

            motion.moveTo(to[0], to[1], to[2], to[3], to[4], to[5], dt, dt);
            if (blend > 0) {
                motion.setLimits(limits);
                transitionDelay = blend;
            }

            // pending makes update run only updateMotion until both moves end.
            pending = true;
        }
    }

    /**
     * Rematch from state 28: re-initializes both actors, clears round, clock, win, flash, shake
     * and charge state, then restarts the intro.
     */
    private void resetAll() {
        playerA.initialize();
        playerB.initialize();
        focus = null;
        lap = 0;
        timeLeft = 0;
        winsA = 0;
        ((Node) sfx).setRenderingEnable(false);
        countdown = -1;
        target = null;
        mode = 0;
        modeTime = 0;
        path = 65536;
        shakeTimer = 0;
        waitTimer = 0;
        // prevState -1 keeps render from treating the new intro as following any earlier state.
        prevState = -1;
        dragging = false;
        dragTime = 0;
        setState(2);
    }

    /**
     * Puts both actors on their start marks (X ±4, facing ±90), shows their nodes and snaps the
     * fight camera with updateCamera's first argument set to true.
     */
    private void syncCamera() {
        playerA.setOffset(-4 * 65536, 0);
        playerA.setOffset(90 * 65536);
        Node nodeOfA;
        if ((nodeOfA = playerA.getNode()) != null) {
            nodeOfA.setRenderingEnable(true);
        }

        playerB.setOffset(4 * 65536, 0);
        playerB.setOffset(-(90 * 65536));
        Node nodeOfB;
        if ((nodeOfB = playerB.getNode()) != null) {
            nodeOfB.setRenderingEnable(true);
        }

        GameCanvas.updateCamera(true, playerA, playerB, motion);
    }

}
