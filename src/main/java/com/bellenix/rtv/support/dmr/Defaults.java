package com.bellenix.rtv.support.dmr;

// Holder of empty placeholder values.
public final class Defaults {
    public static String textValue1 = "";

    public static String textValue2 = "";

    public static String textValue3 = "";

    public static String textValue4 = "";

    public static String textValue5 = "";

    public static String textValue6 = "";

    public static String textValue7 = "";

    public static String textValue8 = "";

    public static String textValue9 = "";

    public static String textValue10 = "";

    public static String textValue11 = "";

    public static String textValue12 = "";

    public static String textValue13 = "";

    public static String textValue14 = "";

    public static String textValue15 = "";

    public static String textValue16 = "";

    public static String textValue17 = "";

    public static String textValue18 = "";

    public static String textValue19 = "";

    public static byte[] emptyBytes1 = {};
    public static byte[] emptyBytes2 = {};

    public byte[] bytes1 = {};
    public char[] chars1 = {};

    public byte[] bytes2 = {};
    public char[] chars2 = {};

    public byte[] bytes3 = {};
    public char[] chars3 = {};

    public byte[] bytes4 = {};
    public char[] chars4 = {};

    public byte[] bytes5 = {};
    public char[] chars5 = {};

    public byte[] bytes6 = {};
    public char[] chars6 = {};

    public byte[] bytes7 = {};
    public char[] chars7 = {};

    public byte[] bytes8 = {};
    public char[] chars8 = {};

    public byte[] bytes9 = {};
    public char[] chars9 = {};

    public byte[] bytes10 = {};
    public char[] chars10 = {};

    public byte[] bytes11 = {};
    public char[] chars11 = {};

    public byte[] bytes12 = {};
    public char[] chars12 = {};

    public byte[] bytes13 = {};
    public char[] chars13 = {};

    public byte[] bytes14 = {};
    public char[] chars14 = {};

    public byte[] bytes15 = {};
    public char[] chars15 = {};

    public byte[] bytes16 = {};
    public char[] chars16 = {};

    public byte[] bytes17 = {};
    public char[] chars17 = {};

    public byte[] bytes18 = {};
    public byte[] bytes19 = {};
    public char[] chars18 = {};

    public byte[] bytes20 = {};
    public char[] chars19 = {};

    public byte[] bytes21 = {};
    public char[] chars20 = {};

    public byte[] bytes22 = {};
    public char[] chars21 = {};

}
