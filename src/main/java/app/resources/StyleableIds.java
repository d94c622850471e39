/*
 * Holds attribute lookup tables as static data: each int[] lists attribute resource ids, and each
 * int constant is a position in the array whose number appears in its name. A caller reads an id
 * as, for example, STYLEABLE_118[STYLEABLE_118_ATTR_5], so a constant is only meaningful when
 * paired with its own array. There are no methods and no instance state, and because the class is
 * abstract it cannot be created with new. Everything is reached through the class name. Constants
 * and arrays are declared interleaved, so where a field sits in the source says nothing about
 * which array it serves.
 */
package app.resources;

/**
 * Styleable attribute tables. The int arrays hold attribute resource ids; each int constant
 * is an index into the array whose number it carries.
 */
public abstract class StyleableIds {
    /**
     * Each index is a static final int set from a literal, which makes it a compile-time constant.
     * Javac copies its value into every class that uses it, so a changed number reaches callers
     * only after they are recompiled, and any of these constants can serve as a switch case label.
     * STYLEABLE_26 has 42 entries, positions 0 to 41, and position 33 holds 2130969024.
     */
    public static final int STYLEABLE_26_ATTR_33 = 33;
    /**
     * STYLEABLE_70 has ten entries, so valid positions run from 0 to 9. Position 7 holds
     * 2130969680, and the neighbouring STYLEABLE_70_ATTR_8 and _9 read 2130969681 and 2130969682.
     */
    public static final int STYLEABLE_70_ATTR_7 = 7;
    /**
     * STYLEABLE_115 has 26 entries, so its constants must stay within 0 to 25. Its entries skip
     * some ids, so a position does not follow from an id by subtraction. Position 10 holds
     * 2130969508, not 2130969506, because 2130969497 and 2130969505 are absent from the list
     * before it.
     */
    public static final int STYLEABLE_115_ATTR_10 = 10;
    /**
     * STYLEABLE_118 has 63 entries, so positions run from 0 to 62. Position 19 holds 2130968865,
     * and position 20 holds 2130968927, which belongs to the next run of ids in that array.
     */
    public static final int STYLEABLE_118_ATTR_19 = 19;
    public static final int STYLEABLE_26_ATTR_34 = 34;
    public static final int STYLEABLE_70_ATTR_8 = 8;
    /**
     * STYLEABLE_95 holds exactly one id, 2130969241, so 0 is its only valid index. Any larger
     * value used with this array throws ArrayIndexOutOfBoundsException when the element is read,
     * not when the constant is declared.
     */
    public static final int STYLEABLE_95_ATTR_0 = 0;
    public static final int STYLEABLE_115_ATTR_11 = 11;
    public static final int STYLEABLE_118_ATTR_20 = 20;
    public static final int STYLEABLE_26_ATTR_35 = 35;
    public static final int STYLEABLE_70_ATTR_9 = 9;
    public static final int STYLEABLE_115_ATTR_12 = 12;
    public static final int STYLEABLE_118_ATTR_21 = 21;
    public static final int STYLEABLE_26_ATTR_36 = 36;
    public static final int STYLEABLE_115_ATTR_13 = 13;
    public static final int STYLEABLE_118_ATTR_22 = 22;
    /**
     * The array number in the name ties a constant to its array, not the value.
     * STYLEABLE_23_ATTR_0 and STYLEABLE_26_ATTR_0 are both 0, yet they read 16843840 and 16842804.
     * The compiler cannot tell a constant paired with the wrong array; STYLEABLE_26_ATTR_41
     * applied to the 13-entry STYLEABLE_23 throws at runtime.
     */
    public static final int STYLEABLE_23_ATTR_0 = 0;
    public static final int STYLEABLE_26_ATTR_37 = 37;
    /**
     * STYLEABLE_71 begins with the same four ids that fill positions 1 to 4 of STYLEABLE_68. So
     * STYLEABLE_71_ATTR_0 and STYLEABLE_68_ATTR_1 both select 16843191, even though their numeric
     * values differ by one.
     */
    public static final int STYLEABLE_71_ATTR_0 = 0;
    public static final int STYLEABLE_115_ATTR_14 = 14;
    public static final int STYLEABLE_118_ATTR_23 = 23;
    public static final int STYLEABLE_23_ATTR_1 = 1;
    public static final int STYLEABLE_26_ATTR_39 = 39;
    public static final int STYLEABLE_71_ATTR_1 = 1;
    public static final int STYLEABLE_115_ATTR_15 = 15;
    public static final int STYLEABLE_118_ATTR_24 = 24;
    public static final int STYLEABLE_23_ATTR_2 = 2;
    public static final int STYLEABLE_26_ATTR_40 = 40;
    public static final int STYLEABLE_71_ATTR_2 = 2;
    public static final int STYLEABLE_115_ATTR_16 = 16;
    public static final int STYLEABLE_118_ATTR_25 = 25;
    public static final int STYLEABLE_23_ATTR_3 = 3;
    public static final int STYLEABLE_26_ATTR_41 = 41;
    public static final int STYLEABLE_71_ATTR_3 = 3;
    /**
     * STYLEABLE_100 has a single entry, 2130968674, so this constant can only be 0. Growing the
     * array at its front would move that id to a later slot, and this value would then point at
     * the new entry.
     */
    public static final int STYLEABLE_100_ATTR_0 = 0;
    public static final int STYLEABLE_115_ATTR_17 = 17;
    public static final int STYLEABLE_118_ATTR_26 = 26;
    public static final int STYLEABLE_23_ATTR_4 = 4;
    public static final int STYLEABLE_71_ATTR_4 = 4;
    public static final int STYLEABLE_115_ATTR_18 = 18;
    public static final int STYLEABLE_118_ATTR_27 = 27;
    public static final int STYLEABLE_23_ATTR_5 = 5;
    /**
     * STYLEABLE_27 has seven entries, positions 0 to 6. Its last three ids, 2130969407, 2130969438
     * and 2130969439, also occur in other arrays at other positions; for example
     * STYLEABLE_69_ATTR_1 reads 2130969407.
     */
    public static final int STYLEABLE_27_ATTR_0 = 0;
    public static final int STYLEABLE_71_ATTR_5 = 5;
    public static final int STYLEABLE_115_ATTR_19 = 19;
    public static final int STYLEABLE_118_ATTR_28 = 28;
    public static final int STYLEABLE_23_ATTR_6 = 6;
    public static final int STYLEABLE_27_ATTR_1 = 1;
    public static final int STYLEABLE_71_ATTR_6 = 6;
    /**
     * STYLEABLE_102 runs in ascending order with 2130968851 skipped. So STYLEABLE_102_ATTR_4 reads
     * 2130968850 and STYLEABLE_102_ATTR_5 reads 2130968852. The skipped id sits in STYLEABLE_68 at
     * position 8.
     */
    public static final int STYLEABLE_102_ATTR_0 = 0;
    public static final int STYLEABLE_115_ATTR_20 = 20;
    public static final int STYLEABLE_118_ATTR_29 = 29;
    public static final int STYLEABLE_23_ATTR_7 = 7;
    public static final int STYLEABLE_27_ATTR_2 = 2;
    public static final int STYLEABLE_71_ATTR_7 = 7;
    public static final int STYLEABLE_102_ATTR_1 = 1;
    public static final int STYLEABLE_115_ATTR_21 = 21;
    public static final int STYLEABLE_118_ATTR_30 = 30;
    public static final int STYLEABLE_23_ATTR_8 = 8;
    public static final int STYLEABLE_27_ATTR_3 = 3;
    public static final int STYLEABLE_71_ATTR_8 = 8;
    public static final int STYLEABLE_102_ATTR_2 = 2;
    public static final int STYLEABLE_115_ATTR_22 = 22;
    public static final int STYLEABLE_118_ATTR_31 = 31;
    public static final int STYLEABLE_23_ATTR_9 = 9;
    public static final int STYLEABLE_27_ATTR_4 = 4;
    public static final int STYLEABLE_71_ATTR_9 = 9;
    public static final int STYLEABLE_102_ATTR_3 = 3;
    public static final int STYLEABLE_115_ATTR_23 = 23;
    public static final int STYLEABLE_118_ATTR_32 = 32;
    public static final int STYLEABLE_23_ATTR_10 = 10;
    public static final int STYLEABLE_27_ATTR_5 = 5;
    public static final int STYLEABLE_102_ATTR_4 = 4;
    public static final int STYLEABLE_115_ATTR_24 = 24;
    public static final int STYLEABLE_118_ATTR_33 = 33;
    /**
     * One id can sit at different positions in different arrays, so the index must come from the
     * constant of the array actually read. 2130969410 is selected by STYLEABLE_23_ATTR_11,
     * STYLEABLE_26_ATTR_37, STYLEABLE_75_ATTR_0 and STYLEABLE_118_ATTR_53.
     */
    public static final int STYLEABLE_23_ATTR_11 = 11;
    public static final int STYLEABLE_27_ATTR_6 = 6;
    /**
     * STYLEABLE_65 holds four consecutive ids, 2130968648 to 2130968651. Its constants 0 to 3 each
     * select one of them, so STYLEABLE_65_ATTR_3 reads 2130968651.
     */
    public static final int STYLEABLE_65_ATTR_0 = 0;
    public static final int STYLEABLE_102_ATTR_5 = 5;
    public static final int STYLEABLE_115_ATTR_25 = 25;
    public static final int STYLEABLE_118_ATTR_34 = 34;
    public static final int STYLEABLE_65_ATTR_1 = 1;
    /**
     * STYLEABLE_73_ATTR_0 reads 2130968711. That id also appears at position 1 of STYLEABLE_34 and
     * at position 0 of STYLEABLE_74, so this constant happens to give the same result on
     * STYLEABLE_74.
     */
    public static final int STYLEABLE_73_ATTR_0 = 0;
    public static final int STYLEABLE_102_ATTR_6 = 6;
    public static final int STYLEABLE_118_ATTR_35 = 35;
    public static final int STYLEABLE_65_ATTR_2 = 2;
    public static final int STYLEABLE_73_ATTR_1 = 1;
    public static final int STYLEABLE_102_ATTR_7 = 7;
    public static final int STYLEABLE_116_ATTR_0 = 0;
    public static final int STYLEABLE_118_ATTR_36 = 36;
    public static final int STYLEABLE_29_ATTR_0 = 0;
    public static final int STYLEABLE_65_ATTR_3 = 3;
    public static final int STYLEABLE_102_ATTR_8 = 8;
    public static final int STYLEABLE_116_ATTR_1 = 1;
    public static final int STYLEABLE_118_ATTR_37 = 37;
    /**
     * Positions follow array order. Inserting or removing an id in STYLEABLE_26 shifts every later
     * slot, so each STYLEABLE_26_ATTR_k with k at or past the edit must be renumbered with it.
     * Otherwise that constant reads a neighbouring id without any error.
     */
    public static final int STYLEABLE_26_ATTR_0 = 0;
    public static final int STYLEABLE_29_ATTR_1 = 1;
    public static final int STYLEABLE_74_ATTR_0 = 0;
    public static final int STYLEABLE_102_ATTR_9 = 9;
    public static final int STYLEABLE_116_ATTR_2 = 2;
    public static final int STYLEABLE_118_ATTR_38 = 38;
    public static final int STYLEABLE_26_ATTR_1 = 1;
    public static final int STYLEABLE_74_ATTR_1 = 1;
    public static final int STYLEABLE_116_ATTR_3 = 3;
    public static final int STYLEABLE_118_ATTR_39 = 39;
    public static final int STYLEABLE_26_ATTR_2 = 2;
    public static final int STYLEABLE_30_ATTR_0 = 0;
    /**
     * STYLEABLE_67 holds only 16843296. The same id is at position 2 of STYLEABLE_101, so reading
     * it through STYLEABLE_101 needs index 2, not this 0.
     */
    public static final int STYLEABLE_67_ATTR_0 = 0;
    public static final int STYLEABLE_116_ATTR_4 = 4;
    public static final int STYLEABLE_118_ATTR_40 = 40;
    public static final int STYLEABLE_26_ATTR_3 = 3;
    public static final int STYLEABLE_30_ATTR_1 = 1;
    /**
     * STYLEABLE_75 holds 2130969410 and 2130969413 in that order. Position 0 gives the first and
     * STYLEABLE_75_ATTR_1 gives the second. The same pair sits at positions 11 and 12 of
     * STYLEABLE_23.
     */
    public static final int STYLEABLE_75_ATTR_0 = 0;
    public static final int STYLEABLE_116_ATTR_5 = 5;
    public static final int STYLEABLE_118_ATTR_41 = 41;
    public static final int STYLEABLE_26_ATTR_4 = 4;
    public static final int STYLEABLE_30_ATTR_2 = 2;
    /**
     * STYLEABLE_68 has 21 entries, positions 0 to 20, so the highest constant declared for it,
     * STYLEABLE_68_ATTR_20, addresses its last slot, 2130969476.
     */
    public static final int STYLEABLE_68_ATTR_0 = 0;
    public static final int STYLEABLE_75_ATTR_1 = 1;
    public static final int STYLEABLE_116_ATTR_6 = 6;
    public static final int STYLEABLE_118_ATTR_42 = 42;
    public static final int STYLEABLE_26_ATTR_5 = 5;
    public static final int STYLEABLE_68_ATTR_1 = 1;
    /**
     * STYLEABLE_106 has eight entries. Constants 0 to 7 cover every slot, and STYLEABLE_106_ATTR_7
     * reads the final id, 2130969247.
     */
    public static final int STYLEABLE_106_ATTR_0 = 0;
    public static final int STYLEABLE_116_ATTR_7 = 7;
    public static final int STYLEABLE_118_ATTR_43 = 43;
    public static final int STYLEABLE_26_ATTR_6 = 6;
    public static final int STYLEABLE_68_ATTR_2 = 2;
    /**
     * STYLEABLE_76 and STYLEABLE_77 differ only at position 0. Index 1 reads 16844159 and index 2
     * reads 2130969195 from either array, while index 0 gives 16843958 and 16842804.
     */
    public static final int STYLEABLE_76_ATTR_0 = 0;
    public static final int STYLEABLE_106_ATTR_1 = 1;
    public static final int STYLEABLE_116_ATTR_8 = 8;
    public static final int STYLEABLE_118_ATTR_44 = 44;
    public static final int STYLEABLE_26_ATTR_7 = 7;
    public static final int STYLEABLE_68_ATTR_3 = 3;
    public static final int STYLEABLE_76_ATTR_1 = 1;
    public static final int STYLEABLE_106_ATTR_2 = 2;
    public static final int STYLEABLE_116_ATTR_9 = 9;
    public static final int STYLEABLE_118_ATTR_45 = 45;
    public static final int STYLEABLE_26_ATTR_8 = 8;
    public static final int STYLEABLE_68_ATTR_4 = 4;
    public static final int STYLEABLE_76_ATTR_2 = 2;
    public static final int STYLEABLE_106_ATTR_3 = 3;
    public static final int STYLEABLE_116_ATTR_10 = 10;
    public static final int STYLEABLE_118_ATTR_46 = 46;
    public static final int STYLEABLE_26_ATTR_9 = 9;
    public static final int STYLEABLE_68_ATTR_5 = 5;
    public static final int STYLEABLE_106_ATTR_4 = 4;
    /**
     * STYLEABLE_116 has 16 entries, positions 0 to 15. STYLEABLE_116_ATTR_12 reads 2130968993 and
     * STYLEABLE_116_ATTR_14 reads 2130969534.
     */
    public static final int STYLEABLE_116_ATTR_12 = 12;
    public static final int STYLEABLE_118_ATTR_47 = 47;
    public static final int STYLEABLE_26_ATTR_10 = 10;
    public static final int STYLEABLE_68_ATTR_6 = 6;
    /**
     * STYLEABLE_77 has three entries. Its position 0, 16842804, is the same id that opens
     * STYLEABLE_26, STYLEABLE_119 and STYLEABLE_121.
     */
    public static final int STYLEABLE_77_ATTR_0 = 0;
    public static final int STYLEABLE_106_ATTR_5 = 5;
    public static final int STYLEABLE_116_ATTR_14 = 14;
    public static final int STYLEABLE_118_ATTR_48 = 48;
    public static final int STYLEABLE_26_ATTR_11 = 11;
    public static final int STYLEABLE_68_ATTR_7 = 7;
    public static final int STYLEABLE_77_ATTR_1 = 1;
    public static final int STYLEABLE_106_ATTR_6 = 6;
    public static final int STYLEABLE_118_ATTR_49 = 49;
    public static final int STYLEABLE_26_ATTR_12 = 12;
    public static final int STYLEABLE_68_ATTR_8 = 8;
    public static final int STYLEABLE_77_ATTR_2 = 2;
    public static final int STYLEABLE_106_ATTR_7 = 7;
    /**
     * STYLEABLE_117 holds one id, 2130969567, so 0 is its only valid index.
     */
    public static final int STYLEABLE_117_ATTR_0 = 0;
    public static final int STYLEABLE_118_ATTR_50 = 50;
    public static final int STYLEABLE_26_ATTR_13 = 13;
    public static final int STYLEABLE_68_ATTR_9 = 9;
    public static final int STYLEABLE_118_ATTR_51 = 51;
    public static final int STYLEABLE_26_ATTR_14 = 14;
    public static final int STYLEABLE_68_ATTR_10 = 10;
    /**
     * STYLEABLE_78 has two entries: index 0 gives 2130968777 and STYLEABLE_78_ATTR_1 gives
     * 2130969100.
     */
    public static final int STYLEABLE_78_ATTR_0 = 0;
    /**
     * STYLEABLE_118_ATTR_0 reads 16842766, the first of the three smaller ids that open that
     * array. The larger ids start at position 3, with 2130968687.
     */
    public static final int STYLEABLE_118_ATTR_0 = 0;
    public static final int STYLEABLE_118_ATTR_52 = 52;
    public static final int STYLEABLE_26_ATTR_15 = 15;
    public static final int STYLEABLE_68_ATTR_11 = 11;
    public static final int STYLEABLE_78_ATTR_1 = 1;
    public static final int STYLEABLE_118_ATTR_1 = 1;
    public static final int STYLEABLE_118_ATTR_55 = 55;
    public static final int STYLEABLE_26_ATTR_16 = 16;
    public static final int STYLEABLE_68_ATTR_12 = 12;
    public static final int STYLEABLE_118_ATTR_2 = 2;
    public static final int STYLEABLE_118_ATTR_56 = 56;
    public static final int STYLEABLE_26_ATTR_17 = 17;
    public static final int STYLEABLE_68_ATTR_13 = 13;
    /**
     * STYLEABLE_79 holds one id, 2130969291, so this index cannot be anything but 0 while the
     * array keeps a single entry.
     */
    public static final int STYLEABLE_79_ATTR_0 = 0;
    public static final int STYLEABLE_118_ATTR_3 = 3;
    public static final int STYLEABLE_118_ATTR_57 = 57;
    public static final int STYLEABLE_26_ATTR_18 = 18;
    public static final int STYLEABLE_68_ATTR_14 = 14;
    public static final int STYLEABLE_118_ATTR_4 = 4;
    public static final int STYLEABLE_118_ATTR_58 = 58;
    public static final int STYLEABLE_26_ATTR_19 = 19;
    /**
     * STYLEABLE_44 holds 2130968667 and 2130968668. STYLEABLE_44_ATTR_0 and STYLEABLE_46_ATTR_0
     * therefore select the same id, each from its own array.
     */
    public static final int STYLEABLE_44_ATTR_0 = 0;
    public static final int STYLEABLE_68_ATTR_15 = 15;
    public static final int STYLEABLE_118_ATTR_5 = 5;
    public static final int STYLEABLE_118_ATTR_59 = 59;
    public static final int STYLEABLE_26_ATTR_20 = 20;
    public static final int STYLEABLE_44_ATTR_1 = 1;
    public static final int STYLEABLE_68_ATTR_16 = 16;
    /**
     * STYLEABLE_113 holds 2130969649 alone. The same id is at index 1 in both STYLEABLE_73 and
     * STYLEABLE_74.
     */
    public static final int STYLEABLE_113_ATTR_0 = 0;
    public static final int STYLEABLE_118_ATTR_6 = 6;
    public static final int STYLEABLE_118_ATTR_60 = 60;
    public static final int STYLEABLE_26_ATTR_21 = 21;
    public static final int STYLEABLE_68_ATTR_19 = 19;
    public static final int STYLEABLE_118_ATTR_7 = 7;
    public static final int STYLEABLE_118_ATTR_61 = 61;
    public static final int STYLEABLE_26_ATTR_22 = 22;
    public static final int STYLEABLE_68_ATTR_20 = 20;
    public static final int STYLEABLE_118_ATTR_8 = 8;
    /**
     * 62 is the last valid position of the 63-entry STYLEABLE_118 and selects 2130969489. A
     * constant of 63 or more for that array would throw on every read.
     */
    public static final int STYLEABLE_118_ATTR_62 = 62;
    public static final int STYLEABLE_26_ATTR_23 = 23;
    /**
     * STYLEABLE_46 has one entry, so 0 is its only valid index.
     */
    public static final int STYLEABLE_46_ATTR_0 = 0;
    public static final int STYLEABLE_115_ATTR_0 = 0;
    public static final int STYLEABLE_118_ATTR_9 = 9;
    public static final int STYLEABLE_26_ATTR_24 = 24;
    /**
     * STYLEABLE_69 has three entries. Index 0 gives 2130968737, and indexes 1 and 2 give the same
     * ids that sit at positions 4 and 6 of STYLEABLE_27.
     */
    public static final int STYLEABLE_69_ATTR_0 = 0;
    public static final int STYLEABLE_115_ATTR_1 = 1;
    public static final int STYLEABLE_118_ATTR_10 = 10;
    /**
     * STYLEABLE_119 has three entries: 16842804 at 0, then 2130968933 and 2130968934 at 1 and 2.
     */
    public static final int STYLEABLE_119_ATTR_0 = 0;
    public static final int STYLEABLE_26_ATTR_25 = 25;
    /**
     * STYLEABLE_47 has five entries. Index 2 reads 2130969091 and STYLEABLE_47_ATTR_3 reads
     * 2130969196.
     */
    public static final int STYLEABLE_47_ATTR_2 = 2;
    public static final int STYLEABLE_69_ATTR_1 = 1;
    public static final int STYLEABLE_115_ATTR_2 = 2;
    public static final int STYLEABLE_118_ATTR_11 = 11;
    public static final int STYLEABLE_119_ATTR_1 = 1;
    /**
     * STYLEABLE_19 has seven entries, positions 0 to 6. STYLEABLE_19_ATTR_6 reads the last one,
     * 2130969653.
     */
    public static final int STYLEABLE_19_ATTR_0 = 0;
    public static final int STYLEABLE_26_ATTR_26 = 26;
    public static final int STYLEABLE_47_ATTR_3 = 3;
    public static final int STYLEABLE_69_ATTR_2 = 2;
    public static final int STYLEABLE_115_ATTR_3 = 3;
    public static final int STYLEABLE_118_ATTR_12 = 12;
    public static final int STYLEABLE_119_ATTR_2 = 2;
    public static final int STYLEABLE_19_ATTR_1 = 1;
    public static final int STYLEABLE_26_ATTR_27 = 27;
    public static final int STYLEABLE_115_ATTR_4 = 4;
    public static final int STYLEABLE_118_ATTR_13 = 13;
    public static final int STYLEABLE_19_ATTR_2 = 2;
    public static final int STYLEABLE_26_ATTR_28 = 28;
    public static final int STYLEABLE_70_ATTR_1 = 1;
    public static final int STYLEABLE_115_ATTR_5 = 5;
    public static final int STYLEABLE_118_ATTR_14 = 14;
    public static final int STYLEABLE_19_ATTR_3 = 3;
    public static final int STYLEABLE_26_ATTR_29 = 29;
    public static final int STYLEABLE_70_ATTR_2 = 2;
    public static final int STYLEABLE_115_ATTR_6 = 6;
    public static final int STYLEABLE_118_ATTR_15 = 15;
    public static final int STYLEABLE_19_ATTR_4 = 4;
    public static final int STYLEABLE_26_ATTR_30 = 30;
    /**
     * STYLEABLE_50 has three entries, so its indexes 0, 1 and 2 read 16843017, 16843264 and
     * 2130969004.
     */
    public static final int STYLEABLE_50_ATTR_0 = 0;
    public static final int STYLEABLE_70_ATTR_3 = 3;
    public static final int STYLEABLE_115_ATTR_7 = 7;
    public static final int STYLEABLE_118_ATTR_16 = 16;
    public static final int STYLEABLE_19_ATTR_5 = 5;
    public static final int STYLEABLE_26_ATTR_31 = 31;
    public static final int STYLEABLE_50_ATTR_1 = 1;
    public static final int STYLEABLE_70_ATTR_4 = 4;
    public static final int STYLEABLE_115_ATTR_8 = 8;
    public static final int STYLEABLE_118_ATTR_17 = 17;
    public static final int STYLEABLE_19_ATTR_6 = 6;
    public static final int STYLEABLE_26_ATTR_32 = 32;
    public static final int STYLEABLE_50_ATTR_2 = 2;
    public static final int STYLEABLE_70_ATTR_6 = 6;
    public static final int STYLEABLE_115_ATTR_9 = 9;
    public static final int STYLEABLE_118_ATTR_18 = 18;
    /**
     * Each array is built once in the class's static initializer. A read of one of the int index
     * constants does not by itself start that initialization, but a read of any array field does.
     * Final fixes only the reference, so an element written through it changes what every other
     * reader sees. STYLEABLE_1 has 29 entries, listed in ascending order.
     */
    public static final int[] STYLEABLE_1 = {2130968646, 2130968653, 2130968654, 2130968828, 2130968829, 2130968830,
            2130968831, 2130968832, 2130968833, 2130968875, 2130968897, 2130968898, 2130968923, 2130969018, 2130969025,
            2130969033, 2130969034, 2130969038, 2130969057, 2130969082, 2130969214, 2130969292, 2130969347, 2130969355,
            2130969356, 2130969481, 2130969484, 2130969601, 2130969611};
    /**
     * STYLEABLE_2 holds only 16842931. That id also sits at position 0 of STYLEABLE_40 and
     * STYLEABLE_62.
     */
    public static final int[] STYLEABLE_2 = {16842931};
    /**
     * STYLEABLE_3 holds only 16843071. It appears at position 0 of STYLEABLE_25 and at position 3
     * of STYLEABLE_121, so the index differs by array.
     */
    public static final int[] STYLEABLE_3 = {16843071};
    /**
     * STYLEABLE_4 has length 0, so every index, including 0, throws
     * ArrayIndexOutOfBoundsException, and a loop bounded by its length runs zero times.
     */
    public static final int[] STYLEABLE_4 = {};
    /**
     * STYLEABLE_5 opens with 2130968646 and 2130968653, the same two ids at positions 0 and 1 of
     * STYLEABLE_1. The rest of its six entries follow different positions.
     */
    public static final int[] STYLEABLE_5 = {2130968646, 2130968653, 2130968786, 2130969018, 2130969484, 2130969611};
    public static final int[] STYLEABLE_6 = {2130968943, 2130969068};
    public static final int[] STYLEABLE_7 = {16842994, 2130968707, 2130968708, 2130969203, 2130969204, 2130969288,
            2130969423, 2130969437};
    /**
     * STYLEABLE_8 and STYLEABLE_109 list the same six ids in the same order but are separate array
     * objects. A write to an element of one is not seen through the other.
     */
    public static final int[] STYLEABLE_8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * 16843161 sits at position 1 here and at position 0 of both STYLEABLE_10 and STYLEABLE_110.
     */
    public static final int[] STYLEABLE_9 = {16842960, 16843161};
    public static final int[] STYLEABLE_10 = {16843161, 16843849, 16843850, 16843851};
    public static final int[] STYLEABLE_11 = {16842964, 16843919, 16844096, 2130968923, 2130968944, 2130969192,
            2130969193, 2130969470};
    public static final int[] STYLEABLE_12 = {2130969464, 2130969465, 2130969467, 2130969468};
    public static final int[] STYLEABLE_13 = {2130969189, 2130969190};
    public static final int[] STYLEABLE_14 = {16843033, 2130969455, 2130969599, 2130969600};
    public static final int[] STYLEABLE_15 = {16843074, 2130969594, 2130969595, 2130969596};
    public static final int[] STYLEABLE_16 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] STYLEABLE_17 = {16842804, 2130968639, 2130968640, 2130968641, 2130968642, 2130968643,
            2130968907, 2130968908, 2130968909, 2130968910, 2130968912, 2130968913, 2130968914, 2130968915, 2130968926,
            2130968969, 2130968993, 2130969002, 2130969119, 2130969195, 2130969534, 2130969569};
    /**
     * STYLEABLE_18 has 127 entries. That makes a correct index from the array's own order
     * especially important there: counting by hand across its wrapped lines is easy to get wrong
     * by one.
     */
    public static final int[] STYLEABLE_18 = {16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582,
            2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591,
            2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
            2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
            2130968610, 2130968611, 2130968615, 2130968618, 2130968619, 2130968620, 2130968621, 2130968638,
            2130968682, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968709, 2130968710,
            2130968736, 2130968745, 2130968794, 2130968795, 2130968796, 2130968797, 2130968798, 2130968799,
            2130968800, 2130968810, 2130968811, 2130968817, 2130968843, 2130968894, 2130968895, 2130968896,
            2130968900, 2130968902, 2130968917, 2130968918, 2130968920, 2130968921, 2130968922, 2130969033,
            2130969050, 2130969199, 2130969200, 2130969201, 2130969202, 2130969205, 2130969206, 2130969207,
            2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969318, 2130969319,
            2130969320, 2130969346, 2130969348, 2130969364, 2130969367, 2130969368, 2130969369, 2130969403,
            2130969404, 2130969405, 2130969406, 2130969447, 2130969448, 2130969494, 2130969545, 2130969547,
            2130969548, 2130969549, 2130969551, 2130969552, 2130969553, 2130969554, 2130969563, 2130969564,
            2130969615, 2130969616, 2130969617, 2130969618, 2130969655, 2130969670, 2130969671, 2130969672,
            2130969673, 2130969674, 2130969675, 2130969676, 2130969677, 2130969678, 2130969679};
    public static final int[] STYLEABLE_19 = {2130968647, 2130968657, 2130968659, 2130969035, 2130969249, 2130969298,
            2130969653};
    public static final int[] STYLEABLE_20 = {16843065, 2130969023, 2130969059, 2130969261, 2130969416, 2130969418,
            2130969626, 2130969629, 2130969631};
    public static final int[] STYLEABLE_21 = {2130968655, 2130968923, 2130968956, 2130968957, 2130968958, 2130968959,
            2130968960, 2130969026, 2130969312, 2130969314, 2130969315};
    public static final int[] STYLEABLE_22 = {2130968655, 2130968923, 2130969074, 2130969077, 2130969079, 2130969080,
            2130969083, 2130969095, 2130969096, 2130969097, 2130969118, 2130969257};
    public static final int[] STYLEABLE_23 = {16843840, 2130968655, 2130968669, 2130968670, 2130968671, 2130968672,
            2130968673, 2130968675, 2130968676, 2130968677, 2130969010, 2130969410, 2130969413};
    public static final int[] STYLEABLE_24 = {2130968622};
    public static final int[] STYLEABLE_25 = {16843071, 16843072, 2130968714, 2130968715, 2130968716, 2130968718,
            2130968719, 2130968720, 2130968834, 2130968835, 2130968837, 2130968838, 2130968840};
    /**
     * The first seven entries of STYLEABLE_26, positions 0 to 6, are the smaller ids. From
     * position 7 on, the entries start at 2130968739 and rise to 2130969575 at position 41.
     */
    public static final int[] STYLEABLE_26 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
            2130968739, 2130968740, 2130968743, 2130968744, 2130968746, 2130968747, 2130968748, 2130968750, 2130968751,
            2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968761, 2130968762, 2130968763, 2130968765,
            2130968779, 2130968780, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968935,
            2130969024, 2130969039, 2130969043, 2130969387, 2130969410, 2130969413, 2130969420, 2130969565,
            2130969575};
    public static final int[] STYLEABLE_27 = {2130968738, 2130968757, 2130968758, 2130968759, 2130969407, 2130969438,
            2130969439};
    public static final int[] STYLEABLE_28 = {2130969060, 2130969062, 2130969067};
    public static final int[] STYLEABLE_29 = {2130968775, 2130968778};
    public static final int[] STYLEABLE_30 = {2130968776, 2130969241, 2130969408};
    public static final int[] STYLEABLE_31 = {2130968790, 2130968791, 2130968841, 2130968946, 2130968947, 2130968948,
            2130968949, 2130968950, 2130968951, 2130968952, 2130969253, 2130969393, 2130969395, 2130969471, 2130969601,
            2130969602, 2130969614};
    public static final int[] STYLEABLE_32 = {2130969127, 2130969128};
    /**
     * STYLEABLE_33 starts with 16843173, the same id found at position 0 of STYLEABLE_52.
     */
    public static final int[] STYLEABLE_33 = {16843173, 16843551, 16844359, 2130968623, 2130969102};
    public static final int[] STYLEABLE_34 = {16843015, 2130968705, 2130968711, 2130968712};
    public static final int[] STYLEABLE_35 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968626, 2130968627, 2130968664, 2130968665, 2130968666, 2130968732, 2130968823, 2130968824,
            2130968906, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976, 2130968977,
            2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968985, 2130968986,
            2130968987, 2130968988, 2130968989, 2130969014, 2130969129, 2130969130, 2130969131, 2130969132,
            2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140,
            2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148,
            2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156,
            2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164,
            2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172,
            2130969173, 2130969174, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181,
            2130969182, 2130969183, 2130969184, 2130969187, 2130969191, 2130969282, 2130969283, 2130969326,
            2130969335, 2130969344, 2130969358, 2130969359, 2130969360, 2130969634, 2130969636, 2130969638,
            2130969660};
    public static final int[] STYLEABLE_36 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972,
            16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071,
            16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968664, 2130968665,
            2130968666, 2130968732, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968820,
            2130968823, 2130968824, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976,
            2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968985,
            2130968986, 2130968987, 2130968988, 2130968989, 2130969014, 2130969121, 2130969129, 2130969130,
            2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138,
            2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146,
            2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154,
            2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162,
            2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170,
            2130969171, 2130969172, 2130969173, 2130969174, 2130969176, 2130969177, 2130969178, 2130969179,
            2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969187, 2130969188, 2130969191};
    public static final int[] STYLEABLE_37 = {2130968826, 2130969339};
    public static final int[] STYLEABLE_38 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552,
            16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702,
            16843770, 16843840, 2130968626, 2130968627, 2130968664, 2130968665, 2130968666, 2130968732, 2130968819,
            2130968823, 2130968824, 2130968892, 2130968906, 2130968971, 2130968972, 2130968973, 2130968974,
            2130968975, 2130968976, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982,
            2130968983, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130969014, 2130969129,
            2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137,
            2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145,
            2130969146, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154,
            2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162,
            2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969171,
            2130969172, 2130969173, 2130969174, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180,
            2130969181, 2130969182, 2130969183, 2130969184, 2130969187, 2130969191, 2130969282, 2130969283,
            2130969326, 2130969335, 2130969344, 2130969360, 2130969636, 2130969638};
    public static final int[] STYLEABLE_39 = {2130969101, 2130969469};
    public static final int[] STYLEABLE_40 = {16842931, 2130969124, 2130969125, 2130969126, 2130969175, 2130969185,
            2130969186};
    public static final int[] STYLEABLE_41 = {2130968636, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873,
            2130968874, 2130968876, 2130968877, 2130968878, 2130969258};
    public static final int[] STYLEABLE_42 = {2130968633, 2130968634, 2130968660, 2130968793, 2130968911, 2130969009,
            2130969446, 2130969582};
    public static final int[] STYLEABLE_43 = {2130968789, 2130968923, 2130968953, 2130969024, 2130969420, 2130969433};
    /**
     * STYLEABLE_44 lists two ids, and its first equals the only entry of STYLEABLE_46.
     */
    public static final int[] STYLEABLE_44 = {2130968667, 2130968668};
    public static final int[] STYLEABLE_45 = {16842766, 2130968655, 2130968656, 2130968681, 2130968923, 2130968935,
            2130968961, 2130968962, 2130969024, 2130969037, 2130969252, 2130969353, 2130969387, 2130969410, 2130969413,
            2130969420, 2130969648};
    public static final int[] STYLEABLE_46 = {2130968667};
    /**
     * STYLEABLE_47 lists five ids in ascending order. The constants for positions 2 and 3 select
     * its middle pair.
     */
    public static final int[] STYLEABLE_47 = {2130968990, 2130969036, 2130969091, 2130969196, 2130969654};
    public static final int[] STYLEABLE_48 = {2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999,
            2130969000};
    public static final int[] STYLEABLE_49 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968992, 2130969001,
            2130969002, 2130969003, 2130969643};
    public static final int[] STYLEABLE_50 = {16843017, 16843264, 2130969004};
    public static final int[] STYLEABLE_51 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] STYLEABLE_52 = {16843173, 16844052};
    public static final int[] STYLEABLE_53 = {2130968625, 2130968678, 2130968698, 2130968842, 2130968866, 2130969051,
            2130969052, 2130969053, 2130969054, 2130969310, 2130969389, 2130969390, 2130969391, 2130969663};
    /**
     * STYLEABLE_54 lists the same three ids that end STYLEABLE_21, where they occupy positions 8,
     * 9 and 10 instead of 0, 1 and 2.
     */
    public static final int[] STYLEABLE_54 = {2130969312, 2130969314, 2130969315};
    public static final int[] STYLEABLE_55 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840, 2130968868, 2130969005, 2130969282, 2130969284,
            2130969634, 2130969636, 2130969638};
    public static final int[] STYLEABLE_56 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968868, 2130969005, 2130969282, 2130969284, 2130969636, 2130969638,
            2130969665, 2130969666, 2130969667, 2130969668, 2130969669};
    public static final int[] STYLEABLE_57 = {2130968868, 2130968906, 2130969005, 2130969099, 2130969284, 2130969326,
            2130969329, 2130969330, 2130969331, 2130969332, 2130969440, 2130969636};
    public static final int[] STYLEABLE_58 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968868, 2130969005, 2130969282, 2130969284, 2130969636, 2130969638,
            2130969664, 2130969665, 2130969666, 2130969667, 2130969668};
    public static final int[] STYLEABLE_59 = {2130969005, 2130969284, 2130969285, 2130969286, 2130969301, 2130969303,
            2130969304, 2130969640, 2130969641, 2130969642, 2130969657, 2130969658, 2130969659};
    public static final int[] STYLEABLE_60 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843701, 16843702, 2130968664, 2130968665, 2130968666, 2130968732, 2130968823, 2130968824, 2130969014,
            2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136,
            2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144,
            2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152,
            2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160,
            2130969161, 2130969162, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169,
            2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969176, 2130969177, 2130969178,
            2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969187, 2130969191,
            2130969251, 2130969255, 2130969260, 2130969264};
    public static final int[] STYLEABLE_61 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968898, 2130968901,
            2130969256, 2130969419};
    public static final int[] STYLEABLE_62 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] STYLEABLE_63 = {2130969056, 2130969061};
    public static final int[] STYLEABLE_64 = {16843436, 16843437};
    /**
     * The four ids of STYLEABLE_65 are consecutive, so here alone an id can be found by adding the
     * index to 2130968648.
     */
    public static final int[] STYLEABLE_65 = {2130968648, 2130968649, 2130968650, 2130968651};
    public static final int[] STYLEABLE_66 = {2130969218, 2130969219, 2130969220, 2130969221, 2130969222};
    public static final int[] STYLEABLE_67 = {16843296};
    public static final int[] STYLEABLE_68 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968655,
            2130968656, 2130968851, 2130968923, 2130969038, 2130969040, 2130969041, 2130969042, 2130969044,
            2130969045, 2130969387, 2130969410, 2130969413, 2130969475, 2130969476};
    public static final int[] STYLEABLE_69 = {2130968737, 2130969407, 2130969439};
    public static final int[] STYLEABLE_70 = {16843277, 2130968879, 2130968880, 2130968881, 2130968882, 2130969296,
            2130969366, 2130969680, 2130969681, 2130969682};
    public static final int[] STYLEABLE_71 = {16843191, 16843192, 16843193, 16843194, 2130969075, 2130969084,
            2130969085, 2130969092, 2130969093, 2130969097};
    public static final int[] STYLEABLE_72 = {16843237, 2130968717, 2130968739, 2130968741, 2130968742, 2130968743,
            2130969387, 2130969410, 2130969413, 2130969466, 2130969475, 2130969476};
    /**
     * STYLEABLE_73 and STYLEABLE_74 hold the same two ids in the same order, as separate array
     * objects. Each has its own index constants, and these happen to use the same numbers.
     */
    public static final int[] STYLEABLE_73 = {2130968711, 2130969649};
    public static final int[] STYLEABLE_74 = {2130968711, 2130969649};
    /**
     * STYLEABLE_75 has two entries, so only its constants 0 and 1 are valid on it.
     */
    public static final int[] STYLEABLE_75 = {2130969410, 2130969413};
    public static final int[] STYLEABLE_76 = {16843958, 16844159, 2130969195};
    public static final int[] STYLEABLE_77 = {16842804, 16844159, 2130969195};
    public static final int[] STYLEABLE_78 = {2130968777, 2130969100};
    public static final int[] STYLEABLE_79 = {2130969291};
    public static final int[] STYLEABLE_80 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] STYLEABLE_81 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
            16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614,
            2130968624, 2130968827, 2130969044, 2130969045, 2130969300, 2130969417, 2130969620};
    public static final int[] STYLEABLE_82 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
            2130969352, 2130969479};
    public static final int[] STYLEABLE_83 = {2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270};
    public static final int[] STYLEABLE_84 = {2130968626, 2130968627, 2130968906, 2130969281, 2130969283, 2130969326,
            2130969358, 2130969359, 2130969360, 2130969636};
    public static final int[] STYLEABLE_85 = {2130969302, 2130969305};
    public static final int[] STYLEABLE_86 = {2130968631, 2130968867, 2130969121, 2130969271, 2130969282, 2130969421};
    public static final int[] STYLEABLE_87 = {2130968885, 2130969122};
    public static final int[] STYLEABLE_88 = {2130969531, 2130969532, 2130969533};
    public static final int[] STYLEABLE_89 = {16842964, 16842973, 16843039, 2130968923, 2130969017, 2130969074,
            2130969076, 2130969078, 2130969079, 2130969080, 2130969081, 2130969084, 2130969085, 2130969086,
            2130969087, 2130969088, 2130969089, 2130969090, 2130969094, 2130969097, 2130969257, 2130969410,
            2130969413};
    public static final int[] STYLEABLE_90 = {2130968774, 2130969530};
    public static final int[] STYLEABLE_91 = {2130968637, 2130968903, 2130968904, 2130968905, 2130969194, 2130969246,
            2130969254, 2130969287, 2130969294, 2130969307, 2130969388, 2130969450, 2130969451, 2130969452,
            2130969453, 2130969454, 2130969621, 2130969622, 2130969623};
    public static final int[] STYLEABLE_92 = {16843126, 16843465, 2130969309};
    public static final int[] STYLEABLE_93 = {2130969463};
    public static final int[] STYLEABLE_94 = {16842972, 16843551, 2130969163, 2130969282, 2130969660};
    /**
     * STYLEABLE_95 holds 2130969241. The same id sits at position 1 of STYLEABLE_30, where
     * STYLEABLE_30_ATTR_1 selects it.
     */
    public static final int[] STYLEABLE_95 = {2130969241};
    public static final int[] STYLEABLE_96 = {2130969262, 2130969652};
    public static final int[] STYLEABLE_97 = {2130969311, 2130969317};
    public static final int[] STYLEABLE_98 = {16842948, 16842987, 16842993, 2130968963, 2130968964, 2130968965,
            2130968966, 2130968967, 2130969123, 2130969384, 2130969445, 2130969456};
    public static final int[] STYLEABLE_99 = {2130969069};
    public static final int[] STYLEABLE_100 = {2130968674};
    public static final int[] STYLEABLE_101 = {16842970, 16843039, 16843296, 16843364, 2130968779, 2130968818,
            2130968886, 2130969012, 2130969046, 2130969120, 2130969361, 2130969362, 2130969401, 2130969402,
            2130969480, 2130969490, 2130969661};
    /**
     * STYLEABLE_102 has ten entries, matching its ten index constants 0 to 9.
     */
    public static final int[] STYLEABLE_102 = {2130968846, 2130968847, 2130968848, 2130968849, 2130968850, 2130968852,
            2130968853, 2130968854, 2130968855, 2130968856};
    public static final int[] STYLEABLE_103 = {2130968834, 2130968835, 2130968836, 2130968837, 2130968838, 2130968839,
            2130968840, 2130969410, 2130969413, 2130969475, 2130969476};
    public static final int[] STYLEABLE_104 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969015,
            2130969016, 2130969103, 2130969109, 2130969583, 2130969584, 2130969585, 2130969586, 2130969587,
            2130969591, 2130969592, 2130969593, 2130969597, 2130969626, 2130969627, 2130969628, 2130969630};
    public static final int[] STYLEABLE_105 = {2130969442, 2130969443, 2130969444};
    public static final int[] STYLEABLE_106 = {16843039, 2130968613, 2130968628, 2130968652, 2130968655, 2130968656,
            2130968923, 2130969247};
    public static final int[] STYLEABLE_107 = {16842930, 16843126, 16843131, 16843362, 2130969347};
    public static final int[] STYLEABLE_108 = {16842960, 2130968825};
    public static final int[] STYLEABLE_109 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] STYLEABLE_110 = {16843161};
    public static final int[] STYLEABLE_111 = {2130968887};
    public static final int[] STYLEABLE_112 = {16843044, 16843045, 16843074, 2130969422, 2130969449, 2130969492,
            2130969493, 2130969495, 2130969588, 2130969589, 2130969590, 2130969625, 2130969632, 2130969633};
    public static final int[] STYLEABLE_113 = {2130969649};
    public static final int[] STYLEABLE_114 = {16842754, 16842994, 16843087};
    /**
     * STYLEABLE_115 has 26 entries. Position 0 holds 2130969496 and position 25 holds 2130969529.
     */
    public static final int[] STYLEABLE_115 = {2130969496, 2130969498, 2130969499, 2130969500, 2130969501, 2130969502,
            2130969503, 2130969504, 2130969506, 2130969507, 2130969508, 2130969509, 2130969512, 2130969513,
            2130969514, 2130969515, 2130969516, 2130969517, 2130969518, 2130969519, 2130969520, 2130969521,
            2130969522, 2130969525, 2130969526, 2130969529};
    /**
     * STYLEABLE_116 opens with twelve smaller ids at positions 0 to 11. The larger ids begin at
     * position 12 with 2130968993.
     */
    public static final int[] STYLEABLE_116 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165, 2130968993, 2130969002, 2130969534, 2130969569};
    public static final int[] STYLEABLE_117 = {2130969567};
    /**
     * STYLEABLE_118 is read through indexes 0 to 62. Positions 53 and 54 hold 2130969410 and
     * 2130969413, the same pair found at other positions in STYLEABLE_23, STYLEABLE_26 and
     * STYLEABLE_75.
     */
    public static final int[] STYLEABLE_118 = {16842766, 16842906, 16843088, 2130968687, 2130968688, 2130968689,
            2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697,
            2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865, 2130968927, 2130968928,
            2130968929, 2130968930, 2130968931, 2130968932, 2130968936, 2130968937, 2130968938, 2130968939,
            2130968940, 2130968941, 2130968942, 2130968945, 2130969019, 2130969020, 2130969021, 2130969022,
            2130969029, 2130969030, 2130969031, 2130969032, 2130969321, 2130969322, 2130969323, 2130969324,
            2130969325, 2130969336, 2130969337, 2130969338, 2130969349, 2130969350, 2130969351, 2130969410,
            2130969413, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462, 2130969487, 2130969488,
            2130969489};
    /**
     * STYLEABLE_119 has three entries, so its constants 0 to 2 cover every slot.
     */
    public static final int[] STYLEABLE_119 = {16842804, 2130968933, 2130968934};
    public static final int[] STYLEABLE_120 = {16842927, 16843072, 2130968706, 2130968787, 2130968788, 2130968828,
            2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130969214, 2130969215, 2130969248,
            2130969257, 2130969289, 2130969290, 2130969347, 2130969481, 2130969482, 2130969483, 2130969601,
            2130969603, 2130969604, 2130969605, 2130969606, 2130969607, 2130969608, 2130969609, 2130969610};
    public static final int[] STYLEABLE_121 = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968655};
    public static final int[] STYLEABLE_122 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130969634};
    public static final int[] STYLEABLE_123 = {16842960, 2130968644, 2130968821, 2130968822, 2130968919, 2130969122,
            2130969280, 2130969326, 2130969457, 2130969635, 2130969637};
    public static final int[] STYLEABLE_124 = {2130968825, 2130969375, 2130969376, 2130969377, 2130969378};
    public static final int[] STYLEABLE_125 = {16842752, 16842970, 2130969313, 2130969316, 2130969580};
    /**
     * STYLEABLE_126 holds 16842964, 2130968655 and 2130968656. The last two also sit at positions
     * 6 and 7 of STYLEABLE_68, where STYLEABLE_68_ATTR_6 and _7 select them.
     */
    public static final int[] STYLEABLE_126 = {16842964, 2130968655, 2130968656};
    public static final int[] STYLEABLE_127 = {16842948};
    /**
     * Arrays with no index constant in this class are still read by plain position in initializer
     * order. For example, STYLEABLE_128[2] is 16842995, and its first entry, 16842960, also opens
     * STYLEABLE_108.
     */
    public static final int[] STYLEABLE_128 = {16842960, 16842994, 16842995};
}
