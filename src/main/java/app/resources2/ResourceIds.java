/*
 * Holds two fixed lookup tables that turn a small index into a resource id. stringIds has 99
 * entries and styleIds has 4, both filled once by the static initializer when the class is first
 * loaded. Callers read an entry by position, so an index outside 0–98 or 0–3 throws
 * ArrayIndexOutOfBoundsException.
 */
package app.resources2;

/**
 * Lookup tables of resource ids, indexed by number.
 */
public abstract class ResourceIds {

    /**
     * The 99 values form one unbroken run of consecutive ids, each used once, but they do not
     * ascend with the index. They ascend when the indices are taken in decimal-string order: 0, 1,
     * 10–19, 2, 20–29 and so on, ending with 9 and 90–98. For example, index 2 holds the id that
     * comes right after the one at index 19.
     */
    public static final int[] stringIds = new int[99];
    /**
     * The four style ids are consecutive and ascend with the index. Here, as in stringIds, final
     * fixes only the array reference, so any code can overwrite an element and every later reader
     * sees the change.
     */
    public static final int[] styleIds = new int[4];

    static {
        // Indices 0 and 1 are one apart, and each later single-digit index is eleven past the one
        // before. The ten-id block of the next decade lies between them, so the ids for 10–19 fall
        // between those of 1 and 2.
        stringIds[0] = 2131886392;
        stringIds[1] = 2131886393;
        stringIds[2] = 2131886404;
        stringIds[3] = 2131886415;
        stringIds[4] = 2131886426;
        stringIds[5] = 2131886437;
        stringIds[6] = 2131886448;
        stringIds[7] = 2131886459;
        stringIds[8] = 2131886470;
        stringIds[9] = 2131886481;

        // Each decade block holds ten consecutive ids, starting one past the id of its
        // single-digit lead. The last block, 90–98, holds only nine because the table ends at
        // index 98.
        stringIds[10] = 2131886394;
        stringIds[11] = 2131886395;
        stringIds[12] = 2131886396;
        stringIds[13] = 2131886397;
        stringIds[14] = 2131886398;
        stringIds[15] = 2131886399;
        stringIds[16] = 2131886400;
        stringIds[17] = 2131886401;
        stringIds[18] = 2131886402;
        stringIds[19] = 2131886403;

        stringIds[20] = 2131886405;
        stringIds[21] = 2131886406;
        stringIds[22] = 2131886407;
        stringIds[23] = 2131886408;
        stringIds[24] = 2131886409;
        stringIds[25] = 2131886410;
        stringIds[26] = 2131886411;
        stringIds[27] = 2131886412;
        stringIds[28] = 2131886413;
        stringIds[29] = 2131886414;

        stringIds[30] = 2131886416;
        stringIds[31] = 2131886417;
        stringIds[32] = 2131886418;
        stringIds[33] = 2131886419;
        stringIds[34] = 2131886420;
        stringIds[35] = 2131886421;
        stringIds[36] = 2131886422;
        stringIds[37] = 2131886423;
        stringIds[38] = 2131886424;
        stringIds[39] = 2131886425;

        stringIds[40] = 2131886427;
        stringIds[41] = 2131886428;
        stringIds[42] = 2131886429;
        stringIds[43] = 2131886430;
        stringIds[44] = 2131886431;
        stringIds[45] = 2131886432;
        stringIds[46] = 2131886433;
        stringIds[47] = 2131886434;
        stringIds[48] = 2131886435;
        stringIds[49] = 2131886436;

        stringIds[50] = 2131886438;
        stringIds[51] = 2131886439;
        stringIds[52] = 2131886440;
        stringIds[53] = 2131886441;
        stringIds[54] = 2131886442;
        stringIds[55] = 2131886443;
        stringIds[56] = 2131886444;
        stringIds[57] = 2131886445;
        stringIds[58] = 2131886446;
        stringIds[59] = 2131886447;

        stringIds[60] = 2131886449;
        stringIds[61] = 2131886450;
        stringIds[62] = 2131886451;
        stringIds[63] = 2131886452;
        stringIds[64] = 2131886453;
        stringIds[65] = 2131886454;
        stringIds[66] = 2131886455;
        stringIds[67] = 2131886456;
        stringIds[68] = 2131886457;
        stringIds[69] = 2131886458;

        stringIds[70] = 2131886460;
        stringIds[71] = 2131886461;
        stringIds[72] = 2131886462;
        stringIds[73] = 2131886463;
        stringIds[74] = 2131886464;
        stringIds[75] = 2131886465;
        stringIds[76] = 2131886466;
        stringIds[77] = 2131886467;
        stringIds[78] = 2131886468;
        stringIds[79] = 2131886469;

        stringIds[80] = 2131886471;
        stringIds[81] = 2131886472;
        stringIds[82] = 2131886473;
        stringIds[83] = 2131886474;
        stringIds[84] = 2131886475;
        stringIds[85] = 2131886476;
        stringIds[86] = 2131886477;
        stringIds[87] = 2131886478;
        stringIds[88] = 2131886479;
        stringIds[89] = 2131886480;

        stringIds[90] = 2131886482;
        stringIds[91] = 2131886483;
        stringIds[92] = 2131886484;
        stringIds[93] = 2131886485;
        stringIds[94] = 2131886486;
        stringIds[95] = 2131886487;
        stringIds[96] = 2131886488;
        stringIds[97] = 2131886489;
        stringIds[98] = 2131886490;

        styleIds[0] = 2131888196;
        styleIds[1] = 2131888197;
        styleIds[2] = 2131888198;
        styleIds[3] = 2131888199;
    }
}
