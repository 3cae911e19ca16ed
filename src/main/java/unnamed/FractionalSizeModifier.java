/*
 * Layout modifier node that sizes its content to a fraction of the incoming maximum width, height
 * or both, and supplies fill parent data to its parent. On each axis it applies to, measure fixes
 * the size at the rounded fraction, clamped to the incoming bounds. Other axes keep their
 * constraints. The measured child is placed through a PlacementBlock.
 */
package unnamed;

public final class FractionalSizeModifier extends ModifierNode implements LayoutModifierNode, ParentDataModifierNode {
    /**
     * fraction multiplies the maximum size. orientation picks the axes: Vertical leaves width
     * alone, Horizontal leaves height alone, and any other value scales both.
     */
    public float fraction;
    public FillDirection orientation;

    @Override
    public final Object modifyParentData(Object parentData) {
        FillParentData fillData;
        if (parentData instanceof FillParentData) {
            fillData = (FillParentData) parentData;
        } else {
            fillData = null;
        }

        // An existing FillParentData is returned as is, and any other non-null parent data passes
        // through unchanged. Only null input gets a new FillParentData.
        if (fillData == null) {
            if (parentData != null) {
                return parentData;
            }
            fillData = new FillParentData();
        }

        return fillData;
    }

    @Override
    public final MeasureResult measure(MeasureScope scope, Measurable measurable, long constraints) {
        int minWidth;
        int maxWidth;
        // Only a bounded maximum width can be scaled; an unbounded one keeps the incoming width
        // range. Example: max 300, min 0 and fraction 0.5 give 150, so the minimum and maximum
        // width both become 150.
        if (ConstraintsUtil.hasBoundedWidth(constraints) && this.orientation != FillDirection.Vertical) {
            int width = Math.round(((float) ConstraintsUtil.maxWidth(constraints)) * this.fraction);
            int lowerWidth = ConstraintsUtil.minWidth(constraints);
            int upperWidth = ConstraintsUtil.maxWidth(constraints);
            // Clamping into the incoming range keeps the child constraints valid. Fraction 0.1
            // with min 50 and max 300 gives 30, which is raised to 50.
            if (width < lowerWidth) {
                width = lowerWidth;
            }
            if (width > upperWidth) {
                width = upperWidth;
            }
            minWidth = width;
            maxWidth = width;
        } else {
            minWidth = ConstraintsUtil.minWidth(constraints);
            maxWidth = ConstraintsUtil.maxWidth(constraints);
        }
        int minHeight;
        int maxHeight;
        if (ConstraintsUtil.hasBoundedHeight(constraints) && this.orientation != FillDirection.Horizontal) {
            int height = Math.round(((float) ConstraintsUtil.maxHeight(constraints)) * this.fraction);
            int lowerHeight = ConstraintsUtil.minHeight(constraints);
            int upperHeight = ConstraintsUtil.maxHeight(constraints);
            if (height < lowerHeight) {
                height = lowerHeight;
            }
            if (height > upperHeight) {
                height = upperHeight;
            }
            minHeight = height;
            maxHeight = height;
        } else {
            minHeight = ConstraintsUtil.minHeight(constraints);
            maxHeight = ConstraintsUtil.maxHeight(constraints);
        }

        // The child gets an exact size on each scaled axis, but the layout reports the child's
        // measured size, not the computed one.
        Placeable placeable = measurable.measure(ConstraintsFactory.create(minWidth, maxWidth, minHeight, maxHeight));
        return MeasureScope.layout(scope, placeable.width, placeable.height, new PlacementBlock(placeable, (byte) 5));
    }

}
