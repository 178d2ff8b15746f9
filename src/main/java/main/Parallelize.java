package main;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Rewrites a script line by line, adding def to variables assigned for the first time and adding
 * synchronize before some calls.
 */
class Parallelize 
{
	/** Ajoute le mot clef def aux variables affectées sans déclaration dans le script **/
     
	public static String paralleliser(String file) 
	{
		StringBuilder sb = new StringBuilder();
		LinkedList<String> varDeclaree=new LinkedList<String>();
		try 
		{
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			int i = 0;
			int longVariable = 0;
			int longueur = 0;
			while ((line = br.readLine()) != null) 
			{
				longVariable = 0;
				if(line.length()!=0)
				{
					// Splitting on "" gives one string per character, so mots[i] is the character
					// at i.
					String[] mots = line.split("");
					for (i = 0; i < mots.length; i++)
					{
						// An existing def records the name left of the first "=" as declared, and
						// the line is left unchanged.
						if((i+4)<(line.length()) && (line.substring(i,i+4).equals("def ")))
						{
							//Ignorer mot clef def
							String[] morceaux=line.substring(i+4, line.length()).split("=");
							if(morceaux.length>1){
								varDeclaree.add(morceaux[0].replaceAll(" ", ""));
							}
							break;
						}
						else if (mots[i].equals("{") || mots[i].equals("(")) break;
						else if(mots[i].equals("+")) break;
						else if(!mots[i].equals(" ") & !mots[i].equals("=")) longVariable++;
						else if (mots[i].equals("="))
						{
							longueur = i; //Indice du =
							// Everything before "=", so "x = 1" and "x=1" both give "x". Only a plain
							// name is declared: "map.k = 3" or "list[0] = 1" are left as they are.
							String argument =line.substring(0, longueur).trim();
							if (argument.matches("[A-Za-z_$][\\w$]*") && !faitParti(varDeclaree,argument))
							{
								varDeclaree.add(argument);
								// def goes after the indentation, right before the name.
								line=line.replaceFirst("^\\s*", "$0def ");
							}
							break;
						}
					}
				}
				line=addSynchronize(line);

				sb.append(line);
				sb.append("\n");
			}
		} 
		catch (IOException e) 
		{
			// On a read error, the lines processed so far are still returned.
			System.out.println("Erreur");
			e.printStackTrace();
		}

		String resultat = sb.toString();
		return (resultat);
	}

	public static boolean faitParti(LinkedList<String> liste, String content)
	{
		Iterator<String> iterator = liste.iterator();
		while(iterator.hasNext())
		{
			if(iterator.next().equals(content))
			{
				return true;
			}
		}
		return false;
	}

	public static String addSynchronize(String line)
	{
		/* Ajoute le mot clef synchronize devant certaines méthodes appelées dans le script. */ 
		// Calls already prefixed are left alone, so a parallelized script can be run through again.
		line=line.replaceAll("(?<!synchronize )getCategories", "synchronize getCategories");
		line=line.replaceAll("(?<!synchronize )getManufacturer", "synchronize getManufacturer");
		line=line.replaceAll("(?<!synchronize )getCategoryIn", "synchronize getCategoryIn");
		return line;
	}

	public static void main(String args[])
	{
		System.out.println(paralleliser("lib/exempleCodeNonParallele"));
	}

}
