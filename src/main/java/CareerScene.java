import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.World;

public final class CareerScene extends GameLoop {
    private CarActor playerOne;
    private CarActor playerTwo;
    private Camera camera;
    private Background background;
    private World world;
    private Sprite3D marker;
    private Effects effects;
    private Image2D[] images;
    private int shakeTime;
    private int imageTimer;
    private int frameCount;
    private boolean holding;
    private long holdTime;
    private int savedState;
    private int menuIndex;
    private int menuCount;
    private boolean stageActive;
    private int stageState;
    private int[] stageIcons;
    private int stageType;
    private int stageLimit;
    private boolean jumpActive;
    private int jumpCount;
    private boolean slideActive;
    private int slideCount;
    private boolean airActive;
    private int airCount;
    private boolean rollActive;
    private int rollCount;
    private boolean spinActive;
    private int spinCount;
    private long bonusTime;

    public CareerScene(AnimationSequence seq) {
        camera = new Camera();
        images = new Image2D[4];
        effects = new Effects();
        stageState = -1;
        effects.camera = camera;
        
        stageIcons = new int[20];
        stageIcons[0] = 78;
        stageIcons[1] = 79;
        stageIcons[2] = 80;
        stageIcons[3] = 81;
        stageIcons[5] = 82;
        stageIcons[4] = 83;
        stageIcons[6] = 84;
        stageIcons[7] = 85;
        stageIcons[8] = 86;
        stageIcons[9] = 87;
        stageIcons[10] = 88;
        stageIcons[11] = 90;
        stageIcons[12] = 91;
        stageIcons[13] = 92;
        stageIcons[14] = 93;
        stageIcons[15] = 94;
        stageIcons[16] = 95;
        stageIcons[17] = 96;
        stageIcons[19] = 97;
        stageIcons[18] = 98;
    }
    
    public final void initialize() {
        counter = 1;
        playerOne = GameCanvas.getFighterA();
        this.counter = 5;
        playerOne.owner = this;
        
        CarInfo car = GameCanvas.roster.getPlayer();
        GameCanvas.ui().profile.applyTo(car);
        playerOne.initialize();
        playerOne.prepare(10, car);
        playerOne.resetAnim();
        playerOne.run();
        
        this.counter = 10;
        playerTwo = GameCanvas.getFighterB();
        playerTwo.owner = this;
        
        int lastIdx = GameCanvas.roster.size() - 1;
        CarInfo rivalCar = GameCanvas.roster.get(lastIdx);
        this.counter = 12;
        playerTwo.initialize();
        playerTwo.prepare(GameCanvas.models.indexOf("Career Guy"), rivalCar);
        playerTwo.resetAnim();
        playerTwo.run();
        
        this.counter = 15;
        if (GameCanvas.ui().isCancelled()) {
            this.finished = true;
            return;
        }
        
        this.world = GameCanvas.getBackgroundWorld();
        this.counter = 20;
        if (GameCanvas.ui().isCancelled()) {
            this.finished = true;
            return;
        }
        
        GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, 24);
        this.counter = 30;
        GameCanvas.ui().beginLoading();
        GameCanvas.ui().endLoading();
        
        images[0] = (Image2D) GameCanvas.stringBankRef.loadObject3Ds(1003)[0];
        images[1] = (Image2D) GameCanvas.stringBankRef.loadObject3Ds(1062)[0];
        this.counter = 40;
        images[2] = (Image2D) GameCanvas.stringBankRef.loadObject3Ds(1051)[0];
        images[3] = (Image2D) GameCanvas.stringBankRef.loadObject3Ds(1038)[0];
        this.counter = 50;
        
        if (GameCanvas.ui().isCancelled()) {
            this.finished = true;
            return;
        }
        
        playerOne.opponent = playerTwo;
        playerOne.locked = false;
        this.counter = 55;
        playerTwo.opponent = playerOne;
        playerTwo.locked = false;
        
        this.counter = 60;
        Node node1 = playerOne.getNode();
        this.counter = 65;
        Node node2 = playerTwo.getNode();
        
        this.counter = 70;
        camera.setTranslation(0.0F, 10.0F, 20.0F);
        world.addChild(camera);
        world.setActiveCamera(camera);
        GameCanvas.addBackground(world, true, true);
        
        this.counter = 75;
        if (GameCanvas.ui().isCancelled()) {
            this.finished = true;
            return;
        }
        
        playerOne.setOffset(0x5a0000);
        playerOne.setOffset(-327680, 0);
        this.counter = 77;
        node1.setRenderingEnable(true);
        world.addChild(node1);
        
        this.counter = 80;
        playerTwo.setOffset(-0x5a0000);
        playerTwo.setOffset(327680, 0);
        node2.setRenderingEnable(true);
        world.addChild(node2);
        
        this.counter = 85;
        if (GameCanvas.ui().isCancelled()) {
            this.finished = true;
            return;
        }
        
        marker = GameCanvas.addSprite(this.world, images[0], false, true, 65);
        this.finished = true;
        this.counter = 90;
        onKey(0);
        this.paused = true;
        
        this.counter = 100;
        GameCanvas.setBusy(false);
    }

    public final void onComplete() {}

    public final void onPause() {
        if (playerOne != null) {
            playerOne.dispose();
        }
        if (playerTwo != null) {
            playerTwo.dispose();
        }
        if (world != null) {
            world.removeChild(camera);
            world.removeChild(marker);
        }
        world = null;
        playerOne = null;
        playerTwo = null;
        camera = null;
        background = null;
        images[0] = null;
        images[1] = null;
        images[2] = null;
        images[3] = null;
        marker = null;
        GameCanvas.setBusy(false);
    }

    public final void onHeavyHit() {
        shakeTime = 500;
        GameCanvas.ui().vibrate2();
    }

    public final void onHit(int x, int y, int z) {
        int offsetX = GameCanvas.random.nextInt(0x8000) - 0x4000;
        int offsetY = GameCanvas.random.nextInt(0x8000) - 0x4000;

        if (marker != null) {
            marker.setTranslation((x + offsetX) / 65536.0F, (y + offsetY) / 65536.0F, z / 65536.0F);
            marker.setScale(3.0F, 3.0F, 1.0F);
            marker.setRenderingEnable(true);
        }

        if (imageTimer <= 0) {
            if (marker != null) {
                marker.setImage(images[0]);
            }
            imageTimer = 160;
        }
    }

    public final void update(long delta) {
        try {
            lastTime += delta;
            
            if (shakeTime > 0) {
                int shake = GameCanvas.random.nextInt(0x10000) - 0x8000;
                if (shakeTime <= 0) {
                    shake = 0;
                }
                effects.shake(0, 0, 0, 0, shake, 0);
                shakeTime = (int) (shakeTime - delta);
            } else {
                effects.reset();
                shakeTime = 0;
            }

            if (imageTimer >= 0) {
                if (delta > 40L) {
                    imageTimer -= 40;
                } else {
                    imageTimer = (int) (imageTimer - delta);
                }

                if (imageTimer < 0) {
                    imageTimer = -1;
                    if (marker != null) {
                        marker.setRenderingEnable(false);
                    }
                } else if (imageTimer < 40) {
                    if (marker != null) {
                        marker.setImage(images[3]);
                    }
                } else if (imageTimer < 80) {
                    if (marker != null) {
                        marker.setImage(images[2]);
                    }
                } else if (imageTimer < 120) {
                    if (marker != null) {
                        marker.setImage(images[1]);
                    }
                }
            }

            if (GameCanvas.ui().isFadeDone()) {
                GameCanvas.ui().finishFade();
                onKey(savedState);
            }

            switch (state) {
                case 4:
                    if (holding) {
                        holdTime += delta;
                        if (holdTime > 600L && !playerOne.canChain() && playerOne.stamina > 0) {
                            if (playerOne.action == 1 || playerOne.action == 3) {
                                playerOne.setAnim(40);
                            } else if (playerOne.action == 0 || playerOne.action == 2) {
                                playerOne.setAnim(42);
                            }
                        }
                        if (playerOne.isFinished()) {
                            holding = false;
                            if (playerOne.action == 43) {
                                playerOne.startAction((byte) 7, playerOne.getStrength(), false);
                            } else {
                                playerOne.startAction((byte) 9, playerOne.getStrength(), false);
                            }
                        }
                    }

                    if (playerOne != null) {
                        playerOne.beginFrame();
                        playerOne.update(delta);
                    }

                    if (playerTwo != null) {
                        playerTwo.beginFrame();
                        if (stageActive) {
                            playerTwo.advanceStage(stageType, delta);
                        } else {
                            playerTwo.updateAi(delta);
                        }
                        playerTwo.update(delta);
                    }

                    if (stageActive) {
                        if (stageType == 6) {
                            bonusTime += delta;
                        }
                        if (jumpActive) {
                            if (playerOne.action != 2 && playerOne.action != 3) {
                                jumpActive = false;
                            }
                        } else if (playerOne.action == 2 || playerOne.action == 3) {
                            jumpActive = true;
                            jumpCount++;
                        }
                        if (slideActive) {
                            if (playerOne.action != 60) {
                                slideActive = false;
                            }
                        } else if (playerOne.action == 60) {
                            slideActive = true;
                            slideCount++;
                        }
                        if (airActive) {
                            if (!playerOne.isAirborne()) {
                                airActive = false;
                            }
                        } else if (playerOne.isAirborne()) {
                            airActive = true;
                            airCount++;
                        }
                        if (rollActive) {
                            if (playerOne.action != 29) {
                                rollActive = false;
                            }
                        } else if (playerOne.action == 29) {
                            rollActive = true;
                            rollCount++;
                        }
                        if (spinActive) {
                            if (playerOne.action != 62) {
                                spinActive = false;
                            }
                        } else if (playerOne.action == 62) {
                            spinActive = true;
                            spinCount++;
                        }
                        if (canAdvance()) {
                            nextStage();
                        }
                    } else if (bonusTime > 0L) {
                        if (bonusTime > 800L) {
                            bonusTime = 800L;
                        }
                        bonusTime -= delta;
                    }

                    GameCanvas.updateCamera(false, playerOne, playerTwo, effects);
                    effects.tick(delta);
                    break;
            }
        } catch (Exception e) {
            // errors during a frame are ignored
        }
    }

    public final void render(Graphics g) {
        try {
            int state = this.state;
            if (state == 0) {
                GameCanvas.sceneRef.drawFrame(g, 1, 0, 0, 0);
                GameCanvas.ui().drawText(g, 11, GameCanvas.ui().labelFont, ((Displayable) GameCanvas.ui()).getWidth() >> 1, 55, 33);
                GameCanvas.ui().drawWrappedText(g, 13, GameCanvas.ui().smallFont, 180, 20, ((Displayable) GameCanvas.ui()).getWidth() >> 1, 105, 17);
            } else {
                Graphics3D g3d = Graphics3D.getInstance();
                int topStrip = GameCanvas.sceneRef.getFrameHeight(23, 0);
                if (topStrip < 0) {
                    topStrip = 0;
                }
                int bottomStrip = GameCanvas.sceneRef.getFrameHeight(44, 0);
                int viewY = topStrip;
                int w = ((Displayable) GameCanvas.ui()).getWidth();
                int h = ((Displayable) GameCanvas.ui()).getHeight() - topStrip - bottomStrip;
                g3d.bindTarget(g, true, 0);
                g3d.setViewport(0, viewY - 1, w, h + 1);
                if (background != null) {
                    background.setColor(0);
                    background.setColorClearEnable(false);
                }
                camera.setPerspective(45.0F, (float) w / h, 4.0F, 85.0F);
                int[] dmg = new int[2];
                playerOne.getPosition(dmg);
                playerTwo.getPosition(dmg);
                g3d.render(world);
                g3d.releaseTarget();
                paintHud(g);
            }
            GameCanvas.ui().drawControls(g);
            frameCount++;
        } catch (Exception e) {
            // errors during a frame are ignored
        }
    }

    public final void handleKey(int keys, int evt) {
        if (GameCanvas.ui().locked) {
            return;
        }
        boolean exit = false;
        if (evt == 64) {
            exit = true;
            GameCanvas.ui().repaint();
        } else if (state == 0) {
            if (((keys & 4096) <= 0 && (keys & 32) <= 0) && evt != 2) {
                if (evt == 8) {
                    GameCanvas.ui().showPanel();
                }
            } else {
                onKey(4);
                stageState = 5;
                beginStage(0, 19);
            }
        } else if (state == 4 && playerOne != null) {
            if (!playerOne.isAirborne() && playerOne.action != 53 && 
                playerOne.action != 59 && playerOne.action != 60) {
                if (holding) {
                    if ((keys & 0x1020) == 0) {
                        holding = false;
                        if (playerOne.canChain()) {
                            if (playerOne.isStrong()) {
                                if (playerOne.action == 43) {
                                    playerOne.startAction((byte) 7, playerOne.getStrength(), true);
                                } else {
                                    playerOne.startAction((byte) 9, playerOne.getStrength(), true);
                                }
                            } else if (playerOne.action == 42) {
                                playerOne.startAction((byte) 6, playerOne.getStrength(), true);
                            } else {
                                playerOne.startAction((byte) 8, playerOne.getStrength(), true);
                            }
                        }
                    }
                } else if ((playerOne.action == 1 || playerOne.action == 3) || 
                           (playerOne.action == 0 || playerOne.action == 2)) {
                    if ((keys & 0x1020) != 0) {
                        if (playerOne.action == 1 || playerOne.action == 3) {
                            playerOne.startAction((byte) 1, playerOne.getStrength(), true);
                        } else if (playerOne.action == 0 || playerOne.action == 2) {
                            playerOne.startAction((byte) 0, playerOne.getStrength(), true);
                        }
                        holding = true;
                        holdTime = 0L;
                    }
                    if ((keys & 2) != 0) {
                        playerOne.startAction((byte) 7, playerOne.getStrength(), true);
                        GameCanvas.ui().consumeKey(2);
                    }
                    if ((keys & 0x80) != 0) {
                        playerOne.startAction((byte) 9, playerOne.getStrength(), true);
                        GameCanvas.ui().consumeKey(128);
                    }
                    if ((keys & 8) != 0) {
                        playerOne.startAction((byte) 6, playerOne.getStrength(), true);
                        GameCanvas.ui().consumeKey(8);
                    }
                    if ((keys & 0x200) != 0) {
                        playerOne.startAction((byte) 8, playerOne.getStrength(), true);
                        GameCanvas.ui().consumeKey(512);
                    }
                    if ((keys & 0x800) != 0) {
                        playerOne.setAnim(62);
                        GameCanvas.ui().consumeKey(2048);
                    }
                    if ((keys & 0x400) != 0) {
                        if (playerTwo.canJump()) {
                            playerOne.startAction((byte) 13, playerOne.getStrength(), true);
                        } else {
                            playerOne.startAction((byte) 12, playerOne.getStrength(), true);
                        }
                        GameCanvas.ui().consumeKey(1024);
                    }
                    if ((keys & 1) != 0) {
                        playerOne.startStrike();
                        GameCanvas.ui().consumeKey(1);
                    }
                    if ((keys & 0x8010) != 0) {
                        playerOne.startGuard();
                    }
                    if ((keys & 0x10040) != 0) {
                        playerOne.startDodge();
                    }
                }
                if ((keys & 0x2004) != 0) {
                    if (playerOne.canJump()) {
                        if (playerOne.action == 0 || playerOne.action == 2) {
                            playerOne.setAnim(59);
                        }
                    } else {
                        playerOne.startSpin();
                    }
                    GameCanvas.ui().consumeKey(8196);
                } else if ((keys & 0x4100) > 0) {
                    if (playerOne.canRoll()) {
                        if (playerOne.action == 1 || playerOne.action == 3) {
                            playerOne.setAnim(59);
                        }
                    } else {
                        playerOne.startRoll();
                    }
                    GameCanvas.ui().consumeKey(16640);
                }
                if (playerOne != null && (keys & 65600) == 0) {
                    playerOne.guard = false;
                }
                if (playerOne != null && (keys & 0x8010) == 0) {
                    playerOne.idle = false;
                }
            }
        }
        if (exit) {
            GameCanvas.ui().showPanel();
        }
    }

    public final void onKey(int newState) {
        if (state == 4) {
            holding = false;
            holdTime = 0L;
        }
        switch (newState) {
            case 0:
                GameCanvas.ui().setSoftKey(2, 64);
                GameCanvas.ui().wrapStringId(13, GameCanvas.ui().smallFont, 180);
                break;
            case 4:
                holding = false;
                holdTime = 0L;
                GameCanvas.ui().setSoftKey(-1, 64);
                playerOne.reset();
                playerTwo.reset();
                playerOne.beginFrame();
                playerTwo.beginFrame();
                playerOne.clearTimers();
                playerTwo.clearTimers();
                if (!stageActive) {
                    GameCanvas.ui().wrapStringId(99, GameCanvas.ui().smallFont, ((Displayable) GameCanvas.ui()).getWidth());
                }
                holding = false;
                holdTime = 0L;
                break;
            case 20:
                state = newState;
                lastTime = 0L;
                menuCount = 7;
                menuIndex = 0;
                onKey(23);
                return;
            case 23:
                if (menuCount != -1) {
                    GameCanvas.ui().setScene(menuIndex, menuCount);
                } else {
                    GameCanvas.ui().setScene(menuIndex, -1);
                }
                return;
        }
        
        state = newState;
        lastTime = 0L;
        GameCanvas.ui().clearKeyState();
        GameCanvas.ui().repaint();
        GameCanvas.setBusy(false);
    }

    private void paintHud(Graphics g) {
        int topHeight = GameCanvas.sceneRef.getFrameHeight(24, 0) + 20;
        int bottomHeight = GameCanvas.sceneRef.getFrameHeight(38, 0);
        
        g.setColor(0);
        g.fillRect(0, 0, ((Displayable) GameCanvas.ui()).getWidth(), topHeight);
        g.fillRect(0, ((Displayable) GameCanvas.ui()).getHeight() - bottomHeight, ((Displayable) GameCanvas.ui()).getWidth(), bottomHeight);
        
        if (!GameCanvas.ui().locked) {
            if (stageActive && stageState >= 0 && stageState == 5) {
                int barWidth = 0;
                
                if (stageType == 6) {
                    int clampVal = 0;
                    clampVal = MathUtils.smoothStepFixed(clampVal, 800, (int) bonusTime);
                    barWidth = MathUtils.fixedMultiply(clampVal, 58);
                    
                    GameCanvas.sceneRef.drawFrame(g, 24, 0, 68 - barWidth, 0);
                    g.setColor(0);
                    g.fillRect(0, 0, ((Displayable) GameCanvas.ui()).getWidth() - barWidth, topHeight);
                    drawFrame(g, 0, 0, ((Displayable) GameCanvas.ui()).getWidth() - barWidth, topHeight);
                    GameCanvas.ui().drawText(g, 12, GameCanvas.ui().smallFont, ((Displayable) GameCanvas.ui()).getWidth() - barWidth + 58 - 1 - 4, 5, 24);
                    GameCanvas.ui().smallFont.drawString(g, Integer.toString(jumpCount), ((Displayable) GameCanvas.ui()).getWidth() - barWidth + 58 - 1 - 4, 25, 24);
                } else {
                    drawFrame(g, 0, 0, ((Displayable) GameCanvas.ui()).getWidth(), topHeight);
                }
                
                int textX = ((Displayable) GameCanvas.ui()).getWidth() - 10;
                if (stageType == 6) {
                    textX = ((Displayable) GameCanvas.ui()).getWidth() - 5 - 63;
                }
                GameCanvas.ui().drawWrappedText(g, stageIcons[stageType], GameCanvas.ui().smallFont, textX, GameCanvas.defaultFont.getHeight() + 2, 5, 5, 20);
            } else if (bonusTime > 0L) {
                int clampVal = 0;
                clampVal = MathUtils.smoothStepFixed(clampVal, 800, (int) bonusTime);
                int barWidth = MathUtils.fixedMultiply(clampVal, 58);
                GameCanvas.sceneRef.drawFrame(g, 24, 0, 68 - barWidth, 0);
                GameCanvas.ui().drawPanel(g, '\u0002', 0, 0, ((Displayable) GameCanvas.ui()).getWidth() - barWidth, topHeight, -1);
            } else {
                drawFrame(g, 0, 0, ((Displayable) GameCanvas.ui()).getWidth(), topHeight);
                int textX = ((Displayable) GameCanvas.ui()).getWidth() - 10;
                GameCanvas.ui().drawWrappedText(g, 100, GameCanvas.ui().smallFont, textX, GameCanvas.defaultFont.getHeight() + 2, 5, 5, 20);
            }
        }
    }

    private boolean canAdvance() {
        int count = 0;
        switch (stageType) {
            case 0:
                count = playerOne.getStat(0, 0);
                if (count > 0 && !playerOne.isFinished()) return true;
                break;
            case 1:
                count = playerOne.distance;
                if (count > 3) return true;
                break;
            case 2:
                count = playerOne.getStat(3, 0);
                if (count > 0 && !playerOne.isFinished()) return true;
                break;
            case 3:
                count = playerOne.distance;
                if (count > 3) return true;
                break;
            case 4:
            case 5:
                if (jumpCount > 0 && !jumpActive) return true;
                break;
            case 6:
                if (jumpCount >= 10 && !jumpActive) return true;
                break;
            case 7:
                count = playerOne.getStat(1, 0);
                if (count > 0 && !playerOne.isFinished()) return true;
                break;
            case 8:
                count = playerOne.getStat(2, 0);
                if (count > 0 && !playerOne.isFinished()) return true;
                break;
            case 9:
                count = playerOne.getStat(4, 0);
                if (count > 0 && !playerOne.isFinished()) return true;
                break;
            case 10:
                count = playerOne.getStat(5, 0);
                if (count > 0 && !playerOne.isFinished()) return true;
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if (slideCount > 0 && !slideActive) return true;
                break;
            case 17:
                if (airCount > 0 && !airActive) return true;
                break;
            case 18:
                if (spinCount > 0) return true;
                break;
            case 19:
                if (rollCount > 0 && !rollActive) return true;
                break;
            default:
                return true;
        }
        return false;
    }

    private void beginStage(int type, int limit) {
        stageActive = true;
        stageType = type;
        stageLimit = limit;
        jumpActive = false;
        jumpCount = 0;
        slideActive = false;
        slideCount = 0;
        airActive = false;
        airCount = 0;
        rollActive = false;
        rollCount = 0;
        spinActive = false;
        spinCount = 0;
        bonusTime = 0L;
        playerOne.clearTimers();
        playerTwo.clearTimers();
        if (stageType == 6) {
            GameCanvas.ui().wrapStringId(stageIcons[stageType], GameCanvas.ui().smallFont, ((Displayable) GameCanvas.ui()).getWidth() - 5 - 63);
        } else {
            GameCanvas.ui().wrapStringId(stageIcons[stageType], GameCanvas.ui().smallFont, ((Displayable) GameCanvas.ui()).getWidth() - 10);
        }
    }

    private void nextStage() {
        stageType++;
        if (stageType > stageLimit) {
            GameCanvas.ui().wrapStringId(100, GameCanvas.ui().smallFont, ((Displayable) GameCanvas.ui()).getWidth() - 10);
            stageState = -1;
            stageActive = false;
        } else {
            jumpActive = false;
            jumpCount = 0;
            slideActive = false;
            slideCount = 0;
            airActive = false;
            airCount = 0;
            rollActive = false;
            rollCount = 0;
            spinActive = false;
            spinCount = 0;
            playerOne.reset();
            playerOne.clearTimers();
            playerTwo.clearTimers();
            bonusTime = 0L;
            if (stageType == 6) {
                GameCanvas.ui().wrapStringId(stageIcons[stageType], GameCanvas.ui().smallFont, ((Displayable) GameCanvas.ui()).getWidth() - 5 - 63);
            } else {
                GameCanvas.ui().wrapStringId(stageIcons[stageType], GameCanvas.ui().smallFont, ((Displayable) GameCanvas.ui()).getWidth() - 10);
            }
        }
    }

    private void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(10420226);
        g.drawRect(x, y, w, h);
        g.setColor(16716800);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(10420226);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
    }
}
