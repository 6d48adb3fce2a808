package i2m;

public class SincronizzatoreMappaGraficoVideo {
}
