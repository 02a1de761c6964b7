import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of the menu. The frame's menu loop calls update, paint and dispatchPending, and passes
 * keys, pointer events and commands to the current screen.
 */
public interface Screen {
    void update(int unused, int now);

    void paint(Graphics g, boolean refresh);

    void dispatchPending();

    void onKeyPressed(int keyCode, int gameAction);

    void onKeyReleased(int keyCode, int gameAction);

    void onPointerEvent(int x, int y);

    void onCommand(Command command);

    void onResume();

    void onPause();
}
