package i2m.grafico;

/**
 * Band-limited up-sampling of a logged channel (used for the suspension channels ANALOG2 and
 * ANALOG3): the points between two samples come from the Fourier series of the samples around
 * them, so the curve passes through every sample.
 */
public class Interpolatore {

	/**
	 * A complex number, with the fast Fourier transform the interpolation is built on.
	 */
	public static class Complex {

		/** Samples interpolated from one transform. */
		private static final int CENTRO = 32;
		/** Samples taken on each side of them, so that the ends of the block do not disturb them. */
		private static final int MARGINE = 16;

		private final double re;
		private final double im;

		private Complex(double re, double im) {
			this.re = re;
			this.im = im;
		}

		private Complex piu(Complex b) {
			return new Complex(re + b.re, im + b.im);
		}

		private Complex meno(Complex b) {
			return new Complex(re - b.re, im - b.im);
		}

		private Complex per(Complex b) {
			return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
		}

		/**
		 * Radix-2 transform; the length must be a power of two.
		 */
		private static Complex[] fft(Complex[] x) {
			int n = x.length;
			if (n == 1)
				return new Complex[] { x[0] };
			Complex[] pari = new Complex[n / 2];
			Complex[] dispari = new Complex[n / 2];
			for (int k = 0; k < n / 2; k++) {
				pari[k] = x[2 * k];
				dispari[k] = x[2 * k + 1];
			}
			Complex[] p = fft(pari);
			Complex[] d = fft(dispari);
			Complex[] y = new Complex[n];
			for (int k = 0; k < n / 2; k++) {
				double angolo = -2 * Math.PI * k / n;
				Complex w = new Complex(Math.cos(angolo), Math.sin(angolo)).per(d[k]);
				y[k] = p[k].piu(w);
				y[k + n / 2] = p[k].meno(w);
			}
			return y;
		}

		/**
		 * Returns data.length*fattore points: point i*fattore is sample i and points
		 * i*fattore+1 .. i*fattore+fattore-1 lie between sample i and sample i+1 (after the last
		 * sample they continue its slope). Every point is rounded to decimali decimals. The data is
		 * taken in blocks of 32 samples, each transformed with 16 samples on either side and its
		 * mirror image, so that the series has no jump at the block ends. A NaN sample stays NaN;
		 * for the points around it the last valid sample is used.
		 */
		public static double[] interpola(double[] data, int fattore, int decimali) {
			int n = data.length;
			int f = Math.max(fattore, 1);
			double[] risultato = new double[n * f];
			if (n == 0)
				return risultato;

			double[] pieni = new double[n];
			double ultimo = Double.NaN;
			for (int i = 0; i < n && Double.isNaN(ultimo); i++)
				ultimo = data[i];
			if (Double.isNaN(ultimo)) {
				java.util.Arrays.fill(risultato, Double.NaN);
				return risultato;
			}
			for (int i = 0; i < n; i++) {
				if (!Double.isNaN(data[i]))
					ultimo = data[i];
				pieni[i] = ultimo;
			}

			int lunghezza = CENTRO + 2 * MARGINE;
			int periodo = 2 * lunghezza;
			int armoniche = periodo / 2;
			int punti = CENTRO * f;
			// The positions inside a block are the same for every block.
			double[][] coseni = new double[punti][armoniche + 1];
			double[][] seni = new double[punti][armoniche + 1];
			for (int q = 0; q < punti; q++) {
				double t = MARGINE + q / (double) f;
				for (int k = 0; k <= armoniche; k++) {
					double angolo = 2 * Math.PI * k * t / periodo;
					coseni[q][k] = Math.cos(angolo);
					seni[q][k] = Math.sin(angolo);
				}
			}

			Complex[] finestra = new Complex[periodo];
			for (int inizio = 0; inizio < n; inizio += CENTRO) {
				for (int m = 0; m < lunghezza; m++) {
					Complex c = new Complex(valoreEsteso(pieni, inizio - MARGINE + m), 0);
					finestra[m] = c;
					finestra[periodo - 1 - m] = c;
				}
				Complex[] spettro = fft(finestra);
				for (int q = 0; q < punti && inizio + q / f < n; q++) {
					double somma = spettro[0].re + spettro[armoniche].re * coseni[q][armoniche];
					for (int k = 1; k < armoniche; k++)
						somma += 2 * (spettro[k].re * coseni[q][k] - spettro[k].im * seni[q][k]);
					risultato[inizio * f + q] = arrotonda(somma / periodo, decimali);
				}
			}
			for (int i = 0; i < n; i++)
				risultato[i * f] = arrotonda(data[i], decimali);
			return risultato;
		}

		/**
		 * Sample at any index: outside the data the samples are mirrored through the first and
		 * the last sample (2*x[0]-x[-i] before, 2*x[n-1]-x[2n-2-i] after), which keeps value and
		 * slope at the ends.
		 */
		private static double valoreEsteso(double[] x, int indice) {
			int n = x.length;
			if (indice < 0)
				return 2 * x[0] - x[Math.min(-indice, n - 1)];
			if (indice >= n)
				return 2 * x[n - 1] - x[Math.max(2 * (n - 1) - indice, 0)];
			return x[indice];
		}

		private static double arrotonda(double valore, int decimali) {
			if (decimali < 0 || Double.isNaN(valore) || Double.isInfinite(valore))
				return valore;
			double scala = Math.pow(10, decimali);
			return Math.round(valore * scala) / scala;
		}
	}
}
