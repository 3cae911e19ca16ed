/*
 * Runs one of nine behaviours chosen by a byte tag fixed at construction, so one function type can
 * stand in for many different callbacks. Each instance keeps four untyped captured values, and
 * `invoke` casts them, plus its single input, to the types that its branch expects. The branches
 * drive animation frames, start text input, compute layer alpha, scale and pivot, launch a
 * credential sign-in activity, advance a transition clock, set span content, step scroll
 * animations and add a back stack entry. Branch 6 calls another `SwitchingLambda` given as its
 * fourth value. The only shared state is the caller's `Ref` holders and state objects, which the
 * branches change in place.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CancellationSignal

import androidx.credentials.playservices.controllers.identityauth.HiddenActivity

import com.google.android.gms.identitycredentials.PendingGetCredentialHandle

import java.util.concurrent.Executor

import kotlin.jvm.internal.Ref

/**
 * Function object shared by several call sites: [branch] selects the behaviour and
 * [arg1]..[arg4] hold the values captured for that behaviour.
 */
class SwitchingLambda : (Any?) -> Any? {

    /**
     * Sets the tag to 8, which no case of `invoke` names, so these instances always run the `else`
     * case. The flag is stored in `arg4` and the controller, route and arguments in
     * `arg1`..`arg3`, the slots that the `else` case reads.
     */
    constructor(
        loaded: Ref.BooleanRef,
        controller: BackStackController,
        route: androidx.navigation.g,
        arguments: Bundle?
    ) {
        branch = 8
        this.arg4 = loaded
        this.arg1 = controller
        this.arg2 = route
        this.arg3 = arguments
    }

    /**
     * The caller must pick a tag whose branch casts the four values to the types passed here.
     * Otherwise `invoke` fails with a ClassCastException on its first cast.
     */
    constructor(arg1: Any?, arg2: Any?, arg3: Any?, arg4: Any?, branch: Byte) {
        this.branch = branch
        this.arg1 = arg1
        this.arg2 = arg2
        this.arg3 = arg3
        this.arg4 = arg4
    }

    /**
     * The four captured values are immutable and are read only by `invoke`. What each slot means
     * depends entirely on `branch`.
     */
    val arg1: Any?

    val arg2: Any?

    val arg3: Any?

    val arg4: Any?

    val branch: Byte

    /**
     * Reads all four slots into locals, then dispatches on the tag. Branches 1 and 5 return
     * disposal objects, branch 7 returns a Boolean, and the rest return Unit.
     */
    override fun invoke(input: Any?): Any? {
        val fourth = arg4
        val third = arg3
        val second = arg2
        val first = arg1
        return when (branch) {
            // Branch 0 copies the frame's state into the parent, then clamps the frame value. If
            // clamping changes the value, the clamped value is written to both states, the
            // listener is notified, the animation is cancelled and the flag is raised. Otherwise
            // only the listener is notified.
            0.toByte() -> {
                val `$parent` = first as AnimatedValue
                val endState = second as AnimationValueState
                val `$onNodeEvent` = third as ((Any?) -> Any?)?
                val `$orientationChanged` = fourth as Ref.BooleanRef
                val event = input as AnimationFrameScope
                AnimationSupport.updateState(event, `$parent`.internalState)
                val result = event.valueState
                val newOrientation =
                    `$parent`.clamp(result.getValue())
                if (newOrientation != result.getValue()) {
                    `$parent`.internalState.valueState.setValue(newOrientation)
                    endState.valueState.setValue(newOrientation)
                    `$onNodeEvent`?.invoke(`$parent`)
                    // Cancelling here stops further frames once the value has been clamped, and
                    // the flag lets the caller see that the run ended this way.
                    event.cancel()
                    `$orientationChanged`.element = true
                } else {
                    `$onNodeEvent`?.invoke(`$parent`)
                }
                Unit
            }

            1.toByte() -> {
                val `$hasResults` = first as TextFieldInputState
                val `$scope` = second as TextInputHost
                val `$window` = third as TextFieldContent
                val `$scrollState` = fourth as androidx.compose.ui.text.input.a
                // Input starts only while the state has focus. Without focus no session is
                // created, but the same dispose action is still returned.
                if (`$hasResults`.hasFocus()) {
                    val constraints = `$hasResults`.editProcessor
                    val lastHeightIncludingSpacing =
                        `$hasResults`.onValueChange
                    val item = `$hasResults`.onImeAction
                    // The holder starts empty and is given to the callback before the session
                    // exists. It is filled with the session once startInput returns, so the
                    // callback can reach the session that was created after it.
                    val transitionSpec = Ref.ObjectRef<Any?>()
                    val callback = CallbackLambda(
                        constraints,
                        lastHeightIncludingSpacing,
                        transitionSpec,
                        21.toByte()
                    )

                    val animatedHeightPx =
                        `$scope`.platformInput
                    animatedHeightPx.startInput(
                        `$window`,
                        `$scrollState`,
                        callback,
                        item
                    )
                    val session = InputSession(`$scope`, animatedHeightPx)
                    // The session becomes the host's current session and is also stored on the
                    // field state, so both refer to the same object.
                    `$scope`.currentSession.set(session)
                    transitionSpec.element = session
                    `$hasResults`.inputSession = session
                }
                // This object is returned whether or not a session was started.
                DisposeAction(1.toByte())
            }

            // Branch 2 sets the alpha, scale and transform origin of the layer scope for this
            // draw. Each value is either the plain target or a value taken from the running
            // mutation animations.
            2.toByte() -> {
                val `$placeholder` = first as TransitionLayerState
                val `$isAlphaBefore` = `$placeholder`.originAnimation
                val before = `$placeholder`.scaleAnimation
                val after = `$placeholder`.alphaAnimation
                val placeBefore = second as ObservedValue<*>?
                val placeAfter = third as ObservedValue<*>?
                val pivotBefore =
                    fourth as ObservedValue<*>?
                val scope = input as LayerScope
                // A missing observed value means an alpha of 1f.
                val placeCurrent =
                    if (placeBefore == null) 1f else (placeBefore.getValue() as Number).toFloat()
                val maxProgress = `$placeholder`.targets
                val alphaAnimator = maxProgress.alpha
                val scaleAnimator = maxProgress.scale
                // The target is recorded even when the placeholder is inactive, so it always
                // matches the latest observed value.
                `$placeholder`.targetAlpha = placeCurrent

                // Calculate the alpha (placeFrom) and the scale (placeTo) of the layer.
                val isCatchingUp = `$placeholder`.isActive() &&
                        maxProgress.alphaEnabled()
                // There are three cases. While catching up with a running animation, the result is
                // the animator value minus the stored offset plus the animation's current value:
                // 0.8 - 0.3 + 0.4 gives 0.9. While mutating or catching up, the result is the
                // animator value. In every other case it is the target.
                val placeFrom = when {
                    isCatchingUp && `$placeholder`.mutationPhase() == MutationPhase.MutatingCatchingUp
                            && (after.getValue() as AnimatedValue).isRunning() -> {
                        val retarget = ((after.getValue() as AnimatedValue).currentValue() as Number).toFloat()
                        alphaAnimator.floatValue() - `$placeholder`.alphaOffset + retarget
                    }

                    isCatchingUp && (`$placeholder`.mutationPhase() == MutationPhase.MutatingCatchingUp || `$placeholder`.mutationPhase() == MutationPhase.Mutating) ->
                        alphaAnimator.floatValue()

                    else -> placeCurrent
                }.also {
                    // The applied alpha is kept on the placeholder only while it is active.
                    if (`$placeholder`.isActive()) {
                        `$placeholder`.currentAlpha = it
                    }
                }
                scope.setAlpha(placeFrom)
                val placePrevious =
                    if (placeAfter == null) 1f else (placeAfter.getValue() as Number).toFloat()
                // As with alpha, a missing observed value gives a scale target of 1f.
                `$placeholder`.targetScale = placePrevious

                // Scale uses the same three cases as alpha, gated by scaleEnabled, and uses the
                // scale animation, animator and offset instead.
                val isAlphaComplete = `$placeholder`.isActive() && maxProgress.scaleEnabled()
                val placeTo = when {
                    isAlphaComplete && `$placeholder`.mutationPhase() == MutationPhase.MutatingCatchingUp
                            && (before.getValue() as AnimatedValue).isRunning() -> {
                        val retarget = ((before.getValue() as AnimatedValue).currentValue() as Number).toFloat()
                        scaleAnimator.floatValue() - `$placeholder`.scaleOffset + retarget
                    }

                    isAlphaComplete && (`$placeholder`.mutationPhase() == MutationPhase.MutatingCatchingUp || `$placeholder`.mutationPhase() == MutationPhase.Mutating) ->
                        scaleAnimator.floatValue()

                    else -> placePrevious
                }.also {
                    if (`$placeholder`.isActive()) {
                        `$placeholder`.currentScale = it
                        if (isAlphaComplete) {
                            scaleAnimator.floatValue()
                            var tracker = `$placeholder`.scaleTracker
                            // The tracker is created lazily on first use and then kept on the
                            // placeholder, so later frames add to the same sample history.
                            if (tracker == null) {
                                tracker = SampleTracker()
                                `$placeholder`.scaleTracker = tracker
                            }
                            val start = `$placeholder`.startMark
                            val now = kotlin.time.g.b()
                            val unit = kotlin.time.d.NANOSECONDS
                            // Marks equal to Long.MAX_VALUE or Long.MIN_VALUE take a separate path.
                            val elapsed = kotlin.time.b.g(
                                if (((start - 1L) or 1L) == Long.MAX_VALUE)
                                    kotlin.time.b.r(kotlin.time.f.a(start))
                                else
                                    kotlin.time.f.c(now, start)
                            )
                            // The scale float's raw bits go into the high 32 bits and the low 32
                            // bits stay zero. For example, 1f (bits 0x3F800000) becomes
                            // 0x3F80000000000000.
                            val packed = it.toRawBits().toLong() shl 32
                            tracker.samples.add(elapsed, packed)
                        }
                    }
                }
                // Both axes get the same factor, so the layer scales uniformly.
                scope.setScaleX(placeTo)
                scope.setScaleY(placeTo)

                // Calculate the start (pivotFrom) and end (pivotTo) pivot of the transition animation.
                val pivotFrom = when (pivotBefore) {
                    // With no observed pivot, the origin is the layer's centre (0.5, 0.5).
                    null -> TransformOrigins.of(0.5f, 0.5f)
                    else -> (pivotBefore.getValue() as OriginValue).packed
                }.also {
                    `$placeholder`.targetOrigin = it
                }

                val isPivotComplete = `$placeholder`.isActive() &&
                        (maxProgress.originEnabled.getValue() as Boolean)

                // Unlike alpha and scale, the pivot has no offset arithmetic. While catching up,
                // the running animation's current origin is used directly, and while mutating, the
                // animator's origin is used.
                val pivotTo = when {
                    isPivotComplete && `$placeholder`.mutationPhase() == MutationPhase.MutatingCatchingUp
                            && (`$isAlphaBefore`.getValue() as AnimatedValue).isRunning() ->
                        ((`$isAlphaBefore`.getValue() as AnimatedValue).currentValue() as OriginValue).packed

                    isPivotComplete && (`$placeholder`.mutationPhase() == MutationPhase.MutatingCatchingUp || `$placeholder`.mutationPhase() == MutationPhase.Mutating) ->
                        (maxProgress.origin.getValue() as OriginValue).packed

                    else -> pivotFrom
                }.also {
                    // As with alpha and scale, the applied origin is kept only while the
                    // placeholder is active.
                    if (`$placeholder`.isActive()) {
                        `$placeholder`.currentOrigin = it
                    }
                }
                scope.setTransformOrigin(pivotTo)
                Unit
            }

            // Branch 3 turns the pending credential handle into an intent for HiddenActivity,
            // which carries the handle's PendingIntent and the controller's result receiver.
            3.toByte() -> {
                val cancellationSignal = first as CancellationSignal?
                val controller = second as CredentialController
                val context: Context = controller.context
                val executor = third as Executor
                val service = fourth as CredentialCallback
                val pendingGetCredentialHandle = input as PendingGetCredentialHandle
                // If the signal is already cancelled, nothing is launched and the callback is not
                // invoked.
                if (CancellationCheck.isCancelled(cancellationSignal)) {
                    Unit
                } else {
                    val handlerActivityIntent = Intent(
                        context,
                        HiddenActivity::class.java
                    )
                    // The receiver and the "BEGIN_SIGN_IN" tag are attached to the intent so that
                    // the started activity can send its result back to this controller.
                    HiddenActivityIntents.attach(
                        controller.resultReceiver,
                        handlerActivityIntent,
                        "BEGIN_SIGN_IN"
                    )
                    handlerActivityIntent.putExtra(
                        "EXTRA_FLOW_PENDING_INTENT",
                        pendingGetCredentialHandle.pendingIntent
                    )
                    // A launch failure does not propagate. Instead, a runnable built from the
                    // callback is posted to the caller's executor, but only if cancellation has
                    // not happened in the meantime.
                    try {
                        context.startActivity(
                            handlerActivityIntent
                        )
                    } catch (exception: Exception) {
                        if (!CancellationCheck.isCancelled(cancellationSignal)) {
                            executor.execute(
                                CallbackRunnable(
                                    service,
                                    7.toByte()
                                )
                            )
                        }
                    }
                    // The branch returns Unit whether the launch succeeded, failed or was skipped.
                    Unit
                }
            }

            // Branch 4 advances every animation of a transition for one frame and publishes
            // whether any is still running.
            4.toByte() -> {
                val `$prevTime` = first as androidx.compose.runtime.s
                val `$frameInfo` = second as TransitionClock
                val `$timeState` = third as ScaleHolder
                val frameScope = fourth as kotlinx.coroutines.h
                val frameTime = input as Long
                // When an override value exists, it replaces the frame time as the source of play
                // time.
                val override = `$prevTime`.getValue() as androidx.compose.runtime.a0?
                val startTime =
                    if (override != null) (override.getValue() as Number).toLong() else frameTime
                val anims = `$frameInfo`.animations
                // Long.MIN_VALUE marks a clock that has never started. The clock is re-anchored to
                // this frame when it is unstarted or when the duration scale has changed, and
                // every animation is flagged to reset its own offset.
                if (`$frameInfo`.startTimeNanos == Long.MIN_VALUE ||
                    `$timeState`.scale != AnimationSupport.durationScale(
                        frameScope.r()
                    )
                ) {
                    `$frameInfo`.startTimeNanos = frameTime
                    val content = anims.content
                    val size = anims.size
                    for (index in 0 until size) {
                        (content[index] as TransitionAnimationState).startOnNextFrame = true
                    }
                    `$timeState`.scale =
                        AnimationSupport.durationScale(frameScope.r())
                }
                val durationScaleFactor = `$timeState`.scale
                // A scale of 0 snaps each animation to its target value and flags it to restart.
                // This path does not update the running state.
                if (durationScaleFactor == 0f) {
                    val content = anims.content
                    val size = anims.size
                    for (index in 0 until size) {
                        val anim = content[index] as TransitionAnimationState
                        val target = anim.animation.targetValue
                        anim.valueState.setValue(target)
                        anim.startOnNextFrame = true
                    }
                } else {
                    // Play time is the real elapsed time divided by the scale. For example,
                    // 200,000,000 ns elapsed at scale 2 gives 100,000,000 ns.
                    val playTime = ((startTime - `$frameInfo`.startTimeNanos) / durationScaleFactor).toLong()
                    val content = anims.content
                    val size = anims.size
                    var allFinished = true
                    for (index in 0 until size) {
                        val anim = content[index] as TransitionAnimationState
                        var finished = anim.isFinished
                        if (!finished) {
                            anim.owner.refreshNeeded.setValue(false)
                            // The first frame after a restart records the current play time as
                            // this animation's offset, so its elapsed time starts at 0.
                            if (anim.startOnNextFrame) {
                                anim.startOnNextFrame = false
                                anim.playTimeOffset = playTime
                            }
                            val elapsed = playTime - anim.playTimeOffset
                            val value = anim.animation.valueAt(elapsed)
                            anim.valueState.setValue(value)
                            // Animations that have finished are skipped on later frames, but they
                            // still count as finished when the running state is computed.
                            finished = anim.animation.isFinishedAt(elapsed)
                            anim.isFinished = finished
                        }
                        if (!finished) {
                            allFinished = false
                        }
                    }
                    // The transition counts as running while at least one animation is unfinished.
                    `$frameInfo`.runningState.setValue(!allFinished)
                }
                Unit
            }

            // Branch 5 replaces the host's content with one built from the range, adapter and
            // policy. It returns a release action bound to the same host.
            5.toByte() -> {
                val spanHost = first as SpanHost
                val `$spanRange` = second as SpanRange
                val `$adapter` = third as SpanAdapter
                val `$measurePolicy` = fourth as SpanMeasurePolicy
                spanHost.content =
                    SpanContent(
                        `$spanRange`,
                        `$adapter`,
                        `$measurePolicy`
                    )
                ReleaseAction(
                    spanHost,
                    8.toByte()
                )
            }

            // Branch 6 runs on each scroll animation frame. It dispatches the difference between
            // the frame's offset and the last dispatched offset, then asks the nested lambda
            // whether to stop.
            6.toByte() -> {
                val `$state` = first as ScrollAnimationState
                val `$endScrollOffset` = second as Ref.LongRef
                val target =
                    third as ScrollTarget
                val smoothScrollToItem = fourth as SwitchingLambda
                val frameScope = input as AnimationFrameScope
                val value = frameScope.valueState.getValue()
                val frameOffset = `$state`.ops.toPacked(value)
                val lastOffset = `$endScrollOffset`.element
                val ops = `$state`.ops
                val offsetRange = ops.subtract(frameOffset, lastOffset)
                // A zero difference skips dispatch, but the nested lambda is still consulted.
                if (!ops.isZero(offsetRange)) {
                    val scrollDelta = ops.toDelta(offsetRange)
                    val dispatcher = target.dispatcher
                    // Stop when the dispatched scroll did not consume the whole step.
                    if (!ops.isZero(
                            ops.subtract(
                                offsetRange,
                                ops.normalize(dispatcher.dispatchScroll(dispatcher.source, scrollDelta, 1))
                            )
                        )
                    ) {
                        frameScope.cancel()
                        return Unit
                    }
                    // The end offset moves forward only after the whole step has been consumed, so
                    // it always matches what the scroll target has actually taken.
                    `$endScrollOffset`.element = ops.add(
                        `$endScrollOffset`.element,
                        offsetRange
                    )
                }
                // A true result from the nested lambda ends the animation. When that lambda is a
                // branch 7 instance, true means a queued event was merged.
                if (smoothScrollToItem.invoke(
                        OffsetValue(
                            `$endScrollOffset`.element
                        )
                    ) as Boolean
                ) {
                    frameScope.cancel()
                }
                Unit
            }

            // Branch 7 takes at most one queued event per call. If the queue is empty, it returns
            // false and leaves every holder unchanged.
            7.toByte() -> {
                val `$state` = first as ScrollAnimationState
                val `$scrollBy` = second as Ref.ObjectRef<Any?>
                val `$lastConsumedScrollOffset` = third as Ref.LongRef
                val hasRemainder =
                    fourth as Ref.BooleanRef
                val delta = input as OffsetValue
                var consumed = false
                val events = `$state`.events
                val ops = `$state`.ops
                val event = ScrollAnimationState.pollEvent(events)
                if (event != null) {
                    val trackers = `$state`.velocityTrackers
                    val time = event.timeMillis
                    val position = event.offset
                    // The packed offset holds one float in its high and one in its low 32 bits.
                    (trackers.xTracker as AxisVelocityTracker).addPosition(
                        Float.fromBits((position shr 32).toInt()),
                        time
                    )
                    (trackers.yTracker as AxisVelocityTracker).addPosition(
                        Float.fromBits((position and 0xffffffffL).toInt()),
                        time
                    )
                    // The event is folded into the running timed offset. The remainder flag is
                    // raised when the normalized merged offset differs from the delta this call
                    // received.
                    val merged = (`$scrollBy`.element as TimedOffset).merge(event)
                    `$scrollBy`.element = merged
                    `$lastConsumedScrollOffset`.element = ops.normalize(merged.offset)
                    hasRemainder.element =
                        !ops.isZero(
                            ops.subtract(`$lastConsumedScrollOffset`.element, delta.packed)
                        )
                    consumed = true
                }
                consumed
            }

            else -> {
                // The `else` case covers tag 8 and any other unlisted tag. The loaded flag is set
                // before the entry is added to the back stack.
                val `$loaded` = fourth as Ref.BooleanRef
                val `$controller` = first as BackStackController
                val `$route` = second as androidx.navigation.g
                val `$arguments` = third as Bundle?
                val entry = input as androidx.navigation.e
                `$loaded`.element = true
                `$controller`.addEntryToBackStack(
                    `$route`,
                    `$arguments`,
                    entry,
                    kotlin.collections.f.f()
                )
                Unit
            }
        }
    }
}
