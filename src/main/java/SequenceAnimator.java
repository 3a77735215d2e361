/*
 * Plays keyframe sequences on an M3G node. Each sequence is a frame range from AnimationData,
 * scaled by unitSize into animation time. advance moves position by elapsed time times speed, then
 * calls animate on the node. setSequence picks the range and starts playback, and the queries turn
 * position back into frames to test the data's per-sequence ranges. The no-argument constructor
 * leaves the animator disabled, so advance, setSequence and the progress and range queries do
 * nothing or return 0 or false.
 */
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;

public final class SequenceAnimator
{

	private boolean enabled;

	private AnimationData data;

	private Node node;

	/**
	 * Holds -1 until setSequence accepts a sequence. The range queries index data arrays with it,
	 * so a sequence must be selected before they run.
	 */
	private short index;

	private int unitSize;

	private int position;

	private int startFrame;

	private int endFrame;

	// playback speed, 128 = normal
	private int speed;

	private boolean playing;

	private boolean looping;

	private boolean reversed;

	public SequenceAnimator()
	{
		index = -1;
		unitSize = 40;
		speed = 128;
		enabled = false;
	}

	public SequenceAnimator(AnimationData animData, Node target)
	{
		index = -1;
		unitSize = 40;
		speed = 128;
		data = animData;
		node = target;
		enabled = true;
	}

	public static final void advance(SequenceAnimator animator, long timeDelta)
	{
		if (!animator.enabled)
		{
			return;
		}
		if (animator.playing)
		{
			if (animator.reversed)
			{
				// The product is cast to int before the shift: at speed 128 a delta of 50 moves 50
				// units, and at speed 64 it moves 25. Reverse looping jumps straight to endFrame
				// and drops the overshoot.
				animator.position -= (int) (timeDelta * animator.speed) >> 7;
				if (animator.position < animator.startFrame)
				{
					if (animator.looping)
					{
						animator.position = animator.endFrame;
					}
					else
					{
						animator.position = animator.startFrame;
						animator.playing = false;
					}
				}
			}
			else
			{
				animator.position += (int) (timeDelta * animator.speed) >> 7;
				if (animator.position > animator.endFrame)
				{
					if (animator.looping)
					{
						// Forward looping keeps the overshoot: with start 0 and end 400, position
						// 430 wraps to 30.
						animator.position = animator.position - animator.endFrame + animator.startFrame;
					}
					else
					{
						animator.position = animator.endFrame;
						animator.playing = false;
					}
				}
			}
		}
		// The node is updated on every call while enabled, even after playback has stopped.
		if (animator.node != null)
		{
			((Object3D) animator.node).animate(animator.position);
		}
	}

	public static final void setSequence(SequenceAnimator animator, int seqIndex, boolean forceRestart, boolean looping)
	{
		if (!animator.enabled || seqIndex >= animator.data.sequenceCount || seqIndex < 0)
		{
			return;
		}
		// Restarts only when forced or when switching sequence, starting from endFrame if reversed
		// and from startFrame otherwise, so setReversed must come first for a reversed run to
		// start at the end. Otherwise the position is only clamped into the current range. Either
		// way, playback is switched on.
		if (forceRestart || animator.index != seqIndex)
		{
			animator.index = (short) seqIndex;
			short start = animator.data.starts[seqIndex];
			short end = animator.data.ends[seqIndex];
			animator.startFrame = start * animator.unitSize;
			animator.endFrame = end * animator.unitSize;
			if (animator.reversed)
			{
				animator.position = animator.endFrame;
			}
			else
			{
				animator.position = animator.startFrame;
			}
		}
		else
		{
			if (animator.position > animator.endFrame)
			{
				animator.position = animator.endFrame;
			}
			else if (animator.position < animator.startFrame)
			{
				animator.position = animator.startFrame;
			}
		}
		if (animator.node != null)
		{
			((Object3D) animator.node).animate(animator.position);
		}
		animator.looping = looping;
		animator.playing = true;
	}

	public static final short getSequence(SequenceAnimator animator)
	{
		return animator.index;
	}

	public static final boolean isPlaying(SequenceAnimator animator)
	{
		return animator.playing;
	}

	public static final boolean isLooping(SequenceAnimator animator)
	{
		return animator.looping;
	}

	public static final int getProgress(SequenceAnimator animator)
	{
		if (!animator.enabled)
		{
			return 0;
		}
		return animator.position - animator.startFrame;
	}

	public static final int getDuration(SequenceAnimator animator)
	{
		if (!animator.enabled)
		{
			return 0;
		}
		// Example: with start 0, end 400 and speed 256 this gives 200; a speed of 0 would divide
		// by zero.
		return (animator.endFrame - animator.startFrame) * 128 / animator.speed;
	}

	public static final boolean isInActiveRange(SequenceAnimator animator)
	{
		if (!animator.enabled)
		{
			return false;
		}
		// Turns animation time back into data frames, e.g. position 130 with unitSize 40 is frame
		// 3. Ranges include both ends.
		int frame = animator.position / animator.unitSize;
		int rangeCount = 0;
		if (animator.data.rangeStarts[animator.index] != null)
		{
			rangeCount = animator.data.rangeStarts[animator.index].length;
		}
		for (int i = 0; i < rangeCount; i++)
		{
			short rangeStart = animator.data.rangeStarts[animator.index][i];
			short rangeEnd = animator.data.rangeEnds[animator.index][i];
			if (frame >= rangeStart && frame <= rangeEnd)
			{
				return true;
			}
		}
		return false;
	}

	public static final boolean isRangeActive(SequenceAnimator animator, int rangeIndex)
	{
		if (!animator.enabled)
		{
			return false;
		}
		int rangeCount = 0;
		if (animator.data.rangeStarts[animator.index] != null)
		{
			rangeCount = animator.data.rangeStarts[animator.index].length;
		}
		if (rangeIndex >= 0 && rangeIndex < rangeCount)
		{
			int frame = animator.position / animator.unitSize;
			short rangeStart = animator.data.rangeStarts[animator.index][rangeIndex];
			short rangeEnd = animator.data.rangeEnds[animator.index][rangeIndex];
			if (frame >= rangeStart && frame <= rangeEnd)
			{
				return true;
			}
		}
		return false;
	}

	public static final boolean isRangeReached(SequenceAnimator animator, int rangeIndex)
	{
		if (!animator.enabled)
		{
			return false;
		}
		int rangeCount = 0;
		if (animator.data.rangeEnds[animator.index] != null)
		{
			rangeCount = animator.data.rangeEnds[animator.index].length;
		}
		if (rangeIndex >= 0 && rangeIndex < rangeCount)
		{
			int frame = animator.position / animator.unitSize;
			// True once the frame reaches the range end, whatever the play direction.
			if (frame >= animator.data.rangeEnds[animator.index][rangeIndex])
			{
				return true;
			}
		}
		return false;
	}

	public static final void setReversed(SequenceAnimator animator, boolean reversed)
	{
		animator.reversed = reversed;
	}

	public static final void setPlaying(SequenceAnimator animator, boolean playing)
	{
		animator.playing = playing;
	}

	public static final void seek(SequenceAnimator animator, long position)
	{
		// position counts from startFrame and is not clamped to endFrame.
		animator.position = (int) (animator.startFrame + position);
		if (animator.node != null)
		{
			((Object3D) animator.node).animate(animator.position);
		}
	}

	public static final void setUnitSize(SequenceAnimator animator, int unitSize)
	{
		// Only later setSequence calls use this value; startFrame and endFrame that are already
		// set keep their old scale.
		animator.unitSize = unitSize;
	}

	public static final void setSpeed(SequenceAnimator animator, int speed)
	{
		animator.speed = speed;
	}

	// picks the speed so the current sequence plays in the given time
	public static final void setDuration(SequenceAnimator animator, long duration)
	{
		// Example: a range of 400 and a duration of 200 give speed 256, twice normal. duration
		// must be non-zero, and the result is truncated to short.
		int range = animator.endFrame - animator.startFrame;
		animator.speed = (short) ((int) ((range * 128) / duration));
	}

}
