/*
 * Starts the game when the phone opens it. The session is created only once, then shown, and its
 * frame thread starts again on every resume. Pausing or closing just stops that thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game as a phone opens it: shows GameSession and runs its frame loop while the MIDlet is
 * active.
 */
public final class GameMidlet extends MIDlet {
    GameSession session;

    protected void startApp() {
        if (this.session == null) {
            this.session = new GameSession();
        }
        Display.getDisplay(this).setCurrent(this.session);
        this.session.start();
    }

    protected void pauseApp() {
        this.session.stop();
    }

    protected void destroyApp(boolean unconditional) {
        this.session.stop();
    }
}
