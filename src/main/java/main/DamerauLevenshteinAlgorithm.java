package main;

/**
 * Distance d'édition pondérée avec échange de deux lettres voisines (alignement optimal de
 * chaînes) : chaque suppression, insertion, remplacement et échange a son coût.
 */
class DamerauLevenshteinAlgorithm {

	private final int coutSuppression, coutInsertion, coutRemplacement, coutEchange;

	/**
	 * Un échange doit coûter au moins autant que la moitié d'une suppression suivie d'une insertion.
	 */
	DamerauLevenshteinAlgorithm(int coutSuppression, int coutInsertion, int coutRemplacement, int coutEchange) {
		// Rejects a swap cheaper than half a delete plus an insert. For example, deletion 2,
		// insertion 2 and swap 1 throws, because 2 < 4.
		if (2 * coutEchange < coutInsertion + coutSuppression)
			throw new IllegalArgumentException("Unsupported cost assignment");
		this.coutSuppression = coutSuppression;
		this.coutInsertion = coutInsertion;
		this.coutRemplacement = coutRemplacement;
		this.coutEchange = coutEchange;
	}

	/**
	 * @return le coût minimal pour passer de source à cible
	 */
	int execute(String source, String cible) {
		// A null source or target throws NullPointerException.
		int n = source.length(), m = cible.length();
		int[][] d = new int[n + 1][m + 1];
		for (int i = 1; i <= n; i++) d[i][0] = i * coutSuppression;
		for (int j = 1; j <= m; j++) d[0][j] = j * coutInsertion;
		for (int i = 1; i <= n; i++) {
			for (int j = 1; j <= m; j++) {
				int cout = d[i - 1][j - 1] + (source.charAt(i - 1) == cible.charAt(j - 1) ? 0 : coutRemplacement);
				cout = Math.min(cout, d[i - 1][j] + coutSuppression);
				cout = Math.min(cout, d[i][j - 1] + coutInsertion);
				// Only two adjacent characters are swapped, taken from d[i-2][j-2]. With all costs
				// at 1, "ab" to "ba" costs 1, not 2.
				if (i > 1 && j > 1 && source.charAt(i - 1) == cible.charAt(j - 2) && source.charAt(i - 2) == cible.charAt(j - 1))
					cout = Math.min(cout, d[i - 2][j - 2] + coutEchange);
				d[i][j] = cout;
			}
		}
		return d[n][m];
	}
}
