/*
 * A zero-thickness line widget placed inside its parent by one of three rules: a fixed offset from
 * the parent's start edge, a fixed offset back from its end edge, or a fraction of the parent's
 * size. Orientation picks the single edge anchor that stands for the line, left for a vertical
 * line and top otherwise. applyConstraints resolves the position directly where it can,
 * addToSolver states the same rule as solver equations, and applyDimensions turns the solved
 * anchor position into bounds spanning the parent.
 */
package com.fenroza.app;

import android.widget.LinearLayout;

import java.util.ArrayList;

public final class EdgeAlignment extends ConstraintWidget {
    /**
     * percent, startMargin and endMargin use -1 for unset, and each setter clears the other two so
     * at most one rule is active.
     */
    protected float percent = -1;
    protected int startMargin = -1;
    protected int endMargin = -1;
    private LayoutAnchor anchor = top;
    private int orientation = 0;
    private boolean inverted = false;
    private int flags = 0;
    private BoundsRect helper = new BoundsRect();
    private int defaultSize = 8;

    public EdgeAlignment() {
        // The widget exposes one anchor: the list holds only it and every slot of the anchors
        // array points to it, so any side lookup through the array lands on that edge.
        anchorList.clear();
        anchorList.add(anchor);
        final int length = anchors.length;
        for (int i = 0; i < length; i++) {
            anchors[i] = anchor;
        }
    }

    public final void setOrientation(int orientation) {
        // Returning early leaves the anchor list as it is; otherwise the list and array are
        // rebuilt around left for VERTICAL or top for any other value.
        if (this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;
        anchorList.clear();
        anchor = this.orientation == LinearLayout.VERTICAL ? left : top;
        anchorList.add(anchor);
        final int length = anchors.length;
        for (int i = 0; i < length; i++) {
            anchors[i] = anchor;
        }
    }

    @Override
    public final LayoutAnchor getAnchorFor(LayoutAnchor.AnchorType type) {
        // Sides along the line's axis return its anchor, e.g. LEFT on a vertical line; crossing
        // sides such as TOP on a vertical line break out to the AssertionError, and the center,
        // baseline and NONE types return null.
        switch (type) {
            case LEFT:
            case RIGHT:
                if (orientation == LinearLayout.VERTICAL) {
                    return anchor;
                }
                break;
            case TOP:
            case BOTTOM:
                if (orientation == LinearLayout.HORIZONTAL) {
                    return anchor;
                }
                break;
            case BASELINE:
            case CENTER:
            case CENTER_X:
            case CENTER_Y:
            case NONE:
                return null;
            default:
                break;
        }
        throw new AssertionError(type.name());
    }

    @Override
    public final ArrayList<LayoutAnchor> getWidgets() {
        return anchorList;
    }

    public final void setPercent(float percent) {
        // Values at or below -1 are ignored, so -1 cannot clear the percent here.
        if (percent > -1) {
            this.percent = percent;
            startMargin = -1;
            endMargin = -1;
        }
    }

    public final void setStartMargin(int startMargin) {
        if (startMargin >= 0) {
            this.percent = -1;
            this.startMargin = startMargin;
            this.endMargin = -1;
        }
    }

    public final void setEndMargin(int endMargin) {
        if (endMargin >= 0) {
            this.percent = -1;
            this.startMargin = -1;
            this.endMargin = endMargin;
        }
    }

    @Override
    public final void applyConstraints(int levelVersion) {
        ConstraintWidget parent = this.parent;
        if (parent == null) {
            return;
        }
        // Both edges resolve to the same offset so the line has zero thickness, and the cross axis
        // is pinned to the parent's start. The rules are tried in the order start margin, end
        // margin, percent.
        if (this.orientation == LinearLayout.VERTICAL) {
            this.top.resolutionNode.resolveTo(parent.top.resolutionNode, 0);
            this.bottom.resolutionNode.resolveTo(parent.top.resolutionNode, 0);
            if (startMargin != -1) {
                this.left.resolutionNode.resolveTo(parent.left.resolutionNode, startMargin);
                this.right.resolutionNode.resolveTo(parent.left.resolutionNode, startMargin);
            } else if (endMargin != -1) {
                this.left.resolutionNode.resolveTo(parent.right.resolutionNode, -endMargin);
                this.right.resolutionNode.resolveTo(parent.right.resolutionNode, -endMargin);
            } else if (percent != -1 && parent.getHorizontalDimensionBehavior() == ConstraintWidget.DimensionBehavior.FIXED) {
                int x = (int) (parent.width * percent);
                this.left.resolutionNode.resolveTo(parent.left.resolutionNode, x);
                this.right.resolutionNode.resolveTo(parent.left.resolutionNode, x);
            }
        } else {
            this.left.resolutionNode.resolveTo(parent.left.resolutionNode, 0);
            this.right.resolutionNode.resolveTo(parent.left.resolutionNode, 0);
            if (startMargin != -1) {
                this.top.resolutionNode.resolveTo(parent.top.resolutionNode, startMargin);
                this.bottom.resolutionNode.resolveTo(parent.top.resolutionNode, startMargin);
            } else if (endMargin != -1) {
                this.top.resolutionNode.resolveTo(parent.bottom.resolutionNode, -endMargin);
                this.bottom.resolutionNode.resolveTo(parent.bottom.resolutionNode, -endMargin);
            } else if (percent != -1 && parent.getVerticalDimensionBehavior() == ConstraintWidget.DimensionBehavior.FIXED) {
                int y = (int) (parent.height * percent);
                this.top.resolutionNode.resolveTo(parent.top.resolutionNode, y);
                this.bottom.resolutionNode.resolveTo(parent.top.resolutionNode, y);
            }
        }
    }

    @Override
    public final void addToSolver(LayoutSolver solver) {
        // Casting null yields null, so the check below still catches a missing parent; a non-null
        // parent of another type throws ClassCastException.
        ConstraintWidgetContainer parent = (ConstraintWidgetContainer) this.parent;
        if (parent == null) {
            return;
        }

        LayoutAnchor left = parent.getAnchorFor(LayoutAnchor.AnchorType.LEFT);
        LayoutAnchor right = parent.getAnchorFor(LayoutAnchor.AnchorType.RIGHT);
        boolean isParentWrapContent = this.parent != null
                && this.parent.dimensionBehaviors[0] == ConstraintWidget.DimensionBehavior.WRAP_CONTENT;
        // For a horizontal line the parent's top and bottom stand in for start and end, and
        // wrap-content is read from dimensionBehaviors index 1 instead of 0.
        if (orientation == LinearLayout.HORIZONTAL) {
            left = parent.getAnchorFor(LayoutAnchor.AnchorType.TOP);
            right = parent.getAnchorFor(LayoutAnchor.AnchorType.BOTTOM);
            isParentWrapContent = this.parent != null
                    && this.parent.dimensionBehaviors[1] == ConstraintWidget.DimensionBehavior.WRAP_CONTENT;
        }
        if (this.startMargin != -1) {
            SolverVariable edgeAnchor = solver.createObjectVariable(this.anchor);
            // The line equals the parent's start plus startMargin; when the parent wraps its
            // content, its end is also kept at or after the line so the parent encloses it.
            solver.addEquality(edgeAnchor, solver.createObjectVariable(left), this.startMargin, 6);
            if (isParentWrapContent) {
                solver.addGreaterThan(solver.createObjectVariable(right), edgeAnchor, 0, 5);
            }
        } else if (endMargin != -1) {
            SolverVariable edgeAnchor = solver.createObjectVariable(this.anchor);
            SolverVariable bottomAnchorVariable = solver.createObjectVariable(right);
            // The line equals the parent's end minus endMargin, and a wrapping parent must keep
            // the line between its start and end.
            solver.addEquality(edgeAnchor, bottomAnchorVariable, -endMargin, 6);
            if (isParentWrapContent) {
                solver.addGreaterThan(edgeAnchor, solver.createObjectVariable(left), 0, 5);
                solver.addGreaterThan(bottomAnchorVariable, edgeAnchor, 0, 5);
            }
        } else if (this.percent != -1) {
            SolverVariable edgeAnchor = solver.createObjectVariable(this.anchor);
            SolverVariable topAnchorVariable = solver.createObjectVariable(left);
            SolverVariable bottomAnchorVariable = solver.createObjectVariable(right);
            LayoutConstraint layoutConstraint = LayoutSolver.createAlignment(solver, edgeAnchor, topAnchorVariable, bottomAnchorVariable, this.percent, this.inverted);
            solver.addConstraint(layoutConstraint);
        }
    }

    @Override
    public final void applyDimensions() {
        ConstraintWidget parent = this.parent;
        if (parent == null) {
            return;
        }
        // The solved position of the anchor becomes the x of a vertical line or the y of a
        // horizontal one, while the other axis spans the whole parent at zero thickness.
        int size = LayoutSolver.getAnchorSize(this.anchor);
        if (orientation == LinearLayout.VERTICAL) {
            setX(size);
            setY(0);
            setHeight(parent.getHeight());
            setWidth(0);
        } else {
            setX(0);
            setY(size);
            setWidth(parent.getWidth());
            setHeight(0);
        }
    }

    @Override
    public final boolean isActive() {
        return true;
    }
}
