/**
 * A box relative to its owner's position.
 */
public final class Box {
    short x;
    short y;
    short w;
    short h;
}
