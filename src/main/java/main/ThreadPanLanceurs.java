/*
 * Background thread whose only work is constructing a new PanLanceurs.
 */
package main;

class ThreadPanLanceurs extends Thread {
	final ActionPanLanceurs parent;
	
ThreadPanLanceurs (ActionPanLanceurs o){
		super();
		parent=o;
	}
public void run() {
	new PanLanceurs();
	super.run();
}
}
