/*
 * Tags shared by the binary format and by attributes: a type sits in the low six bits and REF_BYTE
 * or REF_SHORT marks a back-reference, so T_STRING with REF_BYTE is 0x42.
 */
package marimba.persist;

interface PersistentConstants {

    // Types
    final static int T_NULL = 0;
    final static int T_INTEGER = 1;
    final static int T_STRING = 2;
    final static int T_OBJECT = 3;
    final static int T_BYTE_ARRAY = 4;
    final static int T_OBJECT_ARRAY = 5;
    /**
     * Wire widths for integers; in memory every integer is T_INTEGER holding a Long.
     */
    final static int T_BYTE = 8;
    final static int T_SHORT = 9;
    final static int T_INT = 10;
    final static int T_LONG = 11;
    final static int T_FLOAT = 12;
    final static int T_DOUBLE = 13;
    final static int T_ATTRIBUTE = 14;

    // Masks
    final static int T_MASK = 0x3F;
    final static int REF_BYTE = 0x40;
    final static int REF_SHORT = 0x80;
    final static int REF_MASK = ~0x3F;

    // Description
    final static int MAGIC_NUMBER = 0x322122;
    final static int MAJOR_VERSION = 1;
    final static int MINOR_VERSION = 5;

}
