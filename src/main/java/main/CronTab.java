package main;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Planificateur local : une fois par minute, lance les Programme actifs qui correspondent à
 * l'heure courante. Démarré par son constructeur, il ne tourne que tant que l'outil est ouvert.
 */
class CronTab extends Thread
{
	ArrayList<Programme> mesCrons=new ArrayList<Programme>();
	volatile boolean stop=false;
	private LocalDateTime derniereMinute=null;

	CronTab()
	{
		// As a daemon, the scheduler never keeps the JVM alive once the tool closes.
		setDaemon(true);
		start();
	}

	public void run()
	{
		while(!stop)
		{
			try
			{
				// Ticks every 5 seconds, so each minute is seen several times; verifier keeps only
				// the first tick of a minute.
				Thread.sleep(5000);
				// Nothing runs while a cloud manager exists.
				if(!stop && GestionnaireCloud.gestionnaireCloud==null)verifier(LocalDateTime.now());
			}
			catch(Throwable e){e.printStackTrace();}
		}
	}

	/**
	 * Minute, heure, jour du mois, jour de la semaine (1 = lundi … 7 = dimanche) et mois doivent
	 * tous correspondre.
	 */
	static boolean correspond(Programme p,LocalDateTime t)
	{
		return Programme.contains(t.getMinute(),p.minutes) && Programme.contains(t.getHour(),p.heures)
				&& Programme.contains(t.getDayOfMonth(),p.joursDuMois) && Programme.contains(t.getDayOfWeek().getValue(),p.joursDeSemaine)
				&& Programme.contains(t.getMonthValue(),p.mois);
	}

	/**
	 * Lance les programmes dus à cette minute, une seule fois par minute.
	 */
	void verifier(LocalDateTime t)
	{
		LocalDateTime minute=t.truncatedTo(ChronoUnit.MINUTES);
		// A later tick within the same minute returns here without relaunching anything.
		if(minute.equals(derniereMinute))return;
		derniereMinute=minute;
		ArrayList<Programme> programmes;
		// Works on a copy taken under the lock, so mesCrons can be edited while launches are in
		// progress.
		synchronized(mesCrons){programmes=new ArrayList<Programme>(mesCrons);}
		for(Programme p:programmes)
		{
			if(!p.activer || !correspond(p,t))continue;
			Integer iLanceur=p.lanceur==null?null:Lanceur.getILanceur(p.lanceur);
			// Built exactly as lancer receives them, so enCours can match running threads with
			// Arrays.equals. For example, launcher index 3 with options "x" gives
			// "setLanceur=3,x".
			String[] args={p.lienConnexion,(iLanceur!=null?"setLanceur="+iLanceur+",":"")+(p.options==null?"":p.options)};
			if(p.nePasLancerSiDejaEnCours && enCours(args))continue;
			String nom=p.lanceur!=null?p.lanceur.name:p.lienConnexion;
			System.out.println(Tr.t("Lancement de la tâche ")+nom+" -- "+minute);
			lancer(args,nom);
		}
	}

	static boolean enCours(String[] args)
	{
		synchronized(Lanceur.threadsMegaImporter)
		{
			for(ThreadMegaImporter th:Lanceur.threadsMegaImporter)
			{
				// La console peut rester ouverte après la fin : seul le crawl compte.
				if(Arrays.equals(th.arguments,args) && (th.isAlive() || th.megaImporter!=null && th.megaImporter.script!=null && !th.megaImporter.script.finThread))return true;
			}
		}
		return false;
	}

	void lancer(String[] args,String nom)
	{
		Lanceur.lancerMainMegaImporter(args,null,nom,null);
	}
}
