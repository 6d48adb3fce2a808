package i2m.grafico;

public class Curva {
}
