import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * The game canvas's commands.
 */
public interface CommandHandler {
    /**
     * MIDP commands carry no image, so image is not shown.
     */
    void showCommand(Command command, Image image);

    void hideCommand(Command command);

    /**
     * While busy the canvas passes no keys on.
     */
    void setBusy(boolean busy);
}
