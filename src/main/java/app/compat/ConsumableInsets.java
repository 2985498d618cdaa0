package app.compat;

/**
 * Window insets as handed between InsetsConsumer instances.
 */
public class ConsumableInsets {
}
