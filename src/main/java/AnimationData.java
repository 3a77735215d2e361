/**
 * One animation set of modelanims.3da, as SceneData fills it and SequenceAnimator plays it: per
 * sequence a first and last frame and the frame windows [rangeStarts, rangeEnds] in which it is
 * active (a punch's hitting frames).
 */
public final class AnimationData
{
	public int sequenceCount;

	public String[] trackNames;

	public short[] nodeIds;

	public short[] starts;

	public short[] ends;

	public short[][] rangeStarts;

	public short[][] rangeEnds;

	/**
	 * Only the sequence count is set here; every array stays null until the scene loader fills it.
	 */
	public AnimationData( int count )
	{
		sequenceCount = count;
	}
}
