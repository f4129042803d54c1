package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A frame-strip sprite with a rectangular collision box.
 */
public class Sprite {

    /*  All the individual picture frames are kept inside
     *  one image (frameStrip).
     */
    private Image frameStrip;

    /* A blank image with the size of one frame.
     */
    private Image buffer;

    /* The height and width of the individual frames.
     */
    private int frameWidth, frameHeight;

    /* Current frame index and the total number of frames.
     */
    private int frameIndex, frameCount;

    /* Sprites "drawing anchor", subtracted from the target point in moveTo.
     */
    private int anchorX;

    /* Sprites "drawing anchor", subtracted from the target point in moveTo.
     */
    private int anchorY;

    /* Sprites position - the center of the drawn frame.
     */
    private int posX, posY;

    /* Collision detection rectangle - the box.
     */
    private Rect bounds;

    /** Scratch rectangle for collision checks. */
    private static Rect rectA = new Rect(0, 0, 0, 0);

    /** Scratch rectangle for collision checks. */
    private static Rect rectB = new Rect(0, 0, 0, 0);

    /**
     *
     * @param img frame strip
     * @param width frame width
     * @param height frame height
     */
    Sprite(Image img, int width, int height) {
        // This must run first because it sets frameCount and buffer, which the frame and size
        // methods depend on.
        setFrames(img, width, height);
        // frameIndex = 0 will be initial
        // frame, posX = 0, posY = 0
        // will be the initial position of the sprite.
        anchorX = 0;
        anchorY = 0;
        posX = 0;
        posY = 0;
        frameIndex = 0;
        // The default collision box is one pixel in size.
        bounds = new Rect(0, 0, 1, 1);
    }

    /**
     *
     * @return int current frame index
     */
    int getFrameIndex() {
        return frameIndex;
    }

    /**
     * @return zero
     */
    int getZero() {
        return 0;

    }


    /**
     * @return zero
     *
     */
    int getBaseY() {
        return 0;
    }

    /**
     * Use this method to receive the x anchor point of the sprite.
     *
     * @return anchorX int
     */
    int getAnchorX() {
        return anchorX;
    }

    /**
     * Use this method to receive the y anchor point of the sprite.
     *
     * @return anchorY int
     */
    int getAnchorY() {
        return anchorY;
    }

    /**
     *
     * @return posX
     */
    int getPosX() {
        return posX;
    }

    /**
     *
     * @return posY
     */
    int getPosY() {
        return posY;
    }

    /**
     *
     * @return int
     */
    int getBufferWidth() {
        return buffer.getWidth();
    }

    /**
     *
     * @return int
     */
    int getBufferHeight() {
        return buffer.getHeight();
    }

    /**
     * Steps back one frame, wrapping around to the last frame.
     */
    void previousFrame() {
        if (frameIndex > 0) {
            frameIndex--;
        } else {
            frameIndex = frameCount - 1;
        }
    }

    /**
     * Steps forward one frame, wrapping around to the first frame.
     */
    void nextFrame() {
        if (frameIndex < frameCount - 1) {
            frameIndex++;
        } else {
            frameIndex = 0;
        }
    }

    /**
     * Sets the index of the current frame. For example:
     * <code>setFrameIndex(1)</code> switches to frame one.
     * The index is not checked.
     *
     * @param index Sprites current frame.
     */
    void setFrameIndex(int index) {
        this.frameIndex = index;
    }

    /**
     * Sets Sprite frames from a given image.
     *
     * The frame count is the image width divided by the frame width.
     *
     * @param img frame strip
     * @param width frame width
     * @param height frame height
     */
    void setFrames(Image img, int width, int height) {

        // Make a copy of the frameStrip,
        // store frame width and height
        // and initialize frame count.
        frameStrip = Image.createImage(img);
        frameWidth = width;
        frameHeight = height;
        // Integer division drops a partial frame. A 100-pixel strip with 32-pixel frames gives 3
        // frames, and the last 4 pixels are never shown.
        frameCount = img.getWidth() / width;

        // The buffer is used here only for its size, which getBufferWidth and getBufferHeight
        // report.
        buffer = Image.createImage(frameWidth, frameHeight);
    }

    /**
     * Sets the anchor point of the sprite.
     *
     * @param x x anchor
     * @param y y anchor
     */
    void setAnchor(int x, int y) {
        anchorX = x;
        anchorY = y;
    }

    /**
     * Sets the sprite's X and Y coordinates in the game world.
     *
     * @param x x coordinate of sprite position.
     * @param y y coordinate of sprite position.
     */
    void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * Moves the sprite to the given (x,y) position, considering
     * the anchor point.
     */
    void moveTo(int x, int y) {
        // Unlike setPosition, the anchor is subtracted. With anchor (8,4), moveTo(50,50) puts the
        // sprite at (42,46).
        posX = x - anchorX;
        posY = y - anchorY;
    }

    /**
     * Fills <code>rect</code> with the collision box centered on the sprite position.
     *
     * @param rect rectangle that receives the box
     */
    public void fillBounds(Rect rect) {

        int w = bounds.width();
        int h = bounds.height();

        // The box is centred on the position, and odd sizes lean right and down. With w = 5, w/2 =
        // 2, so the box spans from posX-2 up to posX+3.
        int bx = posX - w / 2;
        int by = posY - h / 2;

        rect.setBounds(bx, by, bx + w, by + h);
    }

    /**
     * Checks the sprite intersection with <code>other</code> sprite.
     *
     * The collision detection does not support pixel-perfect recognition,
     * it only tests box against box.
     *
     * @param other Sprite.
     * @return true if the boxes intersect.
     */
    boolean collidesWith(Sprite other) {

        // The scratch rectangles are static and shared by every sprite, so collision checks must
        // not run on two threads at once.
        this.fillBounds(rectA);
        other.fillBounds(rectB);

        return rectA.intersects(rectB);
    }

    /**
     * Sets up the width and height of the collision rectangle (box).
     *
     * @param width int
     * @param height int
     */
    void setBoundsSize(int width, int height) {
        // Left and top are reset to 0 because fillBounds centres the box on the sprite and uses
        // only its size.
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = width;
        bounds.bottom = height;
    }

    /**
     * Draws the current frame centered at the sprite position.
     *
     * @param g Graphics object, where the sprite is.
     */
    void render(Graphics g) {

        // Save the clip area, the whole frame strip is drawn
        // clipped to a single frame.
        int tmpClipX = g.getClipX();
        int tmpClipY = g.getClipY();
        int tmpClipW = g.getClipWidth();
        int tmpClipH = g.getClipHeight();

        // setting a new clip.
        g.setClip(posX - frameWidth / 2, posY - frameHeight / 2, frameWidth, frameHeight);

        // Shift the image strip so the current frame falls into the clip.
        g.drawImage(frameStrip, posX - frameWidth / 2 - frameIndex * frameWidth, posY, Graphics.LEFT | Graphics.VCENTER);

        // Restore the clip.
        g.setClip(tmpClipX, tmpClipY, tmpClipW, tmpClipH);
    }
}
