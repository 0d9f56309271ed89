package edu.evrenia.cs.scoreFuncs;

/**
 * The Gaussian expectation-based scan statistic over a relaxed node set y in [0,1]^n, negated so
 * that it is minimised, plus lambda times the Laplacian term y'Ly. With A_i = x_i*mu_i/sigma_i^2
 * and B_i = mu_i^2/sigma_i^2: f(y) = -(y.A - y.B)^2 / (2 y.B) + lambda * y'Ly.
 */
public class GaussianStatLaplacian {
	public final double[] A;
	public final double[] B;
	private final double lambda;
	/* the non-zero entries of the Laplacian, row by row */
	private final int[][] lapIndex;
	private final double[][] lapValue;

	public GaussianStatLaplacian(double[] mu, double[] x, double[] sigma, double[][] laplacianMat, double lambda) {
		int n = x.length;
		this.A = new double[n];
		this.B = new double[n];
		this.lambda = lambda;
		for(int i = 0; i < n; i++) {
			// Example: x=4, mu=2, sigma=1 gives A=8 and B=4.
			A[i] = x[i] * mu[i] / (sigma[i] * sigma[i]);
			B[i] = mu[i] * mu[i] / (sigma[i] * sigma[i]);
		}
		lapIndex = new int[n][];
		lapValue = new double[n][];
		for(int i = 0; i < n; i++) {
			int count = 0;
			for(double value : laplacianMat[i]) {
				// Counting first sizes each row exactly. The dense matrix is scanned twice, n^2
				// each time.
				if(value != 0)count++;
			}
			lapIndex[i] = new int[count];
			lapValue[i] = new double[count];
			count = 0;
			for(int j = 0; j < n; j++) {
				if(laplacianMat[i][j] != 0) {
					lapIndex[i][count] = j;
					lapValue[i][count++] = laplacianMat[i][j];
				}
			}
		}
	}

	public double getFuncValue(double[] y) {
		double yA = 0, yB = 0, yLy = 0;
		for(int i = 0; i < y.length; i++) {
			yA += y[i] * A[i];
			yB += y[i] * B[i];
			for(int k = 0; k < lapIndex[i].length; k++)yLy += y[i] * lapValue[i][k] * y[lapIndex[i][k]];
		}
		// An empty y makes y.B zero, and the value is NaN.
		return -(yA - yB) * (yA - yB) / (2 * yB) + lambda * yLy;
	}

	public double[] getGradient(double[] y) {
		double yA = 0, yB = 0;
		for(int i = 0; i < y.length; i++) {
			yA += y[i] * A[i];
			yB += y[i] * B[i];
		}
		double[] gradient = new double[y.length];
		for(int i = 0; i < y.length; i++) {
			// += because earlier rows may already have added their Laplacian share to gradient[i].
			gradient[i] += -(yA - yB) * (A[i] - B[i]) / yB + (yA - yB) * (yA - yB) * B[i] / (2 * yB * yB);
			/* d(y'Ly)/dy = (L + L')y */
			for(int k = 0; k < lapIndex[i].length; k++) {
				gradient[i] += lambda * lapValue[i][k] * y[lapIndex[i][k]];
				// For a symmetric L the two lines add 2Ly.
				gradient[lapIndex[i][k]] += lambda * lapValue[i][k] * y[i];
			}
		}
		return gradient;
	}
}
