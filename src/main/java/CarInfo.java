// Car data: name, description and stats.
public final class CarInfo {
  public short acceleration;

  public short topSpeed;

  public int handling;

  public short grip;

  public int price;

  public int weight;

  public short braking;

  public short mass;

  public short rank;

  public short power;

  public short torque;

  public short gearCount;

  public short wear;

  public int imageIndex;

  public int modelIndex;

  /**
   * Every slot starts at -1 until assigned, and copy carries the value over unchanged.
   */
  public byte slotA = -1;

  public byte slotB = -1;

  public byte slotC = -1;

  public byte slotD = -1;

  private String name;

  private String description;

  /**
   * Builds a new instance and assigns each field one by one, so numeric changes to the result do
   * not affect this object.
   */
  public final CarInfo copy() {
    CarInfo clone = new CarInfo();
    clone.name = name;
    clone.description = description;
    clone.acceleration = acceleration;
    clone.topSpeed = topSpeed;
    clone.handling = handling;
    clone.grip = grip;
    clone.price = price;
    clone.weight = weight;
    clone.braking = braking;
    clone.mass = mass;
    clone.rank = rank;
    clone.power = power;
    clone.torque = torque;
    clone.gearCount = gearCount;
    clone.wear = wear;
    clone.imageIndex = imageIndex;
    clone.modelIndex = modelIndex;
    clone.slotA = slotA;
    clone.slotB = slotB;
    clone.slotC = slotC;
    clone.slotD = slotD;
    return clone;
  }

  public final String getName() {
    // Name must be set first, as trim runs on the stored value.
    return name.trim();
  }

  public final int getDescriptionLength() {
    // Returns 0 while no description is set, where getDescription would need one to be set.
    return description == null ? 0 : description.length();
  }

  public final String getDescription() {
    return description.trim();
  }

  public final void setName(String value) {
    // Setters trim before storing, so stored text has no leading or trailing whitespace.
    name = value.trim();
  }

  public final void setDescription(String value) {
    description = value.trim();
  }

  public final void setDescription(char[] value) {
    // Converts the whole array before trimming, e.g. {' ','A','B',' '} becomes "AB".
    description = new String(value).trim();
  }
}
