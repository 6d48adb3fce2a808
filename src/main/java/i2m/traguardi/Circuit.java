package i2m.traguardi;

/**
 * A circuit of the circuit library: the finish line and splits that the map exports and imports.
 */
public class Circuit {
}
