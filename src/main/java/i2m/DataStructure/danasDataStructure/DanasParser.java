package i2m.DataStructure.danasDataStructure;

public class DanasParser {
}
