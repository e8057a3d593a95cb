/*
 * Lays out a container widget and its children by writing their constraints as rows into a
 * LayoutSolver and solving, one pass for each group in widgetRuns. layoutChildren first lays out
 * nested WidgetGroup children, then solves this level again when needed: a wrap-content container
 * grows to its content while a match-constraint child is under its minimum, grows to minWidth or
 * minHeight, or shrinks back to its starting size when wrap-content overflows. Chain builders
 * recorded through addAnchor are counted per orientation, cleared before each solve and applied
 * after every child is added. A nested container saves its position, size and anchor links in a
 * Measurer and restores them after solving.
 */
package com.fenroza.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class WidgetContainer extends WidgetGroup {

    /**
     * Passed to every ChainBuilder this container creates.
     */
    public boolean optimizeEnabled = false;
    protected LayoutSolver linearSystem = new LayoutSolver();
    /**
     * Number of filled slots in startAnchors (orientation 0); cleared before each solve.
     */
    int verticalAnchorCount = 0;
    /**
     * Number of filled slots in endAnchors (orientation 1); cleared before each solve.
     */
    int horizontalAnchorCount = 0;
    /**
     * Holds orientation-1 chain builders; starts with 4 slots and doubles when full.
     */
    ChainBuilder[] endAnchors = new ChainBuilder[4];
    ChainBuilder[] startAnchors = new ChainBuilder[4];
    /**
     * Groups of children solved one after another; when empty, layoutChildren adds a single group
     * holding every child.
     */
    public List<ConstraintSolver> widgetRuns = new ArrayList<>();
    public boolean hasBaseline = false;
    public boolean needsSolve = false;
    public boolean measured = false;
    /**
     * Position used while a nested container is solved; the end offsets are added to the final
     * width and height.
     */
    int offsetX;
    int offsetY;
    int endOffsetX;
    int endOffsetY;
    /**
     * Created on first nested layout and reused; holds the position, size and anchor links
     * restored after solving.
     */
    private Measurer measurer;
    public int paddingLeft = 0;
    public int paddingTop = 0;
    /**
     * Bit mask read through hasFlag. The default 7 sets bits 1, 2 and 4, so the checks for 8 and
     * 32 in layoutChildren are false.
     */
    public int layoutFlags = 7;
    /**
     * Stops the loop over widgetRuns before the next group; reset clears it.
     */
    public boolean aborted = false;
    /**
     * Set when a wrap-content size grew past the size held at the start of layoutChildren and was
     * cut back to it.
     */
    public boolean shrunkHorizontal = false;
    public boolean shrunkVertical = false;
    int childCount = 0;

    /**
     * True only when every bit of flags is set. With layoutFlags 7, hasFlag(3) is true and hasFlag(9)
     * is false. hasFlag(0) is always true.
     */
    public final boolean hasFlag(int flags) {
        return (this.layoutFlags & flags) == flags;
    }

    @Override
    public final void reset() {
        // Clears the solver, offsets, groups and abort flag before the superclass reset.
        this.linearSystem.reset();
        this.endOffsetX = 0;
        this.offsetX = 0;
        this.endOffsetY = 0;
        this.offsetY = 0;
        this.widgetRuns.clear();
        this.aborted = false;
        super.reset();
    }

    @Override
    public final void propagateFlags(int flags) {
        // Flags go to this widget first, then to each child.
        super.propagateFlags(flags);
        int size = this.children.size();
        for (int index = 0; index < size; index++) {
            this.children.get(index).propagateFlags(flags);
        }
    }

    @Override
    public final void layoutChildren() {
        // Starting position and size are saved; a negative size counts as 0, and 0 turns off the
        // shrink-back check later.
        int prevX = this.x;
        int prevY = this.y;
        int maxWidth = Math.max(0, getWidth());
        int maxHeight = Math.max(0, getHeight());
        this.shrunkHorizontal = false;
        this.shrunkVertical = false;

        // Nested case: the Measurer snapshots the current position, size and anchor links so they
        // can be put back after solving.
        if (this.parent != null) {
            if (this.measurer == null) {
                this.measurer = new Measurer(this);
            }
            Measurer measurer = this.measurer;
            measurer.x = getX();
            measurer.y = getY();
            measurer.width = getWidth();
            measurer.height = getHeight();
            int size = measurer.entries.size();
            for (int i = 0; i < size; i++) {
                Measurer.Entry entry = measurer.entries.get(i);
                // Each entry fetches the current anchor of its type and copies its target, margin,
                // strength and creator; with no anchor the entry is cleared and marked pending.
                entry.anchor = getAnchor(entry.anchor.type);
                if (entry.anchor != null) {
                    entry.target = entry.anchor.target;
                    entry.margin = entry.anchor.getMargin();
                    entry.strength = entry.anchor.strength;
                    entry.connectionCreator = entry.anchor.connectionCreator;
                } else {
                    entry.target = null;
                    entry.margin = 0;
                    entry.strength = LayoutAnchor.AnchorStateConstants.STATE_PENDING;
                    entry.connectionCreator = 0;
                }
            }
            // While solving, the container sits at offsetX, offsetY; the snapshot position is
            // restored afterwards.
            setX(this.offsetX);
            setY(this.offsetY);
            updateFromParent();
            propagateFlags(this.linearSystem.resultFlags);
        } else {
            // A root container solves from the origin; its previous position is put back at the
            // end.
            this.x = 0;
            this.y = 0;
        }
        // Nonzero flags turn on optimizing. Without bit 8, solver variables of this widget and its
        // children are reset; without bit 32, anchors are reset too. With the default 7 both
        // resets run.
        if (this.layoutFlags != 0) {
            if (!hasFlag(8)) {
                resetSolverVariables();
            }
            if (!hasFlag(32)) {
                if (!hasFlag(8)) {
                    propagateFlags(this.layoutFlags);
                }
                resetAnchors();
            }
            this.linearSystem.optimizing = true;
        } else {
            this.linearSystem.optimizing = false;
        }
        // Behaviors are saved before the loop, which may change them, so they can be restored once
        // it ends.
        int verticalBehavior = this.dimensionBehaviors[1];
        int horizontalBehavior = this.dimensionBehaviors[0];
        clearChainCounters();
        if (this.widgetRuns.size() == 0) {
            this.widgetRuns.clear();
            this.widgetRuns.add(0, new ConstraintSolver(this.children));
        }
        int runCount = this.widgetRuns.size();
        // children is swapped per group when bit 32 is set; the saved list is put back after the
        // loop.
        ArrayList<ConstraintWidget> originalChildren = this.children;
        // Only a wrap-content container, in either direction, takes the grow-to-content retry.
        boolean wrapContent = getHorizontalBehavior() == ConstraintWidget.DimensionBehavior.WRAP_CONTENT || getVerticalBehavior() == ConstraintWidget.DimensionBehavior.WRAP_CONTENT;
        boolean sizeChanged = false;
        int runIndex = 0;
        // Groups marked isBypass are skipped, and an aborted layout stops before the next group.
        while (runIndex < runCount && !this.aborted) {
            if (!this.widgetRuns.get(runIndex).isBypass) {
                if (hasFlag(32)) {
                    // With bit 32 and both sizes fixed, only the group's horizontal widgets are
                    // solved. On first use they are gathered from every unresolved widget through
                    // collectConnected, and the rest go into verticalWidgets.
                    if (getHorizontalBehavior() == ConstraintWidget.DimensionBehavior.FIXED && getVerticalBehavior() == ConstraintWidget.DimensionBehavior.FIXED) {
                        ConstraintSolver constraintWidgetRun = this.widgetRuns.get(runIndex);
                        List<ConstraintWidget> runWidgets;
                        if (!constraintWidgetRun.horizontalWidgets.isEmpty()) {
                            runWidgets = constraintWidgetRun.horizontalWidgets;
                        } else {
                            int widgetCount = constraintWidgetRun.widgets.size();
                            for (int i = 0; i < widgetCount; i++) {
                                ConstraintWidget constraintWidget = constraintWidgetRun.widgets.get(i);
                                if (!constraintWidget.resolved) {
                                    constraintWidgetRun.collectConnected((ArrayList<ConstraintWidget>) constraintWidgetRun.horizontalWidgets, constraintWidget);
                                }
                            }
                            constraintWidgetRun.verticalWidgets.clear();
                            constraintWidgetRun.verticalWidgets.addAll(constraintWidgetRun.widgets);
                            constraintWidgetRun.verticalWidgets.removeAll(constraintWidgetRun.horizontalWidgets);
                            runWidgets = constraintWidgetRun.horizontalWidgets;
                        }
                        this.children = (ArrayList<ConstraintWidget>) runWidgets;
                    } else {
                        this.children = (ArrayList<ConstraintWidget>) this.widgetRuns.get(runIndex).widgets;
                    }
                }
                // Nested groups are laid out before this level so the solve below sees their final
                // sizes.
                clearChainCounters();
                int size = this.children.size();
                for (int i = 0; i < size; i++) {
                    ConstraintWidget child = this.children.get(i);
                    if (child instanceof WidgetGroup) {
                        ((WidgetGroup) child).layoutChildren();
                    }
                }
                int solveCount = 0;
                boolean needsSolving = true;
                while (needsSolving) {
                    solveCount++;
                    try {
                        // Each round rebuilds the system from nothing: this container's rows, then
                        // each child's rows, then the constraints themselves.
                        this.linearSystem.reset();
                        clearChainCounters();
                        addInitialRows(this.linearSystem);
                        for (int i = 0; i < size; i++) {
                            this.children.get(i).addInitialRows(this.linearSystem);
                        }
                        LayoutSolver round = this.linearSystem;
                        addToSolver(round);
                        int childTotal = this.children.size();
                        for (int i = 0; i < childTotal; i++) {
                            ConstraintWidget child = this.children.get(i);
                            // A nested container's wrap-content sides are treated as fixed while
                            // it is added, so the parent keeps the size the child computed; the
                            // original behaviors are put back right after.
                            if (child instanceof WidgetContainer) {
                                int childHorizontalBehavior = child.dimensionBehaviors[0];
                                int childVerticalBehavior = child.dimensionBehaviors[1];
                                if (childHorizontalBehavior == ConstraintWidget.DimensionBehavior.WRAP_CONTENT) {
                                    child.setHorizontalBehavior(ConstraintWidget.DimensionBehavior.FIXED);
                                }
                                if (childVerticalBehavior == ConstraintWidget.DimensionBehavior.WRAP_CONTENT) {
                                    child.setVerticalBehavior(ConstraintWidget.DimensionBehavior.FIXED);
                                }
                                child.addToSolver(round);
                                if (childHorizontalBehavior == ConstraintWidget.DimensionBehavior.WRAP_CONTENT) {
                                    child.setHorizontalBehavior(childHorizontalBehavior);
                                }
                                if (childVerticalBehavior == ConstraintWidget.DimensionBehavior.WRAP_CONTENT) {
                                    child.setVerticalBehavior(childVerticalBehavior);
                                }
                            } else {
                                // Other children get dimension constraints applied before adding
                                // their own.
                                ConstraintResolver.applyDimensionConstraints(this, round, child);
                                child.addToSolver(round);
                            }
                        }
                        // Orientation 0 chains use verticalAnchorCount and orientation 1 chains
                        // use horizontalAnchorCount, as stored by addAnchor.
                        if (this.verticalAnchorCount > 0) {
                            ChainConstraints.applyChainConstraints(this, round, 0);
                        }
                        if (this.horizontalAnchorCount > 0) {
                            ChainConstraints.applyChainConstraints(this, round, 1);
                        }
                        round = this.linearSystem;
                        if (LayoutSolver.metrics != null) {
                            LayoutSolver.metrics.solveCount++;
                        }
                        // When optimizing, every variable is checked. If each one is already in
                        // the system, results are applied directly; one variable outside it forces
                        // a full solve. With zero variables the results are applied directly.
                        if (round.optimizing) {
                            if (LayoutSolver.metrics != null) {
                                LayoutSolver.metrics.optimizedCount++;
                            }
                            // Skip the full solve when every variable is already in the system
                            boolean allInSystem;
                            int variableIndex = 0;
                            while (true) {
                                if (variableIndex >= round.variableCount) {
                                    allInSystem = true;
                                    break;
                                }
                                if (!round.variables[variableIndex].inSystem) {
                                    allInSystem = false;
                                    break;
                                }
                                variableIndex++;
                            }
                            if (!allInSystem) {
                                round.solveSystem(round.mode);
                            } else {
                                if (LayoutSolver.metrics != null) {
                                    LayoutSolver.metrics.allSolvedCount++;
                                }
                                round.applyResults();
                            }
                        } else {
                            round.solveSystem(round.mode);
                        }
                        needsSolving = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("EXCEPTION : ".concat(String.valueOf(e)));
                    }
                    if (!needsSolving) {
                        updateState();
                        for (int i = 0; i < size; i++) {
                            ConstraintWidget child = this.children.get(i);
                            if (child.dimensionBehaviors[0] == ConstraintWidget.DimensionBehavior.MATCH_CONSTRAINT && child.getWidth() < child.matchMinWidth) {
                                ConstraintResolver.flags[2] = true;
                                break;
                            }
                            if (child.dimensionBehaviors[1] == ConstraintWidget.DimensionBehavior.MATCH_CONSTRAINT && child.getHeight() < child.matchMinHeight) {
                                ConstraintResolver.flags[2] = true;
                                break;
                            }
                        }
                    } else {
                        // flags[2] is recomputed: it turns true if any match-constraint child
                        // ended under its minimum width or height.
                        boolean[] flags = ConstraintResolver.flags;
                        flags[2] = false;
                        updateState();
                        int childTotal = this.children.size();
                        for (int i = 0; i < childTotal; i++) {
                            ConstraintWidget child = this.children.get(i);
                            child.updateState();
                            if (child.dimensionBehaviors[0] == ConstraintWidget.DimensionBehavior.MATCH_CONSTRAINT && child.getWidth() < child.matchMinWidth) {
                                flags[2] = true;
                            }
                            if (child.dimensionBehaviors[1] == ConstraintWidget.DimensionBehavior.MATCH_CONSTRAINT && child.getHeight() < child.matchMinHeight) {
                                flags[2] = true;
                            }
                        }
                    }
                    // The grow-to-content retry runs only for wrap-content, fewer than 8 rounds
                    // and a child under its minimum. Example: child right edges 40 and 90 with
                    // minWidth 100 give wrapWidth 100, so a width of 80 grows to 100 and the
                    // system is solved again.
                    if (wrapContent && solveCount < 8 && ConstraintResolver.flags[2]) {
                        int contentWidth = 0;
                        int contentHeight = 0;
                        for (int i = 0; i < size; i++) {
                            ConstraintWidget child = this.children.get(i);
                            contentWidth = Math.max(contentWidth, child.x + child.getWidth());
                            contentHeight = Math.max(contentHeight, child.y + child.getHeight());
                        }
                        int wrapWidth = Math.max(this.minWidth, contentWidth);
                        int wrapHeight = Math.max(this.minHeight, contentHeight);
                        if (horizontalBehavior == ConstraintWidget.DimensionBehavior.WRAP_CONTENT && getWidth() < wrapWidth) {
                            setWidth(wrapWidth);
                            this.dimensionBehaviors[0] = ConstraintWidget.DimensionBehavior.WRAP_CONTENT;
                            needsSolving = true;
                            sizeChanged = true;
                        } else {
                            // Only the horizontal test can turn the retry off; the vertical test
                            // below can only turn it back on.
                            needsSolving = false;
                        }
                        if (verticalBehavior == ConstraintWidget.DimensionBehavior.WRAP_CONTENT && getHeight() < wrapHeight) {
                            setHeight(wrapHeight);
                            this.dimensionBehaviors[1] = ConstraintWidget.DimensionBehavior.WRAP_CONTENT;
                            needsSolving = true;
                            sizeChanged = true;
                        }
                    } else {
                        needsSolving = false;
                    }
                    // A size under its minimum grows to it and becomes FIXED, which forces another
                    // round; e.g. width 50 with minWidth 70 becomes 70.
                    int minimumWidth = Math.max(this.minWidth, getWidth());
                    if (minimumWidth > getWidth()) {
                        setWidth(minimumWidth);
                        this.dimensionBehaviors[0] = ConstraintWidget.DimensionBehavior.FIXED;
                        needsSolving = true;
                        sizeChanged = true;
                    }
                    int minimumHeight = Math.max(this.minHeight, getHeight());
                    if (minimumHeight > getHeight()) {
                        setHeight(minimumHeight);
                        this.dimensionBehaviors[1] = ConstraintWidget.DimensionBehavior.FIXED;
                        needsSolving = true;
                        sizeChanged = true;
                    }
                    // Shrink-back is tried only in rounds where nothing grew: a wrap-content size
                    // over its starting size is cut back to it and made FIXED. Example: a starting
                    // width of 300 solved to 350 is set to 300.
                    if (!sizeChanged) {
                        if (this.dimensionBehaviors[0] == ConstraintWidget.DimensionBehavior.WRAP_CONTENT && maxWidth > 0 && getWidth() > maxWidth) {
                            this.shrunkHorizontal = true;
                            this.dimensionBehaviors[0] = ConstraintWidget.DimensionBehavior.FIXED;
                            setWidth(maxWidth);
                            needsSolving = true;
                            sizeChanged = true;
                        }
                        if (this.dimensionBehaviors[1] == ConstraintWidget.DimensionBehavior.WRAP_CONTENT && maxHeight > 0 && getHeight() > maxHeight) {
                            this.shrunkVertical = true;
                            this.dimensionBehaviors[1] = ConstraintWidget.DimensionBehavior.FIXED;
                            setHeight(maxHeight);
                            sizeChanged = true;
                            needsSolving = true;
                        }
                    }
                }
                // After the solve rounds, each vertical widget of the group is resolved.
                ConstraintSolver constraintWidgetRun = this.widgetRuns.get(runIndex);
                int verticalCount = constraintWidgetRun.verticalWidgets.size();
                for (int i = 0; i < verticalCount; i++) {
                    constraintWidgetRun.resolveWidget(constraintWidgetRun.verticalWidgets.get(i));
                }
            }
            runIndex++;
        }
        this.children = originalChildren;
        if (this.parent != null) {
            // Final size keeps the minimum; it is taken before the snapshot size overwrites the
            // solved one.
            int finalWidth = Math.max(this.minWidth, getWidth());
            int finalHeight = Math.max(this.minHeight, getHeight());
            Measurer measurer = this.measurer;
            setX(measurer.x);
            setY(measurer.y);
            setWidth(measurer.width);
            setHeight(measurer.height);
            int entryCount = measurer.entries.size();
            for (int i = 0; i < entryCount; i++) {
                Measurer.Entry entry = measurer.entries.get(i);
                // Anchor links are reconnected from the snapshot with margin, -1, strength and
                // creator.
                getAnchor(entry.anchor.type).connect(entry.target, entry.margin, -1, entry.strength, entry.connectionCreator, false);
            }
            // Example: solved width 120 with offsetX 8 and endOffsetX 8 gives 136.
            setWidth((finalWidth + this.offsetX) + this.endOffsetX);
            setHeight((finalHeight + this.offsetY) + this.endOffsetY);
        } else {
            this.x = prevX;
            this.y = prevY;
        }
        // Behaviors changed by grow or shrink steps go back to their values from before the loop.
        if (sizeChanged) {
            this.dimensionBehaviors[0] = horizontalBehavior;
            this.dimensionBehaviors[1] = verticalBehavior;
        }
        propagateFlags(this.linearSystem.resultFlags);
        WidgetContainer widgetContainer = this;
        // Walks every parent to find the outermost WidgetContainer; only that one calls
        // updateGroups.
        ConstraintWidget ancestor = this.parent;
        while (ancestor != null) {
            ConstraintWidget nextParent = ancestor.parent;
            if (ancestor instanceof WidgetContainer) {
                widgetContainer = (WidgetContainer) ancestor;
            }
            ancestor = nextParent;
        }
        if (this == widgetContainer) {
            updateGroups();
        }
    }

    public final void resetAnchors() {
        // Left and top resolution nodes are resolved against null with 0.0f.
        ChainAnchor currentAnchor = getAnchor(LayoutAnchor.AnchorType.LEFT).resolutionNode;
        ChainAnchor cacheAnchor = getAnchor(LayoutAnchor.AnchorType.TOP).resolutionNode;
        currentAnchor.resolve(null, 0.0f);
        cacheAnchor.resolve(null, 0.0f);
    }

    /**
     * Only non-wrap-content dimensions that already have a run are sized.
     */
    public final void setChildSizes(int width, int height) {
        if (!(this.dimensionBehaviors[0] == ConstraintWidget.DimensionBehavior.WRAP_CONTENT || this.horizontalRun == null)) {
            this.horizontalRun.setSize(width);
        }
        if (!(this.dimensionBehaviors[1] == ConstraintWidget.DimensionBehavior.WRAP_CONTENT || this.verticalRun == null)) {
            this.verticalRun.setSize(height);
        }
    }

    public final void resetSolverVariables() {
        // Resets this widget's layout first, then each child's.
        int size = this.children.size();
        resetLayout();
        for (int i = 0; i < size; i++) {
            this.children.get(i).resetLayout();
        }
    }

    private void clearChainCounters() {
        this.verticalAnchorCount = 0;
        this.horizontalAnchorCount = 0;
    }

    final void addAnchor(ConstraintWidget constraintWidget, int orientation) {
        // Orientation 0 goes to startAnchors, 1 to endAnchors; any other value is ignored.
        if (orientation == 0) {
            addVerticalAnchor(constraintWidget);
        } else if (orientation == 1) {
            addHorizontalAnchor(constraintWidget);
        }
    }

    private void addVerticalAnchor(ConstraintWidget constraintWidget) {
        // Grows when only one free slot would remain: with length 4 and count 3 the array doubles
        // to 8 before index 3 is written.
        if (this.verticalAnchorCount + 1 >= this.startAnchors.length) {
            ChainBuilder[] chainBuilders = this.startAnchors;
            this.startAnchors = Arrays.copyOf(this.startAnchors, chainBuilders.length * 2);
        }
        this.startAnchors[this.verticalAnchorCount] = new ChainBuilder(constraintWidget, 0, this.optimizeEnabled);
        this.verticalAnchorCount++;
    }

    private void addHorizontalAnchor(ConstraintWidget constraintWidget) {
        // Same growth rule as the vertical list: with length 4 and count 3 the array becomes 8
        // before the write.
        if (this.horizontalAnchorCount + 1 >= this.endAnchors.length) {
            ChainBuilder[] chainBuilders = this.endAnchors;
            this.endAnchors = Arrays.copyOf(this.endAnchors, chainBuilders.length * 2);
        }
        this.endAnchors[this.horizontalAnchorCount] = new ChainBuilder(constraintWidget, 1, this.optimizeEnabled);
        this.horizontalAnchorCount++;
    }
}
