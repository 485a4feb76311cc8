/*
 * Declares 193 public compile-time int constants in eight named groups, with no methods or state.
 * Because they are static final primitives, javac copies each value into the code that reads it,
 * so changing one means recompiling every user. All values are distinct. Within each group they
 * rise strictly from A to Z. Read in the order lowercase, uppercase, lowercase0, uppercase0,
 * lowercase1, uppercase1, lowercase2, uppercase2, the groups form one ascending run with no
 * overlaps.
 */
package com.onetrust.otpublishers.headless;

// Generated resource identifiers.
public final class OtResourceIds {
    /**
     * Uppercase group with no suffix, spanning 2131427542 to 2131427640; it starts exactly one
     * above resIdLowerZ (2131427541), so it continues the lowercase run declared after it.
     */
    public static final int resIdA = 2131427542;
    public static final int resIdB = 2131427543;
    public static final int resIdC = 2131427544;
    public static final int resIdD = 2131427545;
    public static final int resIdE = 2131427546;
    public static final int resIdF = 2131427547;
    public static final int resIdG = 2131427548;
    public static final int resIdH = 2131427549;
    public static final int resIdI = 2131427550;
    public static final int resIdJ = 2131427551;
    public static final int resIdK = 2131427552;
    /**
     * The run has holes: resIdK is 2131427552 and resIdL is 2131427554, skipping one value, and
     * resIdL to resIdM then jumps by 33.
     */
    public static final int resIdL = 2131427554;
    public static final int resIdM = 2131427587;
    public static final int resIdN = 2131427588;
    public static final int resIdO = 2131427589;
    public static final int resIdP = 2131427590;
    public static final int resIdQ = 2131427591;
    public static final int resIdR = 2131427592;
    public static final int resIdS = 2131427593;
    public static final int resIdT = 2131427594;
    public static final int resIdU = 2131427595;
    /**
     * resIdU to resIdV jumps by 11 and resIdX to resIdY by 21; alphabetic neighbours in the names
     * are not numeric neighbours.
     */
    public static final int resIdV = 2131427606;
    public static final int resIdW = 2131427617;
    public static final int resIdX = 2131427618;
    public static final int resIdY = 2131427639;
    public static final int resIdZ = 2131427640;

    /**
     * Lowercase group with no suffix holds the smallest values in the class; resIdLowerA through
     * resIdLowerR are 18 consecutive integers, 2131427343 to 2131427360.
     */
    public static final int resIdLowerA = 2131427343;
    public static final int resIdLowerB = 2131427344;
    public static final int resIdLowerC = 2131427345;
    public static final int resIdLowerD = 2131427346;
    public static final int resIdLowerE = 2131427347;
    public static final int resIdLowerF = 2131427348;
    public static final int resIdLowerG = 2131427349;
    public static final int resIdLowerH = 2131427350;
    public static final int resIdLowerI = 2131427351;
    public static final int resIdLowerJ = 2131427352;
    public static final int resIdLowerK = 2131427353;
    public static final int resIdLowerL = 2131427354;
    public static final int resIdLowerM = 2131427355;
    public static final int resIdLowerN = 2131427356;
    public static final int resIdLowerO = 2131427357;
    public static final int resIdLowerP = 2131427358;
    public static final int resIdLowerQ = 2131427359;
    public static final int resIdLowerR = 2131427360;
    /**
     * After resIdLowerR the gaps widen: resIdLowerS (2131427427) is 67 above it, and resIdLowerY
     * (2131427540) is 100 above resIdLowerX.
     */
    public static final int resIdLowerS = 2131427427;
    public static final int resIdLowerT = 2131427432;
    public static final int resIdLowerU = 2131427437;
    public static final int resIdLowerV = 2131427438;
    public static final int resIdLowerW = 2131427439;
    public static final int resIdLowerX = 2131427440;
    public static final int resIdLowerY = 2131427540;
    public static final int resIdLowerZ = 2131427541;

    /**
     * Lowercase0 group starts at 2131427654, 14 above resIdZ (2131427640); that is the only gap
     * between consecutive groups in the ascending order, and every other group boundary differs by
     * exactly one.
     */
    public static final int resIdLowerA0 = 2131427654;
    public static final int resIdLowerB0 = 2131427656;
    public static final int resIdLowerC0 = 2131427657;
    public static final int resIdLowerD0 = 2131427658;
    public static final int resIdLowerE0 = 2131427667;
    public static final int resIdLowerF0 = 2131427668;
    public static final int resIdLowerG0 = 2131427669;
    public static final int resIdLowerH0 = 2131427670;
    public static final int resIdLowerI0 = 2131427700;
    /**
     * resIdLowerJ0 through resIdLowerT0 are 11 consecutive values, 2131427715 to 2131427725.
     */
    public static final int resIdLowerJ0 = 2131427715;
    public static final int resIdLowerK0 = 2131427716;
    public static final int resIdLowerL0 = 2131427717;
    public static final int resIdLowerM0 = 2131427718;
    public static final int resIdLowerN0 = 2131427719;
    public static final int resIdLowerO0 = 2131427720;
    public static final int resIdLowerP0 = 2131427721;
    public static final int resIdLowerQ0 = 2131427722;
    public static final int resIdLowerR0 = 2131427723;
    public static final int resIdLowerS0 = 2131427724;
    public static final int resIdLowerT0 = 2131427725;
    /**
     * resIdLowerU0 (2131427821) sits 96 above resIdLowerT0 (2131427725).
     */
    public static final int resIdLowerU0 = 2131427821;
    public static final int resIdLowerV0 = 2131427822;
    public static final int resIdLowerW0 = 2131427823;
    public static final int resIdLowerX0 = 2131427824;
    public static final int resIdLowerY0 = 2131427840;
    public static final int resIdLowerZ0 = 2131427860;

    /**
     * Uppercase0 group begins at 2131427861, one above resIdLowerZ0 (2131427860), and ends at
     * resIdZ0 = 2131428150, a span of 289, the widest of any group.
     */
    public static final int resIdA0 = 2131427861;
    public static final int resIdB0 = 2131427862;
    public static final int resIdC0 = 2131427865;
    public static final int resIdD0 = 2131427866;
    public static final int resIdE0 = 2131427867;
    public static final int resIdF0 = 2131427868;
    public static final int resIdG0 = 2131427869;
    public static final int resIdH0 = 2131427870;
    public static final int resIdI0 = 2131427915;
    public static final int resIdJ0 = 2131427917;
    public static final int resIdK0 = 2131427945;
    public static final int resIdL0 = 2131427946;
    /**
     * resIdM0 (2131428001) is 55 above resIdL0 (2131427946), and the steps widen further to
     * resIdP0 and resIdQ0, 81 and 56 apart.
     */
    public static final int resIdM0 = 2131428001;
    public static final int resIdN0 = 2131428002;
    public static final int resIdO0 = 2131428003;
    public static final int resIdP0 = 2131428084;
    public static final int resIdQ0 = 2131428140;
    public static final int resIdR0 = 2131428141;
    public static final int resIdS0 = 2131428142;
    public static final int resIdT0 = 2131428143;
    public static final int resIdU0 = 2131428144;
    public static final int resIdV0 = 2131428146;
    public static final int resIdW0 = 2131428147;
    public static final int resIdX0 = 2131428148;
    public static final int resIdY0 = 2131428149;
    public static final int resIdZ0 = 2131428150;

    /**
     * Uppercase1 group is declared before lowercase1 but holds larger values: resIdA1 = 2131428295
     * is one above resIdLowerZ1, and resIdA1 through resIdH1 are eight consecutive integers.
     */
    public static final int resIdA1 = 2131428295;
    public static final int resIdB1 = 2131428296;
    public static final int resIdC1 = 2131428297;
    public static final int resIdD1 = 2131428298;
    public static final int resIdE1 = 2131428299;
    public static final int resIdF1 = 2131428300;
    public static final int resIdG1 = 2131428301;
    public static final int resIdH1 = 2131428302;
    public static final int resIdI1 = 2131428316;
    public static final int resIdJ1 = 2131428318;
    public static final int resIdK1 = 2131428349;
    public static final int resIdL1 = 2131428350;
    public static final int resIdM1 = 2131428405;
    public static final int resIdN1 = 2131428407;
    public static final int resIdO1 = 2131428409;
    public static final int resIdP1 = 2131428414;
    /**
     * From resIdQ1 to resIdZ1 every step is 1 or 2, ending at 2131428500, one below resIdLowerA2.
     */
    public static final int resIdQ1 = 2131428487;
    public static final int resIdR1 = 2131428489;
    public static final int resIdS1 = 2131428491;
    public static final int resIdT1 = 2131428493;
    public static final int resIdU1 = 2131428494;
    public static final int resIdV1 = 2131428495;
    public static final int resIdW1 = 2131428497;
    public static final int resIdX1 = 2131428498;
    public static final int resIdY1 = 2131428499;
    public static final int resIdZ1 = 2131428500;

    /**
     * Lowercase1 group fills the range between the uppercase0 and uppercase1 groups; resIdLowerA1
     * = 2131428151 directly follows resIdZ0 = 2131428150.
     */
    public static final int resIdLowerA1 = 2131428151;
    public static final int resIdLowerB1 = 2131428152;
    public static final int resIdLowerC1 = 2131428176;
    public static final int resIdLowerD1 = 2131428177;
    public static final int resIdLowerE1 = 2131428178;
    public static final int resIdLowerF1 = 2131428179;
    public static final int resIdLowerG1 = 2131428180;
    public static final int resIdLowerH1 = 2131428181;
    public static final int resIdLowerI1 = 2131428183;
    public static final int resIdLowerJ1 = 2131428184;
    public static final int resIdLowerK1 = 2131428185;
    public static final int resIdLowerL1 = 2131428190;
    public static final int resIdLowerM1 = 2131428191;
    public static final int resIdLowerN1 = 2131428192;
    public static final int resIdLowerO1 = 2131428193;
    public static final int resIdLowerP1 = 2131428218;
    public static final int resIdLowerQ1 = 2131428219;
    public static final int resIdLowerR1 = 2131428234;
    public static final int resIdLowerS1 = 2131428235;
    public static final int resIdLowerT1 = 2131428236;
    public static final int resIdLowerU1 = 2131428279;
    public static final int resIdLowerV1 = 2131428280;
    public static final int resIdLowerW1 = 2131428281;
    public static final int resIdLowerX1 = 2131428292;
    public static final int resIdLowerY1 = 2131428293;
    public static final int resIdLowerZ1 = 2131428294;

    /**
     * Lowercase2 group runs from 2131428501 to 2131428536, at 35 the narrowest span of the full
     * A-to-Z groups; resIdLowerI2 through resIdLowerZ2 are 18 consecutive integers starting at
     * 2131428519.
     */
    public static final int resIdLowerA2 = 2131428501;
    public static final int resIdLowerB2 = 2131428502;
    public static final int resIdLowerC2 = 2131428503;
    public static final int resIdLowerD2 = 2131428505;
    public static final int resIdLowerE2 = 2131428506;
    public static final int resIdLowerF2 = 2131428510;
    public static final int resIdLowerG2 = 2131428511;
    public static final int resIdLowerH2 = 2131428512;
    public static final int resIdLowerI2 = 2131428519;
    public static final int resIdLowerJ2 = 2131428520;
    public static final int resIdLowerK2 = 2131428521;
    public static final int resIdLowerL2 = 2131428522;
    public static final int resIdLowerM2 = 2131428523;
    public static final int resIdLowerN2 = 2131428524;
    public static final int resIdLowerO2 = 2131428525;
    public static final int resIdLowerP2 = 2131428526;
    public static final int resIdLowerQ2 = 2131428527;
    public static final int resIdLowerR2 = 2131428528;
    public static final int resIdLowerS2 = 2131428529;
    public static final int resIdLowerT2 = 2131428530;
    public static final int resIdLowerU2 = 2131428531;
    public static final int resIdLowerV2 = 2131428532;
    public static final int resIdLowerW2 = 2131428533;
    public static final int resIdLowerX2 = 2131428534;
    public static final int resIdLowerY2 = 2131428535;
    public static final int resIdLowerZ2 = 2131428536;

    /**
     * Uppercase2 group is the only partial one, with 11 constants from resIdA2 to resIdK2, and
     * begins at 2131428537, directly after resIdLowerZ2.
     */
    public static final int resIdA2 = 2131428537;
    public static final int resIdB2 = 2131428538;
    public static final int resIdC2 = 2131428543;
    public static final int resIdD2 = 2131428545;
    public static final int resIdE2 = 2131428546;
    public static final int resIdF2 = 2131428547;
    public static final int resIdG2 = 2131428548;
    public static final int resIdH2 = 2131428549;
    public static final int resIdI2 = 2131428550;
    public static final int resIdJ2 = 2131428551;
    /**
     * resIdK2 = 2131428563 is the largest value in the class, 12 above resIdJ2.
     */
    public static final int resIdK2 = 2131428563;
}
