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
    width = MODE_TITLE;
    if (Game.getGame().returnMode != -1) {
      width = Game.getGame().returnMode;
    }

    statIds[0] = LABEL_BEST_TOP_SPEED;
    statIds[1] = LABEL_BEST_ACCEL;
    statIds[2] = LABEL_BEST_HANDLING;
    statIds[3] = LABEL_BEST_BRAKING;
    statIds[4] = LABEL_BEST_GRIP;
    leftIndex = Game.getGame().saveData.levelIndex;
    rightIndex = Game.getGame().saveData.stageIndex;
    savedSelection = Game.getGame().saveData.roundIndex;
  }

  public final void load() {
    counter = 0;
    ((Canvas) Game.getGame()).repaint();

    Game.renderer.load(Game.sprites, IMAGE_LEFT_ARROW);
    Game.renderer.load(Game.sprites, IMAGE_RIGHT_ARROW);
    Game.renderer.load(Game.sprites, IMAGE_LEFT_ARROW_ACTIVE);
    Game.renderer.load(Game.sprites, IMAGE_RIGHT_ARROW_ACTIVE);
    Game.renderer.load(Game.sprites, IMAGE_BACKDROP);
    Game.renderer.load(Game.sprites, IMAGE_MAIN_MENU);

    camera = new Camera();
    background = new Background();

    background.setColorClearEnable(true);

    counter = 10;
    if (Game.getGame().isCancelled()) {
      finished = true;
      return;
    }

    ((Canvas) Game.getGame()).repaint();
    int carCount = 0;
    for (int i = 0; i < Game.cars.size(); ++i) {
      CarInfo car = Game.cars.get(i);
      int id = Game.carIds.indexOf(car.getDescription());
      if (id >= 0) {
        ++carCount;
      }
    }

    counter = 20;
    ((Canvas) Game.getGame()).repaint();

    if (Game.getGame().saveData.configured) {
      ++carCount;
    }

    cars = new CarInfo[carCount];
    carIds = new int[carCount];
    counter = 35;
    if (Game.getGame().isCancelled()) {
      finished = true;
      return;
    }

    ((Canvas) Game.getGame()).repaint();
    int carIndex = 0;
    for (int i = 0; i < Game.cars.size(); ++i) {
      CarInfo car = Game.cars.get(i);
      int id = Game.carIds.indexOf(car.getDescription());
      if (id >= 0) {
        cars[carIndex] = car;
        carIds[carIndex] = id;
        ++carIndex;
      }
    }

    counter = 55;
    if (Game.getGame().isCancelled()) {
      finished = true;
      return;
    }

    ((Canvas) Game.getGame()).repaint();
    if (Game.getGame().saveData.configured) {
      int id = Game.carIds.indexOf("Career Guy");
      carIds[carCount - 1] = id;
      cars[carCount - 1] = Game.getGame().saveData.createConfig();
    }

    if (!Game.getGame().saveData.unlocked
        && Game.getGame().saveData.levelIndex >= 0
        && Game.getGame().saveData.stageIndex >= 0) {
      Game.playerOne().owner = this;
      Game.playerOne()
          .setCar(carIds[Game.getGame().saveData.levelIndex], cars[Game.getGame().saveData.levelIndex]);

      counter = 65;
      if (Game.getGame().isCancelled()) {
        finished = true;
        return;
      }

      ((Canvas) Game.getGame()).repaint();
      Game.playerTwo().owner = this;
      Game.playerTwo()
          .setCar(
              carIds[Game.getGame().saveData.stageIndex], cars[Game.getGame().saveData.stageIndex]);
    }

    Game.getGame().prepareAssets();
    counter = 80;
    Game.getGame().startSession();
    if (Game.getGame().isCancelled()) {
      finished = true;
      return;
    }

    stage = new Effects();
    stage.camera = camera;
    counter = 100;
    paused = true;
    started = false;
    Game.setDirty(false);
  }

  public final void show() {}

  public final void unload() {
    paused = false;
    carIds = null;
    cars = null;
    background = null;
    camera = null;
    stage = null;
    leftCar = null;
    rightCar = null;
    started = true;
    Game.setDirty(false);
  }

  public final void update(long dt) {
    if (!paused) {
      return;
    }

    try {
      if (delay < 1) {
        if (leftIndex >= 0 && (width == MODE_SINGLE_RACE || width == MODE_MULTIPLAYER_SETUP) && leftCar == null) {
          Game.playerOne().owner = this;
          Game.playerOne().setCar(carIds[leftIndex], cars[leftIndex]);
          leftCar = Game.playerOne();
          leftCar.setEnabled(true);
          leftCar.setAction(1);
        }

        if (rightIndex >= 0
            && (width == MODE_SINGLE_RACE || width == MODE_MULTIPLAYER_SETUP)
            && rightCar == null) {
          Game.playerTwo().owner = this;
          Game.playerTwo().setCar(carIds[rightIndex], cars[rightIndex]);
          rightCar = Game.playerTwo();
          rightCar.setEnabled(true);
          rightCar.setAction(1);
        }
      } else {
        --delay;
      }

      lastUpdateTime += dt;
      Game.renderer.update(dt);
      if (Game.getGame().isTransitionDone()) {
        Game.getGame().endTransition();
        onKey(transitionDelay);
      }

      int sceneWidth = width;
      if (sceneWidth == MODE_SINGLE_RACE || sceneWidth == MODE_MULTIPLAYER_SETUP) {
        int carAction = 0;
        if (nitroActive && sceneWidth != MODE_SINGLE_RACE) {
          carAction = 2;
          if (leftPitch < 4915200) {
            leftPitch += FixedMath.fxMul((int) (dt << 16), 13107);
          }

          if (leftPitch > 4915200) {
            leftPitch = 4915200;
          }
        } else if (sceneWidth == MODE_SINGLE_RACE) {
          carAction = 1;
          if (leftPitch > 1769472) {
            leftPitch -= FixedMath.fxMul((int) (dt << 16), 13107);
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
            rightPitch -= FixedMath.fxMul((int) (dt << 16), 13107);
          }

          if (rightPitch < -4915200) {
            rightPitch = -4915200;
          }
        } else {
          if (sceneWidth == MODE_MULTIPLAYER_SETUP) {
            carAction = 1;
          }

          if (rightPitch < -1769472) {
            rightPitch += FixedMath.fxMul((int) (dt << 16), 13107);
          }

          if (rightPitch > -1769472) {
            rightPitch = -1769472;
          }
        }

        updateCar(dt, rightIndex, rightCar, (char) carAction);
        if (sceneWidth == MODE_MULTIPLAYER_SETUP
            && raceFinished
            && lastUpdateTime > 1000L
            && !Game.getGame().inTransition) {
          // Both cars chosen: store the selection and start the race.
          Game.getGame().busy = false;
          Game.getGame().raceState = null;
          Game.getGame().raceState =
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

          Game.getGame().saveData.roundIndex = savedSelection;
          Game.getGame().saveData.levelIndex = leftIndex;
          Game.getGame().saveData.stageIndex = rightIndex;
          Game.getGame().saveData.save();
          transitionArg = -1;
          transitionMode = 1;
          transitionDelay = 15;
          Game.getGame().postEvent(0, 8, 66);
          Game.getGame().returnMode = MODE_SINGLE_RACE;
        }
      }
    } catch (Exception ignored) {
    }
  }

  private void drawTitle(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, ((Displayable) Game.getGame()).getWidth(), ((Displayable) Game.getGame()).getHeight());
    Game.renderer.draw(g, IMAGE_BACKDROP, 0, 0, 0);

    if (width == MODE_MAIN_MENU) {
      int[] args = new int[1];
      args[0] = 70;
      Game.getGame().drawLabel(g, '\u0002', 132, 141, args, -1, -1);
    } else if ((lastUpdateTime % 1000L) < 450L) {
      Game.getGame().drawLabel(g, 140, Game.getGame().bigFont, 90, 301, 20);
    }
  }

  private void drawCarSelect(Graphics g) {
    if (g == null) {
      return;
    }
    int viewWidth = width;

    Game.renderer.draw(g, 1, 0, 0, 0);
    Graphics3D g3d = Graphics3D.getInstance();
    try {
      g3d.bindTarget(g, true, 16);
    } catch (IllegalStateException e) {
      g3d.releaseTarget();
      g3d.bindTarget(g);
    } catch (IllegalArgumentException e) {
      g3d.bindTarget(g);
    }

    g3d.setViewport(0, 0, ((Displayable) Game.getGame()).getWidth(), ((Displayable) Game.getGame()).getHeight());

    background.setImage(null);
    background.setColorClearEnable(false);
    background.setDepthClearEnable(true);
    stage.setLighting(131072, 262144, 655360, 131072, 372736, 0);

    background.setColorClearEnable(false);
    camera.setPerspective(40.0F,
        (float) ((Displayable) Game.getGame()).getWidth() / ((Displayable) Game.getGame()).getHeight(), 6.0F, 85.0F);
    g3d.clear(background);
    if (leftIndex >= 0 && leftCar != null) {
      Transformable modelNode = leftCar.node;
      if (modelNode != null) {
        modelNode.setOrientation((float) leftPitch / 65536.0F, 0.0F, 1.0F, 0.0F);
        modelNode.setTranslation(0.0F, 0.0F, 0.0F);
      }

      leftCar.render(g3d, camera);
    }

    stage.setLighting(-131072, 262144, 655360, -131072, 372736, 0);
    if (rightIndex >= 0 && rightCar != null) {
      Transformable modelNode = rightCar.node;
      if (modelNode != null) {
        modelNode.setOrientation((float) rightPitch / 65536.0F, 0.0F, 1.0F, 0.0F);
        modelNode.setTranslation(0.0F, 0.0F, 0.0F);
      }

      rightCar.render(g3d, camera);
    }

    g3d.releaseTarget();
    Game.renderer.draw(g, IMAGE_MAIN_MENU, 0, ((Displayable) Game.getGame()).getWidth() >> 1,
        ((Displayable) Game.getGame()).getHeight() >> 2);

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
      Game.getGame().font.drawString(g, cars[leftIndex].getName(), 10, 162, 20);
      int descY = 164 + Game.getGame().font.getLineHeight() / 2;
      Game.getGame().font.drawString(g, cars[leftIndex].getDescription(), 10, descY, 20);
      Game.getGame().drawLabel(g, LABEL_BEST_TOP_SPEED, Game.getGame().font, 10, 200, 20);
      Game.getGame().font.drawString(g, Integer.toString(cars[leftIndex].topSpeed), 96, 200, 24);
      Game.getGame().drawLabel(g, LABEL_BEST_ACCEL, Game.getGame().font, 10, 218, 20);
      Game.getGame().font.drawString(g, Integer.toString(cars[leftIndex].handling), 96, 218, 24);
      Game.getGame().drawLabel(g, LABEL_BEST_HANDLING, Game.getGame().font, 10, 236, 20);
      Game.getGame().font.drawString(g, Integer.toString(cars[leftIndex].acceleration), 96, 236, 24);
      Game.getGame().drawLabel(g, LABEL_BEST_BRAKING, Game.getGame().font, 10, 254, 20);
      Game.getGame().font.drawString(g, Integer.toString(cars[leftIndex].braking), 96, 254, 24);
      Game.getGame().drawLabel(g, LABEL_BEST_GRIP, Game.getGame().font, 10, 272, 20);
      Game.getGame().font.drawString(g, Integer.toString(cars[leftIndex].grip), 96, 272, 24);
      if (leftCar == null) {
        Game.getGame().drawLabel(g, LABEL_EMPTY, Game.getGame().bigFont, 10, 80, 20);
      }
    }

    int rightX = ((Displayable) Game.getGame()).getWidth() - 8 - 90;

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
      Game.getGame().font.drawString(g, cars[rightIndex].getName(), rightX + 2, 162, 20);
      int descY = 164 + Game.getGame().font.getLineHeight() / 2;
      Game.getGame().font.drawString(g, cars[rightIndex].getDescription(), rightX + 2, descY, 20);
      Game.getGame().drawLabel(g, LABEL_BEST_TOP_SPEED, Game.getGame().font, rightX + 2, 200, 20);
      Game.getGame().font.drawString(g, Integer.toString(cars[rightIndex].topSpeed),
          rightX + 90 - 2, 200, 24);
      Game.getGame().drawLabel(g, LABEL_BEST_ACCEL, Game.getGame().font, rightX + 2, 218, 20);
      Game.getGame().font.drawString(g, Integer.toString(cars[rightIndex].handling),
          rightX + 90 - 2, 218, 24);
      Game.getGame().drawLabel(g, LABEL_BEST_HANDLING, Game.getGame().font, rightX + 2, 236, 20);
      Game.getGame().font.drawString(g, Integer.toString(cars[rightIndex].acceleration),
          rightX + 90 - 2, 236, 24);
      Game.getGame().drawLabel(g, LABEL_BEST_BRAKING, Game.getGame().font, rightX + 2, 254, 20);
      Game.getGame().font.drawString(g, Integer.toString(cars[rightIndex].braking),
          rightX + 90 - 2, 254, 24);
      Game.getGame().drawLabel(g, LABEL_BEST_GRIP, Game.getGame().font, rightX + 2, 272, 20);
      Game.getGame().font.drawString(g, Integer.toString(cars[rightIndex].grip),
          rightX + 90 - 2, 272, 24);
      if (rightCar == null) {
        Game.getGame().drawLabel(g, LABEL_EMPTY, Game.getGame().bigFont,
            ((Displayable) Game.getGame()).getWidth() - 10, 80, 24);
      }
    }

    if (viewWidth == MODE_SINGLE_RACE) {
      Game.getGame().drawLabel(g, LABEL_MODE_SINGLE, Game.getGame().bigFont, 14, 7, 20);
    } else if (viewWidth == MODE_MULTIPLAYER_SETUP) {
      Game.getGame().drawLabel(g, LABEL_MODE_DUAL, Game.getGame().bigFont, 14, 7, 20);
    }

    Game.renderer.draw(g, leftArrowHit
            ? IMAGE_LEFT_ARROW_ACTIVE
            : IMAGE_LEFT_ARROW, 0,
        (viewWidth == MODE_SINGLE_RACE ? 8 : rightX) - 2, 225);
    Game.renderer.draw(g, rightArrowHit
            ? IMAGE_RIGHT_ARROW_ACTIVE
            : IMAGE_RIGHT_ARROW, 0,
        (viewWidth == MODE_SINGLE_RACE ? 8 : rightX) + 90 + 2, 225);
    leftArrowHit = false;
    rightArrowHit = false;
  }

  private void drawVersus(Graphics g) {
    Graphics3D g3d = Graphics3D.getInstance();

    g3d.bindTarget(g);
    g3d.setViewport(0, 0, ((Displayable) Game.getGame()).getWidth(), ((Displayable) Game.getGame()).getHeight());
    camera.setPerspective(40.0F,
        (float) ((Displayable) Game.getGame()).getWidth() / ((Displayable) Game.getGame()).getHeight(), 6.0F, 85.0F);

    stage.setLighting(131072, 327680, 655360, 131072, 425984, 0);
    if (leftIndex >= 0 && leftCar != null) {
      leftCar.play(0, true, false);

      Transformable pivot = leftCar.node;
      pivot.setOrientation((float) 90, 0.0F, 1.0F, 0.0F);
      pivot.setTranslation(-0.5F, 0.0F, 0.0F);
      leftCar.render(g3d, camera);
    }

    stage.setLighting(-131072, 327680, 655360, -131072, 425984, 0);
    if (rightIndex >= 0 && rightCar != null) {
      rightCar.play(0, true, false);
      background.setImage(null);
      Transformable pivot = rightCar.node;
      pivot.setOrientation((float) -90, 0.0F, 1.0F, 0.0F);
      pivot.setTranslation(0.5F, 0.0F, 0.0F);
      rightCar.render(g3d, camera);
    }

    g3d.releaseTarget();

    int centerX = ((Displayable) Game.getGame()).getWidth() >> 1;

    String leftTitle = cars[leftIndex].getName() + " " + cars[leftIndex].getDescription();
    String rightTitle = cars[rightIndex].getName() + " " + cars[rightIndex].getDescription();

    Game.getGame().drawLabel(g, LABEL_TIMED_TITLE, Game.getGame().font, centerX, 7, 17);
    Game.getGame().bigFont.drawString(g, leftTitle, centerX, 23, 17);
    Game.getGame().drawLabel(g, LABEL_TIMED_READY, Game.getGame().font, centerX, 38, 17);
    Game.getGame().bigFont.drawString(g, rightTitle, centerX, 47, 17);
  }

  private void updateCar(long dt, int activeIndex, CarActor car, char actionType) {
    if (activeIndex < 0 || car == null) {
      return;
    }

    if (actionType == 1) {
      if (car != null && timer < 0 && car.state == 1) {
        int action = Game.random.nextInt(4) % 4;
        short[] actions = {4, 4, 46};
        if (action >= 0 && action < 3) {
          car.setAction(actions[action]);
        }

        timer = 2000;
      } else {
        timer = (int) (timer - dt);
      }
    } else if (actionType == 2 && car != null && car.state != 0) {
      car.setAction(0);
    }

    car.update(dt);
  }

  public final void paint(Graphics g) {
    if (!paused) {
      return;
    }

    try {
      int sceneWidth = width;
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

      Game.getGame().paintOverlay(g);
    } catch (Exception ignored) {
    }
  }

  public final void handleInput(int pad, int keyCode) {
    if (!paused || started) {
      return;
    }

    if (Game.getGame().inTransition) {
      return;
    }

    if (keyCode == 64 && (pad & 0x60000) != 0) {
      Game.getGame().postEvent(393216);
      Game.getGame().clearSelection();
      return;
    }

    switch (width) {
      case MODE_TITLE:
        if ((pad & 0x1000) <= 0
            && (pad & 0x20) <= 0
            && keyCode != 4) {
          if ((pad & 0x80000) != 0) {
            Game.getGame().cancelMenu();
            Game.getGame().postEvent(524288);
            Game.getGame().refreshMenu();
            return;
          }
          break;
        }

        if (Game.getGame().saveData.newRecord) {
          Game.getGame().returnMode = width;
          transitionArg = -1;
          transitionMode = 7;
          transitionDelay = 15;
          Game.getGame().postEvent(0, 8, 66);
          Game.getGame().saveData.newRecord = false;
        } else if (Game.getGame().saveData.unlocked) {
          Game.getGame().returnMode = width;
          transitionArg = -1;
          transitionMode = 6;
          transitionDelay = 15;
          Game.getGame().postEvent(0, 8, 66);
        } else {
          if (Game.getGame().saveData.levelIndex >= 0 && Game.getGame().saveData.stageIndex >= 0) {
            Game.getGame().busy = false;
            Game.getGame().raceState = null;
            Game.setDirty(false);
            Game.getGame().raceState =
                new RenderState(
                    0,
                    carIds[Game.getGame().saveData.levelIndex],
                    null,
                    cars[Game.getGame().saveData.levelIndex],
                    carIds[Game.getGame().saveData.stageIndex],
                    null,
                    cars[Game.getGame().saveData.stageIndex],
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

          Game.getGame().returnMode = width;
          Game.getGame().postEvent(0, 8, 66);
        }

        Game.getGame().postEvent(4128);
        Game.getGame().refreshMenu();
        return;
      case MODE_SINGLE_RACE:
      case MODE_MULTIPLAYER_SETUP:
        int actionDelay = 0;
        if ((pad & 32784) > 0) {
          if (width == MODE_SINGLE_RACE) {
            leftCar = null;
            Game.setDirty(false);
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
          } else if (width == MODE_MULTIPLAYER_SETUP && !rightNitroActive) {
            rightCar = null;
            Game.setDirty(false);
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
          Game.getGame().postEvent(32784);
        } else if ((pad & 65600) > 0) {
          if (width == MODE_SINGLE_RACE) {
            leftCar = null;
            Game.setDirty(false);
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
          } else if (width == MODE_MULTIPLAYER_SETUP && !rightNitroActive) {
            rightCar = null;
            Game.setDirty(false);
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
          Game.getGame().postEvent(65600);
        } else if ((pad & 0x1000) <= 0
            && (pad & 0x20) <= 0
            && keyCode != 4) {
          if (keyCode == 8) {
            if (width == MODE_SINGLE_RACE) {
              Game.getGame().clearSelection();
            } else if (width == MODE_MULTIPLAYER_SETUP) {
              rightNitroActive = false;
              onKey(MODE_SINGLE_RACE);
            }

            Game.getGame().refreshMenu();
          }
        } else {
          if (width == MODE_SINGLE_RACE && leftIndex >= 0 && leftCar != null) {
            onKey(MODE_MULTIPLAYER_SETUP);
          } else if (width == MODE_MULTIPLAYER_SETUP && rightIndex >= 0 && rightCar != null) {
            raceFinished = true;
            lastUpdateTime = 0L;
            rightNitroActive = true;
          }

          Game.getGame().refreshMenu();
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
            Game.getGame().updateHud();
            break;
          }

          onKey(prevState);
          Game.getGame().refreshMenu();
          Game.getGame().updateHud();
          return;
        }

        Game.getGame().refreshMenu();
        Game.getGame().updateHud();
        Game.getGame().cancelMenu();
        return;
      case MODE_MAIN_MENU:
        if (keyCode != 1024 && keyCode != 8 && (pad & 0x1020) == 0) {
          break;
        }

        onKey(MODE_TITLE);
        Game.getGame().postEvent(4128);
        Game.getGame().refreshMenu();
        return;
      default:
        break;
    }
  }

  public final void onKey(int sceneMode) {
    Game.renderer.reset();
    switch (sceneMode) {
      case MODE_TITLE:
        Game.getGame().postEvent(-1, -1);
        break;
      case MODE_SINGLE_RACE:
        if (width != MODE_MULTIPLAYER_SETUP) {
          Game.getGame().raceState = null;
          Game.setDirty(false);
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

        Game.getGame().saveData.unlocked = false;
        Game.getGame().saveData.save();
        Game.getGame().postEvent(4, 64);
        break;
      case MODE_MULTIPLAYER_SETUP:
        if (width == MODE_SINGLE_RACE) {
          nitroActive = true;
          raceFinished = false;
        }

        timer = 2000;
        if (rightIndex < 0) {
          rightIndex = 0;
        }

        Game.getGame().postEvent(4, 64);
        break;
      case MODE_HELP:
        prevState = width;
        subState = 0;
        Game.getGame().postEvent(4, 8);
        Game.getGame().postEvent(25, Game.getGame().font, 106);
        break;
      case 15:
        if (transitionArg != -1) {
          Game.getGame().changeScene(transitionMode, transitionArg);
        } else {
          Game.getGame().changeScene(transitionMode, -1);
        }

        transitionArg = -1;
        return;
      case MODE_MAIN_MENU:
        Game.getGame().postEvent(142, Game.getGame().font, 118);
        Game.getGame().postEvent(1024, -1);
        break;
    }

    width = sceneMode;
    lastUpdateTime = 0L;
    Game.getGame().updateHud();
    Game.getGame().refreshMenu();
    Game.setDirty(false);
  }
}
