/*
 * Static helpers for text files too large to open whole: each reads its file with a BufferedReader
 * line by line. They cut a file into numbered pieces under fichierSeparer, return its first or
 * last lines, or count lines or regex matches. lireDerniereLigne calls countLines first, so the
 * file is read twice. An IOException is caught inside each method, which then returns whatever it
 * had gathered so far.
 */
package main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GestionFichiers {
	
	/**
	 * Writes consecutive chunks of nbreLignes lines to fichierSeparer/fichierN.txt, N counting
	 * from 1, and returns the files. The directory is created if needed. nbreLignes of zero throws
	 * ArithmeticException on the modulo.
	 */
	public static LinkedList<File> separerFichierLignes(int nbreLignes, String file) {
		int i = 0;
		LinkedList<File> files = new LinkedList<File>();
		new File("fichierSeparer").mkdirs();
		try {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            int lignes = 0;
            while ((line = br.readLine()) != null) {
            	if ((((lignes % nbreLignes == 0)?0:1)|((lignes == 0)?1:0)) != 0) {
            		sb.append(line);
            		sb.append("\n");
				} else {
					String resultat = sb.toString();
					i++;
					String name = "fichierSeparer/fichier" + Integer.toString(i) + ".txt";
					File File1 = new File(name);
					try {
						FileWriter myWriter = new FileWriter(name);
						myWriter.write(resultat);
						myWriter.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					files.add(File1);
					sb.delete(0, sb.length());
					sb.append(line);
	        		sb.append("\n");
				}
            	lignes++;
            }
            // The last chunk is written after the loop, so an empty input still produces one empty
            // fichier1.txt.
            String resultat = sb.toString();
			i++;
			String name = "fichierSeparer/fichier" + Integer.toString(i) + ".txt";
			File File1 = new File(name);
			try {
				FileWriter myWriter = new FileWriter(name);
				myWriter.write(resultat);
				myWriter.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			files.add(File1);
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
		
	}
	
	/**
	 * Cuts the text into chunks of nbreCaractere characters counted across lines; line terminators
	 * are not written, so for example "abcdefghij" with 4 gives fichier1 "abcd", fichier2 "efgh"
	 * and fichierfinal "ij".
	 */
	public static LinkedList<File> separerFichierCaractere(int nbreCaractere, String file) {
		LinkedList<File> resultat = new LinkedList<File>();
		new File("fichierSeparer").mkdirs();
		int numero = 0;
		try {
			int count = 0;
	        StringBuilder sb = new StringBuilder();
	        BufferedReader br = new BufferedReader(new FileReader(file));
	        String line;
	        while ((line = br.readLine()) != null) {
	        	// Splitting on the empty string yields one element per character.
	        	String[] line1 = line.split("");
	           	int longueur = line1.length;
	           	for (int i=0; i<line1.length; i++) {
	           		// With nbreCaractere 0 the very first character writes an empty fichier1.txt,
	           		// after which count never equals 0 again and the rest goes to
	           		// fichierfinal.txt.
	           		if (count != nbreCaractere) {
	           			sb.append(line1[i]);
	           			count++;
	           		} else {
	           			// The file name uses a chunk counter, so every chunk gets its own file.
	           			numero++;
	           			String name = "fichierSeparer/fichier" + Integer.toString(numero) + ".txt";
	    				File File1 = new File(name);
	    				try {
							FileWriter myWriter = new FileWriter(name);
							myWriter.write(sb.toString());
							myWriter.flush();
							myWriter.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						resultat.add(File1);
						sb.delete(0, sb.length());
						// count restarts at 1 because the current character opens the new chunk.
						count = 1;
						sb.append(line1[i]);
	           		}
	           	}
	           	
	         }
	         // The remainder goes to fichierfinal.txt rather than a numbered file, even when it is
	         // empty.
	         String name = "fichierSeparer/fichierfinal.txt";
				File File1 = new File(name);
				try {
					FileWriter myWriter = new FileWriter(name);
					myWriter.write(sb.toString());
					myWriter.flush();
					myWriter.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				resultat.add(File1);
				sb.delete(0, sb.length());
	         
	     } catch (IOException e) {
	         e.printStackTrace();
	     }
	        return resultat;	
		
	}
	


    /**
     * Returns the first nbresLignes lines, each ending in "\n"; it returns null if the file cannot
     * be opened, and an empty string for nbresLignes 0.
     */
    public static String lirePremiereLigne(int nbresLignes, String file) {
        String resultat = null;
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            // on lit jusqu'à atteindre le bon nombre de lignes
            int count = 0;
            while ((line = br.readLine()) != null) {
            	// Reading stops at line nbresLignes+1, so the rest of a large file is never read.
            	if (++count <= nbresLignes) {
            		sb.append(line);
            		sb.append("\n");
				} else {
                	resultat = sb.toString();
                    break;
                }
            }
            // fichier plus court que le nombre de lignes demandé
            if (resultat == null) {
                resultat = sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultat;
    }

    /**
     * Returns the last nbresLignes lines. The file is read twice: once to count its lines.
     */
    public static String lireDerniereLigne(int nbresLignes, String file) {
        StringBuilder sb = new StringBuilder();
        int total = countLines(file);
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            int lignes = 0;
            while ((line = br.readLine()) != null) {
                lignes++;
                if ((total-nbresLignes < lignes)&(lignes <= total)) {
                    sb.append(line);
                    sb.append("\n");
                }
            }  
        } catch (IOException e) {
            e.printStackTrace();
        }
        String resultat = sb.toString();
        return resultat;
    }

    /**
     * Counts matches within each line only, so a match spanning a line break is not found.
     */
    public static int countOccurence(String file, String regex) {
        int count = 0;
        try{
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                // The pattern is compiled again for every line.
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(line);
                while (m.find()) count++;
            }
        } catch(IOException e){
            e.getStackTrace();
        }
        return count;
    }

    /**
     * Returns 0, not an error, when the file cannot be opened, so lireDerniereLigne then returns
     * an empty string.
     */
    public static int countLines(String file) {
        int count = 0;
        try{
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                count++;
            }
        } catch(IOException e){
            e.getStackTrace();
        }
        return count;
    }
    
    /**
     * Splits lib/diagtest.txt into pieces of 5000000 lines.
     */
    public static void main(String arg[]){
    	separerFichierLignes(5000000, "lib/diagtest.txt");
    }
}
