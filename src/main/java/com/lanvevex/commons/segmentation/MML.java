package com.lanvevex.commons.segmentation;

import Jama.Matrix;
import Jama.QRDecomposition;

/**
 * A Java implementation of the Minimum Message Length Principle.
 * 
 */
public class MML {

	/**
	 * Computes MML energy of the residuals of a linear fit of the given data. A
	 * single sample yields a large hypothesis energy (1e6).
	 * 
	 * @param data   the samples.
	 * @param lambda weight of the hypothesis energy.
	 * @param mu     weight of the data energy.
	 * @return energies hypothesis, data and weighted total energy.
	 */
	public static Energies compute(Double[] data, double lambda, double mu) {
		int n = data.length;
		Energies en = new Energies();

		double Ai[]; // residuals
		double S, AiAi, xbar, SD2, SD;
		int i;

		// Hypothesis energy for a single sample, where no line can be fitted.
		double ePos = 1000000;

		double K;
		double eNegMin = -Math.log(0.5);

		if (n > 1) {
			/*********************************************************************
			Consider time-series as regression problem in 2D.
			Accordingly, data contains a constant and a linear part.
			Perform regression with QR:
			X=QR, therefore X^{-1}=R^{-1} Q^{-1}=R^{-1} Q^t.
			**********************************************************************/
			double[][] arrayX = new double[n][2];
			double[][] arrayY = new double[n][1];
			for (int index = 0; index < n; index++) {
				arrayX[index][0] = 1;
				// x runs from 1 to n; the residuals below use the same i + 1, so both must change
				// together.
				arrayX[index][1] = index + 1;
				arrayY[index][0] = data[index];
			}
			Matrix x = new Matrix(arrayX);
			Matrix y = new Matrix(arrayY);

			QRDecomposition QR = new QRDecomposition(x);
			Matrix Q = QR.getQ();
			Matrix R = QR.getR();
			// Least-squares fit through QR: lin(0,0) is the intercept, lin(1,0) the slope.
			Matrix lin = R.inverse().times(Q.transpose().times(y));

			S = 0;
			AiAi = 0;
			Ai = new double[n];

			for (i = 0; i < n; i++) {
				Ai[i] = data[i] - lin.get(0, 0) - lin.get(1, 0) * (i + 1);
				S += Ai[i];
				AiAi += (Ai[i] * Ai[i]);
			}

			xbar = S / n;
			SD2 = (AiAi / n) - xbar * xbar; // variance
			SD = Math.sqrt(SD2);
			K = Math.sqrt(2 * Math.PI);

			// Near-constant residuals would make log(SD) and AiAi / SD2 blow up, so a perfect fit
			// costs only eNegMin, which is log 2, about 0.69.
			if (SD <= 1e-10) {
				en.eHyp = eNegMin;
				en.eDat = 0;
			} else {
				en.eHyp = eNegMin + 1.5 * Math.log(n - 1) - 2 * (Math.log(SD));
				en.eDat = n * Math.log(K * SD) + 0.5 * AiAi / SD2 - n * Math.log(0.001);
			}
		} else {
			en.eHyp = ePos;
			en.eDat = 0.0;
		}

		en.eTotal = lambda * en.eHyp + mu * en.eDat;
		return en;
	}
}
