package com.garnobex.parallelworlds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs Main on the Host and plays the steps given in -Dstart.args, separated by
 * spaces: zone:ID (tap a click zone), tap:X,Y and hold:X,Y,MS (game units), back, wait:MS,
 * mode:N (wait for gameMode N). The screen is saved as target/screens/start-N.png after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Start.SCREEN)
public class Start {

    public static final String SCREEN = "w800dp-h480dp-land-mdpi";

    @Test
    public void run() throws Exception {
        Host host = Host.start();
        host.frames(10);
        System.out.println("main menu: " + host.save("start-0").getAbsolutePath());
        String args = System.getProperty("start.args", "").trim();
        int n = 0;
        for (String step : args.isEmpty() ? new String[0] : args.split("\\s+")) {
            String[] p = step.split("[:,]");
            switch (p[0]) {
                case "zone": host.tapZone(Integer.parseInt(p[1])); break;
                case "tap": host.tap(Integer.parseInt(p[1]), Integer.parseInt(p[2])); break;
                case "hold": host.hold(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Long.parseLong(p[3])); break;
                case "back": host.back(); break;
                case "wait": host.run(Long.parseLong(p[1])); break;
                case "mode": host.waitMode(Integer.parseInt(p[1])); break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            host.frames(10);
            System.out.println(step + " -> gameMode " + host.main.game.gameMode + ": "
                    + host.save("start-" + (++n)).getAbsolutePath());
        }
    }
}
