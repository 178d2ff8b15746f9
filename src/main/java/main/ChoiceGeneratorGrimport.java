package main;

/** 
 * Classe permettant de contenir les variables pour le générateur de code.
 */
class ChoiceGeneratorGrimport {

    /** Despotif de pouvoir savoir si on stock le cookie */
    private boolean cookie = false;

    /** Si check alors post sinon que get */
    private boolean xbody = false;

    private boolean permanant = false;

    /**
     * methodeheader starts true; every other flag starts false.
     */
    private boolean methodeheader = true;

    public ChoiceGeneratorGrimport() {

    }
    public boolean getxbody() {
        return this.xbody;
    }

    public boolean getsetCookie() {
        return this.cookie;
    }

    public boolean getpermanant() {
        return this.permanant;
    }

    public boolean getmethodeheader() {
        return this.methodeheader;
    }

    /**
     * Each setter takes no argument and flips its flag, so two calls restore the previous value.
     */
    public void setxbody() {
        if (this.xbody) {
            this.xbody = false;
        } else {
            this.xbody = true;
        }
    }

    public void setCookie() {

        if (this.cookie) {
            this.cookie = false;
        } else {
            this.cookie = true;
        }
    }
    public void setpermanant() {

        if (this.permanant) {
            this.permanant = false;
        } else {
            this.permanant = true;
        }
    }
    public void setmethodeheader() {

        if (this.methodeheader) {
            this.methodeheader = false;
        } else {
            this.methodeheader = true;
        }
    }
}
