/*
 * Supplies two server base URLs, the API one that ApiEndpoints builds every endpoint on and a
 * media one. Each is taken from a system property, or else assembled from a table of bytes when
 * the class initializes. Both fields are set in textual order during static initialization and do
 * not change afterwards. The fallback is passed as the default argument of System.getProperty, so
 * Java evaluates it, and runs the byte assembly, even when the property is set.
 */
package peldera.beautifuldpstatus.videostatus2020;

/**
 * Strings assembled byte by byte when the class loads.
 */
public final class AppStrings {

    /**
     * Built once, in the class's static initializer. The anonymous object exists only so its
     * toString can run here, and the result is what every reader of apiBaseUrl sees. The system
     * property api.base.url, when set, takes its place (it points the app at another server).
     */
    public static final String apiBaseUrl = System.getProperty("api.base.url", new Object() {
        // Scratch slot reused by every step. Each byte depends only on the value assigned just
        // before it, so the steps do not rely on one another.
        int value;
        @Override
        public String toString() {
            // The array length must equal the number of assignments below, because a slot left
            // unset stays zero and ends up as a NUL character in the URL.
            byte[] bytes = new byte[40];
            // The cast to byte keeps only the low eight bits of the unsigned right shift, so bits
            // of the value above those eight have no effect on the result.
            value = -479686655;bytes[0] = (byte) (value >>> 16);
            value = -1220451479;bytes[1] = (byte) (value >>> 20);
            value = -477451358;bytes[2] = (byte) (value >>> 3);
            value = 2095125694;bytes[3] = (byte) (value >>> 17);
            value = 1534512361;bytes[4] = (byte) (value >>> 2);
            value = 1173771335;bytes[5] = (byte) (value >>> 21);
            value = -530596443;bytes[6] = (byte) (value >>> 17);
            value = 103160115;bytes[7] = (byte) (value >>> 20);
            value = -2112261141;bytes[8] = (byte) (value >>> 14);
            value = -1139303036;bytes[9] = (byte) (value >>> 2);
            value = 1464900530;bytes[10] = (byte) (value >>> 20);
            value = 135174718;bytes[11] = (byte) (value >>> 13);
            value = -2036770142;bytes[12] = (byte) (value >>> 20);
            value = -243833270;bytes[13] = (byte) (value >>> 8);
            value = 1403798758;bytes[14] = (byte) (value >>> 19);
            value = 1037487096;bytes[15] = (byte) (value >>> 12);
            value = -1214449120;bytes[16] = (byte) (value >>> 14);
            value = -1043095747;bytes[17] = (byte) (value >>> 18);
            value = 2105875869;bytes[18] = (byte) (value >>> 18);
            value = -2053490868;bytes[19] = (byte) (value >>> 4);
            value = 997291465;bytes[20] = (byte) (value >>> 8);
            value = -1159292248;bytes[21] = (byte) (value >>> 17);
            value = -975339803;bytes[22] = (byte) (value >>> 21);
            value = 196400378;bytes[23] = (byte) (value >>> 15);
            value = 801402614;bytes[24] = (byte) (value >>> 8);
            value = 1307518140;bytes[25] = (byte) (value >>> 2);
            value = -217302784;bytes[26] = (byte) (value >>> 13);
            value = -1361515643;bytes[27] = (byte) (value >>> 3);
            value = -1705679500;bytes[28] = (byte) (value >>> 22);
            value = -2015169058;bytes[29] = (byte) (value >>> 12);
            value = 1788355794;bytes[30] = (byte) (value >>> 1);
            value = -1914751227;bytes[31] = (byte) (value >>> 7);
            value = -863398398;bytes[32] = (byte) (value >>> 21);
            value = -648191975;bytes[33] = (byte) (value >>> 22);
            value = 504196032;bytes[34] = (byte) (value >>> 22);
            value = 277584646;bytes[35] = (byte) (value >>> 14);
            value = -822972202;bytes[36] = (byte) (value >>> 8);
            value = -1970470486;bytes[37] = (byte) (value >>> 13);
            // A shift of 24 leaves exactly the value's top eight bits, which the cast then keeps
            // whole.
            value = 1881018222;bytes[38] = (byte) (value >>> 24);
            value = 1409054911;bytes[39] = (byte) (value >>> 2);
            // This String constructor uses the platform default charset, so that charset decides
            // how these bytes become characters.
            return new String(bytes);
        }
    }.toString());

    /**
     * This uses the same scheme as apiBaseUrl with 30 bytes. Changing one value or shift alters
     * only that one byte. The system property media.base.url, when set, takes its place.
     */
    public static final String mediaBaseUrl = System.getProperty("media.base.url", new Object() {
        int value;
        @Override
        public String toString() {
            // Thirty slots, one per assignment below. As with apiBaseUrl, a slot left unset would
            // put a zero byte into the URL.
            byte[] bytes = new byte[30];
            value = 1957498393;bytes[0] = (byte) (value >>> 13);
            value = 108241274;bytes[1] = (byte) (value >>> 11);
            value = -610453758;bytes[2] = (byte) (value >>> 14);
            value = -689878068;bytes[3] = (byte) (value >>> 17);
            value = -1488546202;bytes[4] = (byte) (value >>> 21);
            value = -1906438648;bytes[5] = (byte) (value >>> 17);
            value = -937140669;bytes[6] = (byte) (value >>> 9);
            value = -1239094611;bytes[7] = (byte) (value >>> 20);
            value = -1996600117;bytes[8] = (byte) (value >>> 1);
            value = -1405170715;bytes[9] = (byte) (value >>> 21);
            value = 1465528107;bytes[10] = (byte) (value >>> 20);
            value = 1775365333;bytes[11] = (byte) (value >>> 18);
            value = -1733535144;bytes[12] = (byte) (value >>> 6);
            value = -230431131;bytes[13] = (byte) (value >>> 4);
            value = -970020758;bytes[14] = (byte) (value >>> 13);
            value = -1663482845;bytes[15] = (byte) (value >>> 17);
            value = -1218851078;bytes[16] = (byte) (value >>> 10);
            value = -1457462552;bytes[17] = (byte) (value >>> 1);
            value = 1732610016;bytes[18] = (byte) (value >>> 10);
            value = -1902894388;bytes[19] = (byte) (value >>> 21);
            value = 747312978;bytes[20] = (byte) (value >>> 4);
            value = -517160033;bytes[21] = (byte) (value >>> 3);
            value = 633592614;bytes[22] = (byte) (value >>> 21);
            value = 1516909015;bytes[23] = (byte) (value >>> 22);
            // A shift of 23 still leaves nine bits, of which the cast keeps eight. A shift above
            // 24 would leave fewer than eight, and the missing top bits of the byte would then be
            // zero.
            value = -1223819857;bytes[24] = (byte) (value >>> 23);
            value = -1552344705;bytes[25] = (byte) (value >>> 3);
            value = 979449862;bytes[26] = (byte) (value >>> 16);
            value = -1952048096;bytes[27] = (byte) (value >>> 6);
            value = -1632323209;bytes[28] = (byte) (value >>> 15);
            value = -1585680078;bytes[29] = (byte) (value >>> 19);
            // The platform default charset turns these bytes into the returned text, as it does
            // for apiBaseUrl.
            return new String(bytes);
        }
    }.toString());
}
