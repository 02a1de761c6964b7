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

    private Vector3 shadowPosition;
    private boolean active;
    private float startHeight;
    private final GameEngine owner;

    /**
     * Constructor.
     * 
     * @param world The physics world
     * @param level The level
     * @param initialPosition The initial position
     * @param startHeight The ball's height above the terrain
     * @throws IOException Loading error
     */
    public GolfBallEntity(GameEngine owner, physics.PhysicsWorld world,
            Level level, Vector3 initialPosition, float startHeight) 
            throws IOException
    {
        this.owner = owner;
        this.shadowPosition = new Vector3();
        active = true;

        this.ballSprite = GameContext.getSceneLoader().load(
                GameContext.getDataPath() + GameContext.getMeshFolder() +
                "props/golfball" + GameContext.getFileExtension())[0];

        // Only the first object returned by the loader is used as the sprite.
        ballSprite.scaleUniformly(1.28f);

        ballSprite.setShadingMode(0);

        this.level = level;

        this.shadowSprite = GameContext.getSceneLoader().load(
                GameContext.getDataPath() + GameContext.getMeshFolder() +
                "props/shadow" + GameContext.getFileExtension())[0];

        // The shadow is turned about the X axis and drawn half transparent.
        shadowSprite.rotateBy(new Vector3(1, 0, 0), -90);
        shadowSprite.scaleUniformly(1.6f);

        shadowSprite.setAlpha(0.5f);

        primitives.BoundingSphere sphere = new primitives.BoundingSphere(
                initialPosition, 3.3f);

        body = new physics.Particle(initialPosition, 1.0f, sphere);

        world.addBody(body);

        this.startHeight = startHeight;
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
            ballSprite.render();
        }
    }

    /**
     * Render the ball's shadow.
     */
    public void renderShadow()
    {
        if (active)
            shadowSprite.render();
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

        // The terrain is sampled at the body's X and Z.
        float x = body.getPosition().getX();
        float z = body.getPosition().getZ();

        float height = level.getHeightAt(x, z);

        // The shadow sits at terrain height under the ball, offset by -10 on X and Z. Unlike the
        // ball, it is then multiplied by the world scale.
        this.shadowPosition.set(x - 10.0f,
                height, z - 10.0f);
        this.shadowPosition.scale(GameContext.getWorldScale());

        this.shadowSprite.setPosition(this.shadowPosition);

        // Damping depends on whether the body is inside one of the level's special zones: 0.89
        // inside, 0.95 elsewhere.
        if (level.containsPoint(body.getPosition()))
            body.setDamping(0.89f);
        else
            body.setDamping(0.95f);
    }
}
