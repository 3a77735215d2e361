/*
 * Parses an animation scene table from a stream and hands out per-node animators. load fills a
 * list of AnimationData entries and a node table; each row of the table names an entry and carries
 * a node name and two linked indexes. indexOf finds a row by name, and instantiate builds a
 * SequenceAnimator from that row's entry and a scene Node. The getLinked methods read the row's
 * other two values. load must run first, since the other methods read the arrays it creates.
 */
import java.io.InputStream;

import javax.microedition.m3g.Node;

public final class SceneData {

	private String[] names;

	private AnimationData[] meshes;

	private short[][] nodeTable;

	/**
	 * Everything is parsed from the whole stream, read up front.
	 * The format is 16-bit little-endian values with 1-byte name characters. Any exception stops
	 * parsing quietly and leaves the fields partly filled.
	 */
	public final void load(final InputStream inputStream) {
		try {
			final byte[] buffer = GameCanvas.readAll(inputStream);
			int bufferPos = 0;
			// First section: an entry count, then for each entry a track count. Each track has a
			// name, node id, start, end and a count of start/end pairs, which are stored
			// interleaved.
			short totalMeshes = (short) (buffer[bufferPos++] & 0xFF | (buffer[bufferPos++] & 0xFF) << 8);
			meshes = new AnimationData[totalMeshes];
			for (int i = 0; i < totalMeshes; i++) {
				short meshCount = (short) (buffer[bufferPos++] & 0xFF | (buffer[bufferPos++] & 0xFF) << 8);
				meshes[i] = new AnimationData(meshCount);
				meshes[i].trackNames = new String[meshCount];
				meshes[i].nodeIds = new short[meshCount];
				meshes[i].starts = new short[meshCount];
				meshes[i].ends = new short[meshCount];
				meshes[i].rangeStarts = new short[meshCount][];
				meshes[i].rangeEnds = new short[meshCount][];
				for (int j = 0; j < meshCount; j++) {
					short nameLen = (short) (buffer[bufferPos++] & 0xFF | (buffer[bufferPos++] & 0xFF) << 8);
					// A zero length leaves the name null.
					if (nameLen > 0) {
						char[] nameBuf = new char[nameLen];
						for (int k = 0; k < nameLen; k++) {
							nameBuf[k] = (char) (buffer[bufferPos++] & 0xFF);
						}
						meshes[i].trackNames[j] = new String(nameBuf);
					}

					meshes[i].nodeIds[j] = (short) (buffer[bufferPos++] & 0xFF | (buffer[bufferPos++] & 0xFF) << 8);
					meshes[i].starts[j] = (short) (buffer[bufferPos++] & 0xFF | (buffer[bufferPos++] & 0xFF) << 8);
					meshes[i].ends[j] = (short) (buffer[bufferPos++] & 0xFF | (buffer[bufferPos++] & 0xFF) << 8);
					short frameCount = (short) (buffer[bufferPos++] & 0xFF | (buffer[bufferPos++] & 0xFF) << 8);
					// The range arrays stay null for a track whose pair count is 0 or less.
					if (frameCount > 0) {
						meshes[i].rangeStarts[j] = new short[frameCount];
						meshes[i].rangeEnds[j] = new short[frameCount];
						for (int k = 0; k < frameCount; k++) {
							meshes[i].rangeStarts[j][k] = (short) (buffer[bufferPos++] & 0xFF | (buffer[bufferPos++] & 0xFF) << 8);
							meshes[i].rangeEnds[j][k] = (short) (buffer[bufferPos++] & 0xFF | (buffer[bufferPos++] & 0xFF) << 8);
						}
					}
				}
			}

			// Second section: a row count, then for each row an entry index, a name and the two
			// linked indexes, in that order.
			totalMeshes = (short) (buffer[bufferPos++] & 0xFF | (buffer[bufferPos++] & 0xFF) << 8);
			nodeTable = new short[totalMeshes][3];
			names = new String[totalMeshes];
			for (int i = 0; i < totalMeshes; i++) {
				nodeTable[i][0] = (short) (buffer[bufferPos++] & 0xFF | (buffer[bufferPos++] & 0xFF) << 8);
				short nameLen = (short) (buffer[bufferPos++] & 0xFF | (buffer[bufferPos++] & 0xFF) << 8);
				if (nameLen > 0) {
					char[] nameBuf = new char[nameLen];
					for (int j = 0; j < nameLen; j++) {
						nameBuf[j] = (char) (buffer[bufferPos++] & 0xFF);
					}
					names[i] = new String(nameBuf);
				}

				nodeTable[i][1] = (short) (buffer[bufferPos++] & 0xFF | (buffer[bufferPos++] & 0xFF) << 8);
				nodeTable[i][2] = (short) (buffer[bufferPos++] & 0xFF | (buffer[bufferPos++] & 0xFF) << 8);
			}
		} catch (Exception e) {
		}
	}

	public final SequenceAnimator instantiate(final int i, final Node node) {
		// The row's first value picks the AnimationData entry, so several rows may share one
		// entry.
		final short meshIndex = nodeTable[i][0];
		return new SequenceAnimator(meshes[meshIndex], node);
	}

	public final int indexOf(final String name) {
		// A row with a null name never matches, since equals returns false for null.
		for (int i = 0; i < names.length; i++) {
			if (name.equals(names[i])) {
				return i;
			}
		}
		return -1;
	}

	public final short getLinkedIndexA(final int i) {
		return nodeTable[i][1];
	}

	public final short getLinkedIndexB(final int i) {
		return nodeTable[i][2];
	}

}
