/*
 * Holds a player's progress and a custom fighter's stats, and persists them as one record in the
 * MIDP RecordStore "gamedata". The constructor allocates the arrays and then resets every field
 * through initDefaults. setup configures a fighter, and applyTo or getFighter copy it into a
 * CarInfo. save and load handle the same fields in exactly the same order, so a field added to one
 * must go to the same position in the other. When no store exists yet, load creates a fresh one
 * through newGame and save.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SaveData
{

	public int[][] stats;

	public int gold;

	public int ammo;

	public int medals;

	public int shields;

	public int potions;

	public int score;

	public int attack;

	public int defense;

	public int speed;

	public int luck;

	public int stamina;

	public int exp;

	public int gems;

	public int rank;

	public int slots;

	public int startX;

	public int startY;

	public int endX;

	public int endY;

	public boolean configured;

	public int selected;

	public boolean moving;

	public boolean ready;

	public char[] playerName;

	public boolean attacking;

	public int difficulty;

	public boolean rankedMode;

	public boolean defenseMode;

	public boolean soundOn;

	public boolean freeMode;

	public boolean[] flags;

	public int lastChoice;

	public int currencyStyle;

	public boolean active = false;

	public boolean enabled = true;

	public boolean unlocked = false;

	public int levelIndex = -1;

	public int stageIndex = -1;

	public int lastAction;

	public boolean newRecord = false;

	public int roundIndex = -1;

	/**
	 * The arrays must exist before initDefaults runs, since it writes into stats, playerName and
	 * flags without allocating them.
	 */
	public SaveData()
	{
		lastChoice = -1;
		lastAction = -1;
		startX = -1;
		startY = -1;
		endX = -1;
		endY = -1;
		ready = true;
		selected = -1;
		playerName = new char[10];
		stats = new int[6][3];
		slots = 10;
		flags = new boolean[32];
		lastChoice = -1;
		initDefaults();
	}

	/**
	 * Copies the five stats (narrowed to short, except handling) and the four slot values
	 * (narrowed to byte) into an existing CarInfo; the remaining fields get fixed values. Returns
	 * false and leaves info untouched until setup or a loaded save has set configured.
	 */
	public final boolean applyTo(CarInfo info)
	{
		if (!configured)
		{
			return false;
		}
		info.setName("");
		info.setDescription(playerName);
		info.topSpeed = (short) attack;
		info.handling = defense;
		info.grip = (short) speed;
		info.acceleration = (short) luck;
		info.braking = (short) stamina;
		info.weight = 229376;
		info.price = 163840;
		info.mass = 50;
		info.rank = 50;
		info.power = 50;
		info.torque = 250;
		info.wear = 50;
		info.imageIndex = 163840;
		info.modelIndex = 327680;
		info.slotA = (byte) startX;
		info.slotB = (byte) startY;
		info.slotC = (byte) endX;
		info.slotD = (byte) endY;
		return true;
	}

	/**
	 * Always returns a new CarInfo: the configured branch fills it as applyTo does, and otherwise
	 * the fixed values below are used.
	 */
	public final CarInfo getFighter()
	{
		CarInfo info = new CarInfo();
		if (configured)
		{
			info.setName("");
			info.setDescription(playerName);
			info.topSpeed = (short) attack;
			info.handling = defense;
			info.grip = (short) speed;
			info.acceleration = (short) luck;
			info.braking = (short) stamina;
			info.weight = 229376;
			info.price = 163840;
			info.mass = 50;
			info.rank = 50;
			info.power = 50;
			info.torque = 250;
			info.wear = 50;
			info.imageIndex = 163840;
			info.modelIndex = 327680;
			info.slotA = (byte) startX;
			info.slotB = (byte) startY;
			info.slotC = (byte) endX;
			info.slotD = (byte) endY;
		}
		else
		{
			// defaults used when no configuration has been set up
			info.setName("");
			info.setDescription("aaa");
			info.topSpeed = 30;
			info.handling = 30;
			info.grip = 30;
			info.acceleration = 30;
			info.braking = 30;
			info.weight = 196608;
			info.price = 150733;
			info.mass = 50;
			info.rank = 50;
			info.power = 50;
			info.torque = 250;
			info.wear = 50;
			info.imageIndex = 163840;
			info.modelIndex = 327680;
			info.slotA = 3;
			info.slotB = 5;
			info.slotC = 0;
			info.slotD = 3;
		}
		return info;
	}

	/**
	 * Parameter order differs from the fields: luck comes before stamina and speed comes last.
	 * slotA to slotD go to startX, startY, endX and endY, and limit becomes rank. Score starts at
	 * 1000, and every counter, flag and turn state is cleared. playerName, slots, soundOn and the
	 * level, stage and round indices are kept.
	 */
	public final void setup(int atk, int def, int lck, int stm, int spd, int slotA, int slotB, int slotC, int slotD, int limit)
	{
		attack = atk;
		defense = def;
		speed = spd;
		luck = lck;
		stamina = stm;
		exp = 0;
		gems = 0;
		rank = limit;
		score = 1000;
		startX = slotA;
		startY = slotB;
		endX = slotC;
		endY = slotD;
		moving = false;
		attacking = false;
		selected = -1;
		for (int i = 0; i < stats.length; i++)
		{
			for (int j = 0; j < stats[i].length; j++)
			{
				stats[i][j] = 0;
			}
		}
		gold = 0;
		ammo = 0;
		medals = 0;
		shields = 0;
		potions = 0;
		configured = true;
		ready = true;
		difficulty = 2;
		rankedMode = false;
		defenseMode = false;
		freeMode = false;
		lastAction = -1;
		for (int i = 0; i < 32; i++)
		{
			flags[i] = false;
		}
	}

	/**
	 * Caps each stat at 100 after adding, e.g. attack 95 plus 10 gives 100. There is no lower
	 * bound, so negative bonuses can take a stat below 0.
	 */
	public final void addBonus(int atk, int def, int lck, int stm, int spd)
	{
		attack += atk;
		if (attack > 100)
		{
			attack = 100;
		}
		defense += def;
		if (defense > 100)
		{
			defense = 100;
		}
		speed += spd;
		if (speed > 100)
		{
			speed = 100;
		}
		luck += lck;
		if (luck > 100)
		{
			luck = 100;
		}
		stamina += stm;
		if (stamina > 100)
		{
			stamina = 100;
		}
	}

	/**
	 * table must be at least 6 by 3; each cell is added to the matching stats cell.
	 */
	public final void addStatTable(int[][] table)
	{
		for (int i = 0; i < 6; i++)
		{
			for (int j = 0; j < 3; j++)
			{
				stats[i][j] += table[i][j];
			}
		}
	}

	/**
	 * Resets progress, then calls setup to build a fighter with all five stats at 27, all slots at
	 * 0 and rank 999.
	 */
	public final void newGame()
	{
		soundOn = true;
		enabled = true;
		unlocked = false;
		lastChoice = -1;
		levelIndex = -1;
		stageIndex = -1;
		roundIndex = -1;
		for (int i = 0; i < 6; i++)
		{
			for (int j = 0; j < 3; j++)
			{
				stats[i][j] = 0;
			}
		}
		gold = 0;
		ammo = 0;
		setup(27, 27, 27, 27, 27, 0, 0, 0, 0, 999);
		// Only the first five chars are overwritten; the remaining playerName entries keep what
		// they held, which after initDefaults is '\0'.
		char[] name = new char[] { 'B', 'r', 'u', 'n', 'o' };
		for (int i = 0; i < name.length; i++)
		{
			playerName[i] = name[i];
		}
	}

	public final void addScore(int points)
	{
		// Caps the total at 999999999, so 999999990 plus 20 stays at 999999999.
		score += points;
		if (score > 999999999)
		{
			score = 999999999;
		}
	}

	public final void save()
	{
		newRecord = false;
		DataOutputStream dos = null;
		ByteArrayOutputStream out = null;
		RecordStore store = null;
		out = new ByteArrayOutputStream();
		dos = new DataOutputStream(out);
		try
		{
			// With 6 by 3 stats, 32 flags and a 10-char name, the record is 234 bytes: 42 one-byte
			// booleans, 43 four-byte ints and 10 two-byte chars. lastChoice, active and newRecord
			// are not written.
			dos.writeBoolean(enabled);
			dos.writeBoolean(unlocked);
			dos.writeInt(levelIndex);
			dos.writeInt(stageIndex);
			dos.writeInt(roundIndex);
			for (int i = 0; i < stats.length; i++)
			{
				for (int j = 0; j < stats[i].length; j++)
				{
					dos.writeInt(stats[i][j]);
				}
			}
			dos.writeInt(gold);
			dos.writeInt(ammo);
			dos.writeInt(medals);
			dos.writeInt(shields);
			dos.writeInt(potions);
			for (int i = 0; i < flags.length; i++)
			{
				dos.writeBoolean(flags[i]);
			}
			dos.writeInt(score);
			dos.writeInt(attack);
			dos.writeInt(defense);
			dos.writeInt(speed);
			dos.writeInt(luck);
			dos.writeInt(stamina);
			dos.writeInt(exp);
			dos.writeInt(gems);
			dos.writeInt(rank);
			dos.writeInt(slots);
			for (int i = 0; i < playerName.length; i++)
			{
				dos.writeChar(playerName[i]);
			}
			dos.writeInt(startX);
			dos.writeInt(startY);
			dos.writeInt(endX);
			dos.writeInt(endY);
			dos.writeInt(selected);
			dos.writeBoolean(moving);
			dos.writeBoolean(attacking);
			dos.writeInt(difficulty);
			dos.writeBoolean(rankedMode);
			dos.writeBoolean(defenseMode);
			dos.writeBoolean(soundOn);
			dos.writeBoolean(freeMode);
			dos.writeInt(lastAction);
			dos.writeBoolean(configured);
			dos.writeBoolean(ready);
			byte[] data = out.toByteArray();
			// RecordStore numbers the first added record 1, so the first save adds it and later
			// saves overwrite it. newRecord tells callers which of the two happened.
			store = RecordStore.openRecordStore("gamedata", true);
			// the whole save lives in record 1
			if (store.getNumRecords() == 0)
			{
				newRecord = true;
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
		}
		catch (Exception e)
		{
		}
		try
		{
			dos.close();
		}
		catch (Exception e)
		{
		}
		try
		{
			out.close();
		}
		catch (Exception e)
		{
		}
		if (store != null)
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
	}

	public final void load()
	{
		newRecord = false;
		RecordStore store = null;
		ByteArrayInputStream in = null;
		DataInputStream dis = null;
		try
		{
			store = RecordStore.openRecordStore("gamedata", false);
			byte[] data = store.getRecord(1);
			in = new ByteArrayInputStream(data);
			dis = new DataInputStream(in);
			// Fields are read in the order save wrote them. If the record is short or unreadable,
			// the generic catch ignores the failure: fields read before it keep their new values
			// and the rest keep their old ones.
			enabled = dis.readBoolean();
			unlocked = dis.readBoolean();
			levelIndex = dis.readInt();
			stageIndex = dis.readInt();
			roundIndex = dis.readInt();
			for (int i = 0; i < stats.length; i++)
			{
				for (int j = 0; j < stats[i].length; j++)
				{
					stats[i][j] = dis.readInt();
				}
			}
			gold = dis.readInt();
			ammo = dis.readInt();
			medals = dis.readInt();
			shields = dis.readInt();
			potions = dis.readInt();
			for (int i = 0; i < flags.length; i++)
			{
				flags[i] = dis.readBoolean();
			}
			score = dis.readInt();
			attack = dis.readInt();
			defense = dis.readInt();
			speed = dis.readInt();
			luck = dis.readInt();
			stamina = dis.readInt();
			exp = dis.readInt();
			gems = dis.readInt();
			rank = dis.readInt();
			slots = dis.readInt();
			for (int i = 0; i < playerName.length; i++)
			{
				playerName[i] = dis.readChar();
			}
			startX = dis.readInt();
			startY = dis.readInt();
			endX = dis.readInt();
			endY = dis.readInt();
			selected = dis.readInt();
			moving = dis.readBoolean();
			attacking = dis.readBoolean();
			difficulty = dis.readInt();
			rankedMode = dis.readBoolean();
			defenseMode = dis.readBoolean();
			soundOn = dis.readBoolean();
			freeMode = dis.readBoolean();
			lastAction = dis.readInt();
			configured = dis.readBoolean();
			ready = dis.readBoolean();
		}
		catch (RecordStoreNotFoundException e)
		{
			// A missing store is treated as a first run: defaults are built and written at once.
			// This save also creates the store and sets newRecord to true.
			newGame();
			save();
		}
		catch (Exception e)
		{
		}
		try
		{
			// dis and in are still null when opening the store failed; the resulting
			// NullPointerException is caught here.
			dis.close();
		}
		catch (Exception e)
		{
		}
		try
		{
			in.close();
		}
		catch (Exception e)
		{
		}
		if (store != null)
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
	}

	public final void clearFlags()
	{
		for (int i = 0; i < 32; i++)
		{
			flags[i] = false;
		}
	}

	/**
	 * index must lie in 0 to 31, since flags has 32 entries; hasBeaten reads the same array under
	 * the same range.
	 */
	public final void setFlag(int index)
	{
		flags[index] = true;
	}

	public final boolean hasBeaten(int index)
	{
		return flags[index];
	}

	/**
	 * Clears only the turn selection state, leaving stats and progress alone.
	 */
	public final void resetSelection()
	{
		moving = false;
		attacking = false;
		lastAction = -1;
		selected = -1;
	}

	/**
	 * Resets to an unconfigured state with soundOn false, which newGame later turns on. The name
	 * gets a five-letter default padded with '\0'.
	 */
	private void initDefaults()
	{
		gold = 0;
		ammo = 0;
		medals = 0;
		shields = 0;
		potions = 0;
		score = 0;
		attack = 0;
		defense = 0;
		speed = 0;
		luck = 0;
		stamina = 0;
		exp = 0;
		gems = 0;
		rank = 0;
		slots = 10;
		startX = -1;
		startY = -1;
		endX = -1;
		endY = -1;
		configured = false;
		ready = true;
		selected = -1;
		moving = false;
		attacking = false;
		difficulty = 2;
		rankedMode = false;
		defenseMode = false;
		soundOn = false;
		freeMode = false;
		lastChoice = -1;
		lastAction = -1;
		for (int i = 0; i < 6; i++)
		{
			for (int j = 0; j < 3; j++)
			{
				stats[i][j] = 0;
			}
		}
		for (int i = 0; i < 10; i++)
		{
			playerName[i] = '\0';
		}
		playerName[0] = 'B';
		playerName[1] = 'R';
		playerName[2] = 'U';
		playerName[3] = 'N';
		playerName[4] = 'O';
		for (int i = 0; i < 32; i++)
		{
			flags[i] = false;
		}
	}

}
