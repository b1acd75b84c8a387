/*
 * An application listener, shared as a singleton, that owns the one current Stage and a shared
 * ScreenViewport. create builds the viewport, shows the welcome stage, registers the purchase
 * resolver with IAPManager and then installs the store. resize keeps the viewport matching the
 * window. render clears the screen to light blue, then advances and draws the current stage.
 * Screens are swapped through setStage.
 */
package mirebex.doless;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class Director extends ApplicationAdapter {
    private static Director instance;
    /**
     * Set only in create, so getViewport returns null until the application has been created.
     */
    private static Viewport viewport;
    private Stage stage;

    public static Director getInstance() {
        if (instance == null)
            instance = new Director();
        return instance;
    }

    public static Viewport getViewport() {
        return viewport;
    }

    /**
     * Director owns its stages: the replaced stage is disposed and must not be used again. This
     * must run after create, because it applies the static viewport.
     */
    public void setStage(Stage stage) {
        if (this.stage != null)
            this.stage.dispose();
        this.stage = stage;
        // Every stage shares one viewport, so a resize reaches whichever stage is current.
        stage.setViewport(viewport);
        // The input processor doubles as the record of the current screen; the tests read the
        // stage back from here.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void create() {
        // stages size their widgets in screen pixels
        viewport = new ScreenViewport();
        // Passing true centres the camera, so stage coordinate (0,0) is the window's bottom-left
        // corner.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        // Called only after the viewport exists, because setStage hands that viewport to the
        // stage.
        setStage(new WelcomeStage());

        // the store answers restorePurchases as soon as it is installed, so the resolver is set first
        IAPPlatformResolver resolver = new IAPPlatformResolver(new PlayStoreStandIn());
        IAPManager.getInstance().setIAPResolver(resolver);
        resolver.installStore();
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height, true);
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0.4f, 0.7f, 0.9f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The stage acts before it draws, so each frame shows the state after this frame's update.
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }
}
