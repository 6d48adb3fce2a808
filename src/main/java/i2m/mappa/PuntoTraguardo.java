package i2m.mappa;

public class PuntoTraguardo {
}
