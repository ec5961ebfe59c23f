// Stand-in for Minecraft's MobEffectInstance: effect timers do not run.
package net.minecraft.world.effect;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;
    public final String effect;
    private final int duration;
    private final int amplifier;

    /**
     * ambient and visible are dropped here; Minecraft's instance keeps both.
     */
    public MobEffectInstance(String effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public int getAmplifier() {
        return amplifier;
    }

    @Override
    public String toString() {
        return effect + " " + amplifier + " " + (isInfiniteDuration() ? "infinite" : duration);
    }
}
