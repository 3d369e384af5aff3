/*
 * Entry point that creates a single GameView on first start, starts and shows it, and stops it
 * when the platform pauses or destroys the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AirTarget
extends MIDlet {
    public GameView gameCanvas;
    public Display display;
    
    @Override
    public final void startApp() {
        // The canvas is kept across pause and resume, so a later startApp restarts the same
        // GameView instead of building a new one.
        if (this.gameCanvas == null) {
            this.gameCanvas = new GameView(this);
        }
        this.gameCanvas.start();
        Display.getDisplay(this).setCurrent(this.gameCanvas);
        this.display = Display.getDisplay(this);
    }
    
    @Override
    public final void pauseApp() {
        this.gameCanvas.stop();
    }
    
    @Override
    public void destroyApp(boolean unconditional) {
        this.gameCanvas.stop();
    }
    
    public final void exitApp() {
        // destroyApp runs first so the canvas is stopped before notifyDestroyed tells the platform
        // the application is gone.
        this.destroyApp(false);
        this.notifyDestroyed();
    }
}
