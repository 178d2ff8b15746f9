/*
 * Chooses a StrategieTraductionRequeteHttpToGrimport for a Requete. Each constructor recognises
 * only its own labels and otherwise leaves the strategy null, which getStrategie then returns.
 */
package main;

class FabriqueStrategieRequeteHttpToGrimport {

	private StrategieTraductionRequeteHttpToGrimport strategie  ;


	public  FabriqueStrategieRequeteHttpToGrimport (Requete requete, boolean temporary, boolean isHeader) {
		// Uses the request's own method as the label, so a POST or GET request yields a strategy
		// here and a PUT request does not.
		this(requete, requete.getMethode(), temporary, isHeader);
	}

	/**
	 * Handles only the label "headerPermanant", and no header flag is passed on.
	 */
	public  FabriqueStrategieRequeteHttpToGrimport (Requete requete, String precision, boolean temporary) {
		if(precision.equals("headerPermanant") ) {
			this.strategie = new StrategieGenerateHeader(requete, temporary); 
		}
	}

	public  FabriqueStrategieRequeteHttpToGrimport (Requete requete, boolean temporary) {
		// Only PUT requests get a strategy through this constructor.
		if(requete.getMethode().equals("PUT") ) {
			this.strategie = new StrategiePut(requete, temporary); 
		}
	}

	public  FabriqueStrategieRequeteHttpToGrimport (Requete requete, String precision, boolean temporary, boolean isHeader) {

		if(precision.equals("POST") ) {
			this.strategie = new StrategiePost(requete, temporary, isHeader); 
		}else if(precision.equals("GET ") || precision.equals("GET")) {
			this.strategie = new StrategieGetPage(requete, temporary, isHeader);	
		}else if(precision.equals("setCookie") ) {
			this.strategie = new StrategieSetCookie(requete, temporary, isHeader);	
		}

	}


	public StrategieTraductionRequeteHttpToGrimport getStrategie() {
		return this.strategie ;
	}	
}
