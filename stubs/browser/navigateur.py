#!/usr/bin/env python3
"""Stand-in for the web browser with its extension: the side that talks to the browser bridge
(`java -jar target/run.jar grimportBridge`, the native-messaging host) during a crawl in cookie mode 4.

Like the browser, it starts the bridge as a child process, reads the requests that the bridge relays as
frames on its stdout (4-byte little-endian length, then UTF-8 JSON: the crawler's command array
["browse-<tab>", url], ["waitLoaded-<tab>"], ["sourceCode-<tab>"] or ["httpCode-<tab>"]) and writes one
answer frame per request on the bridge's stdin, in order. It fetches the pages itself over HTTP(S)
(following redirects, one cookie jar for all tabs; no JavaScript is run). Each <tab> keeps its last page.

Usage: python3 stubs/browser/navigateur.py [bridge command ...]
       default bridge command: java -jar target/run.jar grimportBridge
It ends when the bridge ends (for instance when a newer bridge stops it) and stops the bridge when stopped.
"""
import http.cookiejar
import json
import signal
import struct
import subprocess
import sys
import urllib.error
import urllib.request

ouvreur = urllib.request.build_opener(urllib.request.HTTPCookieProcessor(http.cookiejar.CookieJar()))
onglets = {}


def lire_trame(flux):
    entete = flux.read(4)
    if len(entete) < 4:
        return None
    return flux.read(struct.unpack('<I', entete)[0]).decode('utf-8')


def ecrire_trame(flux, objet):
    octets = json.dumps(objet).encode('utf-8')
    flux.write(struct.pack('<I', len(octets)) + octets)
    flux.flush()


def charger(url):
    requete = urllib.request.Request(url, headers={'User-Agent': 'Mozilla/5.0 (X11; Linux x86_64; rv:128.0) Gecko/20100101 Firefox/128.0'})
    try:
        reponse = ouvreur.open(requete, timeout=60)
    except urllib.error.HTTPError as e:  # the browser shows the error page and keeps its code
        reponse = e
    except Exception as e:  # no answer at all: empty page, no HTTP code
        print('navigateur: %s : %s' % (url, e), file=sys.stderr)
        return {'code': None, 'source': ''}
    with reponse:
        corps = reponse.read()
        try:
            source = corps.decode(reponse.headers.get_content_charset() or 'utf-8', 'replace')
        except LookupError:
            source = corps.decode('utf-8', 'replace')
        return {'code': reponse.getcode(), 'source': source}


def repondre(commande):
    action, _, onglet = str(commande[0]).partition('-')
    if action == 'browse':
        print('navigateur: onglet %s -> %s' % (onglet, commande[1]), file=sys.stderr)
        onglets[onglet] = charger(commande[1])
        return True
    page = onglets.get(onglet, {'code': None, 'source': ''})
    if action == 'waitLoaded':
        return True
    if action == 'sourceCode':
        return page['source']
    if action == 'httpCode':
        return page['code']
    return None


def main():
    commande_pont = sys.argv[1:] or ['java', '-jar', 'target/run.jar', 'grimportBridge']
    pont = subprocess.Popen(commande_pont, stdin=subprocess.PIPE, stdout=subprocess.PIPE)
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    try:
        while True:
            trame = lire_trame(pont.stdout)
            if trame is None:
                break
            try:
                commande = json.loads(trame)
            except ValueError:
                commande = [trame]
            ecrire_trame(pont.stdin, repondre(commande if isinstance(commande, list) and commande else [commande]))
    except (KeyboardInterrupt, BrokenPipeError):
        pass
    finally:
        if pont.poll() is None:
            pont.terminate()
        print('navigateur: fin du pont (code %s)' % pont.wait(), file=sys.stderr)


if __name__ == '__main__':
    main()
