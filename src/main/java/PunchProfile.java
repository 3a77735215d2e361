/**
 * Holds one punch's settings. setType marks the punch active and fills power, duration and
 * blocking from a type code. setDuration overrides the duration with a floor of 8, isReady is true
 * only when blocking is false, and deactivate clears active. Type 3 and unknown codes set only
 * active and type, keeping power, duration and blocking from earlier calls. getAccuracy is a
 * separate lookup that returns 0 for unknown codes.
 */
public final class PunchProfile {

	public byte type;

	public int duration;

	public int power;

	public boolean blocking;

	public boolean active;

	public byte side;

	public final void setType(final byte type, final short stamina) {
		active = true;
		this.type = type;
		switch (this.type) {
		case 0:
			power = 524288;
			duration = 12;
			blocking = true;
			return;

		case 1:
			power = 524288;
			duration = 12;
			blocking = false;
			return;

		case 2:
		case 7:
		case 9:
		case 10:
		case 11:
			power = 3932160;
			duration = 100;
			blocking = true;

			if ((this.type == 9) || (this.type == 11)) {
				blocking = false;
			}

			return;

		case 4:
		case 6:
		case 12:
			power = 1966080;
			duration = 40;
			blocking = true;
			return;

		case 5:
		case 8:
		case 13:
			power = 1966080;
			duration = 40;
			blocking = false;
			return;

		case 3:
		}
	}

	public final void setDuration(final int n) {
		duration = n;
		if (duration <= 8) {
			duration = 8;
		}
	}

	public static final int getAccuracy(final int n) {
		switch (n) {
		case 0:
		case 1:
			return 0;
		case 2:
			return 52429;
		case 4:
		case 5:
			return 26214;
		case 6:
			return 26214;
		case 7:
			return 52429;
		case 8:
			return 26214;
		case 9:
			return 52429;
		case 10:
			return 52429;
		case 11:
			return 52429;
		case 12:
			return 26214;
		case 13:
			return 26214;
		default:
			return 0;
		}
	}

	public final boolean isReady() {
		if (blocking) {
			return false;
		}
		return true;
	}

	public final void deactivate() {
		active = false;
	}
}
