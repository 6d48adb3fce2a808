package i2m.grafico;

public class CurvaIstogramma {
}
