/*
 * Holds 308 int constants named by case, letter A to Z and an optional digit suffix 0 to 4;
 * nothing in this class reads or combines them. Lower-case letters have all six variants, and
 * upper-case letters do too except W, X, Y and Z, which stop at suffix 3. Sorted by value, the
 * constants run tier by tier: unsuffixed, then suffix 0, 1, 2, 3 and 4. Within each tier every
 * lower-case name comes before every upper-case name, each in A to Z order, so all 308 values are
 * distinct. Each field is a static final int with a constant initializer, so javac copies the
 * value into every class that refers to it, and an edit here only reaches classes that are
 * recompiled.
 */
package injection;

/**
 * Final and holding only static constants; with no declared constructor the compiler supplies a
 * public no-argument one, and an instance carries no state.
 */
public final class ResourceIds {

    /**
     * Lower-case A opens every tier, so each value here is the smallest of its tier: resIdLowerA
     * at 2131296329 is the smallest in the class, and resIdLowerA4 at 2131297011 sits one above
     * resIdUpperZ3 at 2131297010. Within this group, as in every other, values rise strictly with
     * the suffix.
     */
    public static final int resIdLowerA = 2131296329;
    public static final int resIdLowerA0 = 2131296442;
    public static final int resIdLowerA1 = 2131296613;
    public static final int resIdLowerA2 = 2131296797;
    public static final int resIdLowerA3 = 2131296885;
    public static final int resIdLowerA4 = 2131297011;

    /**
     * The unsuffixed upper-case tier continues straight after lower-case Z: resIdLowerZ is
     * 2131296390 and resIdUpperA is 2131296391.
     */
    public static final int resIdUpperA = 2131296391;
    public static final int resIdUpperA0 = 2131296513;
    public static final int resIdUpperA1 = 2131296703;
    public static final int resIdUpperA2 = 2131296849;
    public static final int resIdUpperA3 = 2131296944;
    public static final int resIdUpperA4 = 2131297104;

    /**
     * Steps between neighbouring letters are uneven, so no constant can be worked out from its
     * letter or suffix and each must be used by name. Here B and A differ by 1 in the unsuffixed
     * tier (2131296330 against 2131296329) but by 15 in tier 0 (2131296457 against 2131296442).
     */
    public static final int resIdLowerB = 2131296330;
    public static final int resIdLowerB0 = 2131296457;
    public static final int resIdLowerB1 = 2131296619;
    public static final int resIdLowerB2 = 2131296798;
    public static final int resIdLowerB3 = 2131296886;
    public static final int resIdLowerB4 = 2131297012;

    public static final int resIdUpperB = 2131296392;
    public static final int resIdUpperB0 = 2131296514;
    public static final int resIdUpperB1 = 2131296712;
    public static final int resIdUpperB2 = 2131296850;
    public static final int resIdUpperB3 = 2131296945;
    public static final int resIdUpperB4 = 2131297105;

    /**
     * Tier 0 holds values from resIdLowerA0 at 2131296442 to resIdUpperZ0 at 2131296610, so
     * resIdLowerC0 at 2131296462 falls between the B and D entries of that tier.
     */
    public static final int resIdLowerC = 2131296331;
    public static final int resIdLowerC0 = 2131296462;
    public static final int resIdLowerC1 = 2131296621;
    public static final int resIdLowerC2 = 2131296799;
    public static final int resIdLowerC3 = 2131296887;
    public static final int resIdLowerC4 = 2131297013;

    public static final int resIdUpperC = 2131296395;
    public static final int resIdUpperC0 = 2131296515;
    public static final int resIdUpperC1 = 2131296739;
    public static final int resIdUpperC2 = 2131296851;
    public static final int resIdUpperC3 = 2131296946;
    public static final int resIdUpperC4 = 2131297107;

    /**
     * The unsuffixed lower-case tier skips 2131296332 between C and D, so consecutive letters need
     * not have consecutive values even where most of them do.
     */
    public static final int resIdLowerD = 2131296333;
    public static final int resIdLowerD0 = 2131296463;
    public static final int resIdLowerD1 = 2131296628;
    public static final int resIdLowerD2 = 2131296802;
    public static final int resIdLowerD3 = 2131296888;
    public static final int resIdLowerD4 = 2131297014;

    public static final int resIdUpperD = 2131296396;
    public static final int resIdUpperD0 = 2131296518;
    public static final int resIdUpperD1 = 2131296740;
    public static final int resIdUpperD2 = 2131296853;
    public static final int resIdUpperD3 = 2131296949;
    public static final int resIdUpperD4 = 2131297109;

    /**
     * In tier 2 the lower-case values run from 2131296797 for A to 2131296848 for Z, and
     * resIdLowerE2 at 2131296804 keeps that A to Z order.
     */
    public static final int resIdLowerE = 2131296334;
    public static final int resIdLowerE0 = 2131296464;
    public static final int resIdLowerE1 = 2131296629;
    public static final int resIdLowerE2 = 2131296804;
    public static final int resIdLowerE3 = 2131296889;
    public static final int resIdLowerE4 = 2131297015;

    public static final int resIdUpperE = 2131296397;
    public static final int resIdUpperE0 = 2131296526;
    public static final int resIdUpperE1 = 2131296741;
    public static final int resIdUpperE2 = 2131296854;
    public static final int resIdUpperE3 = 2131296950;
    public static final int resIdUpperE4 = 2131297110;

    /**
     * Between resIdLowerF at 2131296337 and resIdLowerG at 2131296343 the step is 6, another gap
     * that only the listed values show.
     */
    public static final int resIdLowerF = 2131296337;
    public static final int resIdLowerF0 = 2131296465;
    public static final int resIdLowerF1 = 2131296631;
    public static final int resIdLowerF2 = 2131296805;
    public static final int resIdLowerF3 = 2131296890;
    public static final int resIdLowerF4 = 2131297016;

    public static final int resIdUpperF = 2131296398;
    public static final int resIdUpperF0 = 2131296527;
    public static final int resIdUpperF1 = 2131296748;
    public static final int resIdUpperF2 = 2131296856;
    public static final int resIdUpperF3 = 2131296951;
    public static final int resIdUpperF4 = 2131297111;

    /**
     * resIdLowerG4 at 2131297032 sits 16 above resIdLowerF4 at 2131297016, the largest step
     * between neighbouring lower-case letters in tier 4 so far.
     */
    public static final int resIdLowerG = 2131296343;
    public static final int resIdLowerG0 = 2131296471;
    public static final int resIdLowerG1 = 2131296632;
    public static final int resIdLowerG2 = 2131296806;
    public static final int resIdLowerG3 = 2131296891;
    public static final int resIdLowerG4 = 2131297032;

    /**
     * Upper-case G to H in the unsuffixed tier steps from 2131296407 to 2131296414, a gap of 7.
     */
    public static final int resIdUpperG = 2131296407;
    public static final int resIdUpperG0 = 2131296534;
    public static final int resIdUpperG1 = 2131296749;
    public static final int resIdUpperG2 = 2131296857;
    public static final int resIdUpperG3 = 2131296952;
    public static final int resIdUpperG4 = 2131297112;

    public static final int resIdLowerH = 2131296344;
    public static final int resIdLowerH0 = 2131296474;
    public static final int resIdLowerH1 = 2131296633;
    public static final int resIdLowerH2 = 2131296807;
    public static final int resIdLowerH3 = 2131296892;
    public static final int resIdLowerH4 = 2131297033;

    public static final int resIdUpperH = 2131296414;
    public static final int resIdUpperH0 = 2131296536;
    public static final int resIdUpperH1 = 2131296750;
    public static final int resIdUpperH2 = 2131296858;
    public static final int resIdUpperH3 = 2131296953;
    public static final int resIdUpperH4 = 2131297119;

    /**
     * Tier 3 lower-case values run from 2131296885 for A to 2131296941 for Z; resIdLowerI3 at
     * 2131296893 is the ninth of them, one above H.
     */
    public static final int resIdLowerI = 2131296351;
    public static final int resIdLowerI0 = 2131296475;
    public static final int resIdLowerI1 = 2131296634;
    public static final int resIdLowerI2 = 2131296811;
    public static final int resIdLowerI3 = 2131296893;
    public static final int resIdLowerI4 = 2131297043;

    public static final int resIdUpperI = 2131296416;
    public static final int resIdUpperI0 = 2131296537;
    public static final int resIdUpperI1 = 2131296752;
    public static final int resIdUpperI2 = 2131296859;
    public static final int resIdUpperI3 = 2131296957;
    public static final int resIdUpperI4 = 2131297121;

    /**
     * resIdLowerJ4 at 2131297057 lies 14 above resIdLowerI4 at 2131297043; within the J group the
     * values climb from 2131296353 to that figure.
     */
    public static final int resIdLowerJ = 2131296353;
    public static final int resIdLowerJ0 = 2131296476;
    public static final int resIdLowerJ1 = 2131296643;
    public static final int resIdLowerJ2 = 2131296812;
    public static final int resIdLowerJ3 = 2131296894;
    public static final int resIdLowerJ4 = 2131297057;

    public static final int resIdUpperJ = 2131296417;
    public static final int resIdUpperJ0 = 2131296547;
    public static final int resIdUpperJ1 = 2131296756;
    public static final int resIdUpperJ2 = 2131296860;
    public static final int resIdUpperJ3 = 2131296959;
    public static final int resIdUpperJ4 = 2131297122;

    public static final int resIdLowerK = 2131296355;
    public static final int resIdLowerK0 = 2131296477;
    public static final int resIdLowerK1 = 2131296644;
    public static final int resIdLowerK2 = 2131296813;
    public static final int resIdLowerK3 = 2131296895;
    public static final int resIdLowerK4 = 2131297058;

    /**
     * Tier 0 upper-case values jump from J at 2131296547 to K at 2131296555, a step of 8.
     */
    public static final int resIdUpperK = 2131296418;
    public static final int resIdUpperK0 = 2131296555;
    public static final int resIdUpperK1 = 2131296762;
    public static final int resIdUpperK2 = 2131296861;
    public static final int resIdUpperK3 = 2131296961;
    public static final int resIdUpperK4 = 2131297124;

    public static final int resIdLowerL = 2131296356;
    public static final int resIdLowerL0 = 2131296478;
    public static final int resIdLowerL1 = 2131296649;
    public static final int resIdLowerL2 = 2131296814;
    public static final int resIdLowerL3 = 2131296896;
    public static final int resIdLowerL4 = 2131297064;

    public static final int resIdUpperL = 2131296419;
    public static final int resIdUpperL0 = 2131296556;
    public static final int resIdUpperL1 = 2131296764;
    public static final int resIdUpperL2 = 2131296862;
    public static final int resIdUpperL3 = 2131296968;
    public static final int resIdUpperL4 = 2131297125;

    /**
     * The tier 1 lower-case run ends at resIdLowerZ1 2131296702 and the upper-case run starts at
     * resIdUpperA1 2131296703, so M1 at 2131296652 sits well inside the lower-case block.
     */
    public static final int resIdLowerM = 2131296360;
    public static final int resIdLowerM0 = 2131296479;
    public static final int resIdLowerM1 = 2131296652;
    public static final int resIdLowerM2 = 2131296815;
    public static final int resIdLowerM3 = 2131296902;
    public static final int resIdLowerM4 = 2131297065;

    public static final int resIdUpperM = 2131296420;
    public static final int resIdUpperM0 = 2131296557;
    public static final int resIdUpperM1 = 2131296765;
    public static final int resIdUpperM2 = 2131296865;
    public static final int resIdUpperM3 = 2131296969;
    public static final int resIdUpperM4 = 2131297126;

    public static final int resIdLowerN = 2131296361;
    public static final int resIdLowerN0 = 2131296482;
    public static final int resIdLowerN1 = 2131296655;
    public static final int resIdLowerN2 = 2131296816;
    public static final int resIdLowerN3 = 2131296907;
    public static final int resIdLowerN4 = 2131297068;

    /**
     * resIdUpperN3 at 2131296986 is 17 above resIdUpperM3 at 2131296969, the widest step in the
     * tier 3 upper-case run.
     */
    public static final int resIdUpperN = 2131296421;
    public static final int resIdUpperN0 = 2131296559;
    public static final int resIdUpperN1 = 2131296766;
    public static final int resIdUpperN2 = 2131296866;
    public static final int resIdUpperN3 = 2131296986;
    public static final int resIdUpperN4 = 2131297127;

    public static final int resIdLowerO = 2131296363;
    public static final int resIdLowerO0 = 2131296484;
    public static final int resIdLowerO1 = 2131296663;
    public static final int resIdLowerO2 = 2131296821;
    public static final int resIdLowerO3 = 2131296908;
    public static final int resIdLowerO4 = 2131297070;

    public static final int resIdUpperO = 2131296423;
    public static final int resIdUpperO0 = 2131296560;
    public static final int resIdUpperO1 = 2131296767;
    public static final int resIdUpperO2 = 2131296867;
    public static final int resIdUpperO3 = 2131296988;
    public static final int resIdUpperO4 = 2131297128;

    /**
     * resIdLowerP at 2131296370 is 7 above resIdLowerO at 2131296363 in the unsuffixed lower-case
     * tier.
     */
    public static final int resIdLowerP = 2131296370;
    public static final int resIdLowerP0 = 2131296489;
    public static final int resIdLowerP1 = 2131296664;
    public static final int resIdLowerP2 = 2131296822;
    public static final int resIdLowerP3 = 2131296909;
    public static final int resIdLowerP4 = 2131297072;

    public static final int resIdUpperP = 2131296424;
    public static final int resIdUpperP0 = 2131296561;
    public static final int resIdUpperP1 = 2131296769;
    public static final int resIdUpperP2 = 2131296872;
    public static final int resIdUpperP3 = 2131296989;
    public static final int resIdUpperP4 = 2131297129;

    public static final int resIdLowerQ = 2131296372;
    public static final int resIdLowerQ0 = 2131296492;
    public static final int resIdLowerQ1 = 2131296665;
    public static final int resIdLowerQ2 = 2131296826;
    public static final int resIdLowerQ3 = 2131296911;
    public static final int resIdLowerQ4 = 2131297075;

    public static final int resIdUpperQ = 2131296426;
    public static final int resIdUpperQ0 = 2131296562;
    public static final int resIdUpperQ1 = 2131296770;
    public static final int resIdUpperQ2 = 2131296873;
    public static final int resIdUpperQ3 = 2131296990;
    public static final int resIdUpperQ4 = 2131297130;

    /**
     * Tier 2 upper-case values go from 2131296849 for A to 2131296884 for Z; resIdUpperR2 at
     * 2131296875 sits between Q at 2131296873 and S at 2131296876.
     */
    public static final int resIdLowerR = 2131296373;
    public static final int resIdLowerR0 = 2131296493;
    public static final int resIdLowerR1 = 2131296667;
    public static final int resIdLowerR2 = 2131296828;
    public static final int resIdLowerR3 = 2131296912;
    public static final int resIdLowerR4 = 2131297077;

    public static final int resIdUpperR = 2131296427;
    public static final int resIdUpperR0 = 2131296569;
    public static final int resIdUpperR1 = 2131296771;
    public static final int resIdUpperR2 = 2131296875;
    public static final int resIdUpperR3 = 2131296996;
    public static final int resIdUpperR4 = 2131297131;

    public static final int resIdLowerS = 2131296377;
    public static final int resIdLowerS0 = 2131296494;
    public static final int resIdLowerS1 = 2131296669;
    public static final int resIdLowerS2 = 2131296829;
    public static final int resIdLowerS3 = 2131296913;
    public static final int resIdLowerS4 = 2131297079;

    public static final int resIdUpperS = 2131296429;
    public static final int resIdUpperS0 = 2131296575;
    public static final int resIdUpperS1 = 2131296774;
    public static final int resIdUpperS2 = 2131296876;
    public static final int resIdUpperS3 = 2131296997;
    public static final int resIdUpperS4 = 2131297138;

    public static final int resIdLowerT = 2131296381;
    public static final int resIdLowerT0 = 2131296498;
    public static final int resIdLowerT1 = 2131296670;
    public static final int resIdLowerT2 = 2131296833;
    public static final int resIdLowerT3 = 2131296915;
    public static final int resIdLowerT4 = 2131297084;

    /**
     * resIdUpperT4 at 2131297139 is one above resIdUpperS4 at 2131297138, while in tier 0 the same
     * pair differs by one as well (2131296575 and 2131296576).
     */
    public static final int resIdUpperT = 2131296430;
    public static final int resIdUpperT0 = 2131296576;
    public static final int resIdUpperT1 = 2131296779;
    public static final int resIdUpperT2 = 2131296878;
    public static final int resIdUpperT3 = 2131296998;
    public static final int resIdUpperT4 = 2131297139;

    public static final int resIdLowerU = 2131296382;
    public static final int resIdLowerU0 = 2131296501;
    public static final int resIdLowerU1 = 2131296671;
    public static final int resIdLowerU2 = 2131296834;
    public static final int resIdLowerU3 = 2131296922;
    public static final int resIdLowerU4 = 2131297089;

    /**
     * resIdUpperU4 at 2131297146 and resIdUpperV4 at 2131297147 are the two largest values in the
     * class; V4 is the top of every tier.
     */
    public static final int resIdUpperU = 2131296432;
    public static final int resIdUpperU0 = 2131296585;
    public static final int resIdUpperU1 = 2131296786;
    public static final int resIdUpperU2 = 2131296879;
    public static final int resIdUpperU3 = 2131296999;
    public static final int resIdUpperU4 = 2131297146;

    public static final int resIdLowerV = 2131296385;
    public static final int resIdLowerV0 = 2131296503;
    public static final int resIdLowerV1 = 2131296672;
    public static final int resIdLowerV2 = 2131296835;
    public static final int resIdLowerV3 = 2131296923;
    public static final int resIdLowerV4 = 2131297090;

    public static final int resIdUpperV = 2131296433;
    public static final int resIdUpperV0 = 2131296587;
    public static final int resIdUpperV1 = 2131296789;
    public static final int resIdUpperV2 = 2131296880;
    public static final int resIdUpperV3 = 2131297000;
    public static final int resIdUpperV4 = 2131297147;

    /**
     * resIdLowerW1 at 2131296695 is 23 above resIdLowerV1 at 2131296672, the widest step among
     * tier 1 lower-case letters.
     */
    public static final int resIdLowerW = 2131296387;
    public static final int resIdLowerW0 = 2131296504;
    public static final int resIdLowerW1 = 2131296695;
    public static final int resIdLowerW2 = 2131296839;
    public static final int resIdLowerW3 = 2131296924;
    public static final int resIdLowerW4 = 2131297091;

    /**
     * Upper-case W has no suffix 4 constant, so tier 4 upper-case names end at V; code that builds
     * a name from letter and suffix cannot assume a W4 exists.
     */
    public static final int resIdUpperW = 2131296435;
    public static final int resIdUpperW0 = 2131296588;
    public static final int resIdUpperW1 = 2131296791;
    public static final int resIdUpperW2 = 2131296881;
    public static final int resIdUpperW3 = 2131297001;

    public static final int resIdLowerX = 2131296388;
    public static final int resIdLowerX0 = 2131296506;
    public static final int resIdLowerX1 = 2131296700;
    public static final int resIdLowerX2 = 2131296842;
    public static final int resIdLowerX3 = 2131296925;
    public static final int resIdLowerX4 = 2131297092;

    /**
     * Upper-case X also stops at suffix 3, with resIdUpperX3 at 2131297006.
     */
    public static final int resIdUpperX = 2131296437;
    public static final int resIdUpperX0 = 2131296590;
    public static final int resIdUpperX1 = 2131296793;
    public static final int resIdUpperX2 = 2131296882;
    public static final int resIdUpperX3 = 2131297006;

    public static final int resIdLowerY = 2131296389;
    public static final int resIdLowerY0 = 2131296507;
    public static final int resIdLowerY1 = 2131296701;
    public static final int resIdLowerY2 = 2131296845;
    public static final int resIdLowerY3 = 2131296938;
    public static final int resIdLowerY4 = 2131297100;

    /**
     * Upper-case Y likewise has only five constants, ending at resIdUpperY3 2131297007.
     */
    public static final int resIdUpperY = 2131296438;
    public static final int resIdUpperY0 = 2131296591;
    public static final int resIdUpperY1 = 2131296795;
    public static final int resIdUpperY2 = 2131296883;
    public static final int resIdUpperY3 = 2131297007;

    public static final int resIdLowerZ = 2131296390;
    public static final int resIdLowerZ0 = 2131296508;
    public static final int resIdLowerZ1 = 2131296702;
    public static final int resIdLowerZ2 = 2131296848;
    public static final int resIdLowerZ3 = 2131296941;
    public static final int resIdLowerZ4 = 2131297103;

    /**
     * Upper-case Z closes the upper-case run of each tier it has. resIdUpperZ0 at 2131296610 tops
     * tier 0, resIdUpperZ3 at 2131297010 tops tier 3, and there is no resIdUpperZ4.
     */
    public static final int resIdUpperZ = 2131296439;
    public static final int resIdUpperZ0 = 2131296610;
    public static final int resIdUpperZ1 = 2131296796;
    public static final int resIdUpperZ2 = 2131296884;
    public static final int resIdUpperZ3 = 2131297010;
}
