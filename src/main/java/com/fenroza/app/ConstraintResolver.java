/*
 * Places widgets directly, without a full solve, in three cases: widgets that match their parent,
 * axes whose size is fixed, and chains whose two outer targets are already resolved.
 * applyDimensionConstraints writes equalities into the LayoutSolver. applyWidgetConstraints only
 * links a widget's four ChainAnchor nodes to one another with types and offsets.
 * applyChainConstraints walks a chain and, when it can place every member, resolves their anchor
 * nodes and passes the values to the solver through addResolvedValue. Orientation 0 is horizontal
 * and 1 is vertical; setupDimensionAnchors takes an axis's start and end anchors at indexes
 * orientation*2 and orientation*2+1.
 */
package com.fenroza.app;

public final class ConstraintResolver {
	static boolean[] flags = new boolean[3];

	/**
	 * For each axis where the container is not WRAP_CONTENT and the widget is MATCH_PARENT, fixes
	 * the start anchor at the start margin and the end anchor at the container size minus the end
	 * margin, as solver equalities, and records that span on the widget. Example: container width
	 * 400 with margins 10 and 20 gives left 10 and right 380.
	 */
	static void applyDimensionConstraints(WidgetContainer container, LayoutSolver system, ConstraintWidget widget) {
		// A WRAP_CONTENT container is skipped, so getWidth() serves as a fixed outer bound only
		// when the container's own size is not content-driven.
		if (container.mListDimensionBehaviors[0] != ConstraintWidget.DimensionBehavior.WRAP_CONTENT && widget.mListDimensionBehaviors[0] == ConstraintWidget.DimensionBehavior.MATCH_PARENT) {
			int min = widget.mLeft.margin;
			int max = container.getWidth() - widget.mRight.margin;
			widget.mLeft.solverVariable = system.createObjectVariable(widget.mLeft);
			widget.mRight.solverVariable = system.createObjectVariable(widget.mRight);
			system.addEquality(widget.mLeft.solverVariable, min);
			system.addEquality(widget.mRight.solverVariable, max);
			widget.mHorizontalResolution = 2;
			widget.setHorizontalDimension(min, max);
		}
		if (container.mListDimensionBehaviors[1] != ConstraintWidget.DimensionBehavior.WRAP_CONTENT && widget.mListDimensionBehaviors[1] == ConstraintWidget.DimensionBehavior.MATCH_PARENT) {
			int min = widget.mTop.margin;
			int max = container.getHeight() - widget.mBottom.margin;
			widget.mTop.solverVariable = system.createObjectVariable(widget.mTop);
			widget.mBottom.solverVariable = system.createObjectVariable(widget.mBottom);
			system.addEquality(widget.mTop.solverVariable, min);
			system.addEquality(widget.mBottom.solverVariable, max);
			// The baseline is pinned as well when there is a baseline distance or the widget is
			// GONE (visibility 8), at the top margin plus that distance; top 10 with distance 12
			// puts it at 22.
			if (widget.mBaselineDistance > 0 || widget.mVisibility == 8) {
				widget.mBaseline.solverVariable = system.createObjectVariable(widget.mBaseline);
				system.addEquality(widget.mBaseline.solverVariable, min + widget.mBaselineDistance);
			}
			widget.mVerticalResolution = 2;
			widget.setVerticalDimension(min, max);
		}
	}

	/**
	 * Checks either axis despite its name: true only for a MATCH_CONSTRAINT axis with no dimension
	 * ratio, default behaviour 0 and zero min and max, so the current size can be treated as
	 * fixed. Any nonzero ratio gives false whatever the other axis is.
	 */
	private static boolean isFixedWidth(ConstraintWidget widget, int orientation) {
		if (widget.mListDimensionBehaviors[orientation] != ConstraintWidget.DimensionBehavior.MATCH_CONSTRAINT) {
			return false;
		}
		if (widget.mDimensionRatio != 0.0f) {
			if (widget.mListDimensionBehaviors[orientation == 0 ? 1 : 0] == ConstraintWidget.DimensionBehavior.MATCH_CONSTRAINT) {
				return false;
			}
			return false;
		} else if (orientation == 0) {
			if (widget.mMatchConstraintDefaultWidth != 0) {
				return false;
			}
			if (widget.mMatchConstraintMinWidth != 0 || widget.mMatchConstraintMaxWidth != 0) {
				return false;
			}
			return true;
		} else {
			if (widget.mMatchConstraintDefaultHeight != 0) {
				return false;
			}
			if (widget.mMatchConstraintMinHeight != 0 || widget.mMatchConstraintMaxHeight != 0) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Links a widget's anchor nodes along each axis whose size is FIXED, or MATCH_CONSTRAINT and
	 * accepted by isFixedWidth, so that the two sides stay one size apart. updateResolutionNodes
	 * runs first so the four nodes read below are current. An axis where either node already has
	 * type 4 is left alone; on the vertical axis that ends the method.
	 */
	static void applyWidgetConstraints(int optimizationLevel, ConstraintWidget widget) {
		boolean isDimFixed;
		widget.updateResolutionNodes();
		ChainAnchor left = widget.mLeft.resolutionNode;
		ChainAnchor top = widget.mTop.resolutionNode;
		ChainAnchor right = widget.mRight.resolutionNode;
		ChainAnchor bottom = widget.mBottom.resolutionNode;
		boolean isHeightFixed = true;
		// Bit 8 makes the links go through the widget's resolution width or height node instead of
		// a plain number; level 9 (8|1) sets it, level 7 does not.
		boolean optimizeMatchParent = (optimizationLevel & 8) == 8;
		if (widget.mListDimensionBehaviors[0] == ConstraintWidget.DimensionBehavior.MATCH_CONSTRAINT && isFixedWidth(widget, 0)) {
			isDimFixed = true;
		} else {
			isDimFixed = false;
		}
		if (left.type != 4 && right.type != 4) {
			// A visibility of 8 marks a GONE widget
			if (widget.mListDimensionBehaviors[0] == ConstraintWidget.DimensionBehavior.FIXED || (isDimFixed && widget.mVisibility == 8)) {
				// With no targets, or only a left target, the left node leads and the right node
				// sits the width after it, type 1 on both.
				if (widget.mLeft.target == null && widget.mRight.target == null) {
					left.type = 1;
					right.type = 1;
					if (optimizeMatchParent) {
						right.dependsOn(left, 1, widget.getResolutionWidth());
					} else {
						right.setOpposite(left, widget.getWidth());
					}
				} else if (widget.mLeft.target != null && widget.mRight.target == null) {
					left.type = 1;
					right.type = 1;
					if (optimizeMatchParent) {
						right.dependsOn(left, 1, widget.getResolutionWidth());
					} else {
						right.setOpposite(left, widget.getWidth());
					}
				} else if (widget.mLeft.target == null && widget.mRight.target != null) {
					left.type = 1;
					right.type = 1;
					left.setOpposite(right, -widget.getWidth());
					if (optimizeMatchParent) {
						left.dependsOn(right, -1, widget.getResolutionWidth());
					} else {
						left.setOpposite(right, -widget.getWidth());
					}
				} else if (widget.mLeft.target != null && widget.mRight.target != null) {
					left.type = 2;
					right.type = 2;
					if (optimizeMatchParent) {
						widget.getResolutionWidth().addDependent(left);
						widget.getResolutionWidth().addDependent(right);
						left.setOpposite(right, -1, widget.getResolutionWidth());
						right.setOpposite(left, 1, widget.getResolutionWidth());
					} else {
						left.setOpposite(right, (float) (-widget.getWidth()));
						right.setOpposite(left, (float) widget.getWidth());
					}
				}
			} else if (isDimFixed) {
				int width = widget.getWidth();
				left.type = 1;
				right.type = 1;
				if (widget.mLeft.target == null && widget.mRight.target == null) {
					if (optimizeMatchParent) {
						right.dependsOn(left, 1, widget.getResolutionWidth());
					} else {
						right.setOpposite(left, width);
					}
				} else if (widget.mLeft.target != null && widget.mRight.target == null) {
					if (optimizeMatchParent) {
						right.dependsOn(left, 1, widget.getResolutionWidth());
					} else {
						right.setOpposite(left, width);
					}
				} else if (widget.mLeft.target == null && widget.mRight.target != null) {
					if (optimizeMatchParent) {
						left.dependsOn(right, -1, widget.getResolutionWidth());
					} else {
						left.setOpposite(right, -width);
					}
				} else if (widget.mLeft.target != null && widget.mRight.target != null) {
					if (optimizeMatchParent) {
						widget.getResolutionWidth().addDependent(left);
						widget.getResolutionWidth().addDependent(right);
					}
					// Both sides targeted and no ratio: type 3 and a zero offset each way instead
					// of the width.
					if (widget.mDimensionRatio == 0.0f) {
						left.type = 3;
						right.type = 3;
						left.setOpposite(right, 0.0f);
						right.setOpposite(left, 0.0f);
					} else {
						left.type = 2;
						right.type = 2;
						left.setOpposite(right, (float) (-width));
						right.setOpposite(left, (float) width);
						widget.setWidth(width);
					}
				}
			}
		}
		// isHeightFixed starts true and is cleared unless the height is MATCH_CONSTRAINT and
		// isFixedWidth accepts axis 1.
		if (widget.mListDimensionBehaviors[1] != ConstraintWidget.DimensionBehavior.MATCH_CONSTRAINT || !isFixedWidth(widget, 1)) {
			isHeightFixed = false;
		}
		if (top.type == 4 || bottom.type == 4) {
			return;
		}
		if (widget.mListDimensionBehaviors[1] == ConstraintWidget.DimensionBehavior.FIXED || (isHeightFixed && widget.mVisibility == 8)) {
			if (widget.mTop.target == null && widget.mBottom.target == null) {
				top.type = 1;
				bottom.type = 1;
				if (optimizeMatchParent) {
					bottom.dependsOn(top, 1, widget.getResolutionHeight());
				} else {
					bottom.setOpposite(top, widget.getHeight());
				}
				// With neither top nor bottom targeted but a baseline target, the baseline node
				// gets type 1 and the top node depends on it with an offset of minus the baseline
				// distance.
				if (widget.mBaseline.target != null) {
					widget.mBaseline.resolutionNode.type = 1;
					top.dependsOn(widget.mBaseline.resolutionNode, -widget.mBaselineDistance);
				}
			} else if (widget.mTop.target != null && widget.mBottom.target == null) {
				top.type = 1;
				bottom.type = 1;
				if (optimizeMatchParent) {
					bottom.dependsOn(top, 1, widget.getResolutionHeight());
				} else {
					bottom.setOpposite(top, widget.getHeight());
				}
				// In the other target cases a positive baseline distance makes the baseline node
				// depend on the top node at that distance.
				if (widget.mBaselineDistance > 0) {
					widget.mBaseline.resolutionNode.dependsOn(top, widget.mBaselineDistance);
				}
			} else if (widget.mTop.target == null && widget.mBottom.target != null) {
				top.type = 1;
				bottom.type = 1;
				if (optimizeMatchParent) {
					top.dependsOn(bottom, -1, widget.getResolutionHeight());
				} else {
					top.setOpposite(bottom, -widget.getHeight());
				}
				if (widget.mBaselineDistance > 0) {
					widget.mBaseline.resolutionNode.dependsOn(top, widget.mBaselineDistance);
				}
			} else if (widget.mTop.target != null && widget.mBottom.target != null) {
				top.type = 2;
				bottom.type = 2;
				if (optimizeMatchParent) {
					top.setOpposite(bottom, -1, widget.getResolutionHeight());
					bottom.setOpposite(top, 1, widget.getResolutionHeight());
					widget.getResolutionHeight().addDependent(top);
					widget.getResolutionHeight().addDependent(bottom);
				} else {
					top.setOpposite(bottom, (float) (-widget.getHeight()));
					bottom.setOpposite(top, (float) widget.getHeight());
				}
				if (widget.mBaselineDistance > 0) {
					widget.mBaseline.resolutionNode.dependsOn(top, widget.mBaselineDistance);
				}
			}
		} else if (isHeightFixed) {
			int height = widget.getHeight();
			top.type = 1;
			bottom.type = 1;
			if (widget.mTop.target == null && widget.mBottom.target == null) {
				if (optimizeMatchParent) {
					bottom.dependsOn(top, 1, widget.getResolutionHeight());
				} else {
					bottom.setOpposite(top, height);
				}
			} else if (widget.mTop.target != null && widget.mBottom.target == null) {
				if (optimizeMatchParent) {
					bottom.dependsOn(top, 1, widget.getResolutionHeight());
				} else {
					bottom.setOpposite(top, height);
				}
			} else if (widget.mTop.target == null && widget.mBottom.target != null) {
				if (optimizeMatchParent) {
					top.dependsOn(bottom, -1, widget.getResolutionHeight());
				} else {
					top.setOpposite(bottom, -height);
				}
			} else if (widget.mTop.target != null && widget.mBottom.target != null) {
				if (optimizeMatchParent) {
					widget.getResolutionHeight().addDependent(top);
					widget.getResolutionHeight().addDependent(bottom);
				}
				if (widget.mDimensionRatio == 0.0f) {
					top.type = 3;
					bottom.type = 3;
					top.setOpposite(bottom, 0.0f);
					bottom.setOpposite(top, 0.0f);
				} else {
					top.type = 2;
					bottom.type = 2;
					top.setOpposite(bottom, (float) (-height));
					bottom.setOpposite(top, (float) height);
					widget.setHeight(height);
					if (widget.mBaselineDistance > 0) {
						widget.mBaseline.resolutionNode.dependsOn(top, widget.mBaselineDistance);
					}
				}
			}
		}
	}

	/**
	 * Tries to place a whole chain along one axis, returning true once every anchor is resolved
	 * and false to leave the chain to the solver. Both outer targets must already be resolved
	 * (state 1). Each visible MATCH_CONSTRAINT member needs no ratio, default 0 and no min or max,
	 * and either none or all visible members must be MATCH_CONSTRAINT. In an all-MATCH_CONSTRAINT
	 * chain the members share the space; otherwise they keep their sizes and are packed or spread
	 * by the head's style.
	 */
	static boolean applyChainConstraints(LayoutSolver system, int orientation, int offset, ChainBuilder chainInfo) {
		ConstraintWidget first = chainInfo.firstWidget;
		ConstraintWidget last = chainInfo.lastChild;
		ConstraintWidget firstVisibleWidget = chainInfo.firstChild;
		ConstraintWidget lastVisibleWidget = chainInfo.lastVisible;
		ConstraintWidget widget = chainInfo.chainHead;
		float totalWeight = chainInfo.totalWeight;
		int wrapContent = ConstraintWidget.DimensionBehavior.WRAP_CONTENT;
		// Styles are read from the chain head: 0 spread, 1 spread inside, 2 packed.
		boolean chainSpread = orientation == 0 ? widget.mHorizontalChainStyle == 0 : widget.mVerticalChainStyle == 0;
		boolean chainSpreadInside = orientation == 0 ? widget.mHorizontalChainStyle == 1 : widget.mVerticalChainStyle == 1;
		boolean chainPackInside = orientation == 0 ? widget.mHorizontalChainStyle == 2 : widget.mVerticalChainStyle == 2;
		ConstraintWidget widget2 = first;
		boolean done = false;
		float extraSpace = 0.0f;
		int expectedVisibleWidgets = 0;
		int numMatchConstraints = 0;
		float totalWidth = 0.0f;
		// The first pass follows the chain only while each next widget points back. It sums the
		// sizes of visible widgets plus their inner margins into totalWidth, and all their margins
		// into extraSpace. Example: two visible widgets 100 wide with margin 8 on every side give
		// totalWidth 216 (outer margins left out) and extraSpace 32.
		while (!done) {
			if (widget2.mVisibility != 8) {
				expectedVisibleWidgets++;
				if (orientation == 0) {
					totalWidth += (float) widget2.getWidth();
				} else {
					totalWidth += (float) widget2.getHeight();
				}
				if (widget2 != firstVisibleWidget) {
					totalWidth += (float) widget2.mListAnchors[offset].getMargin();
				}
				if (widget2 != lastVisibleWidget) {
					totalWidth += (float) widget2.mListAnchors[offset + 1].getMargin();
				}
				extraSpace += (float) widget2.mListAnchors[offset].getMargin();
				extraSpace += (float) widget2.mListAnchors[offset + 1].getMargin();
			}
			// A visible MATCH_CONSTRAINT member with a non-default behaviour, min, max or ratio
			// makes the chain unsuitable.
			if (widget2.mVisibility != 8 && widget2.mListDimensionBehaviors[orientation] == ConstraintWidget.DimensionBehavior.MATCH_CONSTRAINT) {
				numMatchConstraints++;
				if (orientation == 0) {
					if (widget2.mMatchConstraintDefaultWidth != 0) {
						return false;
					}
					if (widget2.mMatchConstraintMinWidth != 0 || widget2.mMatchConstraintMaxWidth != 0) {
						return false;
					}
				} else if (widget2.mMatchConstraintDefaultHeight != 0) {
					return false;
				} else {
					if (widget2.mMatchConstraintMinHeight != 0 || widget2.mMatchConstraintMaxHeight != 0) {
						return false;
					}
				}
				if (widget2.mDimensionRatio != 0.0f) {
					return false;
				}
			}
			// The next widget counts only when it is connected back to this one
			ConstraintWidget next = null;
			if (widget2.mListAnchors[offset + 1].target != null) {
				ConstraintWidget candidate = widget2.mListAnchors[offset + 1].target.owner;
				if (candidate.mListAnchors[offset].target != null && candidate.mListAnchors[offset].target.owner == widget2) {
					next = candidate;
				}
			}
			if (next != null) {
				widget2 = next;
			} else {
				done = true;
			}
		}
		ChainAnchor begin = first.mListAnchors[offset].resolutionNode;
		ChainAnchor end = last.mListAnchors[offset + 1].resolutionNode;
		// The resolved offsets of both outer targets are the start and end points below, so
		// neither may be missing or unresolved.
		if (begin.target == null || end.target == null) {
			return false;
		}
		if (begin.target.state != 1 || end.target.state != 1) {
			return false;
		}
		if (numMatchConstraints > 0 && numMatchConstraints != expectedVisibleWidgets) {
			return false;
		}
		// Sum of the first visible widget's start margin and the last visible widget's end margin;
		// with the example margins it is 16.
		float extraSpace2 = 0.0f;
		if (chainSpreadInside || chainSpread || chainPackInside) {
			if (firstVisibleWidget != null) {
				extraSpace2 = firstVisibleWidget.mListAnchors[offset].getMargin() + 0.0f;
			}
			if (lastVisibleWidget != null) {
				extraSpace2 += (float) lastVisibleWidget.mListAnchors[offset + 1].getMargin();
			}
		}
		float startPoint = begin.target.resolvedOffset;
		float endPoint = end.target.resolvedOffset;
		// Free space between the ends after totalWidth, taken the same way whichever end is
		// larger; ends 0 and 500 with totalWidth 216 give 284. It is negative when the widgets do
		// not fit.
		float distance = startPoint < endPoint ? (endPoint - startPoint) - totalWidth : (startPoint - endPoint) - totalWidth;
		float bias = -1.0f;
		if (numMatchConstraints > 0 && numMatchConstraints == expectedVisibleWidgets) {
			// widget2 is the last widget the first pass reached; a WRAP_CONTENT parent on this
			// axis leaves sharing to the solver.
			if (widget2.mParent != null && widget2.mParent.mListDimensionBehaviors[orientation] == ConstraintWidget.DimensionBehavior.WRAP_CONTENT) {
				return false;
			}
			// The span between the ends minus every margin: 500 - 32 = 468 in the example, 234
			// each when split evenly.
			float distance2 = ((distance + totalWidth) - extraSpace);
			ConstraintWidget next;
			for (ConstraintWidget current = first; current != null; current = next) {
				// When solver metrics are collected, each visited member counts as moved from
				// nonresolved to resolved.
				if (LayoutSolver.metrics != null) {
					LayoutSolver.metrics.nonresolvedWidgets--;
					LayoutSolver.metrics.resolvedWidgets++;
					LayoutSolver.metrics.chainConnectionResolved++;
				}
				next = current.mNextChainWidget[orientation];
				// Members are walked through mNextChainWidget; one with no next is placed only if
				// it is the last.
				if (next != null || current == last) {
					float distToGive = distance2 / ((float) numMatchConstraints);
					// With weights, each member gets its share of distance2 and a weight of -1
					// gets nothing; weights 1 and 3 split 468 into 117 and 351.
					if (totalWeight > 0.0f) {
						distToGive = current.mWeight[orientation] == -1.0f ? 0.0f : (current.mWeight[orientation] * distance2) / totalWeight;
					}
					if (current.mVisibility == 8) {
						distToGive = 0.0f;
					}
					// Each member starts at the running point plus its start margin and ends
					// distToGive later, and the next one starts after its end margin.
					float position = startPoint + current.mListAnchors[offset].getMargin();
					current.mListAnchors[offset].resolutionNode.resolve(begin.resolvedTarget, position);
					current.mListAnchors[offset + 1].resolutionNode.resolve(begin.resolvedTarget, position + distToGive);
					current.mListAnchors[offset].resolutionNode.addResolvedValue(system);
					current.mListAnchors[offset + 1].resolutionNode.addResolvedValue(system);
					startPoint = position + distToGive + current.mListAnchors[offset + 1].getMargin();
				}
			}
			return true;
		}
		// Widgets that do not fit are packed
		if (distance < 0.0f) {
			chainPackInside = true;
			chainSpreadInside = false;
			chainSpread = false;
		}
		if (chainPackInside) {
			// The packed group is shifted into the leftover space by the first widget's bias:
			// distance 284 minus outer margins 16 gives gap 268, and bias 0.5 starts the group at
			// 134, so the first widget begins at 142.
			float gap = distance - extraSpace2;
			if (orientation == 0) {
				bias = first.mHorizontalBiasPercent;
			} else if (orientation == 1) {
				bias = first.mVerticalBiasPercent;
			}
			float value = startPoint + gap * bias;
			ConstraintWidget next;
			for (ConstraintWidget current = first; current != null; current = next) {
				if (LayoutSolver.metrics != null) {
					LayoutSolver.metrics.nonresolvedWidgets--;
					LayoutSolver.metrics.resolvedWidgets++;
					LayoutSolver.metrics.chainConnectionResolved++;
				}
				next = current.mNextChainWidget[orientation];
				if (next != null || current == last) {
					float size = orientation == 0 ? (float) current.getWidth() : current.getHeight();
					float position = value + current.mListAnchors[offset].getMargin();
					current.mListAnchors[offset].resolutionNode.resolve(begin.resolvedTarget, position);
					current.mListAnchors[offset + 1].resolutionNode.resolve(begin.resolvedTarget, position + size);
					current.mListAnchors[offset].resolutionNode.addResolvedValue(system);
					current.mListAnchors[offset + 1].resolutionNode.addResolvedValue(system);
					value = position + size + current.mListAnchors[offset + 1].getMargin();
				}
			}
		} else if (chainSpread || chainSpreadInside) {
			if (chainSpread) {
				distance -= extraSpace2;
			} else if (chainSpreadInside) {
				distance -= extraSpace2;
			}
			// Spread divides the space into visible+1 gaps and spread inside into visible-1, or
			// halves it for a single widget; 268 over two widgets gives 89.33 for spread and 268
			// for spread inside.
			float gap = distance / (expectedVisibleWidgets + 1);
			if (chainSpreadInside) {
				if (expectedVisibleWidgets > 1) {
					gap = distance / (expectedVisibleWidgets - 1);
				} else {
					gap = distance / 2.0f;
				}
			}
			float value;
			// Spread begins one gap in unless the first widget is GONE; spread inside with several
			// widgets begins at the first visible start margin with no leading gap.
			if (first.mVisibility != 8) {
				value = startPoint + gap;
			} else {
				value = startPoint;
			}
			if (chainSpreadInside && expectedVisibleWidgets > 1) {
				value = firstVisibleWidget.mListAnchors[offset].getMargin() + startPoint;
			}
			if (chainSpread && firstVisibleWidget != null) {
				value += (float) firstVisibleWidget.mListAnchors[offset].getMargin();
			}
			ConstraintWidget next;
			for (ConstraintWidget current = first; current != null; current = next) {
				if (LayoutSolver.metrics != null) {
					LayoutSolver.metrics.nonresolvedWidgets--;
					LayoutSolver.metrics.resolvedWidgets++;
					LayoutSolver.metrics.chainConnectionResolved++;
				}
				next = current.mNextChainWidget[orientation];
				if (next != null || current == last) {
					float size;
					if (orientation == 0) {
						size = current.getWidth();
					} else {
						size = current.getHeight();
					}
					// The first visible widget's start margin is already in value, so only later
					// widgets add theirs.
					if (current != firstVisibleWidget) {
						value += (float) current.mListAnchors[offset].getMargin();
					}
					current.mListAnchors[offset].resolutionNode.resolve(begin.resolvedTarget, value);
					current.mListAnchors[offset + 1].resolutionNode.resolve(begin.resolvedTarget, value + size);
					current.mListAnchors[offset].resolutionNode.addResolvedValue(system);
					current.mListAnchors[offset + 1].resolutionNode.addResolvedValue(system);
					value += size + current.mListAnchors[offset + 1].getMargin();
					// No gap is added before a GONE widget.
					if (next != null && next.mVisibility != 8) {
						value += gap;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Resolves one axis outright: the start anchor at min from the parent's left node (used for
	 * both axes) and the end anchor the widget's length after the start, both state 1. The parent
	 * must be non-null.
	 */
	static void setupDimensionAnchors(ConstraintWidget widget, int orientation, int min) {
		int startPos = orientation * 2;
		int endPos = startPos + 1;
		widget.mListAnchors[startPos].resolutionNode.resolvedTarget = widget.mParent.mLeft.resolutionNode;
		widget.mListAnchors[startPos].resolutionNode.resolvedOffset = (float) min;
		widget.mListAnchors[startPos].resolutionNode.state = 1;
		widget.mListAnchors[endPos].resolutionNode.resolvedTarget = widget.mListAnchors[startPos].resolutionNode;
		widget.mListAnchors[endPos].resolutionNode.resolvedOffset = (float) widget.getLength(orientation);
		widget.mListAnchors[endPos].resolutionNode.state = 1;
	}
}
