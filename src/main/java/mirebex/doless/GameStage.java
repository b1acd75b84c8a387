/*
 * Runs one game session in which a single button fades in at random moments, and tapping it raises
 * the level, saves it and bursts stars at the touch point. act rolls the chance of the button
 * appearing only while it is disabled, showButton and hideButton switch it on and off with fades,
 * and levelUp stores the level through StorageManager. Lines read from a text file are shown one
 * after another in the bottom label on a Timer, which dispose cancels. Without full access from
 * IAPManager the level stops at 10 and a nag sequence plays once.
 */
package mirebex.doless;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;

import java.util.Arrays;
import java.util.Vector;

public class GameStage extends Stage {
    int level;
    TextButton levelUpButton;
    private long lastLevelShow;
    Label levelIndicator;
    private final Label blurbLabel;
    private final Table table;
    private final TextButton buyButton;
    boolean tutorial;
    private String[] tutorialStrings;
    private int tutorialIndex;
    private boolean nagged;
    private Vector<String> blurbMessages;
    private Timer.Task blurbTask;

    GameStage(boolean tutorial, int startLevel) {
        // Catching the back key keeps it from closing the app, so act can return to the welcome
        // screen instead.
        Gdx.input.setCatchBackKey(true);
        this.tutorial = tutorial;
        nagged = false;
        level = startLevel;
        lastLevelShow = 0;

        // level button
        levelUpButton = new TextButton("tap me", ArtDirector.getInstance().getSkin());
        levelUpButton.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                levelUp();
                hideButton();
                // Input y counts from the top while stage y counts from the bottom, hence the
                // height minus y.
                for (int i = 0; i < 20; i++)
                    addActor(new StarEffect(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY()));
            }
        });

        // level indicator
        levelIndicator = new Label("", ArtDirector.getInstance().getSkin());
        updateLevelIndicator();
        // Tapping the level label shows or hides the buy button, but only while full access is not
        // owned.
        levelIndicator.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                if (!IAPManager.getInstance().hasPurchasedFullAccess())
                    toggleTopButtons();
            }
        });

        // blurb label
        blurbLabel = new Label("", ArtDirector.getInstance().getSkin());

        // table layout
        table = new Table();
        table.setFillParent(true);
        addActor(table);

        // buy button
        buyButton = new TextButton("buy", ArtDirector.getInstance().getSkin());
        buyButton.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                IAPManager.getInstance().requestPurchase();
            }
        });
        // The buy button starts invisible until toggleTopButtons fades it in.
        buyButton.addAction(Actions.alpha(0));

        // lay out widgets
        table.add(levelIndicator).top().right().expandX();
        table.row();
        table.add(buyButton).width(Gdx.graphics.getWidth() / 4).height(Gdx.graphics.getHeight() / 12);
        table.row();
        table.add(levelUpButton).width(Gdx.graphics.getWidth() / 3).height(Gdx.graphics.getHeight() / 10).expandY();
        table.row();
        table.add(blurbLabel);

        // initialize
        if (level > 1) {
            levelUpButton.addAction(Actions.alpha(0));
            levelUpButton.setDisabled(true);
        }
        if (tutorial) {
            showBlurbsFromFile("tutoriallines.txt");
        }
    }

    private void showBlurbsFromFile(String filename) {
        // read blurbs
        FileHandle f = Gdx.files.internal(filename);
        // The pattern accepts both line endings, and split drops trailing empty strings, so a
        // final newline adds no blank blurb.
        String[] strings = f.readString().split("\\r?\\n");
        blurbMessages = new Vector<String>(Arrays.asList(strings));

        // schedule linear sequence
        blurbTask = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                addBlurb(blurbMessages.remove(0));
            }
        }, 0, 8, blurbMessages.size() - 1);

    }

    private void addBlurb(String s) {
        blurbLabel.setText(s);
        // One blurb lasts 1 + 4 + 1 = 6 seconds, which fits inside the 8 second gap, so blurbs
        // never overlap.
        blurbLabel.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(1),
                Actions.delay(4), Actions.fadeOut(1)));
    }

    private void updateLevelIndicator() {
        levelIndicator.setText("level: " + level);
    }

    private void levelUp() {
        // At level 10 or above without full access the level stays put, and nagged makes the nag
        // lines play only the first time.
        if (level >= 10 && !IAPManager.getInstance().hasPurchasedFullAccess()) {
            if (!nagged) {
                nagged = true;
                showBlurbsFromFile("naglines.txt");
            }
        }
        else {
            level++;
            updateLevelIndicator();
            // Every level gained is saved at once, and this is what the welcome screen's continue
            // button reads back.
            StorageManager.getInstance().setSavedLevel(level);
        }
    }

    public void toggleTopButtons() {
        // The direction is chosen from the current alpha, so a tap during a fade turns toward the
        // opposite state.
        if (buyButton.getColor().a > 0.5f)
            buyButton.addAction(Actions.sequence(Actions.fadeOut(0.5f)));
        else
            buyButton.addAction(Actions.sequence(Actions.fadeIn(0.5f)));
    }

    public void showButton() {
        lastLevelShow = System.currentTimeMillis();
        levelUpButton.setDisabled(false);
        // clearActions drops a running fade-out so it cannot override the new fade-in; the button
        // fades in for 2 seconds, stays fully shown for 4, then hides itself.
        levelUpButton.clearActions();
        levelUpButton.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(2), Actions.delay(4), Actions.run(new Runnable() {
            @Override
            public void run() {
                hideButton();
            }
        })));
        lastLevelShow = System.currentTimeMillis();
    }

    public void hideButton() {
        // Disabling blocks further taps and lets act start rolling for the next appearance.
        levelUpButton.setDisabled(true);
        levelUpButton.clearActions();
        levelUpButton.addAction(Actions.sequence(Actions.fadeOut(2)));
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // dismiss
        if (Gdx.input.isKeyPressed(Keys.BACK))
            Director.getInstance().setStage(new WelcomeStage());

        // random button appear
        if (levelUpButton.isDisabled()) {
            long currentTime = System.currentTimeMillis();
            // Two gates apply: at least level times 2 seconds since the last showing, then a
            // per-frame chance of 0.003 divided by level; at level 2 that is a 4 second wait, then
            // 0.0015 per frame, about 0.09 per second at 60 frames, so roughly 11 seconds on
            // average.
            if (currentTime - lastLevelShow > level * 2000)
                if (Math.random() > 1.0 - 0.003 / level)
                    showButton();
        }
    }

    @Override
    public void dispose() {
        // stop the blurbs of a stage that is left
        if (blurbTask != null)
            blurbTask.cancel();
        super.dispose();
    }
}
