/*
 * Plays a looping MIDI background track on worker threads. play() and stop() start a thread with
 * their command in pendingCommand when none is running; otherwise they append it to commands for
 * the running thread to read. playTrack creates, realizes and prefetches the player once, then
 * follows the last queued command. Any failure sets failed, after which playTrack returns at once
 * and no track plays again.
 */
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer
implements Runnable, PlayerListener {
    private Player player = null;
    /**
     * Set on an unsupported type, an exception while loading, or an ERROR event from the player;
     * nothing clears it.
     */
    private boolean failed = false;
    /**
     * Commands (100 play, 200 stop) posted while a worker thread runs; the worker reads only the
     * last one and then empties the Vector.
     */
    private Vector commands = new Vector();
    private boolean running = false;
    /**
     * Command the next worker thread executes: 100 plays, 200 stops, anything else does nothing.
     */
    private int pendingCommand = 0;

    static {
        "ali eve git cantani al yemegini ye".getBytes();
    }
    
    public MusicPlayer(GameView gameView) {
    }

    private void playTrack(String res, String type) {
        if (this.failed) return;
        if (this.player == null) {
            try {
                // Passing null lists content types for every protocol; the track is loaded only if
                // the type matches one entry exactly.
                String[] supported = Manager.getSupportedContentTypes(null);
                boolean found = false;
                for (int i = 0; i < supported.length; ++i) {
                    if (!supported[i].equals(type)) continue;
                    found = true;
                    break;
                }
                if (!found) {
                    this.failed = true;
                    return;
                }
                this.player = Manager.createPlayer(this.getClass().getResourceAsStream(res), type);
                this.player.addPlayerListener(this);
                this.player.realize();
                // Busy-waits for the state change; the loop also ends if playerUpdate reports an
                // ERROR and sets failed.
                while (this.player.getState() != Player.REALIZED && !this.failed) {
                    Thread.yield();
                }
                this.player.prefetch();
                while (this.player.getState() != Player.PREFETCHED && !this.failed) {
                    Thread.yield();
                }
                // A loop count of -1 makes the track repeat without end.
                this.player.setLoopCount(-1);
            }
            catch (Exception exception) {
                this.failed = true;
            }
        }
        // only the most recent queued command counts
        if (this.commands.size() != 0) {
            // For example, queued [100, 200, 100] yields 100 and the track starts, while [100,
            // 200] yields 200 and a started player is stopped.
            int cmd = (Integer)this.commands.elementAt(this.commands.size() - 1);
            this.commands.removeAllElements();
            if (cmd == 200) {
                try {
                    if (this.player.getState() == Player.STARTED) {
                        this.player.stop();
                        return;
                    }
                }
                catch (Exception exception) {
                }
                return;
            }
        }
        try {
            // Starts only from PREFETCHED, so a player that is already playing is left as it is.
            if (this.player.getState() == Player.PREFETCHED) {
                this.player.start();
                return;
            }
        }
        catch (Exception exception) {
        }
    }
    
    public final void play() {
        // running is set before the thread starts, so a second call made straight away queues its
        // command instead of starting another thread.
        if (!this.running) {
            this.pendingCommand = 100;
            this.running = true;
            new Thread(this).start();
        } else {
            this.commands.addElement(new Integer(100));
        }
    }
    
    public final void stop() {
        if (!this.running) {
            this.pendingCommand = 200;
            this.running = true;
            new Thread(this).start();
        } else {
            this.commands.addElement(new Integer(200));
        }
    }
    
    public final void run() {
        this.running = true;
        switch (this.pendingCommand) {
            case 100:
                this.playTrack("/bg.midi", "audio/midi");
                break;
            case 200:
                // player is still null if no play has run yet; stop then only checks the queue.
                if (!this.failed && this.player != null) {
                    try {
                        if (this.player.getState() == Player.STARTED) {
                            this.player.stop();
                        }
                    }
                    catch (Exception exception) {
                    }
                }
                // a play asked for meanwhile starts the music again
                if (this.commands.size() != 0 && (Integer)this.commands.lastElement() == 100) {
                    this.playTrack("/bg.midi", "audio/midi");
                }
                this.commands.removeAllElements();
                break;
            default:
                break;
        }
        // Once cleared, the next play or stop starts a fresh thread instead of queuing.
        this.running = false;
    }
    
    public final void playerUpdate(Player player, String string, Object object) {
        // Only ERROR events from this object's own player count.
        if (player == this.player && PlayerListener.ERROR.equals(string)) {
            this.failed = true;
        }
    }
}
