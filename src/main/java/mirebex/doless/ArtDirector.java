/*
 * Builds the shared UI look once and hands out cached textures. getInstance creates the single
 * instance on first use, and its constructor sizes a FreeType font to the screen and wraps it in a
 * widget skin that the stages fetch, while StarEffect loads its image through getTexture. Because
 * the constructor reads the screen size and files, the first getInstance call needs libGDX
 * graphics and files already running.
 */
package mirebex.doless;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.HashMap;

public class ArtDirector {
    private static ArtDirector instance;
    private HashMap<String, Texture> textureMap;
    private Skin skin;

    ArtDirector() {
        textureMap = new HashMap<String, Texture>();

        // determine font size based on resolution
        int maxFontsizeByWidth = (int) (Gdx.graphics.getWidth()/27.0f);
        int maxFontsizeByHeight = (int)(Gdx.graphics.getHeight()/7.0f);
        // The smaller limit wins: for a 1080 by 1920 screen, 1080/27 gives 40 and 1920/7 gives
        // 274, so the font is 40 pixels with a 4 pixel border.
        int maxFontsize = maxFontsizeByHeight > maxFontsizeByWidth ? maxFontsizeByWidth : maxFontsizeByHeight;

        // generate font
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Audiowide-Regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter params = new FreeTypeFontGenerator.FreeTypeFontParameter();
        params.size = maxFontsize;
        params.borderWidth = maxFontsize/10;
        params.color = Color.BLACK;
        params.borderColor = Color.WHITE;
        BitmapFont defaultFont = generator.generateFont(params);
        generator.dispose(); // don't forget to dispose to avoid memory leaks!

        // create widget skin
        skin = new Skin();
        skin.addRegions(new TextureAtlas(Gdx.files.internal("skins/ui-orange.atlas")));
        // The font is registered before load so that styles in the JSON can refer to it by the
        // name default-font.
        skin.add("default-font", defaultFont);
        skin.load(Gdx.files.internal("skins/ui-orange.json"));
    }

    public Texture getTexture(String filename) {
        // Each filename is loaded once and later calls return the same Texture, so the twenty
        // stars of a tap share one image.
        if (!textureMap.containsKey(filename))
            textureMap.put(filename, new Texture(filename));
        return textureMap.get(filename);
    }

    public static ArtDirector getInstance() {
        if (instance == null)
            instance = new ArtDirector();
        return instance;
    }

    public Skin getSkin() {
        return skin;
    }
}
