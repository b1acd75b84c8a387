/*
 * A short-lived star sprite spins, drifts outward, fades and then removes itself from the stage.
 * The constructor picks a random rotation, spin, scale and lifetime and queues a fade and a move
 * that run in parallel, followed by removal; act adds the spin each frame and draw tints the
 * shared texture with the actor color.
 */
package mirebex.doless;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.utils.Align;

public class StarEffect extends Actor {
    private Texture texture = null;
    private float rotationSpeed;
    private float angle;

    public StarEffect(float x, float y) {
        super();
        texture = ArtDirector.getInstance().getTexture("images/star.png");
        setPosition(x, y);
        // The size is a fifteenth of the screen width, 72 pixels on a 1080 wide screen.
        int size = Gdx.graphics.getWidth()/15;
        setSize(size, size);
        setOrigin(Align.center);
        // The spin lies between -2 and 2 degrees per act call and is not scaled by frame time.
        rotationSpeed = (float) (Math.random()*4 - 2);
        setRotation((float) (Math.random()*360)); // random rotation
        setColor(Color.YELLOW);
        setScale((float) (.5 + Math.random()*.5));
        // The lifetime falls between 0.5 and 2.5 seconds and sets the length of both the fade and
        // the move.
        float lifeTime = (float) (Math.random()*2) + .5f;

        // add actions
        AlphaAction fadeOut = new AlphaAction();
        fadeOut.setAlpha(0);
        fadeOut.setDuration(lifeTime);
        MoveByAction move = new MoveByAction();
        move.setInterpolation(Interpolation.exp5Out);
        // Both offsets use the width, so each lies within a quarter width either way, up to 270
        // pixels on a 1080 wide screen.
        int moveX = (int) (Math.random() * Gdx.graphics.getWidth()/2 - Gdx.graphics.getWidth()/4f);
        int moveY = (int) (Math.random() * Gdx.graphics.getWidth()/2 - Gdx.graphics.getWidth()/4f);
        move.setAmount(moveX, moveY);
        move.setDuration(lifeTime);
        addAction(Actions.sequence(Actions.parallel(fadeOut, move), new RemoveActorAction()));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        rotateBy(rotationSpeed);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // tint with actor color
        float batchColor = batch.getPackedColor();
        // The tint's alpha is lowered by the fade and multiplied by the parent alpha, and the draw
        // below offsets by half the size so the star is centered on the tap point.
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        // draw actor
        batch.draw(texture, getX() - getWidth()/2, getY() - getHeight()/2, getOriginX(), getOriginY(),
                getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation(),
                0, 0, texture.getWidth(), texture.getHeight(), false, false);

        // Restoring the saved color keeps actors drawn later from picking up the yellow tint.
        batch.setPackedColor(batchColor);
    }
}
