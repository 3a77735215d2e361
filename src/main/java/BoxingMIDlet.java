/*
 * Loads startup settings and interface text from a bundled resource into static fields, then
 * creates the shared game canvas. The first startApp call initializes the game and either runs a
 * loading screen to completion or shows the canvas directly, then starts the canvas thread. Later
 * calls only resume a paused canvas, and pauseApp hides it. Config lines are split at the first
 * colon and decoded as modified UTF-8 through readUTF.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class BoxingMIDlet extends MIDlet {
    private boolean started = false;
    private GameCanvas canvas;
    public static boolean extendedMode;
    public static boolean debugMode;
    public LoadingScreen loadingScreen;
    public static String configFlag, titleText, versionText;
    public static String[] menuLabels = new String[4];
    public static String titleLine;
    public static String subtitleLine;
    public static String footerLine;

    public BoxingMIDlet() {
        this.started = false;
        loadConfig();
        // Only the exact, case-sensitive value TRUE selects extended mode.
        if (configFlag.equals("TRUE")) {
            extendedMode = true;
        } else {
            extendedMode = false;
        }
        Display.getDisplay(this);
        GameCanvas.createInstance(this);
    }

    public final void startApp() {
        this.canvas = GameCanvas.getInstance();
        ((Canvas) this.canvas).setFullScreenMode(true);
        // The flag makes setup and thread start happen once, even though the platform may call
        // startApp again after each pause.
        if (!this.started) {
            // setup must run before start, and before the loading screen: it loads the strings
            // the screen shows and the saved settings its sound choice overrides.
            this.canvas.initGame();
            if (extendedMode) {
                this.loadingScreen = new LoadingScreen(this, this.canvas, 240, 320);
                // This loop runs on the calling thread, so startApp does not return until the
                // loading screen reports done.
                while (!this.loadingScreen.done) {
                    this.loadingScreen.step();
                }
                // The chosen sound setting goes to both the saved profile and the effects player,
                // so they stay in step.
                GameCanvas.getInstance().profile.soundOn = LoadingScreen.soundChoice;
                GameCanvas.effectsPlayer.setEnabled(LoadingScreen.soundChoice);
            } else {
                Display.getDisplay(this).setCurrent(this.canvas);
            }
            this.started = true;
            this.canvas.startThread();
        }
        if (this.canvas.paused) {
            this.canvas.showNotify();
        }
    }

    public final void pauseApp() {
        try {
            // pauseApp can arrive before startApp has fetched the canvas.
            if (this.canvas == null) {
                return;
            }
            this.canvas.hideNotify();
        } catch (Exception e) {
        }

    }

    public final void destroyApp(boolean unconditional) {
    }

    public final void loadConfig() {
        try {
            // Resource layout: one skipped line, then seven key:value lines of which the 1st, 2nd,
            // 5th and 7th are kept, then four raw label lines and three raw text lines.
            InputStream stream = getClass().getResourceAsStream("/xjoysinfo.txt");
            readLine(stream);
            configFlag = valueAfterColon(readLine(stream));
            titleText = valueAfterColon(readLine(stream));
            valueAfterColon(readLine(stream));
            valueAfterColon(readLine(stream));
            versionText = valueAfterColon(readLine(stream));
            System.out.println(versionText);
            valueAfterColon(readLine(stream));
            // Debug is on only for a lower-case true.
            debugMode = valueAfterColon(readLine(stream)).equals("true");
            for (int index = 0; index < menuLabels.length; ++index) {
                menuLabels[index] = readLine(stream);
            }

            titleLine = readLine(stream);
            subtitleLine = readLine(stream);
            footerLine = readLine(stream);
            System.out.println(titleLine);
            System.out.println(subtitleLine);
            System.out.println(footerLine);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // Reads one LF-terminated line, skipping CR; null at the end of the stream.
    public static final String readLine(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            int read;
            // Byte 10 (LF) ends the line and byte 13 (CR) is dropped, so "ab\r\n" yields "ab".
            for (read = 0; (read = stream.read()) != -1 && read != 10; ) {
                if (read != 13) {
                    buffer.write(read);
                }
            }

            buffer.close();
            byte[] bytes;
            if ((bytes = buffer.toByteArray()).length > 0) {
                return decodeUtf(bytes);
            } else {
                // An empty line followed by LF gives "", while an immediate end of stream gives
                // null.
                return read != -1 ? "" : null;
            }
        } catch (Exception e) {
            // Any exception while reading is turned into the string "x".
            return "x";
        }
    }

    // Prefixes the two length bytes that readUTF expects.
    public static final String decodeUtf(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else {
            try {
                int length = bytes.length;
                byte[] data;
                (data = new byte[length + 2])[0] = (byte) (length >>> 8);
                data[1] = (byte) length;
                System.arraycopy(bytes, 0, data, 2, length);
                ByteArrayInputStream input = new ByteArrayInputStream(data);
                DataInputStream dataInput = new DataInputStream(input);
                return dataInput.readUTF();
            } catch (Exception e) {
                // Malformed UTF-8 makes readUTF throw, and this returns null.
                return null;
            }
        }
    }

    public final String valueAfterColon(String line) {
        // With no colon, indexOf gives -1, so the whole line is returned. Only the first colon
        // splits, so "a:b:c" gives "b:c".
        return line.substring(line.indexOf(":") + 1);
    }
}
