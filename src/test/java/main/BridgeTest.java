/*
 * Starts MegaImporter with the grimportBridge argument in a child JVM whose user.home is a
 * temporary folder, and plays the other side of its pipes. Messages travel as frames: a 4-byte
 * little-endian length followed by that many UTF-8 bytes. A firefox_sending_<token>.json file
 * written under napi_firefox comes out as a frame on the child's stdout, and the frame written
 * back on its stdin lands in firefox_received_<token>.json. Starting a second bridge must make the
 * first one exit with status 0.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

/** Le pont grimportBridge dans un processus à part, l'autre bout du tube joué par le test. */
class BridgeTest {

	/**
	 * Passed to the child as user.home, so its Grimport Crawler folder and its log are created
	 * here and vanish after the test.
	 */
	@TempDir
	Path home;

	/**
	 * Uses the java executable and classpath of the running JVM. Stderr is inherited so bridge
	 * errors show in the test output, while stdout and stdin stay piped for the frames.
	 */
	private Process lancer() throws Exception {
		return new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "main.MegaImporter", "grimportBridge")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
	}

	/**
	 * Polls at most 300 times, 100 ms apart (about 30 s), then asserts once more so that a timeout
	 * fails the test instead of passing silently.
	 */
	private static void attendre(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * SEPARATE_THREAD lets the 90 s timeout fail the test even while it is blocked in readNBytes
	 * on the pipe.
	 */
	@Test
	@Timeout(value = 90, threadMode = ThreadMode.SEPARATE_THREAD)
	void relaieRequeteEtReponsePuisCedeLaPlaceAUnPontPlusRecent() throws Exception {
		Path dossier = home.resolve("Grimport Crawler").resolve("napi_firefox");
		Path log = dossier.resolve("log_napi.txt");
		Process pont1 = lancer();
		Process pont2 = null;
		try {
			// A null read means the log file does not exist yet.
			attendre(() -> Fc.lireSE(log.toString()) != null && Fc.lireSE(log.toString()).contains("Lancement NAPI"));
			// The size is taken once the start line is logged; one second later it must be
			// unchanged.
			long taille = Files.size(log);
			Thread.sleep(1000);
			assertEquals(taille, Files.size(log), "le pont au repos ne doit rien journaliser");

			Files.writeString(dossier.resolve("firefox_sending_7.json"), "[\"sourceCode-1\"]");
			InputStream in = pont1.getInputStream();
			// The 4-byte header gives the payload length, which is read next.
			int longueur = ByteBuffer.wrap(in.readNBytes(4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
			assertEquals("[\"sourceCode-1\"]", new String(in.readNBytes(longueur), StandardCharsets.UTF_8));

			// The header carries the byte length, not the character count: é and à take two bytes
			// each in UTF-8.
			byte[] reponse = "\"<p>Déjà chargée</p>\"".getBytes(StandardCharsets.UTF_8);
			OutputStream out = pont1.getOutputStream();
			out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(reponse.length).array());
			out.write(reponse);
			out.flush();
			Path recu = dossier.resolve("firefox_received_7.json");
			attendre(() -> Files.exists(recu));
			assertEquals("\"<p>Déjà chargée</p>\"", Files.readString(recu));
			assertFalse(Files.exists(dossier.resolve("firefox_sending_7.json")));

			// Deux envois coup sur coup : le second ne part qu'une fois la réponse au premier reçue, chaque réponse sous son jeton.
			Files.writeString(dossier.resolve("firefox_sending_8.json"), "[\"8\"]");
			Files.writeString(dossier.resolve("firefox_sending_9.json"), "[\"9\"]");
			// Each pass reads one frame, waits a second and checks that nothing more has arrived,
			// then echoes the same bytes back as the reply.
			for (int i = 0; i < 2; i++) {
				byte[] message = in.readNBytes(ByteBuffer.wrap(in.readNBytes(4)).order(ByteOrder.LITTLE_ENDIAN).getInt());
				Thread.sleep(1000);
				assertEquals(0, in.available());
				out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(message.length).array());
				out.write(message);
				out.flush();
			}
			attendre(() -> Files.exists(dossier.resolve("firefox_received_9.json")) && Files.exists(dossier.resolve("firefox_received_8.json")));
			assertEquals("[\"8\"]", Files.readString(dossier.resolve("firefox_received_8.json")));
			assertEquals("[\"9\"]", Files.readString(dossier.resolve("firefox_received_9.json")));

			pont2 = lancer();
			assertTrue(pont1.waitFor(30, TimeUnit.SECONDS), "l'ancien pont doit s'arrêter");
			assertEquals(0, pont1.exitValue());
			// -1 means the old bridge closed stdout without writing anything after its frames.
			assertEquals(-1, in.read(), "rien d'autre que les trames sur la sortie standard");
			assertTrue(pont2.isAlive());
		} finally {
			// Kills both child JVMs even when an assertion failed, so none outlives the test.
			pont1.destroyForcibly();
			if (pont2 != null) pont2.destroyForcibly();
		}
	}
}
