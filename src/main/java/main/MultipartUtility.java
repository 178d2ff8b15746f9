/*
 * Sends a multipart/form-data request for the crawler over an HttpURLConnection, then reads the
 * response and follows 301, 302 and 303 redirects by hand. The constructor sets proxy, timeouts,
 * headers, cookies and credentials, then opens the output stream. After that the body is built in
 * order: addFormField and addFilePart write parts, and finish writes the closing boundary and
 * reads the reply. The connection is replaced during redirects, so every method that reads
 * httpConn sees the latest hop.
 */
package main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/** Composant de CRAWL. */
class MultipartUtility implements Serializable {
	/**
	 * Source of cookies, the CSRF token, custom and one-shot headers, digest credentials and the
	 * redirect action hook.
	 */
	private SimpleCrawler simpleCrawler;
	/**
	 * Assigned once in the constructor as 27 dashes followed by the current millisecond count, and
	 * shared by every part and the closing marker.
	 */
	private final String boundary;
	private static final String LINE_FEED = "\r\n";
	/**
	 * Replaced by redirect with a connection to each Location target, so after finish it refers to
	 * the last hop.
	 */
	HttpURLConnection httpConn;
	private String charset;
	/**
	 * File bytes go straight to this stream while text goes through writer, so writer must be
	 * flushed before any raw write.
	 */
	private OutputStream outputStream;
	private PrintWriter writer;
	/**
	 * Snapshot of the request headers, taken before the body is opened, and later handed to
	 * logging in finish.
	 */
	Map<String, List<String>> entetes;
	/**
	 * Used as the base for resolving a relative Location and as the key for cookie lookup and
	 * storage.
	 */
	String requestURL;

	MegaImporter megaImporter;

	/**
	 * This constructor initializes a new HTTP POST request with content type
	 * is set to multipart/form-data
	 * @param simpleCrawler crawler à l'origine de la requête
	 * @param requestURL
	 * @param charset
	 * @throws IOException
	 */
	public MultipartUtility(final SimpleCrawler simpleCrawler, String requestURL, String charset) throws IOException {
		this.charset = charset;
		this.requestURL = requestURL;
		MegaImporter megaImporter = simpleCrawler.megaImporter;
		this.megaImporter = megaImporter;
		this.simpleCrawler = simpleCrawler;

		// creates a unique boundary based on time stamp
		boundary = "---------------------------" + System.currentTimeMillis();

		// Only spaces are escaped; other characters reach the URL unchanged.
		URL url = new URL(requestURL.replace(" ", "%20"));
		httpConn = (HttpURLConnection) url.openConnection();
		// on peut avoir besoin de proxy
		if (megaImporter.fiddler4Proxy) {
			// A set flag routes traffic through a local HTTP proxy on port 8888 and takes
			// precedence over proxyDinterception.
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 8888));
			httpConn = (HttpURLConnection) url.openConnection(proxy);
		}else if (megaImporter != null && megaImporter.proxyDinterception != null) {
			String[] proxyDinterceptionS = megaImporter.proxyDinterception.split(":");
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyDinterceptionS[0], Integer.parseInt(proxyDinterceptionS[1])));
			httpConn = (HttpURLConnection) url.openConnection(proxy);
		}
		httpConn.setConnectTimeout(SimpleCrawler.timeout);
		httpConn.setReadTimeout(SimpleCrawler.timeout);
		httpConn.setRequestProperty("Host", url.getAuthority());
		// UA
		httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:82.0) Gecko/20100101 Firefox/82.0");
		// acceptLanguage
		httpConn.setRequestProperty("Accept-Language", SimpleCrawler.acceptLanguage);
		// cookie
		if (GestionnaireCookie.getCookieValue(simpleCrawler, requestURL) != null) {
			String cookieField = GestionnaireCookie.getCookieValue(simpleCrawler, requestURL);
			httpConn.setRequestProperty("Cookie", cookieField);
		}
		// REQUEST
		if (simpleCrawler.CSRFToken != null) {
			httpConn.setRequestProperty("X-CSRFToken", simpleCrawler.CSRFToken);
		}
		// AUTHENT			
		if (GestionnaireCookie.getAuthenticator(simpleCrawler, requestURL) != null) {
			// The callback queries GestionnaireCookie again each time the connection asks for
			// credentials, rather than reusing the value tested above.
			httpConn.setAuthenticator (new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					PasswordAuthentication pa = GestionnaireCookie.getAuthenticator(simpleCrawler, requestURL);
					return pa;
				}
			});
		}
		//headers personnalisés
		for (Entry<String, String> head :simpleCrawler.postHeaders.entrySet()) {
			// The pseudo-header RequestMethod changes the HTTP method instead of being sent as a
			// header.
			if (head.getKey().equals("RequestMethod")) {
				httpConn.setRequestMethod(head.getValue());
			}else{
				httpConn.setRequestProperty(head.getKey(), head.getValue());
			}
		}
		// Applied after the permanent headers, so a one-shot header with the same key overrides
		// the permanent one.
		for (Entry<String, String> head :simpleCrawler.postHeadersTemporaire.entrySet()) {
			if (head.getKey().equals("RequestMethod")) {
				httpConn.setRequestMethod(head.getValue());
			}else{
				httpConn.setRequestProperty(head.getKey(), head.getValue());
			}
		}
		// Set after the custom headers, so it replaces any Authorization they supplied.
		if (simpleCrawler != null && simpleCrawler.authDigestLienCom != null) {
			httpConn.setRequestProperty("Authorization", simpleCrawler.authDigestLienCom);
		}
		// A new empty map is assigned so the one-shot headers apply to this request only.
		simpleCrawler.postHeadersTemporaire = new HashMap<>();//on efface les entêtes temporaires custom

		httpConn.setUseCaches(false);
		// With output enabled, HttpURLConnection sends POST unless a RequestMethod header chose
		// another method.
		httpConn.setDoOutput(true); // indicates POST method
		httpConn.setDoInput(true);
		// Set last, so it overrides any custom Content-Type; the server needs this boundary to
		// split the parts.
		httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		entetes = httpConn.getRequestProperties();

		// Opening the output stream connects, so every header above must already be set.
		outputStream = httpConn.getOutputStream();
		// Autoflush is on, and text parts are encoded in UTF-8 whatever charset holds.
		writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);
	}

	/** On ne suit pas les redirections. */
	public void noRedirect() {
		httpConn.setInstanceFollowRedirects(false);
	}

	/**
	 * Adds a form field to the request
	 * @param name field name
	 * @param value field value
	 */
	public void addFormField(String name, String value) {
		// Each part is a boundary line, a Content-Disposition line, a Content-Type line, a blank
		// line, then the value and CRLF.
		writer.append("--" + boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(LINE_FEED);
		// This is only the declared charset; the bytes themselves are always UTF-8 from writer.
		writer.append("Content-Type: text/plain; charset=" + (charset == null ? Fc.connectionToCharsetResponse(httpConn).toString() : "UTF-8")).append(LINE_FEED);
		writer.append(LINE_FEED);
		writer.append(value);
		writer.append(LINE_FEED);
		writer.flush();
	}

	/**
	 * Adds a upload file section to the request
	 * @param fieldName name attribute in <input type="file" name="..." />
	 * @param uploadFile a File to be uploaded
	 * @param nomFichier nom de fichier envoyé, ou null pour garder celui de uploadFile
	 * @throws IOException
	 */
	public void addFilePart(String fieldName, File uploadFile, String nomFichier) throws IOException {
		// nomFichier overrides only the name sent to the server, while the bytes are still read
		// from uploadFile.
		String fileName = nomFichier!=null?nomFichier:uploadFile.getName();
		writer.append("--" + boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"").append(LINE_FEED);
		// The type is guessed from the extension of the sent name, not from the file content.
		writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append(LINE_FEED);
		writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
		writer.append(LINE_FEED);
		// Flushes the part headers so they reach the stream before the raw file bytes.
		writer.flush();

		FileInputStream inputStream = new FileInputStream(uploadFile);
		byte[] buffer = new byte[4096];
		int bytesRead = -1;
		// Copies the file in chunks of up to 4096 bytes until read returns -1.
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, bytesRead);
		}
		outputStream.flush();
		inputStream.close();

		writer.flush();
	}

	/**
	 * Adds a header field to the request.
	 * @param name - name of the header field
	 * @param value - value of the header field
	 */
	public void addHeaderField(String name, String value) {
		// Writes the line into the body at the current position, not as an HTTP request header.
		writer.append(name + ": " + value).append(LINE_FEED);
		writer.flush();
	}

	/**
	 * Completes the request and receives response from the server.
	 * @return the response as a String in case the server returned
	 * status OK or a redirect, otherwise an exception is thrown.
	 * @throws IOException
	 */
	public String finish() throws IOException {
		StringBuilder response = new StringBuilder();

		// The CRLF ends the last part, and a boundary followed by "--" closes the body.
		writer.append(LINE_FEED).flush();
		writer.append("--" + boundary + "--").append(LINE_FEED);
		// Closing writer also closes outputStream, which completes the request body before the
		// response code is read.
		writer.close();

		// checks server's status code first
		int status = httpConn.getResponseCode();
		// Only 302, 301 and 303 count as redirects; any other non-200 status, such as 307, throws
		// below.
		boolean redirect = false;
		if (status != HttpURLConnection.HTTP_OK) {
			if (status == HttpURLConnection.HTTP_MOVED_TEMP
					|| status == HttpURLConnection.HTTP_MOVED_PERM
					|| status == HttpURLConnection.HTTP_SEE_OTHER){
				redirect = true;
			}
		}
		if (status == HttpURLConnection.HTTP_OK || redirect) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(Fc.ConnectionToInputStream(httpConn), Fc.connectionToCharsetResponse(httpConn)));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips line breaks, so the lines are joined with no separator.
				response.append(line);
			}
			reader.close();
			httpConn.disconnect();
		} else {
			throw new IOException("Server returned non-OK status: " + status);
		}

		//logs
		if (megaImporter!=null && megaImporter.script!=null && megaImporter.script.crawl!=null) {
			// Logs a clone of the request headers captured before sending, together with the
			// current connection.
			SimpleCrawler.fiddlerEntetes(megaImporter, Fc.cloneMapEntete(entetes), httpConn);
		}
		// REDIRECTION
		if (redirect) {
			// The redirect target's body replaces the body read from the 3xx response.
			response = redirect(simpleCrawler, new StringBuilder(), status);
		}
		return response.toString();
	}
	/**
	 * Follows Location with a fresh connection that sends no body, passing along this response's
	 * cookies, and recurses while the reply is 301, 302 or 303.
	 */
	StringBuilder redirect(SimpleCrawler simpleCrawler, StringBuilder response, int code) throws MalformedURLException, IOException{
		String newUrl = httpConn.getHeaderField("Location");
		// Resolved against the original requestURL, which is never updated during recursion, so
		// nested relative redirects also use it as the base.
		newUrl = Fc.lienRelToAbs(newUrl, requestURL);
		//gestion d'erreur
		if (simpleCrawler != null && simpleCrawler.actionHttpRedirect != null) {
			// The hook receives the new URL, the original URL, the status code and the tag
			// "postFile".
			SimpleCrawler.gestionErreurAction("actionHttpRedirect", simpleCrawler.actionHttpRedirect, new Object[]{newUrl, requestURL, code, "postFile"}, Thread.currentThread().getId(), requestURL, simpleCrawler.bindingCourantCrawleurGlobal, simpleCrawler.megaImporter);
		}

		// récupération des cookies de la réponse
		Map<String, List<String>> headerFields = httpConn.getHeaderFields();
		Set<String> headerFieldsSet = headerFields.keySet();
		Iterator<String> headerFieldsIter = headerFieldsSet.iterator();
		String cookieValueConcat = "";
		while (headerFieldsIter.hasNext()) {
			String headerFieldKey = headerFieldsIter.next();
			if ("Set-Cookie".equalsIgnoreCase(headerFieldKey)) {
				List<String> headerFieldValue = headerFields.get(headerFieldKey);
				for (String headerValue : headerFieldValue) {
					// Keeps only name=value: "sid=abc; Path=/; HttpOnly" yields "sid=abc",
					// appended as "sid=abc; ".
					String[] fields = headerValue.split(";\\s*");
					String cookieValue = fields[0];
					cookieValueConcat+=(cookieValue+"; ");
				}
			}
		}
		// Stored under the original request URL, not under the redirect target.
		GestionnaireCookie.addCookieValue(simpleCrawler, requestURL, cookieValueConcat);	
		// open the new connection again
		httpConn = (HttpURLConnection) ((new URL(newUrl)).openConnection());
		// on peut avoir besoin de proxy
		if (megaImporter.fiddler4Proxy) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 8888));
			httpConn = (HttpURLConnection) new URL(newUrl).openConnection(proxy);
		}else if (megaImporter != null && megaImporter.proxyDinterception != null) {
			String[] proxyDinterceptionS = megaImporter.proxyDinterception.split(":");
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyDinterceptionS[0], Integer.parseInt(proxyDinterceptionS[1])));
			httpConn = (HttpURLConnection) new URL(newUrl).openConnection(proxy);
		}
		httpConn.setRequestProperty("Host", new URL(newUrl).getAuthority());
		httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:82.0) Gecko/20100101 Firefox/82.0");
		httpConn.addRequestProperty("Accept-Language", SimpleCrawler.acceptLanguage);
		// Only the cookies from this response are sent, not those stored earlier for the site.
		httpConn.setRequestProperty("Cookie", cookieValueConcat);// cookie déjà chargé		
		// Lets HttpURLConnection follow further redirects itself, so the manual branch below only
		// sees the ones it does not follow.
		httpConn.setInstanceFollowRedirects(true);
		httpConn.setConnectTimeout(SimpleCrawler.timeout);
		httpConn.setReadTimeout(SimpleCrawler.timeout);
		System.out.println("Redirect to URL : " + newUrl);
		int status = httpConn.getResponseCode();
		boolean redirect = false;

		if (status != HttpURLConnection.HTTP_OK) {
			if (status == HttpURLConnection.HTTP_MOVED_TEMP
					|| status == HttpURLConnection.HTTP_MOVED_PERM
					|| status == HttpURLConnection.HTTP_SEE_OTHER){
				redirect = true;
			}
		}
		// For a status other than 200 or a redirect, response comes back unchanged and no
		// exception is thrown; from finish this means an empty string.
		if (status == HttpURLConnection.HTTP_OK) {
			// ouverture des flux
			BufferedReader reader = new BufferedReader(new InputStreamReader(Fc.ConnectionToInputStream(httpConn), Fc.connectionToCharsetResponse(httpConn)));
			String line = null;
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
			reader.close();
			httpConn.disconnect();
		}
		// REDIRECTION
		if (redirect) {
			// Recurses with the same builder, so the final hop's lines are appended to it.
			response = redirect(simpleCrawler, response, status);
		}
		return response;
	}
}
