/*
 * Starts the desktop build. It opens a 480 by 800 window titled "do less" and hands the single
 * Director to the LWJGL3 backend, which then calls its lifecycle methods.
 */
package mirebex.doless;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("do less");
        config.setWindowedMode(480, 800);
        new Lwjgl3Application(Director.getInstance(), config);
    }
}
