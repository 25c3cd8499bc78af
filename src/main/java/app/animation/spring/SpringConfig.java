/*
 * Holds spring parameters in one of two forms. In mode 0 it keeps tension and friction, and
 * stiffness and damping stay 0. In mode 1 it keeps stiffness and damping, and derives the
 * frequencies, tension and friction through the physics helpers.
 */
package app.animation.spring;

import physics.FrequencyMath;
import physics.SpringUnitConverter;

public class SpringConfig {

    public static SpringConfig DEFAULT = new SpringConfig(176.0, 26.0);

    public static SpringConfig fromDampingAndStiffness(double damping, double stiffness) {
        // Stiffness is passed first to match the constructor's order; natural frequency must be
        // set before damped frequency, which reads it.
        SpringConfig config = new SpringConfig(stiffness, damping, 1);
        config.naturalFrequency = FrequencyMath.naturalFrequency(config.stiffness, config.damping);
        config.dampedFrequency = FrequencyMath.dampedFrequency(config.stiffness, config.naturalFrequency);
        config.tension = SpringUnitConverter.tensionFromStiffness(config.stiffness);
        config.friction = SpringUnitConverter.frictionFromDamping(config.damping, config.stiffness);
        return config;
    }

    public int mode;

    public double stiffness;
    public double damping;
    public double dampedFrequency;
    public double naturalFrequency;

    public double tension;
    public double friction;

    public SpringConfig(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
        this.mode = 0;
    }

    /**
     * The int argument is not read: mode is always 1, and tension and friction stay 0 until the
     * factory fills them.
     */
    public SpringConfig(double stiffness,double damping,int flag){
        this.stiffness = stiffness;
        this.damping = damping;
        this.mode = 1;
    }

    @Override
    public String toString() {
        return "tension,friction=[" + tension + "," + friction + "]stiffness,damping=[" + stiffness + "," + damping + "]";
    }
}
