/*
 * Places constraint widgets by following their anchor targets, and holds per-solve bookkeeping
 * lists and two widget groups. collectConnected walks a widget graph depth-first through container
 * children and anchor targets, using each widget's visited flag so a widget is added at most once.
 * resolveWidget computes a measurable widget's horizontal and vertical bounds from the widget its
 * anchor points at, resolving that target first by recursion. Groups are addressed by index, 0 for
 * left and 1 for right.
 */
package com.fenroza.app;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ConstraintSolver {
    int startIndex = -1;
    int endIndex = -1;
    public boolean isBypass = false;
    public List<ConstraintWidget> widgets;
    /**
     * Filled from startIndex and endIndex at construction, so it holds {-1, -1}; later changes to
     * those int fields do not reach this array.
     */
    public final int[] indexes = new int[]{startIndex, endIndex};
    List<ConstraintWidget> horizontalChains = new ArrayList<>();

    List<ConstraintWidget> verticalChains = new ArrayList<>();
    HashSet<ConstraintWidget> leftGroup = new HashSet<>();
    HashSet<ConstraintWidget> rightGroup = new HashSet<>();
    List<ConstraintWidget> horizontalWidgets = new ArrayList<>();
    List<ConstraintWidget> verticalWidgets = new ArrayList<>();

    ConstraintSolver(List<ConstraintWidget> widgets) {
        this.widgets = widgets;
    }

    /**
     * The byte argument only selects this overload and its value is not read; the sole difference
     * from the other constructor is that isBypass starts true.
     */
    ConstraintSolver(List<ConstraintWidget> widgets, byte unused) {
        this.widgets = widgets;
        isBypass = true;
    }

    /**
     * Returns the live set rather than a copy, so callers can change the group; any index other
     * than 0 or 1 yields null.
     */
    final Set<ConstraintWidget> getGroup(int group) {
        switch (group) {
            case 0:
                return leftGroup;
            case 1:
                return rightGroup;
            default:
                return null;
        }
    }

    /**
     * Indexes other than 0 and 1 are ignored, and adding a widget already in the set has no
     * effect.
     */
    final void addToGroup(ConstraintWidget widget, int group) {
        switch (group) {
            case 0:
                leftGroup.add(widget);
                break;
            case 1:
                rightGroup.add(widget);
                break;
        }
    }

    final void collectConnected(ArrayList<ConstraintWidget> widgets, ConstraintWidget widget) {
        // The visited flag is set right after adding and before recursing, so a widget reached
        // twice is listed once; flags are never cleared here, so a widget visited in an earlier
        // walk is skipped.
        if (widget.visited) return;
        widgets.add(widget);
        widget.visited = true;
        // A resolved widget is still listed, but its children and anchors are not explored.
        if (widget.isResolved()) return;
        if (widget instanceof WidgetContainer) {
            WidgetContainer container = (WidgetContainer) widget;
            int m = container.size;
            for (int i = 0; i < m; i++) {
                collectConnected(widgets, container.items[i]);
            }
        }
        int m = widget.anchors.length;
        for (int i = 0; i < m; i++) {
            LayoutAnchor anchor = widget.anchors[i].target;
            if (anchor == null) continue;
            ConstraintWidget w = anchor.owner;
            // Targets owned by the widget's parent are not followed, so the walk does not climb
            // into the parent.
            if (anchor == null || w == widget.parent) continue;
            collectConnected(widgets, w);
        }
    }

    final void resolveWidget(ConstraintWidget widget) {
        if (widget.measurable) {
            if (widget.isResolved()) return;
            int left = 0;
            boolean left_def;
            int x = 0, y = 0, alongHorizontal;
            LayoutAnchor target;
            // The right anchor wins when both sides have a target; the left anchor is used only
            // when the right one has none.
            left_def = widget.rightAnchor.target != null;
            if (left_def) {
                target = widget.rightAnchor.target;
            } else {
                target = widget.leftAnchor.target;
            }
            // With no target, or a target whose type is neither LEFT nor RIGHT, x stays 0; the
            // target is resolved first so its x and width are final.
            if (target != null) {
                if (!target.owner.positionResolved) resolveWidget(target.owner);
                if (target.type == LayoutAnchor.AnchorType.RIGHT) {
                    x = target.owner.x + target.owner.getWidth();
                } else if (target.type == LayoutAnchor.AnchorType.LEFT) {
                    x = target.owner.x;
                }
            }
            // The variable named left ends up as the widget's right edge. Example: target owner at
            // x 10 with width 50, RIGHT type, right margin 8 gives x 60 and right edge 52. Via the
            // left anchor with margin 8 and width 20 it is 60 + 8 + 20 = 88, a span of 68 to 88.
            if (left_def) {
                left = x - widget.rightAnchor.getMargin();
            } else {
                left = x + widget.leftAnchor.getMargin() + widget.getWidth();
            }
            widget.setHorizontalPosition(left - widget.getWidth(), left);
            // A baseline target overrides the top and bottom anchors by aligning baselines, e.g.
            // target y 100, target baselineDistance 30 and own baselineDistance 12 give a top of
            // 118.
            if (widget.baselineAnchor.target != null) {
                target = widget.baselineAnchor.target;
                if (!target.owner.positionResolved) resolveWidget(target.owner);
                alongHorizontal = target.owner.y + target.owner.baselineDistance - widget.baselineDistance;
                widget.setVerticalPosition(alongHorizontal, alongHorizontal + widget.height);
                widget.positionResolved = true;
                return;
            }
            // without a usable vertical target the vertical position starts from zero
            y = 0;
            // Same precedence as horizontally: the bottom anchor's target is used when set,
            // otherwise the top anchor's.
            boolean top_def = widget.bottomAnchor.target != null;
            if (top_def) {
                target = widget.bottomAnchor.target;
            } else {
                target = widget.topAnchor.target;
            }
            if (target != null) {
                if (!target.owner.positionResolved) resolveWidget(target.owner);
                if (target.type == LayoutAnchor.AnchorType.BOTTOM) {
                    y = target.owner.y + target.owner.getHeight();
                } else if (target.type == LayoutAnchor.AnchorType.TOP) {
                    y = target.owner.y;
                }
            }
            // Bottom-anchored subtracts the margin from the target edge; top-anchored adds margin
            // and height, so in both branches y is the bottom edge passed as the second bound.
            if (top_def) {
                y -= widget.bottomAnchor.getMargin();
            } else {
                y = y + widget.topAnchor.getMargin() + widget.getHeight();
            }
            widget.setVerticalPosition(y - widget.getHeight(), y);
            widget.positionResolved = true;
        }
    }
}
