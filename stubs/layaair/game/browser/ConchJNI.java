// Stand-in for the LayaAir engine's bridge: RunJS hands the script to the game side that the host sets.
package layaair.game.browser;

public class ConchJNI {

    /** The game's script engine. */
    public interface ScriptEngine {
        void run(String script);
    }

    public static volatile ScriptEngine engine;

    public static void RunJS(String script) {
        ScriptEngine current = engine;
        if (current != null) {
            current.run(script);
        }
    }
}
