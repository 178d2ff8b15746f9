/*
 * Encodes or decodes text by giving the content and precision to FabriqueStrategieEncodeDecode,
 * which picks a strategy, and returning that strategy's encode or decode output.
 */
package main;

class TransformateurEncodeDecode {

    public static String encode(String content, String precision) {
        FabriqueStrategieEncodeDecode fstrategie = new FabriqueStrategieEncodeDecode(content, precision);
        StrategieEncodeDecode strategie = fstrategie.getStrategie();
        String resultat = strategie.encode();

        return resultat;
    }

    public static String decode(String content, String precision) {
        FabriqueStrategieEncodeDecode fstrategie = new FabriqueStrategieEncodeDecode(content, precision);
        // The same content and precision select the same strategy as in encode.
        StrategieEncodeDecode strategie = fstrategie.getStrategie();
        String resultat = strategie.decode();

        return resultat;
    }

}
