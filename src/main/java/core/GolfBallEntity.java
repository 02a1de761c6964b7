package core;

import midatro.Renderable;
import math.Vector3;

import java.io.IOException;

/**
 * A golf ball object, used to interact with the game's levels.
 */
class GolfBallEntity
{
    private Renderable ballSprite;
    private Renderable shadowSprite;

    private physics.Particle body;

    private Level level;

    private Vector3 position;
    private boolean active;
    private float startHeight;
    private final GameEngine owner;

    /**
     * Constructor.
     * 
     * @param physEngine The physics engine
     * @param setLevel The level
     * @param initialPosition The initial position
     * @param startheight The ball's height above the terrain
     * @throws IOException Loading error
     */
    public GolfBallEntity(GameEngine owner, physics.PhysicsWorld physEngine,
            Level setLevel, Vector3 initialPosition, float startheight) 
            throws IOException
    {
        this.owner = owner;
        this.position = new Vector3();
        active = true;

        this.ballSprite = GameContext.getSceneLoader().load(
                GameContext.getDataPath() + GameContext.getMeshFolder() +
                "props/golfball" + GameContext.getFileExtension())[0];

        // Only the first object returned by the loader is used as the sprite.
        ballSprite.scaleUniformly(1.28f);

        ballSprite.setShadingMode(0);

        this.level = setLevel;

        this.shadowSprite = GameContext.getSceneLoader().load(
                GameContext.getDataPath() + GameContext.getMeshFolder() +
                "props/shadow" + GameContext.getFileExtension())[0];

        // The shadow is turned about the X axis and drawn half transparent.
        shadowSprite.rotateBy(new Vector3(1, 0, 0), -90);
        shadowSprite.scaleUniformly(1.6f);

        shadowSprite.setAlpha(0.5f);

        primitives.BoundingSphere bsphere = new primitives.BoundingSphere(
                initialPosition, 3.3f);

        body = new physics.Particle(initialPosition, 1.0f, bsphere);

        physEngine.addBody(body);

        this.startHeight = startheight;
    }

    /**
     * The ball's position.
     * 
     * @return The ball's position
     */
    public Vector3 getPosition()
    {
        // The reported position is the physics body's position raised on Y by startHeight. The
        // body itself stays at its own height.
        return Vector3.offsetY(body.getPosition(), startHeight);
    }

    /**
     * Deactivates the ball.
     */
    public void deactivate()
    {
        active = false;
    }

    /**
     * Is the ball resting?
     * 
     * @return True if resting and vice versa
     */
    public boolean isResting()
    {
        return body.isSleeping();
    }

    /**
     * Render the ball.
     */
    public void renderBall()
    {
        // Deactivation only hides the ball and its shadow. The body stays in the physics world and
        // update() keeps moving the sprites.
        if (active)
        {
            ballSprite.render2();
        }
    }

    /**
     * Render the ball's shadow.
     */
    public void renderShadow()
    {
        if (active)
            shadowSprite.render2();
    }

    /**
     * Freezes the ball's physics body.
     */
    public void freeze()
    {
        body.sleep();
    }

    /**
     * Gives the ball a push.
     * 
     * @param push The push as a vector
     */
    public void applyImpulse(Vector3 push)
    {
        body.applyForce(push);
    }

    /**
     * Activates the ball.
     */
    public void activate()
    {
        active = true;
    }
    
    /**
     * Sets the ball's position.
     * @param newPosition The new position
     */
    public void setPosition(Vector3 newPosition)
    {
        body.translate(Vector3.subtract(newPosition, body.getPosition()));
    }

    /**
     * Updates the ball's position.
     */
    public void update()
    {
        Vector3 position = getPosition();
        this.ballSprite.setPosition(position);

        // The terrain is sampled at the body's X and Z, so the local named y holds the Z
        // coordinate.
        float x = body.getPosition().getX();
        float y = body.getPosition().getZ();

        float z = level.getHeightAt(x, y);

        // The shadow sits at terrain height under the ball, offset by -10 on X and Z. Unlike the
        // ball, it is then multiplied by the world scale.
        this.position.set(x - 10.0f,
                z, y - 10.0f);
        this.position.scale(GameContext.getWorldScale());

        this.shadowSprite.setPosition(this.position);

        // Damping depends on whether the body is inside one of the level's special zones: 0.89
        // inside, 0.95 elsewhere.
        if (level.containsPoint(body.getPosition()))
            body.setDamping(0.89f);
        else
            body.setDamping(0.95f);
    }
}
