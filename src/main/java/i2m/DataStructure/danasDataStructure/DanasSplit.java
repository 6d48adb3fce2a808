package i2m.DataStructure.danasDataStructure;

/**
 * A split of a lap. Only the return type of DanasDataStructure.getBestSplit, which gives null:
 * the split times themselves are kept by DanasLap.
 */
public class DanasSplit {
}
