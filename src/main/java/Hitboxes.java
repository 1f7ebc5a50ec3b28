/**
 * The boxes of one frame: attackBox hits when hitEnabled is set, hurtBox is where its owner is hit.
 */
public final class Hitboxes {
    /**
     * Set from each frame's five numbers by Sprite.showFrame.
     */
    Box attackBox;
    Box hurtBox;
    boolean hitEnabled;
}
