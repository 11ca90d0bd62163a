/*
 * Launches the game under Robolectric and prints the top activity's class; if the calls system
 * property names a file, each non-blank line not starting with # goes to the player, non-null
 * results are printed, and the top activity's state is printed last.
 */
package org.cocos2dx.lua;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: mvn -q test -Dtest=LaunchGame -Dcalls=examples/game.calls
 * Launches the game as Android would and plays each line of the calls file.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchGame {
    @Test
    public void play() throws Exception {
        GamePlayer player = new GamePlayer().launch();
        System.out.println("running " + player.top().getClass().getName());
        String calls = System.getProperty("calls");
        if (calls == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(calls))) {
            // Only the blank check trims, so a line indented before its # is still played.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            Object result = player.play(line);
            if (result != null) {
                System.out.println("-> " + result);
            }
        }
        System.out.println((player.top().isFinishing() ? "finished " : "running ") + player.top().getClass().getName());
    }
}
