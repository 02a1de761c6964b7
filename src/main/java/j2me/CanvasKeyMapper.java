/*
 * Turns a device key code into a board cell index by first asking the canvas for the key's game
 * action, so the mapping follows the handset's action keys rather than raw key codes.
 */
package j2me;

import controller.TicTacToeBoard;

import javax.microedition.lcdui.Canvas;

public class CanvasKeyMapper extends TicTacToeBoard {
    private Canvas canvas;

    public CanvasKeyMapper(Canvas canvas) {
        this.canvas = canvas;
    }

    protected int resolveIndex(int key) {
        switch (canvas.getGameAction(key)) {
            case Canvas.UP:
                return BOTTOM_LEFT;
            case Canvas.LEFT:
                return MIDDLE_LEFT;
            case Canvas.RIGHT:
                return MIDDLE_RIGHT;
            case Canvas.DOWN:
                return BOTTOM_CENTER;
            case Canvas.FIRE:
                return CENTER;
            case Canvas.GAME_A:
                return TOP_CENTER;
            case Canvas.GAME_B:
                return TOP_LEFT;
            case Canvas.GAME_C:
                return BOTTOM_RIGHT;
            case Canvas.GAME_D:
                return TOP_RIGHT;
        }
        // Keys with no game action, or an action not listed above, yield NO_MOVE.
        return NO_MOVE;
    }
}
