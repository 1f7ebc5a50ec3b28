/*
 * Loads a sprite sheet image and a text file of numbers, then tracks one animation's current frame
 * and that frame's attack box. read turns the text into shorts. showFrame looks up animId in them,
 * clamps the frame and copies the frame's box and hit flag into hitboxes. So after each advance,
 * hitboxes describe the same frame that draw shows. The constructor shows frame 0 of animation 0,
 * so the data must hold animation 0; an animId set later takes effect at the next advance.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated picture. The image is a sheet with one row a sprite kind and one CELL-pixel cell a
 * frame. The data is plain text numbers, for each animation: its id, its frame count, then for
 * each frame the attack box x, y, w, h and the hit flag (1 hits, 0 does not).
 */
public final class Sprite {
    /**
     * Each frame is a 16 × 16 cell: its column is the frame and its row is spriteKind.
     */
    static final int CELL = 16;
    Image image;
    /**
     * The whole data file as numbers; length is the count read, and values may be longer.
     */
    ShortArray data;
    boolean loop;
    byte spriteKind;
    byte animId;
    int frame;
    int frameCount;
    Hitboxes hitboxes;

    public Sprite(String image, String data, boolean loop) {
        try {
            this.image = Image.createImage(image);
            this.data = this.read(this.getClass().getResourceAsStream(data));
        } catch (IOException e) {
            // An IOException from the image or the data is rethrown as an unchecked exception
            // carrying its text, so callers need no throws clause.
            throw new RuntimeException(e.toString());
        }
        this.loop = loop;
        this.hitboxes = new Hitboxes();
        this.hitboxes.attackBox = new Box();
        this.showFrame();
    }

    /**
     * Reads the numbers of a text into a ShortArray whose length counts them.
     */
    private ShortArray read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            bytes.write(b);
        }
        in.close();
        byte[] text = bytes.toByteArray();
        // Two numbers take at least three characters, so this is always room enough.
        ShortArray numbers = new ShortArray(text.length / 2 + 1);
        numbers.length = 0;
        int value = 0;
        int sign = 1;
        boolean inNumber = false;
        // Runs one step past the end with a space, so a number ending the text is stored too.
        for (int i = 0; i <= text.length; ++i) {
            int c = i < text.length ? text[i] : ' ';
            // E.g. "-8 16" stores -8 then 16: '-' sets the sign, '8' builds 8, and the space
            // stores -8 and resets value and sign.
            if (c == '-') {
                sign = -1;
            } else if (c >= '0' && c <= '9') {
                value = value * 10 + c - '0';
                inNumber = true;
            } else if (inNumber) {
                // Built in an int and cast when stored, so each number must fit in -32768..32767.
                numbers.values[numbers.length++] = (short) (sign * value);
                value = 0;
                sign = 1;
                inNumber = false;
            }
        }
        return numbers;
    }

    /**
     * Steps to the next frame of animation animId. Past the last frame it goes back to 0 when
     * looping, else it stays on the last.
     */
    public void advance() {
        this.frame++;
        this.showFrame();
    }

    /**
     * Takes frameCount and the hit boxes of the current frame of animation animId from the data.
     */
    private void showFrame() {
        short[] values = this.data.values;
        int i = 0;
        while (values[i] != this.animId) {
            // Skips one animation: 2 header numbers plus 5 per frame, so an 8-frame animation
            // spans 42 numbers.
            i += 2 + values[i + 1] * 5;
        }
        this.frameCount = values[i + 1];
        if (this.frame >= this.frameCount) {
            // Also clamps a frame left over from a longer animation after animId changes to a
            // shorter one.
            this.frame = this.loop ? 0 : this.frameCount - 1;
        }
        // From the animation's id to the frame's five numbers: frame 2 starts 2 + 10 = 12 numbers
        // on.
        i += 2 + this.frame * 5;
        this.hitboxes.attackBox.x = values[i];
        this.hitboxes.attackBox.y = values[i + 1];
        this.hitboxes.attackBox.w = values[i + 2];
        this.hitboxes.attackBox.h = values[i + 3];
        this.hitboxes.hitEnabled = values[i + 4] != 0;
    }

    /**
     * Draws the current frame of kind spriteKind centred on (x, y).
     */
    public void draw(Graphics g, int x, int y) {
        // Source cell x is frame × 16 and y is spriteKind × 16, so frame 3 of kind 2 is the cell
        // at (48, 32).
        g.drawRegion(this.image, this.frame * CELL, this.spriteKind * CELL, CELL, CELL, 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void release() {
        // Only for sprites that will not be advanced or drawn again, since showFrame reads data
        // and draw reads image.
        this.image = null;
        this.data = null;
    }
}
