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
        playerOne = GameCanvas.createPlayer();
        this.counter = 5;
        playerOne.scene = this;
        
        CarInfo car = GameCanvas.carList.getSelected();
        GameCanvas.ui().carView.setCar(car);
        playerOne.prepare();
        playerOne.setup(10, car);
        playerOne.clear();
        playerOne.load();
        
        this.counter = 10;
        playerTwo = GameCanvas.createRival();
        playerTwo.scene = this;
        
        int lastIdx = GameCanvas.carList.size() - 1;
        CarInfo rivalCar = GameCanvas.carList.get(lastIdx);
        this.counter = 12;
        playerTwo.prepare();
        playerTwo.setup(GameCanvas.names.indexOf("Career Guy"), rivalCar);
        playerTwo.configureRival();
        playerTwo.load();
        
        this.counter = 15;
        if (GameCanvas.ui().shouldStop()) {
            this.finished = true;
            return;
        }
        
        this.world = GameCanvas.createWorld();
        this.counter = 20;
        if (GameCanvas.ui().shouldStop()) {
            this.finished = true;
            return;
        }
        
        GameCanvas.layout.loadSection(GameCanvas.assets, 24);
        this.counter = 30;
        GameCanvas.ui().prepareView();
        GameCanvas.ui().showView();
        
        images[0] = (Image2D) GameCanvas.assets.getObjects(1003)[0];
        images[1] = (Image2D) GameCanvas.assets.getObjects(1062)[0];
        this.counter = 40;
        images[2] = (Image2D) GameCanvas.assets.getObjects(1051)[0];
        images[3] = (Image2D) GameCanvas.assets.getObjects(1038)[0];
        this.counter = 50;
        
        if (GameCanvas.ui().shouldStop()) {
            this.finished = true;
            return;
        }
        
        playerOne.rival = playerTwo;
        playerOne.locked = false;
        this.counter = 55;
        playerTwo.rival = playerOne;
        playerTwo.locked = false;
        
        this.counter = 60;
        Node node1 = playerOne.createNode();
        this.counter = 65;
        Node node2 = playerTwo.createNode();
        
        this.counter = 70;
        camera.setTranslation(0.0F, 10.0F, 20.0F);
        world.addChild(camera);
        world.setActiveCamera(camera);
        GameCanvas.attachWorld(world, true, true);
        
        this.counter = 75;
        if (GameCanvas.ui().shouldStop()) {
            this.finished = true;
            return;
        }
        
        playerOne.setHeading(0x5a0000);
        playerOne.setPosition(-327680, 0);
        this.counter = 77;
        node1.setRenderingEnable(true);
        world.addChild(node1);
        
        this.counter = 80;
        playerTwo.setHeading(-0x5a0000);
        playerTwo.setPosition(327680, 0);
        node2.setRenderingEnable(true);
        world.addChild(node2);
        
        this.counter = 85;
        if (GameCanvas.ui().shouldStop()) {
            this.finished = true;
            return;
        }
        
        marker = GameCanvas.createMarker(this.world, images[0], false, true, 65);
        this.finished = true;
        this.counter = 90;
        onKey(0);
        this.paused = true;
        
        this.counter = 100;
        GameCanvas.setLoading(false);
    }

    public final void onComplete() {}

    public final void onPause() {
        if (playerOne != null) {
            playerOne.dispose();
        }
        if (playerTwo != null) {
            playerTwo.dispose();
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
        GameCanvas.setLoading(false);
    }

    public final void reset() {
        shakeTime = 500;
        GameCanvas.ui().resetPanel();
    }

    public final void onEvent(int x, int y, int z) {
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
            lastUpdateTime += delta;
            
            if (shakeTime > 0) {
                int shake = GameCanvas.random.nextInt(0x10000) - 0x8000;
                if (shakeTime <= 0) {
                    shake = 0;
                }
                effects.shake(0, 0, 0, 0, shake, 0);
                shakeTime = (int) (shakeTime - delta);
            } else {
                effects.clear();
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

            if (GameCanvas.ui().hasPending()) {
                GameCanvas.ui().clearPending();
                onKey(savedState);
            }

            switch (width) {
                case 4:
                    if (holding) {
                        holdTime += delta;
                        if (holdTime > 600L && !playerOne.isCharging() && playerOne.charge > 0) {
                            if (playerOne.action == 1 || playerOne.action == 3) {
                                playerOne.queueAction(40);
                            } else if (playerOne.action == 0 || playerOne.action == 2) {
                                playerOne.queueAction(42);
                            }
                        }
                        if (playerOne.isActionDone()) {
                            holding = false;
                            if (playerOne.action == 43) {
                                playerOne.startAction((byte) 7, playerOne.currentFrame(), false);
                            } else {
                                playerOne.startAction((byte) 9, playerOne.currentFrame(), false);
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
                            playerTwo.advance(delta);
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

                    GameCanvas.updateCars(false, playerOne, playerTwo, effects);
                    effects.update(delta);
                    break;
            }
        } catch (Exception e) {
            // errors during a frame are ignored
        }
    }

    public final void render(Graphics g) {
        try {
            int state = width;
            if (state == 0) {
                GameCanvas.layout.drawElement(g, 1, 0, 0, 0);
                GameCanvas.ui().drawSprite(g, 11, GameCanvas.ui().iconSheet, ((Displayable) GameCanvas.ui()).getWidth() >> 1, 55, 33);
                GameCanvas.ui().drawLabel(g, 13, GameCanvas.ui().font, 180, 20, ((Displayable) GameCanvas.ui()).getWidth() >> 1, 105, 17);
            } else {
                Graphics3D g3d = Graphics3D.getInstance();
                int topStrip = GameCanvas.layout.getValue(23, 0);
                if (topStrip < 0) {
                    topStrip = 0;
                }
                int bottomStrip = GameCanvas.layout.getValue(44, 0);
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
                playerOne.fillStats(dmg);
                playerTwo.fillStats(dmg);
                g3d.render(world);
                g3d.releaseTarget();
                paintHud(g);
            }
            GameCanvas.ui().drawOverlay(g);
            frameCount++;
        } catch (Exception e) {
            // errors during a frame are ignored
        }
    }

    public final void onPointer(int keys, int evt) {
        if (GameCanvas.ui().locked) {
            return;
        }
        boolean exit = false;
        if (evt == 64) {
            exit = true;
            GameCanvas.ui().refresh();
        } else if (width == 0) {
            if (((keys & 4096) <= 0 && (keys & 32) <= 0) && evt != 2) {
                if (evt == 8) {
                    GameCanvas.ui().back();
                }
            } else {
                onKey(4);
                stageState = 5;
                beginStage(0, 19);
            }
        } else if (width == 4 && playerOne != null) {
            if (!playerOne.isAirborne() && playerOne.action != 53 && 
                playerOne.action != 59 && playerOne.action != 60) {
                if (holding) {
                    if ((keys & 0x1020) == 0) {
                        holding = false;
                        if (playerOne.isCharging()) {
                            if (playerOne.isBoosting()) {
                                if (playerOne.action == 43) {
                                    playerOne.startAction((byte) 7, playerOne.currentFrame(), true);
                                } else {
                                    playerOne.startAction((byte) 9, playerOne.currentFrame(), true);
                                }
                            } else if (playerOne.action == 42) {
                                playerOne.startAction((byte) 6, playerOne.currentFrame(), true);
                            } else {
                                playerOne.startAction((byte) 8, playerOne.currentFrame(), true);
                            }
                        }
                    }
                } else if ((playerOne.action == 1 || playerOne.action == 3) || 
                           (playerOne.action == 0 || playerOne.action == 2)) {
                    if ((keys & 0x1020) != 0) {
                        if (playerOne.action == 1 || playerOne.action == 3) {
                            playerOne.startAction((byte) 1, playerOne.currentFrame(), true);
                        } else if (playerOne.action == 0 || playerOne.action == 2) {
                            playerOne.startAction((byte) 0, playerOne.currentFrame(), true);
                        }
                        holding = true;
                        holdTime = 0L;
                    }
                    if ((keys & 2) != 0) {
                        playerOne.startAction((byte) 7, playerOne.currentFrame(), true);
                        GameCanvas.ui().pressKey(2);
                    }
                    if ((keys & 0x80) != 0) {
                        playerOne.startAction((byte) 9, playerOne.currentFrame(), true);
                        GameCanvas.ui().pressKey(128);
                    }
                    if ((keys & 8) != 0) {
                        playerOne.startAction((byte) 6, playerOne.currentFrame(), true);
                        GameCanvas.ui().pressKey(8);
                    }
                    if ((keys & 0x200) != 0) {
                        playerOne.startAction((byte) 8, playerOne.currentFrame(), true);
                        GameCanvas.ui().pressKey(512);
                    }
                    if ((keys & 0x800) != 0) {
                        playerOne.queueAction(62);
                        GameCanvas.ui().pressKey(2048);
                    }
                    if ((keys & 0x400) != 0) {
                        if (playerTwo.isStarting()) {
                            playerOne.startAction((byte) 13, playerOne.currentFrame(), true);
                        } else {
                            playerOne.startAction((byte) 12, playerOne.currentFrame(), true);
                        }
                        GameCanvas.ui().pressKey(1024);
                    }
                    if ((keys & 1) != 0) {
                        playerOne.boost();
                        GameCanvas.ui().pressKey(1);
                    }
                    if ((keys & 0x8010) != 0) {
                        playerOne.brake();
                    }
                    if ((keys & 0x10040) != 0) {
                        playerOne.steer();
                    }
                }
                if ((keys & 0x2004) != 0) {
                    if (playerOne.isStarting()) {
                        if (playerOne.action == 0 || playerOne.action == 2) {
                            playerOne.queueAction(59);
                        }
                    } else {
                        playerOne.releaseBrake();
                    }
                    GameCanvas.ui().pressKey(8196);
                } else if ((keys & 0x4100) > 0) {
                    if (playerOne.isSlowing()) {
                        if (playerOne.action == 1 || playerOne.action == 3) {
                            playerOne.queueAction(59);
                        }
                    } else {
                        playerOne.releaseBoost();
                    }
                    GameCanvas.ui().pressKey(16640);
                }
                if (playerOne != null && (keys & 65600) == 0) {
                    playerOne.boostHeld = false;
                }
                if (playerOne != null && (keys & 0x8010) == 0) {
                    playerOne.brakeHeld = false;
                }
            }
        }
        if (exit) {
            GameCanvas.ui().back();
        }
    }

    public final void onKey(int newState) {
        if (width == 4) {
            holding = false;
            holdTime = 0L;
        }
        switch (newState) {
            case 0:
                GameCanvas.ui().showItem(2, 64);
                GameCanvas.ui().showHint(13, GameCanvas.ui().font, 180);
                break;
            case 4:
                holding = false;
                holdTime = 0L;
                GameCanvas.ui().showItem(-1, 64);
                playerOne.reset();
                playerTwo.reset();
                playerOne.beginFrame();
                playerTwo.beginFrame();
                playerOne.clearTimers();
                playerTwo.clearTimers();
                if (!stageActive) {
                    GameCanvas.ui().showHint(99, GameCanvas.ui().font, ((Displayable) GameCanvas.ui()).getWidth());
                }
                holding = false;
                holdTime = 0L;
                break;
            case 20:
                width = newState;
                lastUpdateTime = 0L;
                menuCount = 7;
                menuIndex = 0;
                onKey(23);
                return;
            case 23:
                if (menuCount != -1) {
                    GameCanvas.ui().showMenu(menuIndex, menuCount);
                } else {
                    GameCanvas.ui().showMenu(menuIndex, -1);
                }
                return;
        }
        
        width = newState;
        lastUpdateTime = 0L;
        GameCanvas.ui().hide();
        GameCanvas.ui().refresh();
        GameCanvas.setLoading(false);
    }

    private void paintHud(Graphics g) {
        int topHeight = GameCanvas.layout.getValue(24, 0) + 20;
        int bottomHeight = GameCanvas.layout.getValue(38, 0);
        
        g.setColor(0);
        g.fillRect(0, 0, ((Displayable) GameCanvas.ui()).getWidth(), topHeight);
        g.fillRect(0, ((Displayable) GameCanvas.ui()).getHeight() - bottomHeight, ((Displayable) GameCanvas.ui()).getWidth(), bottomHeight);
        
        if (!GameCanvas.ui().locked) {
            if (stageActive && stageState >= 0 && stageState == 5) {
                int barWidth = 0;
                
                if (stageType == 6) {
                    int clampVal = 0;
                    clampVal = MathUtil.clamp(clampVal, 800, (int) bonusTime);
                    barWidth = MathUtil.scale(clampVal, 58);
                    
                    GameCanvas.layout.drawElement(g, 24, 0, 68 - barWidth, 0);
                    g.setColor(0);
                    g.fillRect(0, 0, ((Displayable) GameCanvas.ui()).getWidth() - barWidth, topHeight);
                    drawFrame(g, 0, 0, ((Displayable) GameCanvas.ui()).getWidth() - barWidth, topHeight);
                    GameCanvas.ui().drawSprite(g, 12, GameCanvas.ui().font, ((Displayable) GameCanvas.ui()).getWidth() - barWidth + 58 - 1 - 4, 5, 24);
                    GameCanvas.ui().font.drawString(g, Integer.toString(jumpCount), ((Displayable) GameCanvas.ui()).getWidth() - barWidth + 58 - 1 - 4, 25, 24);
                } else {
                    drawFrame(g, 0, 0, ((Displayable) GameCanvas.ui()).getWidth(), topHeight);
                }
                
                int textX = ((Displayable) GameCanvas.ui()).getWidth() - 10;
                if (stageType == 6) {
                    textX = ((Displayable) GameCanvas.ui()).getWidth() - 5 - 63;
                }
                GameCanvas.ui().drawLabel(g, stageIcons[stageType], GameCanvas.ui().font, textX, GameCanvas.hudFont.getHeight() + 2, 5, 5, 20);
            } else if (bonusTime > 0L) {
                int clampVal = 0;
                clampVal = MathUtil.clamp(clampVal, 800, (int) bonusTime);
                int barWidth = MathUtil.scale(clampVal, 58);
                GameCanvas.layout.drawElement(g, 24, 0, 68 - barWidth, 0);
                GameCanvas.ui().drawPanel(g, '\u0002', 0, 0, ((Displayable) GameCanvas.ui()).getWidth() - barWidth, topHeight, -1);
            } else {
                drawFrame(g, 0, 0, ((Displayable) GameCanvas.ui()).getWidth(), topHeight);
                int textX = ((Displayable) GameCanvas.ui()).getWidth() - 10;
                GameCanvas.ui().drawLabel(g, 100, GameCanvas.ui().font, textX, GameCanvas.hudFont.getHeight() + 2, 5, 5, 20);
            }
        }
    }

    private boolean canAdvance() {
        int count = 0;
        switch (stageType) {
            case 0:
                count = playerOne.countOf(0, 0);
                if (count > 0 && !playerOne.isFinished()) return true;
                break;
            case 1:
                count = playerOne.distance;
                if (count > 3) return true;
                break;
            case 2:
                count = playerOne.countOf(3, 0);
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
                count = playerOne.countOf(1, 0);
                if (count > 0 && !playerOne.isFinished()) return true;
                break;
            case 8:
                count = playerOne.countOf(2, 0);
                if (count > 0 && !playerOne.isFinished()) return true;
                break;
            case 9:
                count = playerOne.countOf(4, 0);
                if (count > 0 && !playerOne.isFinished()) return true;
                break;
            case 10:
                count = playerOne.countOf(5, 0);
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
            GameCanvas.ui().showHint(stageIcons[stageType], GameCanvas.ui().font, ((Displayable) GameCanvas.ui()).getWidth() - 5 - 63);
        } else {
            GameCanvas.ui().showHint(stageIcons[stageType], GameCanvas.ui().font, ((Displayable) GameCanvas.ui()).getWidth() - 10);
        }
    }

    private void nextStage() {
        stageType++;
        if (stageType > stageLimit) {
            GameCanvas.ui().showHint(100, GameCanvas.ui().font, ((Displayable) GameCanvas.ui()).getWidth() - 10);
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
            playerOne.rewind();
            playerOne.clearTimers();
            playerTwo.clearTimers();
            bonusTime = 0L;
            if (stageType == 6) {
                GameCanvas.ui().showHint(stageIcons[stageType], GameCanvas.ui().font, ((Displayable) GameCanvas.ui()).getWidth() - 5 - 63);
            } else {
                GameCanvas.ui().showHint(stageIcons[stageType], GameCanvas.ui().font, ((Displayable) GameCanvas.ui()).getWidth() - 10);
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
