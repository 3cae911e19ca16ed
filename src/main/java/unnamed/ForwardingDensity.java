/*
 * Wraps another MeasureScope and asks it for font scale, density and layout direction on every
 * call, so later changes in the delegate show through.
 */
package unnamed;

public final class ForwardingDensity implements MeasureScope {
    public final MeasureScope delegate;

    public ForwardingDensity(MeasureScope delegate) {
        this.delegate = delegate;
    }

    @Override
    public final float getFontScale() {
        return this.delegate.getFontScale();
    }

    @Override
    public final float getDensity() {
        return this.delegate.getDensity();
    }

    @Override
    public final LayoutDirection getLayoutDirection() {
        return this.delegate.getLayoutDirection();
    }
}
