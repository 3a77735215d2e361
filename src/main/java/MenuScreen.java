import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MenuScreen {
    public boolean active = false;
    private int screen;
    private int selection;
    // Per screen: parent screen, entry index in the parent menu, title text,
    // left soft key, right soft key, body text (-1 for none).
    private int[][] screens;
    private int[] mainItems;
    private int[] optionItems;
    private int[] infoItems;
    private int[] extraItems;
    // Kept in quarter pixels.
    private int scrollOffset;
    private int scrollSpeed;
    private int pendingState = -1;
    private int pendingArg = -1;
    private boolean dialogOpen;
    private int dialogType;
    private int mode;
    private int linkType;
    private String link;
    public static boolean showExitScreen = false;
    public static Image splashImage = null;
    private int savedLeftKey = -1;
    private int savedRightKey = -1;
    private int savedLineCount = -1;
    private char[][] savedText;
    private int textId;

    public MenuScreen() {
        this.dialogType = -1;
        this.textId = -1;
        this.mode = -1;
        this.savedText = new char[248][85];
        this.linkType = 0;
        this.link = null;
        this.initScreens();
    }

    public final void setLink(int type, String url, String name, boolean flag) {
        this.link = url;
        switch (type) {
            case 1:
                if (this.link != null && this.link.length() > 0) {
                    this.linkType = 1;
                    this.screens[2][3] = 16;
                    this.screens[2][4] = 32;
                    this.screens[2][5] = 26;
                    break;
                }
                // without a link this behaves like type 2
            case 2:
                this.linkType = 2;
                this.screens[2][3] = 1024;
                this.screens[2][4] = 8;
                this.screens[2][5] = 139;
                break;
            default:
                this.linkType = 0;
                break;
        }

        this.optionItems = new int[3];
        this.optionItems[0] = 14;
        this.optionItems[1] = 15;
        this.optionItems[2] = 8;
    }

    private void initScreens() {
        this.screens = new int[10][6];
        this.screens[0][0] = -1;
        this.screens[0][1] = -1;
        this.screens[0][2] = 118;
        this.screens[0][3] = 4;
        this.screens[0][4] = 8;
        this.screens[0][5] = -1;
        this.screens[1][0] = 0;
        this.screens[1][1] = 3;
        this.screens[1][2] = 3;
        this.screens[1][3] = 4;
        this.screens[1][4] = 8;
        this.screens[1][5] = -1;
        this.screens[3][0] = 0;
        this.screens[3][1] = 4;
        this.screens[3][2] = 4;
        this.screens[3][3] = 4;
        this.screens[3][4] = 8;
        this.screens[3][5] = -1;
        this.screens[4][0] = 0;
        this.screens[4][1] = 5;
        this.screens[4][2] = 5;
        this.screens[4][3] = 1024;
        this.screens[4][4] = -1;
        this.screens[4][5] = 0;
        this.screens[2][0] = 0;
        this.screens[2][1] = 6;
        this.screens[2][2] = 6;
        this.screens[2][3] = 8;
        this.screens[2][4] = 1024;
        this.screens[2][5] = 139;
        this.screens[5][0] = 3;
        this.screens[5][1] = 0;
        this.screens[5][2] = 146;
        this.screens[5][3] = 1024;
        this.screens[5][4] = -1;
        this.screens[5][5] = 150;
        this.screens[6][0] = 3;
        this.screens[6][1] = 1;
        this.screens[6][2] = 147;
        this.screens[6][3] = 1024;
        this.screens[6][4] = -1;
        this.screens[6][5] = 151;
        this.screens[7][0] = 3;
        this.screens[7][1] = 2;
        this.screens[7][2] = 148;
        this.screens[7][3] = 1024;
        this.screens[7][4] = -1;
        this.screens[7][5] = 152;
        this.screens[8][0] = 3;
        this.screens[8][1] = 3;
        this.screens[8][2] = 149;
        this.screens[8][3] = 1024;
        this.screens[8][4] = -1;
        this.screens[8][5] = 153;
        this.buildFullMenu();
        this.optionItems = new int[3];
        this.optionItems[0] = 14;
        this.optionItems[1] = 15;
        this.optionItems[2] = 8;
        this.infoItems = new int[6];
        this.infoItems[0] = 146;
        this.infoItems[1] = 147;
        this.infoItems[2] = 148;
        this.infoItems[3] = 149;
        this.infoItems[4] = 16;
        this.infoItems[5] = 8;
    }

    public final void setMode(int newMode) {
        switch (newMode) {
            case 6:
                this.mode = 6;
                this.buildReducedMenu();
                break;
            case 7:
                this.mode = 7;
                this.buildFullMenu();
                break;
            default:
                this.mode = 0;
                this.buildFullMenu();
        }

    }

    // Main menu without entry 2.
    private void buildReducedMenu() {
        int count;
        if (BoxingMIDlet.extendedMode) {
            count = 7;
        } else {
            count = this.linkType != 0 ? 7 : 6;
        }

        if (BoxingMIDlet.extendedMode) {
            this.mainItems = new int[count];
            this.mainItems[0] = 9;
            this.mainItems[1] = 1;
            this.mainItems[2] = 6;
            this.mainItems[3] = 3;
            this.mainItems[4] = 4;
            this.mainItems[5] = 5;
            this.mainItems[6] = 7;
            this.screens[1][1] = 3;
            this.screens[3][1] = 4;
            this.screens[4][1] = 5;
            this.screens[2][1] = 2;
        } else {
            this.mainItems = new int[count];
            this.mainItems[0] = 9;
            this.mainItems[1] = 1;
            this.mainItems[2] = 3;
            this.mainItems[3] = 4;
            this.mainItems[4] = 5;
            this.mainItems[5] = 7;
            if (this.linkType != 0) {
                this.mainItems[5] = 6;
                this.mainItems[6] = 7;
            }

            this.screens[1][1] = 2;
            this.screens[3][1] = 3;
            this.screens[4][1] = 4;
            this.screens[2][1] = 5;
        }
    }

    private void buildFullMenu() {
        int count;
        if (BoxingMIDlet.extendedMode) {
            count = 8;
        } else {
            count = this.linkType != 0 ? 8 : 7;
        }

        if (BoxingMIDlet.extendedMode) {
            this.mainItems = new int[count];
            this.mainItems[0] = 9;
            this.mainItems[1] = 1;
            this.mainItems[2] = 2;
            this.mainItems[3] = 6;
            this.mainItems[4] = 3;
            this.mainItems[5] = 4;
            this.mainItems[6] = 5;
            this.mainItems[7] = 7;
            this.screens[1][1] = 4;
            this.screens[3][1] = 5;
            this.screens[4][1] = 6;
            this.screens[2][1] = 3;
        } else {
            this.mainItems = new int[count];
            this.mainItems[0] = 9;
            this.mainItems[1] = 1;
            this.mainItems[2] = 2;
            this.mainItems[3] = 3;
            this.mainItems[4] = 4;
            this.mainItems[5] = 5;
            this.mainItems[6] = 7;
            if (this.linkType != 0) {
                this.mainItems[6] = 6;
                this.mainItems[7] = 7;
            }

            this.screens[1][1] = 3;
            this.screens[3][1] = 4;
            this.screens[4][1] = 5;
            this.screens[2][1] = 6;
        }
    }

    public final void open() {
        if (!this.active) {
            this.dialogOpen = false;
            this.savedLeftKey = GameCanvas.getInstance().cursorX;
            this.savedRightKey = GameCanvas.getInstance().cursorY;
            this.savedLineCount = GameCanvas.getInstance().getLineCount();
            GameCanvas.getInstance().copyTextTo(this.savedText);
            this.showScreen(0);
            this.active = true;
        }
    }

    public final void close() {
        GameCanvas.sceneRef.reset();
        GameCanvas.getInstance().setSoftKey(this.savedLeftKey, this.savedRightKey);
        GameCanvas.getInstance().loadTextFrom(this.savedText, this.savedLineCount);
        this.savedLineCount = 0;
        this.savedLeftKey = -1;
        this.savedRightKey = -1;
        this.active = false;
        GameCanvas.needsRedraw = true;
    }

    public final void update(long elapsed) {
        try {
            if (GameCanvas.getInstance().isFadeDone()) {
                GameCanvas.getInstance().finishFade();
                if (this.pendingState >= 0) {
                    this.close();
                    if (this.pendingArg >= 0) {
                        GameCanvas.getInstance().setScene(this.pendingState, this.pendingArg);
                    } else {
                        GameCanvas.getInstance().setScene(this.pendingState, -1);
                    }
                }
            }

            GameCanvas.sceneRef.update(elapsed);
            if (this.scrollSpeed == 0) {
                return;
            }

            int textHeight;
            if ((textHeight = GameCanvas.getInstance().getLineCount() * 20) < 180) {
                this.scrollSpeed = 0;
                return;
            }

            this.scrollOffset = (int) (this.scrollOffset + this.scrollSpeed * elapsed);
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }

            if (this.scrollOffset > (textHeight - 180 << 2)) {
                this.scrollOffset = textHeight - 180 << 2;
            }
        } catch (Exception e) {
        }

    }

    public final void paint(Graphics graphics) {
        try {
            if (GameCanvas.getInstance().locked && this.pendingState >= 0) {
                return;
            }

            if (this.dialogOpen) {
                GameCanvas.getInstance().drawDialog(graphics, '\u0000', 180, this.dialogType, (int[]) null, -1, this.textId);
                return;
            }

            if (showExitScreen) {
                this.paintExitScreen(graphics);
                GameCanvas.getInstance().drawControls(graphics);
                return;
            }

            switch (this.screen) {
                case 0:
                    this.paintMainMenu(graphics);
                    break;
                case 1:
                    this.paintOptions(graphics);
                    break;
                case 2:
                    this.paintAboutScreen(graphics);
                    break;
                case 3:
                    this.paintInfoList(graphics);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    this.paintDialog(graphics, this.screens[this.screen][2], 200, 230);
                    break;
                case 9:
                    this.paintExtraList(graphics);
                    break;
                default:
                    break;
            }

            GameCanvas.getInstance().drawControls(graphics);
        } catch (Exception e) {
        }

    }

    private void paintInfoList(Graphics graphics) {
        GameCanvas.getInstance().drawDialog(graphics, '\u0003', 180, this.screens[this.screen][2], this.infoItems, this.selection, -1);
    }

    private void paintExtraList(Graphics graphics) {
        if (graphics != null) {
            if (this.screens != null) {
                if (this.extraItems != null) {
                    GameCanvas.getInstance().drawDialog(graphics, '\u0003', 180, this.screens[this.screen][2], this.extraItems,
                            this.selection, -1);
                }
            }
        }
    }

    private void paintMainMenu(Graphics graphics) {
        if (graphics != null) {
            if (this.screens != null) {
                if (this.mainItems != null) {
                    GameCanvas.getInstance().drawDialog(graphics, '\u0003', 180, this.screens[this.screen][2], this.mainItems,
                            this.selection, -1);
                }
            }
        }
    }

    private void paintOptions(Graphics graphics) {
        String[] labels = new String[this.optionItems.length];

        for (int index = 0; index < this.optionItems.length; ++index) {
            String state = new String();

            if (this.optionItems[index] == 14) {
                if (GameCanvas.getInstance().profile.soundOn) {
                    state = new StringBuffer(String.valueOf(state)).append(GameCanvas.getInstance().getString(17)).toString();
                } else {
                    state = new StringBuffer(String.valueOf(state)).append(GameCanvas.getInstance().getString(18)).toString();
                }
            } else if (this.optionItems[index] == 15) {
                if (GameCanvas.getInstance().profile.enabled) {
                    state = new StringBuffer(String.valueOf(state)).append(GameCanvas.getInstance().getString(17)).toString();
                } else {
                    state = new StringBuffer(String.valueOf(state)).append(GameCanvas.getInstance().getString(18)).toString();
                }
            }

            if (state.length() <= 0) {
                labels[index] = GameCanvas.getInstance().getString(this.optionItems[index]);
            } else {
                labels[index] = new StringBuffer(String.valueOf(GameCanvas.getInstance().getString(this.optionItems[index])))
                        .append(": ").append(state).toString();
            }
        }

        GameCanvas.getInstance().drawDialogLines(graphics, '\u0003', 180, 3, labels, this.selection, -1);
    }

    private void paintExitScreen(Graphics graphics) {
        try {
            if (splashImage == null) {
                splashImage = Image.createImage("/mz.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(splashImage, 120, 160, 3);
        graphics.setColor(16777215);
        graphics.getFont();

        for (int line = 1; line < BoxingMIDlet.menuLabels.length; ++line) {
            graphics.setColor(16777215);
            graphics.drawString(BoxingMIDlet.menuLabels[line], 120, 80 + (line - 1) * 20, 17);
        }

    }

    private void paintAboutScreen(Graphics graphics) {
        try {
            if (splashImage == null) {
                splashImage = Image.createImage("/mz.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(splashImage, 120, 160, 3);
        graphics.setColor(16777215);
        graphics.getFont();
        // The first label holds two lines separated by '|'.
        graphics.drawString(BoxingMIDlet.menuLabels[0].substring(0, BoxingMIDlet.menuLabels[0]
                .indexOf("|")), 120, 80, 17);
        graphics.drawString(BoxingMIDlet.menuLabels[0].substring(BoxingMIDlet.menuLabels[0]
                .indexOf("|") + 1), 120, 110, 17);
    }

    private void paintDialog(Graphics graphics, int title, int width, int height) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int centerX = ((Displayable) GameCanvas.getInstance()).getWidth() >> 1;
        int centerY = ((Displayable) GameCanvas.getInstance()).getHeight() >> 1;
        int frameX = centerX - (width >> 1);
        int frameY = centerY - (height >> 1);
        int boxWidth = width - 10;
        int boxHeight = height - 28;
        int boxY = frameY + 20;
        int boxX = centerX - (boxWidth >> 1);
        int textWidth = boxWidth - 2;
        int textHeight = boxHeight - 20 - 2;
        int textY = boxY + 10 + 1;
        int textX = boxX + 1;
        GameCanvas.getInstance().drawPanel(graphics, '\u0003', frameX, frameY, width, height, title);
        graphics.setClip(textX, textY, textWidth, textHeight);
        GameCanvas.getInstance().drawWrappedText(graphics, this.textId, GameCanvas.getInstance().smallFont, boxWidth - 12, 20, centerX,
                textY + 1 - (this.scrollOffset >> 2), 17);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.setColor(22937);
        graphics.drawRect(boxX, boxY, boxWidth, boxHeight);
        int contentHeight;
        if ((contentHeight = 20 * GameCanvas.getInstance().getLineCount()) > textHeight) {
            // Scroll arrows are only shown when the text does not fit.
            if (this.scrollSpeed < 0 && this.scrollOffset > 0) {
                graphics.setColor(8169128);
            }

            graphics.drawRect(boxX, boxY, boxWidth, 10);
            if (this.scrollSpeed < 0 && this.scrollOffset > 0) {
                graphics.setColor(22937);
            } else {
                graphics.setColor(8169128);
            }

            graphics.fillRect(boxX + 1, boxY + 1, boxWidth - 2, 8);
            if (this.scrollSpeed < 0 && this.scrollOffset > 0) {
                GameCanvas.sceneRef.drawFrame(graphics, 32, 0, centerX, boxY + 5);
            } else if (this.scrollOffset > 0) {
                GameCanvas.sceneRef.drawFrame(graphics, 33, 0, centerX, boxY + 5);
            }

            if (this.scrollSpeed > 0 && (this.scrollOffset < (contentHeight - textHeight << 2))) {
                graphics.setColor(8169128);
            } else {
                graphics.setColor(22937);
            }

            graphics.drawRect(boxX, boxY + boxHeight - 10, boxWidth, 10);
            if (this.scrollSpeed > 0 && (this.scrollOffset < (contentHeight - textHeight << 2))) {
                graphics.setColor(22937);
            } else {
                graphics.setColor(8169128);
            }

            graphics.fillRect(boxX + 1, boxY + boxHeight - 10 + 1, boxWidth - 2, 8);
            if (this.scrollSpeed > 0 && (this.scrollOffset < (contentHeight - textHeight << 2))) {
                GameCanvas.sceneRef.drawFrame(graphics, 29, 0, centerX, boxY + boxHeight - 5);
            } else if (this.scrollOffset < (contentHeight - textHeight << 2)) {
                GameCanvas.sceneRef.drawFrame(graphics, 30, 0, centerX, boxY + boxHeight - 5);
            }
        }

    }

    public final void handleKey(int keys, int command) {
        if (!GameCanvas.getInstance().locked) {
            if (this.dialogOpen) {
                this.dialogKey(keys, command);
            } else if (showExitScreen) {
                this.exitScreenKey(keys, command);
            } else {
                switch (this.screen) {
                    case 0:
                        if (command == 8) {
                            this.close();
                        } else if (command != 4 && (keys & 4128) == 0) {
                            this.moveSelection(keys, this.mainItems.length);
                        } else {
                            this.selectMainItem();
                        }

                        GameCanvas.getInstance().clearKeys();
                        GameCanvas.getInstance().repaint();
                        break;
                    case 1:
                        if (command == 8) {
                            GameCanvas.getInstance().profile.save();
                            this.back();
                        } else if (command != 4 && (keys & 4128) == 0) {
                            this.moveSelection(keys, this.optionItems.length);
                        } else {
                            this.selectOption(keys, command);
                        }
                        break;
                    case 2:
                        if (command != 1024) {
                            if (command != 8 && command != 32) {
                                if (this.linkType != 1 || command != 16) {
                                    this.setScroll(keys);
                                } else {
                                    GameCanvas.getInstance().launchUrl(this.link);
                                }
                            } else {
                                this.back();
                            }
                        } else {
                            GameCanvas.getInstance().launchUrl(BoxingMIDlet.titleText);
                        }
                        break;
                    case 3:
                        if (command == 8) {
                            this.back();
                        } else if (command != 4 && (keys & 4128) == 0) {
                            this.moveSelection(keys, this.infoItems.length);
                        } else {
                            this.selectInfoItem();
                        }
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        if ((keys & 4096) > 0 || (keys & 32) > 0 || command == 1024 || command == 8) {
                            this.back();
                        } else {
                            this.setScroll(keys);
                        }
                        break;
                    default:
                        break;
                }

                GameCanvas.needsRedraw = true;
            }
        }
    }

    private void exitScreenKey(int keyCode, int command) {
        if (command != 1024 && keyCode != -6) {
            if (command == 1 || keyCode == -7) {
                this.dialogOpen = false;
                GameCanvas.getInstance().stopGame();
                ((MIDlet) GameCanvas.midlet).notifyDestroyed();
            }

        } else {
            this.dialogOpen = false;
            GameCanvas.getInstance().launchUrl(BoxingMIDlet.titleText);
        }
    }

    private void dialogKey(int keys, int command) {
        if (command == 16) {
            if (this.screen == 0) {
                switch (this.mainItems[this.selection]) {
                    case 1:
                        this.dialogOpen = false;
                        this.pendingState = 0;
                        this.pendingArg = 7;
                        GameCanvas.getInstance().startTransition(0, 8, 66);
                        break;
                    case 2:
                        this.dialogOpen = false;
                        this.pendingArg = -1;
                        this.pendingState = 6;
                        GameCanvas.getInstance().startTransition(0, 8, 66);
                        break;
                    case 7:
                        if (BoxingMIDlet.extendedMode) {
                            this.dialogOpen = false;
                            showExitScreen = true;
                            GameCanvas.getInstance().setSoftKey(1024, 1);
                            break;
                        }
                        this.dialogOpen = false;
                        GameCanvas.getInstance().stopGame();
                        ((MIDlet) GameCanvas.midlet).notifyDestroyed();
                        break;
                    default:
                        break;
                }
            } else if (this.screen == 3 && this.infoItems[this.selection] == 16) {
                this.dialogOpen = false;
                this.pendingArg = -1;
                this.pendingState = 7;
                GameCanvas.getInstance().startTransition(0, 8, 66);
            }
        } else if (command == 32 || command == 8 || command == 4096) {
            this.dialogOpen = false;
            GameCanvas.getInstance().setSoftKey(this.screens[this.screen][3], this.screens[this.screen][4]);
        }

        GameCanvas.getInstance().clearKeys();
        GameCanvas.getInstance().repaint();
    }

    private void moveSelection(int keys, int count) {
        if ((keys & 8196) > 0) {
            this.selection = (this.selection + count - 1) % count;
            GameCanvas.getInstance().consumeKey(8196);
        } else {
            if ((keys & 16640) > 0) {
                this.selection = ++this.selection % count;
                GameCanvas.getInstance().consumeKey(16640);
            }

        }
    }

    private void setScroll(int keys) {
        if ((keys & 8196) > 0) {
            this.scrollSpeed = -2;
        } else {
            if ((keys & 16640) > 0) {
                this.scrollSpeed = 2;
            } else {
                this.scrollSpeed = 0;
            }

        }
    }

    private void selectInfoItem() {
        switch (this.infoItems[this.selection]) {
            case 8:
                this.back();
                break;
            case 16:
                this.showDialog(101, 111);
                break;
            case 146:
                this.showScreen(5);
                break;
            case 147:
                this.showScreen(6);
                break;
            case 148:
                this.showScreen(7);
                break;
            case 149:
                this.showScreen(8);
                break;
            default:
                break;
        }

    }

    private void selectMainItem() {
        switch (this.mainItems[this.selection]) {
            case 1:
                switch (this.mode) {
                    case 0:
                        this.showDialog(101, 27);
                        return;
                    case 6:
                        this.showDialog(101, 110);
                        return;
                    case 7:
                        this.showDialog(101, 112);
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                this.showDialog(101, 27);
                switch (this.mode) {
                    case 0:
                        this.showDialog(101, 27);
                        return;
                    case 7:
                        this.showDialog(101, 112);
                        break;
                    default:
                        break;
                }
                return;
            case 3:
                this.showScreen(1);
                return;
            case 4:
                this.showScreen(3);
                return;
            case 5:
                this.showScreen(4);
                return;
            case 6:
                this.showScreen(2);
                return;
            case 7:
                this.showDialog(101, 25);
                break;
            case 9:
                this.close();
                return;
            case 10:
                return;
            default:
                break;
        }

    }

    private void selectOption(int keys, int command) {
        if ((keys & 4096) > 0 || (keys & 32) > 0 || command == 4) {
            if (this.optionItems[this.selection] == 14) {
                GameCanvas.getInstance().profile.soundOn = !GameCanvas.getInstance().profile.soundOn;
                GameCanvas.effectsPlayer.setEnabled(GameCanvas.getInstance().profile.soundOn);
                if (GameCanvas.getInstance().profile.soundOn) {
                    GameCanvas.effectsPlayer.play(1049);
                }
            } else if (this.optionItems[this.selection] == 15) {
                GameCanvas.getInstance().profile.enabled = !GameCanvas.getInstance().profile.enabled;
                if (GameCanvas.getInstance().profile.enabled) {
                    GameCanvas.getInstance().vibrate2();
                }
            } else if (this.optionItems[this.selection] == 8) {
                GameCanvas.getInstance().profile.save();
                this.back();
            }

            GameCanvas.getInstance().consumeKey(4128);
            GameCanvas.getInstance().clearKeys();
        }

    }

    private void showDialog(int type, int text) {
        this.dialogOpen = true;
        this.dialogType = type;
        this.textId = text;
        if (type != -1) {
            GameCanvas.getInstance().setSoftKey(16, 32);
        } else {
            GameCanvas.getInstance().setSoftKey(-1, 4096);
        }

        GameCanvas.getInstance().wrapStringId(text, GameCanvas.getInstance().smallFont, 166);
    }

    private void showScreen(int index) {
        GameCanvas.sceneRef.reset();
        this.scrollOffset = 0;
        this.scrollSpeed = 0;
        this.pendingState = -1;
        this.pendingArg = -1;
        this.selection = 0;
        this.screen = index;
        GameCanvas.getInstance().setSoftKey(this.screens[this.screen][3], this.screens[this.screen][4]);
        if (this.screens[this.screen][5] >= 0) {
            this.textId = this.screens[this.screen][5];
            GameCanvas.getInstance().wrapStringId(this.screens[this.screen][5], GameCanvas.getInstance().smallFont, 188);
        }

        GameCanvas.getInstance().repaint();
        GameCanvas.getInstance().clearKeys();
    }

    private void back() {
        int parent;
        if ((parent = this.screens[this.screen][0]) >= 0) {
            this.showScreen(parent);
        }

    }
}
