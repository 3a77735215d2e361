/*
 * Plays the frames of one sequence from an AnimationSequence through static methods that each take
 * the player as self. setSequence picks a sequence and starts play. advance is then fed elapsed
 * time and calls stepForward or stepBackward, which wrap when looping and otherwise stop on the
 * end frame. draw and drawFrame pass the current sequence and frame indexes to the
 * AnimationSequence. Until setSequence runs, playing is false and sequenceIndex is -1, so advance
 * does nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimationPlayer {
	private AnimationSequence sequence;

	private int sequenceIndex;

	private int frameIndex;

	/**
	 * Milliseconds gathered since the last frame change; each step resets it to zero.
	 */
	private int elapsed;

	private boolean playing;

	private boolean looping;

	private boolean reversed;

	public AnimationPlayer(final AnimationSequence animation) {
		sequenceIndex = -1;
		frameIndex = 0;
		elapsed = 0;
		playing = false;
		looping = false;
		reversed = false;
		sequence = animation;
	}

	/**
	 * Adds elapsed milliseconds and moves at most one frame per call, even when the time passed
	 * covers several frame durations. A stopped player, or one with no sequence, stays put.
	 */
	public final static void advance(final AnimationPlayer self,
			final long elapsedTime) {
		if (!self.playing || self.sequence == null) {
			return;
		}

		// Leftover time is dropped. With a 100 ms frame and 60 ms ticks, elapsed goes 60 then 120,
		// one step is taken, and the extra 20 is lost when the step zeroes elapsed. The test is
		// strictly greater, so exactly 100 waits one more call.
		self.elapsed += (int) elapsedTime;
		if (self.elapsed > AnimationSequence.getFrameDuration(self.sequence,
				self.sequenceIndex, self.frameIndex)) {
			if (self.reversed) {
				stepBackward(self);
			} else {
				stepForward(self);
			}
		}

	}

	/**
	 * Neither step method checks for a missing sequence, so the caller must have one. Without
	 * looping, the end frame is kept and playing is cleared.
	 */
	public final static void stepForward(final AnimationPlayer self) {
		++self.frameIndex;
		if (self.frameIndex >= self.sequence.getFrameCount(self.sequenceIndex)) {
			if (self.looping) {
				self.frameIndex = 0;
			} else {
				self.frameIndex = self.sequence.getFrameCount(self.sequenceIndex) - 1;
				self.playing = false;
			}
		}
		self.elapsed = 0;
	}

	public final static void stepBackward(final AnimationPlayer self) {
		--self.frameIndex;
		if (self.frameIndex < 0) {
			if (self.looping) {
				self.frameIndex = self.sequence.getFrameCount(self.sequenceIndex) - 1;
			} else {
				self.frameIndex = 0;
				self.playing = false;
			}
		}
		self.elapsed = 0;

	}

	public final static void setSequence(final AnimationPlayer self,
			final int sequenceIndex, final boolean reset, final boolean looping) {
		// reversed must already be set for a restart to begin on the last frame. The same sequence
		// without reset keeps its frame and elapsed time and only wraps a frame that is out of
		// range.
		if (reset || self.sequenceIndex != sequenceIndex) {
			self.sequenceIndex = sequenceIndex;
			if (self.reversed) {
				self.frameIndex = self.sequence.getFrameCount(self.sequenceIndex) - 1;
			} else {
				self.frameIndex = 0;
			}
			self.elapsed = 0;
		} else if (self.frameIndex >= self.sequence.getFrameCount(self.sequenceIndex)) {
			self.frameIndex = 0;
		} else if (self.frameIndex < 0) {
			self.frameIndex = self.sequence.getFrameCount(self.sequenceIndex) - 1;
		}
		self.playing = true;
		self.looping = looping;
	}

	public final static void draw(final AnimationPlayer self,
			final Graphics graphics, final int dx, final int dy) {
		drawFrame(self, graphics, dx, dy, true);
	}

	public final static void drawFrame(final AnimationPlayer self,
			final Graphics graphics, final int dx, final int dy,
			final boolean useAnchor) {
		if (self.sequence == null) {
			return;
		}

		self.sequence.drawFrame(graphics, self.sequenceIndex, self.frameIndex,
				dx, dy, useAnchor);
	}

	public final static void setReversed(final AnimationPlayer self,
			final boolean flag) {
		self.reversed = flag;
	}

	public final static int getSequenceIndex(final AnimationPlayer self) {
		return self.sequenceIndex;
	}

	public final static boolean isPlaying(final AnimationPlayer self) {
		return self.playing;
	}

	public final static void setPlaying(final AnimationPlayer self,
			final boolean playing) {
		self.playing = playing;
	}

}
