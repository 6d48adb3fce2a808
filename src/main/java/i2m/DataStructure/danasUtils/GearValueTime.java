package i2m.DataStructure.danasUtils;

public class GearValueTime {
}
