/*
 * Polls the chat service every five seconds and, when a reply announces a call, asks the user
 * whether to take it. Taking it opens the chat page in the default browser and notifies the
 * service with the call key. Refusing or closing the dialog stores the key so that the same call
 * is not offered again.
 */
package main;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

class ThreadChat extends Thread {

    /**
     * Static, so setting it ends the loop of every ThreadChat at its next check.
     */
    static boolean stop = false;

    /**
     * Keys of declined calls, shared by all instances and kept for the life of the process.
     */
    static ArrayList<String> chatIgnores = new ArrayList<String>();

    public void run() {

        while (!stop) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            String retour = Fc.url("https://chat.vendor.example/chat/?isCommunication=1", 0);
            if (retour != null && retour.contains("APPEL_")) {
                // The key is the reply with every "APPEL_" removed, e.g. "APPEL_abc" becomes
                // "abc".
                String cle = retour.replace("APPEL_", "");

                if (!chatIgnores.contains(cle)) {

                    int n = 0;
                    String[] choix = {Tr.t("Prendre en charge l'appel sur le chat"),
                            Tr.t("Ignorer et laisser quelqu'un d'autre répondre")};
                    synchronized (Developpeur.verrouBoitesDialogue) {// évite que plusieurs boites de dialogue s'ouvrent en même temps
                        n = JOptionPane
                                .showOptionDialog(
                                        null, Tr
                                                .t("Un client appelle idIA Tech sur le Chat multilingue"),
                                        Tr.t("Appel sur le chat"), JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE, null, choix, choix[0]);
                    }

                    // Index 0 is the first button, taking the call; any other result, including -1
                    // when the dialog is closed, goes to the ignore branch.
                    if (n == 0) {

                        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                            try {
                                Desktop.getDesktop().browse(new URI("https://chat.vendor.example/chat/"));
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            } catch (URISyntaxException e1) {
                                e1.printStackTrace();
                            }
                        } // vérifie si notre plateforme le support
                        Fc.url("https://chat.vendor.example/chat/?priseEnCharge=" + cle, 0);
                    } else {
                        chatIgnores.add(cle);
                    }
                }
            }

        }
    }
}
