/*
 * Holds seven int arrays with one to four values each, and each array's values are in ascending
 * order. The fields are final, but that only pins the reference: writing to an element changes it
 * for every class reading that array.
 */
package injection;

public final class StyleableAttributes {

    public static final int[] attrsA = new int[]{2130969290};

    /**
     * Four entries in ascending order; the first value is far smaller than the other three.
     */
    public static final int[] attrsB = new int[]{
            16842904,
            2130969094,
            2130969180,
            2130969377
    };

    public static final int[] attrsC = new int[]{2130969442};

    public static final int[] attrsD = new int[]{2130969627};

    public static final int[] attrsE = new int[]{
            2130968691,
            2130968692,
            2130969090,
            2130969091
    };

    /**
     * Three entries, ascending like every multi-value array here.
     */
    public static final int[] attrsF = new int[]{
            2130969296,
            2130969563,
            2130969616
    };

    public static final int[] attrsG = new int[]{2130969088};

}
