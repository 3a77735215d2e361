/*
 * Runs the career front end as a state machine over numbered screens: appearance editing, stat
 * allocation, name entry, the main menu, records, ladder standings and rival selection. initialize
 * loads animations and builds the driver list, ladder and menu in stages, checking for
 * cancellation between stages, and then opens the menu or a new career unless the state is already
 * 7. Each frame, update advances timers, fades and animations, and render draws the current state.
 * handleKey reacts to input for the current state and either calls setScreen at once or stores
 * nextScreen and starts a fade that update completes. Pending points, tier choices and the typed
 * name stay in fields until a confirm step writes them to the shared profile; buildLadder,
 * selectRivals and prepareFight turn the roster into opponents and hand the chosen one to the
 * canvas as its loader.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;

public final class CareerScreen extends GameLoop {
    /**
     * Ids of the four main-menu entries, drawn by paintMenu and dispatched by the menu state of
     * handleKey. It is static, so every instance shares it. Slot 0 switches between 107, 102 and
     * 108 as a fight is chosen or a level-up ends, while slots 1 to 3 are always set to 103, 105
     * and 104.
     */
    private static int[] menuItems = new int[4];
    /**
     * Characters for the 3-by-9 name grid: 'A' to 'Z' at indexes 0 to 25 and a space at 26, filled
     * by the constructor. nameCursor indexes it directly for cells 0 to 26, so the grid's 27 cells
     * match its length exactly.
     */
    private static char[] alphabet = new char[27];

    /**
     * Text ids for the five stat rows, in the same order as the attack, defense, luck, stamina and
     * speed values on the stat and menu screens; the rival screen reuses the same ids for its five
     * car values.
     */
    private final short[] statLabels = new short[5];
    /**
     * Text ids for the six rows of the records table; row i is paired with profile.stats[i]
     * through recordValue.
     */
    private final short[] recordLabels;
    /**
     * A camera position triple followed by a look-at triple for the stat screens 1 and 7, passed
     * as six separate values to effects. The values equal row 4 of cameraPositions and
     * cameraTargets.
     */
    private final int[] statsCamera;
    private Camera camera;
    private CarActor carScene;
    /**
     * Toggled between 0 and 1 by direction keys in the dialog states 13, 27 and 31, and reset to 0
     * when state 13 opens.
     */
    private int optionIndex;
    private Effects effects = new Effects();
    /**
     * Stat row under the cursor on screens 1 and 7, kept in 0..4 by handleStatKeys; it also
     * selects the arrow pair at 2*statCursor and 2*statCursor+1.
     */
    private byte statCursor;
    /**
     * Points left to spend. A new career starts with 135 and a level-up with 10; adjustStat lowers
     * it as stats rise and raises it back, never above pointsCap, as they fall.
     */
    private short points;
    private short pointsCap;
    /**
     * Largest pending value one stat may hold: 30 on a new career and 10 on a level-up. Five stats
     * at 30 give 150, so all 135 new-career points can be spent.
     */
    private short statLimit;
    /**
     * Points added to each stat, in statLabels order, that are not yet written to the profile.
     * They are cleared whenever screen 1 or 7 opens and after a level-up is confirmed.
     */
    private short[] pendingStats;
    private byte nameCursor;
    /**
     * Name typed on screen 15, at most 10 characters. It is trimmed and copied into
     * profile.playerName when the screen 13 dialog is accepted.
     */
    private String playerName;
    /**
     * Two animation players per stat row: even indexes draw the left (lower) arrow and odd indexes
     * the right (raise) arrow. Their idle loops are sequences 16 and 18; a press plays 15 or 17
     * once, and update restores the idle loop when that stops.
     */
    private final AnimationPlayer[] arrows;
    /**
     * Swatch colours for appearance row 0, indexed by the tier value 0..5; rows 1 to 3 use colors
     * instead.
     */
    private final int[] skinColors;
    private final int[] colors;
    private final int[] appearanceLabels;
    /**
     * One camera position and one look-at point per appearance row, read together with
     * cameraTargets at the same row. setScreen(0) uses the row given by menuRow, which it has just
     * set to 0.
     */
    private final int[][] cameraPositions;
    private final int[][] cameraTargets;
    /**
     * Milliseconds before the next stat step is allowed. update counts it down to 0 and
     * handleStatKeys sets it to 100 after each step, so a held arrow changes a stat at most once
     * per 100 ms.
     */
    private short cooldown;
    /**
     * Counted down by update from the 500 set on a fresh arrow press. It stops being decremented
     * once negative, and a negative value is what tells handleStatKeys the key has been held long
     * enough.
     */
    private short holdTimer;
    /**
     * Key bits of the arrow currently held on a stat screen; keyHeld drops to false as soon as an
     * input arrives without those bits.
     */
    private int heldKey;
    private boolean keyHeld;
    /**
     * Appearance row under the cursor on screen 0. handleKey keeps it in 0..3 and render
     * highlights it.
     */
    private int menuRow;
    /**
     * Chosen tier (0..5) for appearance row 1; tierRow0, tierRow2 and tierRow3 hold rows 0, 2 and
     * 3. applyAppearance copies them into slotA to slotD of a car copy, and the screen 13 dialog
     * passes them to profile.setup.
     */
    private int tierRow1;
    private int tierRow0;
    private int tierRow2;
    private int tierRow3;
    /**
     * Roster entries by roster index, filled once in initialize. driverModels holds the model
     * index found for each entry's description, falling back to the "Career Guy" model when none
     * is found.
     */
    private CarInfo[] drivers;
    private int[] driverModels;
    private CarInfo playerCar;
    /**
     * Screen that setScreen opens when the current fade ends; handleKey sets it just before
     * calling startTransition.
     */
    private int nextScreen;
    /**
     * Page and target passed to setScene when screen 16 opens; a target of -1 is passed through as
     * -1, and any other target is reset to -1 after use.
     */
    private int dialogPage;
    private int dialogTarget;
    /**
     * Highlighted main-menu row, wrapping around menuItems.length in both directions.
     */
    private int menuCursor;
    private int raceIndex;
    /**
     * 3D view of the rival at raceIndex, obtained lazily by update; null means it is still loading
     * and render shows a waiting text instead.
     */
    private CarActor raceView;
    /**
     * Frame counter that is decremented once per update call, not by elapsed time. Screen 0 uses
     * it to delay applyAppearance after a swatch change, and screen 23 uses it to delay loading
     * raceView after a rival change.
     */
    private int raceDelay;
    private boolean repeatPending;
    /**
     * For each entry of rivals, its index in ladder. That index is stored in profile.selected when
     * the player picks a rival and is checked with hasBeaten on the rival screen.
     */
    private int[] raceOrder;
    /**
     * Opponents offered on screen 23: either the whole ladder or a slice of it, as chosen by
     * selectRivals.
     */
    private RenderState[] rivals;
    /**
     * Every opponent for the current mode, built by buildLadder. Entry i carries rank i+1, or i+2
     * once that would reach the player's rank, so the player's own rank is never taken by an
     * entry.
     */
    private RenderState[] ladder;

    /**
     * Fills the fixed lookup tables and creates the arrow players; animation sequences and all
     * game data are set later by initialize.
     */
    public CareerScreen() {
        this.recordLabels = new short[6];
        this.statsCamera = new int[6];
        this.skinColors = new int[6];
        this.colors = new int[6];
        this.appearanceLabels = new int[5];
        this.cameraPositions = new int[5][3];
        this.cameraTargets = new int[5][3];
        this.statLabels[0] = 19;
        this.statLabels[1] = 20;
        this.statLabels[2] = 21;
        this.statLabels[3] = 22;
        this.statLabels[4] = 23;
        this.recordLabels[0] = 49;
        this.recordLabels[1] = 50;
        this.recordLabels[2] = 51;
        this.recordLabels[3] = 52;
        this.recordLabels[4] = 53;
        this.recordLabels[5] = 54;
        this.appearanceLabels[0] = 55;
        this.appearanceLabels[1] = 56;
        this.appearanceLabels[2] = 57;
        this.appearanceLabels[3] = 58;
        this.appearanceLabels[4] = 59;
        // Six colours per table, one for each tier index 0..5 shown as a swatch on screen 0.
        this.skinColors[0] = 11829352;
        this.skinColors[1] = 9595726;
        this.skinColors[2] = 7755836;
        this.skinColors[3] = 11958618;
        this.skinColors[4] = 14128758;
        this.skinColors[5] = 13534814;
        this.colors[0] = 3158064;
        this.colors[1] = 1052927;
        this.colors[2] = 65280;
        this.colors[3] = 16743936;
        this.colors[4] = 16711680;
        this.colors[5] = 16777215;
        // Row r of cameraPositions and cameraTargets forms one camera move: the first three values
        // place the camera and the second three give its target.
        this.cameraPositions[0][0] = 98304;
        this.cameraPositions[0][1] = 393216;
        this.cameraPositions[0][2] = 524288;
        this.cameraPositions[1][0] = -262144;
        this.cameraPositions[1][1] = 327680;
        this.cameraPositions[1][2] = 262144;
        this.cameraPositions[2][0] = 327680;
        this.cameraPositions[2][1] = 262144;
        this.cameraPositions[2][2] = 262144;
        this.cameraPositions[3][0] = 393216;
        this.cameraPositions[3][1] = 262144;
        this.cameraPositions[3][2] = 393216;
        this.cameraPositions[4][0] = -393216;
        this.cameraPositions[4][1] = 262144;
        this.cameraPositions[4][2] = 851968;
        this.cameraTargets[0][0] = 98304;
        this.cameraTargets[0][1] = 393216;
        this.cameraTargets[0][2] = 0;
        this.cameraTargets[1][0] = 65536;
        this.cameraTargets[1][1] = 327680;
        this.cameraTargets[1][2] = 98304;
        this.cameraTargets[2][0] = 65536;
        this.cameraTargets[2][1] = 262144;
        this.cameraTargets[2][2] = -32768;
        this.cameraTargets[3][0] = 65536;
        this.cameraTargets[3][1] = 65536;
        this.cameraTargets[3][2] = -65536;
        this.cameraTargets[4][0] = 163840;
        this.cameraTargets[4][1] = 262144;
        this.cameraTargets[4][2] = 32768;
        this.statsCamera[0] = -393216;
        this.statsCamera[1] = 262144;
        this.statsCamera[2] = 851968;
        this.statsCamera[3] = 163840;
        this.statsCamera[4] = 262144;
        this.statsCamera[5] = 32768;
        // Rewrites the shared static alphabet on every construction; the values are always the
        // same.
        for (int i2 = 0; i2 < 26; i2++) {
            alphabet[i2] = (char) (65 + i2);
        }
        alphabet[26] = ' ';
        this.playerName = "";
        this.pendingStats = new short[5];
        for (int i3 = 0; i3 < 5; i3++) {
            this.pendingStats[i3] = 0;
        }
        // Needs GameCanvas.sceneRef to exist before this screen is constructed, because each arrow
        // player is created from it here.
        this.arrows = new AnimationPlayer[10];
        for (int i4 = 0; i4 < 10; i4++) {
            this.arrows[i4] = GameCanvas.sceneRef.createPlayer();
        }
    }

    @Override // GameLoop
    public final void initialize() {
        // counter rises through fixed milestones from 1 to 100 as loading goes on. After each
        // group of steps the canvas is asked whether loading was cancelled; if so, finished is set
        // and the method returns at once, leaving later fields such as ladder unset.
        this.counter = 1;
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 2);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 4);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 5);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 7);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 1);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 8);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 9);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 10);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 11);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 12);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 14);
        this.counter = 5;
        if (GameCanvas.getInstance().isCancelled()) {
            this.finished = true;
            return;
        }
        this.counter = 10;
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 16);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 18);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 15);
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 17);
        this.counter = 15;
        if (GameCanvas.getInstance().isCancelled()) {
            this.finished = true;
            return;
        }
        // The camera is created first and shared with effects, which moves it on setScreen and
        // update; render3D later draws through it.
        this.camera = new Camera();
        this.effects.camera = this.camera;
        // The player car comes from the roster and then gets the profile's saved settings, so the
        // preview shows the saved appearance.
        this.playerCar = GameCanvas.roster.getPlayer();
        GameCanvas.getInstance().profile.applyTo(this.playerCar);
        this.counter = 20;
        if (GameCanvas.getInstance().isCancelled()) {
            this.finished = true;
            return;
        }
        GameCanvas.getInstance().repaint();
        // The scene gets this screen as owner and is prepared with the player car before it runs
        // and starts animation 1.
        this.carScene = GameCanvas.getFighterA();
        this.carScene.owner = this;
        this.carScene.initialize();
        this.carScene.prepare(10, this.playerCar);
        GameCanvas.getBackgroundWorld();
        this.counter = 30;
        this.carScene.run();
        this.carScene.setAnim(1);
        this.counter = 55;
        GameCanvas.getInstance().beginLoading();
        if (GameCanvas.getInstance().isCancelled()) {
            this.finished = true;
            return;
        }
        GameCanvas.getInstance().repaint();
        GameCanvas.getInstance().endLoading();
        // Builds one driver and one model index per roster entry; a driver whose description has
        // no model of its own gets the "Career Guy" model.
        short count = GameCanvas.roster.size();
        this.drivers = new CarInfo[count];
        this.driverModels = new int[count];
        for (int i3 = 0; i3 < count; i3++) {
            this.drivers[i3] = GameCanvas.roster.get(i3);
            int model;
            if ((model = GameCanvas.models.indexOf(this.drivers[i3].getDescription())) != -1) {
                this.driverModels[i3] = model;
            } else {
                this.driverModels[i3] = GameCanvas.models.indexOf("Career Guy");
            }
        }
        this.counter = 65;
        if (GameCanvas.getInstance().isCancelled()) {
            this.finished = true;
            return;
        }
        GameCanvas.getInstance().repaint();
        // buildLadder must run after drivers, driverModels, carScene and playerCar are all set,
        // because every ladder entry is built from them.
        buildLadder();
        this.counter = 66;
        // In ranked mode a saved rank past the ladder is pulled back to one past its last entry;
        // for example, with 15 entries a rank of 20 becomes 16.
        if (GameCanvas.getInstance().profile.rankedMode && GameCanvas.getInstance().profile.rank > this.ladder.length) {
            GameCanvas.getInstance().profile.rank = this.ladder.length + 1;
        }
        this.counter = 67;
        if (GameCanvas.getInstance().isCancelled()) {
            this.finished = true;
            return;
        }
        // Menu slot 0 defaults to 107. It becomes 102 when profile.moving is set without
        // attacking, and 108 when both are set. For any choice but 107, prepareFight runs now so
        // the loader is ready before the menu appears; it reads the ladder, which is why it comes
        // after buildLadder.
        int i4 = 107;
        if (GameCanvas.getInstance().profile.moving && !GameCanvas.getInstance().profile.attacking) {
            i4 = 102;
        } else if (GameCanvas.getInstance().profile.moving && GameCanvas.getInstance().profile.attacking) {
            i4 = 108;
        }
        this.counter = 68;
        if (i4 != 107) {
            prepareFight();
        }
        this.counter = 69;
        menuItems[0] = i4;
        menuItems[1] = 103;
        menuItems[2] = 105;
        menuItems[3] = 104;
        this.counter = 70;
        if (GameCanvas.getInstance().isCancelled()) {
            this.finished = true;
            return;
        }
        GameCanvas.getInstance().repaint();
        // Starts every arrow on its idle loop: 16 for even (left) arrows, 18 for odd (right) ones.
        for (int i6 = 0; i6 < 10; i6++) {
            if ((i6 & 1) == 0) {
                AnimationPlayer.setSequence(this.arrows[i6], 16, true, true);
            } else {
                AnimationPlayer.setSequence(this.arrows[i6], 18, true, true);
            }
        }
        this.counter = 80;
        // Marks the profile unlocked and saves it once loading has got this far.
        GameCanvas.getInstance().profile.unlocked = true;
        GameCanvas.getInstance().profile.save();
        this.counter = 90;
        if (GameCanvas.getInstance().isCancelled()) {
            this.finished = true;
            return;
        }
        GameCanvas.getInstance().repaint();
        // Unless the state is already 7, a configured profile goes straight to the menu and an
        // unconfigured one starts a new career through the name screen.
        if (this.state != 7) {
            if (GameCanvas.getInstance().profile.configured) {
                setScreen(2);
            } else {
                startNewCareer();
            }
        }
        this.counter = 100;
        GameCanvas.getInstance().repaint();
        this.finished = true;
        // update and render only run while paused is true, so this is the point where the screen
        // becomes live; onPause clears it again.
        this.paused = true;
        this.started = false;
        GameCanvas.setBusy(false);
    }

    @Override // GameLoop
    public final void onComplete() {
    }

    @Override // GameLoop
    public final void onPause() {
        this.paused = false;
        this.camera = null;
        this.carScene = null;
        this.raceView = null;
        GameCanvas.setBusy(false);
        this.started = true;
    }

    @Override // GameLoop
    public final void update(long j2) {
        if (!this.paused) {
            return;
        }
        try {
            // holdTimer is decremented only while it is not negative, so it settles on its first
            // negative value. For example, 500 with 50 ms frames reaches -50 after 11 frames and
            // stays there until the next fresh press.
            if (this.holdTimer >= 0) {
                this.holdTimer = (short) (this.holdTimer - ((int) j2));
            }
            // Both timers take j2 as a short, and cooldown is floored at 0 so handleStatKeys can
            // compare it with <= 0.
            this.cooldown = (short) (this.cooldown - ((int) j2));
            if (this.cooldown < 0) {
                this.cooldown = 0;
            }
            // This is how every startTransition from handleKey lands: once the fade reports done,
            // the stored nextScreen is opened and the fade is finished.
            if (GameCanvas.getInstance().isFadeDone()) {
                setScreen(this.nextScreen);
                GameCanvas.getInstance().finishFade();
            }
            GameCanvas.sceneRef.update(j2);
            // The 3D car and its camera effects animate only on the screens that draw them: 0, 1,
            // 2 and 7.
            if ((this.state == 0 || this.state == 1 || this.state == 2 || this.state == 7) && this.carScene != null) {
                this.effects.tick(j2);
                this.carScene.update(j2);
            }
            // appearance changes are applied to the model after a short delay
            if (this.repeatPending && this.state == 0) {
                // raceDelay counts calls, not milliseconds. A swatch change sets it to 5, so the
                // appearance is applied on the sixth update after the key, and a burst of presses
                // only rebuilds the car once.
                if (this.raceDelay < 1) {
                    applyAppearance();
                    this.repeatPending = false;
                } else {
                    this.raceDelay--;
                }
            }
            // While input is unlocked on the stat screens, each arrow that finished its press
            // animation goes back to its idle loop, and every arrow advances by j2.
            if (!GameCanvas.getInstance().locked && (this.state == 1 || this.state == 7)) {
                for (int i2 = 0; i2 < this.arrows.length; i2++) {
                    if (!AnimationPlayer.isPlaying(this.arrows[i2])) {
                        if (i2 % 2 == 0) {
                            AnimationPlayer.setSequence(this.arrows[i2], 16, true, true);
                        } else {
                            AnimationPlayer.setSequence(this.arrows[i2], 18, true, true);
                        }
                    }
                    AnimationPlayer.advance(this.arrows[i2], j2);
                }
                // i3 is 1 once allocation is finished: no points remain, or each profile stat plus
                // its pending points has reached 100. For example, 4 points left with every sum at
                // 100 still counts as finished. handleKey's confirm test in state 7 uses the same
                // condition.
                int i3 = this.points > 0 && (GameCanvas.getInstance().profile.attack + this.pendingStats[0] < 100 || GameCanvas.getInstance().profile.defense + this.pendingStats[1] < 100 || GameCanvas.getInstance().profile.luck + this.pendingStats[2] < 100 || GameCanvas.getInstance().profile.stamina + this.pendingStats[3] < 100 || GameCanvas.getInstance().profile.speed + this.pendingStats[4] < 100) ? 0 : 1;
                // Shows soft key 2 only when allocation is finished and hides it otherwise.
                GameCanvas.getInstance().setSoftKey(i3 != 0 ? 2 : -1, 64);
            }
            if (this.state == 23) {
                // After raceDelay frames, loads the preview for the rival at raceIndex once. A
                // failure is shown to the player as a message and raceView stays null, so the next
                // update tries again.
                if (this.raceDelay < 1) {
                    try {
                        if (this.raceIndex >= 0 && this.raceView == null) {
                            this.raceView = this.rivals[this.raceIndex].acquireSecond(this);
                            this.raceView.setAnim(1);
                        }
                    } catch (Exception e2) {
                        GameCanvas.getInstance().showErrorMessage(e2.getMessage());
                    }
                } else {
                    this.raceDelay--;
                }
            }
        } catch (Exception e3) {
        }
    }

    /**
     * Draws carScene into a viewport chosen by state. The menu-style states 2, 27, 9 and 31 use a
     * fixed 100 by 220 box starting at x 20, giving an aspect of 100/220, about 0.45. The others
     * use the full width below a 30-pixel title strip. The near and far planes are 2 and 35.
     */
    private void render3D(Graphics graphics) {
        int i3 = this.state;
        Graphics3D g3d = Graphics3D.getInstance();
        int top = i3 != 2 && i3 != 27 && i3 != 9 && i3 != 31 ? 30 : 0;
        int left = 0;
        int height = GameCanvas.getInstance().getHeight() - top;
        int width = GameCanvas.getInstance().getWidth();
        if (i3 == 2 || i3 == 27 || i3 == 9 || i3 == 31) {
            left = 20;
            width = 100;
            height = 220;
        }
        g3d.bindTarget(graphics);
        this.camera.setPerspective(60.0f, (float) width / height, 2.0f, 35.0f);
        g3d.setViewport(0, 0, GameCanvas.getInstance().getWidth(), GameCanvas.getInstance().getHeight());
        g3d.setViewport(left, top, width, height);
        if (this.carScene != null) {
            this.carScene.render(g3d, this.camera);
        }
        g3d.releaseTarget();
    }

    @Override // GameLoop
    public final void render(Graphics graphics) {
        try {
            if (!this.paused) {
                return;
            }
            int i2 = this.state;
            GameCanvas canvas = GameCanvas.getInstance();
            switch (i2) {
                case 0: {
                    // The background frame comes first, then the 3D car, then frame 11 as an
                    // overlay, so the overlay covers the edges of the 3D viewport.
                    GameCanvas.sceneRef.drawFrame(graphics, 9, 0, 0, 0);
                    render3D(graphics);
                    GameCanvas.sceneRef.drawFrame(graphics, 11, 0, 0, 0);
                    canvas.drawText(graphics, 116, canvas.bigFont, 14, 7, 20);
                    // The swatch column starts 80 pixels from the right edge; row r sits at y 112
                    // + 36r, and its six swatches are 13 pixels apart.
                    int i9 = canvas.getWidth() - 80;
                    canvas.drawHighlight(graphics, i9 - 3, 112 + (this.menuRow * 36) - 20, 110, 1);
                    for (int i14 = 0; i14 < 4; i14++) {
                        canvas.drawText(graphics, this.appearanceLabels[i14], canvas.smallFont, i9, 112 + (i14 * 36) - 18, 20);
                        int i15 = -1;
                        if (i14 == 0) {
                            i15 = this.tierRow0;
                        } else if (i14 == 1) {
                            i15 = this.tierRow1;
                        } else if (i14 == 2) {
                            i15 = this.tierRow2;
                        } else if (i14 == 3) {
                            i15 = this.tierRow3;
                        }
                        // The selection marker appears only on the active row, at that row's tier
                        // index; the other rows show their swatches without a marker.
                        if (i14 != this.menuRow) {
                            i15 = -1;
                        }
                        for (int i16 = 0; i16 < 6; i16++) {
                            graphics.setColor(0);
                            graphics.drawRect(i9 + (i16 * 13), 112 + (i14 * 36), 10, 10);
                            if (i16 == i15) {
                                GameCanvas.sceneRef.drawAnimation(graphics, 2, i9 + (i16 * 13), 112 + (i14 * 36));
                            }
                            // Row 0 draws skinColors and rows 1 to 3 draw colors, each swatch
                            // inset by one pixel inside its 10-pixel outline.
                            if (i14 == 0) {
                                drawBevelBox(graphics, i9 + 1 + (i16 * 13), 112 + (i14 * 36) + 1, 9, 9, this.skinColors[i16]);
                            } else {
                                drawBevelBox(graphics, i9 + 1 + (i16 * 13), 112 + (i14 * 36) + 1, 9, 9, this.colors[i16]);
                            }
                        }
                    }
                    // The fifth appearance label is drawn alone below the four rows, without
                    // swatches.
                    canvas.drawText(graphics, this.appearanceLabels[4], canvas.smallFont, i9, 240, 20);
                    break;
                }
                case 1:
                case 7: {
                    GameCanvas.sceneRef.drawFrame(graphics, 9, 0, 0, 0);
                    render3D(graphics);
                    GameCanvas.sceneRef.drawFrame(graphics, 12, 0, 0, 0);
                    int i17 = -1;
                    // Title 117 is used for a new career (state 1) and 45 for a level-up (state
                    // 7).
                    if (i2 == 1) {
                        i17 = 117;
                    } else if (i2 == 7) {
                        i17 = 45;
                    }
                    if (i17 != -1) {
                        canvas.drawText(graphics, i17, canvas.bigFont, 14, 7, 20);
                    }
                    // b2 is the row pitch, the height of frame 25 plus 5 pixels; i22 is half of
                    // that and centres each row's text vertically.
                    int b2 = GameCanvas.sceneRef.getFrameHeight(25, 0) + 5;
                    int i22 = b2 >> 1;
                    int i25 = 100 + ((9 + canvas.smallFont.getLineHeight()) >> 1);
                    canvas.drawText(graphics, 29, canvas.smallFont, 130, 100, 20);
                    // The remaining-points number is placed after the pixel width of a fixed label
                    // measured in defaultFont, plus a 30-pixel gap.
                    canvas.drawText(graphics, 30, canvas.smallFont, 130 + GameCanvas.defaultFont.stringWidth("可用") + 1, 100, 20);
                    canvas.smallFont.drawString(graphics, Integer.toString(this.points), 130 + GameCanvas.defaultFont.stringWidth("可用点数") + 30, i25, 10);
                    // Two highlight bars 3 pixels apart mark the row at statCursor.
                    canvas.drawHighlight(graphics, 127, 102 + (this.statCursor * b2) + 20, 110, 0);
                    canvas.drawHighlight(graphics, 127, 102 + (this.statCursor * b2) + 20 + 3, 110, 0);
                    // State 1 shows only the pending points, since a new career starts from zero,
                    // while state 7 shows the profile value plus the pending points.
                    int[] iArr = new int[5];
                    switch (i2) {
                        case 1:
                            iArr[0] = this.pendingStats[0];
                            iArr[1] = this.pendingStats[1];
                            iArr[2] = this.pendingStats[2];
                            iArr[3] = this.pendingStats[3];
                            iArr[4] = this.pendingStats[4];
                            break;
                        case 7:
                            iArr[0] = canvas.profile.attack + this.pendingStats[0];
                            iArr[1] = canvas.profile.defense + this.pendingStats[1];
                            iArr[2] = canvas.profile.luck + this.pendingStats[2];
                            iArr[3] = canvas.profile.stamina + this.pendingStats[3];
                            iArr[4] = canvas.profile.speed + this.pendingStats[4];
                            break;
                        default:
                            iArr[0] = canvas.profile.attack;
                            iArr[1] = canvas.profile.defense;
                            iArr[2] = canvas.profile.luck;
                            iArr[3] = canvas.profile.stamina;
                            iArr[4] = canvas.profile.speed;
                            break;
                    }
                    for (int i27 = 0; i27 < 5; i27++) {
                        int i28 = 102 + (i27 * b2) + i22 + 20 + 2;
                        canvas.drawText(graphics, this.statLabels[i27], canvas.smallFont, 130, i28, 6);
                        // Each value is followed by text 37; the left and right arrows for the row
                        // are drawn at x 175 and 225.
                        String str = new StringBuffer(String.valueOf(iArr[i27])).append(canvas.getString(37)).toString();
                        canvas.smallFont.drawString(graphics, str, 215, i28, 10);
                        AnimationPlayer.draw(this.arrows[2 * i27], graphics, 175, i28);
                        AnimationPlayer.draw(this.arrows[2 * i27 + 1], graphics, 225, i28);
                    }
                    break;
                }
                case 2:
                case 27:
                case 31:
                    paintMenu(graphics);
                    break;
                case 4: {
                    GameCanvas.sceneRef.drawFrame(graphics, 1, 0, 0, 0);
                    graphics.setColor(0);
                    graphics.fillRect(2, 33, 236, 250);
                    graphics.setColor(12682593);
                    graphics.fillRect(8, 30, 229, 250);
                    graphics.setClip(10, 38, 225, 234);
                    // Each pass draws two 18-pixel bands, one light and one dark, and moves 36
                    // pixels because of the body increment plus the loop step. For example, bands
                    // start at 40, 58, 76 and so on until 234 pixels below the clip top at 38 are
                    // covered; the clip trims the last band.
                    for (int i29 = 40; i29 - 38 < 234; i29 += 18) {
                        graphics.setColor(3088921);
                        graphics.fillRect(10, i29, 225, 18);
                        i29 += 18;
                        graphics.setColor(0);
                        graphics.fillRect(10, i29, 225, 18);
                    }
                    graphics.setColor(9791567);
                    graphics.fillRect(11, 39, 223, 18);
                    graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                    GameCanvas.sceneRef.drawFrame(graphics, 14, 0, 2, 29 - GameCanvas.sceneRef.getFrameHeight(14, 0));
                    canvas.drawText(graphics, 113, canvas.bigFont, 169, 15, 17);
                    int width = canvas.getWidth() - 11;
                    int width2 = canvas.getWidth() - 21;
                    // Three value columns are spaced 60 pixels apart, ending 21 pixels from the
                    // right edge: won, total, and win percentage.
                    int i30 = width2 - 60;
                    int i31 = i30 - 60;
                    canvas.drawText(graphics, 35, canvas.smallFont, i31, 41, 17);
                    canvas.drawText(graphics, 36, canvas.smallFont, i30, 41, 17);
                    canvas.drawText(graphics, 34, canvas.smallFont, width2, 41, 17);
                    for (int i32 = 0; i32 < 6; i32++) {
                        int i33 = 59 + (i32 * 18);
                        canvas.drawText(graphics, this.recordLabels[i32], canvas.smallFont, 15, i33, 20);
                        // Counts above 9999 are shown as 9999 so the columns keep their width; the
                        // percentage column needs no clamp because it is a percentage of total.
                        int b3 = recordValue(i32, 0);
                        if (b3 > 9999) {
                            b3 = 9999;
                        }
                        canvas.smallFont.drawString(graphics, Integer.toString(b3), i31, i33, 17);
                        int b4 = recordValue(i32, 1);
                        if (b4 > 9999) {
                            b4 = 9999;
                        }
                        canvas.smallFont.drawString(graphics, Integer.toString(b4), i30, i33, 17);
                        String stringBuffer = new StringBuffer(String.valueOf(recordValue(i32, 4))).append("%").toString();
                        canvas.smallFont.drawString(graphics, stringBuffer, width2, i33, 17);
                    }
                    canvas.drawText(graphics, 74, canvas.smallFont, 15, 167, 20);
                    canvas.smallFont.drawString(graphics, Integer.toString(canvas.profile.medals), width, 167, 24);
                    canvas.drawText(graphics, 75, canvas.smallFont, 15, 185, 20);
                    canvas.smallFont.drawString(graphics, Integer.toString(canvas.profile.shields), width, 185, 24);
                    canvas.drawText(graphics, 76, canvas.smallFont, 15, 203, 20);
                    // The currency text 38 follows the score when currencyStyle is 4 and comes
                    // before it otherwise.
                    canvas.smallFont.drawString(graphics, canvas.profile.currencyStyle == 4 ? new StringBuffer(String.valueOf(Integer.toString(canvas.profile.score))).append(canvas.getString(38)).toString() : new StringBuffer(String.valueOf(canvas.getString(38))).append(Integer.toString(canvas.profile.score)).toString(), width, 203, 24);
                    // The rank row appears only in ranked mode.
                    if (canvas.profile.rankedMode) {
                        canvas.drawText(graphics, 32, canvas.smallFont, 15, 221, 20);
                        canvas.smallFont.drawString(graphics, Integer.toString(canvas.profile.rank), width, 221, 24);
                    }
                    canvas.drawText(graphics, 43, canvas.smallFont, 76, 239, 24);
                    canvas.drawText(graphics, 44, canvas.smallFont, 178, 239, 24);
                    canvas.smallFont.drawString(graphics, Integer.toString(canvas.profile.gold), 78, 239, 20);
                    canvas.smallFont.drawString(graphics, Integer.toString(canvas.profile.ammo), 180, 239, 20);
                    break;
                }
                case 9: {
                    paintMenu(graphics);
                    int[] iArr2 = new int[2];
                    iArr2[0] = 64;
                    iArr2[1] = 65;
                    // The dialog with texts 64 and 65 is drawn over the normal menu.
                    canvas.drawDialog(graphics, '\0', 120, 101, iArr2, -1, -1);
                    break;
                }
                case 14: {
                    GameCanvas.sceneRef.drawFrame(graphics, 1, 0, 0, 0);
                    canvas.drawText(graphics, 105, canvas.bigFont, 14, 7, 20);
                    int i34 = canvas.profile.rank;
                    int i37 = canvas.getWidth() - 20;
                    int i39 = 10 + (i37 >> 1);
                    int i41 = i39 + 28;
                    int i42 = 131;
                    // Title 133 for defense or free mode, 132 for ranked mode, otherwise 131;
                    // paintMenu picks 130, 129 or 128 by the same test.
                    if (!canvas.profile.defenseMode && !canvas.profile.freeMode) {
                        if (canvas.profile.rankedMode) {
                            i42 = 132;
                        }
                    } else {
                        i42 = 133;
                    }
                    canvas.drawText(graphics, i42, canvas.smallFont, i39, 38, 33);
                    // Twelve alternating 20-pixel rows fill a 240-pixel table, with two column
                    // pairs of rank and name split by vertical lines.
                    graphics.setColor(-10928336);
                    for (int i43 = 0; i43 < 6; i43++) {
                        graphics.fillRect(10, 40 + (i43 * 2 * 20), i37, 20);
                    }
                    graphics.setColor(-13819880);
                    for (int i44 = 0; i44 < 6; i44++) {
                        graphics.fillRect(10, 40 + (i44 * 2 * 20) + 20, i37, 20);
                    }
                    graphics.setColor(8169128);
                    graphics.drawRect(10, 40, i37, 240);
                    graphics.drawLine(38, 40, 38, 279);
                    graphics.drawLine(i39, 40, i39, 279);
                    graphics.drawLine(i41, 40, i41, 279);
                    // rows in the left column; long ladders are split into two columns
                    int length;
                    int entries = this.ladder.length + 1;
                    // For example, with 15 ladder entries and rank 3, entries is 16 and the left
                    // column gets 8 rows. Because 8 >= 3, the player takes one of those rows, so
                    // only 7 ladder entries go on the left.
                    if (entries > 11) {
                        length = entries >> 1;
                        if (length >= i34) {
                            length--;
                        }
                    } else {
                        length = this.ladder.length;
                    }
                    for (int i45 = 0; i45 < length; i45++) {
                        int i36;
                        // Entries ranked above the player keep their row; the rest move down one
                        // row to leave row rank-1 free for the player.
                        if (this.ladder[i45].rank < i34) {
                            i36 = i45 * 20;
                        } else {
                            i36 = (i45 * 20) + 20;
                        }
                        canvas.smallFont.drawString(graphics, Integer.toString(this.ladder[i45].rank), 33, 43 + i36, 24);
                        String name = this.ladder[i45].secondaryTarget.getDescription();
                        canvas.smallFont.drawString(graphics, name, 40, 43 + i36, 20);
                    }
                    for (int i46 = length; i46 < this.ladder.length; i46++) {
                        int i36;
                        // Right-column entries move down one row only when the player is also on
                        // the right, that is, when rank is past half of ladder.length+1. For 15
                        // entries and rank 12, ladder index 11 (rank 13) is drawn at row 4 and the
                        // player at row 3.
                        if (this.ladder[i46].rank >= i34 && i34 > (this.ladder.length + 1) >> 1) {
                            i36 = ((i46 - length) * 20) + 20;
                        } else {
                            i36 = (i46 - length) * 20;
                        }
                        canvas.smallFont.drawString(graphics, Integer.toString(this.ladder[i46].rank), i41 - 5, 43 + i36, 24);
                        String name = this.ladder[i46].secondaryTarget.getDescription();
                        canvas.smallFont.drawString(graphics, name, i41 + 2, 43 + i36, 20);
                    }
                    // When the table is split and the player's rank is in the second half, the
                    // player goes in the right column at row rank-1-length; otherwise the player
                    // goes on the left at row rank-1.
                    if (length != this.ladder.length && canvas.profile.rank > (this.ladder.length + 1) >> 1) {
                        int i47 = ((i34 - 1) - length) * 20;
                        canvas.smallFont.drawString(graphics, Integer.toString(i34), i41 - 2, 43 + i47, 24);
                        String playerName = canvas.profile.getFighter().getDescription();
                        canvas.smallFont.drawString(graphics, playerName, i41 + 2, 43 + i47, 20);
                        break;
                    }
                    int i48 = (i34 - 1) * 20;
                    canvas.smallFont.drawString(graphics, Integer.toString(i34), 36, 43 + i48, 24);
                    String playerName = canvas.profile.getFighter().getDescription();
                    canvas.smallFont.drawString(graphics, playerName, 40, 43 + i48, 20);
                    break;
                }
                case 15: {
                    GameCanvas.sceneRef.drawFrame(graphics, 9, 0, 0, 0);
                    render3D(graphics);
                    GameCanvas.sceneRef.drawFrame(graphics, 10, 0, 0, 0);
                    canvas.drawText(graphics, 114, canvas.bigFont, 14, 7, 20);
                    canvas.drawText(graphics, 115, canvas.smallFont, 50, 95, 20);
                    // The grid starts at x 50 plus half the width of 'M', so each cell drawn
                    // centred with anchor 17 lines up under the prompt.
                    int i49 = 50 + (canvas.bigFont.getCharWidth('M') >> 1);
                    for (int i52 = 0; i52 < 3; i52++) {
                        for (int i53 = 0; i53 < 9; i53++) {
                            // The space cell shows text 48 instead of a blank character.
                            if (alphabet[(i52 * 9) + i53] == ' ') {
                                canvas.drawText(graphics, 48, canvas.bigFont, i49 + (i53 * 13), 117 + (i52 * 15), 17);
                            } else {
                                canvas.bigFont.drawChars(graphics, alphabet, (i52 * 9) + i53, 1, i49 + (i53 * 13), 117 + (i52 * 15), 17);
                            }
                            if (this.nameCursor == (i52 * 9) + i53) {
                                GameCanvas.sceneRef.drawAnimation(graphics, 2, (i49 + (i53 * 13)) - 5, 117 + (i52 * 15));
                            }
                        }
                    }
                    canvas.drawText(graphics, 47, canvas.bigFont, 50, 165, 20);
                    // Cursor 27 puts animations 4 and 5 on either side of the clear text; cursor
                    // 28 does the same around the delete text, which is right-aligned at 166.
                    if (this.nameCursor == 27) {
                        int a2 = canvas.bigFont.getStringWidth(canvas.getString(47));
                        GameCanvas.sceneRef.drawAnimation(graphics, 4, 41, 163);
                        GameCanvas.sceneRef.drawAnimation(graphics, 5, 50 + a2 + 2, 163);
                    }
                    canvas.drawText(graphics, 46, canvas.bigFont, 166, 165, 24);
                    if (this.nameCursor == 28) {
                        int a3 = canvas.bigFont.getStringWidth(canvas.getString(46));
                        GameCanvas.sceneRef.drawAnimation(graphics, 5, 168, 163);
                        GameCanvas.sceneRef.drawAnimation(graphics, 4, 166 - a3 - 9, 163);
                    }
                    graphics.setColor(16716800);
                    graphics.fillRect(34, 183, canvas.getWidth() - 68, 15);
                    graphics.setColor(10690316);
                    graphics.drawLine(34, 183, canvas.getWidth() - 34, 183);
                    graphics.drawLine(34, 197, canvas.getWidth() - 34, 197);
                    // The caret follows the centred name while the name has fewer than 10
                    // characters and sits at the centre when the name is empty; a full name shows
                    // no caret.
                    if (this.playerName.length() > 0) {
                        canvas.bigFont.drawString(graphics, this.playerName, canvas.getWidth() >> 1, 181, 17);
                        if (this.playerName.length() < 10) {
                            int a4 = canvas.bigFont.getStringWidth(this.playerName) >> 1;
                            GameCanvas.sceneRef.drawAnimation(graphics, 7, (canvas.getWidth() >> 1) + a4 + 3, 192);
                        }
                        break;
                    }
                    GameCanvas.sceneRef.drawAnimation(graphics, 7, canvas.getWidth() >> 1, 192);
                    break;
                }
                case 23: {
                    GameCanvas.sceneRef.drawFrame(graphics, 1, 0, 0, 0);
                    canvas.drawText(graphics, 107, canvas.bigFont, 14, 7, 20);
                    graphics.setColor(-1);
                    drawBevelBox(graphics, 23, 43, 104, 120, 16777215);
                    graphics.setColor(-13619152);
                    graphics.fillRect(25, 45, 100, 100);
                    Graphics3D g3d = Graphics3D.getInstance();
                    // The preview uses a narrower field of view than the other 3D screens and a
                    // 100 by 100 viewport inside the framed box.
                    this.camera.setPerspective(40.0f, (float) canvas.getWidth() / canvas.getHeight(), 1.0f, 35.0f);
                    g3d.bindTarget(graphics);
                    g3d.setViewport(0, 0, canvas.getWidth(), canvas.getHeight());
                    g3d.setViewport(25, 45, 100, 100);
                    this.camera.setPerspective(40.0f, (float) canvas.getWidth() / canvas.getHeight(), 1.0f, 35.0f);
                    // Each frame the rival model is reset to a fixed 27-degree turn about the y
                    // axis at the origin, and the camera target is set, before it is drawn.
                    if (this.raceView != null) {
                        Group group = this.raceView.getNode();
                        group.setOrientation(27.0f, 0.0f, 1.0f, 0.0f);
                        group.setTranslation(0.0f, 0.0f, 0.0f);
                        group.setRenderingEnable(true);
                        this.effects.setTarget(0, 425984, 327680, 0, 491520, -327680);
                        this.raceView.setAnim(1);
                        this.raceView.render(g3d, this.camera);
                    }
                    g3d.releaseTarget();
                    // A waiting text replaces the model until update has loaded raceView.
                    if (this.raceIndex >= 0 && this.raceView == null) {
                        canvas.drawText(graphics, 24, canvas.bigFont, 75, 95, 17);
                    }
                    String str5;
                    // The "<> " prefix appears only when there is more than one rival, which is
                    // also the only case where handleKey lets left and right change raceIndex;
                    // three spaces keep the text aligned otherwise.
                    if (this.rivals.length > 1) {
                        str5 = new StringBuffer("<> ").append(this.raceIndex + 1).append(canvas.getString(106)).append(this.rivals.length).toString();
                    } else {
                        str5 = new StringBuffer("   ").append(this.raceIndex + 1).append(canvas.getString(106)).append(this.rivals.length).toString();
                    }
                    int width4 = 62 + (canvas.getWidth() >> 1);
                    canvas.smallFont.drawString(graphics, str5, width4, 86, 3);
                    canvas.smallFont.drawString(graphics, this.rivals[this.raceIndex].secondaryTarget.getName(), 25, 177, 20);
                    canvas.smallFont.drawString(graphics, this.rivals[this.raceIndex].secondaryTarget.getDescription(), 25, 197, 20);
                    int i70 = width4;
                    // A won entry shows a label chosen by kind (128 for kind 1, 130 for kind 4,
                    // otherwise 129) plus text 134. An unwon kind 4 shows 130. Any other unwon
                    // entry shows 135 if the profile has beaten that ladder index.
                    if (this.rivals[this.raceIndex].isWin()) {
                        int b5 = 129;
                        if (this.rivals[this.raceIndex].kind == 1) {
                            b5 = 128;
                        } else if (this.rivals[this.raceIndex].kind == 4) {
                            b5 = 130;
                        }
                        canvas.drawText(graphics, b5, canvas.bigFont, i70, 34, 17);
                        canvas.drawText(graphics, 134, canvas.bigFont, i70, 52, 17);
                    } else if (this.rivals[this.raceIndex].kind == 4) {
                        canvas.drawText(graphics, 130, canvas.bigFont, i70, 34, 17);
                    } else if (canvas.profile.hasBeaten(this.raceOrder[this.raceIndex])) {
                        canvas.drawText(graphics, 135, canvas.bigFont, i70, 52, 17);
                    }
                    // The rival's five car values are listed with the same label ids as the
                    // player's stats.
                    int i73 = width4 - 30;
                    int i74 = width4 + 20;
                    CarInfo carInfo2 = this.rivals[this.raceIndex].secondaryTarget;
                    canvas.drawText(graphics, 19, canvas.smallFont, i73, 116, 20);
                    canvas.smallFont.drawString(graphics, Integer.toString(carInfo2.topSpeed), i74, 116, 20);
                    canvas.drawText(graphics, 20, canvas.smallFont, i73, 136, 20);
                    canvas.smallFont.drawString(graphics, Integer.toString(carInfo2.handling), i74, 136, 20);
                    canvas.drawText(graphics, 21, canvas.smallFont, i73, 156, 20);
                    canvas.smallFont.drawString(graphics, Integer.toString(carInfo2.acceleration), i74, 156, 20);
                    canvas.drawText(graphics, 22, canvas.smallFont, i73, 176, 20);
                    canvas.smallFont.drawString(graphics, Integer.toString(carInfo2.braking), i74, 176, 20);
                    canvas.drawText(graphics, 23, canvas.smallFont, i73, 196, 20);
                    canvas.smallFont.drawString(graphics, Integer.toString(carInfo2.grip), i74, 196, 20);
                    canvas.drawText(graphics, 136, canvas.smallFont, 25, 219, 20);
                    canvas.drawText(graphics, 125, canvas.smallFont, 112, 219, 20);
                    canvas.drawText(graphics, 137, canvas.smallFont, 25, 239, 20);
                    canvas.smallFont.drawString(graphics, Integer.toString(this.rivals[this.raceIndex].total), 92, 241, 20);
                    canvas.drawText(graphics, 138, canvas.smallFont, 25, 259, 20);
                    // The prize number follows the currency text 38, offset by that text's width
                    // plus 3.
                    int a5 = canvas.smallFont.getStringWidth(canvas.getString(38));
                    canvas.drawText(graphics, 38, canvas.smallFont, 77, 259, 20);
                    canvas.smallFont.drawString(graphics, Integer.toString(this.rivals[this.raceIndex].prize), 77 + a5 + 3, 261, 20);
                    // The rival's rank is shown only in ranked mode outside defense mode.
                    if (canvas.profile.rankedMode && !canvas.profile.defenseMode) {
                        canvas.drawText(graphics, 32, canvas.smallFont, 25, 279, 20);
                        canvas.smallFont.drawString(graphics, Integer.toString(this.rivals[this.raceIndex].rank), 77, 279, 20);
                    }
                    break;
                }
                default:
                    break;
            }
            if (i2 == 13 || i2 == 27 || i2 == 31) {
                canvas.drawDialogLines(graphics, '\0', 180, 101, (String[]) null, -1, -1);
            }
            canvas.drawControls(graphics);
        } catch (Exception e2) {
        }
    }

    /**
     * Draws the main menu: a framed 3D preview of the player car on the left, the four menuItems
     * with a highlight at menuCursor, and the profile summary and stats on the right. The 3D box
     * size comes from render3D's fixed viewport for menu-style states, so this method only looks
     * right in states 2, 9, 27 and 31.
     */
    public final void paintMenu(Graphics graphics) {
        try {
            GameCanvas canvas = GameCanvas.getInstance();
            GameCanvas.sceneRef.drawFrame(graphics, 1, 0, 0, 0);
            int b2 = GameCanvas.sceneRef.getFrameHeight(25, 0) >> 1;
            graphics.setColor(2507344);
            graphics.fillRect(8, 260, 120, 22);
            graphics.setColor(7375500);
            graphics.drawRect(8, 260, 120, 22);
            graphics.setColor(8169128);
            graphics.drawRect(9, 261, 118, 20);
            graphics.setColor(7375500);
            graphics.drawRect(10, 262, 116, 18);
            graphics.setColor(8169128);
            graphics.drawRect(8, 48, 120, 197);
            graphics.setColor(394772);
            graphics.fillRect(9, 49, 119, 196);
            render3D(graphics);
            canvas.drawText(graphics, 119, canvas.bigFont, 14, 7, 20);
            // Two bars 3 pixels apart mark menu row menuCursor; rows are 18 pixels apart starting
            // at y 48.
            canvas.drawHighlight(graphics, 141, 48 + (this.menuCursor * 18), (canvas.getWidth() - 141) + 5, 0);
            canvas.drawHighlight(graphics, 141, 48 + (this.menuCursor * 18) + 3, (canvas.getWidth() - 141) + 5, 0);
            for (int i5 = 0; i5 < menuItems.length; i5++) {
                canvas.drawText(graphics, menuItems[i5], canvas.smallFont, 144, 48 + (18 * i5) + b2 + 4, 6);
            }
            // The rank is shown only in ranked mode and only while it is at most one past the
            // roster size; otherwise text 33 is shown.
            if (canvas.profile.rankedMode && canvas.profile.rank <= GameCanvas.roster.size() + 1) {
                String str = new StringBuffer(String.valueOf(canvas.getString(32))).append(" ").append(canvas.profile.rank).toString();
                canvas.smallFont.drawString(graphics, str, 144, 300, 36);
            } else {
                canvas.drawText(graphics, 33, canvas.smallFont, 144, 300, 36);
            }
            int i6 = canvas.profile.score;
            // The score is capped at 9999999 so the line keeps a bounded width.
            if (i6 > 9999999) {
                i6 = 9999999;
            }
            String str = new StringBuffer(String.valueOf(canvas.getString(77))).append(":").append(canvas.getString(38)).append(i6).toString();
            canvas.smallFont.drawString(graphics, str, 144, 282, 36);
            int wins = canvas.profile.gold;
            int losses = canvas.profile.ammo;
            int knockouts = canvas.profile.medals;
            // Builds the line gold-ammo-0, then medals capped at gold, then "KO". For example,
            // gold 12, ammo 3 and medals 15 give "12-3-0 12 KO".
            if (knockouts > wins) {
                knockouts = wins;
            }
            String record = new StringBuffer().append(wins).append("-").append(losses).append("-").append(0).append(" ").append(knockouts).append(" ").append("KO").toString();
            canvas.smallFont.drawString(graphics, record, 144, 264, 36);
            int i11 = 128;
            if (!canvas.profile.defenseMode && !canvas.profile.freeMode) {
                if (canvas.profile.rankedMode) {
                    i11 = 129;
                }
            } else {
                i11 = 130;
            }
            canvas.drawText(graphics, i11, canvas.smallFont, 144, 246, 36);
            // The car description is centred under the 3D box at x 68, the middle of the box's 8
            // to 128 span.
            canvas.smallFont.drawString(graphics, this.playerCar.getDescription(), 68, 271, 3);
            int[] iArr = {canvas.profile.attack, canvas.profile.defense, canvas.profile.luck, canvas.profile.stamina, canvas.profile.speed};
            for (int i12 = 0; i12 < 5; i12++) {
                canvas.drawText(graphics, this.statLabels[i12], canvas.smallFont, 144, 125 + (i12 * 18), 20);
                // Each stat value is right-aligned at x 204, with text 37 placed just after it.
                canvas.drawText(graphics, 37, canvas.smallFont, 204 + canvas.smallFont.spacing, 125 + (i12 * 18), 20);
                canvas.smallFont.drawString(graphics, Integer.toString(iArr[i12]), 204, 125 + (i12 * 18), 24);
            }
        } catch (Exception e2) {
        }
    }

    @Override // GameLoop
    public final void handleKey(int i2, int i3) {
        if (GameCanvas.getInstance().locked) {
            return;
        }
        boolean z = i2 == 524288;
        if (i3 == 64) {
            GameCanvas.getInstance().showPanel();
            return;
        }
        switch (this.state) {
            case 0:
                // Left (mask 32784) steps the current row's tier back with wrap-around: (t + 6 -
                // 1) % 6 turns 0 into 5. Right (mask 65600) steps forward, turning 5 into 0.
                // Either way the car is rebuilt five updates later through repeatPending and
                // raceDelay.
                if ((i2 & 32784) > 0) {
                    switch (this.menuRow) {
                        case 0:
                            this.tierRow0 = (this.tierRow0 + 6 - 1) % 6;
                            break;
                        case 1:
                            this.tierRow1 = (this.tierRow1 + 6 - 1) % 6;
                            break;
                        case 2:
                            this.tierRow2 = (this.tierRow2 + 6 - 1) % 6;
                            break;
                        case 3:
                            this.tierRow3 = (this.tierRow3 + 6 - 1) % 6;
                            break;
                        default:
                            break;
                    }
                    this.repeatPending = true;
                    this.raceDelay = 5;
                    GameCanvas.getInstance().consumeKey(32784);
                    break;
                }
                if ((i2 & 65600) > 0) {
                    switch (this.menuRow) {
                        case 0:
                            this.tierRow0 = (this.tierRow0 + 1) % 6;
                            break;
                        case 1:
                            this.tierRow1 = (this.tierRow1 + 1) % 6;
                            break;
                        case 2:
                            this.tierRow2 = (this.tierRow2 + 1) % 6;
                            break;
                        case 3:
                            this.tierRow3 = (this.tierRow3 + 1) % 6;
                            break;
                        default:
                            break;
                    }
                    this.repeatPending = true;
                    this.raceDelay = 5;
                    GameCanvas.getInstance().consumeKey(65600);
                    break;
                }
                if ((i2 & 8196) > 0) {
                    // Up uses (row + 4) % 5 and maps the unused row 4 to 3, so moving up from row
                    // 0 wraps to row 3; down maps row 4 to 0, so moving down from row 3 wraps to
                    // row 0.
                    this.menuRow = (this.menuRow + 5 - 1) % 5;
                    if (this.menuRow == 4) {
                        this.menuRow = 3;
                    }
                    GameCanvas.getInstance().consumeKey(8196);
                    break;
                }
                if ((i2 & 16640) > 0) {
                    this.menuRow = (this.menuRow + 1) % 5;
                    if (this.menuRow == 4) {
                        this.menuRow = 0;
                    }
                    GameCanvas.getInstance().consumeKey(16640);
                    break;
                }
                // Action 2 goes on to stat allocation; action 8 goes back to the name screen.
                if (i3 == 2) {
                    if (this.state == 0) {
                        setScreen(1);
                    }
                    break;
                }
                if (i3 == 8) {
                    z = false;
                    if (this.state == 0) {
                        setScreen(15);
                    }
                }
                break;
            case 1:
                // Arrow keys adjust stats before the action code is checked. Action 2 opens the
                // screen 13 confirmation dialog and action 8 returns to appearance editing.
                handleStatKeys(i2);
                if (i3 == 2) {
                    setScreen(13);
                    break;
                }
                if (i3 == 8) {
                    z = false;
                    if (this.state == 1) {
                        setScreen(0);
                        break;
                    }
                    setScreen(2);
                }
                break;
            case 2:
                // Up and down wrap menuCursor over the four entries; the key bits are consumed so
                // they do not repeat.
                if ((i2 & 8196) > 0) {
                    if (--this.menuCursor < 0) {
                        this.menuCursor = menuItems.length - 1;
                    }
                    GameCanvas.getInstance().consumeKey(8196);
                    break;
                }
                if ((i2 & 16640) > 0) {
                    if (++this.menuCursor >= menuItems.length) {
                        this.menuCursor = 0;
                    }
                    GameCanvas.getInstance().consumeKey(16640);
                    break;
                }
                // The entry is chosen by key bit 4096 or 32, or by action 4.
                if ((i2 & 4096) <= 0 && (i2 & 32) <= 0 && i3 != 4) {
                    break;
                }
                // Every entry but 104 moves through a fade to nextScreen. Entry 102 first sets the
                // loader with prepareFight and leaves through screen 16 with page 1 and no target;
                // entry 104 opens the screen 27 dialog at once over the menu.
                switch (menuItems[this.menuCursor]) {
                    case 102:
                        prepareFight();
                        this.dialogPage = 1;
                        this.dialogTarget = -1;
                        this.nextScreen = 16;
                        GameCanvas.getInstance().startTransition(0, 8, 66);
                        break;
                    case 103:
                        this.nextScreen = 4;
                        GameCanvas.getInstance().startTransition(0, 8, 66);
                        break;
                    case 104:
                        setScreen(27);
                        break;
                    case 105:
                        this.nextScreen = 14;
                        GameCanvas.getInstance().startTransition(0, 8, 66);
                        break;
                    case 107:
                        this.nextScreen = 23;
                        GameCanvas.getInstance().startTransition(0, 8, 66);
                        break;
                    case 108:
                        this.nextScreen = 7;
                        GameCanvas.getInstance().startTransition(0, 8, 66);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                // Action 1024 or 8 returns to the menu through a fade; setScreen gives screens 4
                // and 14 soft key 1024 to match.
                if (i3 != 1024 && i3 != 8) {
                    break;
                }
                z = false;
                this.nextScreen = 2;
                GameCanvas.getInstance().startTransition(0, 8, 66);
                break;
            case 7:
                handleStatKeys(i2);
                // State 7 confirms with key bit 4096 or 32 or action 2, but only once allocation
                // is finished, using the same test as update's soft key.
                if ((i2 & 4096) <= 0 && (i2 & 32) <= 0 && i3 != 2) {
                    break;
                }
                if (this.points <= 0 || GameCanvas.getInstance().profile.attack + this.pendingStats[0] >= 100 && GameCanvas.getInstance().profile.defense + this.pendingStats[1] >= 100 && GameCanvas.getInstance().profile.luck + this.pendingStats[2] >= 100 && GameCanvas.getInstance().profile.stamina + this.pendingStats[3] >= 100 && GameCanvas.getInstance().profile.speed + this.pendingStats[4] >= 100) {
                    // Adds the pending points to the profile, saves it and clears the pending
                    // points as one block under this object's lock. Menu slot 0 then returns to
                    // 107 before the fade back to the menu.
                    synchronized (this) {
                        GameCanvas.getInstance().profile.addBonus(this.pendingStats[0], this.pendingStats[1], this.pendingStats[2], this.pendingStats[3], this.pendingStats[4]);
                        GameCanvas.getInstance().profile.save();
                        GameCanvas.getInstance().profile.resetSelection();
                        this.pendingStats[0] = 0;
                        this.pendingStats[1] = 0;
                        this.pendingStats[2] = 0;
                        this.pendingStats[3] = 0;
                        this.pendingStats[4] = 0;
                    }
                    menuItems[0] = 107;
                    this.nextScreen = 2;
                    GameCanvas.getInstance().startTransition(0, 8, 66);
                }
                GameCanvas.getInstance().profile.save();
                break;
            case 9:
                // In the dialog state, action 16 only clears input; action 32, 8 or 4096 closes
                // the dialog back to the menu.
                if (i3 == 16) {
                    GameCanvas.getInstance().clearKeys();
                    GameCanvas.getInstance().clearActionState();
                    break;
                }
                if (i3 != 32 && i3 != 8 && i3 != 4096) {
                    break;
                }
                z = false;
                setScreen(2);
                GameCanvas.getInstance().clearKeys();
                GameCanvas.getInstance().clearActionState();
                break;
            case 13:
            case 27:
            case 31:
                if (i3 == 16) {
                    // Accepting screen 13 writes the new career to the profile: stats from
                    // pendingStats, the four tiers and the trimmed name. The name is copied
                    // character by character, with the rest of the array filled with '\0' and
                    // slots set to the name length. buildLadder runs again before selectRivals,
                    // because the rivals are taken from the fresh ladder.
                    if (this.state == 13) {
                        GameCanvas.getInstance().profile.setup(this.pendingStats[0], this.pendingStats[1], this.pendingStats[2], this.pendingStats[3], this.pendingStats[4], this.tierRow0, this.tierRow1, this.tierRow2, this.tierRow3, 999);
                        this.playerName = this.playerName.trim();
                        GameCanvas.getInstance().profile.slots = this.playerName.length();
                        for (int i4 = 0; i4 < this.playerName.length(); i4++) {
                            GameCanvas.getInstance().profile.playerName[i4] = this.playerName.charAt(i4);
                        }
                        for (int length = this.playerName.length(); length < GameCanvas.getInstance().profile.playerName.length; length++) {
                            GameCanvas.getInstance().profile.playerName[length] = '\0';
                        }
                        GameCanvas.getInstance().profile.save();
                        menuItems[0] = 107;
                        buildLadder();
                        selectRivals();
                        this.nextScreen = 2;
                        GameCanvas.getInstance().startTransition(0, 8, 66);
                    } else if (this.state == 27) {
                        // Accepting screen 27 restarts the career from the name screen; accepting
                        // screen 31 opens screen 12.
                        startNewCareer();
                    } else if (this.state == 31) {
                        setScreen(12);
                    }
                    GameCanvas.getInstance().clearKeys();
                    GameCanvas.getInstance().consumeKey(32 | 4096);
                    break;
                }
                if (i3 != 32 && i3 != 8) {
                    // Any of the up or down bits toggles optionIndex between 0 and 1, and all four
                    // bits are consumed together as 24836.
                    if ((i2 & 8192) <= 0 && (i2 & 4) <= 0 && (i2 & 16384) <= 0 && (i2 & 256) <= 0) {
                        break;
                    }
                    this.optionIndex = (this.optionIndex + 1) % 2;
                    GameCanvas.getInstance().consumeKey(24836);
                    break;
                }
                z = false;
                // Cancelling screen 13 goes back to stat allocation; cancelling screen 27 or 31
                // returns to the menu.
                if (this.state == 13) {
                    setScreen(1);
                } else if (this.state != 27 && this.state != 31) {
                    setScreen(12);
                } else {
                    setScreen(2);
                }
                GameCanvas.getInstance().clearKeys();
                GameCanvas.getInstance().consumeKey(32 | 4096);
                GameCanvas.getInstance().clearActionState();
                break;
            case 14:
                if (i3 != 1024 && i3 != 8) {
                    break;
                }
                z = false;
                this.nextScreen = 2;
                GameCanvas.getInstance().startTransition(0, 8, 66);
                break;
            case 15:
                // name entry grid: 0-26 letters and space, 27 clear, 28 delete
                if ((i2 & (4096 | 32)) != 0) {
                    // Clear empties the name and hides soft key 2. Delete removes one character
                    // and hides the key once the name is empty.
                    if (this.nameCursor == 27) {
                        this.playerName = "";
                        GameCanvas.getInstance().setSoftKey(-1, 64);
                    } else if (this.nameCursor == 28) {
                        if (this.playerName.length() > 0) {
                            this.playerName = this.playerName.substring(0, this.playerName.length() - 1);
                        }
                        if (this.playerName.length() == 0) {
                            GameCanvas.getInstance().setSoftKey(-1, 64);
                        }
                    } else if (this.nameCursor == 26 && this.playerName.length() <= 0) {
                        GameCanvas.getInstance().consumeKey(4096 | i2 & 32);
                    } else if (this.playerName.length() < 10) {
                        String str = this.playerName;
                        this.playerName = new StringBuffer(String.valueOf(str)).append(alphabet[this.nameCursor]).toString();
                        GameCanvas.getInstance().setSoftKey(2, 64);
                        if (this.playerName.length() >= 10) {
                            this.playerName = this.playerName.substring(0, 10);
                        }
                    }
                    GameCanvas.getInstance().consumeKey(4096 | i2 & 32);
                    break;
                }
                // Key 524288 deletes the last character and clears z so the panel stays closed.
                // When the name is already empty this branch is skipped, z stays true and the
                // panel opens.
                if ((i2 & 524288) != 0 && this.playerName.length() > 0) {
                    z = false;
                    this.playerName = this.playerName.substring(0, this.playerName.length() - 1);
                    if (this.playerName.length() == 0) {
                        GameCanvas.getInstance().setSoftKey(-1, 64);
                    }
                    GameCanvas.getInstance().consumeKey(524288);
                    GameCanvas.getInstance().clearKeys();
                    break;
                }
                // Left and right step one cell and stop at 0 and 28 instead of wrapping.
                if ((i2 & 32784) != 0) {
                    this.nameCursor--;
                    if (this.nameCursor < 0) {
                        this.nameCursor = 0;
                    }
                    GameCanvas.getInstance().consumeKey(32784);
                    break;
                }
                if ((i2 & 65600) != 0) {
                    this.nameCursor++;
                    if (this.nameCursor > 28) {
                        this.nameCursor = 28;
                    }
                    GameCanvas.getInstance().consumeKey(65600);
                    break;
                }
                if ((i2 & 8196) != 0) {
                    // Up moves back one row of 9 only if that stays at or above 0; for example,
                    // cell 27 goes to 18 and cell 28 to 19.
                    if (this.nameCursor - 9 >= 0) {
                        this.nameCursor -= 9;
                    }
                    GameCanvas.getInstance().consumeKey(8196);
                    break;
                }
                if ((i2 & 16640) != 0) {
                    // Down moves one row of 9 while the result stays within the letters 0 to 26.
                    // Otherwise clear (27) goes to delete (28) and any other cell goes to clear.
                    // For example, 18 + 9 = 27 is past 26, so cell 18 goes to 27, and down from 28
                    // also goes to 27.
                    if (this.nameCursor + 9 <= 26) {
                        this.nameCursor += 9;
                    } else if (this.nameCursor == 27) {
                        this.nameCursor = 28;
                    } else {
                        this.nameCursor = 27;
                    }
                    GameCanvas.getInstance().consumeKey(16640);
                    break;
                }
                // Action 2 moves on to appearance editing with the typed name.
                if (i3 == 2) {
                    setScreen(0);
                    break;
                }
                // Cancelling restores the four tiers saved in the profile, rebuilds the car with
                // them and returns to the menu.
                if (i3 == 8) {
                    z = false;
                    this.tierRow0 = GameCanvas.getInstance().profile.startX;
                    this.tierRow1 = GameCanvas.getInstance().profile.startY;
                    this.tierRow2 = GameCanvas.getInstance().profile.endX;
                    this.tierRow3 = GameCanvas.getInstance().profile.endY;
                    applyAppearance();
                    setScreen(2);
                }
                break;
            case 23: {
                boolean z2 = false;
                // Selecting a rival turns menu slot 0 from 107 to 102 and calls prepareFight; if
                // profile.moving is still false at that point, the loader comes from
                // rivals[raceIndex]. Only after that are moving and selected set from raceOrder,
                // so the next prepareFight reads the same opponent through ladder.
                if ((i2 & 4096) <= 0 && (i2 & 32) <= 0 && i3 != 4) {
                    if (i3 == 8) {
                        z = false;
                        setScreen(2);
                        GameCanvas.getInstance().clearKeys();
                    } else if (this.rivals.length > 1) {
                        // Left and right wrap raceIndex over the rivals, and only when there is
                        // more than one.
                        if ((i2 & 32768) <= 0 && (i2 & 16) <= 0) {
                            if ((i2 & 65536) > 0 || (i2 & 64) > 0) {
                                if (++this.raceIndex >= this.rivals.length) {
                                    this.raceIndex = 0;
                                }
                                z2 = true;
                                GameCanvas.getInstance().consumeKey(65600);
                            }
                        } else {
                            if (--this.raceIndex < 0) {
                                this.raceIndex = this.rivals.length - 1;
                            }
                            z2 = true;
                            GameCanvas.getInstance().consumeKey(32784);
                        }
                    }
                } else {
                    if (menuItems[0] == 107) {
                        menuItems[0] = 102;
                    }
                    prepareFight();
                    GameCanvas.getInstance().profile.moving = true;
                    GameCanvas.getInstance().profile.selected = this.raceOrder[this.raceIndex];
                    GameCanvas.getInstance().consumeKey(4128);
                    GameCanvas.getInstance().clearKeys();
                    setScreen(2);
                }
                // After a rival change the old preview is dropped and update waits 10 frames
                // before loading the new one.
                if (z2) {
                    this.raceView = null;
                    this.raceDelay = 10;
                }
                break;
            }
            default:
                break;
        }
        if (z) {
            GameCanvas.getInstance().showPanel();
        }
    }

    @Override // GameLoop
    public final void onKey(int i2) {
        setScreen(i2);
    }

    public final void setScreen(int i2) {
        // Resets scene animations and, when leaving screen 23, the camera effects. It then runs
        // the setup for screen i2 and records it as the state; screens 7 (when the profile is not
        // ready), 12 and 16 return early instead.
        GameCanvas.sceneRef.reset();
        switch (this.state) {
            case 23:
                this.effects.reset();
                break;
            default:
                break;
        }
        switch (i2) {
            case 0:
                // menuRow is set to 0 first, so the camera goes straight to row 0's position and
                // target. The car is rebuilt at once with the current tiers and any delayed
                // rebuild is cancelled.
                GameCanvas.sceneRef.startAnimation(2, true, true);
                this.menuRow = 0;
                if (i2 == 0) {
                    this.effects.setTarget(this.cameraPositions[this.menuRow][0], this.cameraPositions[this.menuRow][1], this.cameraPositions[this.menuRow][2], this.cameraTargets[this.menuRow][0], this.cameraTargets[this.menuRow][1], this.cameraTargets[this.menuRow][2]);
                } else {
                    this.effects.moveTo(this.cameraPositions[this.menuRow][0], this.cameraPositions[this.menuRow][1], this.cameraPositions[this.menuRow][2], this.cameraTargets[this.menuRow][0], this.cameraTargets[this.menuRow][1], this.cameraTargets[this.menuRow][2], 250L, 250L);
                }
                if (this.carScene != null) {
                    this.carScene.setActive(true);
                }
                applyAppearance();
                this.repeatPending = false;
                this.raceDelay = 0;
                GameCanvas.getInstance().setSoftKey(2, 64);
                break;
            case 1:
                // A new career has 135 points and a per-stat limit of 30, and starts with all
                // pending points at zero; soft key 2 stays hidden until update sees allocation
                // finished.
                this.effects.moveTo(this.statsCamera[0], this.statsCamera[1], this.statsCamera[2], this.statsCamera[3], this.statsCamera[4], this.statsCamera[5], 250L, 250L);
                if (this.carScene != null) {
                    this.carScene.setActive(true);
                }
                applyAppearance();
                for (int i3 = 0; i3 < 5; i3++) {
                    this.pendingStats[i3] = 0;
                }
                this.statCursor = 0;
                this.points = (short) 135;
                this.pointsCap = (short) 135;
                this.statLimit = (short) 30;
                GameCanvas.getInstance().setSoftKey(-1, 64);
                break;
            case 2:
                // Opening the menu puts the cursor back at the top and reapplies the profile to
                // the player car, so the menu preview shows the saved appearance rather than an
                // unconfirmed one.
                this.effects.setTarget(-262144, 393216, 589824, 0, 393216, 0);
                this.menuCursor = 0;
                if (this.carScene != null) {
                    this.carScene.setActive(true);
                }
                GameCanvas.getInstance().profile.applyTo(this.playerCar);
                GameCanvas.getInstance().setSoftKey(4, 64);
                break;
            case 4:
            case 14:
                GameCanvas.getInstance().setSoftKey(1024, 64);
                break;
            case 7:
                this.statCursor = 0;
                // A ready profile gets a level-up with 10 points and a per-stat limit of 10.
                // Otherwise the fight flags are cleared, menu slot 0 returns to 107 and the menu
                // opens; the nested setScreen call sets the state, so this call returns without
                // setting it again.
                if (GameCanvas.getInstance().profile.ready) {
                    this.effects.setTarget(this.statsCamera[0], this.statsCamera[1], this.statsCamera[2], this.statsCamera[3], this.statsCamera[4], this.statsCamera[5]);
                    for (int i5 = 0; i5 < 5; i5++) {
                        this.pendingStats[i5] = 0;
                    }
                    this.pointsCap = (short) 10;
                    this.points = this.pointsCap;
                    this.statLimit = (short) 10;
                    if (this.carScene != null) {
                        this.carScene.setActive(true);
                    }
                    GameCanvas.getInstance().setSoftKey(2, 64);
                    break;
                }
                GameCanvas.getInstance().profile.moving = false;
                GameCanvas.getInstance().profile.attacking = false;
                menuItems[0] = 107;
                setScreen(2);
                return;
            case 9:
                GameCanvas.getInstance().setSoftKey(-1, 32);
                GameCanvas.getInstance().wrapStringId(25, GameCanvas.getInstance().smallFont, 106);
                break;
            case 12:
                GameCanvas.getInstance().profile.save();
                // Switches away through screen 16. Later code is skipped, so state keeps its
                // current value.
                this.dialogPage = 0;
                this.dialogTarget = 7;
                this.nextScreen = 16;
                GameCanvas.getInstance().startTransition(0, 8, 66);
                this.lastTime = 0L;
                GameCanvas.getInstance().clearActionState();
                GameCanvas.getInstance().clearKeys();
                return;
            case 13:
                // The dialog text depends on whether the profile is already configured; both
                // variants are wrapped to 166 pixels in smallFont.
                if (GameCanvas.getInstance().profile.configured) {
                    GameCanvas.getInstance().wrapStringId(72, GameCanvas.getInstance().smallFont, 166);
                } else {
                    GameCanvas.getInstance().wrapStringId(31, GameCanvas.getInstance().smallFont, 166);
                }
                GameCanvas.getInstance().setSoftKey(16, 32);
                this.optionIndex = 0;
                break;
            case 15:
                // Restarts the cursor, button and caret animations, starts the cursor on 'A' and
                // hides the 3D car. Soft key 2 shows only if there is a name to keep; that name is
                // trimmed first.
                GameCanvas.sceneRef.startAnimation(2, true, true);
                GameCanvas.sceneRef.startAnimation(5, true, true);
                GameCanvas.sceneRef.startAnimation(4, true, true);
                GameCanvas.sceneRef.startAnimation(7, true, true);
                this.nameCursor = (byte) 0;
                if (this.carScene != null) {
                    this.carScene.setActive(false);
                }
                if (this.playerName.length() > 0) {
                    this.playerName = this.playerName.trim();
                    GameCanvas.getInstance().setSoftKey(2, 64);
                    break;
                }
                GameCanvas.getInstance().setSoftKey(-1, 64);
                break;
            case 16:
                // Screen 16 hands control to another screen and returns without setting state
                // here.
                if (this.dialogTarget != -1) {
                    GameCanvas.getInstance().setScene(this.dialogPage, this.dialogTarget);
                    this.dialogTarget = -1;
                    return;
                }
                GameCanvas.getInstance().setScene(this.dialogPage, -1);
                return;
            case 23:
                // Rivals are chosen afresh on each visit, and with raceDelay 0 the first preview
                // loads on the next update. render reads rivals[raceIndex] at once, so
                // selectRivals must leave at least one entry.
                selectRivals();
                this.raceIndex = 0;
                this.raceView = null;
                this.raceDelay = 0;
                GameCanvas.getInstance().setSoftKey(4, 64);
                break;
            case 27:
                GameCanvas.getInstance().wrapStringId(109, GameCanvas.getInstance().smallFont, 166);
                GameCanvas.getInstance().setSoftKey(16, 32);
                break;
            case 31:
                GameCanvas.getInstance().wrapStringId(110, GameCanvas.getInstance().smallFont, 166);
                GameCanvas.getInstance().setSoftKey(16, 32);
                break;
            default:
                break;
        }
        // The state changes only after the setup above, so every setup branch still sees the
        // previous state. Input and timing state are cleared so no key carries over into the new
        // screen.
        this.state = i2;
        this.lastTime = 0L;
        GameCanvas.getInstance().clearActionState();
        GameCanvas.getInstance().clearKeys();
        GameCanvas.setBusy(false);
    }

    // column 0: won, 1: total, 2: extra, 3: lost, 4: win percentage, 5: loss percentage, 6: sum of extras
    private int recordValue(int i2, int i3) {
        // Columns 0 to 5 need a row 0..5 and read stats[row][0] as won, [1] as total and [2] as
        // extra. Percentages use integer division and give 0 for a zero total; for example, 7 won
        // of 9 total gives 700 / 9 = 77. Any other row supports only column 6, and everything else
        // returns -1.
        if (i2 >= 0 && i2 < 6) {
            int i4 = GameCanvas.getInstance().profile.stats[i2][1];
            int i5 = GameCanvas.getInstance().profile.stats[i2][0];
            int i6 = GameCanvas.getInstance().profile.stats[i2][2];
            switch (i3) {
                case 0:
                    return i5;
                case 1:
                    return i4;
                case 2:
                    return i6;
                case 3:
                    return i4 - i5;
                case 4:
                    if (i4 == 0) {
                        return 0;
                    }
                    return (i5 * 100) / i4;
                case 5:
                    if (i4 == 0) {
                        return 0;
                    }
                    return ((i4 - i5) * 100) / i4;
                default:
                    return -1;
            }
        }
        switch (i3) {
            case 6: {
                int i7 = 0;
                for (int i8 = 0; i8 < 6; i8++) {
                    i7 += GameCanvas.getInstance().profile.stats[i8][2];
                }
                return i7;
            }
            default:
                return -1;
        }
    }

    /**
     * Prize by position: 0 gives 500000, 1 to 2 give 25000, 3 to 9 give 15000, 10 to 14 give 6000,
     * and anything larger, including every roster index from 16 upward, gives 1000.
     */
    private final int prizeMoney(int i2) {
        if (i2 == 0) {
            return 500000;
        }
        if (i2 < 3) {
            return 25000;
        }
        if (i2 <= 9) {
            return 15000;
        }
        if (i2 <= 14) {
            return 6000;
        }
        return 1000;
    }

    public final void applyAppearance() {
        // Rebuilds the preview car from a copy of the player car with the four chosen tiers, so
        // playerCar itself keeps the saved slots until the profile is updated. It uses carScene
        // without a null check, so it needs the scene created by initialize.
        CarInfo carInfo = this.playerCar.copy();
        carInfo.slotA = (byte) this.tierRow0;
        carInfo.slotB = (byte) this.tierRow1;
        carInfo.slotC = (byte) this.tierRow2;
        carInfo.slotD = (byte) this.tierRow3;
        this.carScene.prepare(10, carInfo);
    }

    private void handleStatKeys(int i2) {
        // Handles arrows on the stat screens. Left lowers and right raises the stat at statCursor,
        // each limited by cooldown; up and down move the cursor within 0..4. A fresh press arms a
        // 500 ms hold timer, and after that the step grows from 1 to 10.
        int i3 = 1;
        // holding a key for a while switches to steps of ten
        if (this.keyHeld) {
            if ((this.heldKey & i2) == 0) {
                this.keyHeld = false;
            } else if (this.holdTimer < 0) {
                i3 = 10;
            }
        }
        if ((i2 & 32784) > 0) {
            // A new key, or one pressed after release, restarts the hold timer; if the same key is
            // still down it keeps running.
            if (!this.keyHeld || (this.heldKey & i2) == 0) {
                this.heldKey = i2;
                this.keyHeld = true;
                this.holdTimer = (short) 500;
            }
            if (this.cooldown <= 0) {
                this.cooldown = (short) 100;
                AnimationPlayer animationPlayer = this.arrows[this.statCursor * 2];
                // Lowering needs pending points on that stat, so a stat never drops below its
                // value before this screen; the left arrow then plays its press animation once.
                if (this.pendingStats[this.statCursor] > 0) {
                    adjustStat(this.statCursor, i3, false, this.statLimit, this.pointsCap);
                    AnimationPlayer.setSequence(animationPlayer, 15, true, false);
                    return;
                }
            }
        } else if ((i2 & 65600) > 0) {
            if (!this.keyHeld || (this.heldKey & i2) == 0) {
                this.heldKey = i2;
                this.keyHeld = true;
                this.holdTimer = (short) 500;
            }
            if (this.cooldown <= 0) {
                this.cooldown = (short) 100;
                // Raising needs points left and room under statLimit; adjustStat then clips the
                // step further.
                if (this.points > 0) {
                    AnimationPlayer animationPlayer2 = this.arrows[(this.statCursor * 2) + 1];
                    if (this.statLimit > this.pendingStats[this.statCursor]) {
                        adjustStat(this.statCursor, i3, true, this.statLimit, this.pointsCap);
                        AnimationPlayer.setSequence(animationPlayer2, 17, true, false);
                        return;
                    }
                }
            }
        } else {
            // Up and down clamp statCursor at 0 and 4 instead of wrapping.
            if ((i2 & 8196) > 0) {
                this.statCursor--;
                if (this.statCursor < 0) {
                    this.statCursor = (byte) 0;
                }
                GameCanvas.getInstance().consumeKey(8196);
                return;
            }
            if ((i2 & 16640) > 0) {
                this.statCursor++;
                if (4 < this.statCursor) {
                    this.statCursor = (byte) 4;
                }
                GameCanvas.getInstance().consumeKey(16640);
            }
        }
    }

    private void adjustStat(int i2, int i3, boolean z, short s2, short s3) {
        // Moves points between the pool and pendingStats[i2]. z chooses raising or lowering, i3 is
        // the requested step, s2 the per-stat limit and s3 the pool cap. Indexes outside 0..4 do
        // nothing.
        if (i2 < 0 || i2 >= 5) {
            return;
        }
        int i4 = i3;
        if (z) {
            short s4 = s2;
            int i5 = 0;
            // On the level-up screen the limit is lowered so that the profile value plus the
            // pending points never passes 100; on a new career the base is 0. For example, attack
            // 95 with limit 10 leaves room for 5.
            if (this.state == 7) {
                switch (i2) {
                    case 0:
                        i5 = GameCanvas.getInstance().profile.attack;
                        break;
                    case 1:
                        i5 = GameCanvas.getInstance().profile.defense;
                        break;
                    case 2:
                        i5 = GameCanvas.getInstance().profile.luck;
                        break;
                    case 3:
                        i5 = GameCanvas.getInstance().profile.stamina;
                        break;
                    case 4:
                        i5 = GameCanvas.getInstance().profile.speed;
                        break;
                    default:
                        i5 = 0;
                        break;
                }
            }
            if (i5 + s4 > 100) {
                s4 = (short) (100 - i5);
            }
            // The step is capped by the points left and by the room under the limit. For example,
            // with room 5, pending 3, a step of 10 and 10 points, 13 > 5 gives a step of 2,
            // pending becomes 5 and the points drop to 8.
            if (i4 > this.points) {
                i4 = this.points;
            }
            if (s4 < this.pendingStats[i2] + i4) {
                i4 = s4 - this.pendingStats[i2];
                this.pendingStats[i2] = s4;
            } else {
                this.pendingStats[i2] += i4;
            }
            this.points = (short) (this.points - i4);
            if (this.points < 0) {
                this.points = (short) 0;
                return;
            }
            return;
        }
        // Lowering caps the step so points stay at or under s3 and the pending value does not go
        // below zero. For example, cap 135, points 130, pending 8 and step 10 give a step of 5,
        // leaving pending 3 and points 135.
        if (this.points + i4 > s3) {
            i4 = s3 - this.points;
        }
        if (this.pendingStats[i2] - i4 < 0) {
            i4 = this.pendingStats[i2];
            this.pendingStats[i2] = 0;
        } else {
            this.pendingStats[i2] -= i4;
        }
        this.points = (short) (this.points + i4);
        if (s3 < this.points) {
            this.points = s3;
        }
    }

    public final void startNewCareer() {
        // The roster player's description becomes the starting name when it has at most 10
        // characters, the limit of the name screen; a longer one is replaced by "aaa".
        if (GameCanvas.roster.getPlayer().getDescriptionLength() <= 10) {
            this.playerName = GameCanvas.roster.getPlayer().getDescription();
        } else {
            this.playerName = "aaa";
        }
        // Resets the cursor, the tiers, the points and the pending stats before opening the name
        // screen, from which the flow goes on through appearance, stats and the screen 13 dialog.
        this.menuRow = 0;
        this.tierRow1 = 0;
        this.tierRow0 = 0;
        this.tierRow2 = 0;
        this.tierRow3 = 0;
        this.points = (short) 135;
        for (int i2 = 0; i2 < 5; i2++) {
            this.pendingStats[i2] = 0;
        }
        setScreen(15);
    }

    public final void selectRivals() {
        // Drops the previous order before choosing rivals for the profile's mode; ladder must
        // already be built.
        if (this.raceOrder != null) {
            this.raceOrder = null;
            GameCanvas.setBusy(false);
        }
        // Free mode offers the whole ladder in ladder order.
        if (GameCanvas.getInstance().profile.freeMode) {
            this.rivals = this.ladder;
            this.raceOrder = new int[this.rivals.length];
            for (int i2 = 0; i2 < this.raceOrder.length; i2++) {
                this.raceOrder[i2] = i2;
            }
            return;
        }
        // Defense mode offers one rival: the highest ladder index from 9 down to 0 that the
        // profile has not beaten. If all ten are beaten, rivals[0] is left null and raceOrder[0]
        // stays 0.
        if (GameCanvas.getInstance().profile.defenseMode) {
            this.rivals = new RenderState[1];
            this.raceOrder = new int[1];
            for (int i2 = 9; i2 >= 0; i2--) {
                if (!GameCanvas.getInstance().profile.hasBeaten(i2)) {
                    this.rivals[0] = this.ladder[i2];
                    this.raceOrder[0] = i2;
                    return;
                }
            }
            return;
        }
        if (GameCanvas.getInstance().profile.rankedMode) {
            if (GameCanvas.getInstance().profile.defenseMode) {
                this.rivals = new RenderState[3];
                this.raceOrder = new int[3];
                for (int i4 = 0; i4 < this.rivals.length; i4++) {
                    int i3 = Math.abs(GameCanvas.random.nextInt(6));
                    this.rivals[i4] = this.ladder[i3];
                    this.raceOrder[i4] = i3;
                }
                return;
            }
            // In ranked mode the rivals are the entries directly above the player, up to three.
            // For example, rank 6 gives start index 4 and rivals at ladder 4, 3 and 2 with ranks
            // 5, 4 and 3; rank 1 or 2 gives just ladder 0; rank 4 gives two rivals.
            if (GameCanvas.getInstance().profile.rank > this.ladder.length) {
                GameCanvas.getInstance().profile.rank = this.ladder.length + 1;
            }
            int i5 = GameCanvas.getInstance().profile.rank - 2;
            if (i5 < 0) {
                i5 = 0;
            }
            if (i5 == 2) {
                this.rivals = new RenderState[2];
                this.raceOrder = new int[2];
            } else if (i5 < 2) {
                this.rivals = new RenderState[i5 + 1];
                this.raceOrder = new int[i5 + 1];
            } else {
                this.rivals = new RenderState[3];
                this.raceOrder = new int[3];
            }
            for (int i6 = 0; i6 < this.rivals.length; i6++) {
                int i7 = i5 - i6;
                this.rivals[i6] = this.ladder[i7];
                this.raceOrder[i6] = i7;
            }
            return;
        }
        // The default mode follows the same rule but offers at most two rivals; for example, rank
        // 6 gives ladder 4 and 3.
        if (GameCanvas.getInstance().profile.rank > this.ladder.length) {
            GameCanvas.getInstance().profile.rank = this.ladder.length + 1;
        }
        int i8 = GameCanvas.getInstance().profile.rank - 2;
        if (i8 < 0) {
            i8 = 0;
        }
        if (i8 < 2) {
            this.rivals = new RenderState[i8 + 1];
            this.raceOrder = new int[i8 + 1];
        } else {
            this.rivals = new RenderState[2];
            this.raceOrder = new int[2];
        }
        for (int i9 = 0; i9 < this.rivals.length; i9++) {
            int i10 = i8 - i9;
            this.rivals[i9] = this.ladder[i10];
            this.raceOrder[i9] = i10;
        }
    }

    public final void prepareFight() {
        // Chooses the opponent and stores it as the canvas loader: ladder[profile.selected] when
        // profile.moving is set, otherwise the rival on show. A kind 2 entry in defense mode
        // without free mode is switched on. The player car gets the profile's current settings
        // before it is attached as the primary target.
        GameCanvas.getInstance().stopRequested = true;
        if (GameCanvas.getInstance().profile.moving) {
            if (GameCanvas.getInstance().profile.rankedMode) {
                GameCanvas.getInstance().loader = this.ladder[GameCanvas.getInstance().profile.selected];
            } else {
                GameCanvas.getInstance().loader = this.ladder[GameCanvas.getInstance().profile.selected];
            }
        } else {
            GameCanvas.getInstance().loader = this.rivals[this.raceIndex];
        }
        if (GameCanvas.getInstance().loader.kind == 2 && GameCanvas.getInstance().profile.defenseMode && !GameCanvas.getInstance().profile.freeMode) {
            GameCanvas.getInstance().loader.enabled = true;
        }
        GameCanvas.getInstance().profile.applyTo(this.playerCar);
        CarInfo carInfo = GameCanvas.getInstance().loader.secondaryTarget;
        // keep the opponent's colours distinct from the player's
        if (this.playerCar.slotB == carInfo.slotB) {
            // The opponent's CarInfo is changed in place; for example, both slotB values at 5 move
            // the opponent's to (5 + 1) % 6 = 0.
            carInfo.slotB = (byte) ((carInfo.slotB + 1) % 6);
        }
        if (this.playerCar.slotC == carInfo.slotC) {
            carInfo.slotC = (byte) ((carInfo.slotC + 1) % 6);
        }
        GameCanvas.getInstance().loader.primaryTarget = this.playerCar;
        GameCanvas.getInstance().loader.secondaryTarget = carInfo;
    }

    public static final int ratingBonus(CarInfo carInfo, CarInfo carInfo2) {
        // Compares the integer averages of the five car values. The result is 0 when the second
        // car is weaker; otherwise it is the difference clamped to 10..50. For example, 60 against
        // 65 gives 10, 60 against 90 gives 30, and 60 against 130 gives 50.
        int i2 = (carInfo.topSpeed + carInfo.handling + carInfo.acceleration + carInfo.braking + carInfo.grip) / 5;
        int i3 = (carInfo2.topSpeed + carInfo2.handling + carInfo2.acceleration + carInfo2.braking + carInfo2.grip) / 5;
        if (i3 < i2) {
            return 0;
        }
        if (i3 - i2 > 50) {
            return 50;
        }
        if (i3 - i2 < 10) {
            return 10;
        }
        return i3 - i2;
    }

    public final void buildLadder() {
        // Builds the ladder for the profile's mode. Each entry gets rank i+1, moved up by one once
        // it reaches the player's rank; for example, with the player at rank 3, entries 0, 1 and 2
        // get ranks 1, 2 and 4. Free mode uses every roster driver, defense mode the first 10,
        // ranked mode the first 15, and the default mode roster index 15 onward; ranked mode needs
        // at least 15 drivers and defense mode 10.
        short a2 = GameCanvas.roster.size();
        if (GameCanvas.getInstance().profile.freeMode) {
            this.ladder = new RenderState[a2];
            for (int i3 = 0; i3 < this.ladder.length; i3++) {
                int i4 = i3 + 1;
                if (i4 >= GameCanvas.getInstance().profile.rank) {
                    i4++;
                }
                // The per-entry value passed after the prize falls by 10 per position and stops at
                // 0: 100, 90, ... 10, then 0 from position 10 on.
                int i5 = 100 - (i3 * 10);
                if (i5 < 0) {
                    i5 = 0;
                }
                this.ladder[i3] = new RenderState(2, 10, this.carScene, this.playerCar, this.driverModels[i3], null, this.drivers[i3], i4, prizeMoney(0), ratingBonus(this.playerCar, this.drivers[i3]), false, 0, i5, 10);
            }
            return;
        }
        if (GameCanvas.getInstance().profile.defenseMode) {
            this.ladder = new RenderState[10];
            new CarInfo();
            for (int i7 = 0; i7 < this.ladder.length; i7++) {
                int i8 = i7 + 1;
                if (i8 >= GameCanvas.getInstance().profile.rank) {
                    i8++;
                }
                int i9 = 100 - (i7 * 10);
                if (i9 < 0) {
                    i9 = 0;
                }
                // opponents higher on the ladder get stronger stats, capped at 100
                CarInfo carInfo = this.drivers[i7];
                // The factor is (110 + 10 - i) / 100, from 120% for entry 0 down to 111% for entry
                // 9, applied to the driver's own CarInfo. For example, acceleration 80 on entry 0
                // becomes 96, and 90 would become 108 and be capped at 100.
                carInfo.acceleration = (short) (carInfo.acceleration * (110 + this.ladder.length - i7) / 100);
                if (carInfo.acceleration > 100) {
                    carInfo.acceleration = (short) 100;
                }
                carInfo.topSpeed = (short) (carInfo.topSpeed * (110 + this.ladder.length - i7) / 100);
                if (carInfo.topSpeed > 100) {
                    carInfo.topSpeed = (short) 100;
                }
                carInfo.handling = (int) ((long) carInfo.handling * (110 + this.ladder.length - i7) / 100L);
                if (carInfo.handling > 100) {
                    carInfo.handling = 100;
                }
                carInfo.grip = (short) (carInfo.grip * (110 + this.ladder.length - i7) / 100);
                if (carInfo.grip > 100) {
                    carInfo.grip = (short) 100;
                }
                carInfo.braking = (short) (carInfo.braking * (110 + this.ladder.length - i7) / 100);
                if (carInfo.braking > 100) {
                    carInfo.braking = (short) 100;
                }
                // Only entry 0 gets the true flag; all defense entries have kind 4 and the same
                // prize, prizeMoney(0).
                this.ladder[i7] = new RenderState(4, 10, this.carScene, this.playerCar, this.driverModels[i7], null, carInfo, i8, prizeMoney(0), ratingBonus(this.playerCar, this.drivers[i7]), i7 == 0, 0, i9, 10);
            }
            return;
        }
        if (GameCanvas.getInstance().profile.rankedMode) {
            this.ladder = new RenderState[15];
            for (int i10 = 0; i10 < this.ladder.length; i10++) {
                int i11 = i10 + 1;
                if (i11 >= GameCanvas.getInstance().profile.rank) {
                    i11++;
                }
                int i12 = 100 - (i10 * 10);
                if (i12 < 0) {
                    i12 = 0;
                }
                // Ranked entries have kind 2 and a prize by position, so entry 0 pays 500000 and
                // entries 10 to 14 pay 6000; only entry 0 is flagged.
                this.ladder[i10] = new RenderState(2, 10, this.carScene, this.playerCar, this.driverModels[i10], null, this.drivers[i10], i11, prizeMoney(i10), ratingBonus(this.playerCar, this.drivers[i10]), i10 == 0, 0, i12, 10);
            }
            return;
        }
        // The default mode skips the first 15 roster drivers, so a roster of 20 gives 5 entries.
        // The profile is applied to the player car first, because the entries refer to it.
        int length = a2 - 15;
        GameCanvas.getInstance().profile.applyTo(this.playerCar);
        this.ladder = new RenderState[length];
        int i15 = 0;
        int i14 = 1;
        if (1 >= GameCanvas.getInstance().profile.rank) {
            i14++;
        }
        // The first default entry, from roster index 15, is flagged and gets prizeMoney(14) =
        // 6000, bonus 50 and the last two values 100 and 8. Every later entry uses its roster
        // index from 16 up, so prizeMoney gives 1000, with bonus 50 and the values 50 and 4.
        this.ladder[0] = new RenderState(1, 10, this.carScene, this.playerCar, this.driverModels[15], null, this.drivers[15], i14, prizeMoney(14), 50, true, 0, 100, 8);
        i15++;
        for (int i16 = 16; i16 < a2; i16++) {
            int i17 = i15 + 1;
            if (i17 >= GameCanvas.getInstance().profile.rank) {
                i17++;
            }
            this.ladder[i15] = new RenderState(1, 10, this.carScene, this.playerCar, this.driverModels[i16], null, this.drivers[i16], i17, prizeMoney(i16), 50, false, 0, 50, 4);
            i15++;
        }
    }

    // draws a filled box with lighter top/left and darker bottom/right edges derived from the base colour
    private void drawBevelBox(Graphics graphics, int i2, int i3, int i4, int i5, int i6) {
        // Zero or negative sizes draw nothing. The base colour is split into red, green and blue
        // bytes, converted to HSV, and four variants are derived by scaling saturation and value:
        // 0.9/1.2 for the top and left edges, 0.8/1.4 for the top-left pixel, 1.1/0.7 for the
        // right and bottom edges, and 1.15/0.55 for the bottom-right pixel.
        if (i4 <= 0 || i5 <= 0) {
            return;
        }
        char[] cArr = new char[3];
        float[] fArr = new float[3];
        float[] fArr2 = new float[3];
        cArr[0] = (char) ((i6 & 16711680) >> 16);
        cArr[1] = (char) ((i6 & 65280) >> 8);
        cArr[2] = (char) (i6 & 255);
        MathUtils.rgbToHsv(cArr, fArr);
        fArr2[0] = fArr[0];
        fArr2[1] = fArr[1] * 0.9f;
        fArr2[2] = fArr[2] * 1.2f;
        MathUtils.hsvToRgb(fArr2, cArr);
        int i7 = (cArr[0] << 16) | (cArr[1] << 8) | cArr[2];
        fArr2[0] = fArr[0];
        fArr2[1] = fArr[1] * 0.8f;
        fArr2[2] = fArr[2] * 1.4f;
        MathUtils.hsvToRgb(fArr2, cArr);
        int i8 = (cArr[0] << 16) | (cArr[1] << 8) | cArr[2];
        fArr2[0] = fArr[0];
        fArr2[1] = fArr[1] * 1.1f;
        fArr2[2] = fArr[2] * 0.7f;
        MathUtils.hsvToRgb(fArr2, cArr);
        int i9 = (cArr[0] << 16) | (cArr[1] << 8) | cArr[2];
        fArr2[0] = fArr[0];
        fArr2[1] = fArr[1] * 1.15f;
        fArr2[2] = fArr[2] * 0.55f;
        MathUtils.hsvToRgb(fArr2, cArr);
        int i10 = (cArr[0] << 16) | (cArr[1] << 8) | cArr[2];
        // The interior, the top-right pixel and the bottom-left pixel keep the base colour; the
        // inner fill is (w-2) by (h-2) so it never overlaps the one-pixel edges.
        graphics.setColor(i8);
        graphics.fillRect(i2, i3, 1, 1);
        graphics.setColor(i7);
        graphics.drawLine(i2 + 1, i3, (i2 + i4) - 2, i3);
        graphics.setColor(i6);
        graphics.fillRect((i2 + i4) - 1, i3, 1, 1);
        graphics.setColor(i7);
        graphics.drawLine(i2, i3 + 1, i2, (i3 + i5) - 2);
        graphics.setColor(i6);
        graphics.fillRect(i2 + 1, i3 + 1, i4 - 2, i5 - 2);
        graphics.setColor(i9);
        graphics.drawLine((i2 + i4) - 1, i3 + 1, (i2 + i4) - 1, (i3 + i5) - 2);
        graphics.setColor(i6);
        graphics.fillRect(i2, (i3 + i5) - 1, 1, 1);
        graphics.setColor(i9);
        graphics.drawLine(i2 + 1, (i3 + i5) - 1, (i2 + i4) - 2, (i3 + i5) - 1);
        graphics.setColor(i10);
        graphics.fillRect((i2 + i4) - 1, (i3 + i5) - 1, 1, 1);
    }
}
