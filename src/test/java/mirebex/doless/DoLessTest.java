/*
 * Drives the running game end to end. startGame launches the LWJGL3 application on a daemon thread
 * with its own preferences directory, and onGame posts each check to the render thread and waits
 * up to 30 seconds. All tests share one game and run in name order, so each starts where the
 * previous one left off; for example, play05 continues at the level 2 that play03 saved. Helpers
 * find labels by exact text, tap them through the stage's touch events, count StarEffect actors
 * and read the saved preferences file. The purchase tests swap in a reflective proxy store or call
 * IAPManager's observer directly.
 */
package mirebex.doless;

import static org.junit.Assert.*;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Plays the real game in a window (under Xvfb on a machine without a display), one thing a player does a test, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DoLessTest {
    /**
     * Unlike Runnable, this lets test lambdas throw checked exceptions.
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * A fresh temporary directory each run, so the game starts with no saved level, and savedLevel
     * reads only what this run stored.
     */
    static Path preferences;

    @BeforeClass
    public static void startGame() throws Exception {
        preferences = Files.createTempDirectory("doless");
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("do less");
        config.setWindowedMode(480, 800);
        config.setPreferencesConfig(preferences.toString(), FileType.Absolute);
        config.disableAudio(true);
        // The Lwjgl3Application constructor runs the game loop and does not return, so it gets its
        // own thread. The thread is a daemon, so it doesn't keep the JVM alive after the tests
        // finish.
        Thread game = new Thread(() -> new Lwjgl3Application(Director.getInstance(), config));
        game.setDaemon(true);
        game.start();
        // The backend sets Gdx.app while starting up; postRunnable can't be used before then.
        while (Gdx.app == null)
            Thread.sleep(50);
        onGame(() -> assertTrue(stage() instanceof WelcomeStage));
    }

    /** Runs a step between two frames of the game, on its thread. */
    static void onGame(Step step) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                step.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        // A failed step completes the future exceptionally, so get rethrows the failure and the
        // test fails. A step that hangs fails after 30 seconds.
        done.get(30, TimeUnit.SECONDS);
    }

    static Stage stage() {
        // Director.setStage makes each new stage the input processor, so this returns the screen
        // currently shown.
        return (Stage) Gdx.input.getInputProcessor();
    }

    static GameStage game() {
        return (GameStage) stage();
    }

    /**
     * Searches depth-first through nested groups and returns the first label whose text matches
     * exactly, or null. tap therefore throws NullPointerException when the text isn't shown.
     */
    static Label find(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label && ((Label) actor).textEquals(text))
                return (Label) actor;
            Label inside = actor instanceof Group ? find((Group) actor, text) : null;
            if (inside != null)
                return inside;
        }
        return null;
    }

    static boolean shows(String text) {
        return find(stage().getRoot(), text) != null;
    }

    /** A finger down and up on the middle of the text, as a player taps it. */
    static void tap(String text) {
        Stage stage = stage();
        Label label = find(stage.getRoot(), text);
        // Stage.touchDown takes screen coordinates (y grows downward) and unprojects them itself,
        // so the label's centre is converted to screen coordinates first.
        Vector2 at = label.localToScreenCoordinates(new Vector2(label.getWidth() / 2, label.getHeight() / 2));
        stage.touchDown((int) at.x, (int) at.y, 0, Buttons.LEFT);
        stage.touchUp((int) at.x, (int) at.y, 0, Buttons.LEFT);
    }

    static String savedLevel() throws Exception {
        Properties saved = new Properties();
        // The LWJGL3 backend stores preferences named "DoLessPrefs" as an XML properties file, so
        // it is read directly instead of through the game.
        try (FileInputStream in = new FileInputStream(preferences.resolve("DoLessPrefs").toFile())) {
            saved.loadFromXML(in);
        }
        return saved.getProperty("savedLevel");
    }

    static String[] lines(String file) {
        // Splitting on an optional \r handles both Unix and Windows line endings.
        return Gdx.files.internal(file).readString().split("\\r?\\n");
    }

    static int stars() {
        int stars = 0;
        for (Actor actor : stage().getActors())
            if (actor instanceof StarEffect)
                stars++;
        return stars;
    }

    static Transaction transaction(String identifier) {
        Transaction transaction = new Transaction();
        transaction.setIdentifier(identifier);
        return transaction;
    }

    @Test
    public void play01StartShowsTheMenuAndBuyOnceRestored() throws Exception {
        Thread.sleep(1500);
        onGame(() -> {
            assertTrue(shows("do less") && shows("new game") && shows("tutorial") && shows("buy"));
            assertFalse(shows("continue (level 0)"));
            assertEquals(1, find(stage().getRoot(), "do less").getGlyphLayout().runs.size); // the title on one line
        });
    }

    @Test
    public void play02NewGameOpensLevelOneWithTheButtonShown() throws Exception {
        onGame(() -> tap("new game"));
        onGame(() -> {
            assertTrue(shows("level: 1"));
            assertFalse(game().levelUpButton.isDisabled());
            assertEquals(1, game().levelUpButton.getColor().a, 0.01);
        });
    }

    @Test
    public void play03TapLevelsUpSavesAndBurstsStars() throws Exception {
        onGame(() -> {
            tap("tap me");
            assertTrue(shows("level: 2"));
            assertTrue(game().levelUpButton.isDisabled());
            // One tap bursts exactly 20 stars.
            assertEquals(20, stars());
            // Three seconds of stage time, then a zero-length frame, is enough for every star to
            // be removed and the button to fade to alpha 0.
            game().act(3);
            game().act(0);
            assertEquals(0, stars());
            assertEquals(0, game().levelUpButton.getColor().a, 0.01);
        });
        // Read on the test thread, after the step has finished on the game thread.
        assertEquals("2", savedLevel());
    }

    @Test
    public void play04TheButtonComesBackByItselfAndGoesAgain() throws Exception {
        onGame(() -> {
            GameStage game = game();
            long giveUp = System.currentTimeMillis() + 10000;
            // With delta 0 no stage time passes, so the button can only return through real time;
            // the loop gives up after 10 s.
            while (game.levelUpButton.isDisabled() && System.currentTimeMillis() < giveUp)
                game.act(0);
            assertFalse(game.levelUpButton.isDisabled());
            game.act(0);
            // Two seconds bring the button fully in, and a further four take it away and disable
            // it again.
            game.act(2);
            assertEquals(1, game.levelUpButton.getColor().a, 0.01);
            game.act(4);
            game.act(0);
            assertTrue(game.levelUpButton.isDisabled());
            // not again before level x 2 s have passed since it showed
            for (int i = 0; i < 100000; i++)
                game.act(0);
            assertTrue(game.levelUpButton.isDisabled());
        });
    }

    @Test
    public void play05ContinueOpensTheSavedLevelWithTheButtonHidden() throws Exception {
        // Replacing the game stage disposes it; the new menu now offers to continue at the saved
        // level 2.
        onGame(() -> Director.getInstance().setStage(new WelcomeStage()));
        onGame(() -> {
            tap("continue (level 2)");
            assertEquals(2, game().level);
            assertTrue(shows("level: 2"));
            assertTrue(game().levelUpButton.isDisabled());
        });
    }

    @Test
    public void play06TutorialShowsItsLinesOneEveryEightSeconds() throws Exception {
        // Read on the test thread before the steps; internal files are usable once the application
        // has started.
        String[] lines = lines("tutoriallines.txt");
        onGame(() -> Director.getInstance().setStage(new WelcomeStage()));
        onGame(() -> tap("tutorial"));
        Thread.sleep(1000);
        onGame(() -> assertTrue(game().tutorial && shows("level: 1") && shows(lines[0])));
        // Real time, not stage time, paces the lines: 8 s after the first line, the second must be
        // showing.
        Thread.sleep(8000);
        onGame(() -> assertTrue(shows(lines[1])));
    }

    @Test
    public void play07FreeCapStopsAtLevelTenAndNagsOnce() throws Exception {
        String[] nag = lines("naglines.txt");
        onGame(() -> {
            // Saved before the welcome stage is built, so the menu offers to continue at level 10.
            StorageManager.getInstance().setSavedLevel(10);
            Director.getInstance().setStage(new WelcomeStage());
        });
        onGame(() -> tap("continue (level 10)"));
        // Forces the button to show instead of waiting for it to return.
        onGame(() -> game().showButton());
        onGame(() -> tap("tap me"));
        Thread.sleep(1000);
        onGame(() -> {
            assertTrue(shows("level: 10"));
            // The first nag line is blanked, so it can only be found again if the game adds it
            // anew. The last check proves a second tap at level 10 doesn't.
            find(stage().getRoot(), nag[0]).setText("");
            game().showButton();
        });
        // The cap also holds in storage: the saved level stays 10.
        assertEquals("10", savedLevel());
        onGame(() -> tap("tap me"));
        Thread.sleep(1000);
        onGame(() -> assertFalse(shows(nag[0])));
    }

    @Test
    public void play08BuyAsksTheStoreForFullAccess() throws Exception {
        List<String> asked = new ArrayList<>();
        // Records each call as its method name and first argument and does nothing else, so no
        // purchase result ever reaches the observer.
        PurchaseManager store = (PurchaseManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PurchaseManager.class}, (proxy, method, args) -> {
                    asked.add(method.getName() + " " + args[0]);
                    return null;
                });
        // Replaces the resolver set up in create, so "buy" reaches the recording proxy.
        IAPManager.getInstance().setIAPResolver(new IAPPlatformResolver(store));
        onGame(() -> tap("level: 10"));
        // Gives the buy panel time to fade in; its parent must then be fully opaque.
        Thread.sleep(700);
        onGame(() -> {
            assertEquals(1, find(stage().getRoot(), "buy").getParent().getColor().a, 0.01);
            tap("buy");
            Director.getInstance().setStage(new WelcomeStage());
        });
        onGame(() -> tap("buy"));
        // One request from the game's buy panel and one from the welcome screen, both for
        // full_access. Full access stays false because nothing answered.
        assertEquals(List.of("purchase full_access", "purchase full_access"), asked);
        assertFalse(IAPManager.getInstance().hasPurchasedFullAccess());
    }

    @Test
    public void play09FullAccessLiftsTheCap() throws Exception {
        PurchaseObserver store = IAPManager.getInstance().getPurchaseObserver();
        onGame(() -> {
            // Any identifier other than full_access is ignored.
            store.handlePurchase(transaction("android.test.purchased"));
            assertFalse(IAPManager.getInstance().hasPurchasedFullAccess());
            store.handlePurchase(transaction("full_access"));
            Director.getInstance().setStage(new WelcomeStage());
            // Once full access is owned, the menu thanks the player instead of offering to buy.
            assertTrue(shows("you are a wonderful person!"));
            assertFalse(shows("buy"));
        });
        onGame(() -> tap("continue (level 10)"));
        onGame(() -> game().showButton());
        onGame(() -> {
            tap("tap me");
            assertTrue(shows("level: 11"));
            tap("level: 11");
            game().act(1);
            // With the cap lifted, tapping the level label leaves the buy panel hidden: alpha is 0
            // after one second.
            assertEquals(0, find(stage().getRoot(), "buy").getParent().getColor().a, 0.01);
        });
    }

    @Test
    public void play10BackInAGameReturnsToTheWelcomeScreen() throws Exception {
        onGame(() -> {
            // A game stage catches the back key.
            assertTrue(Gdx.input.isCatchBackKey());
            Input device = Gdx.input;
            // For this one frame, Gdx.input is replaced by a proxy that reports BACK as pressed
            // and passes every other call to the real device. It is restored in finally, so later
            // frames use real input even if act throws.
            Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] {Input.class},
                    (proxy, method, args) -> method.getName().equals("isKeyPressed") && (int) args[0] == Keys.BACK ? true : method.invoke(device, args));
            try {
                game().act(0);
            } finally {
                Gdx.input = device;
            }
            assertTrue(stage() instanceof WelcomeStage);
            // The welcome stage releases the back key.
            assertFalse(Gdx.input.isCatchBackKey());
        });
    }

    @Test
    public void restoreStopsAtTheFirstFullAccessAndIgnoresOtherIds() throws Exception {
        // A separate IAPManager, so its restore flags start clear and the game's singleton is left
        // as it is.
        IAPManager manager = new IAPManager();
        onGame(() -> {
            manager.getPurchaseObserver().handleRestore(new Transaction[] {transaction("android.test.purchased")});
            // Any restore answer, even one without full_access, marks purchases as restored.
            assertTrue(manager.hasRestoredPurchases());
            assertFalse(manager.hasPurchasedFullAccess());
            // nothing after the first "full_access" is read
            manager.getPurchaseObserver().handleRestore(new Transaction[] {transaction("full_access"), null});
            assertTrue(manager.hasPurchasedFullAccess());
        });
    }
}
