/*
 * Serializable holder for nom, pass, idEmploye and a moni flag that defaults to true.
 */
package main;

import java.io.Serializable;

class EmployeIdiaTech implements Serializable {
	String nom;
	String pass;
	boolean moni = true;
	int idEmploye;
}
