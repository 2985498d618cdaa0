/*
 * Implements InsetsConsumer by returning the given insets untouched.
 */
package app.compat;

public final class PassthroughInsetsConsumer implements InsetsConsumer {
    @Override // app.compat.InsetsConsumer
    public final ConsumableInsets consumeInsets(ConsumableInsets consumableInsets) {
        return consumableInsets;
    }
}
