package i2m.DataStructure.danasDataStructure;

public class DanasGenericDataIterator implements Iterable<Double>, java.util.Iterator<Double> {
}
