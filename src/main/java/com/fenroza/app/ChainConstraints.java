/*
 * Turns each chain of widgets in a container into equalities, inequalities, offsets, centerings
 * and weight rows on a LayoutSolver, one axis per call. The single static method picks the chain
 * array and anchor offset for the axis and lets each ChainBuilder build its chain once. Then,
 * unless ConstraintResolver takes the chain when the parent has flag 4, it adds links between
 * neighbors, ties to the parent's size, size ratios among match-constraint widgets, and a
 * placement for packed, spread or spread-inside chains. Anchors are read in pairs: index offset is
 * a widget's begin and offset + 1 its end, so offset 0 is the horizontal pair and 2 the vertical
 * one.
 */
package com.fenroza.app;

import java.util.ArrayList;

/**
 * Adds the solver constraints for the chains of a container, horizontal when i is 0 and vertical otherwise.
 */
final class ChainConstraints {
    /**
     * For i == 0 the horizontal count and startAnchors are used with offset 0, otherwise the
     * vertical count, endAnchors and offset 2; every entry below the count is dereferenced, so
     * none may be null.
     */
    static void applyChainConstraints(WidgetContainer parent, LayoutSolver system, int i) {
        int offset;
        int chainCount;
        ChainBuilder[] chains;
        if (i == 0) {
            chainCount = parent.horizontalChainCount;
            chains = parent.startAnchors;
            offset = 0;
        } else {
            chainCount = parent.verticalChainCount;
            chains = parent.endAnchors;
            offset = 2;
        }
        for (int chainIndex = 0; chainIndex < chainCount; chainIndex++) {
            ChainBuilder chainBuilder = chains[chainIndex];
            // A chain is built at most once, and marking it anchored lets later calls reuse the
            // widgets and totals already gathered.
            if (!chainBuilder.isAnchored) {
                chainBuilder.buildChain();
            }
            chainBuilder.isAnchored = true;
            // When the parent has flag 4 and ConstraintResolver returns true, the rest of this
            // iteration is skipped and no rows are added here for that chain.
            if (parent.hasFlag(4)) {
                if (ConstraintResolver.applyChainConstraints(system, i, offset, chainBuilder) == true) {
                    continue;
                }
            }
            ConstraintWidget firstWidget = chainBuilder.firstWidget;
            ConstraintWidget lastChild = chainBuilder.lastChild;
            ConstraintWidget firstChild = chainBuilder.firstChild;
            ConstraintWidget lastVisible = chainBuilder.lastVisible;
            ConstraintWidget chainHead = chainBuilder.chainHead;
            float totalWeight = chainBuilder.totalWeight;
            // With a match-constraint parent on this axis, each widget's begin is tied to the
            // parent's begin and, after the walk, the parent's end to the last child's end plus
            // its margin.
            boolean parentMatchConstraint = parent.dimensionBehaviors[i] == ConstraintWidget.DimensionBehavior.MATCH_CONSTRAINT;
            boolean isSpread;
            boolean isSpreadInside;
            boolean isPacked;
            // Match styles 0, 1 and 2 on the chain head select spread, spread-inside and packed;
            // any other value leaves all three false, so the style-specific centering runs only
            // when a single widget is visible.
            if (i == 0) {
                isSpread = chainHead.horizontalMatchStyle == 0;
                isSpreadInside = chainHead.horizontalMatchStyle == 1;
                isPacked = chainHead.horizontalMatchStyle == 2;
            } else {
                isSpread = chainHead.verticalMatchStyle == 0;
                isSpreadInside = chainHead.verticalMatchStyle == 1;
                isPacked = chainHead.verticalMatchStyle == 2;
            }
            // Walk the chain from its first widget and connect each widget to its predecessor.
            ConstraintWidget widget = firstWidget;
            boolean done = false;
            while (!done) {
                LayoutAnchor begin = widget.anchors[offset];
                // Inequality strength starts at 4 for a non-packed chain in a parent that is not
                // match-constraint and 1 otherwise; packed widgets past the first widget and first
                // child get 6, and spread chains in a match-constraint parent get 4.
                int strength = !parentMatchConstraint && !isPacked ? 4 : 1;
                int margin = begin.getMargin();
                // The target's margin is added for every widget but the first, so the gap between
                // neighbors is both facing margins; e.g. margins of 8 and 4 give 12.
                if (begin.target != null && widget != firstWidget) {
                    margin += begin.target.getMargin();
                }
                if (isPacked && widget != firstWidget && widget != firstChild) {
                    strength = 6;
                } else if (isSpread && parentMatchConstraint) {
                    strength = 4;
                }
                if (begin.target != null) {
                    // The first child's begin is equated to its target at strength 5 and every
                    // other widget's at 6, each also getting an inequality at the strength chosen
                    // above.
                    if (widget == firstChild) {
                        system.addEquality(begin.solverVariable, begin.target.solverVariable, margin, 5);
                    } else {
                        system.addEquality(begin.solverVariable, begin.target.solverVariable, margin, 6);
                    }
                    system.addInequality(begin.solverVariable, begin.target.solverVariable, margin, strength);
                }
                if (parentMatchConstraint) {
                    if (widget.visibility != 8 && widget.dimensionBehaviors[i] == ConstraintWidget.DimensionBehavior.WRAP_CONTENT) {
                        system.addEquality(widget.anchors[offset + 1].solverVariable, widget.anchors[offset].solverVariable, 0, 5);
                    }
                    system.addEquality(widget.anchors[offset].solverVariable, parent.anchors[offset].solverVariable, 0, 6);
                }
                ConstraintWidget next = null;
                // The next widget is the owner of this widget's end target, accepted only if its
                // begin points back to this widget; a one-way link ends the walk.
                LayoutAnchor nextTarget = widget.anchors[offset + 1].target;
                if (nextTarget != null) {
                    ConstraintWidget owner = nextTarget.owner;
                    if (owner.anchors[offset].target != null && owner.anchors[offset].target.owner == widget) {
                        next = owner;
                    }
                }
                if (next != null) {
                    widget = next;
                } else {
                    done = true;
                }
            }
            // The last visible widget's end is offset from the last child's end target by its
            // negated end margin at strength 5; nothing is added when the chain end has no target.
            if (lastVisible != null) {
                if (lastChild.anchors[offset + 1].target != null) {
                    LayoutAnchor end = lastVisible.anchors[offset + 1];
                    system.addOffset(end.solverVariable, lastChild.anchors[offset + 1].target.solverVariable, -end.getMargin(), 5);
                }
            }
            if (parentMatchConstraint) {
                system.addEquality(parent.anchors[offset + 1].solverVariable, lastChild.anchors[offset + 1].solverVariable, lastChild.anchors[offset + 1].getMargin(), 6);
            }
            // Distribute the space among match-constraint widgets by their weights.
            ArrayList<ConstraintWidget> matchConstrainedList = chainBuilder.matchConstrainedList;
            if (matchConstrainedList != null) {
                int size = matchConstrainedList.size();
                if (size > 1) {
                    // When hasNegativeWeight is set and hasBothWeights is not, negative weights
                    // count as 1 and the total becomes matchCount; e.g. three match-constraint
                    // widgets give a total of 3.
                    if (chainBuilder.hasNegativeWeight && !chainBuilder.hasBothWeights) {
                        totalWeight = chainBuilder.matchCount;
                    }
                    ConstraintWidget previous = null;
                    float previousWeight = 0.0f;
                    for (int index = 0; index < size; index++) {
                        ConstraintWidget current = matchConstrainedList.get(index);
                        float weight = current.weights[i];
                        // With hasBothWeights set, a negatively weighted widget gets only an
                        // end-begin inequality at strength 4 and is left out of the pairing, so
                        // previous stays on the last paired widget.
                        if (weight < 0.0f) {
                            if (chainBuilder.hasBothWeights) {
                                system.addInequality(current.anchors[offset + 1].solverVariable, current.anchors[offset].solverVariable, 0, 4);
                                continue;
                            }
                            weight = 1.0f;
                        }
                        // A zero weight likewise gets only an end-begin inequality, at strength 6,
                        // and is neither paired nor remembered.
                        if (weight == 0.0f) {
                            system.addInequality(current.anchors[offset + 1].solverVariable, current.anchors[offset].solverVariable, 0, 6);
                        } else {
                            // Each weighted widget is tied to the previous one by a row with
                            // constant 0: prevBegin − prevEnd + r·(curEnd − curBegin) = 0, which
                            // makes the previous size r times the current size.
                            if (previous != null) {
                                SolverVariable previousBegin = previous.anchors[offset].solverVariable;
                                SolverVariable previousEnd = previous.anchors[offset + 1].solverVariable;
                                SolverVariable currentBegin = current.anchors[offset].solverVariable;
                                SolverVariable currentEnd = current.anchors[offset + 1].solverVariable;
                                ArrayRow createRow = system.createRow();
                                createRow.constantValue = 0.0f;
                                if (totalWeight != 0.0f && previousWeight != weight) {
                                    if (previousWeight == 0.0f) {
                                        createRow.variables.add(previousBegin, 1.0f);
                                        createRow.variables.add(previousEnd, -1.0f);
                                    } else if (weight == 0.0f) {
                                        createRow.variables.add(currentBegin, 1.0f);
                                        createRow.variables.add(currentEnd, -1.0f);
                                    } else {
                                        // The totals cancel, leaving r = previousWeight / weight;
                                        // e.g. weights 1 and 2 give r = 0.5, so the previous
                                        // widget gets half the current widget's size.
                                        float ratio = previousWeight / totalWeight / (weight / totalWeight);
                                        createRow.variables.add(previousBegin, 1.0f);
                                        createRow.variables.add(previousEnd, -1.0f);
                                        createRow.variables.add(currentEnd, ratio);
                                        createRow.variables.add(currentBegin, -ratio);
                                    }
                                } else {
                                    // Equal weights, or a total of 0, give r = 1 and so equal
                                    // sizes.
                                    createRow.variables.add(previousBegin, 1.0f);
                                    createRow.variables.add(previousEnd, -1.0f);
                                    createRow.variables.add(currentEnd, 1.0f);
                                    createRow.variables.add(currentBegin, -1.0f);
                                }
                                system.addConstraint(createRow);
                            }
                            previousWeight = weight;
                            previous = current;
                        }
                    }
                }
            }
            // A packed chain, or one with a single visible widget, is centered as a block with the
            // head's bias between the first widget's begin target and the last child's end target;
            // with one visible widget its own two anchors are used, and nothing is added unless
            // both targets exist.
            if (firstChild != null && (firstChild == lastVisible || isPacked)) {
                LayoutAnchor beginAnchor = firstWidget.anchors[offset];
                LayoutAnchor endAnchor = lastChild.anchors[offset + 1];
                SolverVariable beginTarget;
                if (firstWidget.anchors[offset].target != null) {
                    beginTarget = firstWidget.anchors[offset].target.solverVariable;
                } else {
                    beginTarget = null;
                }
                SolverVariable endTarget;
                if (lastChild.anchors[offset + 1].target != null) {
                    endTarget = lastChild.anchors[offset + 1].target.solverVariable;
                } else {
                    endTarget = null;
                }
                if (firstChild == lastVisible) {
                    beginAnchor = firstChild.anchors[offset];
                    endAnchor = firstChild.anchors[offset + 1];
                }
                if (beginTarget != null && endTarget != null) {
                    float bias = i == 0 ? chainHead.horizontalBias : chainHead.verticalBias;
                    int beginMargin = beginAnchor.getMargin();
                    int endMargin = endAnchor.getMargin();
                    system.addCentering(beginAnchor.solverVariable, beginTarget, beginMargin, bias, endTarget, endAnchor.solverVariable, endMargin, 5);
                }
            } else if (isSpread && firstChild != null) {
                // Strength 6 is used only when every widget in the chain is match-constraint, i.e.
                // matchCount is above 0 and equals chainSize; otherwise 4.
                boolean allMatchConstraint = chainBuilder.matchCount > 0 && chainBuilder.chainSize == chainBuilder.matchCount;
                ConstraintWidget previousVisible = firstChild;
                ConstraintWidget next;
                for (ConstraintWidget current = previousVisible; current != null; current = next) {
                    // Widgets with visibility 8 are skipped, so each visible widget is centered at
                    // 0.5 between the previous visible widget's end and the next visible widget's
                    // begin.
                    next = current.nextChainWidgets[i];
                    while (next != null && next.visibility == 8) {
                        next = next.nextChainWidgets[i];
                    }
                    if (next != null || current == lastVisible) {
                        LayoutAnchor beginAnchor = current.anchors[offset];
                        SolverVariable begin = beginAnchor.solverVariable;
                        SolverVariable beginTarget;
                        if (beginAnchor.target != null) {
                            beginTarget = beginAnchor.target.solverVariable;
                        } else {
                            beginTarget = null;
                        }
                        // Later widgets start from the previous visible widget's end, while the
                        // first child starts from the first widget's begin target.
                        if (previousVisible != current) {
                            beginTarget = previousVisible.anchors[offset + 1].solverVariable;
                        } else if (current == firstChild && previousVisible == current) {
                            if (firstWidget.anchors[offset].target != null) {
                                beginTarget = firstWidget.anchors[offset].target.solverVariable;
                            } else {
                                beginTarget = null;
                            }
                        }
                        int beginMargin = beginAnchor.getMargin();
                        int endMargin = current.anchors[offset + 1].getMargin();
                        LayoutAnchor endTargetAnchor;
                        SolverVariable endTarget;
                        if (next != null) {
                            endTargetAnchor = next.anchors[offset];
                            endTarget = endTargetAnchor.solverVariable;
                        } else {
                            // Past the last visible widget the end target is the last child's end
                            // target, or null when it has none, which skips the centering.
                            endTargetAnchor = lastChild.anchors[offset + 1].target;
                            if (endTargetAnchor != null) {
                                endTarget = endTargetAnchor.solverVariable;
                            } else {
                                endTarget = null;
                            }
                        }
                        SolverVariable end = current.anchors[offset + 1].solverVariable;
                        if (endTargetAnchor != null) {
                            endMargin += endTargetAnchor.getMargin();
                        }
                        if (previousVisible != null) {
                            beginMargin += previousVisible.anchors[offset + 1].getMargin();
                        }
                        if (begin != null && beginTarget != null && endTarget != null && end != null) {
                            // At the first child beginMargin has already had its own end margin
                            // added, because previousVisible starts as the first child, so its own
                            // begin margin is used instead; the last visible widget likewise uses
                            // only its own end margin.
                            system.addCentering(begin, beginTarget, current == firstChild ? firstChild.anchors[offset].getMargin() : beginMargin, 0.5f,
                                    endTarget, end, current == lastVisible ? lastVisible.anchors[offset + 1].getMargin() : endMargin,
                                    allMatchConstraint ? 6 : 4);
                        }
                    }
                    if (current.visibility != 8) {
                        previousVisible = current;
                    }
                }
            } else if (isSpreadInside && firstChild != null) {
                // Only interior widgets are centered in this loop; the first child and the last
                // visible widget are skipped and their edges are set after it.
                boolean allMatchConstraint = chainBuilder.matchCount > 0 && chainBuilder.chainSize == chainBuilder.matchCount;
                ConstraintWidget current = firstChild;
                ConstraintWidget previousVisible = current;
                ConstraintWidget next;
                for (; current != null; current = next) {
                    next = current.nextChainWidgets[i];
                    while (next != null && next.visibility == 8) {
                        next = next.nextChainWidgets[i];
                    }
                    if (current != firstChild && current != lastVisible && next != null) {
                        // When the next visible widget is the last one, next is cleared so the
                        // current widget's end side uses its own end anchor and end target.
                        if (next == lastVisible) {
                            next = null;
                        }
                        LayoutAnchor beginAnchor = current.anchors[offset];
                        SolverVariable begin = beginAnchor.solverVariable;
                        SolverVariable beginTarget = previousVisible.anchors[offset + 1].solverVariable;
                        int beginMargin = beginAnchor.getMargin();
                        int endMargin = current.anchors[offset + 1].getMargin();
                        SolverVariable end;
                        LayoutAnchor endTargetAnchor;
                        SolverVariable endTarget;
                        if (next != null) {
                            endTargetAnchor = next.anchors[offset];
                            endTarget = endTargetAnchor.solverVariable;
                            if (endTargetAnchor.target != null) {
                                end = endTargetAnchor.target.solverVariable;
                            } else {
                                end = null;
                            }
                        } else {
                            endTargetAnchor = current.anchors[offset + 1].target;
                            if (endTargetAnchor != null) {
                                endTarget = endTargetAnchor.solverVariable;
                            } else {
                                endTarget = null;
                            }
                            end = current.anchors[offset + 1].solverVariable;
                        }
                        if (endTargetAnchor != null) {
                            endMargin += endTargetAnchor.getMargin();
                        }
                        if (previousVisible != null) {
                            beginMargin += previousVisible.anchors[offset + 1].getMargin();
                        }
                        int strength = allMatchConstraint ? 6 : 4;
                        if (begin != null && beginTarget != null && endTarget != null && end != null) {
                            system.addCentering(begin, beginTarget, beginMargin, 0.5f, endTarget, end, endMargin, strength);
                        }
                    }
                    if (current.visibility != 8) {
                        previousVisible = current;
                    }
                }
                // The first child gets an inequality against the first widget's begin target and
                // the last visible widget's end one against the last child's end target with
                // negated margin, both at strength 5; with one visible widget it is centered at
                // 0.5 instead.
                LayoutAnchor beginAnchor = firstChild.anchors[offset];
                LayoutAnchor beginTarget = firstWidget.anchors[offset].target;
                LayoutAnchor endAnchor = lastVisible.anchors[offset + 1];
                LayoutAnchor endTarget = lastChild.anchors[offset + 1].target;
                if (beginTarget != null) {
                    if (firstChild != lastVisible) {
                        system.addInequality(beginAnchor.solverVariable, beginTarget.solverVariable, beginAnchor.getMargin(), 5);
                    } else if (endTarget != null) {
                        system.addCentering(beginAnchor.solverVariable, beginTarget.solverVariable, beginAnchor.getMargin(), 0.5f, endAnchor.solverVariable, endTarget.solverVariable, endAnchor.getMargin(), 5);
                    }
                }
                if (endTarget != null && firstChild != lastVisible) {
                    system.addInequality(endAnchor.solverVariable, endTarget.solverVariable, -endAnchor.getMargin(), 5);
                }
            }
            // Both spread styles also center the span from the first child's begin to the last
            // visible widget's end at 0.5 and strength 5, taking the end target from the last
            // child when it is not the last visible widget.
            if ((isSpread || isSpreadInside) && firstChild != null) {
                LayoutAnchor beginAnchor = firstChild.anchors[offset];
                LayoutAnchor endAnchor = lastVisible.anchors[offset + 1];
                SolverVariable beginTarget;
                if (beginAnchor.target != null) {
                    beginTarget = beginAnchor.target.solverVariable;
                } else {
                    beginTarget = null;
                }
                SolverVariable endTarget = endAnchor.target != null ? endAnchor.target.solverVariable : null;
                if (lastChild != lastVisible) {
                    LayoutAnchor lastEnd = lastChild.anchors[offset + 1];
                    endTarget = lastEnd.target != null ? lastEnd.target.solverVariable : null;
                }
                if (firstChild == lastVisible) {
                    beginAnchor = firstChild.anchors[offset];
                    endAnchor = firstChild.anchors[offset + 1];
                }
                if (beginTarget != null && endTarget != null) {
                    int beginMargin = beginAnchor.getMargin();
                    if (lastVisible != null) {
                        // Only the local lastChild is reassigned, so the end margin is read from
                        // the last visible widget while the ChainBuilder keeps its own value.
                        lastChild = lastVisible;
                    }
                    int endMargin = lastChild.anchors[offset + 1].getMargin();
                    system.addCentering(beginAnchor.solverVariable, beginTarget, beginMargin, 0.5f, endTarget, endAnchor.solverVariable, endMargin, 5);
                }
            }
        }
    }
}
