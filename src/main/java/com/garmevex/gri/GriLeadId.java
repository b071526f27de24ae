package com.garmevex.gri;

/**
 * Lead identifiers of the GRI input and output. The value is also the lead's bit in the lead
 * availability mask of ControlInfo (1 << value).
 */
public enum GriLeadId
{
  /**
   * The numbers, not the declaration order, give the lead ids and mask bits, so keep them
   * unchanged when reordering.
   */
  GRI_LEADID_UNDEFINED(0, "?"),
  GRI_LEADID_I(1, "I"),
  GRI_LEADID_II(2, "II"),
  GRI_LEADID_III(3, "III"),
  GRI_LEADID_AVR(4, "aVR"),
  GRI_LEADID_AVL(5, "aVL"),
  GRI_LEADID_AVF(6, "aVF"),
  GRI_LEADID_V1(7, "V1"),
  GRI_LEADID_V2(8, "V2"),
  GRI_LEADID_V3(9, "V3"),
  GRI_LEADID_V4(10, "V4"),
  GRI_LEADID_V5(11, "V5"),
  GRI_LEADID_V6(12, "V6"),
  GRI_LEADID_V4R(13, "V4R"),    // paediatric placement: taken in the place of V3
  GRI_LEADID_X(14, "X"),
  GRI_LEADID_Y(15, "Y"),
  GRI_LEADID_Z(16, "Z");

  private final short value;
  private final String label;

  GriLeadId(int value, String label)
  {
    // The highest value, 16, needs bit 16 of the int mask.
    this.value = (short) value;
    this.label = label;
  }

  public short getValue()
  {
    return value;
  }

  public String getLabel()
  {
    return label;
  }

  /**
   * The lead with this label (case ignored), GRI_LEADID_UNDEFINED when none has it.
   */
  public static GriLeadId fromLabel(String label)
  {
    // This searches all 17 constants in turn. The label is trimmed, and a null label throws.
    for (GriLeadId id : values())
      if (id.label.equalsIgnoreCase(label.trim()))
        return id;
    return GRI_LEADID_UNDEFINED;
  }
}
