import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transformable;

// Scene for choosing the two cars of a race.
public final class RaceScene extends GameLoop {
  private static final int MODE_TITLE = 0;
  private static final int MODE_SINGLE_RACE = 7;
  private static final int MODE_MULTIPLAYER_SETUP = 9;
  private static final int MODE_DUAL_RACE = 10;
  private static final int MODE_HELP = 12;
  private static final int MODE_MAIN_MENU = 16;

  private static final int LABEL_BEST_TOP_SPEED = 19;
  private static final int LABEL_BEST_ACCEL = 20;
  private static final int LABEL_BEST_HANDLING = 21;
  private static final int LABEL_BEST_BRAKING = 22;
  private static final int LABEL_BEST_GRIP = 23;
  private static final int LABEL_EMPTY = 24;

  private static final int LABEL_MODE_SINGLE = 123;
  private static final int LABEL_MODE_DUAL = 124;
  private static final int LABEL_TIMED_TITLE = 126;
  private static final int LABEL_TIMED_READY = 127;

  private static final int IMAGE_BACKDROP = 43;
  private static final int IMAGE_MAIN_MENU = 45;
  private static final int IMAGE_LEFT_ARROW = 16;
  private static final int IMAGE_LEFT_ARROW_ACTIVE = 15;
  private static final int IMAGE_RIGHT_ARROW = 18;
  private static final int IMAGE_RIGHT_ARROW_ACTIVE = 17;

  // Model rotation about the Y axis, 16.16 fixed-point degrees.
  private int leftPitch = 1769472;

  private int rightPitch = -1769472;

  private int[] statIds = new int[5];

  private CarInfo[] cars = null;

  private CarActor leftCar = null;

  private CarActor rightCar = null;

  private boolean nitroActive = false;

  private boolean rightNitroActive = false;

  private boolean raceFinished = false;

  private int[] carIds = null;

  private int timer = 0;

  private int delay = 0;

  private int subState = 0;

  private int prevState = 0;

  private int leftIndex = 0;

  private int rightIndex = 0;

  private int savedSelection = 0;

  private Background background = null;

  private Camera camera = null;

  private Effects stage = null;

  private boolean leftArrowHit = false;

  private boolean rightArrowHit = false;

  private int transitionDelay = -1;

  private int transitionMode = -1;

  private int transitionArg = -1;

  public RaceScene() {
    state = MODE_TITLE;
    if (GameCanvas.getInstance().scratchValue != -1) {
      state = GameCanvas.getInstance().scratchValue;
    }

    statIds[0] = LABEL_BEST_TOP_SPEED;
    statIds[1] = LABEL_BEST_ACCEL;
    statIds[2] = LABEL_BEST_HANDLING;
    statIds[3] = LABEL_BEST_BRAKING;
    statIds[4] = LABEL_BEST_GRIP;
    leftIndex = GameCanvas.getInstance().profile.levelIndex;
    rightIndex = GameCanvas.getInstance().profile.stageIndex;
    savedSelection = GameCanvas.getInstance().profile.roundIndex;
  }

  public final void initialize() {
    counter = 0;
    ((Canvas) GameCanvas.getInstance()).repaint();

    GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, IMAGE_LEFT_ARROW);
    GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, IMAGE_RIGHT_ARROW);
    GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, IMAGE_LEFT_ARROW_ACTIVE);
    GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, IMAGE_RIGHT_ARROW_ACTIVE);
    GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, IMAGE_BACKDROP);
    GameCanvas.sceneRef.loadAnimation(GameCanvas.stringBankRef, IMAGE_MAIN_MENU);

    camera = new Camera();
    background = new Background();

    background.setColorClearEnable(true);

    counter = 10;
    if (GameCanvas.getInstance().isCancelled()) {
      finished = true;
      return;
    }

    ((Canvas) GameCanvas.getInstance()).repaint();
    int carCount = 0;
    for (int i = 0; i < GameCanvas.roster.size(); ++i) {
      CarInfo car = GameCanvas.roster.get(i);
      int id = GameCanvas.models.indexOf(car.getDescription());
      if (id >= 0) {
        ++carCount;
      }
    }

    counter = 20;
    ((Canvas) GameCanvas.getInstance()).repaint();

    if (GameCanvas.getInstance().profile.configured) {
      ++carCount;
    }

    cars = new CarInfo[carCount];
    carIds = new int[carCount];
    counter = 35;
    if (GameCanvas.getInstance().isCancelled()) {
      finished = true;
      return;
    }

    ((Canvas) GameCanvas.getInstance()).repaint();
    int carIndex = 0;
    for (int i = 0; i < GameCanvas.roster.size(); ++i) {
      CarInfo car = GameCanvas.roster.get(i);
      int id = GameCanvas.models.indexOf(car.getDescription());
      if (id >= 0) {
        cars[carIndex] = car;
        carIds[carIndex] = id;
        ++carIndex;
      }
    }

    counter = 55;
    if (GameCanvas.getInstance().isCancelled()) {
      finished = true;
      return;
    }

    ((Canvas) GameCanvas.getInstance()).repaint();
    if (GameCanvas.getInstance().profile.configured) {
      int id = GameCanvas.models.indexOf("Career Guy");
      carIds[carCount - 1] = id;
      cars[carCount - 1] = GameCanvas.getInstance().profile.getFighter();
    }

    if (!GameCanvas.getInstance().profile.unlocked
        && GameCanvas.getInstance().profile.levelIndex >= 0
        && GameCanvas.getInstance().profile.stageIndex >= 0) {
      GameCanvas.getFighterA().owner = this;
      GameCanvas.getFighterA()
          .prepare(carIds[GameCanvas.getInstance().profile.levelIndex], cars[GameCanvas.getInstance().profile.levelIndex]);

      counter = 65;
      if (GameCanvas.getInstance().isCancelled()) {
        finished = true;
        return;
      }

      ((Canvas) GameCanvas.getInstance()).repaint();
      GameCanvas.getFighterB().owner = this;
      GameCanvas.getFighterB()
          .prepare(
              carIds[GameCanvas.getInstance().profile.stageIndex], cars[GameCanvas.getInstance().profile.stageIndex]);
    }

    GameCanvas.getInstance().beginLoading();
    counter = 80;
    GameCanvas.getInstance().endLoading();
    if (GameCanvas.getInstance().isCancelled()) {
      finished = true;
      return;
    }

    stage = new Effects();
    stage.camera = camera;
    counter = 100;
    paused = true;
    started = false;
    GameCanvas.setBusy(false);
  }

  public final void onComplete() {}

  public final void onPause() {
    paused = false;
    carIds = null;
    cars = null;
    background = null;
    camera = null;
    stage = null;
    leftCar = null;
    rightCar = null;
    started = true;
    GameCanvas.setBusy(false);
  }

  public final void update(long dt) {
    if (!paused) {
      return;
    }

    try {
      if (delay < 1) {
        if (leftIndex >= 0 && (state == MODE_SINGLE_RACE || state == MODE_MULTIPLAYER_SETUP) && leftCar == null) {
          GameCanvas.getFighterA().owner = this;
          GameCanvas.getFighterA().prepare(carIds[leftIndex], cars[leftIndex]);
          leftCar = GameCanvas.getFighterA();
          leftCar.setActive(true);
          leftCar.setAnim(1);
        }

        if (rightIndex >= 0
            && (state == MODE_SINGLE_RACE || state == MODE_MULTIPLAYER_SETUP)
            && rightCar == null) {
          GameCanvas.getFighterB().owner = this;
          GameCanvas.getFighterB().prepare(carIds[rightIndex], cars[rightIndex]);
          rightCar = GameCanvas.getFighterB();
          rightCar.setActive(true);
          rightCar.setAnim(1);
        }
      } else {
        --delay;
      }

      lastTime += dt;
      GameCanvas.sceneRef.update(dt);
      if (GameCanvas.getInstance().isFadeDone()) {
        GameCanvas.getInstance().finishFade();
        onKey(transitionDelay);
      }

      int sceneWidth = state;
      if (sceneWidth == MODE_SINGLE_RACE || sceneWidth == MODE_MULTIPLAYER_SETUP) {
        int carAction = 0;
        if (nitroActive && sceneWidth != MODE_SINGLE_RACE) {
          carAction = 2;
          if (leftPitch < 4915200) {
            leftPitch += MathUtils.fixedMultiply((int) (dt << 16), 13107);
          }

          if (leftPitch > 4915200) {
            leftPitch = 4915200;
          }
        } else if (sceneWidth == MODE_SINGLE_RACE) {
          carAction = 1;
          if (leftPitch > 1769472) {
            leftPitch -= MathUtils.fixedMultiply((int) (dt << 16), 13107);
          }

          if (leftPitch < 1769472) {
            leftPitch = 1769472;
          }
        }

        updateCar(dt, leftIndex, leftCar, (char) carAction);
        carAction = 0;
        if (rightNitroActive) {
          carAction = 2;
          if (rightPitch > -4915200) {
            rightPitch -= MathUtils.fixedMultiply((int) (dt << 16), 13107);
          }

          if (rightPitch < -4915200) {
            rightPitch = -4915200;
          }
        } else {
          if (sceneWidth == MODE_MULTIPLAYER_SETUP) {
            carAction = 1;
          }

          if (rightPitch < -1769472) {
            rightPitch += MathUtils.fixedMultiply((int) (dt << 16), 13107);
          }

          if (rightPitch > -1769472) {
            rightPitch = -1769472;
          }
        }

        updateCar(dt, rightIndex, rightCar, (char) carAction);
        if (sceneWidth == MODE_MULTIPLAYER_SETUP
            && raceFinished
            && lastTime > 1000L
            && !GameCanvas.getInstance().locked) {
          // Both cars chosen: store the selection and start the race.
          GameCanvas.getInstance().stopRequested = false;
          GameCanvas.getInstance().loader = null;
          GameCanvas.getInstance().loader =
              new RenderState(
                  0,
                  carIds[leftIndex],
                  leftCar,
                  cars[leftIndex],
                  carIds[rightIndex],
                  rightCar,
                  cars[rightIndex],
                  0,
                  0,
                  0,
                  false,
                  0,
                  0,
                  6);

          GameCanvas.getInstance().profile.roundIndex = savedSelection;
          GameCanvas.getInstance().profile.levelIndex = leftIndex;
          GameCanvas.getInstance().profile.stageIndex = rightIndex;
          GameCanvas.getInstance().profile.save();
          transitionArg = -1;
          transitionMode = 1;
          transitionDelay = 15;
          GameCanvas.getInstance().startTransition(0, 8, 66);
          GameCanvas.getInstance().scratchValue = MODE_SINGLE_RACE;
        }
      }
    } catch (Exception ignored) {
    }
  }

  private void drawTitle(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, ((Displayable) GameCanvas.getInstance()).getWidth(), ((Displayable) GameCanvas.getInstance()).getHeight());
    GameCanvas.sceneRef.drawFrame(g, IMAGE_BACKDROP, 0, 0, 0);

    if (state == MODE_MAIN_MENU) {
      int[] args = new int[1];
      args[0] = 70;
      GameCanvas.getInstance().drawDialog(g, '\u0002', 132, 141, args, -1, -1);
    } else if ((lastTime % 1000L) < 450L) {
      GameCanvas.getInstance().drawText(g, 140, GameCanvas.getInstance().digitFont, 90, 301, 20);
    }
  }

  private void drawCarSelect(Graphics g) {
    if (g == null) {
      return;
    }
    int viewWidth = state;

    GameCanvas.sceneRef.drawFrame(g, 1, 0, 0, 0);
    Graphics3D g3d = Graphics3D.getInstance();
    try {
      g3d.bindTarget(g, true, 16);
    } catch (IllegalStateException e) {
      g3d.releaseTarget();
      g3d.bindTarget(g);
    } catch (IllegalArgumentException e) {
      g3d.bindTarget(g);
    }

    g3d.setViewport(0, 0, ((Displayable) GameCanvas.getInstance()).getWidth(), ((Displayable) GameCanvas.getInstance()).getHeight());

    background.setImage(null);
    background.setColorClearEnable(false);
    background.setDepthClearEnable(true);
    stage.setTarget(131072, 262144, 655360, 131072, 372736, 0);

    background.setColorClearEnable(false);
    camera.setPerspective(40.0F,
        (float) ((Displayable) GameCanvas.getInstance()).getWidth() / ((Displayable) GameCanvas.getInstance()).getHeight(), 6.0F, 85.0F);
    g3d.clear(background);
    if (leftIndex >= 0 && leftCar != null) {
      Transformable modelNode = leftCar.getNode();
      if (modelNode != null) {
        modelNode.setOrientation((float) leftPitch / 65536.0F, 0.0F, 1.0F, 0.0F);
        modelNode.setTranslation(0.0F, 0.0F, 0.0F);
      }

      leftCar.render(g3d, camera);
    }

    stage.setTarget(-131072, 262144, 655360, -131072, 372736, 0);
    if (rightIndex >= 0 && rightCar != null) {
      Transformable modelNode = rightCar.getNode();
      if (modelNode != null) {
        modelNode.setOrientation((float) rightPitch / 65536.0F, 0.0F, 1.0F, 0.0F);
        modelNode.setTranslation(0.0F, 0.0F, 0.0F);
      }

      rightCar.render(g3d, camera);
    }

    g3d.releaseTarget();
    GameCanvas.sceneRef.drawFrame(g, IMAGE_MAIN_MENU, 0, ((Displayable) GameCanvas.getInstance()).getWidth() >> 1,
        ((Displayable) GameCanvas.getInstance()).getHeight() >> 2);

    if (leftIndex >= 0) {
      if (viewWidth == MODE_SINGLE_RACE) {
        g.setColor(8169128);
        g.fillRect(6, 158, 94, 134);
        g.setColor(7375500);
        g.fillRect(7, 159, 92, 132);
      } else {
        g.setColor(1984614);
        g.fillRect(6, 158, 94, 134);
      }

      g.setColor(-16777216);
      g.fillRect(8, 160, 90, 130);
      g.setColor(-6094336);
      g.fillRect(8, 160, 90, 38);
      g.setColor(-11992064);
      g.fillRect(9, 161, 88, 36);
      GameCanvas.getInstance().smallFont.drawString(g, cars[leftIndex].getName(), 10, 162, 20);
      int descY = 164 + GameCanvas.getInstance().smallFont.getLineHeight() / 2;
      GameCanvas.getInstance().smallFont.drawString(g, cars[leftIndex].getDescription(), 10, descY, 20);
      GameCanvas.getInstance().drawText(g, LABEL_BEST_TOP_SPEED, GameCanvas.getInstance().smallFont, 10, 200, 20);
      GameCanvas.getInstance().smallFont.drawString(g, Integer.toString(cars[leftIndex].topSpeed), 96, 200, 24);
      GameCanvas.getInstance().drawText(g, LABEL_BEST_ACCEL, GameCanvas.getInstance().smallFont, 10, 218, 20);
      GameCanvas.getInstance().smallFont.drawString(g, Integer.toString(cars[leftIndex].handling), 96, 218, 24);
      GameCanvas.getInstance().drawText(g, LABEL_BEST_HANDLING, GameCanvas.getInstance().smallFont, 10, 236, 20);
      GameCanvas.getInstance().smallFont.drawString(g, Integer.toString(cars[leftIndex].acceleration), 96, 236, 24);
      GameCanvas.getInstance().drawText(g, LABEL_BEST_BRAKING, GameCanvas.getInstance().smallFont, 10, 254, 20);
      GameCanvas.getInstance().smallFont.drawString(g, Integer.toString(cars[leftIndex].braking), 96, 254, 24);
      GameCanvas.getInstance().drawText(g, LABEL_BEST_GRIP, GameCanvas.getInstance().smallFont, 10, 272, 20);
      GameCanvas.getInstance().smallFont.drawString(g, Integer.toString(cars[leftIndex].grip), 96, 272, 24);
      if (leftCar == null) {
        GameCanvas.getInstance().drawText(g, LABEL_EMPTY, GameCanvas.getInstance().digitFont, 10, 80, 20);
      }
    }

    int rightX = ((Displayable) GameCanvas.getInstance()).getWidth() - 8 - 90;

    if (rightIndex >= 0) {
      if (viewWidth == MODE_MULTIPLAYER_SETUP) {
        g.setColor(8169128);
        g.fillRect(rightX - 2, 158, 94, 134);
        g.setColor(7375500);
        g.fillRect(rightX - 1, 159, 92, 132);
      } else {
        g.setColor(1984614);
        g.fillRect(rightX - 2, 158, 94, 134);
      }

      g.setColor(-16777216);
      g.fillRect(rightX, 160, 90, 130);
      g.setColor(-6094336);
      g.fillRect(rightX, 160, 90, 38);
      g.setColor(-11992064);
      g.fillRect(rightX + 1, 161, 88, 36);
      GameCanvas.getInstance().smallFont.drawString(g, cars[rightIndex].getName(), rightX + 2, 162, 20);
      int descY = 164 + GameCanvas.getInstance().smallFont.getLineHeight() / 2;
      GameCanvas.getInstance().smallFont.drawString(g, cars[rightIndex].getDescription(), rightX + 2, descY, 20);
      GameCanvas.getInstance().drawText(g, LABEL_BEST_TOP_SPEED, GameCanvas.getInstance().smallFont, rightX + 2, 200, 20);
      GameCanvas.getInstance().smallFont.drawString(g, Integer.toString(cars[rightIndex].topSpeed),
          rightX + 90 - 2, 200, 24);
      GameCanvas.getInstance().drawText(g, LABEL_BEST_ACCEL, GameCanvas.getInstance().smallFont, rightX + 2, 218, 20);
      GameCanvas.getInstance().smallFont.drawString(g, Integer.toString(cars[rightIndex].handling),
          rightX + 90 - 2, 218, 24);
      GameCanvas.getInstance().drawText(g, LABEL_BEST_HANDLING, GameCanvas.getInstance().smallFont, rightX + 2, 236, 20);
      GameCanvas.getInstance().smallFont.drawString(g, Integer.toString(cars[rightIndex].acceleration),
          rightX + 90 - 2, 236, 24);
      GameCanvas.getInstance().drawText(g, LABEL_BEST_BRAKING, GameCanvas.getInstance().smallFont, rightX + 2, 254, 20);
      GameCanvas.getInstance().smallFont.drawString(g, Integer.toString(cars[rightIndex].braking),
          rightX + 90 - 2, 254, 24);
      GameCanvas.getInstance().drawText(g, LABEL_BEST_GRIP, GameCanvas.getInstance().smallFont, rightX + 2, 272, 20);
      GameCanvas.getInstance().smallFont.drawString(g, Integer.toString(cars[rightIndex].grip),
          rightX + 90 - 2, 272, 24);
      if (rightCar == null) {
        GameCanvas.getInstance().drawText(g, LABEL_EMPTY, GameCanvas.getInstance().digitFont,
            ((Displayable) GameCanvas.getInstance()).getWidth() - 10, 80, 24);
      }
    }

    if (viewWidth == MODE_SINGLE_RACE) {
      GameCanvas.getInstance().drawText(g, LABEL_MODE_SINGLE, GameCanvas.getInstance().digitFont, 14, 7, 20);
    } else if (viewWidth == MODE_MULTIPLAYER_SETUP) {
      GameCanvas.getInstance().drawText(g, LABEL_MODE_DUAL, GameCanvas.getInstance().digitFont, 14, 7, 20);
    }

    GameCanvas.sceneRef.drawFrame(g, leftArrowHit
            ? IMAGE_LEFT_ARROW_ACTIVE
            : IMAGE_LEFT_ARROW, 0,
        (viewWidth == MODE_SINGLE_RACE ? 8 : rightX) - 2, 225);
    GameCanvas.sceneRef.drawFrame(g, rightArrowHit
            ? IMAGE_RIGHT_ARROW_ACTIVE
            : IMAGE_RIGHT_ARROW, 0,
        (viewWidth == MODE_SINGLE_RACE ? 8 : rightX) + 90 + 2, 225);
    leftArrowHit = false;
    rightArrowHit = false;
  }

  private void drawVersus(Graphics g) {
    Graphics3D g3d = Graphics3D.getInstance();

    g3d.bindTarget(g);
    g3d.setViewport(0, 0, ((Displayable) GameCanvas.getInstance()).getWidth(), ((Displayable) GameCanvas.getInstance()).getHeight());
    camera.setPerspective(40.0F,
        (float) ((Displayable) GameCanvas.getInstance()).getWidth() / ((Displayable) GameCanvas.getInstance()).getHeight(), 6.0F, 85.0F);

    stage.setTarget(131072, 327680, 655360, 131072, 425984, 0);
    if (leftIndex >= 0 && leftCar != null) {
      leftCar.playSequence(0, true, false);

      Transformable pivot = leftCar.getNode();
      pivot.setOrientation((float) 90, 0.0F, 1.0F, 0.0F);
      pivot.setTranslation(-0.5F, 0.0F, 0.0F);
      leftCar.render(g3d, camera);
    }

    stage.setTarget(-131072, 327680, 655360, -131072, 425984, 0);
    if (rightIndex >= 0 && rightCar != null) {
      rightCar.playSequence(0, true, false);
      background.setImage(null);
      Transformable pivot = rightCar.getNode();
      pivot.setOrientation((float) -90, 0.0F, 1.0F, 0.0F);
      pivot.setTranslation(0.5F, 0.0F, 0.0F);
      rightCar.render(g3d, camera);
    }

    g3d.releaseTarget();

    int centerX = ((Displayable) GameCanvas.getInstance()).getWidth() >> 1;

    String leftTitle = cars[leftIndex].getName() + " " + cars[leftIndex].getDescription();
    String rightTitle = cars[rightIndex].getName() + " " + cars[rightIndex].getDescription();

    GameCanvas.getInstance().drawText(g, LABEL_TIMED_TITLE, GameCanvas.getInstance().smallFont, centerX, 7, 17);
    GameCanvas.getInstance().digitFont.drawString(g, leftTitle, centerX, 23, 17);
    GameCanvas.getInstance().drawText(g, LABEL_TIMED_READY, GameCanvas.getInstance().smallFont, centerX, 38, 17);
    GameCanvas.getInstance().digitFont.drawString(g, rightTitle, centerX, 47, 17);
  }

  private void updateCar(long dt, int activeIndex, CarActor car, char actionType) {
    if (activeIndex < 0 || car == null) {
      return;
    }

    if (actionType == 1) {
      if (car != null && timer < 0 && car.action == 1) {
        int action = GameCanvas.random.nextInt(4) % 4;
        short[] actions = {4, 4, 46};
        if (action >= 0 && action < 3) {
          car.setAnim(actions[action]);
        }

        timer = 2000;
      } else {
        timer = (int) (timer - dt);
      }
    } else if (actionType == 2 && car != null && car.action != 0) {
      car.setAnim(0);
    }

    car.update(dt);
  }

  public final void render(Graphics g) {
    if (!paused) {
      return;
    }

    try {
      int sceneWidth = state;
      switch (sceneWidth) {
        case MODE_TITLE:
        case MODE_MAIN_MENU:
          drawTitle(g);
          break;
        case MODE_SINGLE_RACE:
        case MODE_MULTIPLAYER_SETUP:
          drawCarSelect(g);
          break;
        case MODE_DUAL_RACE:
          drawVersus(g);
          break;
      }

      if (sceneWidth == MODE_TITLE || sceneWidth == 17) {
        return;
      }

      GameCanvas.getInstance().drawControls(g);
    } catch (Exception ignored) {
    }
  }

  public final void handleKey(int pad, int keyCode) {
    if (!paused || started) {
      return;
    }

    if (GameCanvas.getInstance().locked) {
      return;
    }

    if (keyCode == 64 && (pad & 0x60000) != 0) {
      GameCanvas.getInstance().consumeKey(393216);
      GameCanvas.getInstance().showPanel();
      return;
    }

    switch (state) {
      case MODE_TITLE:
        if ((pad & 0x1000) <= 0
            && (pad & 0x20) <= 0
            && keyCode != 4) {
          if ((pad & 0x80000) != 0) {
            GameCanvas.getInstance().stopGame();
            GameCanvas.getInstance().consumeKey(524288);
            GameCanvas.getInstance().clearActionState();
            return;
          }
          break;
        }

        if (GameCanvas.getInstance().profile.newRecord) {
          GameCanvas.getInstance().scratchValue = state;
          transitionArg = -1;
          transitionMode = 7;
          transitionDelay = 15;
          GameCanvas.getInstance().startTransition(0, 8, 66);
          GameCanvas.getInstance().profile.newRecord = false;
        } else if (GameCanvas.getInstance().profile.unlocked) {
          GameCanvas.getInstance().scratchValue = state;
          transitionArg = -1;
          transitionMode = 6;
          transitionDelay = 15;
          GameCanvas.getInstance().startTransition(0, 8, 66);
        } else {
          if (GameCanvas.getInstance().profile.levelIndex >= 0 && GameCanvas.getInstance().profile.stageIndex >= 0) {
            GameCanvas.getInstance().stopRequested = false;
            GameCanvas.getInstance().loader = null;
            GameCanvas.setBusy(false);
            GameCanvas.getInstance().loader =
                new RenderState(
                    0,
                    carIds[GameCanvas.getInstance().profile.levelIndex],
                    null,
                    cars[GameCanvas.getInstance().profile.levelIndex],
                    carIds[GameCanvas.getInstance().profile.stageIndex],
                    null,
                    cars[GameCanvas.getInstance().profile.stageIndex],
                    0,
                    0,
                    0,
                    false,
                    0,
                    0,
                    6);
            transitionArg = -1;
            transitionMode = 1;
            transitionDelay = 15;
          } else {
            transitionArg = -1;
            transitionMode = -1;
            transitionDelay = 7;
          }

          GameCanvas.getInstance().scratchValue = state;
          GameCanvas.getInstance().startTransition(0, 8, 66);
        }

        GameCanvas.getInstance().consumeKey(4128);
        GameCanvas.getInstance().clearActionState();
        return;
      case MODE_SINGLE_RACE:
      case MODE_MULTIPLAYER_SETUP:
        int actionDelay = 0;
        if ((pad & 32784) > 0) {
          if (state == MODE_SINGLE_RACE) {
            leftCar = null;
            GameCanvas.setBusy(false);
            --leftIndex;
            if (leftIndex < 0) {
              leftIndex = carIds.length - 1;
            }

            if (leftIndex == rightIndex) {
              --leftIndex;
            }

            if (leftIndex < 0) {
              leftIndex = carIds.length - 1;
            }
          } else if (state == MODE_MULTIPLAYER_SETUP && !rightNitroActive) {
            rightCar = null;
            GameCanvas.setBusy(false);
            --rightIndex;
            if (rightIndex < 0) {
              rightIndex = carIds.length - 1;
            }

            if (rightIndex == leftIndex) {
              --rightIndex;
            }

            if (rightIndex < 0) {
              rightIndex = carIds.length - 1;
            }
          }

          actionDelay = 10;
          leftArrowHit = true;
          GameCanvas.getInstance().consumeKey(32784);
        } else if ((pad & 65600) > 0) {
          if (state == MODE_SINGLE_RACE) {
            leftCar = null;
            GameCanvas.setBusy(false);
            ++leftIndex;
            if (leftIndex >= carIds.length) {
              leftIndex = 0;
            }

            if (leftIndex == rightIndex) {
              ++leftIndex;
            }

            if (leftIndex >= carIds.length) {
              leftIndex = 0;
            }
          } else if (state == MODE_MULTIPLAYER_SETUP && !rightNitroActive) {
            rightCar = null;
            GameCanvas.setBusy(false);
            ++rightIndex;
            if (rightIndex >= carIds.length) {
              rightIndex = 0;
            }

            if (rightIndex == leftIndex) {
              ++rightIndex;
            }

            if (rightIndex >= carIds.length) {
              rightIndex = 0;
            }
          }

          actionDelay = 10;
          rightArrowHit = true;
          GameCanvas.getInstance().consumeKey(65600);
        } else if ((pad & 0x1000) <= 0
            && (pad & 0x20) <= 0
            && keyCode != 4) {
          if (keyCode == 8) {
            if (state == MODE_SINGLE_RACE) {
              GameCanvas.getInstance().showPanel();
            } else if (state == MODE_MULTIPLAYER_SETUP) {
              rightNitroActive = false;
              onKey(MODE_SINGLE_RACE);
            }

            GameCanvas.getInstance().clearActionState();
          }
        } else {
          if (state == MODE_SINGLE_RACE && leftIndex >= 0 && leftCar != null) {
            onKey(MODE_MULTIPLAYER_SETUP);
          } else if (state == MODE_MULTIPLAYER_SETUP && rightIndex >= 0 && rightCar != null) {
            raceFinished = true;
            lastTime = 0L;
            rightNitroActive = true;
          }

          GameCanvas.getInstance().clearActionState();
        }

        if (actionDelay != 0) {
          delay = 10;
          return;
        }
        break;
      case MODE_HELP:
        if ((keyCode != 4
                && (pad & 0x1000) <= 0
                && (pad & 0x20) <= 0)
            || subState != 0) {
          if (keyCode != 8
              && (((pad & 0x1000) <= 0
                  && (pad & 0x20) <= 0
                  && keyCode != 4)
                  || subState != 1)) {
            if ((pad & 0x2000) <= 0
                && (pad & 4) <= 0
                && (pad & 0x4000) <= 0
                && (pad & 0x100) <= 0) {
              break;
            }

            subState = (subState + 1) % 2;
            GameCanvas.getInstance().clearKeyState();
            break;
          }

          onKey(prevState);
          GameCanvas.getInstance().clearActionState();
          GameCanvas.getInstance().clearKeyState();
          return;
        }

        GameCanvas.getInstance().clearActionState();
        GameCanvas.getInstance().clearKeyState();
        GameCanvas.getInstance().stopGame();
        return;
      case MODE_MAIN_MENU:
        if (keyCode != 1024 && keyCode != 8 && (pad & 0x1020) == 0) {
          break;
        }

        onKey(MODE_TITLE);
        GameCanvas.getInstance().consumeKey(4128);
        GameCanvas.getInstance().clearActionState();
        return;
      default:
        break;
    }
  }

  public final void onKey(int sceneMode) {
    GameCanvas.sceneRef.reset();
    switch (sceneMode) {
      case MODE_TITLE:
        GameCanvas.getInstance().setSoftKey(-1, -1);
        break;
      case MODE_SINGLE_RACE:
        if (state != MODE_MULTIPLAYER_SETUP) {
          GameCanvas.getInstance().loader = null;
          GameCanvas.setBusy(false);
          leftPitch = 1769472;
          rightPitch = -1769472;
        }

        nitroActive = false;
        timer = 2000;
        if (leftIndex < 0) {
          leftIndex = 6;
        }

        if (rightIndex < 0) {
          rightIndex = 7;
        }

        GameCanvas.getInstance().profile.unlocked = false;
        GameCanvas.getInstance().profile.save();
        GameCanvas.getInstance().setSoftKey(4, 64);
        break;
      case MODE_MULTIPLAYER_SETUP:
        if (state == MODE_SINGLE_RACE) {
          nitroActive = true;
          raceFinished = false;
        }

        timer = 2000;
        if (rightIndex < 0) {
          rightIndex = 0;
        }

        GameCanvas.getInstance().setSoftKey(4, 64);
        break;
      case MODE_HELP:
        prevState = state;
        subState = 0;
        GameCanvas.getInstance().setSoftKey(4, 8);
        GameCanvas.getInstance().wrapStringId(25, GameCanvas.getInstance().smallFont, 106);
        break;
      case 15:
        if (transitionArg != -1) {
          GameCanvas.getInstance().setScene(transitionMode, transitionArg);
        } else {
          GameCanvas.getInstance().setScene(transitionMode, -1);
        }

        transitionArg = -1;
        return;
      case MODE_MAIN_MENU:
        GameCanvas.getInstance().wrapStringId(142, GameCanvas.getInstance().smallFont, 118);
        GameCanvas.getInstance().setSoftKey(1024, -1);
        break;
    }

    state = sceneMode;
    lastTime = 0L;
    GameCanvas.getInstance().clearKeyState();
    GameCanvas.getInstance().clearActionState();
    GameCanvas.setBusy(false);
  }
}
