package app.compat;

/**
 * Takes what it consumes from the insets and returns the rest.
 */
public interface InsetsConsumer {
    ConsumableInsets consumeInsets(ConsumableInsets consumableInsets);
}
