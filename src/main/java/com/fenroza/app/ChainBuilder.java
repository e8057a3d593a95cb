/*
 * Walks a chain of ConstraintWidget objects along one orientation, starting at the widget given to
 * the constructor. It records what a later chain layout needs: the first and last members, the
 * first and last visible members, the head, and the match-constraint members with their weights.
 * buildChain does all the work in one pass, and the constructor only stores the start widget, the
 * orientation and the direction flag. The counters are never reset, so a second call adds to the
 * totals of the first.
 */
package com.fenroza.app;

import java.util.ArrayList;

public final class ChainBuilder {
    protected ConstraintWidget chainHead;
    protected ConstraintWidget firstMatchConstrained;
    protected ConstraintWidget firstChild;
    protected ConstraintWidget firstWidget;
    protected ConstraintWidget lastMatchConstrained;
    protected ArrayList<ConstraintWidget> matchConstrainedList;
    protected ConstraintWidget lastChild;
    protected ConstraintWidget lastVisible;
    protected boolean hasPositiveWeight;
    protected boolean hasNegativeWeight;
    protected boolean hasBothWeights;
    protected float totalWeight = 0.0f;
    protected int matchCount;
    protected int chainSize;
    boolean isAnchored;
    private boolean isRtl = false;

    private int orientation;

    public ChainBuilder(ConstraintWidget constraintWidget, int orientation, boolean isRtl) {
        this.firstWidget = constraintWidget;
        this.orientation = orientation;
        this.isRtl = isRtl;
    }

    final void buildChain() {
        // Each orientation owns two adjacent anchor slots: orientation 0 uses anchors[0] and [1],
        // and orientation 1 uses anchors[2] and [3]. The walk follows slot anchorOffset + 1
        // forward, and slot anchorOffset must point back.
        int anchorOffset = this.orientation * 2;
        ConstraintWidget widget = this.firstWidget;
        ConstraintWidget previous = widget;
        boolean done = false;
        while (!done) {
            ++this.chainSize;
            // Both links are cleared before they are set again, so stale links from an earlier
            // build disappear and the last member keeps null.
            widget.nextChainMember[this.orientation] = null;
            widget.nextMatchChainMember[this.orientation] = null;
            // Widgets with visibility 8 still add to chainSize and are still linked through
            // nextChainMember, but none of the visible or match-constraint bookkeeping below sees
            // them.
            if (widget.visibility != 8) {
                if (this.firstChild == null) {
                    this.firstChild = widget;
                }
                this.lastVisible = widget;
                if (widget.dimensionBehaviors[this.orientation] == ConstraintWidget.DimensionBehavior.MATCH_CONSTRAINT && (widget.matchConstraintDefaults[this.orientation] == 0 || widget.matchConstraintDefaults[this.orientation] == 3 || widget.matchConstraintDefaults[this.orientation] == 2)) {
                    ++this.matchCount;
                    final float weight = widget.weights[this.orientation];
                    if (weight > 0.0f) {
                        this.totalWeight += widget.weights[this.orientation];
                    }
                    int currentOrientation = this.orientation;
                    // The repeated checks below are already true here, so isWeighted is true only
                    // for defaults 0 and 3. A default-2 widget is counted and linked, but it stays
                    // out of matchConstrainedList and the weight flags.
                    boolean isWeighted = false;
                    if (widget.visibility != 8) {
                        if (widget.dimensionBehaviors[currentOrientation] == ConstraintWidget.DimensionBehavior.MATCH_CONSTRAINT) {
                            if (widget.matchConstraintDefaults[currentOrientation] == 0) {
                                isWeighted = true;
                            } else if (widget.matchConstraintDefaults[currentOrientation] == 3) {
                                isWeighted = true;
                            }
                        }
                    }
                    if (isWeighted) {
                        // A weight of 0 counts as positive, so hasNegativeWeight needs a strictly
                        // negative weight.
                        if (weight < 0.0f) {
                            this.hasNegativeWeight = true;
                        } else {
                            this.hasPositiveWeight = true;
                        }
                        if (this.matchConstrainedList == null) {
                            this.matchConstrainedList = new ArrayList<ConstraintWidget>();
                        }
                        this.matchConstrainedList.add(widget);
                    }
                    if (this.firstMatchConstrained == null) {
                        this.firstMatchConstrained = widget;
                    }
                    // Builds a singly linked list through nextMatchChainMember that runs from
                    // firstMatchConstrained to lastMatchConstrained in chain order.
                    if (this.lastMatchConstrained != null) {
                        this.lastMatchConstrained.nextMatchChainMember[this.orientation] = widget;
                    }
                    this.lastMatchConstrained = widget;
                }
            }
            if (previous != widget) {
                previous.nextChainMember[this.orientation] = widget;
            }
            // The next widget belongs to the chain only if it points back at the current one
            ConstraintWidget next = null;
            if (widget.anchors[anchorOffset + 1].target != null) {
                final ConstraintWidget owner = widget.anchors[anchorOffset + 1].target.owner;
                if (owner.anchors[anchorOffset].target != null) {
                    if (owner.anchors[anchorOffset].target.owner == widget) {
                        next = owner;
                    }
                }
            }
            previous = widget;
            if (next != null) {
                widget = next;
            } else {
                done = true;
            }
        }
        this.lastChild = widget;
        // With orientation 0 and isRtl the head is the far end, lastChild; every other case uses
        // firstWidget.
        if (this.orientation == 0 && this.isRtl) {
            this.chainHead = this.lastChild;
        } else {
            this.chainHead = this.firstWidget;
        }
        boolean hasBothWeights;
        if (this.hasPositiveWeight && this.hasNegativeWeight) {
            hasBothWeights = true;
        } else {
            hasBothWeights = false;
        }
        this.hasBothWeights = hasBothWeights;
    }

}
