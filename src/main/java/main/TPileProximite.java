/*
 * Buffers proximity records and sends them to the server in batches from its own polling thread.
 * Producers call aj, which queues a record and raises the transmettre flag once the queue holds
 * more than taillePile entries. run wakes periodically, sees the flag and calls transmission.
 * transmission drains at most taillePile records into indexed name/value pairs, posts them with
 * the competitor id and removes the sent records from the queue. The lectureEnCours flag makes aj
 * wait while a batch is being read, and stop ends the loop.
 */
package main;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

class TPileProximite extends Thread implements Serializable {

    private static final long serialVersionUID = 5631933761164822524L;

	/**
	 * Pending records; adds and batch extraction both lock on this list.
	 */
	ArrayList<Proximite> pile = new ArrayList<>();

    int id_concurrents;

    MegaImporter megaImporter;

    TPileProximite(MegaImporter megaImporter, int id_concurrents) {
        this.megaImporter = megaImporter;
        this.id_concurrents = id_concurrents;
    }

    /**
     * Batch size shared by all instances: transmission sends at most this many records, and aj
     * asks for a send only when the queue exceeds it, e.g. at the sixth queued record with the
     * value 5.
     */
    static int taillePile = 5;

    boolean transmettre = false;

    boolean stop = false;

    /**
     * Reference total for the progress message; nothing is printed while it stays at zero.
     */
    int afficher = 0;
    /**
     * Queue size at the last progress message; its large initial value means the first batch sent
     * after afficher is set normally prints, since the size must differ from it by more than 100.
     */
    int ancienneTaillePile = 100000;

    static DecimalFormat df = new DecimalFormat();

    public void run() {

        df.setMaximumFractionDigits(1);

        // The sleep length comes from megaImporter.secondesAttenteRequeteInsert and is passed to
        // Thread.sleep, which reads it as milliseconds. Because transmettre is reset after a
        // single send, records left beyond taillePile wait until another aj call pushes the queue
        // past the limit again.
        while (!stop) {

            if (transmettre) {
                transmission();
                transmettre = false;
            }

            try {
                Thread.sleep(megaImporter.secondesAttenteRequeteInsert);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    public void aj(Proximite pr) {

        // Holds the producer, checking every 100 ms, while transmission is copying a batch out of
        // the queue.
        while (lectureEnCours) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        synchronized (pile) {
            pile.add(pr);
        }

        // Only raises a flag; the send itself happens later on the run thread, not on the caller's
        // thread.
        if (pile.size() > taillePile) {
            transmettre = true;
        }
    }

    boolean transmissionEnCours = false;
    boolean lectureEnCours = false;

    public void transmission() {
        // Re-entry guard: a second call while a send is running returns at once without sending
        // anything.
        if (transmissionEnCours)
            return;

        transmissionEnCours = true;

        ArrayList<String[]> tab = new ArrayList<>();

        ArrayList<Proximite> aSuppr = new ArrayList<>();

        lectureEnCours = true;
        synchronized (pile) {
        Iterator<Proximite> it = pile.iterator();
        // Indices start at 1, so the first record yields keys "1idMonProduit", "1p1" to "1p15" and
        // "1prox1" to "1prox15": 31 pairs per record, up to 155 pairs for a batch of 5.
        for (int i = 1; i <= taillePile && it.hasNext(); i++) {
            Proximite pr = it.next();
            tab.add(new String[] {i + "idMonProduit", pr.idProduit + ""});
            tab.add(new String[] {i + "p1", pr.p1});
            tab.add(new String[] {i + "p2", pr.p2});
            tab.add(new String[] {i + "p3", pr.p3});
            tab.add(new String[] {i + "p4", pr.p4});
            tab.add(new String[] {i + "p5", pr.p5});
            tab.add(new String[] {i + "p6", pr.p6});
            tab.add(new String[] {i + "p7", pr.p7});
            tab.add(new String[] {i + "p8", pr.p8});
            tab.add(new String[] {i + "p9", pr.p9});
            tab.add(new String[] {i + "p10", pr.p10});
            tab.add(new String[] {i + "p11", pr.p11});
            tab.add(new String[] {i + "p12", pr.p12});
            tab.add(new String[] {i + "p13", pr.p13});
            tab.add(new String[] {i + "p14", pr.p14});
            tab.add(new String[] {i + "p15", pr.p15});
            tab.add(new String[] {i + "prox1", pr.prox1 + ""});
            tab.add(new String[] {i + "prox2", pr.prox2 + ""});
            tab.add(new String[] {i + "prox3", pr.prox3 + ""});
            tab.add(new String[] {i + "prox4", pr.prox4 + ""});
            tab.add(new String[] {i + "prox5", pr.prox5 + ""});
            tab.add(new String[] {i + "prox6", pr.prox6 + ""});
            tab.add(new String[] {i + "prox7", pr.prox7 + ""});
            tab.add(new String[] {i + "prox8", pr.prox8 + ""});
            tab.add(new String[] {i + "prox9", pr.prox9 + ""});
            tab.add(new String[] {i + "prox10", pr.prox10 + ""});
            tab.add(new String[] {i + "prox11", pr.prox11 + ""});
            tab.add(new String[] {i + "prox12", pr.prox12 + ""});
            tab.add(new String[] {i + "prox13", pr.prox13 + ""});
            tab.add(new String[] {i + "prox14", pr.prox14 + ""});
            tab.add(new String[] {i + "prox15", pr.prox15 + ""});

            aSuppr.add(pr);
        }
        // Sent records are removed in a second pass, after iteration, because removing from pile
        // while its iterator is active would throw ConcurrentModificationException.
        Iterator<Proximite> it2 = aSuppr.iterator();
        while (it2.hasNext()) {
            Proximite pr = it2.next();
            pile.remove(pr);
        }
        }
        lectureEnCours = false;

        // These two pairs are appended even when no record was taken, so a call with an empty
        // queue still posts them.
        tab.add(new String[] {"id_concurrents", id_concurrents + ""});
        tab.add(new String[] {"setProximite", "1"});

        // The list becomes an n-by-2 array of name/value pairs for the post to megaImporter.lien.
        Fc.post(megaImporter, megaImporter.lien, tab.toArray(new String[tab.size()][2]), true, false, null, false,
                0);

        if (megaImporter != null && megaImporter.script != null && megaImporter.script.crawl != null)
            megaImporter.script.crawl.nbCommandeExecute += aSuppr.size();

        // Reports the share still queued relative to afficher, with one decimal, at most once per
        // change of more than 100 entries; e.g. afficher 2000 with 500 records left prints "25%".
        if (afficher > 0 && Math.abs(ancienneTaillePile - pile.size()) > 100) {
            megaImporter.console(df.format((float) (100 * pile.size()) / afficher) + "%   --   "
                    + Fc.aujourdhui("dd/MM/yyyy HH:mm:ss"));
            ancienneTaillePile = pile.size();
        }
        transmissionEnCours = false;
    }

}
