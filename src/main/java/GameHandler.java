import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The game run by GameMIDlet's frame: in game mode the loop calls update, paint and
 * processPendingAction, and keys and commands come here.
 */
public interface GameHandler {
    void update(int unused, int now);

    void paint(Graphics graphics, boolean forced);

    void keyPressed(int keyCode, int gameAction);

    void keyRepeated(int keyCode, int gameAction);

    void keyReleased(int keyCode, int gameAction);

    void commandAction(Command command);

    int[] getKeyCodes();

    void startGame();

    void processPendingAction();
}
