/*
 * Holds the game's shared state as static fields, along with the drawing helpers both canvases
 * use. The constructor registers the instance, starts music, loads the font, shadow, fill and tile
 * images, creates the menu canvas and restores progress and settings; launchMenu then runs and
 * shows that canvas. Text comes from a bitmap font sheet of 4 rows by 13 glyphs placed by the
 * width table. Level pictures are loaded on demand, and only the last one is kept.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class PuzzleMidlet extends MIDlet {

    /**
     * Glyph order in the font sheet: index / 13 gives the row and index % 13 the column, so the 52
     * characters fill the 4 by 13 width table. Characters missing here, such as spaces and
     * capitals, are drawn as 3-pixel gaps.
     */
    static final String GLYPH_CHARSET = "abcdefghijklmnopqrstuvwxyz!\"$%+,-./:;<=>?*0123456789";
    static final String LETTER_A = "A";
    static final String LETTER_B = "B";
    static final String LETTER_C = "C";
    static final String GAME_NAME = "HotBoys";
    static PuzzleMidlet midlet;
    static final Random random = new Random();
    static PuzzleCanvas gameCanvas;
    static GameCanvas menuCanvas;
    static Image fontImage;
    static Image shadowImage;
    static Image tileImage;
    static Image fillImage;
    static Image levelImage;
    static int currentLevel;
    static int difficulty;
    static MusicPlayer musicPlayer;
    static boolean gamePaused;
    static boolean hasSavedGame;
    static int savedTime;
    private int loadedLevel;
    static final String TITLE = "HotBoys";
    static final String LANGUAGE = "en";
    static final String LABEL_CONTINUE = "continue";
    static final String LABEL_NEW_GAME = "new game";
    static final String LABEL_SETTINGS = "settings";
    static final String LABEL_INSTRUCTIONS = "instructions";
    static final String LABEL_BACK = "back";
    static final String LABEL_EXIT = "exit";
    static final String LABEL_BEST_TIMES = "best times";
    static final String TEXT_DONE_IN = "done in ";
    static final String TEXT_TOTAL_TIME = "total time ";
    static final String TEXT_LEVEL_COMPLETED = "level completed!";
    static final String LABEL_PAUSED = "paused";
    static final String TEXT_PRESS_ANY_KEY = "press any key";
    static final String TEXT_PRESS_FIRE_KEY = "press fire key";
    static final String LABEL_VIBRATION = "vibration";
    static final String LABEL_MUSIC = "music";
    static final String LABEL_MUSIC_VOLUME = "music vol.";
    static final String LABEL_SOUNDS = "sounds";
    static final String LABEL_SOUNDS_VOLUME = "sounds vol.";
    static final String LABEL_SAVE = "save";
    static final String LABEL_ON = "on";
    static final String LABEL_OFF = "off";
    static final String LABEL_LEVEL = "level";
    static final String LABEL_NORMAL = "normal";
    static final String LABEL_HARD = "hard";
    static final String LABEL_EXTREME = "extreme";
    static final String TEXT_ENTER_NAME = "Enter name";
    static final String TEXT_INSTRUCTIONS = "move picture pieces with cursor keys. you can see entire image along with actual level time by pressing fire key. game is completed once you finish all of pictures. try to make it quick. the boys are waiting...";
    static final int GLYPH_HEIGHT = 12;
    static final int MARGIN = 3;
    /**
     * Pixel width of each glyph cell, laid out as in the sheet. Text advances by width minus 1, so
     * neighbouring glyphs overlap by one pixel.
     */
    static final int[][] GLYPH_WIDTHS = new int[][] {
        { 8, 8, 8, 8, 8, 8, 8, 8,
        5, 8, 8, 8, 12 },
        { 8, 8, 8, 8, 8, 8, 8, 8,
        8, 12, 8, 8, 8 },
        { 5, 7, 8, 13, 7, 4, 7, 4,
        9, 4, 4, 6, 7 },
        { 6, 8, 7, 8, 6, 8, 8, 8,
        8, 8, 8, 8, 8 }
    };
    static final String PLATFORM_VENDOR = "sonyericsson";
    static final int SCREEN_WIDTH = 128;
    static final int SCREEN_HEIGHT = 160;

    public PuzzleMidlet()
            throws Exception {
        midlet = this;
        musicPlayer = new MusicPlayer();
        musicPlayer.resume();

        // A load failure leaves that image null instead of stopping start-up.
        try {
            fontImage = loadImage("/f.png");
            shadowImage = loadImage("/s.png");
            fillImage = loadImage("/fl.png");
            tileImage = loadImage("/lp.png");
        }
        catch (Exception exception) {
        }
        // -1 matches none of the levels 1 to 5, so the first getLevelImage call for those levels
        // loads its picture.
        loadedLevel = -1;
        difficulty = 0;
        gamePaused = false;
        menuCanvas = new GameCanvas();
        menuCanvas.loadProgress();
        GameCanvas.loadSettings();
    }

    public void launchMenu() {
        Thread thread = new Thread(menuCanvas);
        thread.start();
        Display.getDisplay(midlet).setCurrent(menuCanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        // Progress is saved through the menu canvas whenever the app is destroyed, including
        // through quitApp.
        PuzzleMidlet.menuCanvas.saveProgress();
    }

    static void onTimeout() {
        GameCanvas.screenState = GameCanvas.SCREEN_MENU;
        menuCanvas.requestRepaint();
    }

    public static void quitApp() {
        try {
            midlet.destroyApp(true);
        }
        catch (MIDletStateChangeException exception) {
        }
        iMidlet.fxEnd();
        midlet = null;
    }

    /**
     * Loads a picture only when the requested level differs from the last one asked for. A level
     * outside 1 to 5 loads nothing but is still recorded, so the previous picture is returned.
     */
    public Image getLevelImage(int level) {
        if (loadedLevel != level) {
            switch (level) {
                case 1: {
                    levelImage = loadImage("/i1.png");
                    break;
                }
                case 2: {
                    levelImage = loadImage("/i2.png");
                    break;
                }
                case 3: {
                    levelImage = loadImage("/i3.png");
                    break;
                }
                case 4: {
                    levelImage = loadImage("/i4.png");
                    break;
                }
                case 5: {
                    levelImage = loadImage("/i5.png");
                    break;
                }
            }
        }
        loadedLevel = level;
        return levelImage;
    }

    /**
     * Tiles fillImage over the given rectangle, clipped to it, then restores the caller's clip;
     * the last parameter is not read.
     */
    static void fillTiled(Graphics graphics, int screen_x, int screen_y, int screen_width, int screen_height, int unused) {
        int y;
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        Image image = fillImage;
        graphics.setClip(screen_x, screen_y, screen_width, screen_height);
        // Odd start coordinates move back one pixel and the size grows by one, so the tiles begin
        // on even positions. For example, x 5 with width 10 becomes x 4 with width 11. Negative
        // odd values give a remainder of -1 and are not shifted.
        if (screen_x % 2 > 0) {
            --screen_x;
            ++screen_width;
        }
        if (screen_y % 2 > 0) {
            --screen_y;
            ++screen_height;
        }
        for (int x = screen_x; x < screen_x + screen_width; x += image.getWidth()) {
            for (y = screen_y; y < screen_y + screen_height; y += image.getHeight()) {
                graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * nextInt can be negative, so the result lies between -max and max; max must be at least 0, or
     * the modulus is zero.
     */
    static final int randomInt(int max) {
        return random.nextInt() % (max + 1);
    }

    static final byte randomByte(int max) {
        // The absolute value folds the range to 0 through max; for max 3, a draw of -7 gives -3
        // and then 3.
        return (byte) Math.abs(PuzzleMidlet.randomInt(max));
    }

    static Image loadImage(String source) {
        Image image = null;
        try {
            image = Image.createImage(source);
        }
        catch (IOException iOException) {
            System.out.println(iOException.getMessage());
        }
        return image;
    }

    /**
     * Draws a box centered on the given size and shifted by dx, dy: 20 pixels tall, 10 wider than
     * the text, with a shadow 4 pixels down and right. Example: text 40 wide on 128 by 160 gives a
     * box 50 wide at x 39, y 70.
     */
    static void drawButton(Graphics graphics, String text, int screen_width, int screen_height, int dx, int dy) {
        int boxWidth = textWidth(text);
        boxWidth += 10;
        int boxX = (screen_width - boxWidth) / 2;
        boxX += dx;
        int boxY = (screen_height - 20) / 2;
        boxY += dy;

        graphics.setColor(0x444444);
        graphics.fillRoundRect(boxX + 4, boxY + 4, boxWidth, 20, 7, 7);
        graphics.setColor(0xffffff);
        graphics.fillRoundRect(boxX, boxY, boxWidth, 20, 7, 7);
        graphics.setColor(0);
        graphics.drawRoundRect(boxX, boxY, boxWidth, 20, 7, 7);

        drawText(text, boxX + 6, boxY + 5, graphics);
        System.gc();
    }

    static final int textWidth(String text) {
        int length = 0;
        String charset = GLYPH_CHARSET;
        for (int i = 0; i < text.length(); ++i) {
            int index = charset.indexOf(text.charAt(i));
            if (index < 0) {
                length += 3;
                continue;
            }
            // Each known glyph adds its width minus 1; 'a', at row 0 column 0, adds 7.
            length += GLYPH_WIDTHS[index / 13][index % 13] - 1;
        }
        return length;
    }

    static final void drawCenteredText(String text, int screen_y, Graphics graphics, Canvas canvas) {
        drawText(text, (canvas.getWidth() - textWidth(text)) / 2, screen_y, graphics);
    }

    static final void drawLeftText(String text, int screen_y, Graphics graphics, Canvas canvas) {
        drawText(text, MARGIN, screen_y, graphics);
    }

    static final void drawRightText(String text, int screen_y, Graphics graphics, Canvas canvas) {
        drawText(text, canvas.getWidth() - textWidth(text) - MARGIN, screen_y, graphics);
    }

    /**
     * Clips to one glyph cell at the pen and draws the whole font sheet shifted so that glyph
     * lands there. The clip is left on the last glyph's cell, so callers must reset it.
     */
    static final void drawText(String text, int screen_x, int screen_y, Graphics graphics) {
        Image image = fontImage;
        String charset = GLYPH_CHARSET;
        for (int i = 0; i < text.length(); ++i) {
            int index = charset.indexOf(text.charAt(i));
            if (index < 0) {
                screen_x += 3;
                continue;
            }
            int row = index / 13;
            int column = index % 13;
            graphics.setClip(screen_x, screen_y, GLYPH_WIDTHS[row][column], GLYPH_HEIGHT);
            int offset = 0;
            // The glyph's x offset in the sheet is the sum of the widths to its left in the same
            // row; for 'c' in column 2 that is 16.
            for (int j = 0; j < column; ++j) {
                offset += GLYPH_WIDTHS[row][j];
            }
            graphics.drawImage(image, screen_x - offset, screen_y - row * GLYPH_HEIGHT, Graphics.TOP | Graphics.LEFT);
            screen_x += GLYPH_WIDTHS[row][column] - 1;
        }
    }
}
