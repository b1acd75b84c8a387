/*
 * Shows the title screen: a title, a continue button when a saved level exists, new game and
 * tutorial buttons, and a bottom row that depends on purchase state. Each game button hands a
 * freshly built GameStage to Director; continue reads the saved level when tapped, new game starts
 * at level 1 and tutorial starts at level 1 with the tutorial lines. The bottom row waits on
 * IAPManager: until purchases are restored, a one-second Timer keeps checking, and dispose cancels
 * the pending check.
 */
package mirebex.doless;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

public class WelcomeStage extends Stage {
    private final Table table;
    private final TextButton buyButton;
    private Timer.Task buyWidgetCheck;

    WelcomeStage() {
        // don't catch back key, it should close the app
        Gdx.input.setCatchBackKey(false);

        // layout container
        table = new Table();
        table.setFillParent(true);
        addActor(table);

        // fancy label
        Label topLabel = new Label("do less", ArtDirector.getInstance().getSkin());
        // With wrap on and the width set to the viewport's world width, the title can break across
        // centered lines.
        topLabel.setWrap(true);
        topLabel.setWidth(Director.getViewport().getWorldWidth());
        topLabel.setAlignment(Align.center);

        // buttons
        // continue button, only if there is a saved level
        TextButton startGameButton, continueGameButton = null, tutorialButton;
        // A saved level of 0 means nothing has been stored yet, so no continue button is made.
        int level = StorageManager.getInstance().getSavedLevel();
        if (level > 0) {
            continueGameButton = new TextButton("continue (level " + level + ")", ArtDirector.getInstance().getSkin());
            continueGameButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Director.getInstance().setStage(new GameStage(false, StorageManager.getInstance().getSavedLevel()));
                }
            });
        }

        // new game button
        startGameButton = new TextButton("new game", ArtDirector.getInstance().getSkin());
        startGameButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // A new game does not clear the saved level; the first level gained overwrites it.
                Director.getInstance().setStage(new GameStage(false, 1));
            }
        });

        // tutorial button
        tutorialButton = new TextButton("tutorial", ArtDirector.getInstance().getSkin());
        tutorialButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Director.getInstance().setStage(new GameStage(true, 1));
            }
        });

        // add buy button
        buyButton = new TextButton("buy", ArtDirector.getInstance().getSkin());
        buyButton.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                IAPManager.getInstance().requestPurchase();
            }
        });

        // lay out table
        table.add(topLabel).width(topLabel.getWidth()).padBottom(5);
        table.row();
        if (level > 0) {
            table.add(continueGameButton).fill().pad(Gdx.graphics.getHeight()/120).height(Gdx.graphics.getHeight()/10).width(Gdx.graphics.getWidth()/2).padRight(30);
            table.row();
        }
        table.add(startGameButton).fill().pad(Gdx.graphics.getHeight()/120).height(Gdx.graphics.getHeight()/10).width(Gdx.graphics.getWidth()/2).padRight(30);
        table.row();
        table.add(tutorialButton).fill().pad(Gdx.graphics.getHeight()/120).height(Gdx.graphics.getHeight()/10).width(Gdx.graphics.getWidth()/2).padRight(30);
        table.row();
        // When the widget is added later by the timer, the row call below has already opened a new
        // row, so it lands there as the last row.
        addAppropriateBuyWidget();
        table.row();
    }

    private void addAppropriateBuyWidget() {
        // Once restored, owners get a thank-you label and everyone else the buy button.
        if (IAPManager.getInstance().hasRestoredPurchases()) {
            if (IAPManager.getInstance().hasPurchasedFullAccess())
                table.add(new Label("you are a wonderful person!", ArtDirector.getInstance().getSkin()));
            else
                table.add(buyButton).fill().pad(Gdx.graphics.getHeight()/120).height(Gdx.graphics.getHeight()/10).width(Gdx.graphics.getWidth()/2).padRight(30);
        }
        else {
            // purchases not restored yet, check again in a second
            buyWidgetCheck = Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    addAppropriateBuyWidget();
                }
            }, 1);
        }
    }

    @Override
    public void dispose() {
        // stop checking for a stage that is left
        if (buyWidgetCheck != null)
            buyWidgetCheck.cancel();
        super.dispose();
    }
}
