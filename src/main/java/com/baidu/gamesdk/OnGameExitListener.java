/*
 * Single-method callback for a confirmed exit from the game.
 */
package com.baidu.gamesdk;

/**
 * Told when the player has confirmed leaving the game.
 */
public interface OnGameExitListener {
    void onGameExit();
}
