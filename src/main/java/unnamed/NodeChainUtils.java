/*
 * Computes kind bitmasks for modifier nodes in a layout node's chain and acts on them. Element and
 * node kind sets are built from the marker interfaces an object implements, and node sets are
 * cached per class. Delegating nodes combine their own set with those of their delegates.
 * propagateNodes splits an invalidation mask across a delegating node and its delegate chain.
 * invalidateNode turns each set bit into work: remeasure, layout or placement invalidation,
 * position callback scheduling, redraw, semantics and parent data dirtying, focus invalidation and
 * the removal callback.
 */
package unnamed;

public abstract class NodeChainUtils {
    /**
     * Per-class cache of computed node kind sets, shared by every call and filled lazily by
     * calculateNodeKindSet.
     */
    public static final ClassIntMap kindCache;

    static {
        kindCache = new ClassIntMap();
    }

    public static final void autoInvalidateUpdatedNode(ModifierNode node) {
        if (!node.isAttached) {
            InternalErrors.throwIllegalState("autoInvalidateUpdatedNode called on unattached node");
        }
        // Mask -1 selects every kind bit. Phase 0 means each node acts only if its
        // shouldAutoInvalidate allows it.
        NodeChainUtils.propagateNodes(node, -1, 0);
    }

    public static final int calculateElementKindSet(ModifierElement element) {
        // Bit 1 is set for every element, and layout elements add bit 2, which gives 3. Example:
        // an element that is both a layout and a draw modifier gives 3 | 4 = 7.
        int kinds = element instanceof LayoutModifier ? 3 : 1;
        if (element instanceof DrawModifier) {
            kinds |= 4;
        }
        if (element instanceof SemanticsModifier) {
            kinds |= 8;
        }
        if (element instanceof PointerInputModifier) {
            kinds |= 16;
        }
        if (element instanceof ParentDataModifier) {
            kinds |= 64;
        }
        return element instanceof BringIntoViewAware ? kinds | 524288 : kinds;
    }

    public static final int calculateNodeKindSet(ModifierNode node) {
        int kinds;
        // A nonzero kindSet stored on the node wins over any cached or computed value; 0 means it
        // has not been set yet.
        int kindSet = node.kindSet;
        if (kindSet != 0) {
            return kindSet;
        }
        Class type = node.getClass();
        ClassIntMap cache = NodeChainUtils.kindCache;
        int index = cache.indexOf(type);
        // On a cache hit the interface checks are skipped. The key is the runtime class, so every
        // instance of one class shares one set.
        if (index >= 0) {
            return cache.values[index];
        }
        if (node instanceof LayoutModifierNode) {
            kinds = 2 | 1;
        } else {
            kinds = 1;
        }
        if (node instanceof DrawModifierNode) {
            kinds |= 4;
        }
        if (node instanceof SemanticsModifierNode) {
            kinds |= 8;
        }
        if (node instanceof PointerInputNode) {
            kinds |= 16;
        }
        if (node instanceof ModifierLocalNode) {
            kinds |= 32;
        }
        if (node instanceof ParentDataModifierNode) {
            kinds |= 64;
        }
        // OnPlacedNode adds two bits, 128 and 4194304, so it also counts as layout-aware. Because
        // of the else, a plain layout-aware node gets only 128.
        if (node instanceof OnPlacedNode) {
            kinds |= 4194432;
        } else if (node instanceof LayoutAwareNode) {
            kinds |= 128;
        }
        if (node instanceof GlobalPositionAwareNode) {
            kinds |= 256;
        }
        if (node instanceof FocusTargetNode) {
            kinds |= 1024;
        }
        if (node instanceof FocusPropertiesNode) {
            kinds |= 2048;
        }
        if (node instanceof FocusEventNode) {
            kinds |= 4096;
        }
        if (node instanceof KeyInputNode) {
            kinds |= 8192;
        }
        if (node instanceof RotaryInputNode) {
            kinds |= 16384;
        }
        if (node instanceof CompositionLocalConsumerNode) {
            kinds |= 32768;
        }
        if (node instanceof TraversableNode) {
            kinds |= 262144;
        }
        if (node instanceof BringIntoViewAware) {
            kinds |= 524288;
        }
        if (node instanceof SoftKeyboardInputNode) {
            kinds |= 1048576;
        }
        if (node instanceof DetachableNode) {
            kinds |= 2097152;
        }
        if (node instanceof UnplacedAwareNode) {
            kinds |= 8388608;
        }
        // Stores the result under the runtime class, so the next node of that class takes the
        // cache-hit path.
        cache.put(kinds, type);
        return kinds;
    }

    public static final int calculateNodeKindSetIncludingDelegates(ModifierNode node) {
        // A delegating node's selfKindSet is OR-ed with the full set of each delegate down the
        // child links. The recursion makes nested delegating nodes count as well.
        if (node instanceof DelegatingNode) {
            DelegatingNode delegatingNode = (DelegatingNode) node;
            int kinds = delegatingNode.selfKindSet;
            for (ModifierNode delegate = delegatingNode.delegate; delegate != null; delegate = delegate.child) {
                kinds |= NodeChainUtils.calculateNodeKindSetIncludingDelegates(delegate);
            }
            return kinds;
        }

        return NodeChainUtils.calculateNodeKindSet(node);
    }

    public static final boolean includesLayoutKind(int kinds) {
        // Uses a non-short-circuit |, so both tests run. The result is true if either the
        // layout-aware bit 128 or the placement bit 4194304 is set.
        return (kinds & 128) != 0 | (kinds & 4194304) != 0;
    }

    public static final void propagateNodes(ModifierNode node, int mask, int phase) {
        if (node instanceof DelegatingNode) {
            DelegatingNode delegatingNode = (DelegatingNode) node;
            int selfKindSet = delegatingNode.selfKindSet;
            invalidateNode(node, selfKindSet & mask, phase);
            // The node handles only the bits it declares itself, and those bits are then removed
            // from the mask sent on. A delegate therefore never repeats work its delegator did:
            // mask -1 with selfKindSet 4 redraws here and passes ~4 down.
            int remainingMask = mask & ~selfKindSet;
            for (ModifierNode delegate = delegatingNode.delegate; delegate != null; delegate = delegate.child) {
                propagateNodes(delegate, remainingMask, phase);
            }
            return;
        }
        // A plain node is masked by its own kindSet, so mask bits the node does not declare
        // trigger nothing.
        invalidateNode(node, node.kindSet & mask, phase);
    }

    // phase: 0 = updated (only if the node asks for it), 1 = inserted, 2 = removed
    public static final void invalidateNode(ModifierNode node, int kinds, int phase) {
        // Inserted and removed nodes always act; updated nodes act only when shouldAutoInvalidate
        // returns true.
        if (phase != 0 || node.shouldAutoInvalidate()) {
            if ((kinds & 0x2) != 0 && node instanceof LayoutModifierNode) {
                LayoutModifierNodes.invalidateMeasurement((LayoutModifierNode) node);
                // On removal, the coordinator for this node is also released after its measurement
                // is invalidated.
                if (phase == 2) {
                    NodeUtils.requireCoordinator(node, 2).onRelease();
                }
            }
            // Layout-aware and placement invalidations are skipped on removal.
            if ((kinds & 0x80) != 0 && phase != 2) {
                NodeUtils.requireLayoutNode(node).invalidateLayoutAware();
            }
            if ((0x400000 & kinds) != 0 && phase != 2) {
                NodeUtils.requireLayoutNode(node).invalidatePlacement(false);
            }
            if ((kinds & 0x100) != 0 && node instanceof GlobalPositionAwareNode) {
                // The position-aware count rises by one on insert, falls by one on removal and
                // stays the same on update. Inserts and removals must pair up for the count to
                // return to zero.
                if (phase != 1) {
                    if (phase == 2) {
                        LayoutNode layoutNode = NodeUtils.requireLayoutNode(node);
                        layoutNode.setPositionAwareCount(layoutNode.positionAwareCount - 1);
                    }
                } else {
                    LayoutNode layoutNode = NodeUtils.requireLayoutNode(node);
                    layoutNode.setPositionAwareCount(layoutNode.positionAwareCount + 1);
                }
                if (phase != 2) {
                    LayoutNode layoutNode = NodeUtils.requireLayoutNode(node);
                    // On insert or update, dispatch is queued only when the count is nonzero, no
                    // measure or layout is pending, and the layout node is not already scheduled.
                    // The onPositionedScheduled flag prevents duplicate queue entries.
                    if (layoutNode.positionAwareCount != 0 && !layoutNode.isMeasurePending()
                            && !layoutNode.isLayoutPending() && !layoutNode.onPositionedScheduled) {
                        OwnerView owner = (OwnerView) LayoutNodeOwners.ownerOf(layoutNode);
                        OnPositionedDispatcher dispatcher = owner.measureAndLayoutDelegate.onPositionedDispatcher;
                        if (layoutNode.positionAwareCount > 0) {
                            ((NodeVector) dispatcher.pendingNodes).add(layoutNode);
                            layoutNode.onPositionedScheduled = true;
                        }
                        owner.measureAndLayout(null);
                    }
                }
            }
            if ((kinds & 0x4) != 0 && node instanceof DrawModifierNode) {
                DrawNodes.invalidateDraw((DrawModifierNode) node);
            }
            if ((kinds & 0x8) != 0 && node instanceof SemanticsModifierNode) {
                // Only sets a flag on the layout node; no semantics work happens here.
                NodeUtils.requireLayoutNode(node).semanticsInvalidated = true;
            }
            if ((kinds & 0x40) != 0 && node instanceof ParentDataModifierNode) {
                LayoutNodeDelegate layoutDelegate = NodeUtils.requireLayoutNode((ParentDataModifierNode) node).layoutDelegate;
                // Marks parent data dirty on the measure pass, and also on the lookahead pass when
                // one exists.
                layoutDelegate.measurePass.parentDataDirty = true;
                LookaheadPassDelegate lookaheadPass = layoutDelegate.lookaheadPass;
                if (lookaheadPass != null) {
                    lookaheadPass.parentDataDirty = true;
                }
            }
            if ((kinds & 0x800) != 0 && node instanceof FocusPropertiesNode) {
                FocusPropertiesNode propertiesNode = (FocusPropertiesNode) node;
                // The collector's static result is cleared before the node applies its focus
                // properties, so a non-null result afterwards was set by this call. Only then are
                // the focus targets below this node queued.
                FocusPropertiesCollector.result = null;
                propertiesNode.applyFocusProperties(FocusPropertiesCollector.SCOPE);
                if (FocusPropertiesCollector.result != null) {
                    ModifierNode propertiesModifier = (ModifierNode) propertiesNode;
                    if (!propertiesModifier.node.isAttached) {
                        InternalErrors.throwIllegalState("visitChildren called on an unattached node");
                    }
                    // Depth-first search over the chain's children and, past the end of a chain,
                    // the child layout nodes. branches serves as an explicit stack that starts
                    // with 16 slots.
                    NodeVector branches = new NodeVector(new ModifierNode[16]);
                    ModifierNode self = propertiesModifier.node;
                    ModifierNode firstChild = self.child;
                    if (firstChild == null) {
                        NodeUtils.addLayoutNodeChildren(branches, self);
                    } else {
                        branches.add(firstChild);
                    }
                    while (true) {
                        int size = branches.size;
                        if (size == 0) {
                            break;
                        }
                        size--;
                        ModifierNode current = (ModifierNode) branches.removeAt(size);
                        // When nothing from here down the chain carries the focus target bit
                        // 0x400, the chain is skipped and the search moves to its child layout
                        // nodes.
                        if ((current.aggregateChildKindSet & 0x400) == 0) {
                            NodeUtils.addLayoutNodeChildren(branches, current);
                            continue;
                        }
                        // Walks to the first node in the chain that has the focus target bit. The
                        // break after handling it ends this branch, so nodes below the first focus
                        // target are not visited.
                        for (; current != null; current = current.child) {
                            if ((current.kindSet & 0x400) != 0) {
                                NodeVector pending = null;
                                while (current != null) {
                                    if (current instanceof FocusTargetNode) {
                                        FocusTargetNode target = (FocusTargetNode) current;
                                        FocusInvalidationManager manager = ((FocusOwnerImpl) ((OwnerView) NodeUtils.requireOwner(target)).getFocusOwner()).invalidationManager;
                                        // addIfAbsent keeps each target queued once, and
                                        // invalidation is scheduled only when the target was newly
                                        // added.
                                        if (manager.focusTargets.addIfAbsent(target)) {
                                            manager.scheduleInvalidation();
                                        }
                                    } else if ((current.kindSet & 0x400) != 0 && current instanceof DelegatingNode) {
                                        ModifierNode delegate = ((DelegatingNode) current).delegate;
                                        int found = 0;
                                        for (; delegate != null; delegate = delegate.child) {
                                            if ((delegate.kindSet & 0x400) != 0) {
                                                if (++found == 1) {
                                                    current = delegate;
                                                } else {
                                                    if (pending == null) {
                                                        pending = new NodeVector(new ModifierNode[16]);
                                                    }
                                                    if (current != null) {
                                                        pending.add(current);
                                                        current = null;
                                                    }
                                                    pending.add(delegate);
                                                }
                                            }
                                        }
                                        if (found == 1) {
                                            continue;
                                        }
                                    }
                                    // Takes the next pending delegate, or ends the inner walk with
                                    // null when none is left or pending was never created.
                                    current = NodeUtils.popOrNull(pending);
                                }
                                break;
                            }
                        }
                    }
                }
            }
            if ((kinds & 0x1000) != 0 && node instanceof FocusEventNode) {
                FocusEventNode eventNode = (FocusEventNode) node;
                FocusInvalidationManager manager = ((FocusOwnerImpl) ((OwnerView) NodeUtils.requireOwner(eventNode)).getFocusOwner()).invalidationManager;
                // Focus event nodes are queued the same way as targets, once each, and scheduling
                // happens only on a new addition.
                if (manager.focusEvents.addIfAbsent(eventNode)) {
                    manager.scheduleInvalidation();
                }
            }
            // The removal callback runs only in phase 2, and only for DetachableNode instances
            // with bit 0x200000 in kinds.
            if ((kinds & 0x200000) != 0 && node instanceof DetachableNode && phase == 2) {
                ((DetachableNode) node).onRemoved();
            }
        }
    }
}
