package com.fenroza.app;

/**
 * Anchor to anchor connection of a widget
 *
 */
public final class LayoutAnchor {
	public LayoutAnchor target;
	public ChainAnchor resolutionNode;
	/**
	 * Margin of this anchor if set
	 */
	public int margin = 0;
	/**
	 * Any gone margin of 0 or more counts as set, because getMargin only uses values above this -1
	 * marker.
	 */
	int goneMargin = UNSET_GONE_MARGIN;
	/**
	 * The type of connection to be created between this anchor and its target
	 */
	int strength = AnchorStateConstants.STATE_IDLE;
	private int strengthMode = AnchorModeConstants.MODE_ABSOLUTE;
	int connectionCreator = 0;
	public SolverVariable solverVariable;
	final ConstraintWidget owner;
	final AnchorType type;
	private static final int UNSET_GONE_MARGIN = -1;

	public LayoutAnchor(final ConstraintWidget owner, final AnchorType type) {
		// Each anchor owns its resolution node, and reset() resets that node along with the
		// anchor.
		this.resolutionNode =  new ChainAnchor(this);
		this.owner = owner;
		this.type = type;
	}

	/**
	 * Creates the solver variable associated with this anchor,
	 * or resets it if it already exists
	 */
	public final void ensureSolverVariable() {
		// An existing variable is reset and reused rather than replaced, so its identity stays the
		// same across solves.
		if (this.solverVariable == null) {
			this.solverVariable = new SolverVariable(SolverVariable.Type.UNRESTRICTED);
		}else{
			this.solverVariable.reset();
		}
	}

	/**
	 * Return the margin associated with this anchor: 0 if the owner is gone,
	 * the gone margin if set and the target's owner is gone, else the margin.
	 *
	 * @return The integer value associated with the margin property
	 */
	public final int getMargin() {
		// visibility 8 means gone
		if (this.owner.visibility == 8) {
			return 0;
		}
		// The gone margin needs three things: it is set, the anchor is connected, and the target's
		// owner is gone. For example, with margin 8, goneMargin 16 and a gone target, this returns
		// 16; with a visible target it returns 8.
		if (this.goneMargin > UNSET_GONE_MARGIN && this.target != null && this.target.owner.visibility == 8) {
			return this.goneMargin;
		}
		return this.margin;
	}

	/**
	 * Reset the state of this anchor and its resolution node
	 */
	public final void reset() {
		this.target = null;
		this.margin = 0;
		this.goneMargin = UNSET_GONE_MARGIN;
		// A reset anchor holds STATE_PENDING, while a new anchor or a null connect holds
		// STATE_IDLE.
		this.strength = AnchorStateConstants.STATE_PENDING;
		this.connectionCreator = 0;
		this.strengthMode = AnchorModeConstants.MODE_ABSOLUTE;
		this.resolutionNode.reset();
	}

	/**
	 * Connect this anchor to another.
	 *
	 * @param target          the target anchor to connect to
	 * @param margin          the margin to set on us
	 * @param goneMargin      margin set when gone
	 * @param strength        the strength of this connection
	 * @param connectionCreator the connection creator
	 * @param force           if forcing the connection
	 * @return True if the connection was successful, false otherwise
	 */
	public final boolean connect(final LayoutAnchor target, final int margin, final int goneMargin,
								 final int strength, final int connectionCreator, final boolean force) {
		// Passing null disconnects the anchor and always succeeds; connectionCreator is set to 2
		// here.
		if (target == null) {
			this.target = null;
			this.margin = 0;
			this.goneMargin = UNSET_GONE_MARGIN;
			this.strength = AnchorStateConstants.STATE_IDLE;
			this.connectionCreator = 2;
			return true;
		}
		// With force set, the type check is skipped, so any pairing of anchor types is accepted.
		if (!force) {
			if (!isValidConnection(target)) {
				return false;
			}
		}
		this.target = target;
		// Negative margins are clamped to 0. The gone margin is stored as given, so passing -1
		// leaves it unset.
		if (margin > 0) {
			this.margin = margin;
		} else {
			this.margin = 0;
		}
		this.goneMargin = goneMargin;
		this.strength = strength;
		this.connectionCreator = connectionCreator;
		return true;
	}

	/**
	 * @return true if we're connected to something
	 */
	public final boolean isConnected() {
		return this.target != null;
	}

	/**
	 * @return Returns if the proposed connection is valid (e.g. we can't connect
	 * a L/R to T/B anchors).
	 */
	private boolean isValidConnection(final LayoutAnchor anchor) {
		if (anchor == null) {
			return false;
		}

		// Anchors of the same type always match, except that a baseline needs both owners to have
		// a baseline.
		if (anchor.type == this.type) {
			if (this.type == AnchorType.BASELINE) {
				return anchor.owner.hasBaseline() && this.owner.hasBaseline();
			}
			return true;
		}

		switch (this.type) {
			case CENTER: {
				return anchor.type != AnchorType.BASELINE && anchor.type != AnchorType.CENTER_X
						&& anchor.type != AnchorType.CENTER_Y;
			}
			case LEFT:
			case RIGHT: {
				final boolean isCompatible = anchor.type == AnchorType.LEFT
						|| anchor.type == AnchorType.RIGHT;
				// An EdgeAlignment owner also accepts the centre anchor on the matching axis.
				if (anchor.owner instanceof EdgeAlignment) {
					return isCompatible || anchor.type == AnchorType.CENTER_X;
				}
				return isCompatible;
			}
			case TOP:
			case BOTTOM: {
				final boolean isCompatible = anchor.type == AnchorType.TOP
						|| anchor.type == AnchorType.BOTTOM;
				if (anchor.owner instanceof EdgeAlignment) {
					return isCompatible || anchor.type == AnchorType.CENTER_Y;
				}
				return isCompatible;
			}
			// These types connect only to their own type, which was handled above.
			case BASELINE:
			case CENTER_X:
			case CENTER_Y:
			case NONE: {
				return false;
			}
		}
		// This is reached only by an AnchorType constant that the switch does not list.
		throw new AssertionError(this.type.name());
	}

	@Override
	public final String toString() {
		return this.owner.debugName + ":" + this.type.toString();
	}

	/**
	 * Possible state for a connection
	 */
	public static final class AnchorStateConstants {
		public static final int STATE_IDLE = 1;
		public static final int STATE_PENDING = 2;
		public static final int STATE_DONE = 3;
		private static final int[] STATE_VALUES = new int[]{
				STATE_IDLE,
				STATE_PENDING,
				STATE_DONE};

		protected AnchorStateConstants() {
		}
	}

	/**
	 * Possible mode for the anchors
	 */
	public static final class AnchorModeConstants {
		public static final int MODE_ABSOLUTE = 1;
		public static final int MODE_RELATIVE = 2;
		private static final int[] MODE_VALUES = new int[]{
				MODE_ABSOLUTE,
				MODE_RELATIVE};

		protected AnchorModeConstants() {
		}
	}

	/**
	 * Anchor type
	 */
	public enum AnchorType {
		NONE,
		LEFT,
		TOP,
		RIGHT,
		BOTTOM,
		BASELINE,
		CENTER,
		CENTER_X,
		CENTER_Y
	}
}
