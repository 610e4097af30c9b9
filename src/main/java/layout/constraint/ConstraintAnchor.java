/*
 * Links an anchor on one layout widget to an anchor on another, keeping both the forward target
 * and a back set of dependents so links can be undone and solver results pushed to attached
 * widgets. connect and connectInternal check compatibility with canConnect, record the target and
 * add this anchor to the target's dependents, and reset reverses that. getFinalOffset chooses
 * between the normal distance and a fallback used when the target's widget has visibility 8. The
 * solver variable is created lazily and reused across passes.
 */
package layout.constraint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import app.text2.EnumMappers;

import layout.analysis.DependencyPropagator;
import layout.analysis.SolverContext;

import enums.ConstraintAnchorType;
import layout.solver.ScanData;

public final class ConstraintAnchor {
    public final ConstraintWidget owner;
    public final int type;
    public int margin;
    public boolean resolved;

    public ConstraintAnchor(ConstraintWidget widget, int i) {
        owner = widget;
        type = i;
    }

    /**
     * A null target disconnects through reset and still returns true. forceConnect skips
     * canConnect; otherwise an incompatible target leaves every field unchanged and returns false.
     * distance becomes resolvedOffset and targetHard becomes pendingOffset, the value
     * getFinalOffset returns when the target's widget has visibility 8.
     */
    public final boolean connectInternal(ConstraintAnchor target, int distance, int targetHard, boolean forceConnect) {

        if (target == null) {
            reset();
            return true;
        }
        if (!forceConnect && !canConnect(target)) {
            return false;
        }
        this.target = target;
        // The set is created on first use, so anchors nobody links to carry none; reset sets it
        // back to null once it empties.
        if (target.dependents == null) {
            target.dependents = new HashSet();
        }
        HashSet hashSet = this.target.dependents;
        if (hashSet != null) {
            hashSet.add(this);
        }
        resolvedOffset = distance;
        pendingOffset = targetHard;

        return true;
    }

    /**
     * Passing Integer.MIN_VALUE means no fallback, so getFinalOffset always yields distance unless
     * this anchor's own widget has visibility 8.
     */
    public final void connect(ConstraintAnchor target, int distance) {
        connectInternal(target, distance, Integer.MIN_VALUE, false);
    }

    /**
     * Anchors whose target is this one, kept by connectInternal and reset; null rather than empty
     * when none are left.
     */
    public HashSet dependents = null;

    /**
     * Passes each dependent's owning widget, not the anchor, to DependencyPropagator.propagate
     * with the same flags, list and context; the order follows the HashSet and is not fixed.
     */
    public final void applyToDependents(int solutionFlags, ArrayList previousAxes, SolverContext context) {
        HashSet hashSet = dependents;
        if (hashSet != null) {
            Iterator iterator = hashSet.iterator();
            while (iterator.hasNext()) {
                DependencyPropagator.propagate(((ConstraintAnchor) iterator.next()).owner, solutionFlags, previousAxes, context);
            }
        }
    }

    /**
     * Returns the margin only after setMargin has marked it resolved; reset clears both, so a
     * fresh or disconnected anchor gives 0.
     */
    public final int getVisibleMargin() {
        if (resolved)
            return margin;
        return 0;
    }

    /**
     * The own-visibility test comes first, so a hidden owner gives 0 whatever the offsets are.
     * Example: resolvedOffset 16 and pendingOffset 4 with the target's widget at visibility 8
     * gives 4; with pendingOffset still Integer.MIN_VALUE it gives 16.
     */
    public final int getFinalOffset() {
        // 8 == View.GONE
        if (owner.visibility == 8) {
            return 0;
        }
        if (pendingOffset != Integer.MIN_VALUE) {
            ConstraintAnchor anchor = target;
            if (anchor != null && anchor.owner.visibility == 8) {
                return pendingOffset;
            }
        }
        return resolvedOffset;
    }

    public int resolvedOffset = 0;
    /**
     * Integer.MIN_VALUE marks that no fallback offset was given.
     */
    public int pendingOffset = Integer.MIN_VALUE;

    /**
     * Ordinals 1 and 3 map to each other's side through the owner's right and left anchors, 2 and
     * 4 through bottom and top; ordinals 0 and 5 to 8 have no opposite and give null, and any
     * other ordinal throws AssertionError.
     */
    public final ConstraintAnchor getOppositeAnchor() {
        int j = type;
        switch (ConstraintAnchorType.ordinal(j)) {
            case 0:
            case 5:
            case 6:
            case 7:
            case 8:
                return null;
            case 1:
                return owner.rightAnchor;
            case 2:
                return owner.bottomAnchor;
            case 3:
                return owner.leftAnchor;
            case 4:
                return owner.topAnchor;
        }
        throw new AssertionError(EnumMappers.toAnchorName(j));
    }

    /**
     * True when some anchor linked to this one also has its opposite anchor connected, so the
     * attached widget is held from both sides; no dependents gives false.
     */
    public final boolean hasConnectedDependents() {
        HashSet hashSet = dependents;
        if (hashSet == null)
            return false;
        Iterator iterator = hashSet.iterator();
        while (iterator.hasNext()) {
            if (((ConstraintAnchor) iterator.next()).getOppositeAnchor().isConnected()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isConnected() {
        return target != null;
    }

    public ConstraintAnchor target;

    /**
     * The switch runs on the ordinal of this type, while k is compared as a raw type. Equal types
     * pass except type 6, which needs a baseline on both widgets. Ordinals 1 and 3 accept 2 or 4,
     * plus 8 when the target's owner is a Guideline2; 2 and 4 accept 3 or 5, plus 9 for a
     * Guideline2; 5 rejects 2 and 4; 6 rejects 6, 8 and 9; 0, 7 and 8 reject all.
     */
    public final boolean canConnect(ConstraintAnchor constraintAnchor) {
        boolean isValid;
        if (constraintAnchor == null) {
            return false;
        }
        int j = type;
        int k = constraintAnchor.type;
        if (k == j) {
            boolean specialCheck = (j != 6) || (constraintAnchor.owner.hasBaseline && owner.hasBaseline);
            return specialCheck;
        }
        switch (ConstraintAnchorType.ordinal(j)) {
            case 0:
            case 7:
            case 8:
                return false;
            case 1:
            case 3:
                isValid = (k == 2 || k == 4);

                if (constraintAnchor.owner instanceof Guideline2) {
                    return isValid || k == 8;
                } else {
                    return isValid;
                }
            case 2:
            case 4:
                isValid = (k == 3 || k == 5);

                if (constraintAnchor.owner instanceof Guideline2) {
                    return isValid || k == 9;
                } else {
                    return isValid;
                }
            case 5:
                return !(k == 2 || k == 4);
            case 6:
                return !(k == 6 || k == 8 || k == 9);
        }
        throw new AssertionError(EnumMappers.toAnchorName(j));
    }

    /**
     * Leaves the target's dependents and drops that set when it empties, then returns every link
     * field to its constructor default. Anchors that still target this one keep their target but
     * are no longer listed here.
     */
    public final void reset() {
        ConstraintAnchor anchor = target;
        if (anchor != null) {
            HashSet hashSet = anchor.dependents;
            if (hashSet != null) {
                hashSet.remove(this);
                if (target.dependents.size() == 0) {
                    target.dependents = null;
                }
            }
        }
        dependents = null;
        target = null;
        resolvedOffset = 0;
        pendingOffset = Integer.MIN_VALUE;
        resolved = false;
        margin = 0;
    }

    public ScanData solverVariable;

    /**
     * Builds the variable on the first pass and resets the same object on later passes.
     */
    public final void ensureSolverVariable() {
        ScanData scanData = solverVariable;
        if (scanData == null) {
            solverVariable = new ScanData(1);
        } else {
            scanData.reset();
        }
    }

    public final void setMargin(int i) {
        margin = i;
        resolved = true;
    }

    @Override
    public final String toString() {
        // Joins the owner's debugName and the anchor name for type with a colon.
        return owner.debugName + ":" + EnumMappers.toAnchorName(type);
    }
}
